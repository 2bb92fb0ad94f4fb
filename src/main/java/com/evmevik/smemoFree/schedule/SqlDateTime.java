/*
 * Mutable local date-time held as short fields. It moves between three forms: the 19-character
 * "yyyy-MM-dd HH:mm:ss" string, a 12-byte ByteBuffer record and LocalDateTime for arithmetic.
 * dayTotal_Simple caches the date as a yyyymmdd int. Constructors, string parsing, setDate,
 * addMinute and the copy methods keep it in step, while readFrom, addDay and direct field writes
 * leave it stale until calcDayTotal_Simple runs.
 */
package com.evmevik.smemoFree.schedule;

import android.icu.util.TimeZone;

import java.nio.ByteBuffer;
import java.time.LocalDateTime;

public class SqlDateTime {
    public short wSecond;
    public short wYear;                       // year
    public short wMonth;                      // month of year (January is 1)
    public short wDay;              // day of month (first day of month is 1)
    public short wHour;                       // hour of day (midnight is 0)
    public short wMinute;                     //minute of hour
    public static String strAm = "AM";
    public static String strPm = "PM";

    /**
     * For example, year 2000, month 1, day 1 packs to 20000101, which sorts in date order.
     */
    public int dayTotal_Simple = 20000101;

    /**
     * These treat every month as 31 days and every year as 372 days (372 * 1440 = 535680 minutes).
     * getAllMinuteTotal therefore gives an ordering key, not true elapsed minutes.
     */
    static int minutesPerYear = 535680;
    static int minutesPerMonth = 44640;
    static int minutesPerDay = 1440;
    static int daysPerYear = 372;
    static int daysPerMonth = 31;

    public static int calcDayTotal_Simple(int y, int m, int d) {
        return y * 10000 + m * 100 + d;
    }

    public SqlDateTime() {
        wSecond = 0;
        wYear = 2000;
        wMonth = 1;
        wDay = 1;
        // The default time is noon, unlike the other constructors, which start at 00:00.
        wHour = 12;
        wMinute = 0;

        dayTotal_Simple = calcDayTotal_Simple(wYear, wMonth, wDay);
    }

    public SqlDateTime(String dateStr) {
        dayTotal_Simple = 0;
        wYear = 2000;
        wMonth = 1;
        wDay = 1;
        wHour = 0;
        wMinute = 0;
        wSecond = 0;
        // Any length other than 19 keeps 2000-01-01 00:00 with dayTotal_Simple 0. Seconds are
        // never parsed.
        if (dateStr.length() != 19) return;
        wYear = Short.parseShort(dateStr.substring(0, 4));
        wMonth = Short.parseShort(dateStr.substring(5, 7));
        wDay = Short.parseShort(dateStr.substring(8, 10));
        wHour = Short.parseShort(dateStr.substring(11, 13));
        wMinute = Short.parseShort(dateStr.substring(14, 16));
        calcDayTotal_Simple();
    }

    public SqlDateTime(SqlDateTime dateTime) {
        dayTotal_Simple = 0;
        wYear = 2000;
        wMonth = 1;
        wDay = 1;
        wHour = 0;
        wMinute = 0;
        wSecond = 0;
        // wSecond is not copied and stays 0.
        wYear = dateTime.wYear;
        wMonth = dateTime.wMonth;
        wDay = dateTime.wDay;
        wHour = dateTime.wHour;
        wMinute = dateTime.wMinute;
        dayTotal_Simple = dateTime.dayTotal_Simple;
    }

    /**
     * Reads six shorts in the exact order writeTo writes them; dayTotal_Simple is not recomputed.
     */
    void readFrom(ByteBuffer bufBuffer) {
        wYear = bufBuffer.getShort();
        wMonth = bufBuffer.getShort();
        wDay = bufBuffer.getShort();
        wHour = bufBuffer.getShort();
        wMinute = bufBuffer.getShort();
        wSecond = bufBuffer.getShort();
    }

    /**
     * Rolls over month and year through getDaysInMonth; dayTotal_Simple is left unchanged.
     */
    public void addDay() {
        wDay++;
        if (ScheduleUtil.getDaysInMonth(wYear, wMonth) < wDay) {
            wDay = 1;
            wMonth++;
            if (wMonth > 12) {
                wMonth = 1;
                wYear++;
            }
        }
    }

    public void addMinute(int nAddMinute) {
        // LocalDateTime handles rollover across days, months and years and accepts negative
        // amounts. It throws DateTimeException if the current fields are not a valid date-time.
        LocalDateTime dateTime = LocalDateTime.of(wYear, wMonth, wDay, wHour, wMinute, wSecond);
        dateTime = dateTime.plusMinutes(nAddMinute);
        wYear = (short)dateTime.getYear();
        wMonth = (short)dateTime.getMonthValue();
        wDay = (short)dateTime.getDayOfMonth();
        wHour = (short)dateTime.getHour();
        wMinute = (short)dateTime.getMinute();
        calcDayTotal_Simple();
    }

    void writeTo(ByteBuffer bufBuffer) {
        bufBuffer.putShort(wYear);
        bufBuffer.putShort(wMonth);
        bufBuffer.putShort(wDay);
        bufBuffer.putShort(wHour);
        bufBuffer.putShort(wMinute);
        bufBuffer.putShort(wSecond);
    }

    /**
     * All six fields are compared; dayTotal_Simple is ignored.
     */
    boolean isSameAs(SqlDateTime date) {
        if (wYear != date.wYear) return false;
        if (wMonth != date.wMonth) return false;
        if (wDay != date.wDay) return false;
        if (wHour != date.wHour) return false;
        if (wMinute != date.wMinute) return false;
        return wSecond == date.wSecond;
    }

    public void copyDateFrom(SqlDateTime dateTime) {
        wYear = dateTime.wYear;
        wMonth = dateTime.wMonth;
        wDay = dateTime.wDay;
        dayTotal_Simple = dateTime.dayTotal_Simple;
    }

    /**
     * Same as copyValueFrom except that wSecond keeps its own value.
     */
    public void copyFrom(SqlDateTime dateTime) {
        wYear = dateTime.wYear;
        wMonth = dateTime.wMonth;
        wDay = dateTime.wDay;
        wHour = dateTime.wHour;
        wMinute = dateTime.wMinute;
        dayTotal_Simple = dateTime.dayTotal_Simple;
    }

    public void copyTimeFrom(SqlDateTime dateTime) {
        wHour = dateTime.wHour;
        wMinute = dateTime.wMinute;
        wSecond = dateTime.wSecond;
    }

    public void copyValueFrom(SqlDateTime dateTime) {
        wYear = dateTime.wYear;
        wMonth = dateTime.wMonth;
        wDay = dateTime.wDay;
        wHour = dateTime.wHour;
        wMinute = dateTime.wMinute;
        wSecond = dateTime.wSecond;
        dayTotal_Simple = dateTime.dayTotal_Simple;
    }

    public String dbString() {
        // For four-digit years this yields the 19-character layout that fromString and the string
        // constructor read.
        return String.format("%02d-%02d-%02d %02d:%02d:%02d", wYear, wMonth, wDay, wHour, wMinute, wSecond);
    }

    public void fromString(String str) {
        // Input of the wrong length is ignored silently. wSecond keeps its old value, and a
        // non-numeric field throws NumberFormatException.
        if (str.length() != 19) return;
        wYear = Short.parseShort(str.substring(0, 4));
        wMonth = Short.parseShort(str.substring(5, 7));
        wDay = Short.parseShort(str.substring(8, 10));
        wHour = Short.parseShort(str.substring(11, 13));
        wMinute = Short.parseShort(str.substring(14, 16));
        calcDayTotal_Simple();
    }

    public int getAllMinuteTotal() {
        // Year 2000, month 1, day 1 at 00:00 gives 1071360000 + 44640 + 1440 = 1071406080.
        return wYear * minutesPerYear + wMonth * minutesPerMonth + wDay * minutesPerDay + wHour * 60 + wMinute;
    }
    public static int getAllMinuteTotal(LocalDateTime dateTime) {
        return dateTime.getYear() * minutesPerYear + dateTime.getMonthValue() * minutesPerMonth + dateTime.getDayOfMonth() * minutesPerDay + dateTime.getHour() * 60 + dateTime.getMinute();
    }

    public int getDayMinuteTotal() { return wHour * 60 + wMinute; }
    public int getDayTotal_Simple() { return dayTotal_Simple; }
    public void calcDayTotal_Simple() { dayTotal_Simple = calcDayTotal_Simple(wYear, wMonth, wDay); }
    public long getUtcInt() {
        // getRawOffset excludes daylight saving. An offset of +9 hours moves local 09:30 back to
        // 00:30, and the result is packed as yyyyMMddHHmm.
        long nZoneBias = TimeZone.getDefault().getRawOffset();
        LocalDateTime dateTime = LocalDateTime.of(wYear, wMonth, wDay, wHour, wMinute, wSecond);
        dateTime = dateTime.plusSeconds(-nZoneBias/1000L);

        return dateTime.getYear() * 100000000L + dateTime.getMonthValue() * 1000000L + dateTime.getDayOfMonth() * 10000L
                + dateTime.getHour()*100+dateTime.getMinute();
    }

    public void setDate(int year, int month, int day) {
        wYear = (short) year;
        wMonth = (short) month;
        wDay = (short) day;
        calcDayTotal_Simple();
    }

    /**
     * Leaves wSecond and dayTotal_Simple untouched.
     */
    public void setTime(int hour, int minute) {
        wHour = (short) hour;
        wMinute = (short) minute;
    }

    public String toDateString() {
        return String.format("%02d-%02d-%02d", wYear, wMonth, wDay);
    }

    public String toDateTimeString() {
        // Uses a 12-hour clock: hour 0 shows AM 12, 12 shows PM 12 and 13 shows PM 1. strAm and
        // strPm are static, so changing them affects every instance.
        if (wHour == 0) return String.format("%d-%02d-%02d %s %2d:%02d", wYear, wMonth, wDay, strAm, 12, wMinute);
        else if (wHour == 12) return String.format("%d-%02d-%02d %s %2d:%02d", wYear, wMonth, wDay, strPm, 12, wMinute);
        else if (wHour < 12) return String.format("%d-%02d-%02d %s %2d:%02d", wYear, wMonth, wDay, strAm, wHour, wMinute);
        return String.format("%d-%02d-%02d %s %2d:%02d", wYear, wMonth, wDay, strPm, wHour % 12, wMinute);
    }

    public String toTimeString() {
        if (wHour == 0) return String.format("%s %2d:%02d", strAm, 12, wMinute);
        else if (wHour == 12) return String.format("%s %2d:%02d", strPm, 12, wMinute);
        else if (wHour < 12) return String.format("%s %2d:%02d", strAm, wHour, wMinute);
        return String.format("%s %2d:%02d", strPm, wHour % 12, wMinute);
    }
}
