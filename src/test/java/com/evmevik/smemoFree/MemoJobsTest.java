/*
 * Exercises the main screen's memo and folder work under Robolectric: editing, starring,
 * colouring, locking, deleting, searching, sorting, filtering and moving memos, managing folders,
 * quick memos, sharing, the SAI question dialog, starting sync and deleting by swipe. Before each
 * test the DataManager singleton and a cached memo item are cleared, a fresh account signs in
 * against AppHost's server, and binding to SyncService is made to fail; after each test, settle
 * lets open requests end. Private fields are reached by name through get, and results are checked
 * in the database through DataManager after loadDB. idle advances the main looper so that fragment
 * commits and posted work run.
 */
package com.evmevik.smemoFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evmevik.smemoFree.activity.MainActivity;
import com.evmevik.smemoFree.data.MemoItem;
import com.evmevik.smemoFree.fragment.MainFragment;
import com.evmevik.smemoFree.fragment.MemoFragment;
import com.evmevik.smemoFree.fragment.SaiInputFragment;
import com.evmevik.smemoFree.layout.TitleLayout;
import com.evmevik.smemoFree.provider.DataManager;
import com.evmevik.smemoFree.util.SharedPreferencesUtility;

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

import java.time.Duration;

/** The memo and folder jobs of the main screen, run signed in from MainActivity's start. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.PlayServicesPresent.class)
public class MemoJobsTest {
    /**
     * Set by launch; a new launch replaces both the controller and the activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * The DataManager that launch fetches after the screen is up.
     */
    private DataManager data;

    @BeforeClass
    public static void host() {
        AppHost.server();
    }

    @After
    public void settle() {
        AppHost.settle();
    }

    @Before
    public void signedIn() throws ReflectiveOperationException {
        // Robolectric keeps the app's static singletons between tests; each test starts afresh.
        java.lang.reflect.Field instance = DataManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // A null instance makes the next getInstance build a new manager on this test's context.
        instance.set(null, null);
        // Clears the memo item the app keeps in a static, for the same reason.
        com.evmevik.smemoFree.util.CommonUtility.clearMemoItem();
        AppHost.signIn("m" + System.nanoTime() + "@mail.example.com");
        // Binding fails, so the screen's sync does not run while memos are being checked.
        AppHost.syncServiceUnbound(RuntimeEnvironment.getApplication());
    }

    /** Starts the app's main screen and waits for its first sync to end. */
    private void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // 100 ms of looper time lets the screen's first posted work run before the data manager is
        // read.
        idle(100);
        // Fetched through the same singleton accessor after the screen is up.
        data = DataManager.getInstance(activity);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * A real 50 ms sleep, unlike idle, so the wall clock moves between memos stamped with the
     * current time.
     */
    private static void pause() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T get(Object o, String name) {
        // Only fields declared on the object's own class are found; an inherited field fails the
        // test with an AssertionError.
        try {
            java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T top(String tag) {
        // 300 ms of looper time first lets pending fragment commits finish; the result is null
        // when no fragment has the tag.
        idle(300);
        return (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private MainFragment main() {
        return top("main");
    }

    private MemoItem memo(int id) {
        // Reloads from the database first, so writes made by the screen are seen; the result is
        // null once the memo is deleted.
        data.loadDB();
        return data.getMemoItemList().getItemByMemoId(id);
    }

    private int add(String title, String text) {
        // Arguments as the tests use them: folder 1, -1 for no time memo, not starred, not locked.
        // Elsewhere the time argument gets a future instant, and the last two flags are set true
        // for a starred or a locked memo.
        int id = data.createMemoData(title, text, -1, 1, -1, false, false);
        // Lets the screen react to the new memo before the test reads its list.
        idle(100);
        return id;
    }

    /** The main list's row for the memo (list style), built by the screen's adapter. */
    private int position(AdapterView<?> list, int memoId) {
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Items that are not MemoItem are skipped but still counted, so the index matches the
            // adapter's rows.
            if (item instanceof MemoItem && ((MemoItem) item).getMemoId() == memoId) return i;
        }
        // -1 when the memo has no row.
        return -1;
    }

    private MemoFragment open(int memoId) {
        AdapterView<?> list = get(main(), "listView");
        int p = position(list, memoId);
        // The row view is built from the adapter, since the list may not have laid out its
        // children; the position also serves as the id.
        list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
        // The click opens the editor under the "memo" tag.
        return top("memo");
    }

    private static EditText title(MemoFragment f) {
        return get(f, "titleEditText");
    }

    private static EditText content(MemoFragment f) {
        // The body is found by view id, while the title is read from a private field.
        return f.getView().findViewById(R.id.memo_edit);
    }

    private void ok(MemoFragment f) {
        ((TitleLayout) get(f, "titleLayout")).getOKButton().performClick();
        idle(300);
    }

    @Test
    public void browseListAndPostItStyle() {
        launch();
        int id = add("first", "text one");
        AdapterView<?> list = get(main(), "listView");
        int p = position(list, id);
        View row = list.getAdapter().getView(p, null, list);
        // The list row shows the memo's title.
        assertEquals("first", ((TextView) row.findViewById(R.id.item_list_title_textview)).getText().toString());
        activity.finish();

        SharedPreferencesUtility.set(SharedPreferencesUtility.Command.MEMO_LIST_STYLE,
                SharedPreferencesUtility.MemoListStyle.POST_IT.toString());
        // After finish, a new launch rebuilds the main screen under the post-it style setting.
        launch();
        // In post-it style the list field stays null and the memos sit in the grid.
        assertNull(get(main(), "listView"));
        AdapterView<?> grid = get(main(), "gridView");
        assertTrue(position(grid, id) >= 0);
    }

    @Test
    public void createMemoSavedOnOkAndOnBack() {
        launch();
        main().getView().findViewById(R.id.main_add_btn).performClick();
        MemoFragment editor = top("memo");
        title(editor).setText("made");
        content(editor).setText("body");
        // OK saves the new memo and brings back the main fragment.
        ok(editor);
        assertNotNull(main());
        data.loadDB();
        // This is the only memo so far, so it is item 0 after the reload.
        MemoItem made = data.getMemoItemList().getItem(0);
        assertEquals("made", made.getTitle());
        assertEquals("body", made.getContentData());

        main().getView().findViewById(R.id.main_add_btn).performClick();
        editor = top("memo");
        content(editor).setText("by back");
        // Back with only body text also saves, so a second memo exists.
        activity.onBackPressed();
        idle(300);
        data.loadDB();
        assertEquals(2, data.getMemoItemList().getSize());
    }

    @Test
    public void editMemoAndDeleteWhenEmptied() {
        launch();
        int id = add("old", "old text");
        MemoFragment editor = open(id);
        assertEquals("old text", content(editor).getText().toString());
        content(editor).setText("new text");
        ok(editor);
        assertEquals("new text", memo(id).getContentData());

        editor = open(id);
        title(editor).setText("");
        content(editor).setText("");
        // Back with both the title and the body empty deletes the memo instead of saving it.
        activity.onBackPressed();
        idle(300);
        assertNull(memo(id));
    }

    @Test
    public void starFromListAndEditor() {
        launch();
        int id = add("star", "x");
        AdapterView<?> list = get(main(), "listView");
        View row = list.getAdapter().getView(position(list, id), null, list);
        // The time text in a list row toggles the star; level "02" means starred and "00" means
        // not.
        row.findViewById(R.id.item_list_time_textview).performClick();
        idle(100);
        assertEquals("02", memo(id).getMemoLevel());

        MemoFragment editor = open(id);
        // The editor's star box reflects the level set from the list; unticking it and saving
        // gives "00".
        CheckBox star = get(editor, "importantCheckBox");
        assertTrue(star.isChecked());
        star.performClick();
        ok(editor);
        assertEquals("00", memo(id).getMemoLevel());
    }

    @Test
    public void setMemoColour() {
        launch();
        int id = add("colour", "x");
        MemoFragment editor = open(id);
        android.view.ViewGroup colours = editor.getView().findViewById(R.id.memo_color_layout);
        // Child 3 of the palette; the saved colour must equal ColorUtil's memo colour for index 3.
        colours.getChildAt(3).performClick();
        ok(editor);
        assertEquals(com.evmevik.smemoFree.util.ColorUtil.getMemoColor(3), memo(id).getMemoColor());
    }

    /** Answers a CustomDialogFragment shown under the tag with its negative (action) button. */
    private void answer(String tag) {
        idle(100);
        Object dialog = activity.getSupportFragmentManager().findFragmentByTag(tag);
        // The listener stored on the dialog fragment is called directly, with a null view, instead
        // of clicking a button; the message names the missing tag.
        assertNotNull("dialog " + tag, dialog);
        ((View.OnClickListener) get(dialog, "negativeClickListener")).onClick(null);
        idle(300);
    }

    private void lockButton(MemoFragment editor) {
        // Opens the lock fragment, which sets a lock on an unlocked memo and asks for the password
        // of a locked one.
        editor.getView().findViewById(R.id.memo_edit_lock_layout).performClick();
    }

    private void lockOk(String password, String confirm) {
        Fragment lock = top("lock");
        ((EditText) lock.getView().findViewById(R.id.edit_password_1)).setText(password);
        // Setting a lock takes the password twice, while removing it takes it once, so confirm is
        // null then.
        if (confirm != null) ((EditText) lock.getView().findViewById(R.id.edit_password_2)).setText(confirm);
        ((TitleLayout) get(lock, "titleLayout")).getOKButton().performClick();
        idle(300);
    }

    @Test
    public void lockOpenAndUnlockWithPassword() {
        launch();
        int id = add("secret", "hidden text");
        MemoFragment editor = open(id);
        // Read before locking, to check that locking keeps the colour.
        int colour = memo(id).getMemoColor();
        lockButton(editor);
        lockOk("ab12", "ab12");
        // OK on the editor stores the memo locked.
        ok(top("memo"));
        MemoItem locked = memo(id);
        // isRtxExtend reports the lock, and the content comes back through the getter that takes
        // the password.
        assertTrue(locked.isRtxExtend());
        assertEquals("hidden text", locked.getContentData("ab12"));
        assertEquals(colour, locked.getMemoColor());

        AdapterView<?> list = get(main(), "listView");
        int p = position(list, id);
        list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
        // Opening a locked memo from the list shows a password dialog, which the main fragment
        // keeps in a field.
        android.app.Dialog dialog = get(main(), "passwordDialog");
        EditText input = dialog.findViewById(R.id.password_input);
        input.setText("wrong");
        dialog.findViewById(R.id.btn_ok).performClick();
        // A wrong password opens nothing, and the same dialog then takes the right one.
        idle(300);
        assertNull(top("memo"));
        input.setText("ab12");
        dialog.findViewById(R.id.btn_ok).performClick();
        editor = top("memo");
        assertEquals("hidden text", content(editor).getText().toString());

        lockButton(editor);
        // A wrong password on the lock button leaves the lock on; the right one removes it, and
        // saving stores plain content again.
        lockOk("wrong", null);
        lockButton(top("memo"));
        lockOk("ab12", null);
        ok(top("memo"));
        assertFalse(memo(id).isRtxExtend());
        assertEquals("hidden text", memo(id).getContentData());
    }

    private int deleteRecords() {
        String s = SharedPreferencesUtility.get(SharedPreferencesUtility.Command.DELETE_MEMO);
        // Records are joined with '^', so "1^4" counts 2, and a null or empty value counts 0.
        return s == null || s.isEmpty() ? 0 : s.split("\\^").length;
    }

    @Test
    public void deleteFromEditorEditModeAndDrop() {
        launch();
        int a = add("a", "1");
        int b = add("b", "2");
        int c = add("c", "3");
        MemoFragment editor = open(a);
        // Deleting from the editor asks through dialog tag "3", which is answered with its action
        // button.
        editor.getView().findViewById(R.id.memo_edit_delete_layout).performClick();
        answer("3");
        assertNull(memo(a));
        assertNotNull(main());
        // Each deleted memo adds one entry to the stored delete list.
        assertEquals(1, deleteRecords());

        MainFragment main = main();
        // The selection is put straight into the fragment's list; the edit-mode delete button then
        // asks through the same dialog.
        java.util.List<Integer> selected = get(main, "selectedMemoIds");
        selected.add(b);
        main.getView().findViewById(R.id.main_delete_btn_layout).performClick();
        answer("3");
        assertNull(memo(b));
        assertEquals(2, deleteRecords());

        // Answering dialog 3 directly with "0" deletes the remaining memo c and adds a third
        // record.
        main.onDialogNegativeClick(null, 3, "0");
        idle(100);
        assertNull(memo(c));
        assertEquals(3, deleteRecords());
    }

    @Test
    public void searchByTitleAndContentWithSortAndStar() {
        launch();
        int t = add("Apple pie", "sweet");
        int c = add("Lunch", "an apple a day");
        // A locked memo also contains "apple" but is left out of the results, which count 2.
        data.createMemoData("Locked", "apple", -1, 1, -1, false, true);
        ((View.OnClickListener) get(main(), "searchClickListener")).onClick(null);
        // The private search listener was run directly; it opens the search fragment under the
        // "search" tag.
        Fragment search = top("search");
        EditText field = search.getView().findViewById(R.id.main_search_edittext);
        // Setting the text filters the results at once, with no submit step.
        field.setText("apple");
        AdapterView<?> results = search.getView().findViewById(R.id.main_search_result_list);
        assertEquals(2, results.getAdapter().getCount());
        ((com.evmevik.smemoFree.layout.SortLayout.OnSortLayoutListener) get(search, "sortLayoutListener"))
                .onSelect(com.evmevik.smemoFree.data.SortType.TITLE_ASC);
        // With title ascending, Apple pie comes before Lunch.
        assertEquals(t, ((MemoItem) results.getAdapter().getItem(0)).getMemoId());
        assertEquals(c, ((MemoItem) results.getAdapter().getItem(1)).getMemoId());

        View row = results.getAdapter().getView(0, null, results);
        // Starring from a search row updates both the database and the item that is shown.
        row.findViewById(R.id.item_list_time_textview).performClick();
        idle(200);
        int starred = ((MemoItem) results.getAdapter().getItem(0)).getMemoId();
        assertEquals("02", memo(starred).getMemoLevel());
        assertEquals("02", ((MemoItem) results.getAdapter().getItem(0)).getMemoLevel());

        // A search that matches nothing leaves no rows on screen.
        layOut(results);
        // 480 by 800 pixels is room enough for both result rows to be laid out as children.
        assertEquals(2, results.getChildCount());
        field.setText("pear");
        layOut(results);
        assertEquals(0, results.getChildCount());
    }

    /** A layout pass as the screen's next frame makes it. */
    private static void layOut(View view) {
        // EXACTLY specs at a fixed 480 by 800 pixels let the view lay out its children without a
        // real window.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    @Test
    public void foldersCreateRenameDefaultReorderDeleteAndLimit() {
        launch();
        // The "edit" type opens the list for managing folders rather than picking one.
        activity.showFragment("folder_list", bundle("type", "edit"));
        Fragment list = top("folder_list");
        list.getView().findViewById(R.id.folder_bottom_btn).performClick();
        Fragment detail = top("folder_detail");
        ((EditText) detail.getView().findViewById(R.id.new_folder_name_edittext)).setText("Trips");
        detail.getView().findViewById(R.id.new_folder_color_4).performClick();
        ((TitleLayout) get(detail, "titleLayout")).getOKButton().performClick();
        idle(300);
        data.loadDB();
        com.evmevik.smemoFree.data.FolderItemList folders = data.getFolderDataAll();
        // A new account has three folders, so the new one is the fourth, at index 3.
        assertEquals(4, folders.getSize());
        com.evmevik.smemoFree.data.FolderItem trips = folders.getItem(3);
        assertEquals("Trips", trips.getName());
        assertEquals(com.evmevik.smemoFree.util.ColorUtil.getFolderColor(4), trips.getColor());
        // A memo in the new folder, to show that deleting the folder takes the memo with it.
        int memo = data.createMemoData("in trips", "x", -1, trips.getID(), -1, false, false);

        Bundle rename = new Bundle();
        rename.putInt("folder_id", trips.getID());
        // Opening the detail with a folder_id edits that folder instead of making a new one.
        activity.showFragment("folder_detail", rename);
        detail = top("folder_detail");
        ((EditText) detail.getView().findViewById(R.id.new_folder_name_edittext)).setText("Travel");
        ((CheckBox) detail.getView().findViewById(R.id.new_folder_default_checkbox)).setChecked(true);
        ((TitleLayout) get(detail, "titleLayout")).getOKButton().performClick();
        idle(300);
        data.loadDB();
        assertEquals("Travel", data.getFolderDataAll().getItemByFolderId(trips.getID()).getName());
        // Ticking the default box made this folder the default.
        assertEquals(trips.getID(), data.getFolderDataAll().getDefaultFolderID());

        // After OK the detail closes and the list is on top again; drop(3, 0) then moves the
        // fourth row to the top, as a drag would.
        list = top("folder_list");
        ((com.evmevik.smemoFree.layout.dragsortlist.DragSortListView.DropListener) get(list, "dropListener")).drop(3, 0);
        idle(200);
        data.loadDB();
        assertEquals(trips.getID(), data.getFolderDataAll().getItem(0).getID());

        // The checked ids are set directly; delete then asks through dialog tag "5".
        java.util.List<Integer> checked = get(list, "checkedIds");
        checked.add(trips.getID());
        list.getView().findViewById(R.id.folder_delete_btn).performClick();
        answer("5");
        data.loadDB();
        assertNull(data.getFolderDataAll().getItemByFolderId(trips.getID()));
        // Deleting the folder removed its memo as well.
        assertNull(memo(memo));

        // Fills up to 20 folders: with 3 left after the delete, 17 are added, named f3 to f19.
        for (int i = data.getFolderDataAll().getSize(); i < 20; i++) data.insertFolderData(-1, "f" + i, 0, 0);
        idle(200);
        list = top("folder_list");
        // At 20 folders the add button opens no detail and shows dialog tag "2" instead.
        list.getView().findViewById(R.id.folder_bottom_btn).performClick();
        idle(300);
        assertNull(top("folder_detail"));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("2"));
    }

    private static Bundle bundle(String key, String value) {
        Bundle b = new Bundle();
        b.putString(key, value);
        return b;
    }

    /** The memo ids the main list shows, in order. */
    private java.util.List<Integer> shown() {
        AdapterView<?> list = get(main(), "listView");
        java.util.List<Integer> ids = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof MemoItem) ids.add(((MemoItem) item).getMemoId());
        }
        return ids;
    }

    /** A drag event as the system hands it to a drag listener. */
    static android.view.DragEvent dragEvent(int action, Object localState) {
        // DragEvent offers no public constructor, so its static obtain method is called by
        // reflection.
        try {
            java.lang.reflect.Method obtain = null;
            for (java.lang.reflect.Method m : android.view.DragEvent.class.getDeclaredMethods())
                if (m.getName().equals("obtain") && (obtain == null || m.getParameterCount() > obtain.getParameterCount())) obtain = m;
            Class<?>[] types = obtain.getParameterTypes();
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                // Ints, floats and booleans are zeroed and Object parameters get the local state;
                // parameters of any other type stay null.
                if (types[i] == int.class) args[i] = 0;
                else if (types[i] == float.class) args[i] = 0f;
                else if (types[i] == boolean.class) args[i] = false;
                else if (types[i] == Object.class) args[i] = localState;
            }
            // The first parameter is taken as the action.
            args[0] = action;
            obtain.setAccessible(true);
            return (android.view.DragEvent) obtain.invoke(null, args);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void filterByFolderFromSideMenu() {
        launch();
        int basic = add("basic", "x");
        int work = data.createMemoData("work", "y", -1, 2, -1, false, false);
        idle(100);
        android.widget.ListView menu = ((com.evmevik.smemoFree.layout.MenuLayout) get(main(), "menuLayout")).getListView();
        // Side-menu row 2 shows only the memo in folder 2, and row 0 brings back both.
        menu.performItemClick(null, 2, 2);
        idle(100);
        assertEquals(java.util.Arrays.asList(work), shown());
        menu.performItemClick(null, 0, 0);
        idle(100);
        assertEquals(2, shown().size());
        assertTrue(shown().contains(basic));
    }

    @Test
    public void sortAndFilterFromSortLayout() {
        launch();
        // Memos made apart in time, as the update-time sort needs.
        int b = add("beta", "x");
        pause();
        int a = add("alpha", "x");
        pause();
        int star = data.createMemoData("gamma", "x", -1, 1, -1, true, false);
        pause();
        // One hour ahead, which makes a time memo.
        int timed = data.createMemoData("delta", "x", -1, 1, System.currentTimeMillis() + 3600000L, false, false);
        pause();
        int locked = data.createMemoData("epsilon", "x", -1, 1, -1, false, true);
        idle(100);
        com.evmevik.smemoFree.layout.SortLayout.OnSortLayoutListener sort = get(main(), "sortListener");
        sort.onSelect(com.evmevik.smemoFree.data.SortType.TITLE_ASC);
        idle(100);
        // Title ascending: alpha, beta, delta, epsilon, gamma.
        assertEquals(java.util.Arrays.asList(a, b, timed, locked, star), shown());
        sort.onSelect(com.evmevik.smemoFree.data.SortType.DATE_DESC);
        idle(100);
        // Date descending: the newest, epsilon, comes first and the oldest, beta, comes last.
        assertEquals(java.util.Arrays.asList(locked, timed, star, a, b), shown());
        sort.onSelect(com.evmevik.smemoFree.data.SortType.IMPORTANT);
        idle(100);
        // The important, time and password sorts act as filters, each leaving one memo.
        assertEquals(java.util.Arrays.asList(star), shown());
        sort.onSelect(com.evmevik.smemoFree.data.SortType.TIME);
        idle(100);
        assertEquals(java.util.Arrays.asList(timed), shown());
        sort.onSelect(com.evmevik.smemoFree.data.SortType.PASSWORD);
        idle(100);
        assertEquals(java.util.Arrays.asList(locked), shown());
    }

    @Test
    public void quickMemoFromMainScreen() {
        launch();
        main().getView().findViewById(R.id.main_quick_edit_layout).performClick();
        Fragment quick = top("QuickMemo");
        ((EditText) quick.getView().findViewById(R.id.main_quick_edittext)).setText("quick note");
        ((TitleLayout) quick.getView().findViewById(R.id.dialog_quickmemo_title)).getOKButton().performClick();
        idle(300);
        data.loadDB();
        assertEquals(1, data.getMemoItemList().getSize());
        // The quick memo's text becomes the memo's content.
        assertEquals("quick note", data.getMemoItemList().getItem(0).getContentData());
    }

    @Test
    public void shareMemoText() {
        launch();
        int id = add("to share", "shared text");
        MemoFragment editor = open(id);
        editor.getView().findViewById(R.id.memo_edit_share_layout).performClick();
        android.content.Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The share button starts a chooser whose wrapped intent is a SEND carrying the content as
        // text and the title as subject.
        android.content.Intent send = chooser.getParcelableExtra(android.content.Intent.EXTRA_INTENT);
        assertEquals(android.content.Intent.ACTION_SEND, send.getAction());
        assertEquals("shared text", send.getStringExtra(android.content.Intent.EXTRA_TEXT));
        assertEquals("to share", send.getStringExtra(android.content.Intent.EXTRA_SUBJECT));
    }

    @Test
    public void editModeLongPressSelectAllAndCount() {
        launch();
        int a = add("a", "1");
        add("b", "2");
        add("c", "3");
        MainFragment main = main();
        AdapterView<?> list = get(main, "listView");
        int p = position(list, a);
        View row = list.getAdapter().getView(p, null, list);
        // The long press starts a drag, and a drop delivered on the list ends it, leaving edit
        // mode on with that memo selected.
        list.getOnItemLongClickListener().onItemLongClick(list, row, p, p);
        ((View.OnDragListener) get(main, "listDragListener")).onDrag(list, dragEvent(android.view.DragEvent.ACTION_DROP, null));
        idle(300);
        assertTrue((Boolean) get(main, "isEditMode"));
        TextView count = main.getView().findViewById(R.id.main_edit_count_text);
        assertEquals(java.util.Arrays.asList(a), get(main, "selectedMemoIds"));
        assertTrue(count.getText().toString().contains("1"));
        // The select-all box selects all three memos, and the count text follows.
        main.getView().findViewById(R.id.main_edit_checkbox_layout).performClick();
        idle(100);
        assertEquals(3, ((java.util.List<?>) get(main, "selectedMemoIds")).size());
        assertTrue(count.getText().toString().contains("3"));
    }

    /** A new memo from the add button, with the palette's colour 3 picked. */
    private MemoFragment newMemoInColour3() {
        main().getView().findViewById(R.id.main_add_btn).performClick();
        MemoFragment editor = top("memo");
        ((android.view.ViewGroup) editor.getView().findViewById(R.id.memo_color_layout)).getChildAt(3).performClick();
        return editor;
    }

    @Test
    public void timeMemoSetShownAndCleared() {
        launch();
        MemoFragment editor = newMemoInColour3();
        title(editor).setText("timed");
        editor.getView().findViewById(R.id.memo_edit_time_layout).performClick();
        Fragment time = top("time");
        com.evmevik.smemoFree.layout.wheel.WheelView year = time.getView().findViewById(R.id.wheel_year);
        // Moves the year wheel one year ahead.
        year.setCurrentItem(year.getCurrentItem() + 1);
        ((TitleLayout) get(time, "titleLayout")).getOKButton().performClick();
        ok(top("memo"));
        data.loadDB();
        MemoItem made = data.getMemoItemList().getItem(0);
        // The bound is 300 days, 300 × 24 × 3600 × 1000 = 25,920,000,000 ms ahead, which leaves
        // room for the other wheels' values.
        assertTrue(made.getTimeMemo() > System.currentTimeMillis() + 300L * 24 * 3600 * 1000);
        assertEquals(com.evmevik.smemoFree.util.ColorUtil.getMemoColor(3), made.getMemoColor());
        AdapterView<?> list = get(main(), "listView");
        View row = list.getAdapter().getView(position(list, made.getMemoId()), null, list);
        // A time memo's row shows a progress bar and a time text.
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_list_progressbar_layout).getVisibility());
        assertTrue(((TextView) row.findViewById(R.id.item_list_progress_time)).getText().length() > 0);
        // Starring it from the list later leaves its time as set.
        long start = memo(made.getMemoId()).getTimeMemoStart();
        // One second of looper time passes first, so a reset start time would differ.
        idle(1000);
        row.findViewById(R.id.item_list_time_textview).performClick();
        idle(100);
        assertEquals("02", memo(made.getMemoId()).getMemoLevel());
        assertEquals(start, memo(made.getMemoId()).getTimeMemoStart());

        editor = open(made.getMemoId());
        editor.getView().findViewById(R.id.memo_edit_time_layout).performClick();
        time = top("time");
        // The time screen's delete asks through dialog tag "9"; saving then stores time 0.
        time.getView().findViewById(R.id.time_setting_delete_btn).performClick();
        answer("9");
        ok(top("memo"));
        assertEquals(0, memo(made.getMemoId()).getTimeMemo());
    }

    /** Types the question into the SAI dialog the editor opens and sends it with the done key. */
    private SaiInputFragment askSai(MemoFragment editor, String question) {
        editor.getView().findViewById(R.id.memo_edit_sai_layout).performClick();
        idle(300);
        SaiInputFragment sai = null;
        // Found by type rather than by tag; the last match wins.
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof SaiInputFragment) sai = (SaiInputFragment) f;
        EditText field = get(sai, "editText");
        field.setText(question);
        // The done action sends the question, as the keyboard's done key would.
        field.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        return sai;
    }

    /** The main screen of a paid account, once the user's state has come in from the server. */
    private void paidLaunch() {
        launch();
        idle(500);   // the user's state is asked for 500 ms after resume
        // Paid is set only after settle, so it follows the server's unpaid answer.
        AppHost.settle();
        AppHost.setPaid(true);
    }

    @Test
    public void askSaiAddsQuestionAndAnswerToTheMemo() {
        paidLaunch();
        main().getView().findViewById(R.id.main_add_btn).performClick();
        MemoFragment editor = top("memo");
        content(editor).setText("Pack the tent");
        // The caret goes to 13, the end of "Pack the tent", where the question and the answer are
        // inserted.
        content(editor).setSelection(13);
        SaiInputFragment sai = askSai(editor, "what is missing");
        assertTrue(AppHost.waitFor(() -> !sai.isAdded()));
        // The question is added on a new line after "> ", and the server's answer follows on the
        // next line.
        assertEquals("Pack the tent\n> what is missing\nYou asked: > what is missing. Your memo has 3 words and starts with \"Pack the tent\".",
                content(editor).getText().toString());

        // A server that refuses the question says why, and nothing is added to the memo.
        SharedPreferencesUtility.set(SharedPreferencesUtility.UserInfo.REG_NUMBER, "a-user-key-the-server-dropped");
        SaiInputFragment refused = askSai(editor, "and now");
        assertTrue(AppHost.waitFor(() -> !refused.isAdded()));
        assertEquals("Unknown user or token", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The memo still ends with the first answer.
        assertTrue(content(editor).getText().toString().endsWith("\"Pack the tent\"."));
    }

    @Test
    public void saiAnswerAfterTheScreenIsRebuiltIsDropped() {
        paidLaunch();
        main().getView().findViewById(R.id.main_add_btn).performClick();
        askSai(top("memo"), "what is missing");
        // recreate rebuilds the activity while the request is open; settle lets the answer arrive,
        // and no toast results.
        controller.recreate();   // turned while the question is on its way
        AppHost.settle();
        assertNull(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void moveByDragEditModeAndEditorFolderButton() {
        launch();
        int a = add("a", "1");
        MainFragment main = main();
        View workRow = new View(activity);
        // The view's tag names the folder the drop lands on, 2.
        workRow.setTag("2");
        ((View.OnDragListener) get(main, "menuDragListener")).onDrag(workRow,
                dragEvent(android.view.DragEvent.ACTION_DROP, 0));
        idle(200);
        assertEquals(2, memo(a).getFolderId());

        ((java.util.List<Integer>) get(main, "selectedMemoIds")).add(a);
        // With a memo selected, this button opens the folder list for moving, and row 2 there
        // picks folder 3.
        main.getView().findViewById(R.id.main_share_btn_layout).performClick();
        Fragment folders = top("folder_list");
        AdapterView<?> rows = folders.getView().findViewById(R.id.folder_sort_listview);
        rows.performItemClick(null, 2, 2);
        ((TitleLayout) folders.getView().findViewById(R.id.folder_title)).getOKButton().performClick();
        idle(300);
        assertEquals(3, memo(a).getFolderId());

        MemoFragment editor = newMemoInColour3();
        content(editor).setText("in idea");
        editor.getView().findViewById(R.id.memo_edit_folder_layout).performClick();
        folders = top("folder_list");
        rows = folders.getView().findViewById(R.id.folder_sort_listview);
        // Row 1 picks folder 2 for the new memo.
        rows.performItemClick(null, 1, 1);
        ((TitleLayout) folders.getView().findViewById(R.id.folder_title)).getOKButton().performClick();
        ok(top("memo"));
        data.loadDB();
        // The new memo's id is taken to be a + 1, the next id after a.
        MemoItem made = data.getMemoItemList().getItemByMemoId(a + 1);
        assertEquals(2, made.getFolderId());
        assertEquals(com.evmevik.smemoFree.util.ColorUtil.getMemoColor(3), made.getMemoColor());
    }

    @Test
    public void pullToRefreshStartsSync() {
        launch();
        add("a", "1");
        android.content.ServiceConnection sync = get(activity, "syncConnection");
        java.util.List<android.content.ServiceConnection> bound =
                shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections();
        // Counts how often the activity's sync connection is bound before and after the refresh; a
        // rise means a new bind.
        int before = java.util.Collections.frequency(bound, sync);
        ((com.evmevik.smemoFree.layout.pulltorefresh.PullToRefreshView) get(main(), "pullToRefreshView")).clickRefresh();
        // One second of looper time covers any delay before the bind.
        idle(1000);
        bound = shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections();
        assertTrue(java.util.Collections.frequency(bound, sync) > before);
    }

    // The folder limit: with 19 folders the twentieth can still be made.
    @Test
    public void folderLimitAllowsTheTwentieth() {
        launch();
        // Starting from 3 folders this adds 16, named f3 to f18.
        for (int i = data.getFolderDataAll().getSize(); i < 19; i++) data.insertFolderData(-1, "f" + i, 0, 0);
        idle(200);
        activity.showFragment("folder_list", bundle("type", "edit"));
        top("folder_list").getView().findViewById(R.id.folder_bottom_btn).performClick();
        assertNotNull(top("folder_detail"));
    }

    // A quick memo from a widget's quick-add screen is saved and a sync is started.
    @Test
    public void quickAddFromWidgetStartsSync() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // The widget is created through the manager's shadow and then added through WidgetUtil, so
        // the extra below names a widget the app knows.
        int id = shadowOf(android.appwidget.AppWidgetManager.getInstance(app)).createWidget(
                com.evmevik.smemoFree.receiver.SMemoWidgetType1BlueProvider.class, R.layout.layout_widget_type1);
        com.evmevik.smemoFree.util.WidgetUtil.getWidgetItem(app, id);
        com.evmevik.smemoFree.util.WidgetUtil.addWidget(app, id,
                new com.evmevik.smemoFree.data.WidgetItem(id, com.evmevik.smemoFree.data.WidgetType.WIDGET_TYPE1));
        android.content.Intent intent = new android.content.Intent(app, com.evmevik.smemoFree.activity.QuickAddMemoActivity.class)
                .putExtra("com.evmevik.smemoFree.activity.EXTRA_WIDGET_ID", id);
        android.app.Activity quick = Robolectric.buildActivity(com.evmevik.smemoFree.activity.QuickAddMemoActivity.class, intent).setup().get();
        ((EditText) quick.findViewById(R.id.quick_memo_edit)).setText("from widget");
        quick.findViewById(R.id.btn_save).performClick();
        idle(100);
        // No main screen is launched in this test, so the manager comes from the application
        // context.
        data = DataManager.getInstance(app);
        data.loadDB();
        assertEquals("from widget", data.getMemoItemList().getItem(0).getContentData());
        // Saving started SyncService with the sync command extra set to true.
        android.content.Intent sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(com.evmevik.smemoFree.sync.SyncService.class.getName(), sync.getComponent().getClassName());
        assertTrue(sync.getBooleanExtra(com.evmevik.smemoFree.sync.SyncService.EXTRA_SYNC_COMMAND, false));
    }

    private static android.view.MotionEvent touch(int action, long time, View on, float x, float y) {
        int[] at = new int[2];
        on.getLocationOnScreen(at);
        // Built from screen positions, then offset back, so the event's coordinates are relative
        // to the view.
        android.view.MotionEvent e = android.view.MotionEvent.obtain(0, time, action, at[0] + x, at[1] + y, 0);
        e.offsetLocation(-at[0], -at[1]);
        return e;
    }

    @Test
    public void deleteBySwipe() {
        launch();
        int a = add("a", "1");
        MainFragment main = main();
        android.widget.ListView list = get(main, "listView");
        idle(100);
        // Child 1 of the laid-out list is taken as the memo's row.
        View row = list.getChildAt(1);
        // The swipe starts 10 px from the right edge and moves left by 0.8 times the value
        // CommonUtility.getDisplay returns.
        float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() - 10;
        float far = x - com.evmevik.smemoFree.util.CommonUtility.getDisplay(activity, true) * 0.8f;
        View.OnTouchListener swipe = get(main, "listTouchListener");
        swipe.onTouch(list, touch(android.view.MotionEvent.ACTION_DOWN, 0, list, x, y));
        swipe.onTouch(list, touch(android.view.MotionEvent.ACTION_MOVE, 100, list, far, y));
        // The up comes at 1000 ms, after the move at 100 ms.
        swipe.onTouch(list, touch(android.view.MotionEvent.ACTION_UP, 1000, list, far, y));
        idle(500);
        View delete = get(main, "deleteButton");
        // A touch down on the revealed delete button deletes the memo and adds one delete record.
        delete.dispatchTouchEvent(touch(android.view.MotionEvent.ACTION_DOWN, 1100, delete, 5, 5));
        idle(500);
        assertNull(memo(a));
        assertEquals(1, deleteRecords());
    }
}
