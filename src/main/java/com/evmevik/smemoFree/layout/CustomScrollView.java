/*
 * Measures its visible area on every draw and compares the new bottom edge with the one from the
 * previous draw. It sends a Handler message when the content end comes into view, when the view is
 * scrolled past its first screen, or when it comes back. The owner registers the Handler with
 * setHandler, can read the scroll state through getState, and calls remove to drop queued hide and
 * end messages.
 */
package com.evmevik.smemoFree.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView that reports changes of its visible area through a Handler
 * 
 * @see android.widget.ScrollView
 */

public class CustomScrollView extends ScrollView {
    /**
     * Message codes sent to the registered Handler; its handleMessage has to switch on these
     * values.
     */
    public final static int MSG_SCROLL_VIEW_END = 0;
    public final static int MSG_SHOW_TOP_BTN = 1;
    public final static int MSG_HIDE_TOP_BTN = 2;
    public final static int STATE_SCROLL_STOP = 0;
    public final static int STATE_SCROLL_ING = 1;

    /**
     * Null until the first draw; holds the last visible rectangle so the next draw can compare
     * bottoms.
     */
    private Rect visibleRect;

	private int state = STATE_SCROLL_STOP;

    private Handler handler = null;

	public CustomScrollView(Context context) {
		super(context);
	}
	
	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CustomScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

    private void updateScrollState() {
    	// The first draw only records a baseline and sends nothing.
    	if (visibleRect == null) {
    		visibleRect = new Rect();
	        getLocalVisibleRect(visibleRect);
	        return;
    	}
    	
    	int oldBottom = visibleRect.bottom;
		getLocalVisibleRect(visibleRect);
		
		int height = getMeasuredHeight();
		View scrollChild = getChildAt(0);

		// Comparison waits until both the previous bottom and the measured height are non-zero.
		if (oldBottom > 0 && height > 0) {
			// The content end is reached when the visible bottom equals the child's height plus
			// vertical padding, e.g. child 2000 plus padding 10 and 10 gives 2020.
			if (oldBottom != visibleRect.bottom && visibleRect.bottom == scrollChild.getMeasuredHeight()+ getPaddingTop() + getPaddingBottom()) {
				if (handler != null) {
					handler.sendEmptyMessage(MSG_SCROLL_VIEW_END);
				}
			} else if (oldBottom != visibleRect.bottom && visibleRect.bottom > height) {
				if (handler != null) {
					handler.sendEmptyMessage(MSG_SHOW_TOP_BTN);
				}
				state = STATE_SCROLL_ING;
			} else {
				state = STATE_SCROLL_STOP;
				if (oldBottom != visibleRect.bottom && handler != null) {
					handler.sendEmptyMessage(MSG_HIDE_TOP_BTN);
				}
			}
		}
    }
	
    public int getState() {
    	return state;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
    	updateScrollState();
    	super.onDraw(canvas);
    }
    
    public void remove() {
    	// Clears queued hide and end messages from the registered Handler; does nothing when none
    	// is set.
    	if (handler != null) {
    		handler.removeMessages(MSG_HIDE_TOP_BTN);
    		handler.removeMessages(MSG_SCROLL_VIEW_END);
    	}
    }
    
    public void setHandler(Handler handler) {
		this.handler = handler;
	}
}
