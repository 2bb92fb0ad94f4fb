/*
 * Adapts the 30 lifestyle icons for a picker, one row per icon with its label hidden. Position p
 * shows icon_64_(30+p), which is icon number p + ICON_LIFESTYLE_START, the same offset
 * DayViewRender subtracts to index its bitmaps. Callers update selectPosition through
 * setSelectionPosition so that getView highlights that row.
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

public class LifestyleIconListAdapter extends BaseAdapter {
    public int selectPosition = 0;

    @Override
    public int getCount() {
        // One row for each lifestyle icon from 30 to 59.
        return 30;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    int getIconResource(int i) {
        // E.g. position 12 returns icon_64_42; anything outside 0–29 falls back to the small
        // icon_32_00.
        switch (i) {
            case 0: return R.drawable.icon_64_30;
            case 1: return R.drawable.icon_64_31;
            case 2: return R.drawable.icon_64_32;
            case 3: return R.drawable.icon_64_33;
            case 4: return R.drawable.icon_64_34;
            case 5: return R.drawable.icon_64_35;
            case 6: return R.drawable.icon_64_36;
            case 7: return R.drawable.icon_64_37;
            case 8: return R.drawable.icon_64_38;
            case 9: return R.drawable.icon_64_39;
            case 10: return R.drawable.icon_64_40;
            case 11: return R.drawable.icon_64_41;
            case 12: return R.drawable.icon_64_42;
            case 13: return R.drawable.icon_64_43;
            case 14: return R.drawable.icon_64_44;
            case 15: return R.drawable.icon_64_45;
            case 16: return R.drawable.icon_64_46;
            case 17: return R.drawable.icon_64_47;
            case 18: return R.drawable.icon_64_48;
            case 19: return R.drawable.icon_64_49;
            case 20: return R.drawable.icon_64_50;
            case 21: return R.drawable.icon_64_51;
            case 22: return R.drawable.icon_64_52;
            case 23: return R.drawable.icon_64_53;
            case 24: return R.drawable.icon_64_54;
            case 25: return R.drawable.icon_64_55;
            case 26: return R.drawable.icon_64_56;
            case 27: return R.drawable.icon_64_57;
            case 28: return R.drawable.icon_64_58;
            case 29: return R.drawable.icon_64_59;
        }
        return R.drawable.icon_32_00;
    }

    public void setSelectionPosition(int pos) {
        selectPosition = pos;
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
        // Reset in both branches because recycled rows may carry an earlier highlight.
        if(position == selectPosition)
            view.setBackgroundColor(Color.LTGRAY);
        else
            view.setBackgroundColor(Color.TRANSPARENT);

        // set icon
        ImageView imageView = (ImageView) view.findViewById(R.id.icon);
        imageView.setImageResource(getIconResource(position));

        TextView tv = (TextView)view.findViewById(R.id.icon_label);
        // The icon_list row layout has a label, and this picker always hides it.
        tv.setVisibility(View.GONE);

        return view;
    }
}
