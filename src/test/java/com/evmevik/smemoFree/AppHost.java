package com.evmevik.smemoFree;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.evmevik.smemoFree.server.ReplacementServer;
import com.evmevik.smemoFree.session.AccessTokenRequest;
import com.evmevik.smemoFree.session.JoinMemberRequest;
import com.evmevik.smemoFree.session.SMemoException;
import com.evmevik.smemoFree.session.Session;
import com.evmevik.smemoFree.session.SessionCallback;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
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

    /** Runs the main looper (100 ms steps) while network threads answer, until done, up to 10 s. */
    public static boolean waitFor(BooleanSupplier done) {
        for (int i = 0; i < 200; i++) {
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
     * Signs a test user in the app's own way: Session.registerMember (easy_register, then the
     * login chain login_enter, login, user/info); when the e-mail is taken, Session.open logs in.
     * Afterwards the settings hold the access token, user key, e-mail and nickname.
     */
    public static void signIn(String email, String password) {
        server();
        Context context = RuntimeEnvironment.getApplication();
        Session session = Session.getInstance(context);
        final int[] state = {0};
        SessionCallback callback = new SessionCallback() {
            public void onSessionOpened() { state[0] = 1; }
            public void onSessionOpening() { }
            public void onSessionClosed(SMemoException e) { state[0] = 2; }
        };
        session.addCallback(callback);
        int toasts = ShadowToast.shownToastCount();
        session.registerMember(JoinMemberRequest.createRequest(context, email, password), null);
        waitFor(() -> state[0] == 1 || ShadowToast.shownToastCount() > toasts);
        if (state[0] != 1) {
            session.open(AccessTokenRequest.createRequestWithDeviceToken(context, email, password, null), null);
            waitFor(() -> state[0] != 0);
        }
        session.removeCallback(callback);
        if (state[0] != 1) throw new IllegalStateException("sign-in failed for " + email);
    }

    @Implements(GoogleApiAvailabilityLight.class)
    public static class PlayServicesPresent {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }
}
