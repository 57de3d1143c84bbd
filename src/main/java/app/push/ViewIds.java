/*
 * Mirrors the R.id values of the notification views as constants in one class: the image, expand,
 * next, pause and small-icon images, the back, close and pause containers, and the app name,
 * description, time and title texts. Each value is the same int as its R.id entry, so both names
 * reach the same view.
 */
package app.push;

import com.dorvanor.happyorder.R;

/**
 * The ids of the views the notification services set in their layouts (LayoutIds).
 */
public final class ViewIds {
  /**
   * Names repeat the resource names unchanged, so a removed resource stops this class compiling.
   */
  public static final int notification_imageview = R.id.notification_imageview;
  public static final int notification_imageview_expand = R.id.notification_imageview_expand;
  public static final int notification_imageview_next = R.id.notification_imageview_next;
  public static final int notification_imageview_pause = R.id.notification_imageview_pause;
  public static final int notification_imageview_smallIcon = R.id.notification_imageview_smallIcon;
  public static final int notification_relativelayout_back = R.id.notification_relativelayout_back;
  public static final int notification_relativelayout_close = R.id.notification_relativelayout_close;
  public static final int notification_relativelayout_pause = R.id.notification_relativelayout_pause;
  public static final int notification_textview_appName = R.id.notification_textview_appName;
  public static final int notification_textview_description = R.id.notification_textview_description;
  public static final int notification_textview_time = R.id.notification_textview_time;
  public static final int notification_textview_title = R.id.notification_textview_title;
}
