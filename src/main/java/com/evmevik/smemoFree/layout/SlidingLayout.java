/*
 * A LinearLayout that the user can drag sideways to uncover a menu of width menuWidth behind it,
 * and that can also open or close itself by animation. onInterceptTouchEvent takes over a gesture
 * once it moves past touchSlop more sideways than up or down. onTouchEvent then keeps the view
 * under the finger with zero-length TranslateAnimations, and on release animateToTarget plays a
 * timed slide. When that slide ends, finishTranslate turns offsetX into the view's final left edge
 * and lays the view out there. onLayout refreshes the sizes, thresholds and viewLeft that every
 * other step reads.
 */
package com.evmevik.smemoFree.layout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.evmevik.smemoFree.R;
import com.evmevik.smemoFree.debug.Log;
import com.evmevik.smemoFree.util.CommonUtility;

public class SlidingLayout extends LinearLayout {

    @SuppressLint("NewApi")
    public SlidingLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public SlidingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SlidingLayout(Context context) {
        super(context);
        init();
    }

    private int downX;
    private int downY;
    private int dragDeltaX;
    /**
     * During a drag, offsetX is the finger's travel from lastTouchX, clamped by snapOffset, and
     * after snapOffset(true) it becomes the absolute left edge. dragDeltaX is the translation
     * already on screen and is where the next animation starts.
     */
    private int offsetX;
    private int lastTouchX;
    private int touchSlop;
    private int menuWidth;
    /**
     * Set in onLayout to a quarter and an eighth of menuWidth: a drag must pass openThreshold to
     * open the view and closeThreshold to close it.
     */
    private int openThreshold;
    private int closeThreshold;

    /**
     * The left edge from the last layout. Left of menuWidth / 2 counts as closed and right of it
     * as open, for every threshold and clamp below.
     */
    private int viewLeft;
    private int viewWidth;
    private int viewHeight;

    private boolean isHorizontalDrag;
    private boolean hasMoved;
    private boolean slideDisabled;

    private boolean isOpenSlide;

    private MenuLayout menuLayout;

    private Animation touchAnimation;
    private Animation slideAnimation;
    private Interpolator interpolator;

    private Handler handler;
    private Runnable endRunnable;



    /**
     * Slides from the shown translation dragDeltaX to the open or closed position and lays the
     * view out there when the slide ends. It returns at once while a slide is still running, so a
     * second release cannot start a competing animation.
     */
    private void animateToTarget() {

        if( slideAnimation != null && slideAnimation.hasStarted() && !slideAnimation.hasEnded() )
        {
            return;
        }

        // The translation is relative to the current layout: past the threshold a closed view
        // moves right by menuWidth and an open one moves left by menuWidth; otherwise it returns
        // to 0.
        int target = isPastThreshold() ? ( (viewLeft > menuWidth / 2) ? -menuWidth : menuWidth) : 0;

        // The duration is distance / 0.002, which is 500 ms per full menu width; with menuWidth
        // 300, dragDeltaX 100 and target 300, the distance is 0.667 and the slide takes 333 ms.
        float distance = Math.abs((float) target - dragDeltaX) / menuWidth;

        // we want the time to be proportional to the distance
        int duration = (int) (distance / DRAG_FACTOR);
        duration = duration >= 0 ? duration : 0;

        slideAnimation = new TranslateAnimation(dragDeltaX, target, 0, 0);
        slideAnimation.setDuration(duration);
        // Fill-after keeps the view drawn at the target until finishTranslate moves its real
        // layout there.
        slideAnimation.setFillAfter(true);
        slideAnimation.setInterpolator(interpolator);
        slideAnimation.setAnimationListener( new Animation.AnimationListener()
        {
            public void onAnimationStart(Animation animation) {

            }
            public void onAnimationRepeat(Animation animation) {

            }
            public void onAnimationEnd(Animation animation) {
                finishTranslate();
            }

        });

        startAnimation(slideAnimation);
    }

    /**
     * While dragging, clamps offsetX so a closed view cannot go left of 0 and an open one cannot
     * go right of its place or beyond -menuWidth. With isAnimate set, it replaces the relative
     * offset with the final left edge, 0 or menuWidth, using the open and close thresholds.
     */
    private void snapOffset(boolean isAnimate)
    {
        if( offsetX >= menuWidth )
            offsetX = menuWidth;

        if( viewLeft < menuWidth / 2 && offsetX < 0 )
            offsetX = 0;

        if( viewLeft > menuWidth / 2 && offsetX > 0 )
            offsetX = 0;

        if( viewLeft > menuWidth / 2 && offsetX < -menuWidth )
            offsetX = -menuWidth;

        if(isAnimate) {

            // With menuWidth 300, a closed view with offsetX 80 gives 80 >= 75, so the edge
            // becomes 300; an open view with offsetX -30 is not below -37, so it stays at 300.
            if (viewLeft < menuWidth / 2) {
                offsetX = offsetX < openThreshold ? 0 : menuWidth;
            } else
                offsetX = offsetX < -closeThreshold ? 0 : menuWidth;
        }
    }


    /**
     * The fill-after translation is cleared only after the relayout, because if it were left in
     * place it would be added on top of the new left edge.
     */
    private void finishTranslate()
    {
        Log.d("debug", "SlidingLayout : endTranslate");

        snapOffset( true);

        viewWidth = this.getWidth();
        viewHeight = this.getHeight();

        this.layout(offsetX, 0, offsetX + viewWidth, viewHeight);

        this.clearAnimation();
        redrawPlease();

        // Nulling both animations tells endAnimation and getIsSlideAni that nothing is pending.
        touchAnimation = null;
        slideAnimation = null;

    }



    private static final float DRAG_FACTOR = 0.002f;    // change this to adjust the sensitivity

    /**
     * True when the drag went far enough to change state: right past openThreshold for a closed
     * view, or left past closeThreshold for an open one.
     */
    private boolean isPastThreshold() {
        if( viewLeft < menuWidth / 2 )
            return offsetX > openThreshold;
        else
            return offsetX < -closeThreshold;
    }

    public void init() {
        isOpenSlide = false;

        interpolator = new LinearInterpolator();
    }

    /**
     * Touches on v turn sliding off while a finger is down or moving and turn it back on for any
     * other action; returning false lets v still handle the event.
     */
    public void setIgnoredSlidingView(View v)
    {
        v.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent ev) {

                if( ev.getAction() == MotionEvent.ACTION_DOWN || ev.getAction() == MotionEvent.ACTION_MOVE )
                    setDontSlide();
                else
                    setCanSlide();

                return false;
            }
        });
    }

    public void setCanSlide()
    {
        slideDisabled = false;
    }

    public void setDontSlide()
    {
        slideDisabled = true;
    }

    /**
     * Returns true, taking the gesture from the children, only on a MOVE past touchSlop with more
     * horizontal than vertical travel. On that move lastTouchX is reset to the current x, so the
     * drag starts with zero offset.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        if( slideDisabled)
            return false;

        if( ev.getAction()!= MotionEvent.ACTION_MOVE )
        {
            hasMoved = true;
        }

        isHorizontalDrag = false;

        if ( ev.getAction() == (MotionEvent.ACTION_DOWN)) {
            hasMoved = false;
            downY = (int) ev.getY();
            downX = (int) ev.getX();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // if the user has dragged her finger horizontally more than the
            // touch slop
            if (Math.abs(downY - ev.getY()) > touchSlop || Math.abs(downX - ev.getX())  > touchSlop )
            {
                hasMoved = true;
                // check if the operation is an horizontal drag
                if( Math.abs(downY - ev.getY()) > Math.abs(downX - ev.getX()) )
                {
                    isHorizontalDrag = false;
                }
                else
                {
                    isHorizontalDrag = true;

                    // start dragging
                    lastTouchX = (int) ev.getX();


                    dragDeltaX = (int) ev.getX() - lastTouchX;
                }
            }

        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            isHorizontalDrag = false;
        }

        return isHorizontalDrag;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // This reads menuWidth and offsetX before they are refreshed below, so the first layout,
        // with menuWidth still 0, always reports closed.
        isOpenSlide = ( menuWidth != 0 && offsetX == menuWidth );

        // If a relayout happens while the view is open, it is laid out at offsetX again so the
        // parent's bounds do not pull it back to closed.
        if( menuWidth != 0 && offsetX == menuWidth && changed ) {

            layout(offsetX, 0, offsetX + viewWidth, viewHeight);
        }

        if( viewWidth < 1 )
            viewWidth = this.getWidth();

        if( viewHeight < 1 )
            viewHeight = r > b? CommonUtility.getDisplay(getContext(), false) : this.getHeight();

        // touchSlop is one fifteenth of the width, for example 48 px for a 720 px view.
        touchSlop = viewWidth / 15;

        menuWidth = getResources().getDimensionPixelSize(R.dimen.menu_width);
        openThreshold = menuWidth / 2 / 2;
        closeThreshold = menuWidth / 2 / 4;

        viewLeft = this.getLeft();

        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Also posts an invalidate to the parent so the area the translated view left behind repaints
     * too; if the parent is not a View, the cast fails and is ignored.
     */
    public void redrawPlease()
    {
        invalidate();

        try {
            View view = (View)this.getParent();
            if( view != null )
                view.postInvalidate();
        } catch (Exception e) {
        }
    }

    public boolean getIsSlideAni() {
        if( slideAnimation != null )
            return ( slideAnimation.hasStarted() && !slideAnimation.hasEnded() );
        else
            return false;
    }

    public boolean getIsOpenSlide() {
        return isOpenSlide;
    }


    /**
     * Consumes every event while sliding is allowed. Each event sets offsetX to the travel from
     * lastTouchX, and once hasMoved is set it shows that offset at once with a zero-length
     * fill-after animation; ACTION_UP then hands over to animateToTarget.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if( slideDisabled)
            return false;

        if ( ev.getAction() == (MotionEvent.ACTION_DOWN) )
        {
            // record where the original touch down event occurred
            hasMoved = true;

            lastTouchX = (int) ev.getX();
            dragDeltaX = (int) ev.getX() - lastTouchX;
        }

        offsetX = (int) ev.getX() - lastTouchX;

        if(hasMoved)
        {
            snapOffset(false);

            touchAnimation = new TranslateAnimation(dragDeltaX, offsetX, 0, 0);
            touchAnimation.setDuration(0);
            touchAnimation.setFillAfter(true);

            startAnimation(touchAnimation);

            // Remembering the shown offset makes the next event's animation start where this one
            // ended.
            dragDeltaX = offsetX;
        }

        if( ev.getAction() == MotionEvent.ACTION_UP )
        {
            Log.d("debug", "SlidingLayout : action up");
            animateToTarget();
        }

        redrawPlease();

        return true;
    }

    /**
     * Starts an opening slide: an offset of menuWidth passes openThreshold for a closed view, so
     * the view slides right by menuWidth over 500 ms.
     */
    public void openAnimation()
    {
        dragDeltaX = 0;
        offsetX = menuWidth;

        animateToTarget();

    }

    public void closeAnimation()
    {
        // Checked before the fields are overwritten, because a running slide's finishTranslate
        // still needs its own offsetX.
        if( slideAnimation != null && slideAnimation.hasStarted() && !slideAnimation.hasEnded() )
        {
            return;
        }

        dragDeltaX = 0;
        // For an open view, -menuWidth is past -closeThreshold, so the view slides left and
        // snapOffset(true) then sets its edge to 0.
        offsetX = -menuWidth;

        animateToTarget();
    }

    /**
     * Jumps to the end position of any pending drag or slide without waiting for the animation.
     */
    public void endAnimation()
    {

        if( touchAnimation != null || slideAnimation != null)
            finishTranslate();
    }

    public void setMenuLayout(MenuLayout menuLayout)
    {
        this.menuLayout = menuLayout;
    }
}
