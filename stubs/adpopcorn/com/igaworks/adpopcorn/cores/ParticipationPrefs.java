package com.igaworks.adpopcorn.cores;

import android.content.Context;

/**
 * Stand-in for the ad SDK: reads flags and strings from the named SharedPreferences file.
 */
public class ParticipationPrefs {
    private static final ParticipationPrefs instance = new ParticipationPrefs();

    public static ParticipationPrefs getInstance() {
        return instance;
    }

    public boolean getBoolean(Context context, String prefName, String key, boolean defValue) {
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE).getBoolean(key, defValue);
    }

    public String getString(Context context, String prefName, String key, String defValue) {
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE).getString(key, defValue);
    }
}
