package com.evmevik.smemoFree;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import com.evmevik.smemoFree.activity.MainActivity;
import com.evmevik.smemoFree.common.NotificationCenter;
import com.evmevik.smemoFree.schedule.ScheduleManager;
import com.evmevik.smemoFree.server.ReplacementServer;
import com.evmevik.smemoFree.session.AccessTokenRequest;
import com.evmevik.smemoFree.session.JoinMemberRequest;
import com.evmevik.smemoFree.session.Member;
import com.evmevik.smemoFree.session.SMemoException;
import com.evmevik.smemoFree.session.Session;
import com.evmevik.smemoFree.session.SessionCallback;
import com.evmevik.smemoFree.sync.SyncService;
import com.evmevik.smemoFree.util.SharedPreferencesUtility;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;


import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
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
        Application app = RuntimeEnvironment.getApplication();
        if (app != null) shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.POST_NOTIFICATIONS");
        return server;
    }

    /** Runs the main looper (100 ms steps) while network threads answer, until done, up to 30 s. */
    public static boolean waitFor(BooleanSupplier done) {
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean()) return true;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return false;
    }

    /**
     * Lets the requests a test left open end inside it: runs what is due on the main looper, its
     * clock held, until the server has had none open for 300 ms. An answer landing later runs in
     * the next test's setup, before Robolectric has its activity thread, and fails that test.
     */
    public static void settle() {
        for (int i = 0; i < 600 && !server().quietFor(300); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Signs a test user in the app's own way: Session.registerMember (easy_register, then the
     * login chain login_enter, login, user/info); when the e-mail is taken, logIn. Afterwards the
     * settings hold the access token, user key, e-mail and nickname, and the session is open.
     */
    public static void signIn(String email, String password) {
        Context context = RuntimeEnvironment.getApplication();
        // Each test is a fresh process: no session left from the last one, and no Member whose
        // AQuery answers only while an earlier test's activity lives.
        Session.initialize(context);
        ReflectionHelpers.setStaticField(Member.class, "instance", null);
        int toasts = ShadowToast.shownToastCount();
        if (!openWith(() -> Session.getInstance(context).registerMember(JoinMemberRequest.createRequest(context, email, password), null),
                () -> ShadowToast.shownToastCount() > toasts) && !logIn(email, password))
            throw new IllegalStateException("sign-in failed for " + email);
    }

    /**
     * Logs in as the sign-in screen does (Session.open), so call it with the session closed (after
     * Session.close(), as a log out leaves it); true when the session opened.
     */
    public static boolean logIn(String email, String password) {
        Context context = RuntimeEnvironment.getApplication();
        return openWith(() -> Session.getInstance(context).open(AccessTokenRequest.createRequestWithDeviceToken(context, email,
                password, SharedPreferencesUtility.get(SharedPreferencesUtility.UserInfo.DEVICE_TOKEN)), null), () -> false);
    }

    private static boolean openWith(Runnable request, BooleanSupplier refused) {
        server();
        Session session = Session.getInstance(RuntimeEnvironment.getApplication());
        final int[] state = {0};
        SessionCallback callback = new SessionCallback() {
            public void onSessionOpened() { state[0] = 1; }
            public void onSessionOpening() { }
            public void onSessionClosed(SMemoException e) { state[0] = 2; }
        };
        session.addCallback(callback);
        request.run();
        waitFor(() -> state[0] != 0 || refused.getAsBoolean());
        session.removeCallback(callback);
        return state[0] == 1;

    }

    /** Signs in from a device with the given id (a second install uses another). */
    public static void signIn(String email, String password, String deviceId) {
        SharedPreferencesUtility.set(SharedPreferencesUtility.UserInfo.DEVICE_TOKEN, deviceId);
        signIn(email, password);
    }

    public static void signIn(String email) {
        signIn(email, "pw1234abcd");
    }

    /**
     * MainActivity for a signed-in account, after the user's state has come in and the first sync
     * (bound 500 ms after resume) has let go of the touches; paid, by the test, after that.
     */
    public static MainActivity paidMain(String email, String deviceId) throws InterruptedException {
        signIn(email, "pw1234", deviceId);
        syncService(RuntimeEnvironment.getApplication());
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        if (!waitFor(() -> SharedPreferencesUtility.get(SharedPreferencesUtility.UserInfo.PERIOD) != null && !a.getTouchDisable()))
            throw new IllegalStateException("the first sync did not end");
        // More answers on the user's state may follow (the session asks too); let them land.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        setPaid(true);
        return a;
    }

    /** A form POST to the replacement server; the answer as text. */
    static String post(String path, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server().url() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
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

    /** The app's statics outlive a test here as they would not outlive a process: point them at this test's app. */
    public static void freshScheduleStatics() {
        ScheduleManager.initialize(RuntimeEnvironment.getApplication());
        NotificationCenter.initialize(RuntimeEnvironment.getApplication());
        ScheduleManager.clearAllMonthSchedules();
    }

    /** Paid or not, set by the test alone: the replacement server always answers unpaid. */
    public static void setPaid(boolean paid) {
        SharedPreferencesUtility.set(SharedPreferencesUtility.UserInfo.IS_PURCHASED, paid ? "true" : "false");
    }

    /** No sync runs: binding to SyncService fails, as the host may refuse it. */
    public static void syncServiceUnbound(Context context) {
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(new ComponentName(context, SyncService.class));
    }

    /** The app's process out of the foreground, as when the user has left it. */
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
