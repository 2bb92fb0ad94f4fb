/*
 * Drives MonthSchedule.fillMonth over hand-built ScheduleItem lists and checks which days of a
 * month each repeat rule lands on. Before each test, setUp initialises ScheduleManager and
 * switches server schedules, lunar labels and solar terms off. Tests that need lunar labels or
 * solar terms switch them back on. The days helper swaps ScheduleManager's static schedule list
 * and stale flag, which all tests share, so each call sets that state fresh before filling the
 * month. The last tests cover server XML parsing and the to-do list's serialised message and its
 * calendar text.
 */
package com.evmevik.smemoFree.schedule;

import static org.junit.Assert.*;

import android.content.Context;
import android.util.Xml;

import org.robolectric.RuntimeEnvironment;

import com.evmevik.smemoFree.data.TodoItem;
import com.evmevik.smemoFree.util.SharedPreferencesUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** MonthSchedule's expansion of each repeat type, SolarTerms, and the to-do XML. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleRulesTest {

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        ScheduleManager.initialize(context);
        // The three supports are stored as the strings "true" and "false", not as booleans.
        SharedPreferencesUtility.set(SharedPreferencesUtility.Schedule.SUPPORT_SERVER_SCHEDULE, "false");
        SharedPreferencesUtility.set(SharedPreferencesUtility.Schedule.SUPPORT_LUNAR, "false");
        SharedPreferencesUtility.set(SharedPreferencesUtility.Schedule.SUPPORT_SOLAR_TERMS, "false");
    }

    /** Days of the month on which the month's expansion puts an item with this message. */
    private static List<Integer> days(int year, int month, String message, ScheduleItem... items) {
        // The static list is replaced outright, so items from an earlier call or test never carry
        // over.
        ScheduleManager.scheduleList = new ArrayList<ScheduleItem>(Arrays.asList(items));
        ScheduleManager.scheduleListStale = false;
        MonthSchedule ms = new MonthSchedule();
        ms.fillMonth(year, month);
        List<Integer> found = new ArrayList<Integer>();
        // All 31 slots are scanned whatever the month; the April count of 30 below shows a slot
        // past the month's end holds no matching item.
        for (int d = 1; d <= 31; d++) {
            DaySchedule day = ms.days[d - 1];
            for (int i = 0; i < day.getScheduleCount(); i++) {
                if (message.equals(day.getSchedule(i).scheduleItem.message)) {
                    found.add(d);
                    // Stops at the first match, so a day is listed once even if several entries
                    // carry the message.
                    break;
                }
            }
        }
        return found;
    }

    /**
     * Target and end date start as the same day, and the message is always "s", the text the tests
     * pass to days().
     */
    private static ScheduleItem item(byte type, int y, int m, int d) {
        ScheduleItem item = ScheduleItem.CreateSchedule("s");
        item.schedule_type = type;
        item.target_date.setDate(y, m, d);
        item.end_date.setDate(y, m, d);
        return item;
    }

    @Test
    public void expandsEachRepeatTypeIntoDays() {
        assertEquals(Arrays.asList(5), days(2024, 3, "s", item(ScheduleType.SCH_TARGET_DAY_ONE, 2024, 3, 5)));

        // A period from 27 February to 2 March yields only 1 and 2 in March; the February part is
        // clipped.
        ScheduleItem period = item(ScheduleType.SCH_PERIOD, 2024, 2, 27);
        period.end_date.setDate(2024, 3, 2);
        assertEquals(Arrays.asList(1, 2), days(2024, 3, "s", period));

        // An everyday item starting 1 April fills all 30 April days, and a D-day item is shown on
        // every day of March, not just on its target.
        assertEquals(30, days(2024, 4, "s", item(ScheduleType.SCH_EVERYDAY, 2024, 4, 1)).size());
        assertEquals(31, days(2024, 3, "s", item(ScheduleType.SCH_DDAY, 2024, 3, 10)).size());

        // 1 March 2024 is a Friday.
        ScheduleItem week = item(ScheduleType.SCH_WEEK, 2024, 3, 1);
        // Weekday flags are set to 1; from Friday 1 March the Mondays are 4, 11, 18, 25 and the
        // Wednesdays are 6, 13, 20, 27.
        week.week_mon = 1;
        week.week_wed = 1;
        assertEquals(Arrays.asList(4, 6, 11, 13, 18, 20, 25, 27), days(2024, 3, "s", week));

        ScheduleItem monthDay = item(ScheduleType.SCH_TARGET_MONTH_DAY, 2024, 1, 1);
        // A month day of 32 falls back to the month's last day, 29 in leap-year February 2024.
        monthDay.targetmonth_day = 32;
        assertEquals(Arrays.asList(29), days(2024, 2, "s", monthDay));
        monthDay.targetmonth_day = 10;
        assertEquals(Arrays.asList(10), days(2024, 2, "s", monthDay));

        ScheduleItem repeat = item(ScheduleType.SCH_REPEAT, 2024, 3, 10);
        repeat.repeat_interval = 3;
        repeat.end_date.setDate(2024, 3, 20);
        // Every third day from the 10th gives 10, 13, 16, 19; the next step, 22, is past the end
        // date of the 20th.
        assertEquals(Arrays.asList(10, 13, 16, 19), days(2024, 3, "s", repeat));
    }

    @Test
    public void nthAndLastWeekdayOfTheMonth() {
        // Second Tuesday (order 1, weekday 2 counted from Sunday 0) of March 2024.
        ScheduleItem nth = item(ScheduleType.SCH_TARGET_MONTH_ORDER_WEEK, 2024, 3, 12);
        // Order counts from 0; with 1 March a Friday, the Tuesdays are 5 and 12, so order 1 gives
        // 12.
        nth.targetweek_order = 1;
        nth.targetweek_day = 2;
        assertEquals(Arrays.asList(12), days(2024, 3, "s", nth));
        // Order 4 is the last: the 5th Sunday in March 2024, the 4th in April.
        nth.targetweek_order = 4;
        nth.targetweek_day = 0;
        assertEquals(Arrays.asList(31), days(2024, 3, "s", nth));
        assertEquals(Arrays.asList(28), days(2024, 4, "s", nth));
        // A given month only: nothing in other months.
        nth.targetweek_month = 4;
        // With a month set, the rule matches only April, so March comes back empty.
        assertEquals(Arrays.asList(), days(2024, 3, "s", nth));
        assertEquals(Arrays.asList(28), days(2024, 4, "s", nth));
    }

    @Test
    public void anniversariesSolarLunarAndLeap() {
        ScheduleItem solar = item(ScheduleType.SCH_ANNIVERSARY, 1990, 3, 15);
        // A solar anniversary from 1990 repeats on the same month and day, 15 March, in 2024.
        assertEquals(Arrays.asList(15), days(2024, 3, "s", solar));
        // Lunar 1.1 fell on 10 February 2024; leap lunar 2.1 on 22 March 2023.
        ScheduleItem lunar = item(ScheduleType.SCH_ANNIVERSARY, 1990, 1, 1);
        // With the lunar flag set, month 1 day 1 is read as a lunar date and converted for 2024.
        lunar.lunar = 1;
        assertEquals(Arrays.asList(10), days(2024, 2, "s", lunar));
        ScheduleItem leap = item(ScheduleType.SCH_ANNIVERSARY, 1990, 2, 1);
        leap.lunar = 1;
        // The leap flag selects 2023's leap second month, which began on 22 March, rather than the
        // ordinary second month.
        leap.leap = 1;
        assertEquals(Arrays.asList(22), days(2023, 3, "s", leap));
    }

    @Test
    public void lunarLabelsWhenFebruaryEndsBeforeItsLunarMonthBegan() {
        SharedPreferencesUtility.set(SharedPreferencesUtility.Schedule.SUPPORT_LUNAR, "true");
        // Lunar 1.1 fell on 31 January in these years, so 28 February is lunar 1.29.
        for (int year : new int[] {1995, 2014, 2033}) {
            MonthSchedule ms = new MonthSchedule();
            ms.fillMonth(year, 2);
            // days[13] is 14 February; counting lunar 1.1 as 31 January makes it lunar day 15. The
            // note is the lunar label, a space, then month.day.
            assertEquals(MonthSchedule.lunarLabel + " 1.15", ms.days[13].note);
        }
    }

    @Test
    public void serverPeriodShowsOnEachDay() throws Exception {
        XmlPullParser xpp = Xml.newPullParser();
        xpp.setInput(new StringReader("<Target Name=\"Fair\" Type=\"0\" Alert=\"0\" Year=\"2024\" Month=\"3\" Day=\"1\""
                + " Hour=\"0\" Minute=\"0\" EYear=\"2024\" EMonth=\"3\" EDay=\"3\" EHour=\"23\" EMinute=\"59\" AllDay=\"1\" DDay=\"0\" HoliDay=\"1\"/>"));
        // The parser starts before the document, so next() moves it onto the Target start tag that
        // parseSchedule reads its attributes from.
        xpp.next();
        ScheduleItem fair = CommonSchedule.parseSchedule(xpp).toScheduleItem();
        // The server item's dates from 1 to 3 March, with AllDay set, show on each of those three
        // days.
        assertEquals(Arrays.asList(1, 2, 3), days(2024, 3, "Fair", fair));
    }

    @Test
    public void solarTermsAndHotDaysOf2024() {
        SharedPreferencesUtility.set(SharedPreferencesUtility.Schedule.SUPPORT_SOLAR_TERMS, "true");
        TermsData[] june = SolarTerms.getSolarTerms(2024, 6);
        // June has two entries, on the 5th and the 21st, and the second label starts with "하지".
        assertEquals(5, june[0].day);
        assertEquals(21, june[1].day);
        assertTrue(june[1].label.startsWith("하지"));
        // No items are passed; with solar terms on, the expansion itself supplies these hot-day
        // entries, so days() finds them by message alone.
        assertEquals(Arrays.asList(15), days(2024, 7, "초복"));
        assertEquals(Arrays.asList(25), days(2024, 7, "중복"));
        assertEquals(Arrays.asList(14), days(2024, 8, "말복"));
    }

    @Test
    public void todoListXmlRoundTrip() {
        ArrayList<TodoItem> items = new ArrayList<TodoItem>();
        // The first title needs XML escaping for & and <, and the second is long enough to span
        // several encoded lines.
        String[] titles = {"우유 사기 & <빵>", "a title long enough to wrap the base64 line of its encoding, twice over"};
        for (String title : titles) {
            TodoItem todo = new TodoItem();
            todo.setTitle(title);
            todo.setAddTime();
            items.add(todo);
        }
        items.get(0).setCheck((byte) 1);
        items.get(0).updateCheckTime();
        items.get(1).setImportant((byte) 1);
        items.get(1).setCancelLine((byte) 1);

        ScheduleItem list = ScheduleItem.CreateTodoList();
        // getMessage serialises the items into the list's message; getTodoItemList parses that
        // message back into items in the same order.
        list.message = ScheduleManager.getMessage(items);
        List<TodoItem> back = ScheduleManager.getTodoItemList(list.message);
        assertEquals(2, back.size());
        for (int i = 0; i < 2; i++) {
            assertEquals(titles[i], back.get(i).getTitle());
            assertEquals(items.get(i).getAddTime(), back.get(i).getAddTime());
            assertEquals(items.get(i).getCheck(), back.get(i).getCheck());
            assertEquals(items.get(i).getCheckTime(), back.get(i).getCheckTime());
            assertEquals(items.get(i).isImportant(), back.get(i).isImportant());
            assertEquals(items.get(i).isCancelLine(), back.get(i).isCancelLine());
        }
        // As the calendar shows a to-do list: one line a task, checked ones marked.
        list.applyTodoListText();
        // Checked tasks get ▣ and unchecked tasks □, each line ends in a newline, and the
        // important and cancel-line flags add no mark.
        assertEquals("▣ " + titles[0] + "\n□ " + titles[1] + "\n", list.message);
    }
}
