/*
 * Gson type token that captures PayloadWrapper for deserialization.
 */
package app.account;

public final class PayloadWrapperType extends com.google.gson.reflect.TypeToken<PayloadWrapper> {
}
