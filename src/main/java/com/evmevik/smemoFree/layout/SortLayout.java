/*
 * A vertical list of sort choices that openLayout shows, closeLayout hides, and that reports a
 * tapped choice through OnSortLayoutListener. openLayout rebuilds the SortItem list and inflates
 * one row per item only when the list type changes; otherwise it just recolors the existing rows.
 * Clicks and recoloring both depend on row i matching sortItems entry i.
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
import com.evmevik.smemoFree.data.SortItem;
import com.evmevik.smemoFree.data.SortType;
import com.evmevik.smemoFree.debug.Log;
import com.evmevik.smemoFree.util.CommonUtility;

import java.util.ArrayList;

public class SortLayout extends LinearLayout{
	
	private static final String TAG = "SortLayout";

	/**
	 * List types passed to openLayout; each decides which extra sort entries join the three base
	 * ones.
	 */
	public static final int TYPE_DEFAULT = 1;
	public static final int TYPE_TIME = 2;
	public static final int TYPE_IMPORTANT = 3;
	public static final int TYPE_PASSWORD = 4;
	public static final int TYPE_ALL = 5;

	private boolean isOpen;
	private int selectedType;
	private Context context = null;
	
	private ArrayList <SortItem> sortItems;
	
	private OnSortLayoutListener listener;
	
	public interface OnSortLayoutListener
	{
		public void onSelect(SortType sortType);
	}
	
	public SortLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		init(context);
	}

	public SortLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init(context);
	}
	
	public SortLayout(Context context) {
		super(context);
		
		init(context);
	}
	
	private void init(Context context)
	{
		this.context = context;
		
		this.setOrientation(VERTICAL);
		
		// -1 matches no TYPE_ constant, so the first openLayout call with a real type builds the
		// rows.
		selectedType = -1;
		isOpen = false;
	}
	
	/**
	 * Always begins with date, date descending and title. TYPE_ALL adds time, important and
	 * password; TYPE_TIME, TYPE_IMPORTANT and TYPE_PASSWORD add one entry each; TYPE_DEFAULT or
	 * any other value adds none.
	 */
	private void buildSortItems()
	{
		if(sortItems != null)
			sortItems.clear();

		sortItems = new ArrayList<SortItem>();
		
		sortItems.add(getSortItem(SortType.DATE));
		sortItems.add(getSortItem(SortType.DATE_DESC));
		sortItems.add(getSortItem(SortType.TITLE_ASC));
		
		switch(selectedType)
		{
		case TYPE_ALL:
			sortItems.add(getSortItem(SortType.TIME));
			sortItems.add(getSortItem(SortType.IMPORTANT));
			sortItems.add(getSortItem(SortType.PASSWORD));
			break;
		case TYPE_PASSWORD:
			sortItems.add(getSortItem(SortType.PASSWORD));
			break;
		case TYPE_TIME:
			sortItems.add(getSortItem(SortType.TIME));
			break;
		case TYPE_IMPORTANT:
			sortItems.add(getSortItem(SortType.IMPORTANT));
			break;
		}
	}
	
	/**
	 * Shows the list and highlights the row whose SortType equals selectedSortType.
	 */
	public void openLayout(int showListType, SortType selectedSortType)
	{
		Log.d(TAG, "openLayout : SortType ::: " + selectedSortType);
		
		isOpen = true;
		this.setVisibility(View.VISIBLE);
		
		
		// Same type as last time: the rows already match sortItems, so only their backgrounds
		// change.
		if(selectedType == showListType )
		{
			for(int i=0; i<sortItems.size(); i++)
			{
				SortItem item = (SortItem) sortItems.get(i);
				View layout = this.getChildAt(i);
				layout.setBackgroundColor(getResources().getColor(selectedSortType == item.getSortType() ? R.color.item_sort_select_bg : R.color.item_sort_bg ) );
			}
		}
		else
		{
			selectedType = showListType;
			buildSortItems();
			
			LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);		

			RelativeLayout baseLayout;
			TextView sortText;
			
			// The old rows are removed before the new ones are added so that child indexes line up
			// with sortItems again.
			this.removeAllViewsInLayout();
			
			for(int i=0; i<sortItems.size(); i++)
			{
				SortItem item = sortItems.get(i); 
				
				baseLayout = (RelativeLayout) layoutInflater.inflate(R.layout.item_sort, null, false);
				
				sortText = (TextView) baseLayout.findViewById(R.id.item_sort_text);
				sortText.setText(item.getSortName());
				sortText.setTypeface(CommonUtility.getTypeface());
				// The row index is stored as a string tag, and the click handler parses it back to
				// find its SortItem.
				baseLayout.setTag(String.valueOf(i));
				baseLayout.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						
						int index = Integer.valueOf((String) v.getTag());
						
						SortItem item = (SortItem) sortItems.get(index);
						SortType sortType = item.getSortType();
						
						if(listener != null)
							listener.onSelect(sortType);
						
						// After the listener is notified, every row is recolored so that only rows
						// with the chosen SortType stay highlighted.
						for(int i=0; i<SortLayout.this.getChildCount(); i++)
						{
							item = (SortItem) sortItems.get(i);
							
							if(sortType == item.getSortType())
							{
								View layoutTmp = SortLayout.this.getChildAt(i);
								layoutTmp.setBackgroundColor(getResources().getColor(R.color.item_sort_select_bg) );
							}
							else
							{
								View layoutTmp = SortLayout.this.getChildAt(i);
								layoutTmp.setBackgroundColor(getResources().getColor(R.color.item_sort_bg) );
							}
						}
						
					}
				});
				
				baseLayout.setBackgroundColor(getResources().getColor(selectedSortType == item.getSortType() ? R.color.item_sort_select_bg : R.color.item_sort_bg ) );
	
				this.addView(baseLayout);
			}
		}
	}

	public void closeLayout()
	{
		isOpen = false;
		this.setVisibility(View.GONE);
	}

	public void setInterface(OnSortLayoutListener listener)
	{
		this.listener = listener;
	}
	
	/**
	 * Returns null for a SortType without a case here. For date and title entries, the third value
	 * is the first three characters of the name, so those strings need at least three characters
	 * or substring throws.
	 */
	public SortItem getSortItem(SortType sortType) {
		switch(sortType)
		{
		case DATE:
			 return new SortItem(sortType, getResources().getString(R.string.sort_date), getResources().getString(R.string.sort_date).substring(0, 3));
		case DATE_DESC:
			 return new SortItem(sortType, getResources().getString(R.string.sort_date_desc), getResources().getString(R.string.sort_date_desc).substring(0, 3));
		case TITLE_ASC:
			 return new SortItem(sortType, getResources().getString(R.string.sort_title), getResources().getString(R.string.sort_title).substring(0, 3));
		case TIME:
			 return new SortItem(sortType, getResources().getString(R.string.sort_time), getResources().getString(R.string.sort_time));
		case IMPORTANT:
			 return new SortItem(sortType, getResources().getString(R.string.sort_important), getResources().getString(R.string.sort_important));
		case PASSWORD:
			 return new SortItem(sortType, getResources().getString(R.string.sort_password), getResources().getString(R.string.sort_password));
		default:
			return null;
		}
		
	}
	public boolean getIsOpen() {
		return isOpen;
	}
}
