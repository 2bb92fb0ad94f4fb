package com.evmevik.smemoFree.layout.wheel;

/**
 * Told when a drag on a WheelView starts and when the wheel has settled on an item after it.
 */
public interface OnWheelScrollListener {

    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
