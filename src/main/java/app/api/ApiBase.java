/*
 * Declares an empty class with no fields or methods; the callback constructors accept an instance.
 */
package app.api;

public class ApiBase {
}
