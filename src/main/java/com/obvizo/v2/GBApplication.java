/*
 * Stores the application context in a static field when the application is created, so code that
 * holds no context can still reach one.
 */
package com.obvizo.v2;

import android.app.Application;
import android.content.Context;

public class GBApplication extends Application {
    private static Context sAppContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sAppContext = getApplicationContext();
    }

    /**
     * Returns null if called before the application's onCreate has run.
     */
    public static Context getAppContext() {
        return sAppContext;
    }
}
