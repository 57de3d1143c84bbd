/*
 * Sets up the process at launch: it publishes itself in a static field, starts logging, tracks
 * activities through lifecycle callbacks, then configures the SDK and the preference store in that
 * order.
 */
package com.dorvanor.happyorder.application;

import androidx.multidex.MultiDexApplication;

import quavifen.QuavifenManager;
import com.app.core.module.common.LogInitializer;
import app.common.ActivityStack;
import app.storage.PrefStore;

public class SPCApplication extends MultiDexApplication {

    /**
     * Null until onCreate runs, so code that reads it earlier gets null.
     */
    public static SPCApplication instance = null;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        new LogInitializer(this);
        registerActivityLifecycleCallbacks(ActivityStack.getInstance());

        initSdk();
        initStorage();
    }

    public final void initSdk() {
        QuavifenManager.getInstance().configure(this);
    }

    public final void initStorage() {
        PrefStore store = PrefStore.getInstance();
        store.init(getApplicationContext());
        store.load();
    }
}
