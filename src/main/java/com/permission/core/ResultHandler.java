/*
 * The answer goes through the TaskCallback rather than a return value, so it can come later.
 */
package com.permission.core;

import android.content.Context;

/**
 * Decides, before a request, whether it goes on (TaskCallback.finish) or stops (cancel).
 */
public interface ResultHandler<T> {
    void handle(Context context, T data, TaskCallback callback);
}
