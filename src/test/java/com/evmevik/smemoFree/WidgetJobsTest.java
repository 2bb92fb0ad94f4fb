/*
 * Runs the three home-screen widget types end to end, with the shadow AppWidgetManager acting as
 * host. Ids are bound and configured through WidgetConfigureTypeActivity, and the RemoteViews the
 * app last handed over for an id are read back. Their click PendingIntents and fill-in intents are
 * fired to see which activity starts. List rows come from SMemoWidgetService's factory, built from
 * the collection view's adapter intent. Private fields of the shadow and of RemoteViews are read
 * by reflection, so the helpers depend on those field names. Before each test the app's widget and
 * data caches are emptied and the providers registered; every test except the signed-out one signs
 * in first.
 */
package com.evmevik.smemoFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evmevik.smemoFree.activity.IntroActivity;
import com.evmevik.smemoFree.activity.MainActivity;
import com.evmevik.smemoFree.activity.QuickAddMemoActivity;
import com.evmevik.smemoFree.activity.WidgetConfigureTypeActivity;
import com.evmevik.smemoFree.activity.WidgetMemoSelectListActivity;
import com.evmevik.smemoFree.data.MemoItem;
import com.evmevik.smemoFree.data.MemoItemList;
import com.evmevik.smemoFree.data.WidgetItem;
import com.evmevik.smemoFree.provider.DataManager;
import com.evmevik.smemoFree.provider.FolderDB;
import com.evmevik.smemoFree.provider.MemoDB;
import com.evmevik.smemoFree.provider.WidgetDB;
import com.evmevik.smemoFree.receiver.SMemoWidgetType1BlueProvider;
import com.evmevik.smemoFree.receiver.SMemoWidgetType2Provider;
import com.evmevik.smemoFree.receiver.SMemoWidgetType3Provider;
import com.evmevik.smemoFree.service.SMemoWidgetService;
import com.evmevik.smemoFree.sync.SyncService;
import com.evmevik.smemoFree.util.WidgetUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;

/**
 * The home-screen widgets run as the widget host runs them: the test binds ids to the providers,
 * starts the configure screen, reads the RemoteViews the app hands the host, fires their
 * PendingIntents and asks SMemoWidgetService for the list rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.PlayServicesPresent.class)
public class WidgetJobsTest {
    static {
        // Runs once when the class loads, so every test finds the replacement server already up.
        AppHost.server();
    }

    Application app;
    ShadowAppWidgetManager host;
    DataManager dataManager;
    /**
     * JUnit makes a new instance for each test, so the ids that place hands out start again at 100
     * and rise by one per widget.
     */
    int nextId = 100;

    @After
    public void settle() {
        AppHost.settle();
    }

    @Before
    public void setUp() {
        // Process-wide caches of the app, empty again as in a new process.
        ReflectionHelpers.setStaticField(WidgetUtil.class, "widgetList", new SparseArray<WidgetItem>());
        // DataManager's singleton is cleared so that getInstance below builds one over this test's
        // Application.
        ReflectionHelpers.setStaticField(DataManager.class, "instance", null);
        app = RuntimeEnvironment.getApplication();
        host = shadowOf(AppWidgetManager.getInstance(app));
        // Each provider is registered with WidgetConfigureTypeActivity as its configure screen,
        // which is the screen configure later starts.
        for (Class<?> c : new Class<?>[] {SMemoWidgetType1BlueProvider.class, SMemoWidgetType2Provider.class,
                SMemoWidgetType3Provider.class}) {
            AppWidgetProviderInfo info = new AppWidgetProviderInfo();
            info.provider = new ComponentName(app, c);
            info.configure = new ComponentName(app, WidgetConfigureTypeActivity.class);
            host.addInstalledProvider(info);
        }
        dataManager = DataManager.getInstance(app);
    }

    // ------------------------------------------------------------ the host's part

    /** Binds a new id to the provider and starts its configure screen as the host does. */
    ActivityController<WidgetConfigureTypeActivity> configure(Class<? extends AppWidgetProvider> provider, int id) {
        // The id is bound to the provider before the configure screen starts, so the screen
        // receives an id the manager already knows.
        host.bindAppWidgetId(id, new ComponentName(app, provider));
        Intent i = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setComponent(new ComponentName(app, WidgetConfigureTypeActivity.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        return Robolectric.buildActivity(WidgetConfigureTypeActivity.class, i).setup();
    }

    int place(Class<? extends AppWidgetProvider> provider) {
        int id = nextId++;
        // OK is pressed with every setting left at its default and no memo picked.
        configure(provider, id).get().findViewById(R.id.btn_ok).performClick();
        return id;
    }

    RemoteViews views(int id) {
        // Both fields are private to the shadow. The result is the last RemoteViews the app handed
        // the manager for this id.
        Map<Integer, ?> infos = ReflectionHelpers.getField(host, "widgetInfos");
        return ReflectionHelpers.getField(infos.get(id), "lastRemoteViews");
    }

    /** The last action of the RemoteViews on this view that carries the field. */
    @SuppressWarnings("unchecked")
    static <T> T action(RemoteViews rv, int viewId, String field) {
        T found = null;
        // Actions on other views are skipped. getDeclaredField looks only at the action's own
        // class, so action types without the field throw and are passed over. A later match
        // overwrites an earlier one, so the last value wins, as when the host applies actions in
        // order. The result is null when nothing matches.
        for (Object a : (List<?>) ReflectionHelpers.getField(rv, "mActions")) {
            if ((int) ReflectionHelpers.getField(a, "mViewId") != viewId) continue;
            try {
                Field f = a.getClass().getDeclaredField(field);
                f.setAccessible(true);
                found = (T) f.get(a);
            } catch (ReflectiveOperationException ignored) {
            }
        }
        return found;
    }

    /** Fires the click PendingIntent of the view and returns the activity intent it started. */
    Intent tap(int id, int viewId) throws Exception {
        // mResponse is the click response set on the view, and its mPendingIntent is fired with no
        // fill-in.
        PendingIntent pi = ReflectionHelpers.getField(action(views(id), viewId, "mResponse"), "mPendingIntent");
        return send(pi, null);
    }

    Intent send(PendingIntent pi, Intent fillIn) throws Exception {
        // A fill-in intent, when given, is merged into the PendingIntent's own intent, as the host
        // does for list rows. Idling lets the started activity be recorded before it is read.
        pi.send(app, 0, fillIn);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    /** The list factory the host binds for the widget's collection view. */
    RemoteViewsService.RemoteViewsFactory factory(int id) {
        // The adapter action on the list view carries the intent the host would bind the service
        // with.
        Intent intent = action(views(id), R.id.widget_message_list, "mIntent");
        RemoteViewsService.RemoteViewsFactory f = Robolectric.setupService(SMemoWidgetService.class).onGetViewFactory(intent);
        // onCreate is called by hand because the factory is used directly, with no host to call
        // it.
        f.onCreate();
        return f;
    }

    String rowText(RemoteViewsService.RemoteViewsFactory f, int position) {
        // The row's RemoteViews are applied into a throwaway parent so its TextView can be read as
        // the host would show it.
        View row = f.getViewAt(position).apply(app, new FrameLayout(app));
        return ((TextView) row.findViewById(R.id.widget_memo_message)).getText().toString();
    }

    <T extends Activity> T launch(Class<T> c, Intent intent) {
        // Checks that the intent targets the expected class before building it, so a wrong target
        // fails here with a clear message.
        assertEquals(c.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    static Fragment screen(MainActivity main, String tag) {
        // Lets 300 ms of main-looper time pass before looking the fragment up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    WidgetItem stored(int id) {
        // Stored widgets are looked up by widget id.
        return new WidgetDB(app).getWidgetDataAll().get(id);
    }

    int memo(String title, String text, boolean important) {
        // Colour -1, time -1L and the default folder. The important flag is the only one that
        // varies.
        return dataManager.createMemoData(title, text, -1, dataManager.getFolderDataAll().getDefaultFolderID(), -1L,
                important, false);
    }

    // ------------------------------------------------------------ jobs

    @Test
    public void configureStoresLookAndMemo() {
        AppHost.signIn("widget1@example.com");
        int memoId = memo("Groceries", "milk", false);
        int id = nextId++;
        WidgetConfigureTypeActivity a = configure(SMemoWidgetType2Provider.class, id).get();
        // The third colour swatch, expected back as index 2.
        a.findViewById(R.id.csv_color3).performClick();
        ((SeekBar) a.findViewById(R.id.sb_trans)).setProgress(50);
        SeekBar font = a.findViewById(R.id.sb_text_size);
        font.setProgress(90);
        // A touch-up at (1, 1) follows the new progress, as a lifting finger ends a drag. The
        // stored font size 2 and the large text dimension checked below depend on it.
        font.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));

        a.findViewById(R.id.tv_select_memo).performClick();
        // The pick is started for a result. The picker is built from that intent and its result is
        // passed back with receiveResult, as the system does when the picker closes.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        WidgetMemoSelectListActivity picker = launch(WidgetMemoSelectListActivity.class, pick);
        ListView list = picker.findViewById(R.id.memo_list);
        // Row 0 is the only memo, Groceries.
        list.performItemClick(null, 0, 0);
        shadowOf(a).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        a.findViewById(R.id.btn_ok).performClick();

        WidgetItem row = stored(id);
        assertEquals(2, row.getColorIndex());
        // Transparency progress 50 is stored as alpha 128, and the background image shows the same
        // alpha.
        assertEquals(128, row.getAlpha());
        assertEquals(2, row.getFontSize());
        assertEquals(new MemoDB(app).getRTFIdFromMemoID(memoId), row.getMemoRTFid());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        View shown = host.getViewFor(id);
        assertEquals(128, ((ImageView) shown.findViewById(R.id.widget_bg)).getImageAlpha());
        assertEquals("Groceries", ((TextView) shown.findViewById(R.id.widget_title)).getText().toString());
        TextView text = factory(id).getViewAt(0).apply(app, new FrameLayout(app)).findViewById(R.id.widget_memo_message);
        assertEquals("milk", text.getText().toString());
        // The row's text size must match the large font dimension to within half a pixel.
        assertEquals(app.getResources().getDimensionPixelSize(R.dimen.widget_font_size_l), text.getTextSize(), 0.5f);
    }

    @Test
    public void type1ButtonsOpenQuickAddAppAndSettings() throws Exception {
        AppHost.signIn("widget2@example.com");
        int id = place(SMemoWidgetType1BlueProvider.class);
        // Each tap fires a different click PendingIntent from the same RemoteViews.
        Intent pen = tap(id, R.id.view_quick);
        assertEquals(QuickAddMemoActivity.class.getName(), pen.getComponent().getClassName());
        // The quick-add intent carries the widget's id under the app's own extra key.
        assertEquals(id, pen.getIntExtra(WidgetUtil.EXTRA_WIDGET_ID, -1));
        assertEquals(IntroActivity.class.getName(), tap(id, R.id.widget_logo).getComponent().getClassName());
        Intent set = tap(id, R.id.btn_set);
        assertEquals(id, set.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        // Launching the settings intent also checks that it targets the configure screen.
        launch(WidgetConfigureTypeActivity.class, set);
    }

    @Test
    public void type2ShowsMemoOrLeadsToPicker() throws Exception {
        AppHost.signIn("widget3@example.com");
        memo("Plan", "call Ann", false);
        int id = place(SMemoWidgetType2Provider.class);
        // With no memo bound, the list has no rows and the empty layout is visible.
        assertEquals(0, factory(id).getCount());
        assertEquals(View.VISIBLE, host.getViewFor(id).findViewById(R.id.empty_layout).getVisibility());

        // Tapping the empty layout opens the picker, and picking row 0 binds Plan without going
        // through the configure screen.
        WidgetMemoSelectListActivity picker = launch(WidgetMemoSelectListActivity.class, tap(id, R.id.empty_layout));
        ((ListView) picker.findViewById(R.id.memo_list)).performItemClick(null, 0, 0);

        // A new factory is built for each check, so it reads the current binding.
        assertEquals(1, factory(id).getCount());
        assertEquals("call Ann", rowText(factory(id), 0));
        assertEquals("Plan", ((TextView) host.getViewFor(id).findViewById(R.id.widget_title)).getText().toString());
    }

    @Test
    public void type3ListsTenImportantMemos() throws Exception {
        AppHost.signIn("widget4@example.com");
        memo("", "plain", false);
        // Twelve important memos plus the one plain memo made above.
        for (int i = 0; i < 12; i++) memo("", "star " + i, true);
        int id = place(SMemoWidgetType3Provider.class);
        RemoteViewsService.RemoteViewsFactory f = factory(id);
        // Only ten rows appear although twelve memos are important, and the plain memo is not
        // among them.
        assertEquals(10, f.getCount());
        assertTrue(rowText(f, 0).startsWith("star "));

        RemoteViews row = f.getViewAt(0);
        // The row carries only a fill-in intent. The list's template PendingIntent supplies the
        // target, and send merges the two.
        Intent fillIn = ReflectionHelpers.getField(action(row, R.id.widget_memo_list_item, "mResponse"), "mFillIntent");
        PendingIntent template = action(views(id), R.id.widget_message_list, "mPendingIntentTemplate");
        Intent open = send(template, fillIn);
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        int memoId = open.getIntExtra(MainActivity.KEY_MEMO_ID, -1);
        assertTrue(new MemoDB(app).getDataFromMemoID(memoId).getContentData().startsWith("star "));
        // Binding to SyncService is declared to fail, so MainActivity launches without the sync
        // service.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, SyncService.class));
        Fragment memo = screen(launch(MainActivity.class, open), MainActivity.FRAGMENT_MEMO);
        assertEquals(memoId, memo.getArguments().getInt(MainActivity.KEY_MEMO_ID));

        // The search button opens the main screen on its search fragment.
        assertNotNull(screen(launch(MainActivity.class, tap(id, R.id.btn_search)), MainActivity.FRAGMENT_SEARCH));
    }

    @Test
    public void quickAddSavesToDefaultFolderWithStar() throws Exception {
        AppHost.signIn("widget5@example.com");
        int id = place(SMemoWidgetType3Provider.class);
        QuickAddMemoActivity add = launch(QuickAddMemoActivity.class, tap(id, R.id.btn_new));
        // Quick add from the type 3 widget starts with the star already checked.
        assertTrue(((CheckBox) add.findViewById(R.id.check_star)).isChecked());
        ((EditText) add.findViewById(R.id.quick_memo_edit)).setText("buy bread");
        add.findViewById(R.id.btn_save).performClick();

        MemoItemList memos = new MemoDB(app).getMemoDataAll();
        assertEquals(1, memos.getSize());
        MemoItem saved = memos.getItem(0);
        assertEquals(new FolderDB(app).getFolderDataAll().getDefaultFolderID(), saved.getFolderId());
        // The starred quick-add memo is stored with level "02".
        assertEquals("02", saved.getMemoLevel());
        assertEquals("buy bread", rowText(factory(id), 0));

        QuickAddMemoActivity empty = launch(QuickAddMemoActivity.class, tap(id, R.id.btn_new));
        // Saving with empty text stores nothing, so the count stays at one.
        empty.findViewById(R.id.btn_save).performClick();
        assertEquals(1, new MemoDB(app).getMemoDataAll().getSize());
    }

    @Test
    public void signedOutTapsLeadToIntro() throws Exception {
        // No sign-in here, so all three widgets are placed while signed out.
        int type1 = place(SMemoWidgetType1BlueProvider.class);
        int type2 = place(SMemoWidgetType2Provider.class);
        int type3 = place(SMemoWidgetType3Provider.class);
        // Each pair is a widget id and the view to tap on it.
        int[][] taps = {{type1, R.id.view_quick}, {type1, R.id.widget_logo}, {type2, R.id.btn_new},
                {type2, R.id.notice_layout}, {type2, R.id.widget_logo}, {type3, R.id.btn_new},
                {type3, R.id.btn_search}, {type3, R.id.notice_layout}};
        for (int[] t : taps) {
            assertEquals(IntroActivity.class.getName(), tap(t[0], t[1]).getComponent().getClassName());
        }
    }

    @Test
    public void deleteUnbindsAndSyncRefreshes() throws Exception {
        AppHost.signIn("widget7@example.com");

        int memoId = memo("Gone", "soon", false);
        int id = place(SMemoWidgetType2Provider.class);
        WidgetMemoSelectListActivity picker = launch(WidgetMemoSelectListActivity.class, tap(id, R.id.empty_layout));
        ((ListView) picker.findViewById(R.id.memo_list)).performItemClick(null, 0, 0);
        assertEquals(1, factory(id).getCount());

        dataManager.removeMemoData(memoId);
        // Removing the bound memo clears the widget's stored RTF id to an empty string and empties
        // its list.
        assertEquals("", stored(id).getMemoRTFid());
        assertEquals(0, factory(id).getCount());
        assertEquals(View.VISIBLE, host.getViewFor(id).findViewById(R.id.empty_layout).getVisibility());

        RemoteViews before = views(id);
        Robolectric.buildService(SyncService.class,
                new Intent(app, SyncService.class).putExtra(SyncService.EXTRA_SYNC_COMMAND, true)).create().startCommand(0, 1);
        // The wait compares references. It ends once the manager holds a different RemoteViews
        // object, meaning new views were pushed after the sync command.
        assertTrue(AppHost.waitFor(() -> views(id) != before));
    }

    // ------------------------------------------------------------ rules the jobs rest on

    @Test
    public void quickAddFromType2BindsTheNewMemo() throws Exception {
        AppHost.signIn("widget8@example.com");
        int id = place(SMemoWidgetType2Provider.class);
        QuickAddMemoActivity add = launch(QuickAddMemoActivity.class, tap(id, R.id.btn_new));
        ((EditText) add.findViewById(R.id.quick_memo_edit)).setText("fresh");
        add.findViewById(R.id.btn_save).performClick();
        // The only memo is the one just saved, and its RTF id becomes the widget's binding.
        assertEquals(new MemoDB(app).getMemoDataAll().getItem(0).getRtfId(), stored(id).getMemoRTFid());
        assertEquals("fresh", rowText(factory(id), 0));
    }
}
