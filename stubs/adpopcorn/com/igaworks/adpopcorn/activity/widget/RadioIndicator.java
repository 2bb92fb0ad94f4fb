package com.igaworks.adpopcorn.activity.widget;

import android.content.Context;
import android.widget.RadioButton;

/**
 * Stand-in for the ad SDK: a radio mark that only shows a state; it takes no clicks, so the list
 * row it sits in gets them.
 */
public class RadioIndicator extends RadioButton {
    public RadioIndicator(Context context) {
        super(context);
        setClickable(false);
        setFocusable(false);
    }

    public void setSelectedState(boolean selected) {
        setChecked(selected);
    }
}
