/*
 * Checks BackPressExitHandler's two-press exit rule on a Robolectric activity. A first back press
 * only shows the finish_contents toast, and the activity finishes only when a second press comes
 * within two seconds of the one before it.
 */
package app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dorvanor.happyorder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BackPressExitHandlerTest {

    @Test
    public void secondBackWithinTwoSecondsFinishes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // An anonymous ExitListener with no overridden methods compiles here, so the test relies
        // on the listener declaring no abstract methods.
        BackPressExitHandler handler = new BackPressExitHandler(activity, new BackPressExitHandler.ExitListener() { });

        handler.handleBackPress();
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.finish_contents), ShadowToast.getTextOfLatestToast());

        // the first back was more than two seconds ago: only the toast again
        handler.lastBackTime -= 2001;
        // Moving lastBackTime back 2001 ms puts the gap one millisecond past the two-second limit,
        // so this press starts a new window instead of exiting.
        handler.handleBackPress();
        assertFalse(activity.isFinishing());

        // This press follows the previous one with no time moved back, so the gap is under two
        // seconds and the activity finishes.
        handler.handleBackPress();
        assertTrue(activity.isFinishing());
    }
}
