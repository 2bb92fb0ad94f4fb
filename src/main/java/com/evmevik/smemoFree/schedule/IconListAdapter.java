/*
 * Adapts 23 general schedule icons for a picker, each row showing a small icon and optionally its
 * label. List positions and icon numbers differ because icon numbers 3 and 8, the values of
 * ICON_BIRTHDAY and ICON_MEETING, have no row, so two static tables translate between them.
 * getIconResource and getLabelResource follow the same order: the drawable and string suffix for a
 * position equal listToIconIndex of that position. selectPosition and showLabel are read on every
 * getView call.
 */
package com.evmevik.smemoFree.schedule;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmevik.smemoFree.R;

public class IconListAdapter extends BaseAdapter {
    public int selectPosition = 0;
    public boolean showLabel = true;
    /**
     * Position k holds icon k up to 2, k+1 for 3 to 6, and k+2 from 7 on; e.g. position 7 is icon
     * 9.
     */
    static int listToIconTable[] = { // list order to ICON_ order
        0, 1, 2, 4, 5, 6, 7, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30,
            31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59
    };
    /**
     * Icons 3 and 8 have no row of their own and map to positions 2 and 7, the rows of icons 2 and
     * 9.
     */
    static int iconToListTable[] = { // ICON_ order to list order
        0, 1, 2, 2, 3, 4, 5, 6, 7, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23,
            24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59
    };

    @Override
    public int getCount() {
        // Shows only the first 23 table entries, icons 0 to 24 without 3 and 8.
        return 23;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    public static int iconIndexToList(int index) {
        // Icon numbers above ICON_LIFESTYLE_END (59) give position 0.
        if(index > IconType.ICON_LIFESTYLE_END)
            return 0;

        return iconToListTable[index];
    }

    public static int listToIconIndex(int idx) {
        // List positions above ICON_LIFESTYLE_END likewise return icon 0.
        if(idx > IconType.ICON_LIFESTYLE_END)
            return 0;
        return listToIconTable[idx];
    }

    int getIconResource(int i) {
        // E.g. position 3 returns icon_32_04 because listToIconTable[3] is 4; positions outside
        // 0–22 fall back to icon_32_00.
        switch (i) {
            case 0:
                return R.drawable.icon_32_00;
            case 1:
                return R.drawable.icon_32_01;
            case 2:
                return R.drawable.icon_32_02;
            case 3:
                return R.drawable.icon_32_04;
            case 4:
                return R.drawable.icon_32_05;
            case 5:
                return R.drawable.icon_32_06;
            case 6:
                return R.drawable.icon_32_07;
            case 7:
                return R.drawable.icon_32_09;
            case 8:
                return R.drawable.icon_32_10;
            case 9:
                return R.drawable.icon_32_11;
            case 10:
                return R.drawable.icon_32_12;
            case 11:
                return R.drawable.icon_32_13;
            case 12:
                return R.drawable.icon_32_14;
            case 13:
                return R.drawable.icon_32_15;
            case 14:
                return R.drawable.icon_32_16;
            case 15:
                return R.drawable.icon_32_17;
            case 16:
                return R.drawable.icon_32_18;
            case 17:
                return R.drawable.icon_32_19;
            case 18:
                return R.drawable.icon_32_20;
            case 19:
                return R.drawable.icon_32_21;
            case 20:
                return R.drawable.icon_32_22;
            case 21:
                return R.drawable.icon_32_23;
            case 22:
                return R.drawable.icon_32_24;
        }
        return R.drawable.icon_32_00;
    }

    int getLabelResource(int i) {
        // Labels skip the same numbers as the icons, so position 7 returns Icon_9; out-of-range
        // positions fall back to Icon_0.
        switch (i) {
            case 0:
                return R.string.Icon_0;

            case 1:
                return R.string.Icon_1;
            case 2:
                return R.string.Icon_2;
            case 3:
                return R.string.Icon_4;
            case 4:
                return R.string.Icon_5;
            case 5:
                return R.string.Icon_6;
            case 6:
                return R.string.Icon_7;
            case 7:
                return R.string.Icon_9;
            case 8:
                return R.string.Icon_10;
            case 9:
                return R.string.Icon_11;
            case 10:
                return R.string.Icon_12;
            case 11:
                return R.string.Icon_13;
            case 12:
                return R.string.Icon_14;
            case 13:
                return R.string.Icon_15;
            case 14:
                return R.string.Icon_16;
            case 15:
                return R.string.Icon_17;
            case 16:
                return R.string.Icon_18;
            case 17:
                return R.string.Icon_19;
            case 18:
                return R.string.Icon_20;
            case 19:
                return R.string.Icon_21;
            case 20:
                return R.string.Icon_22;
            case 21:
                return R.string.Icon_23;
            case 22:
                return R.string.Icon_24;
        }
        return R.string.Icon_0;
    }

    public void setSelectionPosition(int pos) {
        selectPosition = pos;
    }
    public void setShowLabel(boolean b) {
        showLabel = b;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Context context = parent.getContext();
        View view;

        if (convertView == null) {
            final LayoutInflater inflator =
                    (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflator.inflate(R.layout.icon_list, parent, false);
        } else {
            view = convertView;
        }
        // Set in both branches since a recycled row may keep an earlier highlight.
        if(position == selectPosition)
            view.setBackgroundColor(Color.LTGRAY);
        else
            view.setBackgroundColor(Color.TRANSPARENT);

        // set icon
        ImageView imageView = (ImageView) view.findViewById(R.id.icon);
        imageView.setImageResource(getIconResource(position));

        TextView tv = (TextView)view.findViewById(R.id.icon_label);
        // Visibility is set either way because a recycled row may have been shown with the other
        // setting; GONE also frees the label's space.
        if(showLabel) {
            tv.setVisibility(View.VISIBLE);
            tv.setText(context.getString(getLabelResource(position)));
        }
        else {
            tv.setVisibility(View.GONE);
        }

        return view;
    }
}
