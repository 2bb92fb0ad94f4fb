/*
 * Shows one short text banner at a time inside a container the caller supplies: it slides in,
 * stays about two seconds, then slides out and is removed. All state lives in static fields, so a
 * new showAlert first tears down any alert still on screen. The show animation's end listener
 * schedules the hide. The hide animation's end listener removes the view and clears the fields,
 * which ends the cycle.
 */
package com.evmevik.smemoFree.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmevik.smemoFree.R;

public class AlertUtility {

    private static Animation showInAnimation;
    private static Animation hideOutAnimation;

    /**
     * Container and view of the alert now shown; both are set in showAlert and cleared once the
     * hide animation ends.
     */
    private static ViewGroup alertContainer;
    private static TextView alertView;

    private static Animation.AnimationListener showEndListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation arg0) {
        }

        @Override
        public void onAnimationRepeat(Animation arg0) {
        }

        @Override
        public void onAnimationEnd(Animation arg0) {
            if (alertView == null) return;
            alertView.clearAnimation();

            showInAnimation.cancel();

            // Captures the view this show belongs to. If showAlert replaces the alert within the
            // 2000 ms delay, the pending hide is skipped rather than cutting the newer alert
            // short.
            final TextView shownView = alertView;
            (new Handler()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (alertView == null || alertView != shownView) return;
                    alertView.startAnimation(hideOutAnimation);
                }
            }, 2000);

        }
    };

    private static Animation.AnimationListener hideEndListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation arg0) {
        }

        @Override
        public void onAnimationRepeat(Animation arg0) {
        }

        @Override
        public void onAnimationEnd(Animation arg0) {
            if (alertView == null) return;
            alertView.clearAnimation();

            hideOutAnimation.cancel();

            // Removes the finished banner and nulls both fields, so the next showAlert can skip
            // its teardown step.
            alertContainer.removeView(alertView);
            alertView = null;
            alertContainer = null;
        }
    };

    public static void showAlert(Context context, ViewGroup container, String msg) {

        // An alert still on screen is removed at once instead of waiting for its delayed hide.
        if (alertContainer != null && alertView != null) {
            alertView.clearAnimation();

            alertContainer.removeView(alertView);

            showInAnimation.cancel();
            hideOutAnimation.cancel();

            alertContainer = null;
            alertView = null;
        }

        // Animations are loaded fresh with this context on each call, and their listeners drive
        // the timed hide and removal.
        showInAnimation = AnimationUtils.loadAnimation(context, R.anim.top_in);
        showInAnimation.setAnimationListener(showEndListener);

        hideOutAnimation = AnimationUtils.loadAnimation(context, R.anim.top_out);
        hideOutAnimation.setAnimationListener(hideEndListener);

        alertContainer = container;
        // The context must be an Activity, because its inflater builds the view; any other Context
        // fails the cast.
        alertView = (TextView)((Activity)context).getLayoutInflater().inflate(R.layout.layout_alert, null);
        alertView.setText(msg);
        alertView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelSize(R.dimen.alert_height)));

        container.addView(alertView);

        alertView.startAnimation(showInAnimation);
    }

}
