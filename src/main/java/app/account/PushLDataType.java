/*
 * Gson type token that captures PushLData for deserialization.
 */
package app.account;

import com.dorvanor.happyorder.module.tms.PushLData;

public final class PushLDataType extends com.google.gson.reflect.TypeToken<PushLData> {
}
