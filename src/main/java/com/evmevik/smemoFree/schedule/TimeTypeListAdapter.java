/*
 * Drop-down list adapter showing three time kinds in the fixed row order all-day, target, period.
 * Each row shows its label and a check icon on the row held in selectPosition. Two static methods
 * map between TimeType codes and these rows, so the list order differs from the code order.
 */
package com.evmevik.smemoFree.schedule;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmevik.smemoFree.R;

public class TimeTypeListAdapter extends BaseAdapter {
    public int selectPosition = 0;
    /**
     * Indexed by TimeType code: target 0 → row 1, period 1 → row 2, all-day 2 → row 0. A code
     * outside 0 to 2 throws ArrayIndexOutOfBoundsException.
     */
    static int[] listPositions = { 1, 2, 0 };

    public static int timeTypeToList(int nTimeType) {
        return listPositions[nTimeType];
    }

    /**
     * Inverse of listPositions; any unknown row falls back to TIME_TARGET.
     */
    public static int listToTimeType(int nListIndex) {
        if (nListIndex == 0) return TimeType.TIME_ALLDAY;
        if (nListIndex == 1) return TimeType.TIME_TARGET;
        if (nListIndex == 2) return TimeType.TIME_PERIOD;
        return TimeType.TIME_TARGET;
    }

    @Override
    public int getCount() {
        return 3;//allDay, Target, Period
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Must follow the same row order as listToTimeType; an out-of-range position shows the all-day
     * label.
     */
    int getLabelResource(int position) {
        switch (position)
        {
            case 0: return R.string.TimeType_AllDay;
            case 1: return R.string.TimeType_Target;
            case 2: return R.string.TimeType_Period;
        }
        return R.string.TimeType_AllDay;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        // A recycled convertView skips inflation, so both the icon and the label are rewritten on
        // every call.
        if (convertView == null) {
            // res/layout/simple_list.xml 파일을 읽어서 convertView 객체를 생성.
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.simple_list, parent, false);
        }
        {
            ImageView checkImage = convertView.findViewById(R.id.icon);
            if (selectPosition == position){
                checkImage.setVisibility(View.VISIBLE);
                checkImage.setImageResource(R.drawable.spiner_check);
            }else{
                // INVISIBLE rather than GONE keeps the icon's space, so labels stay aligned across
                // rows.
                checkImage.setVisibility(View.INVISIBLE);
            }
        }

        TextView labelView = convertView.findViewById(R.id.simple_label);
        labelView.setText((context.getString(getLabelResource(position))));
        return convertView;
    }

    /**
     * Does not notify the adapter; the check moves only when rows are next redrawn.
     */
    public void setSelectionPosition(int position){
        selectPosition = position;
    }


}
