/*
 * Touch listener that reads a TextView's right compound drawable once, at construction, and passes
 * an ACTION_DOWN landing on that drawable's area (widened by a margin) to the subclass's
 * onDrawableTouch. Other touches return false so the view still handles them. Drawables set on the
 * view after construction are not picked up.
 */
package com.evmevik.smemoFree.listener;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public abstract class RightDrawableOnTouchListener implements View.OnTouchListener {
    private int margin = 10;
    Drawable drawable;
    
    public RightDrawableOnTouchListener(TextView view) 
    {
        super();
        
        final Drawable[] drawables = view.getCompoundDrawables();
        
        // Index 2 is the right drawable in the left, top, right, bottom order of
        // getCompoundDrawables; if it is null, the callback never fires.
        if (drawables != null && drawables.length == 4)
            this.drawable = drawables[2];        
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        
        if (event.getAction() == MotionEvent.ACTION_DOWN && drawable != null) {
        	
            final int x = (int) event.getX();
            final int y = (int) event.getY();
            
            final Rect bounds = drawable.getBounds();

            // With a view width of 300, a 40px-wide drawable and margin 10, x must lie between 250
            // and 310 minus the right padding; y spans the padded height, widened by 10 on each
            // side.
            if (x >= (v.getWidth() - bounds.width() - margin) && x <= (v.getWidth() - v.getPaddingRight() + margin)
                    && y >= (v.getPaddingTop() - margin) && y <= ((v.getHeight() - v.getPaddingBottom()) + margin)) {

                return onDrawableTouch(event);
            }            
        }
        
        return false;
    }
    
    public abstract boolean onDrawableTouch(final MotionEvent event);
    
}
