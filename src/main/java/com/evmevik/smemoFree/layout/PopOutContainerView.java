/*
 * Shows a tutorial image that pops in with a fade and a scale, with a transparent 100x100 tap area
 * on the image's right edge; tapping it removes both children. Every constructor leads to the
 * three-argument one, which sets MATCH_PARENT by WRAP_CONTENT params, adds the children and starts
 * the pop-in after 1000 ms.
 */
package com.evmevik.smemoFree.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evmevik.smemoFree.R;
import com.evmevik.smemoFree.util.CommonUtility;

public class PopOutContainerView extends RelativeLayout {
    private final static int ANIMATION_DURATION = 300;

    public PopOutContainerView(Context context) {
        this(context, null);
    }

    public PopOutContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PopOutContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        init();
    }

    private void init() {
        int imageResource = R.drawable.tuto_img_joininfo;
        ImageView image = new ImageView(getContext());
        image.setBackgroundResource(imageResource);
        // The generated ID lets the overlay's ALIGN_RIGHT rule refer to the image.
        image.setId(CommonUtility.generateViewId());
        addView(image);

        View overlay = new View(getContext());
        // 100 by 100 pixels, and the zero color makes it fully transparent.
        LayoutParams params = new LayoutParams(100,100);
        params.addRule(ALIGN_RIGHT, image.getId());
        overlay.setLayoutParams(params);
        overlay.setBackgroundColor(0x0);
        addView(overlay);
        overlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empties the container, but the container itself stays in its parent.
                removeAllViews();
            }
        });

        show(1000);
    }

    /**
     * Fades from 0 to 1 and scales from 0 to 1 around the center, sharing the overshoot
     * interpolator across both. Runs for 300 ms after startDelay ms, and another call replays it.
     */
    public void show(int startDelay){
        AlphaAnimation fadeIn = new AlphaAnimation(0f,1f);
        ScaleAnimation scaleAnimation = new ScaleAnimation(
                0f,1f, 0f,1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        AnimationSet animation = new AnimationSet(true);
        animation.setInterpolator(AnimationUtils.loadInterpolator(getContext(), android.R.anim.overshoot_interpolator));
        animation.setDuration(ANIMATION_DURATION);
        animation.addAnimation(fadeIn);
        animation.addAnimation(scaleAnimation);
        animation.setStartOffset(startDelay);
        this.startAnimation(animation);
    }
}
