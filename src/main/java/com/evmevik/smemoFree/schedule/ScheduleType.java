/*
 * Byte codes for schedule kinds, stored in ScheduleItem.schedule_type and read from the sync
 * record's type byte. Codes 0 to 8 are the kinds that ScheduleTypeListAdapter maps to list rows,
 * and SCH_SCHEDULE_MAX shares the value 8 with SCH_REPEAT.
 */
package com.evmevik.smemoFree.schedule;

public class ScheduleType {

	public static byte SCH_TARGET_DAY	= 0;
	public static byte SCH_TARGET_DAY_ONE	= 1;
	public static byte SCH_PERIOD		= 2;  	//between date
	public static byte SCH_EVERYDAY		= 3;
	public static byte SCH_DDAY			= 4;
	public static byte SCH_WEEK			= 5;
	public static byte SCH_TARGET_MONTH_DAY	= 6;
	public static byte SCH_TARGET_MONTH_ORDER_WEEK = 7;
	public static byte SCH_REPEAT			= 8; 
	public static byte SCH_ANNIVERSARY		= 9; //common schedule(기념일)
	public static byte SCH_SOLARTERMS		= 10;	//절기(common schedule)
	public static byte SCH_TIMEMEMO			= 11;	//common schedule
	public static byte SCH_MESSAGE			= 12;
	public static byte SCH_TODOLIST			= 13;
	
	public static byte SCH_SCHEDULE_MAX		= 8; 
}
