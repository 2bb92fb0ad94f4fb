package com.evmevik.smemoFree.layout.wheel;

/**
 * Told each time the centre item of a WheelView changes, by a drag or by setCurrentItem.
 */
public interface OnWheelChangedListener {

    void onChanged(WheelView wheel, int oldValue, int newValue);
}
