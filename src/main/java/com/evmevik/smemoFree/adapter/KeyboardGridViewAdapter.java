/*
 * Builds the twelve cells of a numeric password keypad for a grid view. Positions 0–8 show the
 * digits 1–9, position 10 shows 0, position 9 is a blank cell or a cancel label, and position 11
 * shows only an image. Every cell gets the same fixed height, worked out once in the constructor.
 * Views are recycled through a holder that finds its child views lazily. Because recycled cells
 * keep their last state, getView resets that state before applying the rules for each position.
 */
package com.evmevik.smemoFree.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmevik.smemoFree.R;
import com.evmevik.smemoFree.debug.Log;
import com.evmevik.smemoFree.util.CommonUtility;

public class KeyboardGridViewAdapter extends BaseAdapter {

    public static final String KEYBOARD_BACK = "back";
    public static final String KEYBOARD_RESET = "reset";

    Context context;
    /**
     * 전체 키보드 높이
     */
    private float keyboardHeight;

    boolean showCancelButton;

    public KeyboardGridViewAdapter(Context context, boolean showCancelButton) {
        this.context = context;
        this.showCancelButton = showCancelButton;
        // The cell height is 46% of the display dimension from CommonUtility.getDisplay, divided
        // by four. If that call returns 1920, the result is 1920 × 0.46 / 4 = 220.8, which getView
        // truncates to 220 pixels.
        keyboardHeight = (float) (CommonUtility.getDisplay(context, false) * 0.46 / 4);
    }

    @Override
    public int getCount() {
        return 12;
    }

    /**
     * Maps a position to its label: 0→"1", 8→"9", 10→"0". Positions 9 and 11 give "10" and "12",
     * but getView never shows text for those cells.
     */
    @Override
    public String getItem(int position) {
        String item;
        if (position == 10) {
            item = "0";
        } else {
            item = String.valueOf(position + 1);
        }

        return item;
    }


    @Override
    public long getItemId(int position) {
        // Every cell reports id 0, so callers have to tell keys apart by position or by getItem.
        return 0;
    }

    /**
     * Finds each child view on first use and keeps it, so later bindings of a recycled cell skip
     * findViewById.
     */
    private class KeyboardViewHolder {

        private View rootView;

        private TextView textView;
        private TextView cancelTextView;
        private ImageView imageView;

        public KeyboardViewHolder(View view) {
            this.rootView = view;
        }

        public TextView getCancelTextView() {
            if (cancelTextView == null) {
                cancelTextView = (TextView) rootView.findViewById(R.id.cancel_textview);
            }

            return cancelTextView;
        }

        public ImageView getImageView() {
            if (imageView == null) {
                imageView = (ImageView) rootView.findViewById(R.id.keyboard_imageview);
            }

            return imageView;
        }

        public TextView getTextView() {
            if (textView == null) {
                textView = (TextView) rootView.findViewById(R.id.keyboard_textview);
            }

            return textView;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = null;
        KeyboardViewHolder holder = null;

        if (convertView == null) {
            // The context must be an Activity, because the cast here is needed to reach its layout
            // inflater; any other Context fails with a ClassCastException.
            view = ((Activity) context).getLayoutInflater().inflate(R.layout.item_input_password_keyboard, parent, false);
            holder = new KeyboardViewHolder(view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (KeyboardViewHolder) convertView.getTag();
        }

        String item = getItem(position);

        Log.d("debug", "mKeyboardHeight : " + keyboardHeight);

        // Height and background are set on every bind, whether the view is new or recycled, so all
        // cells stay the same height.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) keyboardHeight);
        view.setLayoutParams(layoutParams);
        view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_input_password_grid_item));

        TextView textView = holder.getTextView();
        TextView cancelTextView = holder.getCancelTextView();
        ImageView imageView = holder.getImageView();

        // Clears what the previous position may have left on this recycled cell (image shown,
        // text, cancel label) before this position's rules run.
        imageView.setVisibility(View.GONE);

        textView.setText(null);
        textView.setTypeface(CommonUtility.getNanumBarunLightTypeface());
        cancelTextView.setTypeface(CommonUtility.getNanumBarunLightTypeface());

        cancelTextView.setVisibility(View.GONE);

        // Position 9 shows the cancel label only when showCancelButton is set; otherwise it stays
        // empty. The transparent background makes it look unlike a key in either case.
        if (9 == position) {
            if (showCancelButton) {
                cancelTextView.setVisibility(View.VISIBLE);
                textView.setText(null);
            }

            view.setBackgroundDrawable(new ColorDrawable(0x00000000));

        } else if (11 == position) {
            // Position 11 shows only the image, on a transparent background.
            imageView.setVisibility(View.VISIBLE);
            view.setBackgroundDrawable(new ColorDrawable(0x00000000));
        } else {
            textView.setText(item);
        }

        return view;
    }

}
