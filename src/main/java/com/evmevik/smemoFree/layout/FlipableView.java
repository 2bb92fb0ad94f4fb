/*
 * Holds two children found by id, a flip view and a content view, and folds the flip view open or
 * shut above the content. While a flip or drag is in progress, drawChild cuts the flip view's
 * drawing cache into two bitmap slices. It draws them as rotated, shaded meshes whose height
 * follows flipProgress, and draws the content shifted down by the flip view's height times that
 * progress. Open and close run as a timed animation measured from flipStartTime. The listener from
 * getDraggingOnTouchListener lets a drag set the progress directly, then finishes the animation
 * from that point. The opened flag is kept across instance-state saves.
 */
package com.evmevik.smemoFree.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.evmevik.smemoFree.R;

/**
 * The view of flipable using animation
 * 
 * @see android.widget.FrameLayout
 */

public class FlipableView extends FrameLayout {
    public static final int ID_CONTENT_VIEW = R.id.memo_flipable_content_view;
    public static final int ID_FLIP_VIEW = R.id.memo_flipable_flip_view;

    /**
     * Number of horizontal strips the flip view is cut into; drawFlip uses slices.length in its
     * loop.
     */
    final int sliceCount = 2;

    /**
     * opened is the target state; flipping is true while the timed animation runs, and touches are
     * blocked during that time.
     */
    boolean opened = false;
    boolean flipping = false;
    /**
     * Start of the current animation in wall-clock ms; releasing a drag moves it back so the
     * animation resumes partway through.
     */
    long flipStartTime = -1;
    /**
     * Animation length in ms, kept as float so elapsed / duration is not truncated.
     */
    float flipDuration = 300f;

    Paint paint;
    Bitmap[] slices;

    /**
     * 1x1 bitmaps whose single pixel is black with a changing alpha; drawBitmapMesh stretches them
     * over a slice as a shadow.
     */
    Bitmap frontShade;
    Bitmap backShade;

    private boolean dragging = false;
    float dragOffset = 0;
    float dragStartY = -1;
    /**
     * flipProgress runs from 0 (closed) to 1 (open) and sets both the slice height and the content
     * offset.
     */
    float flipProgress = 1;
    float lastProgress = 1;
    /**
     * Set when a drag releases an opened view below the halfway point; cleared on each new
     * touch-down and read through getOpenChk.
     */
    boolean openChk = false;

    public FlipableView(Context context) {
        this(context, null);
    }

    public FlipableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The one-argument constructor also comes here, so the slice array and both shade bitmaps
        // exist before any draw.
        slices = new Bitmap[sliceCount];
        Bitmap.Config config = Bitmap.Config.ARGB_8888;
        frontShade = Bitmap.createBitmap(1, 1, config);
        backShade = Bitmap.createBitmap(1, 1, config);
    }
    
    private void updateFlipState() {
        // When animating, old slices are freed so new ones are cut from the current flip view. The
        // content goes back to top 0 because drawChild applies the offset by translating the
        // canvas. Without animation, the slices are freed and a layout pass places the content
        // directly.
        if (flipping) {
            recycleSlices();
            // Update contentView Y-axe
            getContentView().offsetTopAndBottom(-getContentView().getTop());
            // Update flipView visibility
            getFlipView().setVisibility(View.VISIBLE);
            // Flip the view
            invalidate();
        } else {
            resetFlip();
        }
    }

    /**
     * Think the drawCache of flipView as two pieces,
     * and save the pieces
     */
    private synchronized void createSlices() {
        // Slices are cut once per flip or drag; recycleSlices sets them to null, which forces a
        // new cut.
        if (slices[0] != null) {
            return;
        }
        
        // create slices
        View flipView = getFlipView();
        flipView.setDrawingCacheEnabled(true);
        Bitmap drawingCache = flipView.getDrawingCache();
        int width = drawingCache.getWidth();
        int height = drawingCache.getHeight();
        // Integer division drops an odd last row, e.g. height 301 gives two slices of 150 rows.
        int sliceHeight = height / sliceCount;
        int[] pixels = new int[width * sliceHeight];
        for (int i = 0; i < slices.length; i++) {
            Bitmap slice = Bitmap.createBitmap(width, sliceHeight, Bitmap.Config.ARGB_8888);
            // Copies rows sliceHeight*i up to sliceHeight*(i+1)-1 into the reused buffer, then
            // into the new slice bitmap.
            drawingCache.getPixels(pixels, 0, width, 0, sliceHeight * i, width, sliceHeight);
            slice.setPixels(pixels, 0, width, 0, 0, width, sliceHeight);
            slices[i] = slice;
        }
        flipView.setDrawingCacheEnabled(false);
    }

    private void drawFlip(Canvas canvas, View child, float progress) {
        float left = child.getLeft();
        float right = child.getRight();
        float flipHeight = child.getHeight();
        float width = right - left;

        if (slices == null) {
            return;
        }
        
        // set shade
        if (!flipping && !isDragging() && opened) {
            frontShade.setPixel(0, 0, 0);
            backShade.setPixel(0, 0, 0);
        } else {
            frontShade.setPixel(0, 0, ((int) (Math.max(0f, 1f - progress) * 68)) << 24);
            if (progress < 0.5f) {
                backShade.setPixel(0, 0, ((int) ((0.5f - progress) * 51 * 2)) << 24);
            } else {
                backShade.setPixel(0, 0, 0);
            }
        }

        // drawing bitmap
        float sliceShiftVertical = flipHeight * progress / sliceCount;
        int sliceCount = slices.length;
        float shrinkFactor;
        // Every mesh is moved down by the memo_time_layout_height dimension.
        int titleOffsetY = getResources().getDimensionPixelSize(R.dimen.memo_time_layout_height);

        // Corner skew as a fraction of width: 1/40 at progress 0, none at progress 1.
        shrinkFactor = (1f - progress) / 40f;
        
        for (int i = 0; i < sliceCount; i++) {
            // i = 0 draws the last strip, placed between shift and 2*shift; i = 1 draws the first
            // strip, between 0 and shift. The shared crease is pulled in by shrinkFactor * width,
            // while the outer edges stick out by the same amount.
            Bitmap top = slices[sliceCount - i - 1];
            
            if (top != null) {
                float[] mesh = new float[] {-1, -1, -1, -1, -1, -1, -1, -1};
                if (i % 2 == 1) {
                    mesh[0] = shrinkFactor * width;
                    mesh[1] = (sliceCount - i) * sliceShiftVertical + titleOffsetY;

                    mesh[2] = -1 * shrinkFactor * width;
                    mesh[3] = (sliceCount - i - 1) * sliceShiftVertical + titleOffsetY;

                    mesh[4] = (1 - shrinkFactor) * width;
                    mesh[5] = (sliceCount - i) * sliceShiftVertical + titleOffsetY;

                    mesh[6] = (1 + shrinkFactor) * width;
                    mesh[7] = (sliceCount - i - 1) * sliceShiftVertical + titleOffsetY;
                    
                    // The strip is turned a quarter turn before meshing, and its shade is
                    // stretched over the same quad; odd strips get the back shade, even strips the
                    // front shade.
                    canvas.drawBitmapMesh(rotateBitmap(top, 90), 1, 1, mesh, 0, null, 0, null);
                    canvas.drawBitmapMesh(backShade, 1, 1, mesh, 0, null, 0, null);
                } else {
                    mesh[0] = -1 * shrinkFactor * width;
                    mesh[1] = (sliceCount - i) * sliceShiftVertical + titleOffsetY;

                    mesh[2] = shrinkFactor * width;
                    mesh[3] = (sliceCount - i - 1) * sliceShiftVertical + titleOffsetY;

                    mesh[4] = (1 + shrinkFactor) * width;
                    mesh[5] = (sliceCount - i) * sliceShiftVertical + titleOffsetY;

                    mesh[6] = (1 - shrinkFactor) * width;
                    mesh[7] = (sliceCount - i - 1) * sliceShiftVertical + titleOffsetY;
                    
                    canvas.drawBitmapMesh(rotateBitmap(top, 90), 1, 1, mesh, 0, null, 0, null);
                    canvas.drawBitmapMesh(frontShade, 1, 1, mesh, 0, null, 0, null);
                }
            }
        }
    }

    private boolean isDragging() {
        return dragging;
    }
    
    /**
     * Synchronized with createSlices so a slice is not freed while being cut; null entries are
     * skipped, so a second call has no further effect.
     */
    private synchronized void recycleSlices() {
        for (int i = 0; i < slices.length; i++) {
            Bitmap slice = slices[i];
            if (slice != null) {
                slice.recycle();
                slices[i] = null;
            }
        }
    }

    private void resetFlip() {
        recycleSlices();
        requestLayout();
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
    }

    /**
     * Turns elapsed ms into progress: opening counts up and closing counts down. For example, 60
     * ms of 300 gives 0.2 when opening and 0.8 when closing. The result is not clamped.
     */
    private void updateProgress(long elapsedSinceFlipStart) {
        if (opened) {
            flipProgress = elapsedSinceFlipStart / flipDuration;
        } else {
            flipProgress = 1 - (elapsedSinceFlipStart / flipDuration);
        }
    }

    /**
     * Returns a new, filtered bitmap turned by the given degrees; at 90 degrees its width and
     * height swap.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
        Matrix rotateMatrix = new Matrix();
        rotateMatrix.postRotate(degrees);
        Bitmap dstBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), rotateMatrix, true);
        return dstBitmap;
    }

    /**
     * With flip false, the change is applied at once by freeing slices and requesting layout; with
     * true, drawChild animates it starting now.
     */
    public void closeFlipView(boolean flip) {
        flipping = flip;
        opened = false;
        flipStartTime = System.currentTimeMillis();
        updateFlipState();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touches are consumed and dropped while the animation runs.
        if (flipping) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean handled = false;
        
        // Animation branch: each frame cuts slices if needed, draws the fold and the shifted
        // content, and calls invalidate to get the next frame.
        if (flipping) {
            createSlices();
            long sinceStart = System.currentTimeMillis() - flipStartTime;
            if (sinceStart < flipDuration) {
                // to handle view for flipView
                if (child != null && child == getFlipView()) {
                    updateProgress(sinceStart);
                    drawFlip(canvas, child, flipProgress);
                    invalidate();
                    handled = true;
                // to handle view for contentView
                } else if (child != null && child == getContentView()) {
                    // Content offset is flip height times progress, e.g. 400 px at 0.5 gives 200
                    // px.
                    float offsetY = getFlipView().getHeight() * flipProgress;
                    int saveCount = canvas.save();
                    canvas.translate(0, offsetY);
                    super.drawChild(canvas, child, drawingTime);
                    canvas.restoreToCount(saveCount);
                    invalidate();
                    handled = true;
                }
            } else {
                // The first frame past the duration ends the animation and asks for layout, so
                // onLayout places the content by the final opened state. Progress here can pass
                // the end, e.g. 320 ms opening gives about 1.07.
                flipping = false;
                if (!isLayoutRequested()) {
                    requestLayout();
                }
                
                updateProgress(sinceStart);
                if (child != null && child == getFlipView()) {
                    drawFlip(canvas, child, flipProgress);
                    invalidate();
                    handled = true;
                } else if (child != null && child == getContentView()) {
                    float offsetY = getFlipView().getHeight() * flipProgress;
                    int saveCount = canvas.save();
                    canvas.translate(0, offsetY);
                    super.drawChild(canvas, child, drawingTime);
                    canvas.restoreToCount(saveCount);
                    invalidate();
                    handled = true;
                }
            }
            
        // In dragging case, 
        } else if (isDragging()) {
            // During a drag, progress comes from the touch listener, not the clock.
            createSlices();
            if (child != null && child == getFlipView()) {
                drawFlip(canvas, child, flipProgress);
                invalidate();
                handled = true;
            } else if (child != null && child == getContentView()) {
                float offsetY = getFlipView().getHeight() * flipProgress;
                int saveCount = canvas.save();
                canvas.translate(0, offsetY);
                super.drawChild(canvas, child, drawingTime);
                canvas.restoreToCount(saveCount);
                invalidate();
                handled = true;
            }
            
        } else if (child != null && child == getContentView() && opened) {
            // Settled open with the content still at top 0: it is drawn translated by the flip
            // height for this frame, and a layout is requested to move it for real.
            float flipHeight = getFlipView().getHeight();
            int saveCount = canvas.save();
                
            if (child.getTop() == 0) {
                canvas.translate(0, flipHeight);
                super.drawChild(canvas, child, drawingTime);
                canvas.restoreToCount(saveCount);
                if (!isLayoutRequested()) {
                    requestLayout();
                }
                // Returning here skips the default drawing, so the content is not drawn a second
                // time without the shift.
                return false;
            }
            
        } else if (!opened && child == getFlipView()) {
            // A closed, idle flip view is not drawn at all.
            return false;
        }

        return handled ? true : super.drawChild(canvas, child, drawingTime);

    }

    public View getContentView() {
        // Looked up by id on every call; a layout without this child throws
        // IllegalArgumentException.
        View view = findViewById(R.id.memo_flipable_content_view);
        if (view == null) {
            throw new IllegalArgumentException("contentView cannot be null");
        }
        return view;
    }

    private final View.OnTouchListener draggingOnTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent ev) {
            switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Starts a drag from the settled state: slices are freed, the content goes to top
                // 0, the flip view is shown, and progress is 1 if open or 0 if closed.
                openChk = false;
                resetFlip();
                dragging = true;
                dragStartY = ev.getRawY();
                // update contentView Y-axe
                getContentView().offsetTopAndBottom(-getContentView().getTop());
                // update flipView visibility
                getFlipView().setVisibility(View.VISIBLE);

                // Stops ancestor views from intercepting the rest of this gesture.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                
                if (opened) {
                    flipProgress = 1f;
                } else {
                    flipProgress = 0f;
                }
                invalidate();
                lastProgress = flipProgress;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // Progress follows the finger and is then clamped to 0..1. For a 400 px flip
                    // view, a 100 px downward drag gives 0.25 from closed, and a 100 px upward
                    // drag gives 0.75 from open.
                    dragOffset = ev.getRawY() - dragStartY;
                    float height = getFlipView().getHeight();
                    flipProgress = dragOffset / height;
                    if (opened) {
                        flipProgress = 1 + dragOffset / height;
                    } else {
                        flipProgress = dragOffset / height;
                    }

                    if (flipProgress > 1) {
                        flipProgress = 1;
                    } else if (flipProgress < 0) {
                        flipProgress = 0;
                    }
                    lastProgress = flipProgress;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                dragging = false;
                if (v.getParent().isLayoutRequested()) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
                // A release past halfway opens; otherwise the view closes. Both start a timed
                // animation.
                if(flipProgress > 0.5f) {
                    openFlipView(true);
                } else {
                    if (opened) {
                        openChk = true;
                    }
                    closeFlipView(true);
                }
                
                // The start time is moved back so the animation continues from the released
                // progress. An opening released at 0.6 subtracts 180 ms and leaves 120 ms; a
                // closing released at 0.6 subtracts 120 ms and leaves 180 ms.
                if (opened) {
                    flipStartTime = System.currentTimeMillis() - (long)(flipProgress * flipDuration);
                } else {
                    flipStartTime = System.currentTimeMillis() - (long)((1 - flipProgress) * flipDuration);
                }
                break;
            }
            // Returning false lets the touched view's own touch handling still run.
            return false;
        }
    };

    public View.OnTouchListener getDraggingOnTouchListener() {
        return draggingOnTouchListener;
    }

    public View getFlipView() {
        View view = findViewById(R.id.memo_flipable_flip_view);
        if (view == null) {
            throw new IllegalArgumentException("flipView cannot be null");
        }
        return view;
    }
    
    public boolean getOpenChk() {
        return openChk;
    }

    public boolean isOpened() {
        return opened;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Frees the slice bitmaps when the view leaves the window.
        recycleSlices();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }
    
    /**
     * Set client view (FlipView, ContentView)'s layout
     * 
     * @param changed : boolean to determine changed or not
     * @param l : left position
     * @param t : top position
     * @param r : right position
     * @param b : bottom position
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        
        // Only when settled: an open view pushes the content down by the flip height, capped at
        // this view's height (flip 500 in a 400 px view gives 400); a closed view moves it back to
        // top 0.
        if (!flipping && !isDragging()) {
            if (opened) {
                int height = getHeight();
                int flipHeight = getFlipView().getHeight();
            
                if (flipHeight > height) {
                    flipHeight = height;
                }
            
                // update contentView Y-axe
                getContentView().offsetTopAndBottom(flipHeight);
            
            } else {
                getContentView().offsetTopAndBottom(-getContentView().getTop());
            }

        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Reads the opened flag and the wrapped parent state from the Bundle that
        // onSaveInstanceState writes; any other Parcelable is passed on unchanged.
        Parcelable superState = null;
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle)state;
            opened = bundle.getBoolean("opened");
            superState = bundle.getParcelable("superState");
        }
        super.onRestoreInstanceState(superState != null ? superState : state);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Wraps the parent's state together with the opened flag; a running flip or drag is not
        // stored.
        Bundle bundle = new Bundle();
        bundle.putBoolean("opened", opened);
        bundle.putParcelable("superState", super.onSaveInstanceState());
        return bundle;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Touches aimed at this view itself are also swallowed while the animation runs.
        if (flipping) {
            return true;
        }
        return super.onTouchEvent(ev);
    }

    public void openFlipView(boolean flip) {
        flipping = flip;
        opened = true;
        flipStartTime = System.currentTimeMillis();
        updateFlipState();
    }

    public void toggle() {
        // Always animates toward the other state.
        if (opened) {
            closeFlipView(true);
        } else {
            openFlipView(true);
        }
    }
}
