/*
 * Paints a calendar day cell as a line background span. The cell text carries only the month and
 * day; the year is inferred from ScheduleManager's visible month, and everything else comes from
 * ScheduleManager's static state and the DaySchedule it returns. Layers go on in order: a
 * selection or today disc, an optional lifestyle icon, category dots, a short caption, and last
 * the day number in a colour chosen by flags and mode. The passed paint is changed throughout and
 * left transparent at the end.
 */
package com.evmevik.smemoFree.schedule;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.style.LineBackgroundSpan;

public class DayViewRender implements LineBackgroundSpan {
    public static final float DEFAULT_RADIUS = 4f;

    private final float dotRadius;
    private final int markColor;
    /**
     * Width of ".." at the caption text size, measured once and shared by all instances; -1 means
     * not yet measured.
     */
    private static float ellipsisWidth = -1;
    /**
     * Indexed by icon number minus ICON_LIFESTYLE_START, so icons[0] is drawn for icon 30.
     */
    Bitmap icons[];

    public DayViewRender(Bitmap i[]) {
        dotRadius = DEFAULT_RADIUS;
        markColor = Color.RED;
        icons = i;
    }

    int index = 0;

    @Override
    public void drawBackground(Canvas canvas, Paint paint, int left, int right, int top, int baseline, int bottom,
                               CharSequence text, int start, int end, int lnum) {
        if(lnum != 0)
            return;

        int color = paint.getColor();
        int alpha = paint.getAlpha();

        float above_text_ypos = 2* ScheduleManager.SCALE;

        // text holds the month (2 digits) followed by the day (2 digits)
        int m = Integer.parseInt(text.subSequence(0, 2).toString());
        int day = Integer.parseInt(text.subSequence(2, 4).toString());
        // A cell from a neighbouring month goes into the adjacent year: with VISIBLE_MONTH 11 and
        // cell month 1 the year is VISIBLE_YEAR + 1; with VISIBLE_MONTH 2 and cell month 12 it is
        // VISIBLE_YEAR - 1.
        int y = ScheduleManager.VISIBLE_YEAR;
        if(ScheduleManager.VISIBLE_MONTH >= 9 && m <= 3)
            y = ScheduleManager.VISIBLE_YEAR + 1;
        else if(ScheduleManager.VISIBLE_MONTH <= 3 && m > 9)
            y = ScheduleManager.VISIBLE_YEAR - 1;
        boolean is_selected = false;
        boolean is_today = false;

        if((y == ScheduleManager.SELECT_YEAR && m == ScheduleManager.SELECT_MONTH && day == ScheduleManager.SELECT_DAY)) {
            is_selected = true;
        }
        if((y == ScheduleManager.TODAY_YEAR && m == ScheduleManager.TODAY_MONTH && day == ScheduleManager.TODAY_DAY)) {
            is_today = true;
        }

        // Selection wins over today when both hold; the disc is centred with radius 96% of bottom,
        // e.g. bottom 50 gives 48.
        if(is_selected) {
            paint.setColor(Color.argb(255, 56,120,212));
            canvas.drawCircle((left + right) / 2, (top + bottom) / 2, (int)(bottom * 0.96), paint);
        }
        else if(is_today) {
            paint.setColor(Color.argb(255, 183,63,51));
            canvas.drawCircle((left + right) / 2, (top + bottom) / 2, (int)(bottom * 0.96), paint);
        }

        String t = null;
        paint.setTextAlign(Paint.Align.CENTER);

        DaySchedule ds = ScheduleManager.getDaySchedule(y, m, day, false);

        int displayIcon = ds.getDisplayIcon();
        // The icon is drawn at the cell's top-left corner only when its number minus
        // ICON_LIFESTYLE_START indexes the supplied bitmaps; other numbers draw nothing.
        if(displayIcon >= 0) {
            int idx = displayIcon - IconType.ICON_LIFESTYLE_START;
            if(idx >= 0 && idx < icons.length)
                canvas.drawBitmap(icons[idx], left, top, paint);
        }
        t = ds.getDisplayText(is_selected, is_today);

        // On the selected or today cell the caption becomes the lunar date, e.g. lunarLabel
        // followed by "3.15", and the schedule's source is set to 1.
        if(is_selected || is_today) {
            SLDate date = SolarLunar.Solar2Lunar(y, m, day, 12);
            if(date.leap)
                t = String.format("%s %d.%d", MonthSchedule.leapLabel, date.month, date.day);
            else
                t = String.format("%s %d.%d", MonthSchedule.lunarLabel, date.month, date.day);
            ds.source = 1;
        }

        boolean text_drawn = false;
        boolean bullet_drawn = false;

        if(t != null && t.length() > 0)
            text_drawn = true;

        // Flags 0 and 1 both give the red dot and flag 2 the grey diary dot; flag 3 is read later
        // to colour the day number.
        boolean[] flags = ds.getCategoryFlags();
        if(flags != null) {
            boolean has_bullet = false;

            if (flags[0] || flags[1])
                has_bullet = true;
            boolean diary = flags[2];
            if (has_bullet || diary) {
                // Dots sit one line-descent below bottom, or two when a caption is drawn, then
                // rise by 2*SCALE; e.g. bottom 60, baseline 50 with a caption gives 80 - 2*SCALE.
                float ypos = bottom;
                if (text_drawn)
                    ypos += (bottom - baseline) * 2;
                else
                    ypos += bottom - baseline;

                if (has_bullet && diary) {
                    if (is_selected || is_today)
                        paint.setColor(Color.WHITE);
                    else
                        paint.setColor(Color.RED);
                    // When both kinds are shown, each dot is shifted a twelfth of the cell width
                    // from centre, e.g. 10 pixels either side in a 120-pixel cell.
                    canvas.drawCircle((left + right) / 2 - ((right - left) / 12), ypos - above_text_ypos, dotRadius, paint);
                    if (is_selected || is_today)
                        paint.setColor(Color.WHITE);
                    else
                        paint.setColor(Color.GRAY);
                    canvas.drawCircle((left + right) / 2 + ((right - left) / 12), ypos - above_text_ypos, dotRadius, paint);
                } else if (has_bullet) {
                    if (is_selected || is_today)
                        paint.setColor(Color.WHITE);
                    else
                        paint.setColor(Color.RED);
                    canvas.drawCircle((left + right) / 2, ypos - above_text_ypos, dotRadius, paint);
                } else if (diary) {
                    if (is_selected || is_today)
                        paint.setColor(Color.WHITE);
                    else
                        paint.setColor(Color.GRAY);
                    canvas.drawCircle((left + right) / 2, ypos - above_text_ypos, dotRadius, paint);
                }

                bullet_drawn = true;
            }
        }

        if(text_drawn) {
            float textSize = paint.getTextSize();
            // The caption has its own size; the old size is restored afterwards so the day number
            // keeps the span's size.
            paint.setTextSize(ScheduleManager.LUNAR_TEXT_SIZE);

            float adj = 1.0f;
            // An incoming colour of 0xFFB2B2B2 scales the caption alpha to 40%, e.g. 156 becomes
            // 62.
            if(color == 0xFFB2B2B2)
                adj = 0.4f;

            if(is_selected || is_today)
                paint.setColor(Color.argb((int)(adj * 156), 255, 255, 255));
            else if(ds.source == 0)
                paint.setColor(Color.argb((int)(adj * 240), 96, 96, 128));
            else
                paint.setColor(Color.argb((int)(adj * 255), 0xb0, 0xb0, 0xb0));

            if(ellipsisWidth < 0)
                ellipsisWidth = paint.measureText("..");
            float twx = paint.measureText(t);
            int xsize = right - left;
            // A caption narrower than the cell minus 2 is drawn whole. Otherwise prefixes of
            // length 5, 7, 9 and so on are measured until one exceeds the width left after "..",
            // and the prefix two characters shorter is drawn with ".." added. For example, if the
            // 9-character prefix is too wide, the first 7 characters are drawn.
            if(twx < xsize-2)
                canvas.drawText(t, (left + right) / 2, bottom + bottom - baseline - above_text_ypos, paint);
            else {
                int i=5;
                int len = t.length();
                for(;i<len;i+=2) {
                    String z = t.substring(0,i);
                    float w = paint.measureText(z);
                    if(w > xsize - ellipsisWidth) {
                        canvas.drawText(t.substring(0, i - 2) + "..", (left + right) / 2, bottom + bottom - baseline - above_text_ypos, paint);
                        break;
                    }
                }

                // Reached only when no prefix overflowed; the first five characters are then drawn
                // with "..".
                if(i >= len)
                    canvas.drawText(t.substring(0,5)+"..", (left + right) / 2, bottom + bottom - baseline - above_text_ypos, paint);
            }


            paint.setTextSize(textSize);
        }

        // The same dimmed colour forces the day number's alpha to 96.
        if(color == 0xFFB2B2B2)
            alpha = 96;
        if(is_selected || is_today)
            paint.setColor(Color.WHITE);
        else {
            boolean bgsetted = false;
            // Flag 3 overrides the mode; mode 1 gives red and mode 7 gives blue, and any other
            // mode keeps the incoming colour.
            if(flags != null && flags[3] == true) {
                paint.setColor(Color.argb(alpha, 255, 0, 0));
                bgsetted = true;
            } else {
                switch ((int) (ds.mode)) {
                    case 1:
                        paint.setColor(Color.argb(alpha, 232, 32, 32));
                        bgsetted = true;
                        break;
                    case 7:
                        paint.setColor(Color.argb(alpha, 16, 96, 232));
                        bgsetted = true;
                        break;
                }
            }
            if (bgsetted == false)
                paint.setColor(color);
        }

        String dayText = String.valueOf(day);
        // The number is raised by 3*SCALE when a caption or dot sits beneath it.
        if(text_drawn || bullet_drawn)
            canvas.drawText(dayText, (left + right) / 2, baseline - 3 * ScheduleManager.SCALE, paint);
        else
            canvas.drawText(dayText, (left + right) / 2, baseline, paint);

        // Leaves the paint fully transparent for whatever draws with it next.
        paint.setColor(0);
    }
}
