package com.evmevik.smemoFree.layout.staggeredgrid;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.OverScroller;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Post-it grid: a ListView whose layout and scrolling are its own. Header and footer rows span
 * the width; each item goes to the shortest of the columns, so columns grow unevenly. All rows
 * are laid out at once and a drag or fling moves them. As a ListView it keeps header and footer
 * handling, the item click listeners and the AbsListView scroll listener; positions count the
 * header rows as in a ListView.
 */
public class StaggeredGridView extends ListView {

    private static final int COLUMNS = 2;

    private OnScrollListener scrollListener;
    private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;
    // How far the content is scrolled up, and its full height.
    private int offset, contentHeight;
    // Position to bring to the top at the next layout, or -1.
    private int pendingSelection = -1;
    // Set when the rows must be fetched from the adapter again.
    private boolean dirty = true;
    private int[] viewTypes = new int[0];

    private final OverScroller scroller;
    private final int touchSlop, minFlingVelocity, maxFlingVelocity;
    private VelocityTracker velocityTracker;
    private float downY, lastY;
    private boolean dragging, longPressed;
    private int touchPosition = INVALID_POSITION;

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            dirty = true;
        }

        @Override
        public void onInvalidated() {
            dirty = true;
        }
    };

    private final Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            View child = getChildAt(touchPosition);
            OnItemLongClickListener listener = getOnItemLongClickListener();
            if (dragging || child == null || listener == null) return;
            longPressed = listener.onItemLongClick(StaggeredGridView.this, child, touchPosition,
                    getItemIdAtPosition(touchPosition));
        }
    };

    public StaggeredGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDivider(null);
        setVerticalScrollBarEnabled(false);
        scroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (getAdapter() != null) getAdapter().unregisterDataSetObserver(dataObserver);
        super.setAdapter(adapter);
        if (adapter != null) adapter.registerDataSetObserver(dataObserver);
        dirty = true;
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    /**
     * Scrolls so that the row at position is at the top, at the next layout.
     */
    @Override
    public void setSelection(int position) {
        pendingSelection = position;
        requestLayout();
    }

    /**
     * The lowest position whose row is at least partly on screen.
     */
    @Override
    public int getFirstVisiblePosition() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getBottom() > 0) return i;
        }
        return 0;
    }

    /**
     * Fetches every row from the adapter again and lays them out.
     */
    @Override
    public void invalidateViews() {
        dirty = true;
        requestLayout();
        invalidate();
    }

    /**
     * Stops a fling and scrolls to the top.
     */
    public void resetToTop() {
        scroller.forceFinished(true);
        moveBy(-offset);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void layoutChildren() {
        ListAdapter adapter = getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        boolean stale = dirty || count != getChildCount();
        // A header or footer replaced by another leaves the count as it was.
        for (int i = 0; i < count && !stale; i++) {
            stale = viewTypes[i] == ITEM_VIEW_TYPE_HEADER_OR_FOOTER && adapter.getView(i, null, this) != getChildAt(i);
        }
        if (stale) fillChildren(adapter, count);
        dirty = false;

        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int columnWidth = width / COLUMNS;
        int[] bottoms = new int[COLUMNS];
        Arrays.fill(bottoms, getPaddingTop());
        int bottom = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean full = viewTypes[i] == ITEM_VIEW_TYPE_HEADER_OR_FOOTER;
            int column = 0;
            for (int c = 1; c < COLUMNS; c++) {
                if (bottoms[c] < bottoms[column]) column = c;
            }
            int top = full ? bottom : bottoms[column];
            int childWidth = full ? width : columnWidth;
            int height = child.getLayoutParams().height;
            child.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY), height >= 0
                    ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int left = getPaddingLeft() + (full ? 0 : column * columnWidth);
            child.layout(left, top - offset, left + childWidth, top - offset + child.getMeasuredHeight());
            bottom = Math.max(bottom, top + child.getMeasuredHeight());
            if (full) Arrays.fill(bottoms, bottom);
            else bottoms[column] = top + child.getMeasuredHeight();
        }
        contentHeight = bottom + getPaddingBottom();

        int target = offset;
        if (pendingSelection >= 0 && pendingSelection < getChildCount()) {
            target = getChildAt(pendingSelection).getTop() + offset;
        }
        pendingSelection = -1;
        // Also pulls the rows back when the content became shorter.
        moveBy(target - offset);
        reportScroll();
    }

    /**
     * Replaces the children by the adapter's views. A view that was at the same position with
     * the same view type is offered for reuse, and views kept are attached again rather than
     * added anew.
     */
    private void fillChildren(ListAdapter adapter, int count) {
        View[] old = new View[getChildCount()];
        for (int i = 0; i < old.length; i++) old[i] = getChildAt(i);
        Set<View> unused = new HashSet<>(Arrays.asList(old));
        int[] oldTypes = viewTypes;
        detachAllViewsFromParent();
        viewTypes = new int[count];
        for (int i = 0; i < count; i++) {
            viewTypes[i] = adapter.getItemViewType(i);
            View convert = i < old.length && i < oldTypes.length && oldTypes[i] == viewTypes[i] && viewTypes[i] >= 0 ? old[i] : null;
            View view = adapter.getView(i, convert, this);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params == null) params = generateDefaultLayoutParams();
            if (unused.remove(view)) attachViewToParent(view, -1, params);
            else addViewInLayout(view, -1, params, true);
        }
        for (View view : unused) removeDetachedView(view, false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                // A touch that stops a fling goes on scrolling rather than tapping.
                dragging = !scroller.isFinished();
                scroller.forceFinished(true);
                if (dragging) setScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfMoved(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
                longPressed = false;
                if (!dragging) postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfMoved(ev);
                if (dragging) {
                    moveBy((int) (lastY - ev.getY()));
                    lastY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPressRunnable);
                boolean up = ev.getActionMasked() == MotionEvent.ACTION_UP;
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int velocity = (int) -velocityTracker.getYVelocity();
                if (dragging && up && Math.abs(velocity) > minFlingVelocity) {
                    scroller.fling(0, offset, 0, velocity, 0, 0, 0, Math.max(0, contentHeight - getHeight()));
                    setScrollState(OnScrollListener.SCROLL_STATE_FLING);
                    postInvalidateOnAnimation();
                } else if (dragging) {
                    setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
                } else if (up && !longPressed && touchPosition != INVALID_POSITION) {
                    performItemClick(getChildAt(touchPosition), touchPosition, getItemIdAtPosition(touchPosition));
                }
                dragging = false;
                velocityTracker.recycle();
                velocityTracker = null;
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            moveBy(scroller.getCurrY() - offset);
            postInvalidateOnAnimation();
        } else if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
            setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
        }
    }

    private void startDragIfMoved(MotionEvent ev) {
        if (dragging || Math.abs(ev.getY() - downY) <= touchSlop) return;
        dragging = true;
        lastY = ev.getY();
        removeCallbacks(longPressRunnable);
        setScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
    }

    /**
     * Scrolls the content up by dy pixels, kept between the top and the end of the content.
     */
    private void moveBy(int dy) {
        int next = Math.max(0, Math.min(offset + dy, contentHeight - getHeight()));
        if (next == offset) return;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).offsetTopAndBottom(offset - next);
        }
        offset = next;
        invalidate();
        reportScroll();
    }

    private void reportScroll() {
        if (scrollListener == null) return;
        int visible = 0;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getBottom() > 0 && getChildAt(i).getTop() < getHeight()) visible++;
        }
        scrollListener.onScroll(this, getFirstVisiblePosition(), visible, getCount());
    }

    private void setScrollState(int state) {
        if (state == scrollState) return;
        scrollState = state;
        if (scrollListener != null) scrollListener.onScrollStateChanged(this, state);
    }
}
