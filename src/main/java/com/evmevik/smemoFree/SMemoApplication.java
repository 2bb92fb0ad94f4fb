package com.evmevik.smemoFree;

import android.app.Application;

import com.evmevik.smemoFree.util.SharedPreferencesUtility;

/**
 * The app process starts here, so activities, widgets, services and receivers all find the
 * settings initialized.
 */
public class SMemoApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SharedPreferencesUtility.initialize(this);
    }
}
