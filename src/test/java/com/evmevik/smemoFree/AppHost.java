package com.evmevik.smemoFree;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;

import com.evmevik.smemoFree.server.ReplacementServer;
import com.evmevik.smemoFree.session.AccessToken;
import com.evmevik.smemoFree.sync.SyncService;
import com.evmevik.smemoFree.util.SharedPreferencesUtility;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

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
     * Signs in as a login would leave it: an account on the replacement server, and its token,
     * user key and e-mail in the saved-session settings. Call before the first activity starts.
     */
    public static void signIn(String email) {
        try {
            fetch("/apis/user/easy_register?email=" + email + "&password=pw1234");
            JSONObject login = new JSONObject(fetch("/apis/user/login?email=" + email + "&password=pw1234"));
            AccessToken.saveAccessTokenToCache(login.getString("access_token"), login.getString("user_key"), "Y");
            SharedPreferencesUtility.set(SharedPreferencesUtility.UserInfo.EMAIL, email);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String fetch(String path) throws IOException {
        try (InputStream in = new URL(server().url() + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Lets bindService reach the sync service, as Android would. */
    public static void bindSyncService() {
        Application app = RuntimeEnvironment.getApplication();
        SyncService service = Robolectric.setupService(SyncService.class);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SyncService.class), service.onBind(null));
    }

    /** Sets the locally kept purchase flag, as a login answer would; test code only. */
    public static void setPaid(boolean paid) {
        SharedPreferencesUtility.set(SharedPreferencesUtility.UserInfo.IS_PURCHASED, paid ? "true" : "false");
    }

    @Implements(GoogleApiAvailabilityLight.class)
    public static class PlayServicesPresent {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }
}
