/*
 * Backs an eight-row picker of schedule kinds, converting ScheduleType codes to row positions and
 * back, and draws a check icon on the row in selectPosition. Row 2 stands for both a plain target
 * day and a D-day, so listToScheduleType needs showdday to tell them apart.
 */
package com.evmevik.smemoFree.schedule;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmevik.smemoFree.R;

public class ScheduleTypeListAdapter extends BaseAdapter {

	 /**
	  * Row 2, and any row outside 0 to 7, falls to the target-day label.
	  */
	 int getTypeLabelResId(int position) {
		switch (position) {
		case 0:
			return R.string.ScheduleType_EveryDay;
		case 1:
			return R.string.ScheduleType_OneDay;
		case 3:
			return R.string.ScheduleType_Period;
		case 4:
			return R.string.ScheduleType_Week;
		case 5:
			return R.string.ScheduleType_MonthWeek;
		case 6:
			return R.string.ScheduleType_TargetWeek;
		case 7:
			return R.string.ScheduleType_Repeat;
		default:
			return R.string.ScheduleType_TargetDay;
		}
	}
	
	public int selectPosition = 0;	
	
	// list position for each schedule type value
	static int[] listPositions = {2, 1, 3, 0, 2, 4, 5, 6, 7};
	static public int scheduleTypeToList(int scheduleType) {
		return listPositions[scheduleType];
	}
	/**
	 * The argument is a row position. Row 2 yields D-day when showdday is set and target day
	 * otherwise, and unknown rows fall back to target day.
	 */
	static public int listToScheduleType(int scheduleType, boolean showdday) {
		if (scheduleType == 2) {
			
			if (showdday)
			{
				return ScheduleType.SCH_DDAY;
			}
			else
			{
				return ScheduleType.SCH_TARGET_DAY;
			}
		} else if (scheduleType == 0) {
			return ScheduleType.SCH_EVERYDAY;
		} else if (scheduleType == 1) {
			return ScheduleType.SCH_TARGET_DAY_ONE;
		} else if (scheduleType == 3) {
			return ScheduleType.SCH_PERIOD;
		} else if (scheduleType == 4) {
			return ScheduleType.SCH_WEEK;
		} else if (scheduleType == 5) {
			return ScheduleType.SCH_TARGET_MONTH_DAY;
		} else if (scheduleType == 6) {
			return ScheduleType.SCH_TARGET_MONTH_ORDER_WEEK;
		} else if (scheduleType == 7) {
			return ScheduleType.SCH_REPEAT;
		}
		return ScheduleType.SCH_TARGET_DAY;
	}

	public void setSelectionPosition(int position) {
		selectPosition = position;
	}

	@Override
	public int getCount() {
		// Rows 0 to 7, the same range getTypeLabelResId and listToScheduleType handle.
		return 8;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Context context = parent.getContext();
		View itemView = convertView;
		
		// A recycled view is reused as is, so every field below is set on each bind.
		if (itemView == null) {
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			itemView = inflater.inflate(R.layout.simple_list, parent, false);
            
        }
        	ImageView iconView = (ImageView)itemView.findViewById(R.id.icon);
        	// Visibility is set in both branches because a recycled row may still show an earlier
        	// check. INVISIBLE keeps the icon's space so labels stay aligned.
        	if (selectPosition == position) {
        		iconView.setVisibility(View.VISIBLE);
        		iconView.setImageResource(R.drawable.spiner_check);
        	} else {
        		iconView.setVisibility(View.INVISIBLE);
        	}
		
		TextView titleView = (TextView)itemView.findViewById(R.id.simple_label);
		titleView.setText(context.getString(getTypeLabelResId(position)));
		return itemView;
	}
}
