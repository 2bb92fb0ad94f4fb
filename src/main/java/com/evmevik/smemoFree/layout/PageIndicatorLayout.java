/*
 * Draws a row of dots, one per page, with the current page in the selected drawable, and hides the
 * row when there is at most one page. initilize sets the page count, move sets the current page,
 * and setPager sends each ViewPager selection into move. Each of these calls rebuilds every dot
 * from scratch inside the child with id layout_menu_indicator.
 */
package com.evmevik.smemoFree.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.evmevik.smemoFree.R;

@SuppressWarnings("WeakerAccess")
public class PageIndicatorLayout extends LinearLayout {

    private Context context = null;
    private int pageCount = 1;
    private int currentPage = 0;
    private boolean pageVisited;

    public PageIndicatorLayout(Context context) {
        super(context);

        this.context = context;
        init();
    }

    public PageIndicatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        init();
    }

    public PageIndicatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;
        init();
    }

    private void init() {
        rebuildIndicators();
    }

    private void rebuildIndicators() {
        LinearLayout pageIndicatorView = findViewById(R.id.layout_menu_indicator);
        pageIndicatorView.removeAllViews();

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                getResources().getDimensionPixelSize(R.dimen.bg_indicator_w_h), getResources().getDimensionPixelSize(R.dimen.bg_indicator_w_h));
        // The margins are raw pixels, while the dot size comes from a dimension resource.
        params.leftMargin = 15;
        params.rightMargin = 15;

        // Example: with pageCount 3 and currentPage 1, the dots are plain, selected, plain.
        for (int i = 0; i < pageCount; ++i) {
            if (i == currentPage) {
                View indicator = new View(context);
                indicator.setBackgroundResource(R.drawable.bg_indicator_select);
                indicator.setLayoutParams(params);
                pageIndicatorView.addView(indicator);
            } else {
                View indicator = new View(context);
                indicator.setBackgroundResource(R.drawable.bg_indicator);
                indicator.setLayoutParams(params);
                pageIndicatorView.addView(indicator);
            }
        }
        pageIndicatorView.setVisibility(pageCount <= 1 ? GONE : VISIBLE);
    }

    public void initilize(int pageCount) {
        this.pageCount = pageCount;
        pageVisited = false;

        rebuildIndicators();
    }

    public void move(int movePage) {
        // A page past the last index becomes pageCount, which matches no dot, so none is drawn as
        // selected; e.g. with pageCount 3, move(5) sets currentPage to 3.
        currentPage = movePage > pageCount - 1 ? pageCount : movePage;

        rebuildIndicators();
    }

    public void setPager(ViewPager pager) {
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int value) {
            }

            @Override
            public void onPageScrolled(int value0, float value1, int value2) {
            }

            @Override
            public void onPageSelected(int position) {
                // pageVisited is set the first time page 1 is selected, and initilize clears it
                // again.
                if (position == 1 && pageVisited == false) {
                    pageVisited = true;
                }
                move(position);
            }
        });
    }

}
