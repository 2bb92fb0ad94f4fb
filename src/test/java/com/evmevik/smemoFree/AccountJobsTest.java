/*
 * Drives the app's sign-in, join, password-recovery and settings screens under Robolectric against
 * the in-process server that AppHost starts. Results are checked through toasts, started
 * activities and the stored user settings. Every activity is built through launch, which records
 * its controller so tearDown can take it down before AppHost.settle lets open requests end. Screen
 * changes follow the app's own startActivity calls: next polls the shadow application for the next
 * started intent and builds that activity. Accounts come from AppHost.signIn or from the join
 * form, each with a distinct address from newEmail, and the session is closed before the sign-in
 * screen is driven.
 */
package com.evmevik.smemoFree;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.evmevik.smemoFree.activity.FindActivity;
import com.evmevik.smemoFree.activity.IntroActivity;
import com.evmevik.smemoFree.activity.MainActivity;
import com.evmevik.smemoFree.activity.MemberActivity;
import com.evmevik.smemoFree.activity.SignActivity;
import com.evmevik.smemoFree.activity.WalkthroughActivity;
import com.evmevik.smemoFree.fragment.CustomDialogFragment;
import com.evmevik.smemoFree.fragment.EmailAuthFragment;
import com.evmevik.smemoFree.fragment.LoginFragment;
import com.evmevik.smemoFree.layout.TitleLayout;
import com.evmevik.smemoFree.session.Member;
import com.evmevik.smemoFree.session.Session;
import com.evmevik.smemoFree.sync.SyncService;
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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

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
    /**
     * Mixes letters and digits in a length the join form accepts; the last test shows that 9 and
     * 15 characters are refused.
     */
    private static final String PASSWORD = "abc1234567";
    /**
     * Counts the addresses made by newEmail; together with nanoTime it keeps each address
     * distinct.
     */
    private static int users;
    private Application app;
    /**
     * Controllers of every activity that launch has built; tearDown takes them down in order.
     */
    private final List<ActivityController<? extends Activity>> shown = new ArrayList<>();

    @Before
    public void setUp() {
        AppHost.server();
        app = RuntimeEnvironment.getApplication();
        Session.initialize(app); // each test is a fresh process: no session left from the last one
        // no memo sync while these screens are driven (sync has its own tests): bindService answers false
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, SyncService.class));
    }

    @After
    public void tearDown() {
        // Pause, stop, destroy in lifecycle order, so that no screen from this test stays resumed
        // while settle runs the looper.
        for (ActivityController<? extends Activity> c : shown) c.pause().stop().destroy();
        AppHost.settle();
    }

    private static String newEmail() {
        // For example, the third call gives user3.<nanos>@mail.example.com; the login test expects
        // the part before '@' to become the nickname.
        return "user" + (++users) + "." + System.nanoTime() + "@mail.example.com";
    }

    @SuppressWarnings("unchecked")
    private <T extends Activity> T launch(Intent intent) {
        try {
            // The class is read from the intent's component, so intents the app started and
            // intents made here are handled alike; a component that is not an Activity fails in
            // asSubclass.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup runs create, start, postCreate, resume and visible, so the returned screen is
            // ready to take clicks.
            ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent).setup();
            shown.add(c);
            // The cast to the caller's type is unchecked here; a mismatch only shows up as a
            // ClassCastException where the result is used.
            return (T) c.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits for the next activity the app starts and brings it up. */
    private <T extends Activity> T next() {
        // A one-element array, so the lambda can keep the intent it found.
        Intent[] started = {null};
        // Each poll consumes the intent it finds; the assertion fails when nothing starts within
        // waitFor's limit.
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

    private static String serverAnswer(String path, String form) {
        try {
            // Wraps the checked IOException so the call can sit inside waitFor lambdas.
            return AppHost.post(path, form);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Sign-in screen → log in with the e-mail and password; the caller waits for the result. */
    private SignActivity logIn(String email, String password) {
        SignActivity sign = start(SignActivity.class);
        sign.findViewById(R.id.login_btn).performClick();
        // The login button swaps in the login form; idling runs that fragment commit before its
        // fields are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        type(sign, R.id.input_email_text, email);
        type(sign, R.id.input_password_text, password);
        sign.findViewById(R.id.btn_login).performClick();
        return sign;
    }

    @Test
    public void firstStartGoesThroughWalkthroughToSignInAndLaterStartToMain() {
        // With no auto-login flag stored, the intro screen hands over to the walkthrough.
        start(IntroActivity.class);
        WalkthroughActivity walk = next();
        assertEquals(2, ((ViewPager) walk.findViewById(R.id.activity_walkthrough_layout)).getAdapter().getCount());
        walk.findViewById(R.id.layout_walkthrough_btn).performClick();
        SignActivity sign = next();
        // Idle so the sign-in screen's fragment commit has run before the login fragment is looked
        // up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sign.getSupportFragmentManager().findFragmentByTag(SignActivity.FRAGMENT_LOGIN) instanceof LoginFragment);

        AppHost.signIn(newEmail(), PASSWORD);
        SharedPreferencesUtility.set(SharedPreferencesUtility.Command.IS_AUTO_LOGIN, "true"); // what the main screen sets
        // With a signed-in account and the flag set, the same intro goes straight to the main
        // screen.
        start(IntroActivity.class);
        assertTrue(next() instanceof MainActivity);
    }

    @Test
    public void logInStoresTheAccountAndOpensMain() {
        String email = newEmail();
        AppHost.signIn(email, PASSWORD);
        // Closed so the sign-in screen starts with no session, as after a log out.
        Session.getCurrentSession().close();

        SignActivity wrong = logIn(email, "wrong123456");
        // A wrong password leaves the user on the sign-in screen: a toast appears, no new activity
        // starts, and the screen does not finish.
        assertTrue(AppHost.waitFor(() -> "The e-mail address or password is wrong".equals(lastToast())));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(wrong.isFinishing());

        logIn(email, PASSWORD);
        assertTrue(next() instanceof MainActivity);
        assertFalse(SharedPreferencesUtility.get(UserInfo.ACCESS_TOKEN).isEmpty());
        assertFalse(SharedPreferencesUtility.get(UserInfo.REG_NUMBER).isEmpty());
        assertEquals(email, SharedPreferencesUtility.get(UserInfo.EMAIL));
        assertEquals(email.substring(0, email.indexOf('@')), SharedPreferencesUtility.get(UserInfo.NICKNAME));
        assertEquals("0", SharedPreferencesUtility.get(UserInfo.PERIOD));
    }

    /** Sign-in screen → join screen, once login_enter has handed it a confirm number. */
    private MemberActivity openJoin() {
        SignActivity sign = start(SignActivity.class);
        sign.findViewById(R.id.sign_btn).performClick();
        MemberActivity member = next();
        // The wait's result is not asserted, so a confirm number that never arrives only shows up
        // later, as a failed join.
        AppHost.waitFor(() -> SharedPreferencesUtility.get(SharedPreferencesUtility.Command.CONFIRM_NUMBER) != null);
        return member;
    }

    /** Fills the join form (consents ticked unless noAge) and presses join; returns the alert shown. */
    private static String fill(MemberActivity member, String email, String password, String again, boolean noAge) {
        type(member, R.id.input_email_text, email);
        type(member, R.id.input_password_text, password);
        type(member, R.id.input_password_confirm_text, again);
        // Clicking checkbox_all toggles it, so it is clicked only when unticked; clicking it while
        // ticked would untick it.
        if (!((android.widget.CheckBox) member.findViewById(R.id.checkbox_all)).isChecked())
            member.findViewById(R.id.checkbox_all).performClick();
        // Unticking the age box after ticking all leaves only the age consent missing, which the
        // form rejects with join_need_age.
        if (noAge) member.findViewById(R.id.checkbox_age).performClick();
        member.findViewById(R.id.btn_join_next).performClick();
        // Form errors appear in alert_text right after the click and can be read at once, while
        // server refusals arrive later as toasts.
        return shownText(member, R.id.alert_text);
    }

    private MemberActivity join(String email, String password, boolean noAge) {
        MemberActivity member = openJoin();
        fill(member, email, password, password, noAge);
        return member;
    }

    @Test
    public void joinByEmailRefusesBadInputThenWelcomesAndOpensMain() {
        // Letters only: the form refuses it for lacking a digit.
        MemberActivity bad = join(newEmail(), "abcdefghijk", false);
        assertEquals(app.getString(R.string.password_need_num), shownText(bad, R.id.alert_text));
        bad = join(newEmail(), PASSWORD, true);
        assertEquals(app.getString(R.string.join_need_age), shownText(bad, R.id.alert_text));
        String taken = newEmail();
        // Registering this address first makes the later join with it fail with the in-use toast.
        AppHost.signIn(taken, PASSWORD);
        Session.getCurrentSession().close();
        join(taken, PASSWORD, false);
        assertTrue(AppHost.waitFor(() -> "This e-mail address is already in use".equals(lastToast())));

        String email = newEmail();
        MemberActivity member = join(email, PASSWORD, false);
        // A successful join replaces the form with the e-mail authentication fragment under the
        // welcome tag.
        assertTrue(AppHost.waitFor(() -> member.getSupportFragmentManager().findFragmentByTag(MemberActivity.FRAGMENT_WELCOME) instanceof EmailAuthFragment));
        assertEquals(email, shownText(member, R.id.email_text));
        assertFalse(SharedPreferencesUtility.get(UserInfo.ACCESS_TOKEN).isEmpty());
        // Tapping the shown address opens the layout for changing it.
        member.findViewById(R.id.email_text).performClick();
        assertEquals(android.view.View.VISIBLE, member.findViewById(R.id.mod_layout).getVisibility());
        String changed = newEmail();
        type(member, R.id.input_email_text, changed);
        member.findViewById(R.id.btn_change).performClick();
        // The stored e-mail changes only once the change has gone through, so the test polls it.
        assertTrue(AppHost.waitFor(() -> changed.equals(SharedPreferencesUtility.get(UserInfo.EMAIL))));
        assertEquals(changed, shownText(member, R.id.email_text));
        member.findViewById(R.id.btn_start).performClick();
        assertTrue(next() instanceof MainActivity);
    }

    @Test
    public void findPasswordAndConfirmNumberByEmail() {
        String email = newEmail();
        AppHost.signIn(email, PASSWORD);
        Session.getCurrentSession().close();
        SignActivity sign = start(SignActivity.class);
        sign.findViewById(R.id.login_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The find-password button is on the login form, so that form must be shown first.
        sign.findViewById(R.id.btn_find_password).performClick();
        FindActivity find = next();
        // An address with no account gives an error toast, and the screen stays.
        type(find, R.id.input_email_text, newEmail());
        find.findViewById(R.id.btn_confirm_pw).performClick();
        assertTrue(AppHost.waitFor(() -> "No account uses this e-mail address".equals(lastToast())));
        assertFalse(find.isFinishing());
        type(find, R.id.input_email_text, email);
        // A known address with the confirm-number button closes the screen and shows a toast
        // naming the address.
        find.findViewById(R.id.btn_confirm_cn).performClick();
        assertTrue(AppHost.waitFor(find::isFinishing));
        assertEquals("The confirm number has been sent to " + email, lastToast());
    }

    /** A signed-in main screen showing the settings, opened as the side menu opens them. */
    private MainActivity settings(String email) {
        // Signing in first means the main screen starts with a session open.
        AppHost.signIn(email, PASSWORD);
        MainActivity main = start(MainActivity.class);
        // Called directly instead of through the side menu, then idled so the settings fragment's
        // view exists.
        main.showFragment(MainActivity.FRAGMENT_SETTING);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Presses a row of the settings list and returns the screen it opens. */
    private static View settingsRow(MainActivity main, int group, int child) {
        // Member keeps the activity of its first use, as the app's one main screen; here that is
        // this test's, not one that an earlier test destroyed (AQuery drops answers for it).
        ReflectionHelpers.setStaticField(Member.class, "instance", null);
        ExpandableListView list = main.findViewById(R.id.setting_list);
        // The packed child position is turned into a flat row index, which depends on the expanded
        // groups; (0, 0) is the first child of the first group.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
        // The detail fragment takes over main_fragment_container, and waiting for its view covers
        // a commit that lands later.
        AppHost.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container).getView() != null);
        return main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container).getView();
    }

    /** Taps a row of the user info screen (0 nickname, 1 e-mail, 3 remove account, 4 log out). */
    private static void tapUserInfoRow(View userInfo, int row) {
        ViewGroup rows = userInfo.findViewById(R.id.detail_setting_user_info_layout);
        View item = null;
        // Only RelativeLayout children count as rows, and n starts at -1 so the first one found is
        // row 0; for row 3 the loop stops at the fourth RelativeLayout, skipping children of other
        // types.
        for (int i = 0, n = -1; n < row; i++) if (rows.getChildAt(i) instanceof android.widget.RelativeLayout && ++n == row) item = rows.getChildAt(i);
        // A down and an up at (1,1) make the tap through the row's touch handling.
        item.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        item.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        // 300 ms of looper time lets the work posted by the tap run, such as opening a dialog or
        // the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
    }

    /** Presses a button (0 left, 1 right) of the app's dialog with the given id. */
    private static void pressDialog(FragmentActivity a, int id, int button) {
        // The dialog's id doubles as its fragment tag, so id 7 is looked up as "7"; the buttons
        // are the children of custom_dialog_btn_layout, in order.
        AppHost.waitFor(() -> a.getSupportFragmentManager().findFragmentByTag(String.valueOf(id)) != null);
        CustomDialogFragment dialog = (CustomDialogFragment) a.getSupportFragmentManager().findFragmentByTag(String.valueOf(id));
        ((ViewGroup) dialog.getDialog().findViewById(R.id.custom_dialog_btn_layout)).getChildAt(button).performClick();
    }

    @Test
    public void logOutFromUserInfoClearsTheSessionAndShowsSignIn() {
        MainActivity main = settings(newEmail());
        tapUserInfoRow(settingsRow(main, 0, 0), 4);
        // The right button of dialog 7 confirms the log out.
        pressDialog(main, 7, 1);
        assertTrue(next() instanceof SignActivity);
        // Log out leaves the token and user key as empty strings, not null.
        assertEquals("", SharedPreferencesUtility.get(UserInfo.ACCESS_TOKEN));
        assertEquals("", SharedPreferencesUtility.get(UserInfo.REG_NUMBER));
    }

    @Test
    public void changeNicknameAndPassword() {
        String email = newEmail();
        MainActivity main = settings(email);
        View userInfo = settingsRow(main, 0, 0);
        TextView nickname = userInfo.findViewById(R.id.item_setting_edittext);
        nickname.requestFocus();
        nickname.setText("Memo Writer");
        ((TitleLayout) userInfo.findViewById(R.id.detail_setting_title)).getOKButton().performClick();
        // The server holds what the account's user info now shows.
        assertTrue(AppHost.waitFor(() -> serverAnswer("/apis/user/info", "user_key=" + SharedPreferencesUtility.get(UserInfo.REG_NUMBER))
                .contains("\"nickname\":\"Memo Writer\"")));

        // Back returns to the settings list so that the next row can be pressed.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        View change = settingsRow(main, 0, 1);
        ViewGroup rows = change.findViewById(R.id.detail_setting_change_password_layout);
        List<TextView> fields = new ArrayList<>();
        // Only visible edit fields are collected, in layout order: current password, new password,
        // confirmation.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View field = rows.getChildAt(i).findViewById(R.id.item_setting_edittext);
            if (field != null && field.getVisibility() == View.VISIBLE) fields.add((TextView) field);
        }
        fields.get(0).setText(PASSWORD);
        fields.get(1).setText("new1234567");
        fields.get(2).setText("new1234567");
        View ok = ((TitleLayout) change.findViewById(R.id.detail_setting_title)).getOKButton();
        // OK is enabled once all three fields are filled.
        assertTrue(ok.isEnabled());
        ok.performClick();
        // Logging in at the server directly until the new password works proves that the change
        // reached it.
        assertTrue(AppHost.waitFor(() -> serverAnswer("/apis/user/login", "email=" + email + "&password=new1234567").contains("access_token")));
        // With the session closed, the old password gets the wrong-credentials toast and the new
        // one opens a session.
        Session.getCurrentSession().close();
        assertFalse(AppHost.logIn(email, PASSWORD));
        assertEquals("The e-mail address or password is wrong", lastToast());
        assertTrue(AppHost.logIn(email, "new1234567"));
    }

    @Test
    public void removeAccountAfterPasswordCheck() {
        String email = newEmail();
        MainActivity main = settings(email);
        // Row 3 of the user info screen opens the remove-account screen.
        tapUserInfoRow(settingsRow(main, 0, 0), 3);
        AppHost.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(MainActivity.FRAGMENT_REMOVE_ACCOUNT) != null);
        View remove = main.getSupportFragmentManager().findFragmentByTag(MainActivity.FRAGMENT_REMOVE_ACCOUNT).getView();
        ((TextView) remove.findViewById(R.id.remove_account_pw).findViewById(R.id.item_setting_edittext)).setText(PASSWORD);
        ((TitleLayout) remove.findViewById(R.id.remove_account_title)).getOKButton().performClick();
        // Dialog 6 confirms the removal; afterwards the app returns to sign-in and the old
        // credentials no longer work.
        pressDialog(main, 6, 1);
        assertTrue(next() instanceof SignActivity);
        assertFalse(AppHost.logIn(email, PASSWORD));
        assertEquals("The e-mail address or password is wrong", lastToast());
    }

    @Test
    public void confirmNumberShownFromSettingsAndSetWhenItHasNone() {
        MainActivity main = settings(newEmail());
        // The flag reads "0" once the app has loaded the account's confirm-number state; only then
        // is the screen opened, so its button offers to set a number.
        assertTrue(AppHost.waitFor(() -> "0".equals(SharedPreferencesUtility.get(SharedPreferencesUtility.Command.CONFIRM_NUMBER_SET))));
        String number = SharedPreferencesUtility.get(SharedPreferencesUtility.Command.CONFIRM_NUMBER);
        View screen = settingsRow(main, 0, 2);
        assertEquals(number, ((TextView) screen.findViewById(R.id.confirm_number_text)).getText().toString());
        TextView button = screen.findViewById(R.id.confirm_number_btn);
        assertEquals(app.getString(R.string.confirm_number_set), button.getText().toString());
        // Pressing set turns the flag to "1", while the number itself stays the same.
        button.performClick();
        assertTrue(AppHost.waitFor(() -> "1".equals(SharedPreferencesUtility.get(SharedPreferencesUtility.Command.CONFIRM_NUMBER_SET))));
        main.showFragment(MainActivity.FRAGMENT_SETTING);
        // The settings and the row are reopened inside waitFor, repeatedly, until the row shows
        // the same number.
        assertTrue(AppHost.waitFor(() -> number.equals(((TextView) settingsRow(main, 0, 2).findViewById(R.id.confirm_number_text)).getText().toString())));
        assertEquals("1", SharedPreferencesUtility.get(SharedPreferencesUtility.Command.CONFIRM_NUMBER_SET));
    }

    @Test
    public void joinFormRulesBeyondTheValidator() {
        MemberActivity member = openJoin();
        String email = newEmail();
        // Each call refills the same form. The address user@localhost is refused, a mismatched
        // confirmation fails next, 9 and 15 characters fail the length rule, and digits alone fail
        // the letter rule.
        assertEquals(app.getString(R.string.invalid_msg), fill(member, "user@localhost", PASSWORD, PASSWORD, false));
        assertEquals(app.getString(R.string.confirm_password_msg), fill(member, email, PASSWORD, "abc1234568", false));
        assertEquals(app.getString(R.string.password_validate), fill(member, email, "abcdefg12", "abcdefg12", false));
        assertEquals(app.getString(R.string.password_validate), fill(member, email, "abcdefghijklm12", "abcdefghijklm12", false));
        assertEquals(app.getString(R.string.password_need_eng), fill(member, email, "1234567890", "1234567890", false));
        // None of these refusals starts a new screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
