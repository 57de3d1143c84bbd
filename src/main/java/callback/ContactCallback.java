/*
 * Holds, final, the activity of the screen awaiting a contact pick.
 */
package callback;

import android.app.Activity;

/**
 * The screen that asked for a contact: the phone-number picker starts from its activity.
 */
public class ContactCallback {
  public final Activity activity;

  public ContactCallback(Activity activity) {
    this.activity = activity;
  }
}
