package com.evmevik.smemoFree.layout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.evmevik.smemoFree.R;

/**
 * Draws a ring whose progress arc starts at the top and runs clockwise. Progress 0..1 maps to
 * 0..360 degrees, and the background arc covers the rest of the ring.
 */
public class HoloCircularProgressBar extends View
{
    // Constantes para la serialización del objeto
    private static final String SAVED_STATE_KEY     = "saved_state";
    private static final String PROGRESS_KEY        = "progress";
    private static final String MARKER_PROGRESS_KEY = "marker_progress";

    private static final String PROGRESS_COLOR_KEY            = "progress_color";
    private static final String PROGRESS_BACKGROUND_COLOR_KEY = "progress_background_color";

    private static final String THUMB_VISIBLE_KEY = "thumb_visible";
    private static final String MARKER_VISIBLE_KEY = "marker_visible";

    private static final String TAG = "HoloCircularProgressBar";

    /**
     * Centred on the origin. onDraw translates the canvas to the circle centre, so this oval is in
     * local coordinates.
     */
    private final RectF arcBounds = new RectF();
    private final RectF bounds = new RectF();

    private Paint backgroundPaint = new Paint();
    private int circleStrokeWidth = 10;

    private Paint markerPaint;
    private int gravity = Gravity.CENTER;
    private int offsetX;
    /**
     * Stays true until the constructor ends, so setProgress does not invalidate while attributes
     * are loaded.
     */
    private boolean initializing = true;
    private boolean markerEnabled;
    private float markerProgress;
    /**
     * Set when progress above 1 is passed. The full ring is then drawn in the progress colour and
     * the background arc is skipped.
     */
    private boolean overflow;
    private Paint progressPaint;

    private boolean thumbEnabled = true;
    /**
     * Replaced in the constructor, because setProgress is called with the attribute value (default
     * 0), which differs from 0.3.
     */
    private float progress = 0.3f;
    private Paint thumbPaint = new Paint();
    private int thumbSize = 20;
    private int offsetY;
    private float radius;
    private float thumbX;

    private float thumbY;
    private float translateX;
    private float translateY;
    private int progressColor;
    private int progressBackgroundColor;

    /**
     * Constructor that will receive only the context, primarily used to be
     * instantiated programmatically
     * @param context - The Context the view is running in, through which it can
     *            access the current theme, resources, etc.
     */
    public HoloCircularProgressBar(final Context context)
    {
        this(context, null);
    }

    /**
     * Constructor that will receive the context and the attributes, usually
     * defined via xml resources
     * @param context - The Context the view is running in, through which it can
     *            access the current theme, resources, etc.
     * @param attrs -The attributes of the XML tag that is inflating the view
     */
    public HoloCircularProgressBar(final Context context, final AttributeSet attrs)
    {
        // The theme attribute circularProgressBarStyle supplies default style values.
        this(context, attrs, R.attr.circularProgressBarStyle);
    }

    /**
     * Constructor that will receive the context, attributes, and style to
     * use, being the last one usually defined in the theme
     * @param context - The Context the view is running in, through which it can
     *            access the current theme, resources, etc.
     * @param attrs - The attributes of the XML tag that is inflating the view
     * @param defStyle - An attribute in the current theme that contains a
     *            reference to a style resource that supplies default values for
     *            the view. Can be 0 to not look for defaults.
     */
    public HoloCircularProgressBar(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);

        // load the styled attributes and set their properties
        final TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.HoloCircularProgressBar, defStyle, 0);

        // The TypedArray is recycled in finally even if a setter throws.
        if (attributes != null)
        {
            try
            {
                setProgressColor(attributes.getColor(R.styleable.HoloCircularProgressBar_progress_color, Color.CYAN));
                setProgressBackgroundColor(attributes.getColor(R.styleable.HoloCircularProgressBar_progress_background_color, Color.GREEN));
                setProgress(attributes.getFloat(R.styleable.HoloCircularProgressBar_progress, 0));

                setMarkerProgress(attributes.getFloat(R.styleable.HoloCircularProgressBar_marker_progress, 0));

                // getDimension returns pixels as a float, and the fraction is dropped.
                setWheelSize((int) attributes.getDimension(R.styleable.HoloCircularProgressBar_stroke_width, 10));

                setThumbEnabled(attributes.getBoolean(R.styleable.HoloCircularProgressBar_thumb_visible, true));

                setMarkerEnabled(attributes.getBoolean(R.styleable.HoloCircularProgressBar_marker_visible, true));
                gravity = attributes.getInt(R.styleable.HoloCircularProgressBar_android_gravity, Gravity.CENTER);
            } finally
            {
                attributes.recycle();
            }
        }

        // Derived from the stroke width just read: a width of 10 gives a thumb size of 20. Nothing
        // else updates it.
        thumbSize = circleStrokeWidth * 2;
        // Rebuilds the paints with the final colours and stroke width.
        initBackgroundPaint();
        initMarkerPaint();
        initProgressPaints();
        initializing = false;
    }

    /**
     * Sets the progress bar view to the absolute gravity. This calculates what
     * the actual horizontal gravity that has to be applied, taking into account
     * the layout direction, and adjust the view to that
     * @param width Width of the view
     * @param height Height of the view
     */
    @SuppressLint("NewApi")
    private void updateGravityOffsets(final int width, final int height)
    {
        // Resolves START/END into LEFT/RIGHT using the layout direction, so the horizontal switch
        // only sees absolute values.
        final int layoutDirection = Gravity.getAbsoluteGravity(gravity, getLayoutDirection());
        // width and height are the spare space beside the circle, not the view size. For a 300x200
        // view with CENTER, the spare space is 100x0, which gives offsetX 50 and offsetY 0.
        switch ((layoutDirection & Gravity.HORIZONTAL_GRAVITY_MASK))
        {
        case Gravity.LEFT:
            offsetX = 0;
            break;
        case Gravity.RIGHT:
            offsetX = width;
            break;
        case Gravity.CENTER_HORIZONTAL:
        default:
            offsetX = width / 2;
            break;
        }
        switch ((layoutDirection & Gravity.VERTICAL_GRAVITY_MASK))
        {
        case Gravity.TOP:
            offsetY = 0;
            break;
        case Gravity.BOTTOM:
            offsetY = height;
            break;
        case Gravity.CENTER_VERTICAL:
        default:
            offsetY = height / 2;
            break;
        }
    }

    /**
     * Init the Paint to render the background
     */
    private void initBackgroundPaint()
    {
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(progressBackgroundColor);
        backgroundPaint.setStyle(Style.STROKE);
        backgroundPaint.setStrokeWidth(circleStrokeWidth);
        invalidate();
    }

    /**
     * Init the Paint to render the marker
     */
    private void initMarkerPaint()
    {
        markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        markerPaint.setColor(progressBackgroundColor);
        markerPaint.setStyle(Style.STROKE);
        markerPaint.setStrokeWidth(circleStrokeWidth / 2);
        invalidate();
    }

    /**
     * Init the Paint to render the progress
     */
    private void initProgressPaints()
    {
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(progressColor);
        progressPaint.setStyle(Style.STROKE);
        progressPaint.setStrokeWidth(circleStrokeWidth);

        thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        thumbPaint.setColor(progressColor);
        thumbPaint.setStyle(Style.FILL_AND_STROKE);
        thumbPaint.setStrokeWidth(circleStrokeWidth);
        invalidate();
    }

    /**
     * Gets the rotation of the progress, in degrees
     * @return The progress multiplied by 360
     */
    private float getCurrentRotation()
    {
        return 360 * progress;
    }

    /**
     * Gets the marker rotation on the progress bar, in degrees
     * @return The marker progress multiplied by 360
     */
    private float getMarkerRotation()
    {
        return 360 * markerProgress;
    }

    /**
     * Return the width of the stroke used to draw the wheel
     * @return Stroke's width in pixels
     */
    public int getCircleStrokeWidth()
    {
        return circleStrokeWidth;
    }

    /**
     * Return the current progress in the marker, which is between 0 and 1
     * @return A float value from 0 to 1 indicating the marker progress value
     */
    public float getMarkerProgress()
    {
        return markerProgress;
    }

    /**
     * Returns the current progress in the bar, which is between 0 and 1
     * @return A float value from 0 to 1 indicating the progress value
     */
    public float getProgress()
    {
        return progress;
    }

    /**
     * Gets the color of the progress
     * @return An int representing the color used to draw the progress
     */
    public int getProgressColor()
    {
        return progressColor;
    }

    /**
     * Return whether the marker is visible or not
     * @return Flag indicating if the marker is visible or not
     */
    public boolean isMarkerEnabled()
    {
        return markerEnabled;
    }

    /**
     * Returns whether the thumb is visible or not
     * @return A boolean indicating if the thumb is currently visible or not
     */
    public boolean isThumbEnabled()
    {
        return thumbEnabled;
    }

    /**
     * Draw the wheel and the marker, if enabled
     */
    @Override
    protected void onDraw(final Canvas canvas)
    {
        canvas.translate(translateX, translateY);

        // Draw the arcs
        final float progressRotation = getCurrentRotation();
        if (!overflow)
        {
            // Sweeps counter-clockwise from the top over the remaining angle, so both arcs meet
            // and close the ring. Progress 0.25 gives a 90 degree progress arc and a -270 degree
            // background arc.
            canvas.drawArc(arcBounds, 270, -(360 - progressRotation), false, backgroundPaint);
        }
        canvas.drawArc(arcBounds, 270, overflow ? 360 : progressRotation, false, progressPaint);

        // Draw the Marker
        if (markerEnabled)
        {
            final float markerAngle = getMarkerRotation();
            canvas.save();
            canvas.rotate(markerAngle - 90);
            canvas.drawLine(thumbX + circleStrokeWidth * 1.4f, thumbY, thumbX - circleStrokeWidth * 1.4f, thumbY, markerPaint);
            canvas.restore();
        }

        // Draw the thumb

        if (isThumbEnabled())
        {
            canvas.save();
            canvas.rotate(progressRotation - 90);
            canvas.rotate(45, thumbX, thumbY);
            bounds.set(thumbX - thumbSize / 3f, thumbY - thumbSize / 3f, thumbX + thumbSize / 3f, thumbY + thumbSize / 3f);
            canvas.drawRect(bounds, thumbPaint);
            canvas.restore();
        }

    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
    {
        // getDefaultSize returns the spec size unless the mode is UNSPECIFIED, in which case it
        // returns the suggested minimum plus padding.
        final int viewHeight = View.getDefaultSize(getSuggestedMinimumHeight() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        final int viewWidth = View.getDefaultSize(getSuggestedMinimumWidth() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        // An unspecified dimension takes the size of the other one
        final int diameter;
        // A raw spec of 0 is UNSPECIFIED mode with size 0. The circle then takes the other
        // dimension and gets no gravity offset.
        if (heightMeasureSpec == 0)
        {
            updateGravityOffsets(0, 0);
            diameter = viewWidth;
        } else if (widthMeasureSpec == 0)
        {
            updateGravityOffsets(0, 0);
            diameter = viewHeight;
        } else
        {
            final int min = Math.min(viewWidth, viewHeight);
            updateGravityOffsets(viewWidth - min, viewHeight - min);
            diameter = min;
        }
        setMeasuredDimension(diameter, diameter);

        final float halfSize = diameter * 0.5f;

        // Insets the ring so the stroke, the thumb or the marker stays inside the view. The thumb
        // inset is 20 * 0.8333 ≈ 16.7 at the default thumb size.
        float thumbOffset;
        if (isThumbEnabled())
        {
            thumbOffset = thumbSize * 0.8333333f;
        } else if (!isMarkerEnabled())
        {
            thumbOffset = circleStrokeWidth / 2f;
        } else
        {
            thumbOffset = circleStrokeWidth * 1.4f;
        }
        // For a diameter of 200 with the thumb on: 100 - 16.7 - 0.5 ≈ 82.8.
        radius = halfSize - thumbOffset - 0.5f;
        arcBounds.set(-radius, -radius, radius, radius);
        // cos(0) = 1 and sin(0) = 0, so the thumb sits at (radius, 0) before onDraw rotates the
        // canvas.
        thumbX = (float) (radius * Math.cos(0));
        thumbY = (float) (radius * Math.sin(0));

        // Moves the origin to the circle centre, shifted by the gravity offset.
        translateX = offsetX + halfSize;
        translateY = halfSize + offsetY;
    }

    /**
     * Restore the state of the Progress Bar, in case of going to a landscape
     * mode or having the app to the background and restoring it afterwards
     * @param state Partially destructured state
     */
    @Override
    protected void onRestoreInstanceState(final Parcelable state)
    {
        // Only a Bundle from onSaveInstanceState is unpacked. Any other state goes to the
        // superclass unchanged, and missing keys read as 0 or false.
        if (state instanceof Bundle)
        {
            final Bundle bundle = (Bundle) state;
            setProgress(bundle.getFloat(PROGRESS_KEY));
            setMarkerProgress(bundle.getFloat(MARKER_PROGRESS_KEY));
            final int savedProgressColor = bundle.getInt(PROGRESS_COLOR_KEY);
            // Paints are rebuilt only when the restored colour differs from the current one.
            if (savedProgressColor != progressColor)
            {
                progressColor = savedProgressColor;
                initProgressPaints();
            }
            final int savedProgressBackgroundColor = bundle.getInt(PROGRESS_BACKGROUND_COLOR_KEY);
            if (savedProgressBackgroundColor != progressBackgroundColor)
            {
                progressBackgroundColor = savedProgressBackgroundColor;
                initBackgroundPaint();
            }

            // Must come after setMarkerProgress, which always turns the marker on, so the saved
            // visibility wins.
            thumbEnabled = bundle.getBoolean(THUMB_VISIBLE_KEY);
            markerEnabled = bundle.getBoolean(MARKER_VISIBLE_KEY);

            // The View's own state is nested under SAVED_STATE_KEY and must be handed back to
            // super.
            final Parcelable superState = bundle.getParcelable(SAVED_STATE_KEY);
            super.onRestoreInstanceState(superState);
        } else
        {
            super.onRestoreInstanceState(state);
        }
    }

    /**
     * Save the state of the Progress Bar in case it is needed
     * @return Returns a Parcelable object containing the current state of the
     *         Progress Bar
     */
    @Override
    protected Parcelable onSaveInstanceState()
    {
        // The superclass state is kept inside the Bundle so onRestoreInstanceState can pass it
        // back.
        final Parcelable superState = super.onSaveInstanceState();
        final Bundle state = new Bundle();
        state.putParcelable(SAVED_STATE_KEY, superState);
        state.putFloat(PROGRESS_KEY, progress);
        state.putFloat(MARKER_PROGRESS_KEY, markerProgress);
        state.putInt(PROGRESS_COLOR_KEY, progressColor);
        state.putInt(PROGRESS_BACKGROUND_COLOR_KEY, progressBackgroundColor);
        state.putBoolean(THUMB_VISIBLE_KEY, thumbEnabled);
        state.putBoolean(MARKER_VISIBLE_KEY, markerEnabled);
        return state;
    }

    /**
     * Sets the marker enabled or disabled
     * @param enabled True if you want the marker to be enabled, false if not
     */
    public void setMarkerEnabled(final boolean enabled)
    {
        markerEnabled = enabled;
    }

    /**
     * Sets the marker progress and enables the marker
     * @param progress Sets the progress needed of the marker to show the view,
     *            which has to be a value between 0 and 1.
     */
    public void setMarkerProgress(final float progress)
    {
        // Any call turns the marker on. The value is not clamped and no redraw is requested.
        markerEnabled = true;
        markerProgress = progress;
    }

    /**
     * Sets the progress of the progress bar, which must be between 0 and 1.
     * @param progress Value between 0 and 1 defining the progress
     */
    public void setProgress(final float progress)
    {
        // An unchanged value returns early without a redraw.
        if (progress == this.progress)
        {
            return;
        }
        // Exactly 1 is kept as 1 so a full arc is drawn. The modulo below would turn it into 0.
        if (progress == 1)
        {
            overflow = false;
            this.progress = 1f;
        } else
        {
            // Values above 1 set overflow and keep only the fraction: 1.25 becomes 0.25 with
            // overflow on. A negative value keeps its sign through %, so -0.25 stays -0.25.
            if (progress >= 1)
            {
                overflow = true;

            } else
            {
                overflow = false;
            }
            this.progress = (progress % 1.0f);
        }
        if (!initializing)
        {
            invalidate();
        }
    }

    /**
     * The background colour feeds both the marker paint and the background paint.
     */
    public void setProgressBackgroundColor(final int color)
    {
        progressBackgroundColor = color;
        initMarkerPaint();
        initBackgroundPaint();
    }

    /**
     * Set the color of the progress bar
     * @param color Color to be set
     */
    public void setProgressColor(final int color)
    {
        progressColor = color;
        initProgressPaints();
    }

    /**
     * Enables or disables the thumb visibility
     * @param enabled A boolean indicating if the thumb should be enabled or not
     */
    public void setThumbEnabled(final boolean enabled)
    {
        thumbEnabled = enabled;
    }

    /**
     * Sets the size of the stroke used to draw the progress wheel
     * @param wheelSize Stroke's width in pixels
     */
    public void setWheelSize(final int wheelSize)
    {
        // Rebuilds all paints, but thumbSize and radius keep their values until the next
        // construction or measure pass.
        circleStrokeWidth = wheelSize;
        initBackgroundPaint();
        initMarkerPaint();
        initProgressPaints();
    }
}
