/*
 * A one-method receiver, generic in the type of result it gets.
 */
package com.permission.core;

/**
 * One result of a permission flow (granted, denied or cancelled).
 */
public interface Callback<T> {
    void onResult(T data);
}
