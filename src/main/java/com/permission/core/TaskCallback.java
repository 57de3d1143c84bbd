/*
 * A handler calls one of these to settle a waiting request.
 */
package com.permission.core;

/**
 * Answer of a ResultHandler: finish() goes on with the request, cancel() gives it up.
 */
public interface TaskCallback {
    void finish();

    void cancel();
}
