/*
 * Shows a vertical list of tappable rows, one per FAQType type string, and tracks which row is
 * selected. openLayout makes the view visible and rebuilds the rows only when called with a type
 * other than the last one. setData fills the string list and sets the starting selection for that
 * type. A tap stores the row's index, passes it to the listener and recolours every row.
 * getItemData then returns the selected string.
 */
package com.evmevik.smemoFree.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmevik.smemoFree.R;
import com.evmevik.smemoFree.data.FAQType;
import com.evmevik.smemoFree.debug.Log;
import com.evmevik.smemoFree.util.CommonUtility;

import java.util.ArrayList;

public class ListLayout extends LinearLayout
{
    public static final int TYPE_QUESTION = 1;
    public static final int TYPE_FAQ = 2;

    private static final String TAG = "ListLayout";

    private int selectedIndex;
    private OnListLayoutListener listener;
    private int layoutType;
    private ArrayList<String> types;

    private boolean open;
    private Context context = null;

    public ListLayout(final Context context)
    {
        super(context);

        init(context);
    }

    public ListLayout(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);

        init(context);
    }

    public ListLayout(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);

        init(context);
    }

    private void init(final Context context)
    {
        this.context = context;

        setOrientation(VERTICAL);
        setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // -1 matches neither TYPE_QUESTION nor TYPE_FAQ, so the first openLayout call always
        // builds the rows.
        layoutType = -1;
        open = false;
    }

    private void setData(final ArrayList<FAQType> data)
    {
        // types is given a new list on every call, so the clear only empties the previous list
        // object.
        if (types != null)
        {
            types.clear();
        }
        types = new ArrayList<String>();

        switch (layoutType)
        {
        case TYPE_QUESTION:
            // Question lists start with no row selected, so getItemData returns null until the
            // user taps a row.
            selectedIndex = -1;
            for (final FAQType type : data)
            {
                types.add(type.getType());
            }
            break;
        case TYPE_FAQ:
            // FAQ lists keep the previous selection while it still fits the data and otherwise
            // fall back to the first row. For example, with selectedIndex 5 and 3 items it becomes
            // 0. Any other layoutType leaves types empty and selectedIndex unchanged.
            if (selectedIndex == -1 || selectedIndex >= data.size())
            {
                selectedIndex = 0;
            }
            for (final FAQType type : data)
            {
                types.add(type.getType());
            }
            break;
        }
    }

    public void closeLayout()
    {
        open = false;

        setVisibility(View.GONE);
    }

    public boolean getIsOpen()
    {
        return open;
    }

    public String getItemData()
    {
        if (types != null && selectedIndex >= 0)
        {
            return types.get(selectedIndex);
        } else
        {
            return null;
        }
    }

    public void openLayout(final int type, final ArrayList<FAQType> data)
    {
        open = true;

        setVisibility(View.VISIBLE);

        // The items are only rebuilt when the type changes
        if (layoutType == type)
        {
            return;
        }

        // Must be set before setData, because setData chooses its branch from layoutType.
        layoutType = type;

        setData(data);

        final LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout v;

        // Removes the rows of the previous type so the new rows are not appended after them.
        removeAllViewsInLayout();

        for (int i = 0; i < types.size(); i++)
        {
            final String type_item = types.get(i);

            v = (RelativeLayout) li.inflate(R.layout.item_sort, null, false);

            final TextView title = (TextView) v.findViewById(R.id.item_sort_text);
            title.setTypeface(CommonUtility.getTypeface());
            title.setText(type_item);

            // The row's index is stored as a string tag. The click handler parses this tag back,
            // both for the tapped row and for every child while recolouring.
            v.setTag(String.valueOf(i));
            v.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(final View v)
                {
                    selectedIndex = Integer.valueOf((String) v.getTag());

                    if (listener != null)
                    {
                        listener.onSelect(selectedIndex);
                    }

                    // Repaints all rows so that only the row whose tag equals selectedIndex has
                    // the selected background.
                    for (int p = 0; p < getChildCount(); p++)
                    {
                        final int s = Integer.valueOf((String) getChildAt(p).getTag());

                        Log.d(TAG, "p : " + s);

                        if (selectedIndex == s)
                        {
                            getChildAt(p).setBackgroundColor(getResources().getColor(R.color.item_sort_select_bg));
                        } else
                        {
                            getChildAt(p).setBackgroundColor(getResources().getColor(R.color.item_sort_bg));
                        }
                    }
                }
            });

            // Highlights the preselected row when the list is built. For TYPE_FAQ this is the row
            // setData chose; for TYPE_QUESTION no row matches -1.
            if (i == selectedIndex)
            {
                v.setBackgroundColor(getResources().getColor(R.color.item_sort_select_bg));
            } else
            {
                v.setBackgroundColor(getResources().getColor(R.color.item_sort_bg));
            }

            addView(v);
        }
    }

    public void setInterface(final OnListLayoutListener listener)
    {
        this.listener = listener;
    }

    /**
     * onSelect receives the tapped row's zero-based position, in the same order as the data list
     * passed to openLayout.
     */
    public interface OnListLayoutListener
    {
        public void onSelect(int position);
    }
}
