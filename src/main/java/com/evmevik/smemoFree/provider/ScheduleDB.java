/*
 * Stores schedule entries, plus a separate table of common schedule entries, in a local SQLite
 * database and serves them to the schedule screens and to sync. Each public method opens the
 * database through the shared DatabaseHelper, runs one query or write, closes the helper again,
 * and reports failure as null, false, 0 or -1 instead of throwing. Deletion is normally soft:
 * del_yn is set to 1 and update_timestamp moves forward, so sync can fetch changed rows with
 * getScheduleUpdateList and removed rows with GetScheduleDeleteList by passing the time it last
 * synced. Bulk inserts from sync run on a background thread, post progress to the main looper
 * every 100 rows and report through a SyncResultListener. removeAutoDeleteSchedule ties these
 * together by soft-deleting expired rows, asking for a reload and starting a sync.
 */
package com.evmevik.smemoFree.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;

import com.evmevik.smemoFree.common.Constants;
import com.evmevik.smemoFree.common.NotificationCenter;
import com.evmevik.smemoFree.debug.Log;
import com.evmevik.smemoFree.schedule.CommonSchedule;
import com.evmevik.smemoFree.schedule.ScheduleItem;
import com.evmevik.smemoFree.schedule.ScheduleManager;
import com.evmevik.smemoFree.schedule.ScheduleSyncItem;
import com.evmevik.smemoFree.schedule.ScheduleType;
import com.evmevik.smemoFree.schedule.SqlDateTime;
import com.evmevik.smemoFree.sync.SyncCode;
import com.evmevik.smemoFree.sync.SyncManager;
import com.evmevik.smemoFree.util.CommonUtility;
import com.evmevik.smemoFree.util.TimeUtil;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

public class ScheduleDB {
	/**
	 * Public column names of SCHEDULE_ELEMENT, used both in the CREATE statement and in every
	 * query and ContentValues here, so renaming a constant renames the stored column as well.
	 */
	public static final String KEY_IDX = "idx";
	public static final String KEY_VERSION = "version";
	public static final String KEY_VALID = "valid";
	public static final String KEY_SCHEDULE_TYPE = "schedule_type";
	public static final String KEY_ALERT_TYPE = "alert_type";
	public static final String KEY_TARGET_DATE = "target_date";
	public static final String KEY_END_DATE = "end_date";
	public static final String KEY_ICON_INDEX = "icon_index";
	public static final String KEY_TIME_TYPE = "time_type";
	public static final String KEY_BEFORE_ALERT = "before_alert";
	public static final String KEY_CHECK_DONE = "check_done";
	public static final String KEY_AUTO_DELETE = "auto_delete";
	public static final String KEY_HOLIDAY = "holiday";
	public static final String KEY_TARGETMONTH_DAY = "targetmonth_day";
	public static final String KEY_TARGETWEEK_MONTH = "targetweek_month";
	public static final String KEY_TARGETWEEK_DAY = "targetweek_day";
	public static final String KEY_TARGETWEEK_ORDER = "targetweek_order";
	public static final String KEY_WEEK_SUN = "week_sun";
	public static final String KEY_WEEK_MON = "week_mon";
	public static final String KEY_WEEK_TUE = "week_tue";
	public static final String KEY_WEEK_WED = "week_wed";
	public static final String KEY_WEEK_THU = "week_thu";
	public static final String KEY_WEEK_FRI = "week_fri";
	public static final String KEY_WEEK_SAT = "week_sat";
	public static final String KEY_REPEAT_INTERVAL = "repeat_interval";
	public static final String KEY_LUNAR = "lunar";
	public static final String KEY_LEAP = "leap";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_SOUND = "sound";
	public static final String KEY_EXCUTE = "excute";
	public static final String KEY_CREATE_DATE = "create_date";
	public static final String KEY_UPDATE_TIMESTAMP = "update_timestamp";
	public static final String KEY_DEL_YN = "del_yn";
	public static final String KEY_INVISIBLE_MODE = "invisible_mode";
	public static final String KEY_LOCATION = "location";

	/**
	 * Second table for common schedules; it keeps start and end as separate year, month, day, hour
	 * and minute columns and has no del_yn or update_timestamp, so its rows take no part in the
	 * sync queries.
	 */
	private static final String COMMON_SCHEDULE_TABLE_NAME = "COMMON_SCHEDULE_ELEMENT";

	/**
	 * Passed to SQLiteOpenHelper; when an installed database has a lower version, onUpgrade drops
	 * both tables and recreates them, so raising this number discards every stored row.
	 */
	private static final int DB_VERSION = 6;
	private static final String SCHEDULE_TABLE_NAME = "SCHEDULE_ELEMENT";
	/**
	 * The DEFAULT values apply only to columns a ContentValues leaves out; the insert and update
	 * methods here set version to 2 and del_yn to 0 explicitly, so the default version of 1 only
	 * appears for rows written by insertData(ContentValues) without a version entry.
	 */
	private static final String CREATE_SCHEDULE_TABLE_SQL = "CREATE TABLE " + SCHEDULE_TABLE_NAME + " ( " +
			"[" + KEY_IDX + "] BIGINT PRIMARY KEY, " +
			"[" + KEY_VERSION + "] SMALLINT DEFAULT 1," +
			"[" + KEY_VALID + "] TINYINT DEFAULT 1," +
			"[" + KEY_SCHEDULE_TYPE + "] TINYINT DEFAULT 0," +
			"[" + KEY_ALERT_TYPE + "] TINYINT DEFAULT 0," +
			"[" + KEY_TARGET_DATE + "] DATETIME," +
			"[" + KEY_END_DATE + "] DATETIME," +
			"[" + KEY_ICON_INDEX + "] TINYINT DEFAULT 0," +
			"[" + KEY_TIME_TYPE + "] TINYINT DEFAULT 0," +
			"[" + KEY_BEFORE_ALERT + "] INTEGER," +
			"[" + KEY_CHECK_DONE + "] TINYINT DEFAULT 0," +
			"[" + KEY_AUTO_DELETE + "] TINYINT DEFAULT 0," +
			"[" + KEY_HOLIDAY + "] TINYINT DEFAULT 0," +
			"[" + KEY_TARGETMONTH_DAY + "] TINYINT DEFAULT 0," +
			"[" + KEY_TARGETWEEK_MONTH + "] TINYINT DEFAULT 0," +
			"[" + KEY_TARGETWEEK_DAY + "] TINYINT DEFAULT 0," +
			"[" + KEY_TARGETWEEK_ORDER + "] TINYINT DEFAULT 0," +
			"[" + KEY_WEEK_SUN + "] TINYINT DEFAULT 0," +
			"[" + KEY_WEEK_MON + "] TINYINT DEFAULT 0," +
			"[" + KEY_WEEK_TUE + "] TINYINT DEFAULT 0," +
			"[" + KEY_WEEK_WED + "] TINYINT DEFAULT 0," +
			"[" + KEY_WEEK_THU + "] TINYINT DEFAULT 0," +
			"[" + KEY_WEEK_FRI + "] TINYINT DEFAULT 0," +
			"[" + KEY_WEEK_SAT + "] TINYINT DEFAULT 0," +
			"[" + KEY_REPEAT_INTERVAL + "] SMALLINT DEFAULT 0," +
			"[" + KEY_LUNAR + "] TINYINT DEFAULT 0," +
			"[" + KEY_LEAP + "] TINYINT DEFAULT 0," +
			"[" + KEY_MESSAGE + "] VARCHAR," +
			"[" + KEY_SOUND + "] VARCHAR," +
			"[" + KEY_EXCUTE + "] VARCHAR," +
			"[" + KEY_CREATE_DATE + "] DATETIME," +
			"[" + KEY_UPDATE_TIMESTAMP + "] BIGINT," +
			"[" + KEY_DEL_YN + "] TINYINT DEFAULT 0," +
			"[" + KEY_INVISIBLE_MODE + "] TINYINT DEFAULT 0," +
			"[" + KEY_LOCATION + "] VARCHAR" +
			")";
	
	/**
	 * These two indexes back the WHERE clauses of the sync and list queries, which filter on
	 * update_timestamp and del_yn.
	 */
	private static final String CREATE_UPDATE_TIMESTAMP_INDEX_SQL = "create index update_timestamp on " + SCHEDULE_TABLE_NAME+" (update_timestamp);";
	private static final String CREATE_DEL_YN_INDEX_SQL = "create index del_yn on " + SCHEDULE_TABLE_NAME+" (del_yn);";
	
	private static final String CREATE_COMMON_SCHEDULE_TABLE_SQL = "CREATE TABLE " + COMMON_SCHEDULE_TABLE_NAME
			+ " ( [idx] BIGINT PRIMARY KEY, [name] VARCHAR," +
			"[schedule_type] TINYINT DEFAULT 0," +
			"[alert_type] TINYINT DEFAULT 0," +
			"[wYear] SMALLINT," +
			"[wMonth] SMALLINT," +
			"[wDay] SMALLINT," +
			"[wHour] SMALLINT," +
			"[wMinute] SMALLINT," +
			"[all_day] TINYINT DEFAULT 1," +
			"[dday] TINYINT DEFAULT 0," +
			"[wEYear] SMALLINT," +
			"[wEMonth] SMALLINT," +
			"[wEDay] SMALLINT," +
			"[wEHour] SMALLINT," +
			"[wEMinute] SMALLINT," +
			"[icon] TINYINT DEFAULT 1," +
			"[holiday] TINYINT DEFAULT 0," +
			"[lunar] TINYINT DEFAULT 0," +
			"[leap] TINYINT DEFAULT 0)";
	
	private static final String DB_NAME = Constants.SCHEDULE_DB_NAME;
	
    /**
     * Overwritten by every method, including insertDatasOnThread on its worker thread, before it
     * is used; no method relies on a value left here by an earlier call.
     */
    SQLiteDatabase database;
    
    ContentValues values;
    
    Context context;
    /**
     * Created once per ScheduleDB; SQLiteOpenHelper opens the file on the first
     * getReadableDatabase or getWritableDatabase call, and each method here closes it when done,
     * so the next call opens it again.
     */
    DatabaseHelper dbHelper;
    
    public byte icon = 1;
    public byte holiday = 0;
    public byte lunar = 0;
    public byte leap = 0;
    
    public static final int SYNC_YET = 0;
    public static final int SYNC_COMPLETED = 1;
    
    static DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	/**
	 * Only builds the helper; no database file is opened or created until a method asks for one.
	 */
	public ScheduleDB(Context context) {
		super();
		this.context = context;
		this.dbHelper = new DatabaseHelper(this.context);
	}
	
    /**
     * Returns one ScheduleSyncItem per soft-deleted row whose update_timestamp is strictly greater
     * than last_update_time, marked as a delete action. With last_update_time 1000, a row deleted
     * at 1000 is left out and one at 1001 is included. Returns null on an SQLite or cursor-state
     * error, which callers must tell apart from an empty list.
     */
    public List<ScheduleSyncItem> GetScheduleDeleteList(long last_update_time)
    {
    	List<ScheduleSyncItem> result_list = new ArrayList<ScheduleSyncItem>();
    	
    	try{
	    	database = dbHelper.getReadableDatabase();
	    	String sql = "SELECT "+KEY_IDX+","+KEY_UPDATE_TIMESTAMP+" FROM "+SCHEDULE_TABLE_NAME + " where " + " " +
	    			KEY_UPDATE_TIMESTAMP+" > "+last_update_time+" and "+
	    			KEY_DEL_YN + " = 1;"; 
	    	Cursor cursor = database.rawQuery(sql, null);
	        // On an empty result moveToFirst fails and isAfterLast is already true, so the loop
	        // body never runs and an empty list comes back.
	        cursor.moveToFirst();
	        while (!cursor.isAfterLast()) {
	        	ScheduleSyncItem item = new ScheduleSyncItem();
	        	item.idx = cursor.getLong(0);
	        	item.update_timestamp = cursor.getLong(1);
	        	item.del_yn = true;
	        	item.action_type = ScheduleSyncItem.SACTION_DELETE;
	        	
	        	result_list.add(item);
	            cursor.moveToNext();
	        }
	        cursor.close();
	        dbHelper.close();
    	} catch (SQLiteException e) {
    		return null;
    	} catch (IllegalStateException e) {
    		return null;
    	}
        
        return result_list;
    }

	/**
	 * Soft delete: the row stays, with del_yn 1 and a fresh update_timestamp, so getScheduleList
	 * stops returning it and the next GetScheduleDeleteList call picks it up. Returns true even
	 * when no row has this idx, since update then just changes zero rows.
	 */
	public boolean deletData(long idx)
	{		
		try {
	    	database = dbHelper.getWritableDatabase();
	    	ContentValues values = new ContentValues();
	    	values.put(KEY_DEL_YN, 1);
	    	values.put(KEY_UPDATE_TIMESTAMP, TimeUtil.getCurrentTimeStamp());
	    	database.update(SCHEDULE_TABLE_NAME, values, KEY_IDX + " = " + idx, null);
	    	dbHelper.close();
		} catch(Exception e) {
			return false;
		}
		return true;
	}
    
    /**
     * Builds a CommonSchedule from each row of the common table; the column list and its order are
     * what CommonSchedule(cursor) receives. No row is filtered out, since this table has no del_yn
     * column. Returns null on error.
     */
    public List<CommonSchedule> getCommonScheduleList()
    {
    	try{
	    	database = dbHelper.getReadableDatabase();
	    	
	    	String sql = "SELECT " +
	    			KEY_IDX + "," +
	    			"name" + "," +
		    		KEY_SCHEDULE_TYPE + "," +
		    		KEY_ALERT_TYPE + "," +
		    		"wYear" + "," +
		    		"wMonth" + "," +
		    		"wDay" + "," +
		    		"wHour" + "," +
		    		"wMinute" + "," +
		    		"all_day" + "," +
		    		"dday" + "," +
		    		"wEYear" + "," +
		    		"wEMonth" + "," +
		    		"wEDay" + "," +
		    		"wEHour" + "," +
		    		"wEMinute" + "," +
		    		"icon" + "," +
		    		KEY_HOLIDAY + "," +
		    		KEY_LUNAR + "," +
		    		KEY_LEAP + " FROM " + COMMON_SCHEDULE_TABLE_NAME + ";";
	    	Cursor cursor = database.rawQuery(sql, null);
	        cursor.moveToFirst();
	        List<CommonSchedule> save_list = new ArrayList<CommonSchedule>();
	        while (!cursor.isAfterLast()) {
	        	CommonSchedule common_schedule = new CommonSchedule(cursor);
	        	save_list.add(common_schedule);
	            cursor.moveToNext();
	        }
	        cursor.close();
	        dbHelper.close();
	        return save_list;
    	} catch (SQLiteException e) {
    		return null;
    	} catch (IllegalStateException e) {
    		return null;
    	}
    }

	/**
	 * Counts every row, soft-deleted ones included. An error also yields 0, so 0 does not prove
	 * the table is empty.
	 */
	public int getScheduleCount() {
    	try{
	    	database = dbHelper.getReadableDatabase();
	    	
	    	String sql = "SELECT count(*) from "+SCHEDULE_TABLE_NAME + ";";
	    	Cursor cursor = database.rawQuery(sql, null);
	        cursor.moveToFirst();
	        int count = cursor.getInt(0);
	        cursor.close();
	        dbHelper.close();
	        return count;
    	} catch (SQLiteException e) {
    		return 0;
    	} catch (IllegalStateException e) {
    		return 0;
    	}
	}
    
    /**
     * Returns the live rows only (del_yn 0), each read into a ScheduleItem from the cursor. The
     * select list names 34 columns, leaving out del_yn, and matches the one in
     * getScheduleUpdateList in content and order, so both hand ScheduleItem(cursor) the same
     * layout and must be changed together. Returns null on error.
     */
    public List<ScheduleItem> getScheduleList()
    {
    	try{
	    	database = dbHelper.getReadableDatabase();
	    	
	    	String sql = "SELECT " +
	    			KEY_IDX + "," +
	    			KEY_VERSION + "," +
		    		KEY_VALID + "," +
		    		KEY_SCHEDULE_TYPE + "," +
		    		KEY_ALERT_TYPE + "," +
		    		KEY_TARGET_DATE + "," +
		    		KEY_END_DATE + "," +
		    		KEY_ICON_INDEX + "," +
		    		KEY_TIME_TYPE + "," +
		    		KEY_BEFORE_ALERT + "," +
		    		KEY_CHECK_DONE + "," +
		    		KEY_AUTO_DELETE + "," +
		    		KEY_HOLIDAY + "," +
		    		KEY_TARGETMONTH_DAY + "," +
		    		KEY_TARGETWEEK_MONTH + "," +
		    		KEY_TARGETWEEK_DAY + "," +
		    		KEY_TARGETWEEK_ORDER + "," +
		    		KEY_WEEK_SUN + "," +
		    		KEY_WEEK_MON + "," +
		    		KEY_WEEK_TUE + "," +
		    		KEY_WEEK_WED + "," +
		    		KEY_WEEK_THU + "," +
		    		KEY_WEEK_FRI + "," +
		    		KEY_WEEK_SAT + "," +
		    		KEY_REPEAT_INTERVAL + "," +
		    		KEY_LUNAR + "," +
		    		KEY_LEAP + "," +
		    		KEY_MESSAGE + "," +
		    		KEY_SOUND + "," +
		    		KEY_EXCUTE + "," +
		    		KEY_CREATE_DATE + "," +
		    		KEY_UPDATE_TIMESTAMP + "," +
		    		KEY_INVISIBLE_MODE + "," +
		    		KEY_LOCATION + " FROM " + SCHEDULE_TABLE_NAME + " where " + KEY_DEL_YN + " = 0" + ";"; 
	    	Cursor cursor = database.rawQuery(sql, null);
	        cursor.moveToFirst();
	        List<ScheduleItem> save_list = new ArrayList<ScheduleItem>();
	        while (!cursor.isAfterLast()) {
	        	ScheduleItem schedule_item = new ScheduleItem(cursor);
	        	save_list.add(schedule_item);
	            cursor.moveToNext();
	        }
	        cursor.close();
	        dbHelper.close();
	        return save_list;
    	} catch (SQLiteException e) {
    		return null;
    	} catch (IllegalStateException e) {
    		return null;
    	}
    }
    
    /**
     * Live rows changed after last_update_time, each read into a ScheduleItem and converted with
     * createScheduleSyncItem. Soft-deleted rows are excluded here and come from
     * GetScheduleDeleteList instead, so a caller needs both lists to cover every change since the
     * given time. Returns null on error.
     */
    public List<ScheduleSyncItem> getScheduleUpdateList(long last_update_time)
    {
    	try{
	    	database = dbHelper.getReadableDatabase();
	    	
	    	String sql = "SELECT " +
	    			KEY_IDX + "," +
	    			KEY_VERSION + "," +
		    		KEY_VALID + "," +
		    		KEY_SCHEDULE_TYPE + "," +
		    		KEY_ALERT_TYPE + "," +
		    		KEY_TARGET_DATE + "," +
		    		KEY_END_DATE + "," +
		    		KEY_ICON_INDEX + "," +
		    		KEY_TIME_TYPE + "," +
		    		KEY_BEFORE_ALERT + "," +
		    		KEY_CHECK_DONE + "," +
		    		KEY_AUTO_DELETE + "," +
		    		KEY_HOLIDAY + "," +
		    		KEY_TARGETMONTH_DAY + "," +
		    		KEY_TARGETWEEK_MONTH + "," +
		    		KEY_TARGETWEEK_DAY + "," +
		    		KEY_TARGETWEEK_ORDER + "," +
		    		KEY_WEEK_SUN + "," +
		    		KEY_WEEK_MON + "," +
		    		KEY_WEEK_TUE + "," +
		    		KEY_WEEK_WED + "," +
		    		KEY_WEEK_THU + "," +
		    		KEY_WEEK_FRI + "," +
		    		KEY_WEEK_SAT + "," +
		    		KEY_REPEAT_INTERVAL + "," +
		    		KEY_LUNAR + "," +
		    		KEY_LEAP + "," +
		    		KEY_MESSAGE + "," +
		    		KEY_SOUND + "," +
		    		KEY_EXCUTE + "," +
		    		KEY_CREATE_DATE + "," +
		    		KEY_UPDATE_TIMESTAMP + "," +
		    		KEY_INVISIBLE_MODE + "," +
		    		KEY_LOCATION + " FROM " + SCHEDULE_TABLE_NAME + " " +
		    		" where " + " " +
	    			KEY_UPDATE_TIMESTAMP + " > " + last_update_time + " and " + KEY_DEL_YN + " = 0" + ";"; 
	    	Cursor cursor = database.rawQuery(sql, null);
	        cursor.moveToFirst();
	        List<ScheduleSyncItem> save_list = new ArrayList<ScheduleSyncItem>();
	        while (!cursor.isAfterLast()) {
	        	ScheduleItem schedule_item = new ScheduleItem(cursor);
	        	save_list.add(schedule_item.createScheduleSyncItem());
	            cursor.moveToNext();
	        }
	        cursor.close();
	        dbHelper.close();
	        return save_list;
    	} catch (SQLiteException e) {
    		return null;
    	} catch (IllegalStateException e) {
    		return null;
    	}
    }
    
    // 해당 일정이 있는지 체크해 본다
    public boolean haveSchedule(long schedule_idx) {
    	// The query has no del_yn filter, so a soft-deleted row still counts as present, which
    	// matters before an insert because idx is the primary key. An error also returns false.
    	try{
    		database = dbHelper.getReadableDatabase();
    		
    		String sql = "SELECT "+KEY_IDX+" from "+SCHEDULE_TABLE_NAME + " where " + KEY_IDX + " = " + schedule_idx + ";"; 
    		Cursor cursor = database.rawQuery(sql, null);
    		
    		cursor.moveToFirst();
    		boolean result = false;
    		if(cursor.getCount() > 0)
    			 result = true;
    		
    		cursor.close();
    		dbHelper.close();
    		return result;
    	} catch (SQLiteException e) {
    		return false;
    	} catch (IllegalStateException e) {
    		return false;
    	}
    }
	
	/**
	 * Copies every field of the CommonSchedule into the matching column and inserts the row.
	 * SQLiteDatabase.insert reports a constraint failure such as a duplicate idx by returning -1
	 * rather than throwing, so true here means no exception was raised, not that a row was added.
	 */
	public boolean insertCommonScheduleData(CommonSchedule common_schedule)
	{		
		try {
	    	database = dbHelper.getWritableDatabase();
	
	    	ContentValues values = new ContentValues();
			
			values.put(KEY_IDX, common_schedule.idx);
			values.put("name", common_schedule.name);
			values.put(KEY_SCHEDULE_TYPE, common_schedule.schedule_type);
			values.put(KEY_ALERT_TYPE, common_schedule.alert_type);
			values.put("wYear", common_schedule.wYear);
			values.put("wMonth", common_schedule.wMonth);
			values.put("wDay", common_schedule.wDay);
			values.put("wHour", common_schedule.wHour);
			values.put("wMinute", common_schedule.wMinute);
			values.put("all_day", common_schedule.all_day);
			values.put("dday", common_schedule.dday);
			values.put("wEYear", common_schedule.wEYear);
			values.put("wEMonth", common_schedule.wEMonth);
			values.put("wEDay", common_schedule.wEDay);
			values.put("wEHour", common_schedule.wEHour);
			values.put("wEMinute", common_schedule.wEMinute);
			values.put("icon", common_schedule.icon);
			values.put(KEY_HOLIDAY, common_schedule.holiday);
			values.put(KEY_LUNAR, common_schedule.lunar);
			values.put(KEY_LEAP, common_schedule.leap);
	
	    	database.insert(COMMON_SCHEDULE_TABLE_NAME, null, values);
	    	dbHelper.close();
		} catch(Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Inserts caller-built ContentValues as given and returns the idx the caller put in them; the
	 * row id that insert returns is only logged. If values has no idx entry, getAsLong yields
	 * null, unboxing it throws, and the catch turns that into -1, after the insert has already
	 * run.
	 */
	public long insertData(ContentValues values)
	{
		try {
	    	database = dbHelper.getWritableDatabase();
	    	long result = database.insert(SCHEDULE_TABLE_NAME, null, values);
	    	dbHelper.close();
	    	Log.d("SAVE : result:" + result + "\nMEMO ID: " + values.getAsString("RTF_ID"));
	    	return values.getAsLong(KEY_IDX);
		} catch(Exception e) {
			return -1L;
		}
	}

	/**
	 * Writes a new row from a ScheduleItem with version fixed at 2 and del_yn 0 whatever the item
	 * holds; the three dates are stored through dbString, so a null target_date, end_date or
	 * create_date throws inside the try and yields false. As with the common insert, a duplicate
	 * idx makes insert return -1 without an exception, and this still returns true.
	 */
	public boolean insertData(ScheduleItem save_item)
	{		
		try {
	    	database = dbHelper.getWritableDatabase();
	    	ContentValues values = new ContentValues();
	    	values.put(KEY_IDX, save_item.idx);
	    	values.put(KEY_VERSION, (short) 2);
	    	values.put(KEY_VALID, save_item.valid);
	    	values.put(KEY_SCHEDULE_TYPE, save_item.schedule_type);
	    	values.put(KEY_ALERT_TYPE, save_item.alert_type);
	    	values.put(KEY_TARGET_DATE, save_item.target_date.dbString());
	    	values.put(KEY_END_DATE, save_item.end_date.dbString());
	    	values.put(KEY_TIME_TYPE, save_item.time_type);
	    	values.put(KEY_ICON_INDEX, save_item.icon_index);
	    	values.put(KEY_BEFORE_ALERT, save_item.before_alert);
	    	values.put(KEY_CHECK_DONE, save_item.check_done);
	    	values.put(KEY_AUTO_DELETE, save_item.auto_delete);
	    	values.put(KEY_HOLIDAY, save_item.holiday);
	    	values.put(KEY_TARGETMONTH_DAY, save_item.targetmonth_day);
	    	values.put(KEY_TARGETWEEK_MONTH, save_item.targetweek_month);
	    	values.put(KEY_TARGETWEEK_DAY, save_item.targetweek_day);
	    	values.put(KEY_TARGETWEEK_ORDER, save_item.targetweek_order);
	    	values.put(KEY_WEEK_SUN, save_item.week_sun);
	    	values.put(KEY_WEEK_MON, save_item.week_mon);
	    	values.put(KEY_WEEK_TUE, save_item.week_tue);
	    	values.put(KEY_WEEK_WED, save_item.week_wed);
	    	values.put(KEY_WEEK_THU, save_item.week_thu);
	    	values.put(KEY_WEEK_FRI, save_item.week_fri);
	    	values.put(KEY_WEEK_SAT, save_item.week_sat);
	    	values.put(KEY_REPEAT_INTERVAL, save_item.repeat_interval);
	    	values.put(KEY_LUNAR, save_item.lunar);
	    	values.put(KEY_LEAP, save_item.leap);
	    	values.put(KEY_MESSAGE, save_item.message);
	    	values.put(KEY_SOUND, save_item.sound);
	    	values.put(KEY_EXCUTE, save_item.excute);
	    	values.put(KEY_CREATE_DATE, save_item.create_date.dbString());
	    	values.put(KEY_UPDATE_TIMESTAMP, save_item.update_timestamp);
	    	values.put(KEY_INVISIBLE_MODE, save_item.invisible_mode);
	    	values.put(KEY_LOCATION, save_item.location);
	    	values.put(KEY_DEL_YN, 0);
	    	
	    	database.insert(SCHEDULE_TABLE_NAME, null, values); 
	    	dbHelper.close();
		} catch(Exception e) {
			return false;
		}
		return true;
	}
	
	/**
	 * Static, so it is shared by all ScheduleDB instances; insertDatasOnThread resets it to 0 on
	 * entry, and each progress runnable reads it when it runs on the main thread, which can be
	 * after more rows were counted.
	 */
	static int insertCount = 0;
    /**
     * Carries the list, the listener and the target ScheduleDB so that insertDatasOnThread runs
     * off the calling thread; all three fields must be set before start.
     */
    class SyncInsertThread extends Thread {
		List<ScheduleSyncItem> items = null;
		ScheduleDB db = null;
		SyncCode.SyncResultListener listener = null;

		@Override
		public void run() {
			db.insertDatasOnThread(items, listener);
		}
	}
	
    /**
     * Starts the bulk insert and returns true at once; the real outcome arrives later through
     * listener.onResult, which is invoked on the worker thread, not on the caller's.
     */
    public boolean insertDatas(List<ScheduleSyncItem> save_list,  SyncCode.SyncResultListener listener)
	{
    	SyncInsertThread thread = new SyncInsertThread();
    	thread.db = this;
    	thread.items = save_list;
    	thread.listener = listener;
		thread.start();
		return true;
	}
    
    /**
     * Inserts each synced item as a new SCHEDULE_ELEMENT row, first turning it into a ScheduleItem
     * with createScheduleItem, to which the item's own update_timestamp is passed.
     */
    public void insertDatasOnThread(final List<ScheduleSyncItem> save_list, SyncCode.SyncResultListener listener)
	{		
		try {
			database = dbHelper.getWritableDatabase();
			// One ContentValues is reused for every row: version and del_yn are set once here and
			// kept, and every other column is overwritten inside the loop, so no value from one
			// item carries into the next as long as each put stays in the loop.
			ContentValues values = new ContentValues();
			values.put(KEY_VERSION, (short) 2);
			values.put(KEY_DEL_YN, 0);
			
			insertCount = 0;
			final int size = save_list.size();
			for(ScheduleSyncItem sync_item : save_list) {
				ScheduleItem save_item = sync_item.createScheduleItem(sync_item.update_timestamp);
				
				values.put(KEY_IDX, save_item.idx);
		    	values.put(KEY_VALID, save_item.valid);
		    	values.put(KEY_SCHEDULE_TYPE, save_item.schedule_type);
		    	values.put(KEY_ALERT_TYPE, save_item.alert_type);
		    	values.put(KEY_TARGET_DATE, save_item.target_date.dbString());
		    	values.put(KEY_END_DATE, save_item.end_date.dbString());
		    	values.put(KEY_TIME_TYPE, save_item.time_type);
		    	values.put(KEY_ICON_INDEX, save_item.icon_index);
		    	values.put(KEY_BEFORE_ALERT, save_item.before_alert);
		    	values.put(KEY_CHECK_DONE, save_item.check_done);
		    	values.put(KEY_AUTO_DELETE, save_item.auto_delete);
		    	values.put(KEY_HOLIDAY, save_item.holiday);
		    	values.put(KEY_TARGETMONTH_DAY, save_item.targetmonth_day);
		    	values.put(KEY_TARGETWEEK_MONTH, save_item.targetweek_month);
		    	values.put(KEY_TARGETWEEK_DAY, save_item.targetweek_day);
		    	values.put(KEY_TARGETWEEK_ORDER, save_item.targetweek_order);
		    	values.put(KEY_WEEK_SUN, save_item.week_sun);
		    	values.put(KEY_WEEK_MON, save_item.week_mon);
		    	values.put(KEY_WEEK_TUE, save_item.week_tue);
		    	values.put(KEY_WEEK_WED, save_item.week_wed);
		    	values.put(KEY_WEEK_THU, save_item.week_thu);
		    	values.put(KEY_WEEK_FRI, save_item.week_fri);
		    	values.put(KEY_WEEK_SAT, save_item.week_sat);
		    	values.put(KEY_REPEAT_INTERVAL, save_item.repeat_interval);
		    	values.put(KEY_LUNAR, save_item.lunar);
		    	values.put(KEY_LEAP, save_item.leap);
		    	values.put(KEY_MESSAGE, save_item.message);
		    	values.put(KEY_SOUND, save_item.sound);
		    	values.put(KEY_EXCUTE, save_item.excute);
		    	values.put(KEY_CREATE_DATE, save_item.create_date.dbString());
		    	values.put(KEY_UPDATE_TIMESTAMP, save_item.update_timestamp);
		    	values.put(KEY_INVISIBLE_MODE, save_item.invisible_mode);
		    	values.put(KEY_LOCATION, save_item.location);
		    	
		    	database.insert(SCHEDULE_TABLE_NAME, null, values); 
		    	
		    	// With 250 items, progress is posted after rows 100 and 200 and the thread sleeps
		    	// 10 ms each time; rows past the last multiple of 100 get no progress update here.
		    	insertCount++;
				if(insertCount % 100 == 0) {
					// The progress text is posted to the main looper because this method runs on
					// the worker thread; size is final so the anonymous Runnable can capture it.
					Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable(){
						@Override
						public void run() {
							CommonUtility.UpdateProgressText(String.format("일정 동기화중 %d/%d", insertCount, size));
						}
					});
					Thread.sleep(10);
				}
			}
			dbHelper.close();
		} catch(Exception e) {
			Log.e("ScheduleDB insertDatasOnThread", e.toString());
			dbHelper.close();
			if(listener != null) {
				listener.onResult("FALSE");
			}
			return;
		}

		// The listener gets "TRUE" only when every row was written. An exception that ends the
		// loop early is logged, the helper is closed, and the listener gets "FALSE".
		if(listener != null) {
			listener.onResult("TRUE");
		}
	}
	
	/**
	 * Hard delete of every schedule row; nothing is marked, so GetScheduleDeleteList will not
	 * report these rows to sync.
	 */
	public boolean removeAll()
	{		
		try {
	    	database = dbHelper.getWritableDatabase();
	    	database.delete(SCHEDULE_TABLE_NAME, null, null);
	    	dbHelper.close();
		} catch(Exception e) {
			return false;
		}
		return true;
	}
	
	// 자동 삭제 할 일정들을 삭제 해본다
	public void removeAutoDeleteSchedule() {
		// LocalDate.now uses the device's default time zone; this date feeds both the early check
		// and the cutoff string.
		LocalDate date = LocalDate.now();
		
		// If ScheduleManager.haveAutoDeleteSchedule returns false for today's day number from
		// calcDayTotal_Simple, the method returns before touching the database, reloading or
		// syncing.
		if(ScheduleManager.haveAutoDeleteSchedule(SqlDateTime.calcDayTotal_Simple(date.getYear(), date.getMonthValue(), date.getDayOfMonth())) == false)
			return;

		// Zero-padded so the cutoff compares as text in date order; month 3, day 7 gives "-03-07",
		// not "-3-7".
		String today = String.format("%d-%02d-%02d", date.getYear(), date.getMonthValue(), date.getDayOfMonth());
		long current_time = Long.parseLong(TimeUtil.getCurrentTimeStamp());
		long sync_time = SyncManager.syncScheduleTime;
		
		// Soft-deletes live rows of the four listed ScheduleType values that have auto_delete set
		// and end before today, clearing auto_delete as well. The timestamp is the larger of now
		// and syncScheduleTime + 1: with syncScheduleTime 1000 and a current time of 900 it writes
		// 1001, so the strict > in GetScheduleDeleteList(1000) still reports these rows; with a
		// current time of 1200 it writes 1200.
		String sql = String.format("UPDATE "+SCHEDULE_TABLE_NAME+" set "+
				ScheduleDB.KEY_DEL_YN+" = 1, "+ScheduleDB.KEY_AUTO_DELETE+" = 0, "+
				ScheduleDB.KEY_UPDATE_TIMESTAMP+" = %d where "+
				ScheduleDB.KEY_SCHEDULE_TYPE+" in(%d,%d,%d,%d) "+
				"and "+ScheduleDB.KEY_DEL_YN+" = 0 "+
				"and "+ScheduleDB.KEY_AUTO_DELETE+" = 1 "+
				"and "+ScheduleDB.KEY_END_DATE+" < '%s';",
				sync_time >= current_time ? sync_time + 1 : current_time,
				ScheduleType.SCH_TARGET_DAY, ScheduleType.SCH_DDAY, ScheduleType.SCH_TARGET_DAY_ONE, ScheduleType.SCH_PERIOD,
				today);

    	// Unlike the other methods, this write is not inside a try, so an SQLite error here
    	// propagates to the caller.
    	database = dbHelper.getWritableDatabase();
    	database.execSQL(sql);

    	// After the update the schedule list is told to reload and, when getInstance(null) returns
    	// a manager, a sync is started on its thread so the newly deleted rows are sent.
    	NotificationCenter.notiReloadSchedule();
    	
    	SyncManager sync_manager = SyncManager.getInstance(null);
    	if(sync_manager != null)
    		sync_manager.startSyncOnThread();
	}
	
	/**
	 * Empties the common table; its rows carry no sync tracking, so nothing else records the
	 * removal.
	 */
	public boolean removeCommonAll()
	{		
		try {
	    	database = dbHelper.getWritableDatabase();
	    	database.delete(COMMON_SCHEDULE_TABLE_NAME, null, null);
	    	dbHelper.close();
		} catch(Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Hard delete by idx; the where clause says IDX, which matches the idx column because SQLite
	 * column names are case-insensitive. Returns true even if no row matched.
	 */
	public boolean removeData(int idx)
	{		
		try {
	    	database = dbHelper.getWritableDatabase();
	    	database.delete(SCHEDULE_TABLE_NAME, "IDX=" + idx, null);
	    	dbHelper.close();
		} catch(Exception e) {
			return false;
		}
		return true;
	}
	
	/**
	 * Overwrites every column of the row with this idx from the item, with version 2 and del_yn 0,
	 * so updating a soft-deleted row brings it back. update_timestamp comes from the item, not the
	 * clock, so the caller's value decides whether getScheduleUpdateList sees the change as newer
	 * than the last sync time. Returns true also when no row has this idx.
	 */
	public boolean updateData(ScheduleItem update_item)
	{
		try {
	    	database = dbHelper.getWritableDatabase();
	
	    	ContentValues values = new ContentValues();
	    	values.put(KEY_VERSION, (short) 2);
	    	values.put(KEY_VALID, update_item.valid);
	    	values.put(KEY_SCHEDULE_TYPE, update_item.schedule_type);
	    	values.put(KEY_ALERT_TYPE, update_item.alert_type);
	    	values.put(KEY_TARGET_DATE, update_item.target_date.dbString());
	    	values.put(KEY_END_DATE, update_item.end_date.dbString());
	    	values.put(KEY_TIME_TYPE, update_item.time_type);
	    	values.put(KEY_ICON_INDEX, update_item.icon_index);
	    	values.put(KEY_BEFORE_ALERT, update_item.before_alert);
	    	values.put(KEY_CHECK_DONE, update_item.check_done);
	    	values.put(KEY_AUTO_DELETE, update_item.auto_delete);
	    	values.put(KEY_HOLIDAY, update_item.holiday);
	    	values.put(KEY_TARGETMONTH_DAY, update_item.targetmonth_day);
	    	values.put(KEY_TARGETWEEK_MONTH, update_item.targetweek_month);
	    	values.put(KEY_TARGETWEEK_DAY, update_item.targetweek_day);
	    	values.put(KEY_TARGETWEEK_ORDER, update_item.targetweek_order);
	    	values.put(KEY_WEEK_SUN, update_item.week_sun);
	    	values.put(KEY_WEEK_MON, update_item.week_mon);
	    	values.put(KEY_WEEK_TUE, update_item.week_tue);
	    	values.put(KEY_WEEK_WED, update_item.week_wed);
	    	values.put(KEY_WEEK_THU, update_item.week_thu);
	    	values.put(KEY_WEEK_FRI, update_item.week_fri);
	    	values.put(KEY_WEEK_SAT, update_item.week_sat);
	    	values.put(KEY_REPEAT_INTERVAL, update_item.repeat_interval);
	    	values.put(KEY_LUNAR, update_item.lunar);
	    	values.put(KEY_LEAP, update_item.leap);
	    	values.put(KEY_MESSAGE, update_item.message);
	    	values.put(KEY_SOUND, update_item.sound);
	    	values.put(KEY_EXCUTE, update_item.excute);
	    	values.put(KEY_CREATE_DATE, update_item.create_date.dbString());
	    	values.put(KEY_UPDATE_TIMESTAMP, update_item.update_timestamp);
	    	values.put(KEY_INVISIBLE_MODE, update_item.invisible_mode);
	    	values.put(KEY_LOCATION, update_item.location);
	    	values.put(KEY_DEL_YN, 0);
	
	    	database.update(SCHEDULE_TABLE_NAME, values, KEY_IDX+" =" + update_item.idx, null);
	    	dbHelper.close();
		} catch(Exception e) {
			return false;
		}
		return true;
	}

    /**
     * Creates the schema on first open and rebuilds it whenever the stored version differs from
     * DB_VERSION.
     */
    class DatabaseHelper extends SQLiteOpenHelper {
        Context context;

        public DatabaseHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
            this.context = context;
        }

		@Override
		public void onCreate(SQLiteDatabase db) {
            // The schedule table must exist before its two indexes are created; the common table
            // does not depend on it.
            db.execSQL(CREATE_SCHEDULE_TABLE_SQL);
            Log.e("MEMODB onCreate", "CREATE_TABLE_QUERY");
            db.execSQL(CREATE_UPDATE_TIMESTAMP_INDEX_SQL);
            db.execSQL(CREATE_DEL_YN_INDEX_SQL);
            db.execSQL(CREATE_COMMON_SCHEDULE_TABLE_SQL);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// No data is migrated: for any pair of old and new versions both tables are dropped
			// and onCreate recreates them empty.
			db.execSQL("DROP TABLE IF EXISTS "+SCHEDULE_TABLE_NAME);
			db.execSQL("DROP TABLE IF EXISTS "+COMMON_SCHEDULE_TABLE_NAME);
			Log.e("MEMODB onUpgrade", "DROP TABLE IF EXISTS "+SCHEDULE_TABLE_NAME);
			onCreate(db);
		}
    }
}
