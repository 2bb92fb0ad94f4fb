/*
 * Holds a session's access token, user key and email-auth flag, and keeps them in step with
 * SharedPreferencesUtility. Instances come from createEmptyToken, from createFromCache (which
 * reads the stored values), or from createFromResponse (which parses a JSON reply and caches it
 * first). updateAccessToken copies another token's fields and saves them again.
 * clearAccessTokenFromCache resets the stored values to the same defaults createEmptyToken uses,
 * and the Parcelable methods write and read the three strings in a fixed order.
 */
package com.evmevik.smemoFree.session;

import android.os.Parcel;
import android.os.Parcelable;

import com.evmevik.smemoFree.debug.Log;
import com.evmevik.smemoFree.util.SharedPreferencesUtility;
import com.evmevik.smemoFree.util.SharedPreferencesUtility.UserInfo;
import com.evmevik.smemoFree.util.StringUtil;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessToken implements Parcelable {
    /**
     * JSON keys that createFromResponse reads; a reply missing any of them makes that method
     * return null.
     */
    private static final String JSON_ACCESS_TOKEN = "access_token";

    private static final String JSON_USER_KEY = "user_key";
    private static final String JSON_EMAIL_AUTH_CHECK = "email_auth_check";

    private static final String CLASS_TAG = "com.evmevik.smemoFree.token.AccessToken";

    private static final Date DATE_MIN = new Date(Long.MIN_VALUE);
    private static final Date DATE_MAX = new Date(Long.MAX_VALUE);

    private static final Date EXPIRY_NEVER = DATE_MAX;
    private static final Date EXPIRY_EXPIRED = DATE_MIN;

    /**
     * Rebuilds tokens through the Parcel constructor, which reads the fields in writeToParcel's
     * order.
     */
    public static final Parcelable.Creator<AccessToken> CREATOR = new Parcelable.Creator<AccessToken>() {

        @Override
        public AccessToken createFromParcel(Parcel source) {
            return new AccessToken(source);
        }

        @Override
        public AccessToken[] newArray(int size) {
            return new AccessToken[size];
        }

    };

    /**
     * An empty or null value counts as no token for hasToken.
     */
    private String accessToken;

    private String userKey;
    private String emailAuthCheck;

    public static void clearAccessTokenFromCache() {
        // "N" for the email check matches the default in createEmptyToken, so a cleared cache
        // reloads as an empty token.
        SharedPreferencesUtility.set(UserInfo.ACCESS_TOKEN, "");
        SharedPreferencesUtility.set(UserInfo.REG_NUMBER, "");
        SharedPreferencesUtility.set(UserInfo.EMAIL_AUTH_CHECK, "N");
    }

    public static AccessToken createEmptyToken() {
        Log.d("AccessToken", "createEmptyToken");

        return new AccessToken("", "", "N");
    }

    public static AccessToken createFromCache() {
        Log.d("AccessToken", "createFromCache");

        String accessToken = SharedPreferencesUtility.get(UserInfo.ACCESS_TOKEN);
        String userKey = SharedPreferencesUtility.get(UserInfo.REG_NUMBER);
        String emailAuthCheck = SharedPreferencesUtility.get(UserInfo.EMAIL_AUTH_CHECK);

        return new AccessToken(accessToken, userKey, emailAuthCheck);
    }

    /**
     * getString throws JSONException on a missing key, which is caught below. In that case null is
     * returned and nothing is cached. The cache is written before the object is built, so a later
     * createFromCache sees the same values.
     */
    public static AccessToken createFromResponse(JSONObject jsonObject) {
        try {
            String accessToken = jsonObject.getString(JSON_ACCESS_TOKEN);
            String userKey = jsonObject.getString(JSON_USER_KEY);
            String emailAuthCheck = jsonObject.getString(JSON_EMAIL_AUTH_CHECK);

            if (accessToken == null)
                return null;

            saveAccessTokenToCache(accessToken, userKey, emailAuthCheck);

            return new AccessToken(accessToken, userKey, emailAuthCheck);
        }
        catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void saveAccessTokenToCache(String accessToken, String userKey,
            String emailAuthCheck) {
        SharedPreferencesUtility.set(UserInfo.ACCESS_TOKEN, accessToken);
        SharedPreferencesUtility.set(UserInfo.REG_NUMBER, userKey);
        SharedPreferencesUtility.set(UserInfo.EMAIL_AUTH_CHECK, emailAuthCheck);
    }

    /**
     * Private, so callers must go through the static factories or the Parcel constructor.
     */
    private AccessToken(String accessToken, String userKey, String emailAuthCheck) {
        this.accessToken = accessToken;
        this.userKey = userKey;
        this.emailAuthCheck = emailAuthCheck;

        Log.d("AccessToken userKey", userKey);
    }

    /**
     * Constructor to create an access token from a {@link android.os.Parcel}.
     *
     * @param parcel
     *            A Parcel containing the AccessToken data.
     */
    public AccessToken(Parcel parcel) {
        // Reads the fields in writeToParcel's order: token, user key, then flag.
        accessToken = parcel.readString();
        userKey = parcel.readString();
        emailAuthCheck = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The string representing this access token.
     *
     * @return A String.
     */
    public String getAccessTokenString() {
        return this.accessToken;
    }

    /**
     * The email_auth_check flag of the user.
     *
     * @return A String.
     */
    public String getEmailAuthCheck() {
        return this.emailAuthCheck;
    }

    public String getUserKey() {
        return this.userKey;
    }

    public boolean hasToken() {
        return !StringUtil.isNullOrEmpty(accessToken);
    }

    public void updateAccessToken(AccessToken refreshAccessToken) {
        // Fields are copied in place, so every holder of this instance sees the refreshed values,
        // and the cache is updated to match.
        this.accessToken = refreshAccessToken.accessToken;
        this.userKey = refreshAccessToken.userKey;
        this.emailAuthCheck = refreshAccessToken.emailAuthCheck;

        saveAccessTokenToCache(this.accessToken, this.userKey, this.emailAuthCheck);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(accessToken);
        dest.writeString(userKey);
        dest.writeString(emailAuthCheck);
    }
}
