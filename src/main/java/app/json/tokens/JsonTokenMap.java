/*
 * Declares an empty class with no fields, constructors or methods.
 */
package app.json.tokens;

public class JsonTokenMap {
}
