/*
 * Thin helpers: a builder seeded with text, and plain concatenation for the user agent.
 */
package com.util.text.builder;

/**
 * Text building for log lines and the web view's user agent.
 */
public class StringBuilderFactory {

    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    /**
     * The user agent with the app's own part after it.
     */
    public static String appendAgent(String userAgent, String agent) {
        // No separator is added, so agent must begin with its own space.
        return userAgent + agent;
    }
}
