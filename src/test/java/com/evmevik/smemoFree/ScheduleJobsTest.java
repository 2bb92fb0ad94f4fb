/*
 * Exercises the schedule screen in Robolectric: the paid-only gate, the month calendar's marks,
 * lunar labels, terms and server holidays, the settings that hide them, auto-delete, and adding,
 * editing and deleting each kind of schedule through its editor, checking the rows ScheduleDB
 * keeps. Calendar cells are found by their month-and-day text and read by replaying their
 * line-background spans on a recording Canvas, while the day list is read from its adapter. Most
 * tests sign in a new account, open the screen, move the calendar to December 2026 and tap a day,
 * so ScheduleManager's static today and selected dates steer what is drawn and which day a new
 * item gets.
 */
package com.evmevik.smemoFree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.LineBackgroundSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.evmevik.smemoFree.activity.MainActivity;
import com.evmevik.smemoFree.fragment.ScheduleMainFragment;
import com.evmevik.smemoFree.provider.ScheduleDB;
import com.evmevik.smemoFree.schedule.SLDate;
import com.evmevik.smemoFree.schedule.ScheduleItem;
import com.evmevik.smemoFree.schedule.ScheduleListViewAdapter;
import com.evmevik.smemoFree.schedule.ScheduleManager;
import com.evmevik.smemoFree.schedule.ScheduleType;
import com.evmevik.smemoFree.schedule.TimeTypeListAdapter;
import com.evmevik.smemoFree.schedule.SolarLunar;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.PlayServicesPresent.class)
public class ScheduleJobsTest {
    @BeforeClass
    public static void host() {
        // Called once for the class before any test runs.
        AppHost.server();
    }

    @After
    public void settle() {
        AppHost.settle();
    }

    @Before
    public void freshProcess() {
        // Runs before each test, because static schedule fields written by one test, such as the
        // dates set in todayOutsideTheMonthRead, stay in place for the next.
        AppHost.freshScheduleStatics();
    }

    private MainActivity main() {
        // Builds, creates, starts and resumes MainActivity, then runs what it posted.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    @Test
    public void unpaidUserGetsPremiumOnlyMessages() {
        MainActivity a = main();
        a.findViewById(R.id.title_btn_schedule).performClick();
        // Unpaid, the schedule button only shows a toast, and so does the to-do button.
        assertEquals(a.getString(R.string.schedule_premium_only), ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.title_btn_todo).performClick();
        assertEquals(a.getString(R.string.todo_premium_only), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        // Neither tap may leave a schedule screen behind.
        assertNull(a.getSupportFragmentManager().findFragmentByTag(MainActivity.FRAGMENT_SCHEDULE));
        // Once paid, the same button opens the schedule screen.
        AppHost.setPaid(true);
        a.findViewById(R.id.title_btn_schedule).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.getSupportFragmentManager().findFragmentByTag(MainActivity.FRAGMENT_SCHEDULE) instanceof ScheduleMainFragment);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown calendar cell for month and day (one-based). */
    private static CheckedTextView cell(View root, int month, int day) {
        // Cells show month and day as four digits: December 5 is "1205".
        String label = String.format("%02d%02d", month, day);
        // Only a visible cell matches; hidden ones with the same text are skipped.
        if (root instanceof CheckedTextView && root.getVisibility() == View.VISIBLE
                && label.equals(((CheckedTextView) root).getText().toString())) {
            return (CheckedTextView) root;
        }
        // Depth-first; the first visible match wins, and null means no cell shows that date.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                CheckedTextView found = cell(((ViewGroup) root).getChildAt(i), month, day);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** What the calendar draws in a cell: its texts, and "dot" for each red mark. */
    /**
     * Today's and the selected cell show the lunar date instead, so the screen's today, taken from
     * the clock, is moved out of December 2026.
     */
    private static void todayOutsideTheMonthRead() {
        // ScheduleManager's months are one-based (a 5 March schedule selects month 3), so this is
        // 30 November 2026, a day outside the December being read.
        ScheduleManager.TODAY_YEAR = ScheduleManager.SELECT_YEAR = 2026;
        ScheduleManager.TODAY_MONTH = ScheduleManager.SELECT_MONTH = 11;
        ScheduleManager.TODAY_DAY = ScheduleManager.SELECT_DAY = 30;
    }

    private static List<String> drawn(CheckedTextView cell) {
        final List<String> out = new ArrayList<String>();
        Canvas canvas = new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                // Text in red at any alpha gets the "red " prefix, so a holiday's number reads as
                // "red 25".
                out.add(paint.getColor() == Color.argb(paint.getAlpha(), 255, 0, 0) ? "red " + text : text);
            }

            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                // Only circles in exactly opaque red count as marks.
                if (paint.getColor() == Color.RED) out.add("dot");
            }
        };
        Spanned text = (Spanned) cell.getText();
        for (LineBackgroundSpan span : text.getSpans(0, text.length(), LineBackgroundSpan.class)) {
            span.drawBackground(canvas, new Paint(), 0, 60, 0, 32, 40, text, 0, text.length(), 0);
        }
        return out;
    }

    private static List<String> dayList(MainActivity a) {
        ListView list = (ListView) a.findViewById(R.id.schedule_list);
        ScheduleListViewAdapter adapter = (ScheduleListViewAdapter) list.getAdapter();
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows without a schedule item are left out; the others give their message.
            if (adapter.getScheduleItemEx(i) != null) out.add(adapter.getScheduleItemEx(i).scheduleItem.message);
        }
        return out;
    }

    /** Signed in, the app started and its first answers in, then paid. */
    private MainActivity paidMain() throws InterruptedException {
        // Each call signs in a new address, sched1, sched2 and so on, through the class-wide
        // counter.
        return AppHost.paidMain("sched" + (++accounts) + "@example.com", "did-sched");
    }

    private static int accounts;

    @Test
    public void monthCalendarShowsMarksLunarTermsHolidaysAndTheDayList() throws Exception {
        final MainActivity a = paidMain();
        // The schedule is stored before the screen opens, so the screen has to load it from the
        // database.
        ScheduleItem dentist = ScheduleItem.CreateSchedule("Dentist");
        dentist.target_date.setDate(2026, 12, 24);
        dentist.end_date.setDate(2026, 12, 24);
        ScheduleManager.addSchedule(new ScheduleDB(a), dentist);
        a.findViewById(R.id.title_btn_schedule).performClick();
        idle();
        final MaterialCalendarView calendar = (MaterialCalendarView) a.findViewById(R.id.schedule_calendar);
        // CalendarDay counts months from zero here, so 11 is December, the month all cell lookups
        // use.
        calendar.setCurrentDate(CalendarDay.from(2026, 11, 1));
        idle();
        todayOutsideTheMonthRead();
        // The server's holidays arrive over the network.
        assertTrue(AppHost.waitFor(() -> drawn(cell(calendar, 12, 25)).contains("red 25")));
        // A holiday draws a mark, its name and its number in red.
        assertEquals(Arrays.asList("dot", "Christmas Day", "red 25"), drawn(cell(calendar, 12, 25)));
        // A user schedule draws a mark, its message and a plain number.
        assertEquals(Arrays.asList("dot", "Dentist", "24"), drawn(cell(calendar, 12, 24)));
        // The 22nd's first drawn text is a term label, checked only by its prefix.
        assertTrue(drawn(cell(calendar, 12, 22)).get(0).startsWith("동지"));
        // Finds the first December day that falls on a lunar first day; that cell leads with the
        // lunar label and month, as "label 11.1".
        int lunarFirst = 1;
        while (SolarLunar.Solar2Lunar(2026, 12, lunarFirst, 12).day != 1) lunarFirst++;
        SLDate lunar = SolarLunar.Solar2Lunar(2026, 12, lunarFirst, 12);
        assertEquals(a.getString(R.string.lunar_short_label) + " " + lunar.month + ".1", drawn(cell(calendar, 12, lunarFirst)).get(0));
        // A day with no schedule, holiday, term or lunar first draws only its number.
        assertEquals(Arrays.asList("16"), drawn(cell(calendar, 12, 16)));

        // Tapping a day fills the list below with that day's items, holidays included.
        cell(calendar, 12, 25).performClick();
        idle();
        assertTrue(dayList(a).contains("Christmas Day"));
        cell(calendar, 12, 24).performClick();
        idle();
        assertEquals("Dentist", dayList(a).get(0));
    }

    @Test
    public void scheduleSettingsChangeWhatTheCalendarShows() throws Exception {
        MainActivity a = paidMain();
        // As the settings list opens "Schedule" (group 1, child 5).
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putInt("group_position", 1);
        bundle.putInt("child_position", 5);
        a.showFragment(MainActivity.FRAGMENT_SETTING_DETAIL, bundle, true);
        idle();
        // Each tap flips one toggle: lunar dates, server schedules and solar terms.
        a.findViewById(R.id.item_setting_lunar_toggle).performClick();
        a.findViewById(R.id.item_setting_server_schedule_toggle).performClick();
        a.findViewById(R.id.item_setting_solar_terms_toggle).performClick();
        // Back leaves the settings page before the schedule screen is opened.
        a.onBackPressed();
        idle();
        a.findViewById(R.id.title_btn_schedule).performClick();
        idle();
        MaterialCalendarView calendar = (MaterialCalendarView) a.findViewById(R.id.schedule_calendar);
        calendar.setCurrentDate(CalendarDay.from(2026, 11, 1));
        idle();
        todayOutsideTheMonthRead();
        // With the three toggled, every December day's first drawn text is its bare number: no
        // lunar label, term, holiday name or mark comes first.
        for (int day = 1; day <= 31; day++) {
            assertEquals(Arrays.asList(String.valueOf(day)), drawn(cell(calendar, 12, day)).subList(0, 1));
        }
    }

    @Test
    public void autoDeleteRemovesExpiredMarkedItems() throws Exception {
        MainActivity a = paidMain();
        ScheduleDB db = new ScheduleDB(a);
        // Both rows date from 5 January 2020; only the first is marked for auto-delete.
        ScheduleItem marked = ScheduleItem.CreateSchedule("Old marked");
        marked.target_date.setDate(2020, 1, 5);
        marked.end_date.setDate(2020, 1, 5);
        marked.auto_delete = 1;
        // Unique idx values keep the two rows apart in the database.
        marked.idx = ScheduleItem.MakeUniqIdx();
        ScheduleManager.addSchedule(db, marked);
        ScheduleItem kept = ScheduleItem.CreateSchedule("Old kept");
        kept.target_date.setDate(2020, 1, 5);
        kept.end_date.setDate(2020, 1, 5);
        kept.idx = ScheduleItem.MakeUniqIdx();
        ScheduleManager.addSchedule(db, kept);
        ScheduleManager.clearAllMonthSchedules(); // nothing has loaded the list since, as after a fresh start
        // Opening the schedule screen is what runs the auto-delete.
        a.findViewById(R.id.title_btn_schedule).performClick();
        idle();
        // Read straight from the database, not from the screen.
        List<ScheduleItem> left = new ScheduleDB(a).getScheduleList();
        assertEquals(1, left.size());
        assertEquals("Old kept", left.get(0).message);
        // The removed one stays as a deleted row for the next sync.
        assertEquals(1, new ScheduleDB(a).GetScheduleDeleteList(0).size());
    }

    /** The last clickable text in a shown dialog: its right-hand button. */
    private static TextView lastButton(View root) {
        // Any clickable TextView counts; each later match in depth-first order replaces it, so the
        // last one found is returned.
        TextView found = root instanceof TextView && root.hasOnClickListeners() ? (TextView) root : null;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView inner = lastButton(((ViewGroup) root).getChildAt(i));
                if (inner != null) found = inner;
            }
        }
        return found;
    }

    @Test
    public void deleteFromTheDayListLeavesADeletedRowForSync() throws Exception {
        MainActivity a = paidMain();
        ScheduleItem dentist = ScheduleItem.CreateSchedule("Dentist");
        dentist.idx = ScheduleItem.MakeUniqIdx();
        dentist.target_date.setDate(2026, 12, 24);
        dentist.end_date.setDate(2026, 12, 24);
        ScheduleManager.addSchedule(new ScheduleDB(a), dentist);
        a.findViewById(R.id.title_btn_schedule).performClick();
        idle();
        MaterialCalendarView calendar = (MaterialCalendarView) a.findViewById(R.id.schedule_calendar);
        calendar.setCurrentDate(CalendarDay.from(2026, 11, 1));
        idle();
        cell(calendar, 12, 24).performClick();
        idle();
        ListView list = (ListView) a.findViewById(R.id.schedule_list);
        // The first row's own delete button asks for confirmation in a dialog tagged "22".
        list.getChildAt(0).findViewById(R.id.delete_schedule).performClick();
        idle();
        androidx.fragment.app.DialogFragment dialog = (androidx.fragment.app.DialogFragment) a.getSupportFragmentManager().findFragmentByTag("22");
        lastButton(dialog.getDialog().getWindow().getDecorView()).performClick();
        idle();
        assertFalse(dayList(a).contains("Dentist"));
        assertEquals(0, new ScheduleDB(a).getScheduleList().size());
        assertEquals(1, new ScheduleDB(a).GetScheduleDeleteList(0).size());
    }

    /** The schedule screen on the given day of December 2026. */
    private static MaterialCalendarView scheduleOn(MainActivity a, int day) {
        // Opens the schedule screen only when it is not already shown.
        if (a.getSupportFragmentManager().findFragmentByTag(MainActivity.FRAGMENT_SCHEDULE) == null) {
            a.findViewById(R.id.title_btn_schedule).performClick();
            idle();
        }
        MaterialCalendarView calendar = (MaterialCalendarView) a.findViewById(R.id.schedule_calendar);
        calendar.setCurrentDate(CalendarDay.from(2026, 11, 1));
        idle();
        cell(calendar, 12, day).performClick();
        idle();
        return calendar;
    }

    /** The shown fragment's root for a tag. */
    private static View shown(MainActivity a, String tag) {
        // Throws a NullPointerException when no fragment has the tag.
        return a.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /**
     * setSelection reaches the spinner's listener through the main looper, so idling applies the
     * choice before the next step.
     */
    private static void select(View root, int spinnerId, int position) {
        ((android.widget.Spinner) root.findViewById(spinnerId)).setSelection(position);
        idle();
    }

    /** Sets a December 2026 day through the date dialog a button opens. */
    private static void pickDate(View editor, int buttonId, int day) {
        editor.findViewById(buttonId).performClick();
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based: 11 is December.
        picker.updateDate(2026, 11, day);
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static ScheduleItem onlyRow(MainActivity a) {
        List<ScheduleItem> rows = new ScheduleDB(a).getScheduleList();
        // Fails unless the database holds exactly one schedule.
        assertEquals(1, rows.size());
        return rows.get(0);
    }

    @Test
    public void addEditAndDeleteAGeneralScheduleThroughItsEditor() throws Exception {
        MainActivity a = paidMain();
        scheduleOn(a, 24);
        // On the schedule screen this button opens a new general schedule editor for the selected
        // day.
        shown(a, MainActivity.FRAGMENT_SCHEDULE).findViewById(R.id.title_btn_ok).performClick();
        idle();
        View editor = shown(a, MainActivity.FRAGMENT_ADD_SCHEDULE);
        ((TextView) editor.findViewById(R.id.schedule_text)).setText("Trip");
        // Spinner position 3 saves as SCH_PERIOD.
        select(editor, R.id.schedule_type, 3);
        // Any non-zero alert choice; the saved before_alert is only checked to be above zero.
        select(editor, R.id.pre_alert, 2);
        View iconRow = editor.findViewById(R.id.set_icon_done);
        // Icon position 8 saves as icon_index 10, as the assertion below shows.
        select(iconRow, R.id.select_icon, 8);
        android.widget.Spinner icons = iconRow.findViewById(R.id.select_icon);
        assertEquals(8, ((com.evmevik.smemoFree.schedule.IconListAdapter) icons.getAdapter()).selectPosition);
        // The list that opens shows the chosen icon's row, newly made, highlighted.
        android.graphics.drawable.ColorDrawable chosen = (android.graphics.drawable.ColorDrawable)
                icons.getAdapter().getDropDownView(8, null, icons).getBackground();
        // The dropdown row built for the selected position gets a light grey background.
        assertEquals(android.graphics.Color.LTGRAY, chosen.getColor());
        // Three checkboxes, saved below as check_done, auto_delete and invisible_mode, all 1.
        editor.findViewById(R.id.check_done).performClick();
        editor.findViewById(R.id.auto_delete).performClick();
        editor.findViewById(R.id.hide_caledar_dot).performClick();
        // The start stays on the selected 24th; an end on the 26th makes a three-day period.
        pickDate(editor, R.id.datedate_end_date, 26);
        editor.findViewById(R.id.title_btn_ok).performClick();
        idle();
        ScheduleItem saved = onlyRow(a);
        assertEquals("Trip", saved.message);
        assertEquals(ScheduleType.SCH_PERIOD, saved.schedule_type);
        assertEquals("2026-12-24 2026-12-26", saved.target_date.toDateString() + " " + saved.end_date.toDateString());
        assertEquals(10, saved.icon_index);
        assertEquals(Arrays.asList(1, 1, 1), Arrays.asList((int) saved.check_done, (int) saved.auto_delete, (int) saved.invisible_mode));
        assertTrue(saved.before_alert > 0);
        // The period also shows on its last day.
        scheduleOn(a, 26);
        assertEquals(Arrays.asList("Trip"), dayList(a));

        ((ListView) a.findViewById(R.id.schedule_list)).performItemClick(null, 0, 0);
        idle();
        // Tapping the only row reopens the editor with that schedule loaded.
        editor = shown(a, MainActivity.FRAGMENT_ADD_SCHEDULE);
        ((TextView) editor.findViewById(R.id.schedule_text)).setText("Trip home");
        // A second tap clears the done flag, saved as 0.
        editor.findViewById(R.id.check_done).performClick();
        editor.findViewById(R.id.title_btn_ok).performClick();
        idle();
        ScheduleItem edited = onlyRow(a);
        // Editing keeps the row's idx, so the row is updated rather than a new one added.
        assertEquals(saved.idx, edited.idx);
        assertEquals("Trip home", edited.message);
        assertEquals(0, edited.check_done);
        assertEquals(Arrays.asList("Trip home"), dayList(a));

        ((ListView) a.findViewById(R.id.schedule_list)).performItemClick(null, 0, 0);
        idle();
        // The editor's own delete asks through the same "22" dialog as the list button.
        shown(a, MainActivity.FRAGMENT_ADD_SCHEDULE).findViewById(R.id.delete_schedule).performClick();
        idle();
        androidx.fragment.app.DialogFragment dialog = (androidx.fragment.app.DialogFragment) a.getSupportFragmentManager().findFragmentByTag("22");
        lastButton(dialog.getDialog().getWindow().getDecorView()).performClick();
        idle();
        assertEquals(0, new ScheduleDB(a).getScheduleList().size());
        assertEquals(1, new ScheduleDB(a).GetScheduleDeleteList(0).size());
        assertTrue(dayList(a).isEmpty());
    }

    @Test
    public void eachScheduleTypeSavesAndShowsOnItsDay() throws Exception {
        MainActivity a = paidMain();
        MaterialCalendarView calendar = scheduleOn(a, 24);
        // Spinner positions 0..7, then position 2 again with the D-day box.
        byte[] types = {ScheduleType.SCH_EVERYDAY, ScheduleType.SCH_TARGET_DAY_ONE, ScheduleType.SCH_TARGET_DAY, ScheduleType.SCH_PERIOD,
                ScheduleType.SCH_WEEK, ScheduleType.SCH_TARGET_MONTH_DAY, ScheduleType.SCH_TARGET_MONTH_ORDER_WEEK, ScheduleType.SCH_REPEAT, ScheduleType.SCH_DDAY};
        // Each pass opens a fresh editor from the screen, still on the 24th.
        for (int i = 0; i < types.length; i++) {
            shown(a, MainActivity.FRAGMENT_SCHEDULE).findViewById(R.id.title_btn_ok).performClick();
            idle();
            View editor = shown(a, MainActivity.FRAGMENT_ADD_SCHEDULE);
            ((TextView) editor.findViewById(R.id.schedule_text)).setText("Type " + types[i]);
            // Time types cycle through list positions 0, 1 and 2; the check below maps them with
            // listToTimeType.
            select(editor, R.id.time_type, i % 3);
            // The schedule type takes position i % 8; the ninth pass also ticks the D-day box.
            select(editor, R.id.schedule_type, i % 8);
            if (i == 8) editor.findViewById(R.id.show_dday).performClick();
            ((TextView) editor.findViewById(R.id.repeat)).setText("3");
            // The repeat field holds 3 on every pass, whichever type is chosen.
            editor.findViewById(R.id.title_btn_ok).performClick();
            idle();
        }
        List<ScheduleItem> rows = new ScheduleDB(a).getScheduleList();
        assertEquals(types.length, rows.size());
        for (int i = 0; i < types.length; i++) {
            ScheduleItem row = null;
            // Rows are matched by message, so nothing depends on the order they were saved in.
            for (ScheduleItem r : rows) if (r.message.equals("Type " + types[i])) row = r;
            assertEquals(types[i], row.schedule_type);
            assertEquals(TimeTypeListAdapter.listToTimeType(i % 3), row.time_type);
            // The cell comes from the row's own saved date, so a type that stores a day other than
            // the 24th is still looked up on that day.
            cell(calendar, row.target_date.wMonth, row.target_date.wDay).performClick();
            idle();
            assertTrue(row.message, dayList(a).contains(row.message));
        }
    }

    /** Turns a picker as a user's scroll does, which tells its listener. */
    private static void pick(View root, int pickerId, int value) {
        android.widget.NumberPicker picker = (android.widget.NumberPicker) root.findViewById(pickerId);
        int old = picker.getValue();
        // NumberPicker.setValue does not call the change listener, so the test calls it with the
        // old and new value, as a scroll would.
        picker.setValue(value);
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
    }

    /** Opens a new editor with the schedule screen's button for the selected day. */
    private static View add(MainActivity a, int buttonId, String tag, String title) {
        shown(a, MainActivity.FRAGMENT_SCHEDULE).findViewById(buttonId).performClick();
        idle();
        // Sets the first title field found in the editor.
        View editor = shown(a, tag);
        ((TextView) editor.findViewById(R.id.item_setting_edittext)).setText(title);
        return editor;
    }

    @Test
    public void anniversarySolarThenLunarLeap() throws Exception {
        MainActivity a = paidMain();
        scheduleOn(a, 24);
        View editor = add(a, R.id.schedule_add_anniversary, MainActivity.FRAGMENT_ADD_ANNIVERSARY, "Wedding");
        // Marked as a holiday; saved as holiday 1.
        editor.findViewById(R.id.holiday).performClick();
        View iconRow = editor.findViewById(R.id.add_anniversary_layout);
        select(iconRow, R.id.select_icon, 8);
        assertEquals(8, ((com.evmevik.smemoFree.schedule.IconListAdapter) ((android.widget.Spinner) iconRow.findViewById(R.id.select_icon)).getAdapter()).selectPosition);
        editor.findViewById(R.id.title_btn_ok).performClick();
        idle();
        ScheduleItem saved = onlyRow(a);
        assertEquals(ScheduleType.SCH_ANNIVERSARY, saved.schedule_type);
        // Month and day come from the selected 24 December; icon position 8 again saves as 10.
        assertEquals(Arrays.asList(12, 24, 0, 1, 10), Arrays.asList((int) saved.target_date.wMonth, (int) saved.target_date.wDay, (int) saved.lunar, (int) saved.holiday, (int) saved.icon_index));
        assertTrue(dayList(a).contains("Wedding"));

        ((ListView) a.findViewById(R.id.schedule_list)).performItemClick(null, dayList(a).indexOf("Wedding"), 0);
        idle();
        // Picker value 2 makes the anniversary lunar and leap, saved as 1 and 1.
        pick(shown(a, MainActivity.FRAGMENT_ADD_ANNIVERSARY), R.id.anniversary_type_picker, 2);
        shown(a, MainActivity.FRAGMENT_ADD_ANNIVERSARY).findViewById(R.id.title_btn_ok).performClick();
        idle();
        ScheduleItem edited = onlyRow(a);
        assertEquals(saved.idx, edited.idx);
        assertEquals(Arrays.asList(1, 1), Arrays.asList((int) edited.lunar, (int) edited.leap));
    }

    @Test
    public void birthdayWithoutAYear() throws Exception {
        MainActivity a = paidMain();
        scheduleOn(a, 24);
        View editor = add(a, R.id.schedule_add_birthday, MainActivity.FRAGMENT_ADD_BIRTHDAY, "Mom");
        // Year value 0 stands for no year; the date is then saved with the year 1900.
        pick(editor, R.id.birthday_year_picker, 0);
        editor.findViewById(R.id.title_btn_ok).performClick();
        idle();
        ScheduleItem saved = onlyRow(a);
        assertEquals(com.evmevik.smemoFree.schedule.IconType.ICON_BIRTHDAY, saved.icon_index);
        assertEquals("1900-12-24", saved.target_date.toDateString());
        assertTrue(dayList(a).contains("Mom"));
    }

    @Test
    public void meetingOverDays() throws Exception {
        MainActivity a = paidMain();
        scheduleOn(a, 24);
        // Opens the meeting editor titled Board; the field in the layout's child 2 is then set and
        // saved as the location.
        View editor = add(a, R.id.schedule_add_meeting, MainActivity.FRAGMENT_ADD_MEETING, "Board");
        ((TextView) ((ViewGroup) editor.findViewById(R.id.add_meeting_layout)).getChildAt(2).findViewById(R.id.item_setting_edittext)).setText("Room 4");
        // The start follows the end until the start itself is set.
        pickDate(editor, R.id.start_date, 24);
        pickDate(editor, R.id.end_date, 26);
        editor.findViewById(R.id.title_btn_ok).performClick();
        idle();
        ScheduleItem saved = onlyRow(a);
        assertEquals(com.evmevik.smemoFree.schedule.IconType.ICON_MEETING, saved.icon_index);
        assertEquals("Room 4", saved.location);
        assertEquals("2026-12-26", saved.end_date.toDateString());
        scheduleOn(a, 26);
        // A meeting that ends on the 26th is listed on that day.
        assertEquals(Arrays.asList("Board"), dayList(a));
    }

    /** Taps the icon in the shown icon picker. */
    private static void pickIcon(MainActivity a, int icon) {
        // Each IconPickerFragment found gets a tap on the view whose tag equals the icon number; a
        // picker without such a view throws.
        for (androidx.fragment.app.Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.evmevik.smemoFree.fragment.IconPickerFragment) {
                ((androidx.fragment.app.DialogFragment) f).getDialog().getWindow().getDecorView().findViewWithTag(icon).performClick();
            }
        }
        idle();
    }

    @Test
    public void lifestyleWithAPickedIcon() throws Exception {
        MainActivity a = paidMain();
        scheduleOn(a, 24);
        View editor = add(a, R.id.schedule_add_lifestyle, MainActivity.FRAGMENT_ADD_LIFESTYLE, "Gym");
        // The icon button inside the lifestyle layout opens the icon picker.
        editor.findViewById(R.id.add_diary_layout).findViewById(R.id.select_icon).performClick();
        idle();
        pickIcon(a, 42);
        editor.findViewById(R.id.title_btn_ok).performClick();
        idle();
        ScheduleItem saved = onlyRow(a);
        // A picked icon is saved as its own number, 42, unlike spinner positions.
        assertEquals(Arrays.asList(42, 24), Arrays.asList((int) saved.icon_index, (int) saved.target_date.wDay));
        assertTrue(dayList(a).contains("Gym"));
    }

    @Test
    public void diaryWithAPickedIcon() throws Exception {
        MainActivity a = paidMain();
        scheduleOn(a, 24);
        shown(a, MainActivity.FRAGMENT_SCHEDULE).findViewById(R.id.schedule_add_diary).performClick();
        idle();
        View editor = shown(a, MainActivity.FRAGMENT_ADD_DIARY);
        ((TextView) editor.findViewById(R.id.diary_edit)).setText("A quiet day");
        editor.findViewById(R.id.select_icon).performClick();
        idle();
        pickIcon(a, 70);
        editor.findViewById(R.id.title_btn_ok).performClick();
        idle();
        ScheduleItem saved = onlyRow(a);
        assertTrue(saved.isDiary());
        // For a diary the picked icon is stored in repeat_interval, not in icon_index.
        assertEquals(Arrays.asList(70, 24), Arrays.asList((int) saved.repeat_interval, (int) saved.target_date.wDay));
        assertTrue(dayList(a).contains("A quiet day"));
    }
}
