/*
 * Supplies the rows of a pre-alert choice list. Each row shows a label from a string array and a
 * check icon on the selected row. Positions and minute values are converted through
 * alertMinuteValues, and setLongPrealert switches between offering the first 9 values and all 11.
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

public class PreAlertListAdapter extends BaseAdapter {
    public int selectPosition = 0;
    
    /**
     * Minutes per choice. 1440 is one day and 10080 is one week.
     */
    static int[] alertMinuteValues = {0, 1, 3, 5, 10, 30, 60, 120, 360, 1440, 10080};
    /**
     * Returns the list position of a minute value, or 0 when the value is not in the table. For
     * example, 60 gives 6.
     */
    public static int beboreAlertToList(int timeType) {
        for (int i = 0; i < alertMinuteValues.length; i++) {
            if (alertMinuteValues[i] == timeType)
                return i;
        }
        return 0;
    }

    /**
     * The default 9 hides the last two choices, one day and one week.
     */
    int itemCount = 9;

    String[] labels = null;
    @Override
    public int getCount() {
        return itemCount;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Context context = viewGroup.getContext();
        if (labels == null) {
            // Loaded once, on the first getView. The array needs at least itemCount entries.
            labels = context.getResources().getStringArray(R.array.meeting_pre_alert_long);
        }
        // Reuses a recycled row when one is given and inflates a new one only otherwise.
        if (view == null) {
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = mInflater.inflate(R.layout.normal_spinner_list, viewGroup, false);
        }
        ImageView icon = view.findViewById(R.id.icon);
        if (selectPosition == i) {
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(R.drawable.spiner_check);
        } else {
            icon.setVisibility(View.GONE);
        }
        TextView simple_label = view.findViewById(R.id.simple_label);
        simple_label.setText(labels[i]);
        return view;
    }

    public void setSelectionPosition(int position) {
        selectPosition = position;
    }

    public int listToTimeType(int i) {
        // Positions past the visible count give 360 instead of indexing the table.
        if (i >= itemCount)
            return 360;
        else
            return alertMinuteValues[i];
    }

    public void setLongPrealert(boolean bLonger){
        if (bLonger)
            itemCount = 11;
        else
            itemCount = 9;
    }
}
