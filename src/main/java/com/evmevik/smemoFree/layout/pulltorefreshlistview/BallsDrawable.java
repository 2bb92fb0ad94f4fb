/*
 * Draws a pull-to-refresh indicator of two ball bitmaps on the parent ImageView, driven by a
 * progress value and by Animation objects started on that view. While the user pulls, setPercent
 * feeds a 0–1 progress that slides the balls in from the top corners to the vertical centre. start
 * switches to looping, where an endlessly reversing animation swaps the two balls back and forth
 * across ballDistance. Layout positions and scaled bitmaps are computed once the parent has a
 * non-zero width, either from a posted callback or lazily in draw. Each progress setter calls
 * invalidateSelf so the next draw reflects the new value.
 */
package com.evmevik.smemoFree.layout.pulltorefreshlistview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.ImageView;

import com.evmevik.smemoFree.R;

public class BallsDrawable extends BaseDrawable {

    /**
     * The height comes from the caller, not from the parent view, and is reused in draw when the
     * bitmaps still need loading.
     */
    public BallsDrawable(ImageView parent, final int height) {
        super(parent);
        requestedHeight = height;
        ballDistance = getContext().getResources().getDimensionPixelSize(R.dimen.custom_balls_distance);
        ballSize = getContext().getResources().getDimensionPixelSize(R.dimen.custom_ball_size);
        initAnimations();
        // Wait until the parent view is laid out so its width is known.
        mParentView.post(new Runnable() {
            @Override
            public void run() {
                // Runs after the parent is laid out; a zero width here leaves the bitmaps unloaded
                // until draw tries again.
                updateLayout(mParentView.getWidth(), height);
            }
        });
    }

    /**
     * progress moves the balls in while idle or pulling, and spinProgress swaps them while
     * looping; both run from 0 to 1.
     */
    private float progress, spinProgress;
    /**
     * Top-left x of each ball in its centred resting position, set in updateLayout.
     */
    private int leftBallX, rightBallX;
    private Bitmap leftBallBitmap, rightBallBitmap;
    private int parentWidth, parentHeight;
    private int requestedHeight;

    private Animation moveAnimation;
    private Animation resetAnimation;
    private Animation loopAnimation;

    private final int STATE_IDLE = 0;
    private final int STATE_MOVING = 1;
    private final int STATE_RESETTING = 2;
    private final int STATE_LOOPING = 3;
    private final int MOVE_DURATION = 450;
    private final int RESET_DURATION = 250;
    private final int LOOP_DURATION = 500;

    /**
     * Chooses which formula the two draw helpers use; in STATE_RESETTING neither helper paints
     * anything.
     */
    private int state = STATE_IDLE;
    private int ballDistance;
    private int ballSize;

    @Override
    public void draw(Canvas canvas) {
        // Bitmaps are created only by updateLayout, so a first draw before the posted layout
        // callback loads them here, or skips drawing while the width is still 0.
        if (leftBallBitmap == null || rightBallBitmap == null) {
            updateLayout(mParentView.getWidth(), requestedHeight);
            if (leftBallBitmap == null || rightBallBitmap == null) return;
        }
        int restore = canvas.save();
        // The right ball is painted first, so the left ball covers it where they overlap.
        drawRightBall(canvas);
        drawLeftBall(canvas);
        canvas.restoreToCount(restore);
    }

    private void setProgress(float progress) {
        this.progress = progress;
        invalidateSelf();
    }

    private void setSpinProgress(float progress) {
        this.spinProgress = progress;
        invalidateSelf();
    }

    private void loadBitmaps() {
        leftBallBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.loading_circle);
        rightBallBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.loading_circle_red);
        leftBallBitmap = Bitmap.createScaledBitmap(leftBallBitmap, ballSize, ballSize, true);
        rightBallBitmap = Bitmap.createScaledBitmap(rightBallBitmap, ballSize, ballSize, true);
    }

    private void drawLeftBall(Canvas canvas) {
        if (state == STATE_IDLE || state == STATE_MOVING) {
            Matrix matrix = new Matrix();
            // At progress 0 the ball sits at x 0 and y -ballSize, just above the view; at progress
            // 1 it reaches leftBallX and the vertical centre parentHeight/2 - ballSize/2.
            matrix.postTranslate(leftBallX * progress,
                    ((parentHeight / 2 - ballSize * progress / 2) * progress) - ballSize * (1 - progress));
            canvas.drawBitmap(leftBallBitmap, matrix, null);
        } else if (state == STATE_LOOPING) {
            Matrix matrix = new Matrix();
            // spinProgress 1 moves the left ball ballDistance to the right, which is about
            // rightBallX, so the balls trade places.
            matrix.postTranslate(leftBallX + ballDistance * spinProgress, parentHeight / 2 - ballSize / 2);
            canvas.drawBitmap(leftBallBitmap, matrix, null);
        }
    }

    private void drawRightBall(Canvas canvas) {
        if (state == STATE_IDLE || state == STATE_MOVING) {
            Matrix matrix = new Matrix();
            // The right ball starts at x parentWidth, just off the right edge, and slides left to
            // rightBallX as progress reaches 1.
            matrix.postTranslate(parentWidth - (parentWidth - rightBallX) * progress,
                    ((parentHeight / 2 - ballSize * progress / 2) * progress) - ballSize * (1 - progress));
            canvas.drawBitmap(rightBallBitmap, matrix, null);
        } else if (state == STATE_LOOPING) {
            Matrix matrix = new Matrix();
            matrix.postTranslate(rightBallX - ballDistance * spinProgress, parentHeight / 2 - ballSize / 2);
            canvas.drawBitmap(rightBallBitmap, matrix, null);
        }
    }

    private void updateLayout(int width, int height) {
        // Skipping an unchanged width avoids decoding and scaling the bitmaps again on every draw.
        if (width == 0 || parentWidth == width) return;
        parentWidth = width;
        parentHeight = height;
        // With width 400, ballDistance 40 and ballSize 20, leftBallX is 170 and rightBallX is 210,
        // so the ball edges sit ballDistance apart around the centre.
        leftBallX = (width - ballDistance) / 2 - ballSize / 2;
        rightBallX = width / 2 + ballDistance / 2 - ballSize / 2;
        loadBitmaps();
    }

    private void initAnimations() {
        // Plays progress from 0 to 1 over 450 ms, then hands over to the looping animation.
        moveAnimation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                setProgress(interpolatedTime);
            }
        };
        moveAnimation.setRepeatCount(0);
        moveAnimation.setDuration(MOVE_DURATION);
        moveAnimation.setInterpolator(new LinearInterpolator());
        moveAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                loopAnimation.reset();
                state = STATE_LOOPING;
                mParentView.startAnimation(loopAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Its transformation callback does nothing with the time, so only its end listener changes
        // state.
        resetAnimation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                setIdleProgress(interpolatedTime);
            }

            private void setIdleProgress(float interpolatedTime) {
            }
        };
        resetAnimation.setRepeatCount(0);
        resetAnimation.setDuration(RESET_DURATION);
        resetAnimation.setInterpolator(new LinearInterpolator());
        resetAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                loopAnimation.reset();
                state = STATE_IDLE;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        loopAnimation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                setSpinProgress(interpolatedTime);
            }
        };
        // REVERSE with INFINITE repeats makes spinProgress go 0→1→0 repeatedly, so the balls keep
        // crossing until another animation replaces it on the view.
        loopAnimation.setRepeatCount(Animation.INFINITE);
        loopAnimation.setRepeatMode(Animation.REVERSE);
        loopAnimation.setInterpolator(new LinearInterpolator());
        loopAnimation.setDuration(LOOP_DURATION);
    }

    @Override
    public void setPercent(float percent) {
        // Values above 1 are capped so the balls stop at their resting spots; values below 0 pass
        // through unchanged.
        setProgress(Math.min(percent, 1));
    }

    @Override
    public void start() {
        // Setting the state before starting makes the first frame draw with the looping formula;
        // reset restarts spinProgress from 0.
        state = STATE_LOOPING;
        loopAnimation.reset();
        mParentView.startAnimation(loopAnimation);
    }

    @Override
    public void stop() {
        // Drawing goes back to the progress-based positions using the last percent that was set.
        state = STATE_IDLE;
    }
}
