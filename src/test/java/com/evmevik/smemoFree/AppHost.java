package com.evmevik.smemoFree;

import android.content.ComponentName;
import android.content.Context;

import com.evmevik.smemoFree.server.ReplacementServer;
import com.evmevik.smemoFree.session.AccessToken;
import com.evmevik.smemoFree.sync.SyncService;
import com.evmevik.smemoFree.util.CommonUtility;
import com.evmevik.smemoFree.util.SharedPreferencesUtility;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/**
 * The host's part for tests and the start: the replacement server, in-process on a free port on
 * 127.0.0.1, with the setting that points the app at it, and Google Play services reported
 * present. Use with @Config(shadows = AppHost.PlayServicesPresent.class).
 */
public class AppHost {
    private static ReplacementServer server;

    public static synchronized ReplacementServer server() {
        if (server == null) {
            try {
                server = ReplacementServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("smemo.server", server.url());
        }
        return server;
    }

    /**
     * Signs a new member up and in on the replacement server and leaves the settings a successful
     * login leaves (the cached token, user key and e-mail). The app's own login goes through
     * AQuery, whose Apache HTTP classes the test class path lacks, so the two calls are made here.
     */
    public static void signedIn(Context context) {
        String email = "m" + System.nanoTime() + "@test.local";
        String form = "email=" + email + "&password=pass1234&device_type=ANDROID";
        post("/apis/user/easy_register", form);
        try {
            JSONObject login = new JSONObject(post("/apis/user/login", form));
            AccessToken.saveAccessTokenToCache(login.getString("access_token"),
                    login.getString("user_key"), login.getString("email_auth_check"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        SharedPreferencesUtility.set(SharedPreferencesUtility.UserInfo.EMAIL, email);
        SharedPreferencesUtility.set(SharedPreferencesUtility.UserInfo.DEVICE_TOKEN,
                CommonUtility.getDeviceUUID(context));
    }

    /**
     * Leaves the app's SyncService unbound (bindService answers false), so no sync runs against
     * the server while a test drives the screens; the app's sync is left to its own tests.
     */
    public static void syncServiceUnbound(Context context) {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                new ComponentName(context, SyncService.class));
    }

    private static String post(String path, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server().url() + path).openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
            try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
                return in.useDelimiter("\\A").next();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implements(GoogleApiAvailabilityLight.class)
    public static class PlayServicesPresent {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }
}
