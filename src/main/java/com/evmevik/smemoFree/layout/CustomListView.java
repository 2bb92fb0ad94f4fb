/*
 * A ListView that swallows index errors raised while drawing children or dispatching touches. When
 * touch dispatch throws an illegal-state error, it reapplies the current scroll position instead
 * of letting the error propagate.
 */
package com.evmevik.smemoFree.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * Override ListView to handle exception to dispatchDraw and dispatchTouchEvent
 * 
 * @see android.widget.ListView
 */

public class CustomListView extends ListView {

	public CustomListView(Context context) {
		super(context);
	}
	
	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CustomListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	/**
	 * handle exception case
	 * 
	 * @param canvas
	 */

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// An IndexOutOfBoundsException ends this frame's child drawing without propagating.
		try {
			super.dispatchDraw(canvas);
		} catch (IndexOutOfBoundsException e) {}
	}
	
	/**
	 * handle exception case
	 * 
	 * @see android.view.MotionEvent
	 * @param ev
	 */
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		try {
			return super.dispatchTouchEvent(ev);
		} catch (IllegalStateException ex) {
			// Reapplies the first visible row and its top offset, for example row 12 at -30 px, so
			// the list stays where it was; with no children the offset is 0.
			int index = getFirstVisiblePosition();
			View v = getChildAt(0);
			int top = (v == null) ? 0: v.getTop();
			setSelectionFromTop(index, top);
			return true;
		} catch (IndexOutOfBoundsException e) {}

		// Reached only after an IndexOutOfBoundsException; the event is reported as consumed.
		return true;
	}
}
