package app.push;

/**
 * Marks the push SDK's classes.
 */
public interface Api {
}
