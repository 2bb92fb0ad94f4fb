/*
 * Formats a calendar day as a four-digit month-day label, adding one to getMonth().
 */
package com.evmevik.smemoFree.schedule;

import androidx.annotation.NonNull;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.format.DayFormatter;

import java.time.format.DateTimeFormatter;

public class SMemoDayFormatter implements DayFormatter {

    private DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy/MM/dd");

    @NonNull
    @Override
    public String format(@NonNull CalendarDay day) {
        // For example, getMonth() 2 and getDay() 5 give "0305".
        return String.format("%02d%02d", day.getMonth() + 1, day.getDay());
    }
}
