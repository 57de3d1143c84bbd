/*
 * Mirrors the R.layout ids of the animated and slide notifications as constants, four per service:
 * plain and _v24, each collapsed and expanded.
 */
package app.sdk.push;

import com.dorvanor.happyorder.R;

/**
 * The notification layouts of NotificationAnimatedService and NotificationSlideService: the
 * collapsed and expanded views, the _v24 ones from Android N on.
 */
public final class LayoutIds {
  /**
   * Each value is the same int as its R.layout entry, so either name inflates the same layout.
   */
  public static final int notification_animated = R.layout.notification_animated;
  public static final int notification_animated_expanded = R.layout.notification_animated_expanded;
  public static final int notification_animated_expanded_v24 = R.layout.notification_animated_expanded_v24;
  public static final int notification_animated_v24 = R.layout.notification_animated_v24;
  public static final int notification_slide = R.layout.notification_slide;
  public static final int notification_slide_expanded = R.layout.notification_slide_expanded;
  public static final int notification_slide_expanded_v24 = R.layout.notification_slide_expanded_v24;
  public static final int notification_slide_v24 = R.layout.notification_slide_v24;
}
