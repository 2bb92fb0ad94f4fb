package com.evmevik.smemoFree.layout.dragsortlist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.evmevik.smemoFree.R;

/**
 * ListView whose rows are reordered by dragging their handle (id item_folder_drag_sort_icon). An
 * image of the row follows the finger, and the listeners get positions counted without the
 * header rows. A row whose adapter item is null (an add row or a footer) cannot be dragged, but
 * can be the target.
 */
public class DragSortListView extends ListView {

    public interface DragStartListener {
        void dragStart();
    }

    public interface DragListener {
        void drag(int from, int to);
    }

    public interface DropListener {
        void drop(int from, int to);
    }

    private static final int FLOAT_ALPHA = 180;

    private DragStartListener dragStartListener;
    private DragListener dragListener;
    private DropListener dropListener;
    private boolean dragEnabled = true;

    // Both -1 while no drag is running.
    private int dragFrom = -1, dragTo = -1;
    private BitmapDrawable floatImage;
    // Finger's distance from the top of the dragged row.
    private int touchOffset;

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragStartListener(DragStartListener listener) {
        dragStartListener = listener;
    }

    public void setDragListener(DragListener listener) {
        dragListener = listener;
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    /**
     * Moves the check state of the row at from to to, shifting the rows between, as the adapter's
     * data moved.
     */
    public void moveCheckState(int from, int to) {
        SparseBooleanArray states = getCheckedItemPositions();
        if (states == null) return;
        from += getHeaderViewsCount();
        to += getHeaderViewsCount();
        boolean moved = states.get(from);
        int step = from < to ? 1 : -1;
        for (int i = from; i != to; i += step) {
            setItemChecked(i, states.get(i + step));
        }
        setItemChecked(to, moved);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && dragEnabled && startDrag((int) ev.getX(), (int) ev.getY())) {
            return true;
        }
        return dragFrom >= 0 || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragFrom < 0) return super.onTouchEvent(ev);
        int y = (int) ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                Rect bounds = floatImage.getBounds();
                floatImage.setBounds(bounds.left, y - touchOffset, bounds.right, y - touchOffset + bounds.height());
                invalidate();
                // Near the top or bottom edge the list scrolls along.
                if (y < getHeight() / 8) scrollListBy(-getHeight() / 40);
                else if (y > getHeight() * 7 / 8) scrollListBy(getHeight() / 40);
                int position = pointToPosition(getWidth() / 2, y);
                if (position == INVALID_POSITION) break;
                int last = getCount() - getHeaderViewsCount() - getFooterViewsCount() - 1;
                int to = Math.max(0, Math.min(position - getHeaderViewsCount(), last));
                if (to != dragTo) {
                    dragTo = to;
                    if (dragListener != null) dragListener.drag(dragFrom, dragTo);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int from = dragFrom;
                // A cancelled drag drops the row where it was.
                int target = ev.getActionMasked() == MotionEvent.ACTION_UP ? dragTo : from;
                getOverlay().remove(floatImage);
                floatImage = null;
                dragFrom = dragTo = -1;
                if (dropListener != null) dropListener.drop(from, target);
                break;
        }
        return true;
    }

    /**
     * Starts a drag if (x, y) is on the visible handle of a row with an item.
     */
    private boolean startDrag(int x, int y) {
        int position = pointToPosition(x, y);
        if (position == INVALID_POSITION || getItemAtPosition(position) == null) return false;
        View row = getChildAt(position - getFirstVisiblePosition());
        View handle = row.findViewById(R.id.item_folder_drag_sort_icon);
        if (handle == null || !handle.isShown()) return false;
        Rect rect = new Rect(0, 0, handle.getWidth(), handle.getHeight());
        offsetDescendantRectToMyCoords(handle, rect);
        if (!rect.contains(x, y)) return false;

        Bitmap bitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(bitmap));
        floatImage = new BitmapDrawable(getResources(), bitmap);
        floatImage.setAlpha(FLOAT_ALPHA);
        floatImage.setBounds(row.getLeft(), row.getTop(), row.getRight(), row.getBottom());
        getOverlay().add(floatImage);
        touchOffset = y - row.getTop();
        dragFrom = dragTo = position - getHeaderViewsCount();
        if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
        if (dragStartListener != null) dragStartListener.dragStart();
        return true;
    }
}
