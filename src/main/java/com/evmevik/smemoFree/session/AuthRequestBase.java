/*
 * Holds the email, password and device token of an auth request and moves them through a Parcel as
 * three strings in a fixed order.
 */
package com.evmevik.smemoFree.session;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Email, password and device token shared by the login and sign-up requests.
 */
public abstract class AuthRequestBase implements Parcelable {
    private String email;
    private String password;
    private String deviceToken;

    /**
     * Leaves every field null until readFromParcel fills them.
     */
    protected AuthRequestBase() {
    }

    protected AuthRequestBase(String email, String password, String deviceToken) {
        this.email = email;
        this.password = password;
        this.deviceToken = deviceToken;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    /**
     * Must read in the order writeToParcel writes: email, password, device token; reordering one
     * side swaps values between fields.
     */
    public void readFromParcel(Parcel parcel) {
        this.email = parcel.readString();
        this.password = parcel.readString();
        this.deviceToken = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(email);
        dest.writeString(password);
        dest.writeString(deviceToken);
    }
}
