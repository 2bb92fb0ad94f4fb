/*
 * Builds a member-join request from an email, a password and the stored device token, adding the
 * app's key hash from DUtil. createRequest is the public factory that takes a context. The
 * Parcelable path restores a request through readFromParcel, which reads the base class's fields
 * before keyHash, mirroring writeToParcel.
 */
package com.evmevik.smemoFree.session;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.evmevik.smemoFree.debug.Log;
import com.evmevik.smemoFree.util.DUtil;
import com.evmevik.smemoFree.util.SharedPreferencesUtility;
import com.evmevik.smemoFree.util.SharedPreferencesUtility.UserInfo;

public class JoinMemberRequest extends AuthRequestBase {
    public static final Parcelable.Creator<JoinMemberRequest> CREATOR =
            new Parcelable.Creator<JoinMemberRequest>() {

                @Override
                public JoinMemberRequest createFromParcel(Parcel parcel) {
                    return new JoinMemberRequest(parcel);
                }

                @Override
                public JoinMemberRequest[] newArray(int size) {
                    return new JoinMemberRequest[size];
                }
    };

    private Context context;
    private String keyHash;

    private JoinMemberRequest(Context context, String email, String password) {
        // The device token is read from preferences when the request is created, not when it is
        // sent.
        super(email, password, SharedPreferencesUtility.get(UserInfo.DEVICE_TOKEN));
        this.context = context;
        this.keyHash = DUtil.getKeyHash(context);
    }

    private JoinMemberRequest(Parcel parcel) {
        // Restores state only through readFromParcel, so both paths share one read order.
        readFromParcel(parcel);
    }

    public static JoinMemberRequest createRequest(Context context, String email, String password) {
        Log.d("JoinMemberRequest createRequest", email);

        return new JoinMemberRequest(context, email, password);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Context getContext() {
        return context;
    }

    public String getKeyHash() {
        return this.keyHash;
    }

    @Override
    public void readFromParcel(Parcel parcel) {
        // The base fields must be read first, because writeToParcel writes them before keyHash.
        super.readFromParcel(parcel);
        this.keyHash = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Appended after the base fields; readFromParcel reads it last.
        dest.writeString(keyHash);
    }
}
