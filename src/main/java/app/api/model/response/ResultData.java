/*
 * Generic holder; code, message and data all stay null until set.
 */
package app.api.model.response;

/**
 * The shop API's result: code ("0000" on success), message and data.
 */
public class ResultData<T> {
    public String code;
    public String message;
    public T data;
}
