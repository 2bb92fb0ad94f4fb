/*
 * Draws one color swatch with a check mark. The constructor reads the swatch color from XML
 * attributes, inflates a child layout and paints that layout's background layer with the color. It
 * switches the check mark to a dark drawable when the color exactly matches one of the presets.
 * After that, setChecked only shows or hides the check mark.
 */
package com.evmevik.smemoFree.layout;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.evmevik.smemoFree.R;

/**
 * The view of select colors and background
 * 
 * @see android.widget.RelativeLayout
 */

public class ColorSelectView extends RelativeLayout {
    
    /**
     * Each row holds red, green and blue as signed bytes; the constructor masks each with 0xFF to
     * get values from 0 to 255.
     */
    byte presetColors[][] = new byte[][] {
        {-1, -1, -1},
        {-7,-4, -98}
    };

    View checkView;

    public ColorSelectView(Context context) {
        this(context, null);
    }
    
    public ColorSelectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public ColorSelectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ColorSelectView, defStyle, 0);
        
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_color_select, this, false);
        checkView = view.findViewById(R.id.iv_check);
        
        int defaultColor = Color.BLACK;
        // Index 0 is the first attribute of the ColorSelectView styleable; black is used when the
        // layout gives none.
        int color = ta.getColor(0, defaultColor);
        ta.recycle();

        // The inflated root's background must be a LayerDrawable holding a GradientDrawable with
        // id memo_bg, or the casts and setColor fail.
        GradientDrawable gradientDrawable = (GradientDrawable)((LayerDrawable)view.getBackground())
                .findDrawableByLayerId(R.id.memo_bg);
        gradientDrawable.setColor(color);
        
        // Colors are compared as whole ARGB ints, so only an exact match to a preset counts, and
        // the loop stops at the first match.
        for (int i = 0; i < presetColors.length; i++) {
            int red = (presetColors[i][0] & 0xFF);
            int green = (presetColors[i][1] & 0xFF);
            int blue = (presetColors[i][2] & 0xFF);
            int intColor = Color.rgb(red, green, blue);
            if (intColor == color) {
                checkView.setBackgroundResource(R.drawable.skin_select_dark);
                break;
            }
        }
        
        addView(view);
    }
    
    /**
     * Only passes through to RelativeLayout; the inflation and color setup of the three-argument
     * constructor do not run here.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ColorSelectView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setChecked(boolean checked) {
        // INVISIBLE keeps the check mark's space, so hiding it does not shift the layout.
        checkView.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
        invalidate();
    }

}
