/*
 * List adapter that shows each string passed to setStrings as one row and puts a check icon beside
 * the row whose index equals selectPosition. Callers set the strings and the selected index, and
 * the host view then calls getCount and getView. setSelectionPosition does not notify observers,
 * so visible rows keep their old check mark until they are drawn again.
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

public class CheckSpinnerAdapter extends BaseAdapter {

    public int selectPosition = 0;
    int pendingPosition = 0;
    String[] strings = null;

    @Override
    public int getCount() {
        // Before setStrings is called, the adapter reports zero rows, so the host view asks for no
        // rows to draw.
        if (strings == null) {
            return 0;
        }

        return strings.length;
    }

    @Override
    public Object getItem(int position) {
        // Rows carry no item object or id; a row is identified by its position alone.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.check_list, parent, false);
        }
        ImageView iv = (ImageView) convertView.findViewById(R.id.icon);
        // Recycled row views are reset both ways: the icon is hidden for unselected rows so that a
        // reused view does not keep an old check mark.
        if (selectPosition == position) {
            iv.setVisibility(View.VISIBLE);
            iv.setImageResource(R.drawable.spiner_check);
        } else {
            iv.setVisibility(View.GONE);
        }
        TextView tv = (TextView) convertView.findViewById(R.id.simple_label);
        tv.setText(strings[position]);
        return convertView;
    }

    public void setSelectionPosition(int position) {
        selectPosition = position;
    }

    public void setStrings(String[] strings) {
        this.strings = strings;
    }

}
