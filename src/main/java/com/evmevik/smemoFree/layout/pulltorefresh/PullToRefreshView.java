package com.evmevik.smemoFree.layout.pulltorefresh;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evmevik.smemoFree.layout.pulltorefreshlistview.BallsDrawable;
import com.evmevik.smemoFree.util.NetworkUtility;

/**
 * Header of the memo list that is pulled down to refresh. The list forwards its touches to
 * touchDelegate. Pulled at the top of the list it opens as the finger moves (PULL), past the
 * threshold it is READY_TO_REFRESH, and released there it opens to the loading height (REFRESH)
 * and then loops the balls (REFRESH_ANI_END) until completeRefresh closes it (NORMAL).
 */
public class PullToRefreshView extends FrameLayout {

    public enum MODE { NORMAL, PULL, READY_TO_REFRESH, REFRESH, REFRESH_ANI_END }

    public interface Listener {
        void onChangeMode(MODE mode);

        /**
         * Called when the header is attached, so the owner can check the network state and
         * restore a refresh with checkNetworkErr.
         */
        void onCheckNetworkErr();
    }

    private static final int REFRESH_HEIGHT_DP = 60;
    private static final int OPEN_DURATION = 200;

    private final ImageView imageView;
    // Header height while loading, also the pull distance that makes a refresh ready.
    private final int refreshHeight;
    private BallsDrawable ballsDrawable;
    private Listener listener;
    private MODE mode = MODE.NORMAL;
    private boolean isTop;
    private int firstViewTop;
    private float startY;

    public PullToRefreshView(Context context) {
        super(context);
        refreshHeight = (int) (REFRESH_HEIGHT_DP * getResources().getDisplayMetrics().density);
        imageView = new ImageView(context);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public MODE getMode() {
        return mode;
    }

    /**
     * Whether the list shows its first row at the top, so a pull may start.
     */
    public void setTop(boolean top) {
        isTop = top;
    }

    /**
     * Top of the list's first child; below 0 the list is still scrolled and takes the drag.
     */
    public void setFirstViewTop(int top) {
        firstViewTop = top;
    }

    /**
     * Follows a touch on the list. The pull counts from where the list reached its top, at half
     * the finger's distance.
     */
    public void touchDelegate(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode != MODE.NORMAL && mode != MODE.PULL && mode != MODE.READY_TO_REFRESH) break;
                int distance = (int) (event.getY() - startY) / 2;
                if (!isTop || firstViewTop < 0) {
                    startY = event.getY();
                    distance = 0;
                }
                if (distance <= 0) {
                    setHeaderHeight(0);
                    changeMode(MODE.NORMAL);
                    break;
                }
                setHeaderHeight(distance);
                if (ballsDrawable != null) ballsDrawable.setPercent((float) distance / refreshHeight);
                changeMode(distance >= refreshHeight ? MODE.READY_TO_REFRESH : MODE.PULL);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mode == MODE.READY_TO_REFRESH) {
                    startRefresh();
                } else if (mode == MODE.PULL) {
                    setHeaderHeight(0);
                    changeMode(MODE.NORMAL);
                }
                break;
        }
    }

    /**
     * A tap on the header refreshes as a full pull would.
     */
    public void clickRefresh() {
        if (mode == MODE.NORMAL) startRefresh();
    }

    /**
     * Ends a refresh: the header closes and the mode goes back to NORMAL.
     */
    public void completeRefresh() {
        refreshHeaderLayout();
        changeMode(MODE.NORMAL);
    }

    /**
     * Shows the header for mode without telling the listener. A refresh cannot go on without a
     * network, so then the refresh is completed instead.
     */
    public void checkNetworkErr(MODE mode) {
        boolean refreshing = mode == MODE.REFRESH || mode == MODE.REFRESH_ANI_END;
        if (refreshing && !NetworkUtility.isOnline(getContext())) {
            completeRefresh();
            return;
        }
        this.mode = mode;
        refreshHeaderLayout();
        if (refreshing) {
            setHeaderHeight(refreshHeight);
            if (ballsDrawable != null) ballsDrawable.start();
        }
    }

    /**
     * Closes the header and stops its animation, keeping the mode.
     */
    public void refreshHeaderLayout() {
        if (ballsDrawable != null) ballsDrawable.stop();
        imageView.clearAnimation();
        setHeaderHeight(0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (listener != null) listener.onCheckNetworkErr();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (ballsDrawable != null || w == 0) return;
        // The drawable reads the image width in a posted task, so it is shown only after that
        // task has run.
        ballsDrawable = new BallsDrawable(imageView, refreshHeight);
        imageView.post(new Runnable() {
            @Override
            public void run() {
                imageView.setImageDrawable(ballsDrawable);
            }
        });
    }

    private void startRefresh() {
        changeMode(MODE.REFRESH);
        ValueAnimator animator = ValueAnimator.ofInt(imageView.getLayoutParams().height, refreshHeight);
        animator.setDuration(OPEN_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (mode == MODE.REFRESH) setHeaderHeight((Integer) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // A refresh completed meanwhile has closed the header already.
                if (mode != MODE.REFRESH) return;
                if (ballsDrawable != null) ballsDrawable.start();
                changeMode(MODE.REFRESH_ANI_END);
            }
        });
        animator.start();
    }

    private void changeMode(MODE mode) {
        if (this.mode == mode) return;
        this.mode = mode;
        if (listener != null) listener.onChangeMode(mode);
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        if (params.height == height) return;
        params.height = height;
        imageView.setLayoutParams(params);
    }
}
