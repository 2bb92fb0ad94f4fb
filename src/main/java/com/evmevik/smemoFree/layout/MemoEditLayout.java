/*
 * Wraps the layout_memo_edit resource in a RelativeLayout. Every constructor calls inflateLayout,
 * which inflates that resource once and adds it as a child, so the view's content exists as soon
 * as it is built.
 */
package com.evmevik.smemoFree.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.evmevik.smemoFree.R;

public class MemoEditLayout extends RelativeLayout
{
    private static final String TAG = "MemoEditLayout";

    private Context context = null;

    public MemoEditLayout(final Context context)
    {
        super(context);

        inflateLayout(context);
    }

    public MemoEditLayout(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);

        inflateLayout(context);
    }

    public MemoEditLayout(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);

        inflateLayout(context);
    }

    private void inflateLayout(final Context context)
    {
        this.context = context;

        final LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflating against this with attachToRoot false lets the resource's root take layout
        // params from this RelativeLayout. The following addView then attaches it exactly once.
        final RelativeLayout layout = (RelativeLayout) li.inflate(R.layout.layout_memo_edit, this, false);
        addView(layout);
    }
}
