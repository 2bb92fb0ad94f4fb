/*
 * Drives the push service, connectivity broadcasts and the alarm receiver inside Robolectric
 * against the host AppHost provides, and checks the resulting notifications, channels, stored
 * token, started activities and sync state. Before each test the shared HTTP client's headers are
 * cleared and the DataManager, Session and SyncManager singletons dropped; after each one the test
 * waits for any sync to finish, so no session or server answer crosses between tests. Helpers
 * build a new service per message, wrap a command under the "msg" key, and bring MainActivity to
 * the front with its first sync done.
 */
package com.evmevik.smemoFree;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.evmevik.smemoFree.activity.ADActivity;
import com.evmevik.smemoFree.activity.IntroActivity;
import com.evmevik.smemoFree.activity.MainActivity;
import com.evmevik.smemoFree.fcm.SMemoPushService;
import com.evmevik.smemoFree.fragment.ScheduleMainFragment;
import com.evmevik.smemoFree.network.NetworkClient;
import com.evmevik.smemoFree.provider.DataManager;
import com.evmevik.smemoFree.provider.MemoDB;
import com.evmevik.smemoFree.provider.ScheduleDB;
import com.evmevik.smemoFree.schedule.AlarmReceiver;
import com.evmevik.smemoFree.schedule.ScheduleItem;
import com.evmevik.smemoFree.schedule.ScheduleManager;
import com.evmevik.smemoFree.session.AccessToken;
import com.evmevik.smemoFree.session.Session;
import com.evmevik.smemoFree.sync.SyncManager;
import com.evmevik.smemoFree.util.SharedPreferencesUtility;
import com.evmevik.smemoFree.util.SharedPreferencesUtility.Command;
import com.evmevik.smemoFree.util.SharedPreferencesUtility.UserInfo;
import com.google.firebase.messaging.RemoteMessage;
import com.loopj.android.http.AsyncHttpClient;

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

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages, network recovery and notification channels. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.PlayServicesPresent.class)
public class PushJobsTest {

    @BeforeClass
    public static void host() {
        // Called once for the class; the same server is later asked which push token a user holds.
        AppHost.server();
    }

    private final Application app = RuntimeEnvironment.getApplication();

    /** A sync still running would answer into the next test's session. */
    @After
    public void syncSettled() throws Exception {
        waitFor(() -> !SyncManager.getInstance(app).isSyncInProgress());
        AppHost.settle();
    }

    /**
     * The app's singletons (and the shared HTTP client's Authorization header) outlive a test in
     * the shared sandbox; each test starts a fresh app.
     */
    @Before
    public void freshApp() throws Exception {
        // The client sits in a static field, so reflection reaches it; removing its headers drops
        // the previous user's Authorization header.
        Field client = NetworkClient.class.getDeclaredField("client");
        client.setAccessible(true);
        ((AsyncHttpClient) client.get(null)).removeAllHeaders();
        SyncManager.getInstance(app).remove();
        // Each class's static instance field is set to null, clearing the object the previous test
        // left there.
        for (Class<?> c : new Class<?>[] {DataManager.class, Session.class}) {
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // The static schedule-screen reference is cleared along with the singletons.
        ScheduleMainFragment.activeScheduleMainFragment = null;
    }

    private static SMemoPushService service() {
        // A new service for each call, so no message is handled by a service object an earlier
        // message used.
        return Robolectric.setupService(SMemoPushService.class);
    }

    private static RemoteMessage push(String msg) {
        // Only the "msg" data entry is set; the tests put the command and its query there, as in
        // "synchronize?memo_sync=Y".
        return new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("msg", msg).build();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static void waitFor(BooleanSupplier done) {
        // Fails the test when AppHost.waitFor reports that the condition never held.
        assertTrue(AppHost.waitFor(done));
    }

    /**
     * Kept so a test can take this same activity through pause, stop and destroy later.
     */
    private ActivityController<MainActivity> front;

    /** MainActivity in front with its first sync (bound 500 ms after resume) finished. */
    private MainActivity mainInFront(Intent intent) throws InterruptedException {
        AppHost.syncService(RuntimeEnvironment.getApplication());
        front = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity main = front.get();
        // 700 ms of main-looper time covers the 500 ms delay before the sync is bound.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        // Then polls until the sync reports finished, so each test starts from a settled screen.
        waitFor(() -> !SyncManager.getInstance(app).isSyncInProgress());
        return main;
    }

    private static String userKey() {
        // The signed-in account's user key, read from the cached token; alerts carry it to pick
        // their recipient.
        return AccessToken.createFromCache().getUserKey();
    }

    @Test
    public void newTokenIsSentToServerThenStored() throws Exception {
        // This token arrives before anyone has signed in.
        service().onNewToken("token-1");
        AppHost.signIn("token@example.com");
        service().onNewToken("token-2");
        // The test waits until the preference holds token-2, then checks the server holds the same
        // token for this user.
        waitFor(() -> "token-2".equals(SharedPreferencesUtility.get(UserInfo.GCM_ID)));
        assertEquals("token-2", AppHost.server().pushToken(userKey()));
    }

    @Test
    public void syncPushStartsSyncWhileAppInFront() throws Exception {
        AppHost.signIn("sync@example.com");
        mainInFront(new Intent());
        service().onMessageReceived(push("synchronize?memo_sync=Y"));
        // 200 ms of looper time lets the posted sync start before it is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(SyncManager.getInstance(app).isSyncInProgress());

        // Sync on Wi-Fi only, and no Wi-Fi: the push asks for none.
        SharedPreferencesUtility.set(Command.TYPE_SYNC, SharedPreferencesUtility.TypeSync.WIFI.toString());
        // Cleared so only broadcasts sent for the second push are examined.
        shadowOf(app).clearBroadcastIntents();
        service().onMessageReceived(push("synchronize?memo_sync=Y"));
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            assertFalse("com.evmevik.smemoFree.ACTION_SYNC".equals(sent.getAction()));
        }
    }

    @Test
    public void memoAlertNotifiesSignedInUserAndOpensMemo() throws Exception {
        AppHost.signIn("memo@example.com");
        SharedPreferencesUtility.set(Command.IS_MEMO_NOTIFICATION, "true");
        int memoId = DataManager.getInstance(app).createMemoData("Dentist", "Dentist", 0, 0, 0, false, false);
        // The alert names the memo by its RTF id rather than its memo id, so the test looks that
        // id up.
        String rtfId = new MemoDB(app).getRTFIdFromMemoID(memoId);
        String alert = "memo_time_alert?memo_time_alert=Y&idx=7&file_id=" + rtfId + "&user_key=";

        // An alert for another user key must post nothing.
        service().onMessageReceived(push(alert + "someone-else"));
        assertEquals(0, notifications().size());
        service().onMessageReceived(push(alert + userKey()));
        assertEquals(1, notifications().size());

        // The intent the notification would send is replayed as MainActivity's launch intent.
        Intent tap = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        MainActivity main = mainInFront(tap);
        Fragment memo = main.getSupportFragmentManager().findFragmentByTag(MainActivity.FRAGMENT_MEMO);
        assertNotNull(memo);
        // The memo screen is opened on the very memo the alert named.
        assertEquals(memoId, memo.getArguments().getInt(MainActivity.KEY_MEMO_ID));
    }

    @Test
    public void scheduleAlertNotifiesPaidUserAndOpensSchedule() throws Exception {
        AppHost.signIn("schedule@example.com");
        // Dated 5 March 2026, with idx 4242 to match the alert's schedule_idx.
        ScheduleItem item = new ScheduleItem();
        item.idx = 4242;
        item.message = "Meeting";
        item.target_date.setDate(2026, 3, 5);
        item.end_date.setDate(2026, 3, 5);
        ScheduleManager.addSchedule(new ScheduleDB(app), item);
        MainActivity running = mainInFront(new Intent());
        // Besides "msg", the gcm.n keys give the message a notification title and body in the form
        // FCM sends them.
        RemoteMessage alert = new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("msg", "schedule_alert?schedule_idx=4242&user_key=" + userKey())
                .addData("gcm.n.e", "1").addData("gcm.n.title", "Meeting").addData("gcm.n.body", "At ten").build();

        service().onMessageReceived(alert);
        // Unpaid, the alert posts nothing; the same alert posts once the user is marked as
        // purchased.
        assertEquals(0, notifications().size());
        SharedPreferencesUtility.set(UserInfo.IS_PURCHASED, "true");
        service().onMessageReceived(alert);
        Notification n = notifications().get(0);
        assertEquals(app.getString(R.string.notification_channelid_schedule), n.getChannelId());

        // Tapped while the main screen runs: the activity on top gets the notification's intent.
        n.contentIntent.send();
        // Robolectric records the started activity rather than delivering it, so the test hands
        // that intent to the running activity itself.
        running.onNewIntent(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertNotNull(running.getSupportFragmentManager().findFragmentByTag(MainActivity.FRAGMENT_SCHEDULE));
        // The schedule screen selects the alert's day: month 3, day 5.
        assertEquals(5, ScheduleManager.SELECT_DAY);
        assertEquals(3, ScheduleManager.SELECT_MONTH);

        // Tapped on a cold start, in a new process, the push's data reaches IntroActivity, which
        // hands it on. The main screen has once switched auto-login on, as after any earlier start.
        front.pause().stop().destroy();
        // Resets the selected day, so the checks below show the cold-start path set it again.
        ScheduleManager.initSelectDay();
        SharedPreferencesUtility.set(SharedPreferencesUtility.Command.IS_TUTORIAL, "true");
        SharedPreferencesUtility.set(SharedPreferencesUtility.Command.IS_AUTO_LOGIN, "true");
        Robolectric.buildActivity(IntroActivity.class, new Intent().putExtra("msg", alert.getData().get("msg"))).setup();
        // IntroActivity may start the next activity later, so this polls until one is recorded.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        MainActivity main = mainInFront(shadowOf(app).getNextStartedActivity());
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag(MainActivity.FRAGMENT_SCHEDULE));
        assertEquals(5, ScheduleManager.SELECT_DAY);
        assertEquals(3, ScheduleManager.SELECT_MONTH);
    }

    @Test
    public void adPushInBackgroundNotifiesAndOpensAdPage() throws Exception {
        AppHost.signIn("ad@example.com");
        mainInFront(new Intent());
        AppHost.appInBackground();
        String json = "{\"aps\":{\"alert\":{\"title\":\"Sale\",\"body\":\"Half price\"},\"push_idx\":\"31\"}}";
        // The ad payload is JSON, URL-encoded after "admemo?"; its push_idx 31 should reach
        // ADActivity.
        service().onMessageReceived(push("admemo?" + URLEncoder.encode(json, "UTF-8")));

        Notification n = notifications().get(0);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(nm.getNotificationChannel(n.getChannelId()));
        // Starting MainActivity with the tapped intent should in turn start ADActivity.
        Robolectric.buildActivity(MainActivity.class, shadowOf(n.contentIntent).getSavedIntent()).setup();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ADActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("31", started.getStringExtra(ADActivity.KEY_INDEX));
    }

    @Test
    public void networkBackStartsSync() throws Exception {
        AppHost.signIn("net@example.com");
        mainInFront(new Intent());
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept to restore after the outage.
        NetworkInfo wifi = cm.getActiveNetworkInfo();
        // No active network, then the broadcast a change of connectivity sends.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // The loss is recorded in preferences and starts no sync.
        assertEquals("true", SharedPreferencesUtility.get(Command.IS_DISABLE_NETWORK));
        assertFalse(SyncManager.getInstance(app).isSyncInProgress());

        shadowOf(cm).setActiveNetworkInfo(wifi);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // 200 ms of looper time gives the restored connection room to start a sync.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(SyncManager.getInstance(app).isSyncInProgress());
    }

    @Test
    public void notificationChannelsExistBeforeUse() throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        String schedule = app.getString(R.string.notification_channelid_schedule);
        // An alarm broadcast alone must create the schedule channel at high importance.
        app.sendBroadcast(new Intent(app, AlarmReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NotificationManager.IMPORTANCE_HIGH, nm.getNotificationChannel(schedule).getImportance());

        // With the channel deleted, starting the main screen must create it again, together with
        // the default channel.
        nm.deleteNotificationChannel(schedule);
        AppHost.signIn("channels@example.com");
        mainInFront(new Intent());
        assertNotNull(nm.getNotificationChannel(schedule));
        assertNotNull(nm.getNotificationChannel(app.getString(R.string.default_notification_channel_id)));
    }
}
