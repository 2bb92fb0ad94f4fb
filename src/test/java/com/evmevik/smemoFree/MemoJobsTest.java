package com.evmevik.smemoFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import com.evmevik.smemoFree.layout.TitleLayout;
import com.evmevik.smemoFree.provider.DataManager;
import com.evmevik.smemoFree.util.SharedPreferencesUtility;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The memo and folder jobs of the main screen, run signed in from MainActivity's start. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.PlayServicesPresent.class)
public class MemoJobsTest {
    private MainActivity activity;
    private DataManager data;

    @BeforeClass
    public static void host() {
        AppHost.server();
    }

    @Before
    public void signedIn() {
        AppHost.signedIn(RuntimeEnvironment.getApplication());
        AppHost.syncServiceUnbound(RuntimeEnvironment.getApplication());
    }

    /** Starts the app's main screen and waits for its first sync to end. */
    private void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(100);
        data = DataManager.getInstance(activity);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void pause() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T get(Object o, String name) {
        try {
            java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private <T extends Fragment> T top(String tag) {
        idle(300);
        return (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private MainFragment main() {
        return top("main");
    }

    private MemoItem memo(int id) {
        data.loadDB();
        return data.getMemoItemList().getItemByMemoId(id);
    }

    private int add(String title, String text) {
        int id = data.createMemoData(title, text, -1, 1, -1, false, false);
        idle(100);
        return id;
    }

    /** The main list's row for the memo (list style), built by the screen's adapter. */
    private int position(AdapterView<?> list, int memoId) {
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof MemoItem && ((MemoItem) item).getMemoId() == memoId) return i;
        }
        return -1;
    }

    private MemoFragment open(int memoId) {
        AdapterView<?> list = get(main(), "listView");
        int p = position(list, memoId);
        list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
        return top("memo");
    }

    private static EditText title(MemoFragment f) {
        return get(f, "titleEditText");
    }

    private static EditText content(MemoFragment f) {
        return f.getView().findViewById(R.id.memo_edit);
    }

    private void ok(MemoFragment f) {
        ((TitleLayout) get(f, "titleLayout")).getOKButton().performClick();
        idle(300);
    }

    // Job 1
    @Test
    public void browseListAndPostItStyle() {
        launch();
        int id = add("first", "text one");
        AdapterView<?> list = get(main(), "listView");
        int p = position(list, id);
        View row = list.getAdapter().getView(p, null, list);
        assertEquals("first", ((TextView) row.findViewById(R.id.item_list_title_textview)).getText().toString());
        activity.finish();

        SharedPreferencesUtility.set(SharedPreferencesUtility.Command.MEMO_LIST_STYLE,
                SharedPreferencesUtility.MemoListStyle.POST_IT.toString());
        launch();
        assertNull(get(main(), "listView"));
        AdapterView<?> grid = get(main(), "gridView");
        assertTrue(position(grid, id) >= 0);
    }

    // Job 4
    @Test
    public void createMemoSavedOnOkAndOnBack() {
        launch();
        main().getView().findViewById(R.id.main_add_btn).performClick();
        MemoFragment editor = top("memo");
        title(editor).setText("made");
        content(editor).setText("body");
        ok(editor);
        assertNotNull(main());
        data.loadDB();
        MemoItem made = data.getMemoItemList().getItem(0);
        assertEquals("made", made.getTitle());
        assertEquals("body", made.getContentData());

        main().getView().findViewById(R.id.main_add_btn).performClick();
        editor = top("memo");
        content(editor).setText("by back");
        activity.onBackPressed();
        idle(300);
        data.loadDB();
        assertEquals(2, data.getMemoItemList().getSize());
    }

    // Job 5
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
        activity.onBackPressed();
        idle(300);
        assertNull(memo(id));
    }

    // Job 7 (list and editor)
    @Test
    public void starFromListAndEditor() {
        launch();
        int id = add("star", "x");
        AdapterView<?> list = get(main(), "listView");
        View row = list.getAdapter().getView(position(list, id), null, list);
        row.findViewById(R.id.item_list_time_textview).performClick();
        idle(100);
        assertEquals("02", memo(id).getMemoLevel());

        MemoFragment editor = open(id);
        CheckBox star = get(editor, "importantCheckBox");
        assertTrue(star.isChecked());
        star.performClick();
        ok(editor);
        assertEquals("00", memo(id).getMemoLevel());
    }

    // Job 8
    @Test
    public void setMemoColour() {
        launch();
        int id = add("colour", "x");
        MemoFragment editor = open(id);
        android.view.ViewGroup colours = editor.getView().findViewById(R.id.memo_color_layout);
        colours.getChildAt(3).performClick();
        ok(editor);
        assertEquals(com.evmevik.smemoFree.util.ColorUtil.getMemoColor(3), memo(id).getMemoColor());
    }
}
