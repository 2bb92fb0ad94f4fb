/*
 * Turns one DaySchedule into ListView rows. Each row gets one of four layouts, a colored label, an
 * optional time or D-day tag, an icon, strike-through for done items and a secondary info line.
 * getView asks getItemViewType which layout to inflate, then derives color and time text, and then
 * calls getIconResource and setInfoText to fill the rest. setDaySchedule supplies the rows, and
 * setFragmentManager must be called before any delete button is tapped, because the click handler
 * shows its confirmation dialog through that manager. Apart from getCount and getScheduleItemEx,
 * the accessors read daySchedule directly, so they rely on the list asking only for positions
 * below getCount.
 */
package com.evmevik.smemoFree.schedule;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.evmevik.smemoFree.R;
import com.evmevik.smemoFree.fragment.CustomDialogFragment;

/**
 * BaseAdapter that recycles rows per view type, so every bind resets each property it touches
 * (clickability, visibility, paint flags, text size) instead of trusting the state left by a
 * previous item.
 */
public class ScheduleListViewAdapter   extends BaseAdapter {

    /**
     * Row layout kinds; they must stay within 0 to VIEW_TYPE_COUNT - 1, because the list keeps one
     * recycle pool per value returned by getItemViewType.
     */
    private static final int VIEW_TYPE_TIME = 0;
    private static final int VIEW_TYPE_ITEM = 1;
    private static final int VIEW_TYPE_DIARY = 2;
    private static final int VIEW_TYPE_DIARY_ICON = 3;
    private static final int VIEW_TYPE_COUNT = 4;

    /**
     * Stays null until setFragmentManager is called; only the delete button's click handler uses
     * it.
     */
    private FragmentManager fragmentManager = null;
    /**
     * Source of all rows; while it is null getCount reports 0, so the list asks for nothing.
     */
    private DaySchedule daySchedule = null;


    /**
     * Maps a stored icon number to a drawable: 1 to 24 select the 32-pixel set and 30 to 77 the
     * 64-pixel set. Every other value, including 0, 25 to 29 and anything above 77, falls back to
     * icon_32_00. Example: 45 gives icon_64_45, while 27 gives icon_32_00.
     */
    int getIconResource(int iconIndex){

        int resourceIndex = R.drawable.icon_32_00;
        switch(iconIndex){
            case 1: resourceIndex = R.drawable.icon_32_01;  break;
            case 2: resourceIndex = R.drawable.icon_32_02;  break;
            case 3: resourceIndex = R.drawable.icon_32_03;  break;
            case 4: resourceIndex = R.drawable.icon_32_04;  break;
            case 5: resourceIndex = R.drawable.icon_32_05;  break;
            case 6: resourceIndex = R.drawable.icon_32_06;  break;
            case 7: resourceIndex = R.drawable.icon_32_07;  break;
            case 8: resourceIndex = R.drawable.icon_32_08;  break;
            case 9: resourceIndex = R.drawable.icon_32_09;  break;
            case 10: resourceIndex = R.drawable.icon_32_10;  break;
            case 11: resourceIndex = R.drawable.icon_32_11;  break;
            case 12: resourceIndex = R.drawable.icon_32_12;  break;
            case 13: resourceIndex = R.drawable.icon_32_13;  break;
            case 14: resourceIndex = R.drawable.icon_32_14;  break;
            case 15: resourceIndex = R.drawable.icon_32_15;  break;
            case 16: resourceIndex = R.drawable.icon_32_16;  break;
            case 17: resourceIndex = R.drawable.icon_32_17;  break;
            case 18: resourceIndex = R.drawable.icon_32_18;  break;
            case 19: resourceIndex = R.drawable.icon_32_19;  break;
            case 20: resourceIndex = R.drawable.icon_32_20;  break;
            case 21: resourceIndex = R.drawable.icon_32_21;  break;
            case 22: resourceIndex = R.drawable.icon_32_22;  break;
            case 23: resourceIndex = R.drawable.icon_32_23;  break;
            case 24: resourceIndex = R.drawable.icon_32_24;  break;

            // The numbering jumps from 24 to 30 here, so 25 to 29 match no case and keep the
            // default.
            case 30: resourceIndex = R.drawable.icon_64_30; break;
            case 31: resourceIndex = R.drawable.icon_64_31; break;
            case 32: resourceIndex = R.drawable.icon_64_32; break;
            case 33: resourceIndex = R.drawable.icon_64_33; break;
            case 34: resourceIndex = R.drawable.icon_64_34; break;
            case 35: resourceIndex = R.drawable.icon_64_35; break;
            case 36: resourceIndex = R.drawable.icon_64_36; break;
            case 37: resourceIndex = R.drawable.icon_64_37; break;
            case 38: resourceIndex = R.drawable.icon_64_38; break;
            case 39: resourceIndex = R.drawable.icon_64_39; break;
            case 40: resourceIndex = R.drawable.icon_64_40; break;
            case 41: resourceIndex = R.drawable.icon_64_41; break;
            case 42: resourceIndex = R.drawable.icon_64_42; break;
            case 43: resourceIndex = R.drawable.icon_64_43; break;
            case 44: resourceIndex = R.drawable.icon_64_44; break;
            case 45: resourceIndex = R.drawable.icon_64_45; break;
            case 46: resourceIndex = R.drawable.icon_64_46; break;
            case 47: resourceIndex = R.drawable.icon_64_47; break;
            case 48: resourceIndex = R.drawable.icon_64_48; break;
            case 49: resourceIndex = R.drawable.icon_64_49; break;
            case 50: resourceIndex = R.drawable.icon_64_50; break;
            case 51: resourceIndex = R.drawable.icon_64_51; break;
            case 52: resourceIndex = R.drawable.icon_64_52; break;
            case 53: resourceIndex = R.drawable.icon_64_53; break;
            case 54: resourceIndex = R.drawable.icon_64_54; break;
            case 55: resourceIndex = R.drawable.icon_64_55; break;
            case 56: resourceIndex = R.drawable.icon_64_56; break;

            case 57: resourceIndex = R.drawable.icon_64_57; break;
            case 58: resourceIndex = R.drawable.icon_64_58; break;
            case 59: resourceIndex = R.drawable.icon_64_59; break;
            case 60: resourceIndex = R.drawable.icon_64_60; break;
            case 61: resourceIndex = R.drawable.icon_64_61; break;
            case 62: resourceIndex = R.drawable.icon_64_62; break;
            case 63: resourceIndex = R.drawable.icon_64_63; break;
            case 64: resourceIndex = R.drawable.icon_64_64; break;
            case 65: resourceIndex = R.drawable.icon_64_65; break;
            case 66: resourceIndex = R.drawable.icon_64_66; break;
            case 67: resourceIndex = R.drawable.icon_64_67; break;
            case 68: resourceIndex = R.drawable.icon_64_68; break;
            case 69: resourceIndex = R.drawable.icon_64_69; break;
            case 70: resourceIndex = R.drawable.icon_64_70; break;
            case 71: resourceIndex = R.drawable.icon_64_71; break;
            case 72: resourceIndex = R.drawable.icon_64_72; break;
            case 73: resourceIndex = R.drawable.icon_64_73; break;
            case 74: resourceIndex = R.drawable.icon_64_74; break;
            case 75: resourceIndex = R.drawable.icon_64_75; break;
            case 76: resourceIndex = R.drawable.icon_64_76; break;
            case 77: resourceIndex = R.drawable.icon_64_77; break;
        }

        return resourceIndex;
    }



    /**
     * Builds the secondary line from the schedule type, and the first matching branch wins. A type
     * no branch matches leaves the text empty. The empty text is still set at the end, so a
     * recycled row never keeps another item's info line.
     */
    void setInfoText(Context context, ScheduleItemEx scheduleItemEx, TextView view){

        String infoText= "";
        ScheduleItem scheduleItem = scheduleItemEx.scheduleItem;
        // Period items always show the date range, and they show the time range after it only when
        // isPeriodDayMinuteDiffer is true.
        if( scheduleItem.schedule_type == ScheduleType.SCH_PERIOD){

            if(  scheduleItem.isPeriodDayMinuteDiffer()){
                infoText = String.format("%s ~ %s   %s ~ %s",  scheduleItem.target_date.toDateString(), scheduleItem.end_date.toDateString(),
                        scheduleItem.target_date.toTimeString(), scheduleItem.end_date.toTimeString());
            }
            else{
                infoText = String.format("%s ~ %s", scheduleItem.target_date.toDateString(), scheduleItem.end_date.toDateString());
            }
        }
        else if( scheduleItem.schedule_type == ScheduleType.SCH_REPEAT){
            // Repeat items put the localized repeat label and the repeat_interval count in
            // parentheses before the dates, so the %d argument must stay an integer.
            if( scheduleItem.isPeriodDayMinuteDiffer()){
                infoText = String.format("%s(%d %s): %s ~ %s   %s ~ %s", context.getString(R.string.ScheduleType_Repeat),
                        scheduleItem.repeat_interval, context.getString(R.string.Repeat_Interval),
                         scheduleItem.target_date.toDateString(), scheduleItem.end_date.toDateString(),
                        scheduleItem.target_date.toTimeString(), scheduleItem.end_date.toTimeString());
            }
            else{
                infoText = String.format("%s(%d %s): %s ~ %s", context.getString(R.string.ScheduleType_Repeat),
                        scheduleItem.repeat_interval, context.getString(R.string.Repeat_Interval),
                        scheduleItem.target_date.toDateString(), scheduleItem.end_date.toDateString());
            }
        }
        else if( scheduleItem.schedule_type == ScheduleType.SCH_DDAY){

            // A nonzero sequence marks a row counted relative to the D-day (getView shows it as
            // D-n or D+n), so only the D-day label and the target date are shown.
            if( scheduleItemEx.sequence != 0){
                infoText = String.format("%s %s", context.getString(R.string.DDay), scheduleItem.target_date.toDateString());
            }
            else {
                // With sequence 0, text appears only when isPeriodAllMinuteDiffer is true. Start
                // and end on the same day (equal getDayTotal_Simple) show times only, and
                // different days show full date-times.
                if (scheduleItem.isPeriodAllMinuteDiffer()) {  // period time diff
                    if (scheduleItem.target_date.getDayTotal_Simple() == scheduleItem.end_date.getDayTotal_Simple()) {
                        infoText = String.format("%s ~ %s", scheduleItem.target_date.toTimeString(), scheduleItem.end_date.toTimeString());
                    } else {
                        infoText = String.format("%s ~ %s", scheduleItem.target_date.toDateTimeString(), scheduleItem.end_date.toDateTimeString());
                    }
                }
            }
        }
        else if( scheduleItem.schedule_type == ScheduleType.SCH_TARGET_DAY_ONE){   // onetime
            // One-day items show their label with a time range, or the bare label when
            // isPeriodDayMinuteDiffer is false.
            if( scheduleItem.isPeriodDayMinuteDiffer()){
                infoText = String.format("%s: %s ~ %s", context.getString(R.string.ScheduleType_OneDay),
                        scheduleItem.target_date.toTimeString(), scheduleItem.end_date.toTimeString());
            }
            else{
                infoText = context.getString(R.string.ScheduleType_OneDay);
            }
        }
        else if( scheduleItem.schedule_type == ScheduleType.SCH_TARGET_DAY
                && scheduleItem.time_type==TimeType.TIME_PERIOD  ){  // time diff

            // Only meeting-icon items with a non-empty location get the location prefix, and the
            // time range is appended after it with +=.
            if( scheduleItem.icon_index == IconType.ICON_MEETING
                    && scheduleItem.location != null && scheduleItem.location.length() > 0 ){
                infoText = String.format("%s: [ %s ],  ", context.getString(R.string.Location), scheduleItem.location);
            }

            // Comparing getDayTotal_Simple of start and end decides between a time-only range and
            // a full date-time range.
            if( scheduleItem.target_date.getDayTotal_Simple() == scheduleItem.end_date.getDayTotal_Simple()) {
                infoText += String.format("%s ~ %s", scheduleItem.target_date.toTimeString(), scheduleItem.end_date.toTimeString());
            }
            else{
                infoText += String.format("%s ~ %s", scheduleItem.target_date.toDateTimeString(), scheduleItem.end_date.toDateTimeString());
            }
        }
        else if( scheduleItem.schedule_type == ScheduleType.SCH_TARGET_DAY
                && scheduleItem.icon_index >= IconType.ICON_LIFESTYLE_START ){  // lifestyle icon

            // Lifestyle items without a location keep an empty info line.
            if( scheduleItem.location != null && scheduleItem.location.length() > 0 ){
                infoText = String.format("%s: [ %s ]  ", context.getString(R.string.Location), scheduleItem.location);
            }
        }
        else if(  scheduleItem.schedule_type == ScheduleType.SCH_WEEK  ){

            // Builds a comma-separated day list in Monday-to-Sunday order, and adds a separator
            // only once the text is non-empty, so the list never starts with a comma. Example:
            // Monday and Wednesday give "monday, wednesday" in localized form.
            if( scheduleItem.week_mon == 1 ){
                infoText += context.getString(R.string.monday);
            }
            if( scheduleItem.week_tue == 1 ){
                if( infoText.length() != 0) {
                    infoText += ", ";
                }
                infoText += context.getString(R.string.tuesday);
            }
            if( scheduleItem.week_wed == 1 ){
                if( infoText.length() != 0) {
                    infoText += ", ";
                }
                infoText += context.getString(R.string.wednesday);
            }
            if( scheduleItem.week_thu == 1 ){
                if( infoText.length() != 0) {
                    infoText += ", ";
                }
                infoText += context.getString(R.string.thursday);
            }

            if( scheduleItem.week_fri == 1 ){
                if( infoText.length() != 0) {
                    infoText += ", ";
                }
                infoText += context.getString(R.string.friday);
            }
            if( scheduleItem.week_sat == 1 ){
                if( infoText.length() != 0) {
                    infoText += ", ";
                }
                infoText += context.getString(R.string.saturday);
            }
            if( scheduleItem.week_sun == 1 ){
                if( infoText.length() != 0) {
                    infoText += ", ";
                }
                infoText += context.getString(R.string.sunday);
            }

            // The weekday-only and weekend-only checks replace the whole day list with a single
            // label; they do not append to it.
            if( scheduleItem.isWeekdaysOnly()){
                infoText = context.getString(R.string.Weekday);
            }
            else if( scheduleItem.isWeekendOnly()){
                infoText = context.getString(R.string.Weekend);
            }

            // The time range is appended after two spaces, and only when isPeriodDayMinuteDiffer
            // is true.
            if( scheduleItem.isPeriodDayMinuteDiffer() ){

                infoText += "  ";
                infoText += String.format("%s ~ %s", scheduleItem.target_date.toTimeString(), scheduleItem.end_date.toTimeString());
            }
        }
        else if(  scheduleItem.schedule_type == ScheduleType.SCH_ANNIVERSARY && scheduleItem.lunar == 1 ){
            // The leap label takes precedence over the plain lunar label.
            if( scheduleItem.leap == 1 ){
                infoText = context.getString(R.string.Leap_ShortLabel);
            }
            else if( scheduleItem.lunar == 1 ){
                infoText = context.getString(R.string.Lunar_ShortLabel);
            }

            // Birthdays with a year after 1900 get the full date appended right after the label.
            // Every other case gets " month.day.", so month 3, day 7 gives " 3.7.".
            if(  scheduleItem.icon_index == IconType.ICON_BIRTHDAY  &&  scheduleItem.target_date.wYear > 1900 ) {
                infoText += scheduleItem.target_date.toDateString();
            }
            else {
                infoText += String.format(" %d.%d.", scheduleItem.target_date.wMonth, scheduleItem.target_date.wDay);
            }
        }
        else if( scheduleItem.schedule_type == ScheduleType.SCH_TARGET_MONTH_DAY ){

            // A targetmonth_day of 32 selects the last-day label. Any other value is passed to the
            // MonthWeekLabel resource as a format string, so that resource must hold an integer
            // specifier.
            if( scheduleItem.targetmonth_day == 32){  //Last day
                infoText = context.getString(R.string.MonthWeekLastdayLabel);
            }
            else {
                String str = context.getString(R.string.MonthWeekLabel);
                infoText = String.format(str, scheduleItem.targetmonth_day);
            }

            if(  scheduleItem.isPeriodDayMinuteDiffer() ) {
                infoText += String.format("   %s ~ %s", scheduleItem.target_date.toTimeString(), scheduleItem.end_date.toTimeString());
            }
        }
        else if( scheduleItem.schedule_type == ScheduleType.SCH_TARGET_MONTH_ORDER_WEEK ){

            // A targetweek_month of 0 adds no month. 1 to 12 index the month names, and values of
            // 13 or more are skipped rather than overrunning the array.
            if( scheduleItem.targetweek_month > 0 ){

                String months[] =  {
                    context.getString(R.string.every_month),
                    context.getString(R.string.january),
                    context.getString(R.string.february),
                    context.getString(R.string.march),
                    context.getString(R.string.april),
                    context.getString(R.string.may),
                    context.getString(R.string.june),
                    context.getString(R.string.july),
                    context.getString(R.string.august),
                    context.getString(R.string.september),
                    context.getString(R.string.october),
                    context.getString(R.string.november),
                    context.getString(R.string.december)
                };
                if( scheduleItem.targetweek_month < 13 ) {
                    infoText = months[scheduleItem.targetweek_month] + " ";
                }
            }

            // Orders 0 to 3 are the first to fourth week and 4 is the last week; any value of 5 or
            // more adds nothing.
            String orders[] =  {
                    context.getString(R.string.s1_st_week),
                    context.getString(R.string.s2_nd_week),
                    context.getString(R.string.s3_rd_week),
                    context.getString(R.string.s4_th_week),
                    context.getString(R.string.last_week)
            };
            if( scheduleItem.targetweek_order < 5 ) {
                infoText += orders[scheduleItem.targetweek_order] + " ";
            }

            // Day index 0 is Sunday and 6 is Saturday, and values of 7 or more add nothing.
            String days[] =  {
                    context.getString(R.string.sunday),
                    context.getString(R.string.monday),
                    context.getString(R.string.tuesday),
                    context.getString(R.string.wednesday),
                    context.getString(R.string.thursday),
                    context.getString(R.string.friday),
                    context.getString(R.string.saturday)
            };
            if( scheduleItem.targetweek_day < 7 ) {
                infoText += days[scheduleItem.targetweek_day] + " ";
            }

            // The time range is appended last, after three spaces.
            if( scheduleItem.isPeriodDayMinuteDiffer()) {  // Time
                infoText += String.format("   %s ~ %s", scheduleItem.target_date.toTimeString(), scheduleItem.end_date.toTimeString());
            }
        }

        // Always called, even when the text is empty, so a recycled sub label is overwritten.
        view.setText(infoText);
    }


    @Override
    public int getCount() {
        // A null schedule counts as empty, which keeps the other accessors from being called
        // before setDaySchedule.
        return  daySchedule != null? daySchedule.getScheduleCount(): 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the ScheduleItemEx wrapper, not the inner ScheduleItem.
        return daySchedule.getSchedule(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the item's idx, the same value the delete dialog receives as text.
        return daySchedule.getSchedule(position).scheduleItem.idx;
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row reports enabled; per-row click behavior is controlled instead through
        // setClickable in getView.
        return true;
    }

    @Override
    public int getItemViewType(int position) {

        // Diary items are decided first. An empty message or "..", the value getView shows as
        // blank, selects the icon-only diary layout, and any other message selects the text diary
        // layout.
        ScheduleItemEx scheduleItemEx = daySchedule.getSchedule(position);
        ScheduleItem scheduleItem = scheduleItemEx.scheduleItem;
        if(scheduleItem.isDiary()){
            if(scheduleItem.message.length() == 0 ){
                return VIEW_TYPE_DIARY_ICON;
            }
            if(scheduleItem.message.equals("..")){
                return VIEW_TYPE_DIARY_ICON;
            }
            else{
                return VIEW_TYPE_DIARY;
            }
        }

        // Rows counted from a D-day (sequence nonzero) always use the time layout, so the D-n or
        // D+n tag has a place to show.
        if( scheduleItemEx.sequence != 0  ){
            return VIEW_TYPE_TIME;
        }

        // All-day items, and non-period items whose start or end lacks a time, use the plain
        // layout. Example: a period item with noTimeStart true that is not all-day skips this test
        // and gets the time layout.
        if( scheduleItem.time_type == TimeType.TIME_ALLDAY  ||  (
                scheduleItem.schedule_type != ScheduleType.SCH_PERIOD && ( scheduleItemEx.noTimeStart || scheduleItemEx.noTimeEnd )  ) ) {   // all day, period

            return VIEW_TYPE_ITEM;
        }

        return VIEW_TYPE_TIME;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

   /**
    * Bounds-checked lookup by position that returns null when no schedule is set or the index is
    * at or beyond the count, instead of indexing the schedule.
    */
   public ScheduleItemEx getScheduleItemEx(int viewIndex){

        if( daySchedule == null ) {
            return null;
        }

        if( daySchedule.getScheduleCount() > viewIndex ) {
            return daySchedule.getSchedule(viewIndex);
        }

        return null;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {

        // The context comes from the parent, so layouts inflate with the list's theme.
        Context context = parent.getContext();

        int viewType = getItemViewType(position);
        ScheduleItemEx scheduleItemEx = daySchedule.getSchedule(position);
        final ScheduleItem scheduleItem = scheduleItemEx.scheduleItem;

        // Inflates only when nothing is recycled. The list hands back a convertView of the same
        // type because getViewTypeCount reports four pools, so the layout always matches viewType.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if( viewType == VIEW_TYPE_TIME ) {
                convertView = inflater.inflate(R.layout.schedule_list_time_item, parent, false);
            }
            else if (viewType == VIEW_TYPE_ITEM) {
                convertView = inflater.inflate(R.layout.schedule_list_item, parent, false);
            }
            else if (viewType == VIEW_TYPE_DIARY) {
                convertView = inflater.inflate(R.layout.schedule_list_diary_item, parent, false);
            }
            else if (viewType == VIEW_TYPE_DIARY_ICON) {
                convertView = inflater.inflate(R.layout.schedule_list_diary_icon_item, parent, false);
            }
        }

        // A clickable row view handles its own touches, so in a ListView the list's item click
        // listener does not fire for it. Both values are set because recycled rows keep the
        // previous value.
        if( scheduleItem.solarTerms){
            convertView.setClickable(true);
        }
        else{
            convertView.setClickable(false);
        }

        TextView mainLabelView = (TextView)convertView.findViewById(R.id.main_label);
        TextView subLabelView = null;
        // The diary layouts are not searched for sub_label, so the reference stays null and
        // setInfoText is skipped for them.
        if (viewType != VIEW_TYPE_DIARY && viewType != VIEW_TYPE_DIARY_ICON) {
            subLabelView = (TextView) convertView.findViewById(R.id.sub_label);
        }
        ImageView iconView = (ImageView)convertView.findViewById(R.id.icon);
        ImageView imageView = (ImageView)convertView.findViewById(R.id.delete_schedule);

        // The listener is replaced on every bind and captures this bind's scheduleItem, so a
        // recycled row deletes the item it currently shows. The idx is passed as a decimal string,
        // and the dialog type doubles as the fragment tag.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CustomDialogFragment ynd = CustomDialogFragment.newInstance(CustomDialogFragment.TYPE_DELETE_SCHEDULE, String.format("%d", scheduleItem.idx));
                ynd.show(fragmentManager, String.valueOf(CustomDialogFragment.TYPE_DELETE_SCHEDULE));
            }
        });


        // Solar-term entries hide the delete button, except when their schedule type is a time
        // memo.
        boolean showDel = true;
        if( scheduleItem.solarTerms  &&  scheduleItem.schedule_type != ScheduleType.SCH_TIMEMEMO ){
            showDel  = false;
        }

        if( showDel ){
            imageView.setVisibility(View.VISIBLE);
        }
        else{
            imageView.setVisibility(View.GONE);
        }

        // Defaults are an opaque black label with no time tag. Solar-term rows halve the alpha
        // used by every color computed below.
        int labelColor = Color.rgb(0, 0, 0);
        String timeString = "";
        float colorAlpha = 1.0f;
        boolean isTimeSmallFont = false;

        if( scheduleItem.solarTerms ){
            colorAlpha = 0.5f;
        }

        // A negative sequence counts down to the D-day, so -3 gives "D-3", and the label is dimmed
        // slightly more when the delete button is hidden.
        if( scheduleItemEx.sequence < 0 ){  // days before the D-day
            timeString = String.format("D-%d", -scheduleItemEx.sequence);

            if( showDel )
                labelColor = Color.argb( 0.67f * colorAlpha, 0.0f, 0.0f, 0.0f);
            else
                labelColor = Color.argb( 0.6f * colorAlpha, 0.0f, 0.0f, 0.0f);

            isTimeSmallFont = true;
        }
        else if( scheduleItemEx.sequence > 0 ){  // days after the D-day
            // A positive sequence counts up, with 1 added, so sequence 2 shows "D+3".
            timeString = String.format("D+%d", scheduleItemEx.sequence + 1);

            if( showDel )
                labelColor = Color.argb( 0.67f * colorAlpha, 0.0f, 0.0f, 0.0f);
            else
                labelColor = Color.argb( 0.6f * colorAlpha, 0.0f, 0.0f, 0.0f);

            isTimeSmallFont = true;
        }
        else {
            // Holidays are red and show a zero-padded start time unless they are all-day, for
            // example 9:05 becomes "09:05".
            if (scheduleItem.holiday == 1) {  // holiday
                if( scheduleItem.time_type != TimeType.TIME_ALLDAY  ) {
                    timeString = String.format("%02d:%02d", scheduleItem.target_date.wHour, scheduleItem.target_date.wMinute);
                }

                labelColor = Color.argb( 1.0f * colorAlpha, 1.0f, 0.0f, 0.0f);
            }
            else if( !showDel ) {
                // With the delete button hidden, timed entries get "HH:MM" and a dimmed black
                // label. All-day entries get gray tones with no time, the same for anniversaries,
                // solar terms and the rest.
                if( scheduleItem.time_type != TimeType.TIME_ALLDAY  ) {
                        timeString = String.format("%02d:%02d", scheduleItem.target_date.wHour, scheduleItem.target_date.wMinute);
                    labelColor = Color.argb( 0.67f * colorAlpha, 0.0f, 0.0f, 0.0f);
                }
                else if( scheduleItem.schedule_type == ScheduleType.SCH_ANNIVERSARY ) { // anniversary
                    labelColor = Color.argb( 0.59f * colorAlpha, 0.125f, 0.125f, 0.125f);
                }
                else if( scheduleItem.schedule_type == ScheduleType.SCH_SOLARTERMS ) { // solarterms
                    labelColor = Color.argb( 0.6f * colorAlpha, 0.133f, 0.133f, 0.133f);
                }
                else {
                    labelColor = Color.argb( 0.6f * colorAlpha, 0.133f, 0.133f, 0.133f);
                }
            }
            else{
                 // Rows with a delete button and a time get dark gray. Non-period rows missing a
                 // start or end time show no time tag. Other timed rows get " HH:MM" with a
                 // leading space, which is six characters, for example " 09:05".
                 if( scheduleItem.time_type != TimeType.TIME_ALLDAY  ) {   // time
                      if( scheduleItem.schedule_type != ScheduleType.SCH_PERIOD &&
                              (scheduleItemEx.noTimeStart || scheduleItemEx.noTimeEnd) ) {   //  show without time
                          labelColor = Color.argb( colorAlpha, 0.27f, 0.27f, 0.27f);
                      }
                      else {
                          labelColor = Color.argb(colorAlpha, 0.27f, 0.27f, 0.27f);
                          timeString = String.format(" %02d:%02d", scheduleItem.target_date.wHour, scheduleItem.target_date.wMinute);
                      }
                 }
            }
        }

        // A non-empty time tag selects the branch that writes the time label; otherwise the time
        // label is not touched.
        if( timeString.length() > 0 ) {

            TextView timeLabelView = (TextView) convertView.findViewById(R.id.time_label);
            mainLabelView.setTextColor(labelColor);
            mainLabelView.setText(scheduleItem.message);
            if (timeLabelView != null) {

                // The tag stores the layout's original text size in pixels the first time, so a
                // view shrunk for an earlier row can be restored exactly after recycling.
                if (timeLabelView.getTag() == null) {
                    timeLabelView.setTag(timeLabelView.getTextSize());
                }
                // Only D-day tags set isTimeSmallFont. A six-character one such as "D-1000" drops
                // to 12sp, anything longer such as "D-10000" drops to 10sp, and everything else,
                // including " 09:05", gets the stored original size back.
                if (timeString.length() == 6 && isTimeSmallFont) {
                    timeLabelView.setTextSize(12);
                } else if (timeString.length() > 6) {
                    timeLabelView.setTextSize(10);
                } else {
                    timeLabelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (Float) timeLabelView.getTag());
                }

                timeLabelView.setText(timeString);
            }

            // The icon shows only when icon_index is positive, but diary rows take their picture
            // from repeat_interval instead. INVISIBLE keeps the icon's space, so labels stay
            // aligned.
            if( scheduleItem.icon_index > 0 ){
                if( viewType == VIEW_TYPE_DIARY || viewType == VIEW_TYPE_DIARY_ICON ){  // diary
                    iconView.setImageResource( getIconResource(scheduleItem.repeat_interval) );
                }
                else{
                    iconView.setImageResource( getIconResource(scheduleItem.icon_index) );
                }
                iconView.setVisibility(View.VISIBLE);
            }
            else{
                iconView.setVisibility(View.INVISIBLE);
            }

            // The strike-through flag is added or removed explicitly, because a recycled label
            // keeps its paint flags.
            if( scheduleItem.check_done == 1 ){
                mainLabelView.setPaintFlags(mainLabelView.getPaintFlags()|Paint.STRIKE_THRU_TEXT_FLAG);
            }
            else{
                mainLabelView.setPaintFlags(mainLabelView.getPaintFlags()&~Paint.STRIKE_THRU_TEXT_FLAG);
            }

            if( subLabelView != null ) {
                setInfoText(context, scheduleItemEx, subLabelView);
            }
        }
        else{
            mainLabelView.setTextColor(labelColor);
            // The ".." placeholder message, which also selects the icon-only diary layout, is
            // shown as blank text.
            if( scheduleItem.message.equals("..")){
                mainLabelView.setText("");
            }
            else {
                mainLabelView.setText(scheduleItem.message);
            }
            if( scheduleItem.icon_index > 0 ){

                if( viewType == VIEW_TYPE_DIARY || viewType == VIEW_TYPE_DIARY_ICON ){  // diary
                    iconView.setImageResource( getIconResource(scheduleItem.repeat_interval) );
                }
                else{
                    iconView.setImageResource( getIconResource(scheduleItem.icon_index) );
                }
                iconView.setVisibility(View.VISIBLE);
            }
            else{
                iconView.setVisibility(View.INVISIBLE);
            }

            if( scheduleItem.check_done == 1 ){
                mainLabelView.setPaintFlags(mainLabelView.getPaintFlags()|Paint.STRIKE_THRU_TEXT_FLAG);
            }
            else{
                mainLabelView.setPaintFlags(mainLabelView.getPaintFlags()&~Paint.STRIKE_THRU_TEXT_FLAG);
            }

            if( subLabelView != null ) {

                setInfoText(context, scheduleItemEx, subLabelView);
            }
        }

            // The returned view is fully rebound for this position, whether it was inflated or
            // recycled.
            return convertView;
    }


    /**
     * Supplies the manager the delete confirmation dialog is shown with; it has to be set before
     * any delete button is tapped.
     */
    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * Replaces the row source; no change notification is sent from here, so the list refreshes
     * only when told through the adapter's notify methods.
     */
    public void setDaySchedule(DaySchedule daySchedule) {
        this.daySchedule = daySchedule;
    }
}
