/*
 * Calendar decorator that applies to every day and, each time a day view is decorated, attaches a
 * new DayViewRender span built from the same bitmap array.
 */
package com.evmevik.smemoFree.schedule;

import android.graphics.Bitmap;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

// 일정/쪽지/기념일 등의 캘린더각 날자마다 표시를 위한 decorator 클래스
public class DayViewDecorator implements com.prolificinteractive.materialcalendarview.DayViewDecorator {
    Bitmap[] bitmaps;

    public DayViewDecorator(Bitmap[] bitmaps) {
        this.bitmaps = bitmaps;
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return true;
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.addSpan(new DayViewRender(bitmaps));
    }
}
