package app.web.callback;

/**
 * Told when the page opens an alert or confirm dialog.
 */
public interface PageSignal {
    void onJsDialog();
}
