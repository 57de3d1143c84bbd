/*
 * Generic holder whose result has the caller's type T and stays null until set.
 */
package app.api.model.response;

/**
 * The shop API's reply: {"result": ...}.
 */
public class ApiResponse<T> {
    public T result;
}
