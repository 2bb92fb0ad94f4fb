/*
 * Pull-to-refresh layout that asks a separately given view, not its direct child, whether it can
 * still scroll up. Until setScrollingView receives a view, canChildScrollUp returns false, so the
 * refresh gesture may start at any time; afterwards it starts only when that view cannot scroll
 * further up (direction -1).
 */
package com.evmevik.smemoFree.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

@SuppressWarnings("WeakerAccess")
public class MySwipeRefreshLayout extends SwipeRefreshLayout {

	private View scrollingView;

	public MySwipeRefreshLayout(Context context) {
		super(context);
    }
	
	public MySwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canChildScrollUp() {
        return scrollingView != null && ViewCompat.canScrollVertically(scrollingView, -1);
    }

    public void setScrollingView(View v){
        scrollingView = v;
    }
}
