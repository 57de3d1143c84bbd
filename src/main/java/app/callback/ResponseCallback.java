/*
 * The data arrives as a plain Object, so each implementer casts it itself.
 */
package app.callback;

/**
 * The answer of a shop API call (AppVersionCallback, UploadImageCallback): its data, or why it failed.
 */
public interface ResponseCallback {
    void onResponse(Object data);

    void onFailure(Throwable e);
}
