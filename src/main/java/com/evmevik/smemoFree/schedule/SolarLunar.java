/*
 * Converts dates between the Gregorian calendar and a table-driven lunar calendar for years 1891
 * to 2060, returning each result in an SLDate. Both directions turn the input date into a day
 * count from a fixed start. They then walk either the lunarInfo month codes or the solar month
 * lengths, subtracting whole years and months until the count fits inside one month. The static
 * monthDays and yearDays arrays are shared scratch state. Each conversion writes February's
 * length, and Solar2Lunar also writes the year lengths, before reading them in the same call.
 */
package com.evmevik.smemoFree.schedule;

public class SolarLunar {

	/**
	 * Solar month lengths with index 0 for January; February's 0 is a placeholder that
	 * setFebruaryDays or Lunar2Solar overwrite with 28 or 29 before any read.
	 */
	static int[] monthDays = { 31, 0, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
    // Per lunar year from 1891: 1 = 29-day month, 2 = 30-day month,
    // 3..6 = month followed by a leap month (29/29, 29/30, 30/29, 30/30)
    static int[][] lunarInfo = {
        new int[] { 1, 2, 1, 2, 1, 2, 1, 2, 2, 1, 2, 2},
        new int[] { 1, 1, 2, 1, 1, 5, 2, 2, 1, 2, 2, 2},
        new int[] { 1, 1, 2, 1, 1, 2, 1, 2, 1, 2, 2, 2},
        new int[] { 1, 2, 1, 2, 1, 1, 2, 1, 2, 1, 2, 2},
        new int[] { 2, 1, 2, 1, 5, 1, 2, 1, 2, 1, 2, 1},
        new int[] { 2, 2, 2, 1, 2, 1, 1, 2, 1, 2, 1, 2},
        new int[] { 1, 2, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1},
        new int[] { 2, 1, 5, 2, 2, 1, 2, 1, 2, 1, 2, 1},
        new int[] { 2, 1, 2, 1, 2, 1, 2, 2, 1, 2, 1, 2},
        new int[] { 1, 2, 1, 1, 2, 1, 2, 5, 2, 2, 1, 2},
        new int[] { 1, 2, 1, 1, 2, 1, 2, 1, 2, 2, 2, 1},
        new int[] { 2, 1, 2, 1, 1, 2, 1, 2, 1, 2, 2, 2},
        new int[] { 1, 2, 1, 2, 3, 2, 1, 1, 2, 2, 1, 2},
        new int[] { 2, 2, 1, 2, 1, 1, 2, 1, 1, 2, 2, 1},
        new int[] { 2, 2, 1, 2, 2, 1, 1, 2, 1, 2, 1, 2},
        new int[] { 1, 2, 2, 4, 1, 2, 1, 2, 1, 2, 1, 2},
        new int[] { 1, 2, 1, 2, 1, 2, 2, 1, 2, 1, 2, 1},
        new int[] { 2, 1, 1, 2, 2, 1, 2, 1, 2, 2, 1, 2},
        new int[] { 1, 5, 1, 2, 1, 2, 1, 2, 2, 2, 1, 2},
        new int[] { 1, 2, 1, 1, 2, 1, 2, 1, 2, 2, 2, 1},
        new int[] { 2, 1, 2, 1, 1, 5, 1, 2, 2, 1, 2, 2},
        new int[] { 2, 1, 2, 1, 1, 2, 1, 1, 2, 2, 1, 2},
        new int[] { 2, 2, 1, 2, 1, 1, 2, 1, 1, 2, 1, 2},
        new int[] { 2, 2, 1, 2, 5, 1, 2, 1, 2, 1, 1, 2},
        new int[] { 2, 1, 2, 2, 1, 2, 1, 2, 1, 2, 1, 2},
        new int[] { 1, 2, 1, 2, 1, 2, 2, 1, 2, 1, 2, 1},
        new int[] { 2, 3, 2, 1, 2, 2, 1, 2, 2, 1, 2, 1},
        new int[] { 2, 1, 1, 2, 1, 2, 1, 2, 2, 2, 1, 2},
        new int[] { 1, 2, 1, 1, 2, 1, 5, 2, 2, 1, 2, 2},
        new int[] { 1, 2, 1, 1, 2, 1, 1, 2, 2, 1, 2, 2},
        new int[] { 2, 1, 2, 1, 1, 2, 1, 1, 2, 1, 2, 2},
        new int[] { 2, 1, 2, 2, 3, 2, 1, 1, 2, 1, 2, 2},
        new int[] { 1, 2, 2, 1, 2, 1, 2, 1, 2, 1, 1, 2},
        new int[] { 2, 1, 2, 1, 2, 2, 1, 2, 1, 2, 1, 1},
        new int[] { 2, 1, 2, 5, 2, 1, 2, 2, 1, 2, 1, 2},
        new int[] { 1, 1, 2, 1, 2, 1, 2, 2, 1, 2, 2, 1},
        new int[] { 2, 1, 1, 2, 1, 2, 1, 2, 2, 1, 2, 2},
        new int[] { 1, 5, 1, 2, 1, 1, 2, 2, 1, 2, 2, 2},
        new int[] { 1, 2, 1, 1, 2, 1, 1, 2, 1, 2, 2, 2},
        new int[] { 1, 2, 2, 1, 1, 5, 1, 2, 1, 2, 2, 1},
        new int[] { 2, 2, 2, 1, 1, 2, 1, 1, 2, 1, 2, 1},
        new int[] { 2, 2, 2, 1, 2, 1, 2, 1, 1, 2, 1, 2},
        new int[] { 1, 2, 2, 1, 6, 1, 2, 1, 2, 1, 1, 2},
        new int[] { 1, 2, 1, 2, 2, 1, 2, 2, 1, 2, 1, 2},
        new int[] { 1, 1, 2, 1, 2, 1, 2, 2, 1, 2, 2, 1},
        new int[] { 2, 1, 4, 1, 2, 1, 2, 1, 2, 2, 2, 1},
        new int[] { 2, 1, 1, 2, 1, 1, 2, 1, 2, 2, 2, 1},
        new int[] { 2, 2, 1, 1, 2, 1, 4, 1, 2, 2, 1, 2},
        new int[] { 2, 2, 1, 1, 2, 1, 1, 2, 1, 2, 1, 2},
        new int[] { 2, 2, 1, 2, 1, 2, 1, 1, 2, 1, 2, 1},
        new int[] { 2, 2, 1, 2, 2, 4, 1, 1, 2, 1, 2, 1},
        new int[] { 2, 1, 2, 2, 1, 2, 2, 1, 2, 1, 1, 2},
        new int[] { 1, 2, 1, 2, 1, 2, 2, 1, 2, 2, 1, 2},
        new int[] { 1, 1, 2, 4, 1, 2, 1, 2, 2, 1, 2, 2},
        new int[] { 1, 1, 2, 1, 1, 2, 1, 2, 2, 2, 1, 2},
        new int[] { 2, 1, 1, 2, 1, 1, 2, 1, 2, 2, 1, 2},
        new int[] { 2, 5, 1, 2, 1, 1, 2, 1, 2, 1, 2, 2},
        new int[] { 2, 1, 2, 1, 2, 1, 1, 2, 1, 2, 1, 2},
        new int[] { 2, 2, 1, 2, 1, 2, 3, 2, 1, 2, 1, 2},
        new int[] { 2, 1, 2, 2, 1, 2, 1, 1, 2, 1, 2, 1},
        new int[] { 2, 1, 2, 2, 1, 2, 1, 2, 1, 2, 1, 2},
        new int[] { 1, 2, 1, 2, 4, 2, 1, 2, 1, 2, 1, 2},
        new int[] { 1, 2, 1, 1, 2, 2, 1, 2, 2, 1, 2, 2},
        new int[] { 1, 1, 2, 1, 1, 2, 1, 2, 2, 1, 2, 2},
        new int[] { 2, 1, 4, 1, 1, 2, 1, 2, 1, 2, 2, 2},
        new int[] { 1, 2, 1, 2, 1, 1, 2, 1, 2, 1, 2, 2},
        new int[] { 2, 1, 2, 1, 2, 1, 1, 5, 2, 1, 2, 2},
        new int[] { 1, 2, 2, 1, 2, 1, 1, 2, 1, 2, 1, 2},
        new int[] { 1, 2, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1},
        new int[] { 2, 1, 2, 1, 2, 5, 2, 1, 2, 1, 2, 1},
        new int[] { 2, 1, 2, 1, 2, 1, 2, 2, 1, 2, 1, 2},
        new int[] { 1, 2, 1, 1, 2, 1, 2, 2, 1, 2, 2, 1},
        new int[] { 2, 1, 2, 3, 2, 1, 2, 1, 2, 2, 2, 1},
        new int[] { 2, 1, 2, 1, 1, 2, 1, 2, 1, 2, 2, 2},
        new int[] { 1, 2, 1, 2, 1, 1, 2, 1, 1, 2, 2, 1},
        new int[] { 2, 2, 5, 2, 1, 1, 2, 1, 1, 2, 2, 1},
        new int[] { 2, 2, 1, 2, 2, 1, 1, 2, 1, 2, 1, 2},
        new int[] { 1, 2, 2, 1, 2, 1, 5, 2, 1, 2, 1, 2},
        new int[] { 1, 2, 1, 2, 1, 2, 2, 1, 2, 1, 2, 1},
        new int[] { 2, 1, 1, 2, 2, 1, 2, 1, 2, 2, 1, 2},
        new int[] { 1, 2, 1, 1, 5, 2, 1, 2, 2, 2, 1, 2},
        new int[] { 1, 2, 1, 1, 2, 1, 2, 1, 2, 2, 2, 1},
        new int[] { 2, 1, 2, 1, 1, 2, 1, 1, 2, 2, 2, 1},
        new int[] { 2, 2, 1, 5, 1, 2, 1, 1, 2, 2, 1, 2},
        new int[] { 2, 2, 1, 2, 1, 1, 2, 1, 1, 2, 1, 2},
        new int[] { 2, 2, 1, 2, 1, 2, 1, 5, 2, 1, 1, 2},
        new int[] { 2, 1, 2, 2, 1, 2, 1, 2, 1, 2, 1, 1},
        new int[] { 2, 2, 1, 2, 1, 2, 2, 1, 2, 1, 2, 1},
        new int[] { 2, 1, 1, 2, 1, 6, 1, 2, 2, 1, 2, 1},
        new int[] { 2, 1, 1, 2, 1, 2, 1, 2, 2, 1, 2, 2},
        new int[] { 1, 2, 1, 1, 2, 1, 1, 2, 2, 1, 2, 2},
        new int[] { 2, 1, 2, 3, 2, 1, 1, 2, 2, 1, 2, 2},
        new int[] { 2, 1, 2, 1, 1, 2, 1, 1, 2, 1, 2, 2},
        new int[] { 2, 1, 2, 2, 1, 1, 2, 1, 1, 5, 2, 2},
        new int[] { 1, 2, 2, 1, 2, 1, 2, 1, 1, 2, 1, 2},
        new int[] { 1, 2, 2, 1, 2, 2, 1, 2, 1, 2, 1, 1},
        new int[] { 2, 1, 2, 2, 1, 5, 2, 2, 1, 2, 1, 2},
        new int[] { 1, 1, 2, 1, 2, 1, 2, 2, 1, 2, 2, 1},
        new int[] { 2, 1, 1, 2, 1, 2, 1, 2, 2, 1, 2, 2},
        new int[] { 1, 2, 1, 1, 5, 1, 2, 1, 2, 2, 2, 2},
        new int[] { 1, 2, 1, 1, 2, 1, 1, 2, 1, 2, 2, 2},
        new int[] { 1, 2, 2, 1, 1, 2, 1, 1, 2, 1, 2, 2},
        new int[] { 1, 2, 5, 2, 1, 2, 1, 1, 2, 1, 2, 1},
        new int[] { 2, 2, 2, 1, 2, 1, 2, 1, 1, 2, 1, 2},
        new int[] { 1, 2, 2, 1, 2, 2, 1, 5, 2, 1, 1, 2},
        new int[] { 1, 2, 1, 2, 2, 1, 2, 1, 2, 2, 1, 2},
        new int[] { 1, 1, 2, 1, 2, 1, 2, 2, 1, 2, 2, 1},
        new int[] { 2, 1, 1, 2, 3, 2, 2, 1, 2, 2, 2, 1},
        new int[] { 2, 1, 1, 2, 1, 1, 2, 1, 2, 2, 2, 1},
        new int[] { 2, 2, 1, 1, 2, 1, 1, 2, 1, 2, 2, 1},
        new int[] { 2, 2, 2, 3, 2, 1, 1, 2, 1, 2, 1, 2},
        new int[] { 2, 2, 1, 2, 1, 2, 1, 1, 2, 1, 2, 1},
        new int[] { 2, 2, 1, 2, 2, 1, 2, 1, 1, 2, 1, 2},
        new int[] { 1, 5, 2, 2, 1, 2, 1, 2, 1, 2, 1, 2},
        new int[] { 1, 2, 1, 2, 1, 2, 2, 1, 2, 2, 1, 1},
        new int[] { 2, 1, 2, 1, 2, 1, 5, 2, 2, 1, 2, 2},
        new int[] { 1, 1, 2, 1, 1, 2, 1, 2, 2, 2, 1, 2},
        new int[] { 2, 1, 1, 2, 1, 1, 2, 1, 2, 2, 1, 2},
        new int[] { 2, 2, 1, 1, 5, 1, 2, 1, 2, 1, 2, 2},
        new int[] { 2, 1, 2, 1, 2, 1, 1, 2, 1, 2, 1, 2},
        new int[] { 2, 1, 2, 2, 1, 2, 1, 1, 2, 1, 2, 1},
        new int[] { 2, 1, 6, 2, 1, 2, 1, 1, 2, 1, 2, 1},
        new int[] { 2, 1, 2, 2, 1, 2, 1, 2, 1, 2, 1, 2},
        new int[] { 1, 2, 1, 2, 1, 2, 1, 2, 5, 2, 1, 2},
        new int[] { 1, 2, 1, 1, 2, 1, 2, 2, 2, 1, 2, 1},
        new int[] { 2, 1, 2, 1, 1, 2, 1, 2, 2, 1, 2, 2},
        new int[] { 1, 2, 1, 2, 3, 2, 1, 2, 1, 2, 2, 2},
        new int[] { 1, 2, 1, 2, 1, 1, 2, 1, 2, 1, 2, 2},
        new int[] { 2, 1, 2, 1, 2, 1, 1, 2, 1, 2, 1, 2},
        new int[] { 2, 1, 2, 5, 2, 1, 1, 2, 1, 2, 1, 2},
        new int[] { 1, 2, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1},
        new int[] { 2, 1, 2, 1, 2, 2, 1, 2, 1, 2, 1, 2},
        new int[] { 1, 5, 2, 1, 2, 1, 2, 2, 1, 2, 1, 2},
        new int[] { 1, 2, 1, 1, 2, 1, 2, 2, 1, 2, 2, 1},
        new int[] { 2, 1, 2, 1, 1, 5, 2, 1, 2, 2, 2, 1},
        new int[] { 2, 1, 2, 1, 1, 2, 1, 2, 1, 2, 2, 2},
        new int[] { 1, 2, 1, 2, 1, 1, 2, 1, 1, 2, 2, 2},
        new int[] { 1, 2, 2, 1, 5, 1, 2, 1, 1, 2, 2, 1},
        new int[] { 2, 2, 1, 2, 2, 1, 1, 2, 1, 1, 2, 2},
        new int[] { 1, 2, 1, 2, 2, 1, 2, 1, 2, 1, 2, 1},
        new int[] { 2, 1, 5, 2, 1, 2, 2, 1, 2, 1, 2, 1},
        new int[] { 2, 1, 1, 2, 1, 2, 2, 1, 2, 2, 1, 2},
        new int[] { 1, 2, 1, 1, 2, 1, 2, 1, 2, 2, 5, 2},
        new int[] { 1, 2, 1, 1, 2, 1, 2, 1, 2, 2, 2, 1},
        new int[] { 2, 1, 2, 1, 1, 2, 1, 1, 2, 2, 1, 2},
        new int[] { 2, 2, 1, 2, 1, 4, 1, 1, 2, 1, 2, 2},
        new int[] { 2, 2, 1, 2, 1, 1, 2, 1, 1, 2, 1, 2},
        new int[] { 2, 2, 1, 2, 1, 2, 1, 2, 1, 1, 2, 1},
        new int[] { 2, 2, 1, 2, 5, 2, 1, 2, 1, 2, 1, 1},
        new int[] { 2, 1, 2, 2, 1, 2, 2, 1, 2, 1, 2, 1},
        new int[] { 2, 1, 1, 2, 1, 2, 2, 1, 2, 2, 1, 2},
        new int[] { 1, 5, 1, 2, 1, 2, 1, 2, 2, 2, 1, 2},
        new int[] { 1, 2, 1, 1, 2, 1, 1, 2, 2, 1, 2, 2},
        new int[] { 2, 1, 2, 1, 1, 2, 3, 2, 1, 2, 2, 2},
        new int[] { 2, 1, 2, 1, 1, 2, 1, 1, 2, 1, 2, 2},
        new int[] { 2, 1, 2, 2, 1, 1, 2, 1, 1, 2, 1, 2},
        new int[] { 2, 1, 2, 2, 4, 1, 2, 1, 1, 2, 1, 2},
        new int[] { 1, 2, 2, 1, 2, 2, 1, 2, 1, 2, 1, 1},
        new int[] { 2, 1, 2, 1, 2, 2, 1, 2, 2, 1, 2, 1},
        new int[] { 2, 1, 4, 1, 2, 1, 2, 2, 1, 2, 2, 1},
        new int[] { 2, 1, 1, 2, 1, 2, 1, 2, 1, 2, 2, 2},
        new int[] { 1, 2, 1, 1, 2, 1, 1, 6, 1, 2, 2, 2},
        new int[] { 1, 2, 1, 1, 2, 1, 1, 2, 1, 2, 2, 2},
        new int[] { 1, 2, 2, 1, 1, 2, 1, 1, 2, 1, 2, 2},
        new int[] { 1, 2, 2, 1, 2, 4, 1, 1, 2, 1, 2, 1},
        new int[] { 2, 2, 2, 1, 2, 1, 2, 1, 1, 2, 1, 2},
        new int[] { 1, 2, 2, 1, 2, 1, 2, 2, 1, 1, 2, 1},
        new int[] { 2, 1, 2, 4, 2, 1, 2, 1, 2, 2, 1, 1},
        new int[] { 2, 1, 2, 1, 2, 1, 2, 2, 1, 2, 2, 1},
        new int[] { 2, 1, 1, 2, 1, 1, 2, 2, 1, 2, 2, 1}
    };
    /**
     * Scratch table of whole lunar year lengths, index 0 for 1891, rewritten by each Solar2Lunar
     * call; its 170 slots match the 1891 to 2060 range both conversions check.
     */
    static int[] yearDays = new int[170];


	/**
	 * Converts a Gregorian date to a lunar date; x is not read. On out-of-range input the SLDate
	 * is returned as constructed, without bOk being set; otherwise day, month, year, leap and bOk
	 * are filled.
	 */
	public static SLDate Solar2Lunar(int year, int month, int day, int x) {
		int solarYear, solarMonth, solarDate, lunarYear, lunarMonth, lunarDate, spanDays;
		int regularDays = 0, leapDays = 0;
		boolean isLeapMonth = false;
		SLDate newDate= new SLDate();

		solarYear = year;
		solarMonth = month;
		solarDate = day;

        // Year and month are checked before anything uses them to index monthDays or lunarInfo.
        if (solarYear < 1891 || 2060 < solarYear || solarMonth < 1 || 12 < solarMonth)
        	return newDate;
		// February must be set for this year before the day check, because monthDays[1] holds
		// whatever the previous call left, or 0 before any call.
		setFebruaryDays(solarYear);
		if (solarDate < 1 || monthDays[solarMonth - 1] < solarDate)
			return newDate;

		// Day number counted from 1 January of year 1: full years, plus the leap days before this
		// year by the 4/100/400 rule, plus the day of the month; the loop below adds the preceding
		// months. Example: 1891-02-09 gives 689850 + 472 - 18 + 4 + 9 + 31 = 690348.
		spanDays = (solarYear - 1) * 365 + (solarYear - 1) / 4 - (solarYear - 1) / 100 + (solarYear - 1) / 400 + solarDate;
		for (int i = 0; i < solarMonth - 1; i++) {
			spanDays += monthDays[i];
		}
		// shift the day count so that it starts with the first lunar year of the table
		spanDays -= 690347;
		// After the shift, 1891-02-09 becomes 1, which maps to lunar 1891 month 1 day 1; any
		// earlier solar date falls to 0 or below and is rejected here.
		if (spanDays < 1)
			return newDate;

		// Each month code adds its length: 1 gives 29, 2 gives 30, 3 gives 58, 4 or 5 give 59, and
		// 6 gives 60, so a year's leap month is counted inside the code of the month it follows.
		// Entries are rebuilt up to index solarYear - 1891 on every call.
		for (lunarYear = 0; lunarYear < solarYear - 1890; lunarYear++) {
			yearDays[lunarYear] = 0;
			for (lunarMonth = 0; lunarMonth < 12; lunarMonth++) {
				yearDays[lunarYear] += (lunarInfo[lunarYear][lunarMonth] == 6 ? 60 :
					((lunarInfo[lunarYear][lunarMonth] == 4 || lunarInfo[lunarYear][lunarMonth] == 5) ? 59 :
					(lunarInfo[lunarYear][lunarMonth] == 3 ? 58 :
					(lunarInfo[lunarYear][lunarMonth] == 2 ? 30 :
					(lunarInfo[lunarYear][lunarMonth] == 1 ? 29 :
					0)))));
			}
		}
		// Whole lunar years are subtracted while the count exceeds that year's length, leaving
		// spanDays as the 1-based day within lunar year index lunarYear.
		for (lunarYear = 0; spanDays > yearDays[lunarYear]; lunarYear++) {
			spanDays -= yearDays[lunarYear];
		}
		// The loop has no exit condition; it ends only by break once the count fits inside a month
		// or its leap month.
		for (lunarMonth = 0; ; lunarMonth++) {
			int tempDays = lunarInfo[lunarYear][lunarMonth];
			if (tempDays <= 2) {
				// Codes 1 and 2 become 29 and 30 days by adding 28.
				tempDays += 28;
				if (spanDays <= tempDays)
					break;
				spanDays -= tempDays;
			} else {
				// the regular month comes first, then its leap month
				if (tempDays == 3) {
					regularDays = 29;
					leapDays = 29;
				} else if (tempDays == 4) {
					regularDays = 29;
					leapDays = 30;
				} else if (tempDays == 5) {
					regularDays = 30;
					leapDays = 29;
				} else if (tempDays == 6) {
					regularDays = 30;
					leapDays = 30;
				}
				// Example: with code 5 and 35 days left, 35 is more than the regular 30, so that
				// month is passed; the remaining 5 fits the 29-day leap month, giving day 5 of the
				// leap month.
				if (spanDays <= regularDays)
					break;
				spanDays -= regularDays;
				if (spanDays <= leapDays) {
					isLeapMonth = true;
	            	break;
				}
				spanDays -= leapDays;
			}
		}

		// The table row index and 0-based month become the calendar year and the 1-based month,
		// and the remaining count is the day.
		lunarYear += 1891;
		lunarMonth++;
		lunarDate = spanDays;
		if (solarYear % 400 != 0 && solarYear % 100 == 0 && solarYear % 4 != 0)
        	lunarDate--;

		// leap tells whether the day lies in the leap month that follows month.
		newDate.day = lunarDate;
		newDate.leap = isLeapMonth;
		newDate.month = lunarMonth;
		newDate.year = lunarYear;
		newDate.bOk = true;
        
		return newDate;
	}

	/**
	 *  阴历换阳历
	 * @param year 阴历年份
	 * @param month 阴历月份
	 * @param day 阴历日期
	 * @param x 阴历时辰（无用）
	 * @param isLeapMonth 是否为闰月
	 * @return SLDate类型数据
	 */
	static SLDate Lunar2Solar(int year, int month, int day, int x, boolean isLeapMonth) {
		int lunarYear, lunarMonth, lunarDate, solarYear, solarMonth, solarDate, tmp, spanDays;
		SLDate newDate= new SLDate();

		lunarYear = year;
		lunarMonth = month;
		lunarDate = day;

		if (lunarYear < 1891 || 2060 < lunarYear || lunarMonth < 1 || 12 < lunarMonth)
			return newDate;
		// The month's table code decides both whether a leap month exists and how many days the
		// requested month may have.
		tmp = lunarInfo[lunarYear - 1891][lunarMonth - 1];
		// Codes 1 and 2 have no leap month after them, so a leap request for such a month is
		// treated as a request for the regular month.
		if (tmp <= 2) {
			isLeapMonth = false;
		}
		tmp = 0;
		// For codes 3 to 6 the leap month is the second of the pair: codes 3 and 5 give it 29
		// days, codes 4 and 6 give it 30.
		if (isLeapMonth) {
			tmp = (lunarInfo[lunarYear - 1891][lunarMonth - 1] == 6 ? 30 :
				(lunarInfo[lunarYear - 1891][lunarMonth - 1] == 4 ? 30 :
				((lunarInfo[lunarYear - 1891][lunarMonth - 1] == 3 || lunarInfo[lunarYear - 1891][lunarMonth - 1] == 5) ? 29 :
				0)));
		} else {
			// Regular-month lengths: codes 1, 3 and 4 give 29 days, codes 2, 5 and 6 give 30.
			tmp = (lunarInfo[lunarYear - 1891][lunarMonth - 1] == 6 ? 30 :
				(lunarInfo[lunarYear - 1891][lunarMonth - 1] == 5 ? 30 :
				(lunarInfo[lunarYear - 1891][lunarMonth - 1] == 4 ? 29 :
				(lunarInfo[lunarYear - 1891][lunarMonth - 1] == 3 ? 29 :
				(lunarInfo[lunarYear - 1891][lunarMonth - 1] == 2 ? 30 :
				(lunarInfo[lunarYear - 1891][lunarMonth - 1] == 1 ? 29 :
				0))))));
		}
		// Day 0 passes only for month 1. With no leap month requested it lands one day before the
		// lunar new year; for example, 1891 month 1 day 0 gives count 39, which is 8 February
		// 1891.
		if (lunarDate < 1 || tmp < lunarDate) {
			if (lunarDate != 0 || lunarMonth != 1)
				return newDate;
		}

		// Day count from 1 January 1891: all lunar years before this one, then all months of this
		// year before the requested month, leap months included.
		spanDays = 0;
		for (solarYear = 0; solarYear < lunarYear - 1891; solarYear++) {
			for (lunarMonth = 0; lunarMonth < 12; lunarMonth++) {
				spanDays += (lunarInfo[solarYear][lunarMonth] == 6 ? 60 :
					((lunarInfo[solarYear][lunarMonth] == 4 || lunarInfo[solarYear][lunarMonth] == 5) ? 59 :
					(lunarInfo[solarYear][lunarMonth] == 3 ? 58 :
					(lunarInfo[solarYear][lunarMonth] == 2 ? 30 :
					(lunarInfo[solarYear][lunarMonth] == 1 ? 29 :
					0)))));
			}
		}
		// The bound uses the original month argument because lunarMonth was reused as a loop
		// index; after this loop lunarMonth equals month - 1, which the leap step below relies on.
		for (lunarMonth = 0; lunarMonth < month - 1; lunarMonth++) {
			spanDays += (lunarInfo[lunarYear - 1891][lunarMonth] == 6 ? 60 :
				((lunarInfo[lunarYear - 1891][lunarMonth] == 4 || lunarInfo[lunarYear - 1891][lunarMonth] == 5) ? 59 :
				(lunarInfo[lunarYear - 1891][lunarMonth] == 3 ? 58 :
				(lunarInfo[lunarYear - 1891][lunarMonth] == 2 ? 30 :
				(lunarInfo[lunarYear - 1891][lunarMonth] == 1 ? 29 :
				0)))));
        }
		// a leap month follows the regular month of the same number
		if (isLeapMonth) {
			// The regular month's length, 30 for codes 5 and 6 or 29 for codes 3 and 4, is added
			// so that the leap month's days come after it.
			spanDays += ((lunarInfo[lunarYear - 1891][lunarMonth] == 5 || lunarInfo[lunarYear - 1891][lunarMonth] == 6) ? 30 :
				((lunarInfo[lunarYear - 1891][lunarMonth] == 3 || lunarInfo[lunarYear - 1891][lunarMonth] == 4) ? 29 :
				0));
        }
		// lunar year 1891 starts 39 days after the solar new year
		spanDays += lunarDate + 39;

		// A year is common unless it is divisible by 400, or by 4 but not by 100. The loop ends
		// only by break, with tmp holding the length of the year found.
		for (solarYear = 1891; ; solarYear++) {
			tmp = (solarYear % 400 != 0 && (solarYear % 100 == 0 || solarYear % 4 != 0)) ? 365 : 366;
			if (spanDays <= tmp)
				break;
			spanDays -= tmp;
		}
		// The other eleven months sum to 337, so a 365-day year gives February 28 days and a
		// 366-day year gives 29.
		monthDays[1] = tmp - 337;
		// Example continued: 40 exceeds January's 31, leaving 9, which fits February, so the
		// result is 9 February 1891.
		for (solarMonth = 0; ; solarMonth++) {
			tmp = monthDays[solarMonth];
			if (spanDays <= tmp)
				break;
			spanDays -= tmp;
		}
		solarDate = spanDays;

		// Only day, month, year and bOk are set here; leap is left as constructed.
		newDate.day = solarDate;
		newDate.month = solarMonth + 1;
		newDate.year = solarYear;
		newDate.bOk = true;
        
		return newDate;
	}

	/**
	 * Sets February's slot in the shared monthDays array by the Gregorian leap rule: 1900 gives
	 * 28, while 1996 and 2000 give 29.
	 */
	static void setFebruaryDays(int y) {
		monthDays[1] = 28;
		if (y % 4 == 0) {
			if (y % 100 != 0 || y % 400 == 0)
			    monthDays[1] = 29;
		}
	}
}
