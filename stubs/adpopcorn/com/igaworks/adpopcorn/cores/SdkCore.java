package com.igaworks.adpopcorn.cores;

import android.content.Context;

/**
 * Stand-in for the ad SDK's core: gives the same UserInfo as SessionManager.
 */
public class SdkCore {
    /** Picks the staging URL in the callers. */
    public static boolean isStaging = false;

    private static final SdkCore instance = new SdkCore();

    public static SdkCore getInstance(Context context) {
        return instance;
    }

    public UserInfo getUserInfo() {
        return SessionManager.getInstance(null).getUserInfo();
    }
}
