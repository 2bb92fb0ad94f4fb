package com.igaworks.adpopcorn.cores;

import android.content.Context;

/**
 * Stand-in for the ad SDK's session: one UserInfo with empty values (no SDK login here).
 */
public class SessionManager {
    /** Picks the staging URL in the callers. */
    public static boolean useStaging = false;

    private static SessionManager instance;
    private final UserInfo userInfo = new UserInfo("", "", "");

    public static synchronized SessionManager getInstance(Context context) {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }
}
