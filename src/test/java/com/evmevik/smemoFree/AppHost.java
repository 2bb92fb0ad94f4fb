package com.evmevik.smemoFree;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import com.evmevik.smemoFree.server.ReplacementServer;
import com.evmevik.smemoFree.session.AccessToken;
import com.evmevik.smemoFree.sync.SyncService;
import com.evmevik.smemoFree.util.SharedPreferencesUtility;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import static org.robolectric.Shadows.shadowOf;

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
     * Signs up and in as a new account on the server, and leaves the saved session as the app's
     * login callback does (AccessToken.createFromResponse, IS_PURCHASED from the answer), with
     * IS_TUTORIAL and IS_AUTO_LOGIN as the walkthrough and main screen leave them. The requests go
     * out here because the app's AQuery login step needs org.apache.http, which the
     * test class path lacks. The login sends the stored GCM_ID as push_token, as the app does.
     */
    public static void signIn(String email) {
        try {
            post("/apis/user/easy_register", "email=" + email + "&password=pw1234", "");
            JSONObject login = new JSONObject(post("/apis/user/login", "email=" + email + "&password=pw1234",
                    "device_token='',push_token='" + SharedPreferencesUtility.get(SharedPreferencesUtility.UserInfo.GCM_ID) + "'"));
            AccessToken.createFromResponse(login);
            SharedPreferencesUtility.set(SharedPreferencesUtility.UserInfo.IS_PURCHASED, login.getString("is_payment"));
            // Left by the walkthrough before a login and by the main screen after it.
            SharedPreferencesUtility.set(SharedPreferencesUtility.Command.IS_TUTORIAL, "true");
            SharedPreferencesUtility.set(SharedPreferencesUtility.Command.IS_AUTO_LOGIN, "true");
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String post(String path, String form, String auth) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server().url() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", auth);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * The system's part in bindService(SyncService): Robolectric creates no bound service, so this
     * creates SyncService as the system would and hands its binder to the next bind.
     */
    public static SyncService syncServiceForBind() {
        SyncService service = Robolectric.setupService(SyncService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(service, SyncService.class), service.onBind(null));
        return service;
    }

    /** The host moves the app's process out of the foreground (another app is in front). */
    public static void appInBackground() {
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), android.os.Process.myPid(), null);
        info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(info));
    }

    @Implements(GoogleApiAvailabilityLight.class)
    public static class PlayServicesPresent {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }
}
