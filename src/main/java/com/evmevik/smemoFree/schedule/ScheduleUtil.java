/*
 * Calendar arithmetic on int year, month and day values. getDayDifference counts days between two
 * dates. getFirstWeekday and getDayOfWeek turn that count into a weekday from 1 to 7. The week
 * methods convert between a day of month and the zero-based occurrence of its weekday.
 */
package com.evmevik.smemoFree.schedule;

public class ScheduleUtil {

    /**
     * Each date becomes days since year one, plus leap days of earlier years, plus one past
     * February of a leap year. The two counts are then subtracted. Any year outside 1900 to 2400
     * gives 0.
     */
    static int getDayDifference(int wStartYear, int wStartMonth, int wStartDay, int wEndYear, int wEndMonth, int wEndDay) {
        if (wStartYear > 2400 || wStartYear < 1900 || wEndYear > 2400 || wEndYear < 1900)
            return 0;
        // Days before each month of a common year; month 13 wraps to index 0.
        int[] monthDays = {0, 0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        int n = ((wStartYear - 1) / 4 - (wStartYear - 1) / 100 + (wStartYear - 1) / 400);
        int m = ((wEndYear - 1) / 4 - (wEndYear - 1) / 100 + (wEndYear - 1) / 400);
        int a = (wStartYear - 1) * 365 + monthDays[wStartMonth % 13] + wStartDay;
        int b = (wEndYear - 1) * 365 + monthDays[wEndMonth % 13] + wEndDay;
        if (wStartMonth > 2 && (wStartYear % 4 == 0 && (wStartYear % 100 != 0 || wStartYear % 400 == 0))) ++a;
        if (wEndMonth > 2 && (wEndYear % 4 == 0 && (wEndYear % 100 != 0 || wEndYear % 400 == 0))) ++b;
        return b + m - (a + n);
    }

    static int getDaysInMonth(int year, int month) {
        if (month == 2) {
            if (year % 4 == 0 && (year % 100 != 0 || year % 400 == 0)) return 29;
            return 28;
        } else {
            int[] monthDays = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
            return monthDays[month - 1];
        }
    }

    /**
     * Returns the day of month of the zero-based nOrder-th nWeek. With the month starting on
     * weekday 3 and nWeek 2, nOrder 0 gives 0*7 + 4 + 2 + 1 = 7.
     */
    static int getWeekOffset(int nYear, int nMonth, int nWeek, int nOrder) {
        int firstWeek = getFirstWeekday(nYear, nMonth);
        int nDate;
        if (firstWeek > nWeek)
            nDate = Math.max(1, nOrder * 7 + (7 - firstWeek) + nWeek + 1);
        else
            nDate = Math.max(1, (nOrder - 1) * 7 + (7 - firstWeek) + nWeek + 1);
        return nDate;
    }

    /**
     * The base is day 0 of January 1900, one day before Monday 1 January 1900. So a Monday gives 1
     * % 7 + 1 = 2, and the scale runs from Sunday 1 to Saturday 7.
     */
    static int getFirstWeekday(int year, int month) {
        return (getDayDifference(1900, 1, 0, year, month, 1) % 7) + 1;
    }

    // order, 0 => 1st week, 1 => 2nd week, 2 => 3rd week, 3 => 4th week, 4 => 5th week
    // return, 0 => 1st week, 1 => 2nd week, 2 => 3rd week, 3 => 4th week(real), 4 => 5th week(imaginary)
    static int getLastWeekIndex(int nYear, int nMonth, int nWeek, int nOrder) {
        // Orders 0 to 3 pass through; order 4 stays 4 only if that day fits in the month, else it
        // becomes 3.
        if (nOrder < 4) return nOrder;
        int nEndDate = ScheduleUtil.getDaysInMonth(nYear, nMonth);
        return ScheduleUtil.getWeekOffset(nYear, nMonth, nWeek, 4) > nEndDate ? 3 : 4;
    }

    public static int getDayOfWeek(int nYear, int nMonth, int nDay) {
        return (getDayDifference(1900, 1, 0, nYear, nMonth, nDay) % 7) + 1;
    }

    /**
     * (firstWeek + nDay - 2) / 7 is the day's row in a Sunday-start grid. One is subtracted when
     * the first row lacks that weekday: firstWeek 3, Monday (2) on day 7 gives 8 / 7 - 1 = 0.
     */
    public static int getWeekOrder(int nYear, int nMonth, int nDay, int nWeekOfDay) {
        int firstWeek = getFirstWeekday(nYear, nMonth);
        if (firstWeek > nWeekOfDay)
            return (firstWeek + nDay - 2) / 7 - 1;
        return (firstWeek + nDay - 2) / 7;
    }
}
