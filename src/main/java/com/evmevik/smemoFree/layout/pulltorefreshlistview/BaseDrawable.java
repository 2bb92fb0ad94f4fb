package com.evmevik.smemoFree.layout.pulltorefreshlistview;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Base of the pull-to-refresh loading drawables. The parent is the ImageView that shows the
 * drawable and runs its animations.
 */
public abstract class BaseDrawable extends Drawable {

    protected final ImageView mParentView;

    protected BaseDrawable(ImageView parent) {
        mParentView = parent;
    }

    public Context getContext() {
        return mParentView.getContext();
    }

    /**
     * How far the header is pulled: 0 at rest, 1 at the refresh threshold, more past it.
     */
    public abstract void setPercent(float percent);

    /**
     * Starts the loading animation.
     */
    public abstract void start();

    /**
     * Stops the loading animation.
     */
    public abstract void stop();

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
