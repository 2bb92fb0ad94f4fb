package com.igaworks.adpopcorn.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ad SDK's own dialogs: a single-choice list and a message with buttons, built
 * from plain framework views.
 */
public class CommonDialogs {
    public static int getDialogTheme(Context context) {
        return android.R.style.Theme_DeviceDefault_Light_Dialog;
    }

    private static String strip(String text, boolean stripNewlines) {
        return stripNewlines && text != null ? text.replaceAll("\n", "") : text;
    }

    /** Lists the titles with the one at selected (-1: none) checked; clicks go to listener. */
    public static class ListDialog extends Dialog {
        public ListDialog(Context context, int theme, List items, int selected, boolean stripNewlines, AdapterView.OnItemClickListener listener) {
            super(context, theme);
            List<String> titles = new ArrayList<String>();
            for (Object item : items) {
                titles.add(strip(String.valueOf(item), stripNewlines));
            }
            ListView list = new ListView(context);
            list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, titles));
            if (selected >= 0) {
                list.setItemChecked(selected, true);
            }
            list.setOnItemClickListener(listener);
            setContentView(list);
        }
    }

    /**
     * Title, message and a confirm button whose listener decides what a tap does. The window takes
     * widthRatio of the screen width. The last flag the callers pass (always true) is not used.
     */
    public static class MessageDialog extends Dialog {
        private final float widthRatio;
        private final LinearLayout buttons;

        public MessageDialog(Context context, int theme, String title, String message, float widthRatio, String confirmText,
                             View.OnClickListener onConfirm, boolean stripNewlines, boolean flag) {
            super(context, theme);
            this.widthRatio = widthRatio;
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.addView(text(context, title));
            root.addView(text(context, strip(message, stripNewlines)));
            buttons = new LinearLayout(context);
            buttons.setGravity(Gravity.CENTER);
            root.addView(buttons);
            addButton(confirmText, onConfirm);
            setContentView(root);
        }

        private static TextView text(Context context, String text) {
            TextView view = new TextView(context);
            view.setText(text);
            view.setPadding(24, 16, 24, 16);
            return view;
        }

        protected void addButton(String text, View.OnClickListener listener) {
            TextView button = text(buttons.getContext(), text);
            button.setOnClickListener(listener);
            buttons.addView(button);
        }

        @Override
        protected void onStart() {
            super.onStart();
            int width = (int) (widthRatio * getContext().getResources().getDisplayMetrics().widthPixels);
            getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
