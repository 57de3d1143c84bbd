/*
 * An empty start-up hook: the constructor takes the application and does nothing with it.
 */
package com.app.core.module.common;

import android.app.Application;

/**
 * Logging set-up at start. Logger keeps its messages to itself (it prints none) and needs nothing
 * from the application, so there is nothing to set up.
 */
public class LogInitializer {

    public LogInitializer(Application application) {
    }
}
