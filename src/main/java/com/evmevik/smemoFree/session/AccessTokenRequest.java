/*
 * Login request built only through its static factory, pairing a Context with the inherited email,
 * password and device token that the base class parcels.
 */
package com.evmevik.smemoFree.session;

import android.content.Context;

/**
 * Login request. The context is not parcelled.
 */
public class AccessTokenRequest extends AuthRequestBase {
    private Context context;

    private AccessTokenRequest(Context context, String email, String password, String deviceToken) {
        super(email, password, deviceToken);
        this.context = context;
    }

    public static AccessTokenRequest createRequestWithDeviceToken(Context context, String email, String password, String deviceToken) {
        return new AccessTokenRequest(context, email, password, deviceToken);
    }

    /**
     * Zero: the parcelled contents hold no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public Context getContext() {
        return context;
    }
}
