package app.account;

/**
 * Empty subclass that fixes the type argument to PayloadWrapper.
 */
public final class PayloadWrapperType extends c.c.c.a0.a_2<PayloadWrapper> {
}
