package app.account;

import com.dorvanor.happyorder.module.tms.PushLData;

/**
 * Empty subclass that fixes the type argument to PushLData.
 */
public final class PushLDataType extends c.c.c.a0.a_2<PushLData> {
}
