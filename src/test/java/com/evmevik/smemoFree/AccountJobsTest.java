package com.evmevik.smemoFree;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.evmevik.smemoFree.activity.IntroActivity;
import com.evmevik.smemoFree.activity.MainActivity;
import com.evmevik.smemoFree.activity.SignActivity;
import com.evmevik.smemoFree.activity.WalkthroughActivity;
import com.evmevik.smemoFree.debug.DebugUtil;
import com.evmevik.smemoFree.fragment.LoginFragment;
import com.evmevik.smemoFree.session.Session;
import com.evmevik.smemoFree.util.SharedPreferencesUtility;
import com.evmevik.smemoFree.util.SharedPreferencesUtility.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sign-in and account jobs, run from the app's screens against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.PlayServicesPresent.class)
public class AccountJobsTest {
    private static int users;
    private Application app;
    private final List<ActivityController<? extends Activity>> shown = new ArrayList<>();

    @Before
    public void setUp() {
        AppHost.server();
        app = RuntimeEnvironment.getApplication();
        DebugUtil.setRating(DebugUtil.Rating.Developer);
        ShadowLog.stream = System.out;
        Session.initialize(app);
    }

    @After
    public void tearDown() {
        for (ActivityController<? extends Activity> c : shown) c.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String newEmail() {
        return "user" + (++users) + "." + System.nanoTime() + "@mail.example.com";
    }

    @SuppressWarnings("unchecked")
    private <T extends Activity> T launch(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent).setup();
            shown.add(c);
            return (T) c.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits for the next activity the app starts and brings it up. */
    private <T extends Activity> T next() {
        Intent[] started = {null};
        assertTrue("an activity starts", AppHost.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null));
        return launch(started[0]);
    }

    private <T extends Activity> T start(Class<T> type) {
        return launch(new Intent(app, type));
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static String shownText(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Sign-in screen → log in with the e-mail and password; the caller waits for the result. */
    private SignActivity logIn(String email, String password) {
        SignActivity sign = start(SignActivity.class);
        sign.findViewById(R.id.login_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        type(sign, R.id.input_email_text, email);
        type(sign, R.id.input_password_text, password);
        sign.findViewById(R.id.btn_login).performClick();
        return sign;
    }

    @Test
    public void firstStartGoesThroughWalkthroughToSignInAndLaterStartToMain() {
        start(IntroActivity.class);
        WalkthroughActivity walk = next();
        assertEquals(2, ((ViewPager) walk.findViewById(R.id.activity_walkthrough_layout)).getAdapter().getCount());
        walk.findViewById(R.id.layout_walkthrough_btn).performClick();
        SignActivity sign = next();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sign.getSupportFragmentManager().findFragmentByTag(SignActivity.FRAGMENT_LOGIN) instanceof LoginFragment);

        AppHost.signIn(newEmail(), "abc12345");
        SharedPreferencesUtility.set(SharedPreferencesUtility.Command.IS_AUTO_LOGIN, "true"); // what the main screen sets
        start(IntroActivity.class);
        assertTrue(next() instanceof MainActivity);
    }

    @Test
    public void logInStoresTheAccountAndOpensMain() {
        String email = newEmail();
        AppHost.signIn(email, "abc12345");
        Session.getCurrentSession().close();

        int toasts = ShadowToast.shownToastCount();
        SignActivity wrong = logIn(email, "wrong12345");
        assertTrue(AppHost.waitFor(() -> ShadowToast.shownToastCount() > toasts));
        assertEquals("The e-mail address or password is wrong", lastToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(wrong.isFinishing());

        logIn(email, "abc12345");
        assertTrue(next() instanceof MainActivity);
        assertFalse(SharedPreferencesUtility.get(UserInfo.ACCESS_TOKEN).isEmpty());
        assertFalse(SharedPreferencesUtility.get(UserInfo.REG_NUMBER).isEmpty());
        assertEquals(email, SharedPreferencesUtility.get(UserInfo.EMAIL));
        assertEquals(email.substring(0, email.indexOf('@')), SharedPreferencesUtility.get(UserInfo.NICKNAME));
        assertEquals("0", SharedPreferencesUtility.get(UserInfo.PERIOD));
    }
}
