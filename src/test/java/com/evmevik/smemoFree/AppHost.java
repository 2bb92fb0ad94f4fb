package com.evmevik.smemoFree;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import com.evmevik.smemoFree.server.ReplacementServer;
import com.evmevik.smemoFree.session.AccessToken;
import com.evmevik.smemoFree.sync.SyncService;
import com.evmevik.smemoFree.util.SharedPreferencesUtility;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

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
     * Signs in as a successful login leaves it: joins the server first if asked, logs in there
     * under the given device id, and stores what the app's login stores (device token, e-mail,
     * paid flag as answered, and the access token with the user key through AccessToken).
     * (The app's own login step goes through AQuery, which needs org.apache.http, absent here.)
     */
    public static void signIn(String email, String password, String deviceId, boolean join) {
        try {
            String form = "email=" + URLEncoder.encode(email, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8");
            if (join) post("/apis/user/easy_register", form);
            JSONObject login = new JSONObject(post("/apis/user/login", form));
            SharedPreferencesUtility.set(SharedPreferencesUtility.UserInfo.DEVICE_TOKEN, deviceId);
            SharedPreferencesUtility.set(SharedPreferencesUtility.UserInfo.EMAIL, email);
            SharedPreferencesUtility.set(SharedPreferencesUtility.UserInfo.IS_PURCHASED, login.getString("is_payment"));
            AccessToken.createFromResponse(login);
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static String post(String path, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server().url() + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The system's part in binding: a created SyncService whose binder the next bindService calls get. */
    public static SyncService syncService(Application app) {
        SyncService service = Robolectric.buildService(SyncService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SyncService.class), service.onBind(null));
        return service;
    }

    /** Runs the main looper (its clock too) until the condition holds; network answers need real time. */
    public static boolean waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return condition.getAsBoolean();
    }

    /** Sets the locally kept purchase flag, as the server's answers would; test code only. */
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
