/*
 * Holds the running Application in a static field, set in onCreate, so code without a Context,
 * such as Utility's settings helper, can reach one.
 */
package com.dalralia.attendancesystem;

import android.app.Application;

/**
 * Application class named in the manifest. It keeps the application Context that Utility's
 * preferences use.
 */
public class AttendanceApplication extends Application {

    private static AttendanceApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static AttendanceApplication getInstance() {
        return instance;
    }
}
