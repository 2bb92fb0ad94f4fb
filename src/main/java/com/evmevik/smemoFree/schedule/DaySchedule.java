/*
 * Collects the schedule entries that fall on one calendar day and answers a calendar cell's
 * queries: which dots and category flags to show, which icon to use, and which single line of text
 * to display. Entries are added with addSchedule. getDisplayText sorts them once by sortGroup and
 * time of day before choosing a title; the other queries scan the list in whatever order it
 * currently holds. When no entry supplies a title, getDisplayText falls back to the last
 * season-term message and then to note, recording which one it used in source.
 */
package com.evmevik.smemoFree.schedule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

// 날짜별 일정(및 쪽지/절기) 표시를 위한 클래스
public class DaySchedule {
    /**
     * NONE is both the no-result value of the icon queries and the source value when no text is
     * found.
     */
    static final int NONE = -1;
    static final int INDEX_NORMAL = 0;
    static final int INDEX_ANNIVERSARY = 1;
    static final int INDEX_SOLAR_TERMS = 2;
    static final int INDEX_HOLIDAY = 3;

    /**
     * These match the literal numbers that getDisplayText writes into source.
     */
    static final int SOURCE_SCHEDULE = 0;
    static final int SOURCE_NOTE = 1;
    static final int SOURCE_SOLAR_TERMS = 2;

    List<ScheduleItemEx> schedules;
    /**
     * Set by the first sortSchedules call and never cleared here, so entries added afterwards are
     * not re-sorted.
     */
    boolean sorted;
    int mode;
    int source;

    String note;

    /**
     * Returns the first diary entry in the current list order, or null when there is none or the
     * list is empty.
     */
    public ScheduleItem getFirstDiarySchedule() {
        for (ScheduleItemEx item : schedules) {
            if (item.scheduleItem.isDiary())
                return item.scheduleItem;
        }

        return null;
    }

    /**
     * Throws IndexOutOfBoundsException for positions outside 0..getScheduleCount()-1.
     */
    public ScheduleItemEx getSchedule(int nPos) {
        return schedules.get(nPos);
    }

    public int getScheduleCount() {
        return schedules.size();
    }

    public DaySchedule() {
        sorted = false;
        mode = 0;
        source = 0;
        schedules = new ArrayList<>();
    }

    void addSchedule(ScheduleItemEx item) {
        schedules.add(item);
    }

    // 표시할 점 인덱스 반환 (일반 일정: INDEX_NORMAL, 절기: INDEX_ANNIVERSARY)
    short[] getDotIndices() {
        int nSize = schedules.size();
        if (nSize == 0)
            return null;


        boolean bInsInd = false;
        boolean bAnnInd = false;

        for (ScheduleItemEx item : schedules) {

            // Only an entry's first occurrence (sequence 0) earns a dot, and only when it is
            // visible and has a positive icon.
            if (item.sequence != 0)
                continue;

            if (item.scheduleItem.invisible_mode != 0)
                continue;

            if (item.scheduleItem.icon_index <= 0)
                continue;

            // Season-term entries share the anniversary dot, and every other type, anniversaries
            // included, counts as a normal dot. Example: an anniversary plus a season term returns
            // {0, 1}.
            if (item.scheduleItem.schedule_type == ScheduleType.SCH_SOLARTERMS)
                bAnnInd = true;
            else
                bInsInd = true;
        }

        if (bInsInd && bAnnInd)
            return new short[]{(short) INDEX_NORMAL, (short) INDEX_ANNIVERSARY};
        else if (bInsInd)
            return new short[]{(short) INDEX_NORMAL};
        else if (bAnnInd)
            return new short[]{(short) INDEX_ANNIVERSARY};

        // Also reached when the list is not empty but every entry was skipped.
        return null;
    }


    // 월간 스케줄 보기에서의 아이콘 표시항목 종류 지정...

    int getIconIndex() {

        int nSize = schedules.size();
        if(nSize == 0)
            return NONE;

        byte bRet= (byte)NONE;

        // A diary entry returns its repeat_interval at once. Otherwise the last entry whose icon
        // is at least ICON_LIFESTYLE_START wins, and NONE is returned when none qualifies.
        for (ScheduleItemEx item : schedules)
        {
            // 일기는 무조건 예외로 반환
            if(item.scheduleItem.isDiary())
                return item.scheduleItem.repeat_interval;

            byte bIcon = item.scheduleItem.icon_index;

            if( bIcon >= IconType.ICON_LIFESTYLE_START)
                bRet = item.scheduleItem.icon_index;
        }

        return bRet;
    }

    // 일일항목에서의 아이콘 종류 반환

    int getDisplayIcon() {
        int nSize = schedules.size();
        if(nSize == 0)
            return NONE;

        byte bRet= (byte)NONE;
        byte bLife= (byte)NONE;

        for (ScheduleItemEx item : schedules)
        {
            // 일기는 무조건 예외로 반환
            if(item.scheduleItem.isDiary())
                return item.scheduleItem.repeat_interval;

            byte bIcon = item.scheduleItem.icon_index;

            // Lifestyle icons take priority over the birthday icon whatever the order; a birthday
            // entry counts only on its first occurrence and is reported as ICON_DIARY_BIRTHDAY.
            if( bIcon >= IconType.ICON_LIFESTYLE_START)
                bLife = item.scheduleItem.icon_index;
            else if( bIcon == IconType.ICON_BIRTHDAY && item.sequence == 0)
                bRet = IconType.ICON_DIARY_BIRTHDAY;
        }

        if( bLife == NONE)
            bLife = bRet;

        return bLife;
    }

    String getDisplayText(boolean bSchedule, boolean bAnniver) {
        // Sorting first makes the chosen title follow sortGroup and time order instead of
        // insertion order.
        sortSchedules();

        // source stays 0 when a schedule message is returned below; it becomes 2, 1 or NONE only
        // on the fallbacks.
        source = 0;
        String sAnniver = null;

        for (ScheduleItemEx item : schedules) {
            byte bType = item.scheduleItem.schedule_type;

            // The first matching entry in sorted order supplies the title, and target-day entries
            // whose message is exactly two dots are passed over. D-day and anniversary entries
            // qualify only on their first occurrence.
            if (bType == ScheduleType.SCH_TARGET_DAY) {
                // ".." 메시지는 제목으로 표시하지 않음
                if (item.scheduleItem.message.equals(".."))
                    continue;
                return item.scheduleItem.message;
            } else if (bType == ScheduleType.SCH_TARGET_DAY_ONE) {
                return item.scheduleItem.message;
            } else if (bType == ScheduleType.SCH_DDAY && item.sequence == 0) {
                return item.scheduleItem.message;
            } else if (bType == ScheduleType.SCH_TARGET_MONTH_DAY) {
                return item.scheduleItem.message;
            } else if (bType == ScheduleType.SCH_TARGET_MONTH_ORDER_WEEK) {
                return item.scheduleItem.message;
            } else if (bType == ScheduleType.SCH_ANNIVERSARY && item.sequence == 0) {
                return item.scheduleItem.message;
            }

            // Season-term messages do not end the loop; the last one seen is kept as a fallback.
            if (bType == ScheduleType.SCH_SOLARTERMS)
                sAnniver = item.scheduleItem.message;
        }

        if (sAnniver != null) {
            source = 2;
            return sAnniver;
        }

        if (note != null) {
            source = 1;
            return note;
        }

        source = NONE;
        return null;
    }

    boolean[] getCategoryFlags() {
        if (schedules.size() == 0)
            return null;

        // Indexed by INDEX_NORMAL, INDEX_ANNIVERSARY, INDEX_SOLAR_TERMS and INDEX_HOLIDAY. The
        // holiday flag is set independently of type, so one entry can raise two flags.
        boolean[] flags = new boolean[4];
        for (int i = 0; i < flags.length; i++)
            flags[i] = false;

        for (ScheduleItemEx item : schedules) {

            if (item.sequence != 0)
                continue;

            if (item.scheduleItem.invisible_mode != 0)
                continue;

            if (item.scheduleItem.holiday == 1)
                flags[INDEX_HOLIDAY] = true;

            byte bType = item.scheduleItem.schedule_type;
            if (bType == ScheduleType.SCH_ANNIVERSARY)
                flags[INDEX_ANNIVERSARY] = true;
            else if (bType == ScheduleType.SCH_SOLARTERMS)
                flags[INDEX_SOLAR_TERMS] = true;
            else
                flags[INDEX_NORMAL] = true;
        }

        return flags;
    }

    void sortSchedules() {
        if (sorted)
            return;

        sorted = true;

        // Sort keys are computed only here, so a change to an entry after the first sort does not
        // move it.
        for (ScheduleItemEx item : schedules)
            item.computeSortKeys();

        Collections.sort(schedules, new Comparator<ScheduleItemEx>() {
            @Override
            public int compare(ScheduleItemEx lhs, ScheduleItemEx rhs) {

                // A higher sortGroup comes first, and within a group an earlier minuteOfDay comes
                // first. Example: groups 2 and 1 sort as 2 then 1 whatever their times.
                if (lhs.sortGroup != rhs.sortGroup)
                    return rhs.sortGroup - lhs.sortGroup;

                return lhs.minuteOfDay - rhs.minuteOfDay;
            }
        });
    }
}
