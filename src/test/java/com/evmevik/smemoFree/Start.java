package com.evmevik.smemoFree;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evmevik.smemoFree.activity.SignActivity;
import com.evmevik.smemoFree.activity.WalkthroughActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the launcher would, against the replacement server, follows every activity it
 * starts, taps on where a screen waits for a person (see tapOn) and saves the screen it ends on
 * to target/start.png. Run: mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 * (add -Dstart.email=... -Dstart.password=... to log in through the sign-in screen).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.PlayServicesPresent.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        AppHost.server();
        Application app = RuntimeEnvironment.getApplication();
        AppHost.syncService(app); // the system's part in binding the app's sync service
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, 0);
        launch.setClassName(app, launcher.activityInfo.name);
        ActivityController<? extends Activity> shown = null;
        long quietSince = 0;
        Intent next = launch;
        for (int step = 0; step < 1200; step++) {
            if (next != null) {
                if (shown != null) shown.pause().stop();
                if (shown != null && shown.get().isFinishing()) shown.destroy();
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                shown = Robolectric.buildActivity(type, next).setup();
                System.out.println("Activity up: " + type.getSimpleName());
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 4000) {
                // The screen waits for a person: tap on as one would, or stop here.
                if (!tapOn(shown.get())) break;
                quietSince = System.currentTimeMillis();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            next = shadowOf(app).getNextStartedActivity();
        }
        View screen = shown.get().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Ends on " + shown.get().getClass().getSimpleName() + ", screen saved to target/start.png");
    }

    private boolean loggedIn;

    /**
     * The walkthrough's start button; then, given -Dstart.email and -Dstart.password, an account
     * on the server and a login through the sign-in screen. False when nothing is left to tap.
     */
    private boolean tapOn(Activity screen) throws Exception {
        String email = System.getProperty("start.email");
        String password = System.getProperty("start.password");
        if (screen instanceof WalkthroughActivity) {
            screen.findViewById(R.id.layout_walkthrough_btn).performClick();
            return true;
        }
        if (!(screen instanceof SignActivity) || email == null || password == null || loggedIn) return false;
        loggedIn = true;
        AppHost.post("/apis/user/easy_register", "email=" + email + "&password=" + password);
        screen.findViewById(R.id.login_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((TextView) screen.findViewById(R.id.input_email_text)).setText(email);
        ((TextView) screen.findViewById(R.id.input_password_text)).setText(password);
        screen.findViewById(R.id.btn_login).performClick();
        return true;
    }
}
