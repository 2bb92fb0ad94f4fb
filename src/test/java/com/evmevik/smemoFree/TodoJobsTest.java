/*
 * Drives the to-do list inside the main screen the way a user would. The test opens the list from
 * the title button and adds and edits entries through the add/edit screen. It stars, strikes and
 * checks entries, then drags rows by their handle. It reads back both the visible ListView rows
 * and the single to-do schedule row that the screen stores after its debounce. A second test
 * writes 201 entries straight into that stored row to reach the 200-entry cap, then tries to add
 * one more.
 */
package com.evmevik.smemoFree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evmevik.smemoFree.activity.MainActivity;
import com.evmevik.smemoFree.common.NotificationCenter;
import com.evmevik.smemoFree.data.TodoItem;
import com.evmevik.smemoFree.provider.ScheduleDB;
import com.evmevik.smemoFree.schedule.ScheduleItem;
import com.evmevik.smemoFree.schedule.ScheduleManager;
import com.evmevik.smemoFree.schedule.ScheduleType;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.PlayServicesPresent.class)
public class TodoJobsTest {
    /**
     * Runs once for the class, so the replacement server is up before any test signs in.
     */
    @BeforeClass
    public static void host() {
        AppHost.server();
    }

    @After
    public void settle() {
        AppHost.settle();
    }

    @Before
    public void freshProcess() {
        AppHost.freshScheduleStatics();
    }

    /**
     * Runs only main-looper work that is already due. Delayed work, such as the keyboard or the
     * debounced save, needs idleFor or a real sleep first.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MainActivity openTodo(String email) throws InterruptedException {
        MainActivity a = AppHost.paidMain(email, "did-todo");
        // The title's to-do button switches the main screen to the list. Idling lets that switch
        // finish before any rows are read.
        a.findViewById(R.id.title_btn_todo).performClick();
        idle();
        return a;
    }

    private static List<String> rows(MainActivity a) {
        ListView list = (ListView) a.findViewById(R.id.drag_sort_listview);
        List<String> out = new ArrayList<String>();
        // Only children that are laid out are read, so a row scrolled out of view would be
        // missing. The tests expect the "+" add row to come last.
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.item_todo_textview)).getText().toString());
        }
        return out;
    }

    /** Types a title in the add/edit screen, sets its marks, and saves with OK. */
    private static void enter(MainActivity a, String title, boolean important, boolean cancelLine) {
        // The screen brings up the keyboard 100 ms after it opens.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        ((EditText) a.findViewById(R.id.item_setting_edittext)).setText(title);
        if (important) a.findViewById(R.id.important).performClick();
        if (cancelLine) a.findViewById(R.id.cancel_line).performClick();
        a.findViewById(R.id.title_btn_ok).performClick();
        idle();
    }

    private static void touch(View v, int action, View row) {
        int[] at = new int[2];
        row.getLocationInWindow(at);
        int[] list = new int[2];
        v.getLocationInWindow(list);
        long now = SystemClock.uptimeMillis();
        // x sits 5 px inside the row's right edge, where the drag handle is, and y sits at the
        // row's middle. Both are moved from window to list coordinates because the event goes to
        // the list. For example, a 720×100 row at window (0, 300) in a list at (0, 200) gives x
        // 715 and y 250.
        MotionEvent e = MotionEvent.obtain(now, now, action, row.getWidth() - 5 + at[0] - list[0], row.getHeight() / 2 + at[1] - list[1], 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Drags a row by its handle onto another row. */
    private static void drag(MainActivity a, int from, int to) {
        ListView list = (ListView) a.findViewById(R.id.drag_sort_listview);
        // Both rows are looked up by child index before the motion starts, so from and to refer to
        // the order as it was before the drag.
        touch(list, MotionEvent.ACTION_DOWN, list.getChildAt(from));
        touch(list, MotionEvent.ACTION_MOVE, list.getChildAt(to));
        touch(list, MotionEvent.ACTION_UP, list.getChildAt(to));
        idle();
    }

    private static List<ScheduleItem> todoRows(MainActivity a) {
        List<ScheduleItem> out = new ArrayList<ScheduleItem>();
        for (ScheduleItem item : new ScheduleDB(a).getScheduleList()) {
            // Deleted rows stay in the table with del_yn set, so they are filtered out along with
            // every other schedule type.
            if (item.schedule_type == ScheduleType.SCH_TODOLIST && !item.del_yn) out.add(item);
        }
        return out;
    }

    /** Waits for the debounced save (3.5 s on a timer) to reach the database. */
    private static List<TodoItem> saved(MainActivity a) throws InterruptedException {
        // 3.7 s is 200 ms past the save timer. The idle that follows runs any main-thread work the
        // timer left behind.
        Thread.sleep(3700);
        idle();
        // The whole list is stored as one schedule row. Its message holds every entry in screen
        // order, and getTodoItemList parses it back.
        assertEquals(1, todoRows(a).size());
        return ScheduleManager.getTodoItemList(todoRows(a).get(0).message);
    }

    @Test
    public void addCheckMarkEditReorderAndDeleteToDos() throws Exception {
        MainActivity a = openTodo("todo1@example.com");
        // OK on the list's title opens the add screen for a new entry.
        a.findViewById(R.id.title_btn_ok).performClick();
        idle();
        enter(a, "Milk", false, false);
        ListView list = (ListView) a.findViewById(R.id.drag_sort_listview);
        // Position 1 is the "+" row below Milk, so clicking it opens the add screen again.
        list.performItemClick(null, 1, 1);
        idle();
        enter(a, "Bread", false, false);
        a.findViewById(R.id.title_btn_ok).performClick();
        idle();
        enter(a, "Eggs", true, false);
        // Eggs, the only entry marked important, is expected at the top, ahead of the earlier Milk
        // and Bread.
        assertEquals(Arrays.asList("Eggs", "Milk", "Bread", "+"), rows(a));
        assertEquals(1, todoRows(a).size());
        assertTrue(todoRows(a).get(0).update_timestamp > 0);

        list = (ListView) a.findViewById(R.id.drag_sort_listview);
        // Position 1 now holds Milk, so clicking it opens Milk for editing.
        list.performItemClick(null, 1, 1);
        idle();
        enter(a, "Milk 2L", false, true);
        list = (ListView) a.findViewById(R.id.drag_sort_listview);
        TextView milk = (TextView) list.getChildAt(1).findViewById(R.id.item_todo_textview);
        assertEquals("Milk 2L", milk.getText().toString());
        assertTrue((milk.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        // Row 2 is Bread; its checkbox marks it done.
        list.getChildAt(2).findViewById(R.id.item_todo_checkbox).performClick();
        List<TodoItem> items = saved(a);
        // The saved order matches the screen: Eggs starred, Milk 2L struck through, Bread checked.
        assertEquals(1, items.get(0).isImportant());
        assertEquals(1, items.get(1).isCancelLine());
        assertEquals(1, items.get(2).isCheck());

        // Dropping Bread (row 2) onto Eggs (row 0) moves Bread to the top.
        drag(a, 2, 0);
        assertEquals(Arrays.asList("Bread", "Eggs", "Milk 2L", "+"), rows(a));
        // Dropping Eggs, now row 1, onto the "+" row at 3 removes it, which leaves two entries
        // both on screen and in the saved row.
        drag(a, 1, 3);
        assertEquals(Arrays.asList("Bread", "Milk 2L", "+"), rows(a));
        items = saved(a);
        assertEquals(2, items.size());
        assertEquals("Milk 2L", items.get(1).getTitle());

        // A mark changed alone is a change that back asks to save.
        list.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        a.findViewById(R.id.important).performClick();
        a.onBackPressed();
        idle();
        // Whether back asked to save is checked only by finding a fragment under tag "23".
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("23"));
    }

    @Test
    public void noMoreThanTwoHundredToDos() throws Exception {
        MainActivity a = openTodo("todo2@example.com");
        // Back leaves the list straight away. The row made by opening the list is already stored
        // by then.
        a.onBackPressed();
        idle();
        ScheduleItem row = todoRows(a).get(0);
        // The list row made on the first open is kept for sync and found again on the next.
        assertTrue(row.update_timestamp > 0);
        ArrayList<TodoItem> many = new ArrayList<TodoItem>();
        // 201 entries is one more than the limit of 200.
        for (int i = 0; i < 201; i++) {
            TodoItem todo = new TodoItem();
            todo.setTitle("t" + i);
            many.add(todo);
        }
        row.message = ScheduleManager.getMessage(many);
        ScheduleManager.updateSchedule(new ScheduleDB(a), row);
        // The reload notice is sent after the table was changed directly, before the list is
        // opened again.
        NotificationCenter.notiReloadSchedule();
        AppHost.setPaid(true);
        a.findViewById(R.id.title_btn_todo).performClick();
        idle();
        a.findViewById(R.id.title_btn_ok).performClick();
        idle();
        // Adding is refused with the max-to-do toast and no second schedule row appears. The
        // important button is absent, which shows the add screen never opened.
        assertEquals(a.getString(R.string.toast_max_todo_alert), ShadowToast.getTextOfLatestToast());
        assertEquals(1, new ScheduleDB(a).getScheduleList().size());
        assertNull(a.findViewById(R.id.important));
    }
}
