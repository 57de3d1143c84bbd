/*
 * Shows a web page's fullscreen custom view by wrapping it in a black, touch-consuming container
 * laid over the activity's decor view. It then sets FLAG_FULLSCREEN and lets the sensor choose the
 * orientation. onHideCustomView reverses this and forces portrait. customView, customViewContainer
 * and customViewCallback are shared between show and hide, and customView being non-null marks a
 * view as showing.
 */
package app.webview.client;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import app.common.ActivityStack;

public class FullscreenChromeClient extends WebChromeClient {

    public View customView;

    public FrameLayout customViewContainer;

    public WebChromeClient.CustomViewCallback customViewCallback;

    public static final FrameLayout.LayoutParams FULL_SCREEN_PARAMS =
            new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);


    /**
     * Taken once, in the constructor, from the top of ActivityStack. If the stack is empty it
     * stays null, and every window operation below dereferences it, so the client must be built
     * while an activity is on the stack.
     */
    public Activity activity = null;

    public FullscreenChromeClient() {
        super();

        activity = null;
        ActivityStack stack = ActivityStack.getInstance();

        // 가장 마지막에 쌓인 Activity 를 사용
        if (stack.activities.size() != 0) {

            // Example: with three activities on the stack, last is 2 and the most recently added
            // one is used.
            int last = stack.activities.size() - 1;
            activity = stack.activities.get(last);
        }
    }

    public final void setFullscreen(boolean enabled) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams winParams = window.getAttributes();

        if (enabled) {

            winParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } else {

            winParams.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;

            if (customView != null) {
                // Resets the custom view's system UI flags so bars hidden by the content are
                // visible again.
                customView.setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }

        window.setAttributes(winParams);
    }

    @Override
    public void onHideCustomView() {

        // A hide with nothing showing is ignored.
        if (customView == null) {
            return;
        }

        setFullscreen(false);

        FrameLayout decorView
                = (FrameLayout) activity.getWindow().getDecorView();

        decorView.removeView(customViewContainer);
        customViewContainer = null;
        customView = null;
        // The WebView is told the view was hidden only after the container is removed and the
        // fields are cleared.
        customViewCallback.onCustomViewHidden();

        // Always returns to portrait, whatever orientation was requested before the view was
        // shown.
        activity.setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {

        // Only one custom view at a time: a second request is refused at once by reporting it
        // hidden, and super is not reached.
        if (customView != null) {
            callback.onCustomViewHidden();
            return;

        } else {

            FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();

            customViewContainer = new FullscreenContainer(activity);

            customViewContainer.addView(view, FULL_SCREEN_PARAMS);

            decorView.addView(customViewContainer, FULL_SCREEN_PARAMS);

            customView = view;

            setFullscreen(true);

            customViewCallback = callback;

            activity.setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }


        super.onShowCustomView(view, callback);
    }

    @Override
    public void onShowCustomView(View view,
                                 int requestedOrientation,
                                 WebChromeClient.CustomViewCallback callback) {

        // The requested orientation is ignored; the two-argument form's sensor orientation
        // applies.
        this.onShowCustomView(view, callback);
    }

    public static class FullscreenContainer extends FrameLayout {

        public FullscreenContainer(Context context) {
            super(context);
            setBackgroundColor(
                    ContextCompat.getColor(
                            context, android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Consumes every touch the wrapped view leaves unhandled, so no touch reaches the
            // views under the overlay.
            return true;
        }
    }
}
