package com.igaworks.adpopcorn.activity.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for the ad SDK: a plain toast at the given gravity. The scale the callers pass is not
 * used.
 */
public class CustomToast {
    private final Context context;

    public CustomToast(Context context) {
        this.context = context;
    }

    public void show(String text, int duration, double scale, int gravity) {
        Toast toast = Toast.makeText(context, text, duration);
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }
}
