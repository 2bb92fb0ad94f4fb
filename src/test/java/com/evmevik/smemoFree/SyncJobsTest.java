package com.evmevik.smemoFree;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.RuntimeEnvironment;

import com.evmevik.smemoFree.activity.MainActivity;
import com.evmevik.smemoFree.crypto.MZCrypto;
import com.evmevik.smemoFree.data.FolderItem;
import com.evmevik.smemoFree.data.MemoItem;
import com.evmevik.smemoFree.provider.DataManager;
import com.evmevik.smemoFree.provider.FolderDB;
import com.evmevik.smemoFree.provider.MemoDB;
import com.evmevik.smemoFree.session.AccessToken;
import com.evmevik.smemoFree.session.Member;
import com.evmevik.smemoFree.session.Session;
import com.evmevik.smemoFree.provider.ScheduleDB;
import com.evmevik.smemoFree.server.ReplacementServer;
import com.evmevik.smemoFree.schedule.ScheduleItem;
import com.evmevik.smemoFree.schedule.ScheduleManager;
import com.evmevik.smemoFree.schedule.ScheduleType;
import com.evmevik.smemoFree.sync.BinaryParser;
import com.evmevik.smemoFree.sync.SyncManager;
import com.evmevik.smemoFree.util.ColorUtil;
import com.evmevik.smemoFree.util.SharedPreferencesUtility;
import com.evmevik.smemoFree.util.TimeUtil;
import com.evmevik.smemoFree.util.SharedPreferencesUtility.TimeStamp;

import java.net.URLEncoder;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sync of memos, folders and schedules with the replacement server, run from the main screen as
 * the app starts it. A second device is the same app after a logout (Session.close wipes
 * databases and settings) and a login under another device id; the server keeps its state.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.PlayServicesPresent.class)
public class SyncJobsTest {
    static {
        AppHost.server();
    }

    private static int accounts;
    private Application app;
    private String email;
    private ActivityController<MainActivity> main;

    @After
    public void settle() {
        AppHost.settle();
    }

    @Before
    public void setUp() throws Exception {
        newProcess();
        app = RuntimeEnvironment.getApplication();
        email = "sync" + (++accounts) + "@example.com";
    }

    /** The app's singletons outlive one test's Application; each phase starts as a new process. */
    private static void newProcess() throws Exception {
        for (Class<?> c : new Class<?>[] {Session.class, DataManager.class, SyncManager.class, Member.class}) {
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** Signs in (joining first, when the account is new), opens the main screen and lets its first sync finish. */
    private void device(String deviceId) {
        AppHost.signIn(email, "secret12", deviceId);
        AppHost.syncService(app);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        AppHost.waitFor(() -> !"0".equals(SharedPreferencesUtility.get(TimeStamp.LAST_SYNC_TIMESTAMP)) && idle());
    }

    /** A fresh install on another device: the old screen goes, logout wipes local data, then sign in. */
    private void otherDevice(String deviceId) throws Exception {
        main.pause().stop().destroy();
        Session.getInstance(app).close();
        newProcess();
        device(deviceId);
    }

    private static boolean idle() {
        SyncManager manager = SyncManager.getInstance(null);
        return manager != null && !manager.isSyncInProgress();
    }

    private MemoItem memo(String rtfId) {
        MemoDB db = new MemoDB(app);
        int id = db.getMemoIdFromRtfID(rtfId);
        return id == -1 ? null : db.getDataFromMemoID(id);
    }

    /** Makes a folder "Trips" and a memo in it on this device, as the folder and memo screens do; returns the memo's RTF id. */
    private String folderAndMemo(String text) {
        DataManager data = DataManager.getInstance(app);
        data.insertFolderData(-1, "Trips", ColorUtil.getFolderColor(3), 0);
        for (FolderItem folder : new FolderDB(app).getFolderDataAll())
            if ("Trips".equals(folder.getName())) folderId = folder.getID();
        int memoId = data.createMemoData("Packing", text, ColorUtil.getMemoColor(2), folderId, -1, false, false);
        String rtfId = new MemoDB(app).getDataFromMemoID(memoId).getRtfId();
        assertTrue(AppHost.waitFor(() -> memo(rtfId).getIsSync() == 1 && idle()));
        return rtfId;
    }

    private int folderId;

    /** Another device's sync sends the memo as deleted in its list, as SyncManager.buildMemoSyncArray writes it. */
    private static void deleteOnOtherDevice(String rtfId) throws Exception {
        AppHost.post("/smemo/sync/send_list", "user_key=" + AccessToken.createFromCache().getUserKey() + "&sync_time=0&sync_list="
                + URLEncoder.encode("{\"memo_list\":[{\"file_id\":\"" + rtfId + "\",\"del_time\":\"1\"}]}", "UTF-8"));
    }

    @Test
    public void memoAndFolderMadeHereReachTheServer() throws Exception {
        device("device-a");
        String before = SharedPreferencesUtility.get(TimeStamp.LAST_SYNC_TIMESTAMP);
        String rtfId = folderAndMemo("socks\ntickets");

        assertEquals(1, new FolderDB(app).getDataFromFolderID(folderId).getIsSync());
        assertNotEquals(before, SharedPreferencesUtility.get(TimeStamp.LAST_SYNC_TIMESTAMP));
        // The server holds its metadata as the app reads it back.
        JSONObject meta = new JSONObject(AppHost.post("/smemo/sync/download/meta", "user_key="
                + AccessToken.createFromCache().getUserKey() + "&file_id=" + rtfId)).getJSONObject("data");
        assertEquals("Packing", BinaryParser.memoDecode(MZCrypto.getBase64Decode(meta.getString("meta_data"))).getString("TITLE"));
    }

    @Test
    public void freshInstallDownloadsFolderAndMemo() throws Exception {
        device("device-a");
        String rtfId = folderAndMemo("socks\ntickets");

        otherDevice("device-b");
        FolderItem folder = new FolderDB(app).getDataFromFolderID(folderId);
        assertEquals("Trips", folder.getName());
        assertEquals(ColorUtil.getFolderColor(3), folder.getColor());
        MemoItem memo = memo(rtfId);
        assertEquals("socks\ntickets", memo.getContentData());
        assertEquals("Packing", memo.getTitle());
        assertEquals(ColorUtil.getMemoColor(2), memo.getMemoColor());
        assertEquals(folderId, memo.getFolderId());
    }

    @Test
    public void editAndDeleteReachTheOtherSide() throws Exception {
        device("device-a");
        String rtfId = folderAndMemo("old text");
        otherDevice("device-b");
        MemoItem memo = memo(rtfId);
        DataManager.getInstance(app).updateMemoData(memo.getMemoId(), "Packing", "new text", memo.getMemoColor(),
                memo.getFolderId(), memo.getTimeMemo(), 0, 0, false, memo.getTimeMemoAlertType(), memo.getMemoType(), memo.getRtfName());
        assertTrue(AppHost.waitFor(() -> memo(rtfId).getIsSync() == 1 && idle()));

        otherDevice("device-a");
        assertEquals("new text", memo(rtfId).getContentData());
        // Device b deletes it and sends its list, as its sync would; here a pull to refresh syncs.
        deleteOnOtherDevice(rtfId);
        main.get().syncServiceStart(false);
        assertTrue(AppHost.waitFor(() -> memo(rtfId) == null && idle()));
    }

    @Test
    public void lockedMemoSyncsAndOpensWithItsPasswordOnly() throws Exception {
        device("device-a");
        String rtfId = folderAndMemo("plain");
        // The lock screen sets the password; the memo screen then saves the content through it.
        MemoItem item = memo(rtfId);
        item.setDecPassWord("4321");
        item.setRtxBinaryData("safe code 17");
        DataManager.getInstance(app).updateMemoData(item.getMemoId(), item.getTitle(), item.getRtxBinaryData(), item.getMemoColor(),
                item.getFolderId(), item.getTimeMemo(), 0, 0, false, item.getTimeMemoAlertType(), item.getMemoType(), item.getRtfName());
        assertTrue(AppHost.waitFor(() -> memo(rtfId).isRtxExtend() && memo(rtfId).getIsSync() == 1 && idle()));

        otherDevice("device-b");
        MemoItem locked = memo(rtfId);
        assertTrue(locked.isRtxExtend());
        assertEquals("safe code 17", locked.getContentData("4321"));
        assertNotEquals("safe code 17", locked.getContentData("1234"));
        assertTrue(locked.checkPassWord("4321"));
    }

    /** The local schedule with this idx, as the schedule screens read it. */
    private ScheduleItem schedule(long idx) {
        for (ScheduleItem item : new ScheduleDB(app).getScheduleList())
            if (item.idx == idx) return item;
        return null;
    }

    /** Paid is decided locally by this setting (the server always answers unpaid); then a sync as pull to refresh starts it. */
    private void paidSync() {
        SharedPreferencesUtility.set(SharedPreferencesUtility.UserInfo.IS_PURCHASED, "true");
        main.get().syncServiceStart(false);
    }

    @Test
    public void paidUserSchedulesAndTodoListSyncBothWays() throws Exception {
        device("device-a");
        ScheduleItem todo = ScheduleItem.CreateTodoList();
        todo.message = "<TodoList><Todo TXT=\"QnV5IG1pbGs=\" CHK=\"0\"/></TodoList>";
        ScheduleItem dentist = ScheduleItem.CreateTodoList();
        dentist.schedule_type = ScheduleType.SCH_TARGET_DAY;
        dentist.message = "Dentist";
        dentist.target_date.setDate(2027, 3, 4);
        // Saved as the schedule and to-do screens save: stamped, stored, flagged, then synced.
        for (ScheduleItem item : new ScheduleItem[] {todo, dentist}) {
            item.update_timestamp = TimeUtil.getCurrentTimeStampLong();
            ScheduleManager.addSchedule(new ScheduleDB(app), item);
        }
        SharedPreferencesUtility.setLocalScheduleChanged(true);
        paidSync();
        assertTrue(AppHost.waitFor(() -> !SharedPreferencesUtility.isLocalScheduleChanged() && idle()));

        otherDevice("device-b");
        paidSync();
        assertTrue(AppHost.waitFor(() -> schedule(todo.idx) != null && schedule(dentist.idx) != null && idle()));
        assertEquals(todo.message, schedule(todo.idx).message);
        assertEquals("Dentist", schedule(dentist.idx).message);
        assertEquals(4, schedule(dentist.idx).target_date.wDay);
    }

    @Test
    public void syncReportsFailureAndSuccessToTheScreen() throws Exception {
        device("device-a");
        ReplacementServer stopped = ReplacementServer.start(0);
        stopped.stop();
        System.setProperty("smemo.server", stopped.url());
        main.get().syncServiceStart(true);
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());
        assertTrue(AppHost.waitFor(() -> !spinner.isShowing() && idle()));

        System.setProperty("smemo.server", AppHost.server().url());
        folderAndMemo("after the outage");
    }

    @Test
    public void networkComingBackStartsSync() throws Exception {
        device("device-a");
        String rtfId = folderAndMemo("seen elsewhere");
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.waitFor(() -> "true".equals(SharedPreferencesUtility.get(SharedPreferencesUtility.Command.IS_DISABLE_NETWORK)));
        deleteOnOtherDevice(rtfId);

        shadowOf(connectivity).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(AppHost.waitFor(() -> memo(rtfId) == null && idle()));
    }
}
