/*
 * Wraps one ScheduleItem with display state for a list or day view. computeSortKeys turns the
 * item's kind and the view flags into sortGroup, minuteOfDay and sortKey. isAllDayOrDisplay
 * decides when a timed item is treated as all-day.
 */
package com.evmevik.smemoFree.schedule;

public class ScheduleItemEx {
	
	public ScheduleItem scheduleItem;
		
	int sequence=0;
	boolean selected=false;
	boolean showAsAllDay=false;
	boolean ignoreStartTime=false;
	boolean expanded=false;
	boolean isStart=false;
	boolean isEnd=false;
	boolean isMiddle=false;
	// Set on the days of a multi-day item that do not hold its start or end time.
	boolean noTimeStart=false;
	boolean noTimeEnd=false;
	
	int sortKey=-1;
	int sortGroup=0;
	int minuteOfDay=0;
	String label="";
	
	public ScheduleItemEx( ScheduleItem si ){
		scheduleItem=si;
	}
	
	/**
	 * True for real all-day items, for items shown as all-day unless they are SCH_PERIOD, and for
	 * D-day items with a nonzero sequence.
	 */
	boolean isAllDayOrDisplay(){
		if( this.scheduleItem.time_type==TimeType.TIME_ALLDAY ){
			return true;
		}else if( showAsAllDay && scheduleItem.schedule_type != ScheduleType.SCH_PERIOD ){
			return true;
		}else if( scheduleItem.schedule_type==ScheduleType.SCH_DDAY && sequence!=0 ){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Kinds take fixed groups (diary 140, holiday 130, solar term 110 is anniversary, solar term
	 * 120, sequence 102), and anything else is group 0 with its start time, so 09:30 gives 570.
	 * sortKey ignores ignoreStartTime and is 0 only for all-day display.
	 */
	void computeSortKeys(){
		if( scheduleItem.icon_index==IconType.ICON_DIARY ){
			sortGroup=140;
		}else if( scheduleItem.holiday==1 ){
			sortGroup=130;
		}else if( scheduleItem.schedule_type==ScheduleType.SCH_SOLARTERMS ){
			sortGroup=120;
		}else if( scheduleItem.schedule_type==ScheduleType.SCH_ANNIVERSARY ){
			sortGroup=110;
		}else if( this.sequence!=0 ){
			sortGroup=102;
			minuteOfDay=sequence;
		}else{
			sortGroup = 0;
			if( isAllDayOrDisplay() ){
				minuteOfDay=0;
			}else if( scheduleItem.schedule_type!=ScheduleType.SCH_PERIOD
				&& ignoreStartTime ){
				minuteOfDay=0;
			}else{
				minuteOfDay=scheduleItem.target_date.wHour*60+scheduleItem.target_date.wMinute;
			}
		}
		if( isAllDayOrDisplay() ){
			sortKey=0;
		}else{
			sortKey=(scheduleItem.target_date.wHour*60+scheduleItem.target_date.wMinute);
		}
	}
}
