package com.evmevik.smemoFree.layout.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.evmevik.smemoFree.layout.wheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker showing visibleItems items of its adapter with the current one in the middle.
 * A drag moves the items; on release the wheel settles on the nearest item.
 */
public class WheelView extends View {

    private static final int SETTLE_DURATION = 300;

    private WheelViewAdapter viewAdapter;
    private int visibleItems = 5;
    private int currentItem;
    private boolean cyclic;
    private Drawable wheelForeground;

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();

    // Pixels the items are moved down from their rest position, less than one item height.
    private int scrollingOffset;
    private int itemHeight;
    private boolean isScrollingPerformed;
    private float lastTouchY;
    private int lastScrollerY;
    private final Scroller scroller;
    // Item views reused from one draw to the next, one per drawn slot.
    private View[] itemViews;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    /**
     * Background of the whole wheel; 0 for none.
     */
    public void setWheelBackground(int resource) {
        setBackgroundResource(resource);
    }

    /**
     * Drawn over the middle item to mark the selection; 0 for none.
     */
    public void setWheelForeground(int resource) {
        wheelForeground = resource == 0 ? null : getResources().getDrawable(resource);
        invalidate();
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        invalidateWheel(true);
    }

    public WheelViewAdapter getViewAdapter() {
        return viewAdapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Moves to index at once (wrapped on a cyclic wheel, clamped otherwise) and tells the changing
     * listeners if the item changed.
     */
    public void setCurrentItem(int index) {
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) return;
        int count = viewAdapter.getItemsCount();
        index = cyclic ? (index % count + count) % count : Math.max(0, Math.min(index, count - 1));
        scrollingOffset = 0;
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
        }
        invalidate();
    }

    /**
     * A cyclic wheel goes round from the last item to the first.
     */
    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    /**
     * Text sizes in pixels of the other items and of the current item.
     */
    public void setTextSize(int normal, int focus) {
        if (viewAdapter != null) viewAdapter.setTextSize(normal, focus);
        invalidateWheel(true);
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    /**
     * Redraws the wheel; clearCaches also drops the item views kept for reuse.
     */
    public void invalidateWheel(boolean clearCaches) {
        if (clearCaches) itemViews = null;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without an exact height the wheel is visibleItems items tall.
        int width = 0, height = 0;
        if (viewAdapter != null && viewAdapter.getItemsCount() > 0) {
            View item = viewAdapter.getItem(currentItem, null, null);
            int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            item.measure(unspecified, unspecified);
            width = item.getMeasuredWidth();
            height = item.getMeasuredHeight() * visibleItems;
        }
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        itemHeight = h / Math.max(1, visibleItems);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewAdapter == null || itemHeight == 0) return;
        int count = viewAdapter.getItemsCount();
        // One extra slot above and below fills the edges while the items move.
        int half = visibleItems / 2 + 1;
        if (itemViews == null || itemViews.length != half * 2 + 1) itemViews = new View[half * 2 + 1];
        viewAdapter.setCurrentIndex(currentItem, visibleItems);
        int centerTop = (getHeight() - itemHeight) / 2;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (cyclic && count > 0) index = (index % count + count) % count;
            View item = index >= 0 && index < count ? viewAdapter.getItem(index, itemViews[i + half], null)
                    : viewAdapter.getEmptyItem(itemViews[i + half], null);
            itemViews[i + half] = item;
            if (item == null) continue;
            item.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
            item.layout(0, 0, getWidth(), itemHeight);
            int restore = canvas.save();
            canvas.translate(0, centerTop + i * itemHeight + scrollingOffset);
            item.draw(canvas);
            canvas.restoreToCount(restore);
        }
        if (wheelForeground != null) {
            wheelForeground.setBounds(0, centerTop, getWidth(), centerTop + itemHeight);
            wheelForeground.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || viewAdapter == null) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastTouchY = event.getY();
                // A parent scroll view must not take the drag over.
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isScrollingPerformed) {
                    isScrollingPerformed = true;
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingStarted(this);
                    }
                }
                int delta = (int) (event.getY() - lastTouchY);
                doScroll(delta);
                lastTouchY += delta;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                settle();
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (!scroller.computeScrollOffset()) return;
        doScroll(scroller.getCurrY() - lastScrollerY);
        lastScrollerY = scroller.getCurrY();
        if (scroller.isFinished()) finishScrolling();
        else invalidate();
    }

    /**
     * Moves the items down by delta pixels. Each whole item passed makes the one above (or below,
     * for a negative delta) current. A wheel that is not cyclic stops at its first and last items.
     */
    private void doScroll(int delta) {
        int count = viewAdapter.getItemsCount();
        if (itemHeight == 0 || count == 0) return;
        scrollingOffset += delta;
        int shift = scrollingOffset / itemHeight;
        int position = currentItem - shift;
        int offset = scrollingOffset - shift * itemHeight;
        if (!cyclic && position <= 0) {
            offset = position < 0 ? 0 : Math.min(offset, 0);
            position = 0;
        }
        if (!cyclic && position >= count - 1) {
            offset = position > count - 1 ? 0 : Math.max(offset, 0);
            position = count - 1;
        }
        setCurrentItem(position);
        scrollingOffset = offset;
        invalidate();
    }

    /**
     * Scrolls to the nearest item, then finishes.
     */
    private void settle() {
        int target = Math.abs(scrollingOffset) > itemHeight / 2
                ? (scrollingOffset > 0 ? itemHeight : -itemHeight) : 0;
        if (target == scrollingOffset) {
            finishScrolling();
            return;
        }
        lastScrollerY = 0;
        scroller.startScroll(0, 0, 0, target - scrollingOffset, SETTLE_DURATION);
        invalidate();
    }

    private void finishScrolling() {
        if (!isScrollingPerformed) return;
        isScrollingPerformed = false;
        for (OnWheelScrollListener listener : scrollingListeners) {
            listener.onScrollingFinished(this);
        }
    }
}
