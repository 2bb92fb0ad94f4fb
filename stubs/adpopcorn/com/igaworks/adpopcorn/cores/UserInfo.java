package com.igaworks.adpopcorn.cores;

/**
 * Stand-in for the ad SDK: the app key, advertising id and user serial sent with requests.
 */
public class UserInfo {
    private final String appKey;
    private final String adid;
    private final String usn;

    public UserInfo(String appKey, String adid, String usn) {
        this.appKey = appKey;
        this.adid = adid;
        this.usn = usn;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAdid() {
        return adid;
    }

    public String getUsn() {
        return usn;
    }
}
