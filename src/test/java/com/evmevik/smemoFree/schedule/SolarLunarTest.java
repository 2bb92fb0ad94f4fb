/*
 * Checks SolarLunar's conversions between solar and lunar dates around a lunar new year and a leap
 * month. It also checks that conversions return bOk false for dates before the table starts and
 * for impossible solar dates.
 */
package com.evmevik.smemoFree.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SolarLunarTest {

    /**
     * The fields are read only after bOk is confirmed true.
     */
    private static void assertLunar(SLDate d, int year, int month, int day, boolean leap) {
        assertTrue(d.bOk);
        assertEquals(year, d.year);
        assertEquals(month, d.month);
        assertEquals(day, d.day);
        assertEquals(leap, d.leap);
    }

    @Test
    public void solarToLunarAcrossNewYearAndLeapMonth() {
        assertLunar(SolarLunar.Solar2Lunar(2024, 2, 10, 12), 2024, 1, 1, false);
        // 9 February 2024 is the day before the lunar new year, so it falls on day 30 of month 12
        // of lunar 2023.
        assertLunar(SolarLunar.Solar2Lunar(2024, 2, 9, 12), 2023, 12, 30, false);
        // 2023 has a leap second month.
        assertLunar(SolarLunar.Solar2Lunar(2023, 3, 22, 12), 2023, 2, 1, true);
        // The same lunar month number gives 20 February without the leap flag and 22 March with
        // it.
        assertLunar(SolarLunar.Solar2Lunar(2023, 2, 20, 12), 2023, 2, 1, false);
    }

    @Test
    public void lunarToSolarInvertsIt() {
        SLDate d = SolarLunar.Lunar2Solar(2023, 2, 1, 12, true);
        assertEquals(2023, d.year);
        assertEquals(3, d.month);
        assertEquals(22, d.day);
    }

    @Test
    public void datesOutsideTheTableAreRefused() {
        assertFalse(SolarLunar.Solar2Lunar(1890, 5, 1, 12).bOk);
        // 1891 before the table's first lunar new year, 9 February.
        assertFalse(SolarLunar.Solar2Lunar(1891, 1, 20, 12).bOk);
        // 30 February does not exist, so the conversion refuses it rather than rolling over into
        // March.
        assertFalse(SolarLunar.Solar2Lunar(2024, 2, 30, 12).bOk);
    }
}
