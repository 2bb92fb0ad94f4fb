/*
 * Drives the settings screens that open from MainActivity's side menu, and checks what each screen
 * stores in preferences, what it shows and what reaches the AppHost server. Before each test a
 * user is signed in, MainActivity is set up with its sync service unbindable, and the side menu is
 * opened, so every test starts with the settings list on screen. Helpers tap rows by flat list
 * position after laying the list out at a fixed size, pop screens with back presses, and advance
 * the main looper in fixed steps or until a condition holds. The last two tests check PIN hashing
 * and birth-date rules directly.
 */
package com.evmevik.smemoFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.evmevik.smemoFree.activity.ADActivity;
import com.evmevik.smemoFree.activity.FortuneResultActivity;
import com.evmevik.smemoFree.activity.InputPasswordActivity;
import com.evmevik.smemoFree.activity.MainActivity;
import com.evmevik.smemoFree.activity.NoticeActivity;
import com.evmevik.smemoFree.fragment.DetailSettingExpandableListFragment;
import com.evmevik.smemoFree.fragment.DetailSettingFragment;
import com.evmevik.smemoFree.fragment.DetailSettingListFragment;
import com.evmevik.smemoFree.fragment.FortuneDialogFragment;
import com.evmevik.smemoFree.fragment.InquireFragment;
import com.evmevik.smemoFree.fragment.LicenseFragment;
import com.evmevik.smemoFree.fragment.TermsFragment;
import com.evmevik.smemoFree.fragment.UserInfoFragment;
import com.evmevik.smemoFree.layout.ListLayout;
import com.evmevik.smemoFree.layout.TitleLayout;
import com.evmevik.smemoFree.sync.SyncService;
import com.evmevik.smemoFree.util.ColorUtil;
import com.evmevik.smemoFree.util.CommonUtility;
import com.evmevik.smemoFree.util.JavaScriptInterfaceUtility;
import com.evmevik.smemoFree.util.SharedPreferencesUtility;
import com.evmevik.smemoFree.util.SharedPreferencesUtility.Command;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The settings jobs, each from MainActivity's side menu against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.PlayServicesPresent.class)
public class SettingsJobsTest {
    /**
     * Used to sign in before each test, and expected back in the first settings row, the user info
     * screen and the inquiry the server records.
     */
    private static final String EMAIL = "kim@mail.example.com";
    /**
     * Kept so a test can pause and resume MainActivity to bring up the lock screen.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /**
     * The first call to AppHost.server() happens here, once for the class, so the server exists
     * before any sign-in.
     */
    @BeforeClass
    public static void startServer() {
        AppHost.server();
    }

    /**
     * Runs after every test, including the notification test, which also calls it on its own last
     * line.
     */
    @After
    public void settle() {
        AppHost.settle();
    }

    /**
     * Each step depends on the one before: the side menu can only be opened once the activity is
     * set up and its posted work has run.
     */
    @Before
    public void signedInMain() {
        // The server's version is reset here because the version test changes it.
        AppHost.server().setVersion("1.0.0");
        AppHost.signIn(EMAIL, "secret123");
        // Here the sync service does not bind.
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                new ComponentName(RuntimeEnvironment.getApplication(), SyncService.class));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        idle();
        // Opens the side menu that holds the settings list; row() and tapRow() find that list by
        // id and fail if it is not there.
        main.findViewById(R.id.menu_btn_layout).performClick();
        waitFor(() -> main.findViewById(R.id.setting_list) != null);
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void settingsRowsComeFromArraysAndOpenTheirScreens() {
        // The list is laid out first because an ExpandableListView creates no child views until it
        // is measured and laid out.
        ExpandableListView list = laidOut(main.findViewById(R.id.setting_list));
        String[] sections = main.getResources().getStringArray(R.array.setting_section);
        assertEquals(sections.length, list.getExpandableListAdapter().getGroupCount());
        // Group 1's children come from the setting_set array, so its eighth entry is the label of
        // child 7.
        assertEquals(main.getResources().getStringArray(R.array.setting_set)[7],
                list.getExpandableListAdapter().getChild(1, 7));
        assertEquals(EMAIL, ((TextView) rowView(list, 0, 0).findViewById(R.id.item_setting_sel_title)).getText().toString());

        // Each entry is {group, child, fragment class expected on top}; back() after each one
        // returns to the settings list before the next tap.
        Object[][] rows = {{0, 0, UserInfoFragment.class}, {1, 0, DetailSettingListFragment.class},
                {1, 3, DetailSettingFragment.class}, {2, 1, DetailSettingExpandableListFragment.class},
                {2, 2, InquireFragment.class}, {3, 1, DetailSettingFragment.class}};
        for (Object[] r : rows) {
            row((Integer) r[0], (Integer) r[1]);
            assertEquals(r[2], top().getClass());
            back();
        }
        row(3, 2);
        assertTrue(shadowOf(main).getNextStartedActivity().getData().toString().startsWith("market://details?id="));
    }

    @Test
    public void syncListStyleAndFontSizeAreStoredAndShown() {
        // Option 2 of the sync list stores PULL_TO_REFRESH; the settings row for it then reads
        // "Manual", as checked below.
        row(1, 0);
        pick(2);
        assertEquals("PULL_TO_REFRESH", SharedPreferencesUtility.get(Command.TYPE_SYNC));
        assertEquals(View.VISIBLE, main.findViewById(R.id.detail_setting_imageview).getVisibility());
        back();
        row(1, 1);
        pick(1);
        shows(main.findViewById(R.id.detail_setting_list), "Post-it");
        assertEquals("POST_IT", SharedPreferencesUtility.get(Command.MEMO_LIST_STYLE));
        back();
        row(1, 4);
        pick(1);
        shows(main.findViewById(R.id.detail_setting_list), "Large");
        assertEquals(1, SharedPreferencesUtility.getFontSizeID());
        back();
        // Back on the settings list, each row's subtitle is read from what was stored, so all
        // three choices show without reopening them.
        ExpandableListView list = laidOut(main.findViewById(R.id.setting_list));
        assertEquals("Manual", selTitle(list, 1, 0));
        assertEquals("Post-it", selTitle(list, 1, 1));
        assertEquals("Large", selTitle(list, 1, 4));
        // This back press leaves the settings menu; the Post-it style stored above is why the
        // staggered grid is expected on the main list.
        back();
        waitFor(() -> main.findViewById(R.id.main_list_staggered_grid) != null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_list_staggered_grid).getVisibility());
    }

    @Test
    public void newMemosTakeTheDefaultColour() {
        row(1, 3);
        LinearLayout picker = main.findViewById(R.id.memo_color_layout);
        // The fifth swatch stores the colour value for index 4 as a string, not the index itself.
        picker.getChildAt(4).performClick();
        assertEquals(String.valueOf(ColorUtil.getMemoColor(4)), SharedPreferencesUtility.get(Command.MEMO_COLOR));
        // Two back presses: one closes the colour screen, one leaves the settings menu so the
        // quick-memo bar can be tapped.
        back();
        back();
        waitFor(() -> main.findViewById(R.id.main_quick_edit_layout) != null);
        main.findViewById(R.id.main_quick_edit_layout).performClick();
        idle();
        DialogFragment quick = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("QuickMemo");
        ((EditText) quick.getView().findViewById(R.id.main_quick_edittext)).setText("Buy milk");
        // Dismissing the dialog with text in it is what saves the memo; the count of 1 shows it
        // was saved, and with the stored default colour.
        quick.dismiss();
        idle();
        assertEquals(1, main.getSMemoDataManager().getMemoItemList().getSize());
        assertEquals(ColorUtil.getMemoColor(4), main.getSMemoDataManager().getMemoItemList().getItem(0).getMemoColor());
    }

    @Test
    public void notificationToggleIsStoredAndSentAndReadBack() throws Exception {
        // The server's setting is turned on first, so the screen should open with notifications
        // on.
        AppHost.post("/apis/user/notice_setup", "notice_setup=Y&user_key="
                + SharedPreferencesUtility.get(SharedPreferencesUtility.UserInfo.REG_NUMBER));
        row(1, 6);
        waitFor(() -> main.findViewById(R.id.detail_setting_layout) != null
                && ((ViewGroup) main.findViewById(R.id.detail_setting_layout)).getChildCount() > 0);
        // The loading dialog stays up until the server's answer has been applied, so the rows read
        // after this reflect it.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // the server's setting has come in
        ViewGroup modes = main.findViewById(R.id.detail_setting_layout);
        shows(modes, "Vibration");
        modes.getChildAt(6).performClick(); // rows alternate with lines: title, line, 1, line, 2, line, 3 = vibration
        assertEquals("VIBRATOR", SharedPreferencesUtility.get(Command.MEMO_NOTIFICATION_MODE));
        ToggleButton toggle = main.findViewById(R.id.item_setting_sync_toggle);
        // Turning the toggle off stores "false" at once, and the same change is sent to the
        // server, which is polled until it reports "N".
        toggle.performClick();
        assertEquals("false", SharedPreferencesUtility.get(Command.IS_MEMO_NOTIFICATION));
        waitFor(() -> serverNoticeSetup().contains("\"N\""));
        back();
        // The local value is set back to "true" so that the next open has to overwrite it with the
        // server's "N".
        SharedPreferencesUtility.set(Command.IS_MEMO_NOTIFICATION, "true");
        row(1, 6);
        // Opening asks for user/info and for the notice setting at once; either answer brings "N" back.
        waitFor(() -> "false".equals(SharedPreferencesUtility.get(Command.IS_MEMO_NOTIFICATION)));
        back();
        // Turned on elsewhere, and left again before the answers are in: they are still stored.
        AppHost.post("/apis/user/notice_setup", "notice_setup=Y&user_key="
                + SharedPreferencesUtility.get(SharedPreferencesUtility.UserInfo.REG_NUMBER));
        // Taps without idling, then runs single tasks only until the screen exists, so the back
        // press comes while both requests are still pending.
        tapRow(1, 6);
        while (main.findViewById(R.id.detail_setting_layout) == null) shadowOf(Looper.getMainLooper()).runOneTask();
        main.onBackPressed();
        main.getSupportFragmentManager().executePendingTransactions();
        waitFor(() -> "true".equals(SharedPreferencesUtility.get(Command.IS_MEMO_NOTIFICATION)));
        AppHost.settle();
    }

    @Test
    public void scheduleOptionsAreStored() {
        row(1, 5);
        main.findViewById(R.id.item_setting_lunar_toggle).performClick();
        main.findViewById(R.id.item_setting_server_schedule_toggle).performClick();
        main.findViewById(R.id.item_setting_solar_terms_toggle).performClick();
        assertEquals("false", SharedPreferencesUtility.get(SharedPreferencesUtility.Schedule.SUPPORT_LUNAR));
        assertEquals("false", SharedPreferencesUtility.get(SharedPreferencesUtility.Schedule.SUPPORT_SERVER_SCHEDULE));
        assertEquals("false", SharedPreferencesUtility.get(SharedPreferencesUtility.Schedule.SUPPORT_SOLAR_TERMS));
        back();
        // Reopening reads the stored values, so the solar-terms toggle comes back unchecked.
        row(1, 5);
        assertFalse(((ToggleButton) main.findViewById(R.id.item_setting_solar_terms_toggle)).isChecked());
    }

    @Test
    public void appLockAsksForThePinAndTurnsOff() {
        row(1, 7);
        // Turning the lock on starts InputPasswordActivity to set a PIN, with the PIN asked for
        // twice.
        main.findViewById(R.id.item_setting_sync_toggle).performClick();
        InputPasswordActivity setPin = startNext(InputPasswordActivity.class);
        // Keys "2", "5", "8" then position 10, which is "0", give the first entry 2580, entered in
        // two steps.
        enterPin(setPin, "258");
        GridView keys = setPin.findViewById(R.id.gridView);
        keys.performItemClick(null, 10, 0);
        // Delete, tapped while the first entry is still shown, is ignored.
        tap(keys, 11);
        // The 300 ms pause lets the keypad move from the first entry to the confirmation before
        // the PIN is typed again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        enterPin(setPin, "2580");
        assertTrue(setPin.isFinishing());
        // Only the SHA-256 hex of the PIN is stored, never the digits.
        assertEquals(CommonUtility.makeSha256Key("2580"), SharedPreferencesUtility.get(Command.LOCK));

        // Pausing and resuming MainActivity while a lock is stored brings up InputPasswordActivity
        // as a check, without the setting extra.
        controller.pause().resume();
        InputPasswordActivity ask = startNext(InputPasswordActivity.class);
        assertFalse(ask.getIntent().hasExtra(InputPasswordActivity.EXTRA_IS_SETTING));
        enterPin(ask, "1111");
        assertFalse(ask.isFinishing());
        assertEquals(main.getString(R.string.lock_pw_nomatch_sub_title),
                ((TextView) ask.findViewById(R.id.input_pw_sub_title)).getText().toString());
        // A wrong PIN leaves the screen open with the no-match subtitle; a second looper second
        // passes before the right PIN is entered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        enterPin(ask, "2580");
        assertTrue(ask.isFinishing());

        idle();
        assertTrue(((ToggleButton) main.findViewById(R.id.item_setting_sync_toggle)).isChecked());
        // Turning the toggle off asks for the PIN once more; the right PIN removes the stored
        // lock, so reading it gives null.
        main.findViewById(R.id.item_setting_sync_toggle).performClick();
        InputPasswordActivity off = startNext(InputPasswordActivity.class);
        enterPin(off, "2580");
        assertNull(SharedPreferencesUtility.get(Command.LOCK));
    }

    @Test
    public void userInfoShowsWhatTheServerGives() {
        row(0, 0);
        // The first open fetches user info and stores it; the test waits until the period "0" is
        // stored, then reopens so the rows are built from what is stored.
        waitFor(() -> "0".equals(SharedPreferencesUtility.get(SharedPreferencesUtility.UserInfo.PERIOD)));
        back();
        row(0, 0);
        ViewGroup rows = main.findViewById(R.id.detail_setting_user_info_layout);
        shows(rows, EMAIL);
        shows(rows, "Log out");
        assertEquals("kim", ((EditText) rows.findViewById(R.id.item_setting_edittext)).getText().toString());
        // The server sends no expiry date, so the stored value is the empty string.
        assertEquals("", SharedPreferencesUtility.get(SharedPreferencesUtility.UserInfo.EXPIRE_DATE));
        // A free account: the payment row with period and expiry stays hidden.
        assertEquals(View.GONE, ((View) rows.findViewById(R.id.item_setting_payment_title).getParent()).getVisibility());
        back();
        SharedPreferencesUtility.set(SharedPreferencesUtility.UserInfo.IS_PURCHASED, "true"); // set by the test only
        row(0, 0);
        // With the purchase flag set, the payment row appears, built from the stored period "0"
        // and the empty expiry date.
        assertEquals("Premium 0", text(R.id.item_setting_payment_title));
        assertEquals("Expires on ", text(R.id.item_setting_payment_sub_title));
    }

    @Test
    public void versionLicenceAndTerms() {
        // The server reports a newer version than the app's, so the update button is enabled once
        // the answer arrives.
        AppHost.server().setVersion("1.1");
        row(3, 1);
        waitFor(() -> main.findViewById(R.id.more_info_update_btn_layout).isEnabled());
        assertEquals("Current version 1.0", text(R.id.more_info_current_version_textview));
        assertEquals("Latest version 1.1", text(R.id.more_info_recent_version_textview));
        main.findViewById(R.id.more_info_license_text).performClick();
        idle();
        assertEquals(LicenseFragment.class, top().getClass());
        assertFalse(text(R.id.license_text).isEmpty());
        back();
        // Two back presses: one closes the licence, one closes the version screen, before the
        // server's version is set equal to the app's.
        back();
        AppHost.server().setVersion("1.0");
        row(3, 1);
        waitFor(() -> text(R.id.more_info_recent_version_textview).equals("Latest version 1.0"));
        // With equal versions the update button stays disabled.
        assertFalse(main.findViewById(R.id.more_info_update_btn_layout).isEnabled());
        back();

        row(3, 0);
        main.findViewById(R.id.more_about_terms_textview).performClick();
        idle();
        assertEquals(TermsFragment.class, top().getClass());
        // Terms text comes from the server, so the test waits for it, then switches to the privacy
        // policy in the same view.
        waitFor(() -> text(R.id.terms_content_textview).startsWith("Terms of use."));
        main.findViewById(R.id.terms_personal_textview).performClick();
        waitFor(() -> text(R.id.terms_content_textview).startsWith("Privacy policy."));
    }

    @Test
    public void noticesAndFaqExpandToTheirContent() {
        row(2, 0);
        // The notice screen reuses the setting_list id, so this finds the notice list and not the
        // settings list.
        ExpandableListView notices = main.findViewById(R.id.setting_list);
        waitFor(() -> notices.getExpandableListAdapter().getGroupCount() == 2);
        laidOut(notices);
        assertTrue(((TextView) notices.getChildAt(0).findViewById(R.id.item_notice_title)).getText().toString()
                .startsWith("Sync now covers schedules"));
        // Tapping group 0 at flat position 0 expands it, so its single child becomes child view 1,
        // right under the header.
        notices.performItemClick(notices.getChildAt(0), 0, 0);
        laidOut(notices);
        assertEquals("Schedules are synced along with memos and folders.",
                ((TextView) notices.getChildAt(1).findViewById(R.id.item_notice_textview)).getText().toString());
        back();

        row(2, 1);
        ExpandableListView faq = main.findViewById(R.id.setting_list);
        waitFor(() -> faq.getExpandableListAdapter().getGroupCount() == 2);
        // In the FAQ the title bar's button text shows the chosen category, which reads "Account"
        // here.
        TitleLayout title = top().getView().findViewById(R.id.setting_title);
        assertEquals("Account", title.getBtnTextView().getText().toString());
    }

    @Test
    public void inquiryIsSentAndBadInputRefused() {
        row(2, 2);
        ViewGroup root = (ViewGroup) top().getView();
        View typeRow = root.findViewById(R.id.detail_setting_inquire_top_item);
        // The click is repeated on each poll until the type popup is added as root's last child,
        // since it may not appear on the first tap.
        waitFor(() -> {
            typeRow.performClick();
            return root.getChildAt(root.getChildCount() - 1) instanceof ListLayout;
        });
        ListLayout types = (ListLayout) root.getChildAt(root.getChildCount() - 1);
        assertEquals(3, types.getChildCount());
        // The third type is chosen; it shows "Other" and is sent to the server as type "3".
        types.getChildAt(2).performClick();
        idle();
        shows(typeRow, "Other");

        int before = AppHost.server().inquiries().size();
        ViewGroup fields = root.findViewById(R.id.detail_setting_inquire_layout);
        List<EditText> edits = new ArrayList<>();
        // The text fields are the RelativeLayout children, in order name, email, title and
        // content, which is the order of values below.
        for (int i = 0; i < fields.getChildCount(); i++)
            if (fields.getChildAt(i) instanceof RelativeLayout)
                edits.add(fields.getChildAt(i).findViewById(R.id.item_setting_edittext));
        String[] values = {"Kim", "kim@mail", "Sync question", "Why does my memo not sync?"};
        for (int i = 0; i < values.length; i++) edits.get(i).setText(values[i]);
        ((CheckBox) root.findViewById(R.id.item_setting_check_checkbox)).setChecked(true);
        View sendButton = ((TitleLayout) root.findViewById(R.id.detail_setting_title)).getBtnTextView();
        shows(root.findViewById(R.id.detail_setting_title), "Send");
        ViewGroup alerts = root.findViewById(R.id.detail_setting_alert_layout);
        // "kim@mail" is refused as an email address: an alert is added and the field is cleared.
        sendButton.performClick();
        assertEquals(main.getString(R.string.alert_email_err),
                ((TextView) alerts.getChildAt(alerts.getChildCount() - 1)).getText().toString());
        assertEquals("", edits.get(1).getText().toString()); // the bad address is cleared
        // The second send finds the email field empty and gives the empty-email alert instead.
        sendButton.performClick();
        assertEquals(main.getString(R.string.alert_inquire_empty_email_err),
                ((TextView) alerts.getChildAt(alerts.getChildCount() - 1)).getText().toString());
        idle();
        // Neither refused send reaches the server, so the count of inquiries is unchanged.
        assertEquals(before, AppHost.server().inquiries().size());
        edits.get(1).setText("kim@mail.example.com");
        sendButton.performClick();
        waitFor(() -> AppHost.server().inquiries().size() == before + 1);
        Map<String, String> sent = AppHost.server().inquiries().get(before);
        assertEquals("3", sent.get("type"));
        assertEquals("Kim", sent.get("name"));
        assertEquals("kim@mail.example.com", sent.get("email"));
        assertEquals("Sync question", sent.get("title"));
        assertEquals("Why does my memo not sync?", sent.get("content"));
        // After a successful send the inquiry screen closes on its own.
        waitFor(() -> !(top() instanceof InquireFragment));
    }

    @Test
    public void eventPageComesFromTheServerAndCallsTheApp() throws Exception {
        row(2, 3);
        // Row 2,3 starts NoticeActivity, which is built from the very intent MainActivity sent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(NoticeActivity.class.getName(), intent.getComponent().getClassName());
        NoticeActivity notice = Robolectric.buildActivity(NoticeActivity.class, intent).setup().get();
        idle();
        WebView web = notice.findViewById(R.id.notice_webview);
        String url = shadowOf(web).getLastLoadedUrl();
        // The page is loaded from the server with the user's key, and fetching it over HTTP shows
        // the server's event page.
        assertTrue(url, url.startsWith(AppHost.server().url() + "/apis/memo/event?user_key="));
        assertTrue(fetch(url).contains("<h1>Events</h1>"));

        // The page talks to the app through the object registered as "android"; its methods are
        // called here as the page would call them.
        JavaScriptInterfaceUtility page = (JavaScriptInterfaceUtility) shadowOf(web).getJavascriptInterface("android");
        page.event("7");
        // event() opens ADActivity by index and link() opens it by URL, each passed as an intent
        // extra.
        assertEquals("7", shadowOf(notice).getNextStartedActivity().getStringExtra(ADActivity.KEY_INDEX));
        page.link(AppHost.server().url() + "/apis/memo/event");
        assertEquals(AppHost.server().url() + "/apis/memo/event",
                shadowOf(notice).getNextStartedActivity().getStringExtra(ADActivity.KEY_URL));
        // fortune() shows the fortune dialog with the tag "fortune"; close() finishes the
        // activity.
        page.fortune();
        idle();
        assertTrue(notice.getSupportFragmentManager().findFragmentByTag("fortune") instanceof FortuneDialogFragment);
        page.close();
        assertTrue(notice.isFinishing());
    }

    @Test
    public void fortuneChecksTheDateStoresChoicesAndOpensTheResult() throws Exception {
        row(2, 3);
        NoticeActivity notice = Robolectric.buildActivity(NoticeActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        notice.showForturnDialog();
        idle();
        View dialog = notice.getSupportFragmentManager().findFragmentByTag("fortune").getView();
        EditText birth = dialog.findViewById(R.id.fortune_dialog_birth_edittext);
        // 19900231 is not a real day, so the request shows the error toast and starts no activity.
        birth.setText("19900231");
        dialog.findViewById(R.id.request_result_btn).performClick();
        assertEquals(notice.getString(R.string.fortune_dialog_date_error_msg), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(notice).peekNextStartedActivity());

        birth.setText("19900515");
        dialog.findViewById(R.id.toggle_lunar).performClick();
        dialog.findViewById(R.id.toggle_female).performClick();
        // The save toggle stores the birth date, calendar style and gender, so the three values
        // are in preferences right after this click.
        dialog.findViewById(R.id.toggle_save).performClick();
        assertEquals("19900515", SharedPreferencesUtility.get(SharedPreferencesUtility.Fortune.BIRTH));
        assertEquals("lunar", SharedPreferencesUtility.get(SharedPreferencesUtility.Fortune.CALENDAR_STYLE));
        assertEquals("F", SharedPreferencesUtility.get(SharedPreferencesUtility.Fortune.GENDER));
        dialog.findViewById(R.id.request_result_btn).performClick();

        // A valid date starts FortuneResultActivity, whose page the server builds from the date,
        // calendar and gender sent.
        Intent result = shadowOf(notice).getNextStartedActivity();
        assertEquals(FortuneResultActivity.class.getName(), result.getComponent().getClassName());
        FortuneResultActivity page = Robolectric.buildActivity(FortuneResultActivity.class, result).setup().get();
        String url = shadowOf((WebView) page.findViewById(R.id.notice_webview)).getLastLoadedUrl();
        assertTrue(fetch(url).contains("Born 1990-05-15 (lunar calendar), female"));
    }

    @Test
    public void adPageOpensFromMainAndFromTheEventPage() throws Exception {
        // A launch carrying an ad index makes MainActivity forward straight to ADActivity with
        // that index.
        Intent launch = new Intent(main, MainActivity.class).putExtra(ADActivity.KEY_INDEX, "5");
        MainActivity fromPush = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        Intent intent = shadowOf(fromPush).getNextStartedActivity();
        assertEquals(ADActivity.class.getName(), intent.getComponent().getClassName());
        ADActivity ad = Robolectric.buildActivity(ADActivity.class, intent).setup().get();
        String url = shadowOf((WebView) ad.findViewById(R.id.notice_webview)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(AppHost.server().url() + "/apis/memo/popup?push_idx=5&user_key="));
        assertTrue(fetch(url).contains("<h1>Ad 5</h1>"));
        // Once shown, ad 5 is recorded as seen.
        assertTrue(CommonUtility.getIsExistADIDs("5"));

        NoticeActivity notice = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        // moveAD with a URL opens ADActivity on that URL instead of on an index.
        notice.moveAD(true, AppHost.server().url() + "/apis/memo/event");
        ADActivity linked = Robolectric.buildActivity(ADActivity.class, shadowOf(notice).getNextStartedActivity()).setup().get();
        String page = shadowOf((WebView) linked.findViewById(R.id.notice_webview)).getLastLoadedUrl();
        assertTrue(fetch(page).contains("<h1>Events</h1>"));
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void pinIsKeptAsItsSha256HexAndOnlyThatPinMatches() {
        // The key is the SHA-256 digest in upper-case hex: 32 bytes give 64 characters, and
        // changing the order of the digits changes it.
        assertEquals("03AC674216F3E15C761EE1A5E255F067953623C8B388B4459E13F978D7C846F4", CommonUtility.makeSha256Key("1234"));
        assertEquals(64, CommonUtility.makeSha256Key("0000").length());
        assertFalse(CommonUtility.makeSha256Key("1234").equals(CommonUtility.makeSha256Key("1243")));
    }

    @Test
    public void birthDateMustBeARealDayFrom1900UpToToday() {
        assertTrue(FortuneDialogFragment.checkDate("19900515"));
        // 2000 is a leap year, so 29 February passes, while 31 February 1990 does not.
        assertTrue(FortuneDialogFragment.checkDate("20000229"));
        assertFalse(FortuneDialogFragment.checkDate("19900231"));
        // Month 00, a date before 1900, a future date and a letter O in place of a zero are all
        // refused.
        assertFalse(FortuneDialogFragment.checkDate("19000001"));
        assertFalse(FortuneDialogFragment.checkDate("18991231"));
        assertFalse(FortuneDialogFragment.checkDate("29991231"));
        assertFalse(FortuneDialogFragment.checkDate("1990O515"));
    }

    // ------------------------------------------------------------------ helpers

    private void idle() {
        // Advances the main looper's clock by 700 ms and runs every task that falls due in that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
    }

    /** Runs posted work and network callbacks until the condition holds, for at most 30 s. */
    private static void waitFor(BooleanSupplier condition) {
        assertTrue(AppHost.waitFor(condition));
    }

    /**
     * Lays the view out at 1080 by 8000 pixels, tall enough for the lists here to create a view
     * for every visible row at once.
     */
    private static <T extends ViewGroup> T laidOut(T view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 8000);
        return view;
    }

    /**
     * Turns a group and child into a flat position, then into a child index by subtracting the
     * first visible position. With group 0 expanded and holding one child, group 1's child 0 is
     * flat position 3: group 0, its child, group 1, then the child.
     */
    private static View rowView(ExpandableListView list, int group, int child) {
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        return list.getChildAt(flat - list.getFirstVisiblePosition());
    }

    private static String selTitle(ExpandableListView list, int group, int child) {
        return ((TextView) rowView(list, group, child).findViewById(R.id.item_setting_sel_title)).getText().toString();
    }

    /** Taps a settings row as the user does. */
    private void row(int group, int child) {
        // The 700 ms idle lets the tapped screen be added and drawn before the test reads it.
        tapRow(group, child);
        idle();
    }

    /** Taps a settings row and lets nothing run yet. */
    private void tapRow(int group, int child) {
        // The list is laid out again on each tap because its rows change as screens come and go.
        ExpandableListView list = laidOut(main.findViewById(R.id.setting_list));
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        list.performItemClick(rowView(list, group, child), flat, 0);
    }

    /** Taps an option row of DetailSettingListFragment. */
    private void pick(int position) {
        // The position is passed as both position and id.
        ListView list = laidOut(main.findViewById(R.id.detail_setting_list));
        list.performItemClick(list.getChildAt(position), position, position);
    }

    private void back() {
        main.onBackPressed();
        idle();
    }

    private Fragment top() {
        FragmentManager fm = main.getSupportFragmentManager();
        // Fragments are looked up by the name of the newest back-stack entry, so each screen must
        // be added with a tag equal to that name; with an empty back stack the index is -1 and the
        // call fails.
        return fm.findFragmentByTag(fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName());
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Some view under root shows this text, with room for it on the screen. */
    private static void shows(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches text that contains the string, ignoring case; the width
        // check requires the view to be laid out.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertTrue(text, found.stream().anyMatch(v -> v.isShown() && v.getWidth() > 0));
    }

    private <T extends Activity> T startNext(Class<T> type) {
        // Takes the next started intent off the queue, so each call consumes one started activity.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A finger on a key, which a disabled keypad does not take. */
    private static void tap(GridView keys, int position) {
        // Unlike performItemClick, which calls the listener directly, a touch goes through the
        // GridView's own handling, so a disabled keypad does not take it.
        View key = keys.getChildAt(position - keys.getFirstVisiblePosition());
        float x = key.getLeft() + key.getWidth() / 2f, y = key.getTop() + key.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        keys.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        keys.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void enterPin(InputPasswordActivity screen, String pin) {
        GridView keys = screen.findViewById(R.id.gridView);
        for (char c : pin.toCharArray()) {
            // Digits 1 to 9 sit at positions 0 to 8 and 0 at position 10: "2580" gives positions
            // 1, 4, 7, 10.
            int position = c == '0' ? 10 : c - '1';
            keys.performItemClick(null, position, 0);
        }
        // The pause lets the screen act on the completed entry before the caller checks it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static String serverNoticeSetup() {
        // The checked exception is wrapped so the call can be used inside a BooleanSupplier passed
        // to waitFor.
        try {
            return AppHost.post("/apis/user/getNotice_setup",
                    "user_key=" + SharedPreferencesUtility.get(SharedPreferencesUtility.UserInfo.REG_NUMBER));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String fetch(String url) throws Exception {
        // Reads the whole response body as UTF-8, so a page's content can be checked apart from
        // the WebView, which only records the URL it was given.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
