/*
 * Stores the app's settings as strings in one private SharedPreferences file. Keys are the
 * toString() names of the enum constants below, or the two plain string constants. initialize must
 * run first: it opens the file into the static handle and writes a block of defaults only when the
 * file has no entries. Until then, get returns null or the caller's default and set returns false.
 * The typed helpers wrap get and set and treat a value as true only when it equals exactly "true".
 * clear and logoutClear overwrite different subsets of keys, and both do nothing while the file is
 * unopened or empty.
 */
package com.evmevik.smemoFree.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class SharedPreferencesUtility
{
	/**
	 * Shared handle used by every accessor; it stays null until initialize runs, and each method
	 * checks for null before using it.
	 */
	private static SharedPreferences appPreferences = null;
	
	/**
	 * Plain string keys, used as they are because a String's toString() returns the same string.
	 */
	public static final String FIELD_POST_UPLOAD = "post_upload";
	public static final String FIELD_LOCAL_SCHEDULE_CHANGED = "is_local_schedule_changed";
	
    /**
     * Each constant's name, for example "IS_AUTO_LOGIN", becomes a preference key, and every value
     * stored under it is a string.
     */
    public static enum Command
    {
    	 IS_AUTO_LOGIN //자동로그인 설정 유무
    	,IS_TUTORIAL
    	,TYPE_SYNC
		,FONT_STYLE
		,FONT_SIZE
		,MEMO_LIST_STYLE
		,FOLDER_COLOR
		,MEMO_COLOR
    	,TIME_EXCEPTION_SPLUNK
    	,SHOTCUT
    	,IS_ONLINE
    	,ONLINE_TYPE 
    	,IS_MEMO_NOTIFICATION 
    	,MEMO_NOTIFICATION_MODE
        ,CHECK_DISMISS_PERMISSION_WRITE_EXTERNAL_STORAGE
        ,CHECK_DISMISS_PERMISSION_READ_PHONE
    	,DELETE_FOLDER
    	,DELETE_MEMO
    	,IS_DISABLE_NETWORK
    	,COUNT_REVIEW
    	,IS_USE_WIDGET
    	,LOCK 
    	,CHECK_APP_LOCK 
    	,IS_SYNC_RTX
    	,SORT_TYPE
    	,AD_TODAY
    	,AD_IDS
    	,CONFIRM_NUMBER
    	,CONFIRM_NUMBER_SET
    	,NEW_MEMBER
    	,POST_UPLOAD
    	,SAI_ANSWER_FLEXIBLE
    }
    
    /**
     * Stored by name under Command.TYPE_SYNC; initialize, clear and logoutClear all write AUTO.
     */
    public static enum TypeSync
    {
    	AUTO
    	, WIFI
    	, PULL_TO_REFRESH
    }
    
    public static enum FontStyle
    {
    	FONT1
    	,FONT2
    	,FONT3
    }
    
    /**
     * setFontSizeID and getFontSizeID map only MEDIUM, LARGE and EXTRA_LARGE to the ids 0, 1 and
     * 2.
     */
    public static enum FontSize
    {
    	EXTRA_SMALL
    	,SMALL
    	,MEDIUM
    	,LARGE
    	,EXTRA_LARGE
    }
    
    public static enum MemoListStyle
    {
    	POST_IT
    	,LIST
    }
    
    public static enum UserInfo
    {
    	GCM_ID
    	,DEVICE_TOKEN
		,REG_NUMBER
		,EMAIL
		,NICKNAME
    	,ACCESS_TOKEN    //액세스 토큰
    	,EMAIL_AUTH_CHECK //이메일 인증유무
    	,IS_PURCHASED //결재유무
    	,EXPIRE_DATE //유료서비스 만료일
    	,PERIOD //유료기간
    	,MARKETING_SETUP //마케팅 동의
    }

    /**
     * Values kept under these keys are decimal strings, and every reset writes "0".
     */
    public static enum TimeStamp
    {
    	TIMESTAMP_GAP
    	,LAST_SYNC_TIMESTAMP
    	,RESTORE_SYNC_TIMESTAMP
    	,LAST_SCHEDULE_SYNC_TIMESTAMP
    }
    
    
    
    public static enum OnlineType
    {
    	WIFI
    	,MOBILE
    	, NONE
    	
    	;
    }
    
    /**
     * Stored by name under Command.MEMO_NOTIFICATION_MODE; every reset writes SOUND_VIBRATOR.
     */
    public static enum MemoNotification
    {
    	NONE
    	,SOUND_VIBRATOR
    	, SOUND
    	, VIBRATOR
    	, SILENT
    	;
    }
    
    public static enum Fortune
    {
    	BIRTH
		,CALENDAR_STYLE
		,GENDER
    	,IS_FORTUNE_CHECK
		,IS_SAVE_INFO
    	;
    }
    
    public static enum Schedule
    {
    	SUPPORT_LUNAR
		,SUPPORT_SOLAR_TERMS
		,SUPPORT_SERVER_SCHEDULE
		,COMMON_SCHEDULE_SYNC_DATE
		,COMMON_SCHEDULE_UPDATE_VERSION
		,COMMON_ANNIVERSARY_UPDATE_VERSION
    	;
    }
    
    public static enum Country
    {
    	IS_BLOCK
    	;
    }
    
    public static void initialize(Context context)
	{
		// MODE_PRIVATE keeps the file to this app, and later calls use the same file name, so they
		// read the values written earlier.
		appPreferences = context.getSharedPreferences("com.evmevik.smemoFree", Context.MODE_PRIVATE);
		
		//설치시 초기값 주입. 
		if( appPreferences != null && appPreferences.getAll().isEmpty() == true )
		{
			// All defaults go through one editor and one commit, so they are written together;
			// only a file that was empty reaches this point.
			Editor editor = appPreferences.edit();
			editor.putString(Command.IS_AUTO_LOGIN.toString(), "false");
			editor.putString(Command.IS_AUTO_LOGIN.toString(), "false");
			editor.putString(Command.IS_TUTORIAL.toString(), "false");
			editor.putString(Command.TYPE_SYNC.toString(), TypeSync.AUTO.toString());
			editor.putString(Command.FONT_STYLE.toString(), FontStyle.FONT1.toString());
			editor.putString(Command.FONT_SIZE.toString(), FontSize.MEDIUM.toString());
			editor.putString(Command.MEMO_LIST_STYLE.toString(), MemoListStyle.LIST.toString());
			// Colors are turned into decimal strings because every entry in this file is read back
			// with getString.
			editor.putString(Command.FOLDER_COLOR.toString(), String.valueOf(ColorUtil.getFolderColor(0)));
			editor.putString(Command.MEMO_COLOR.toString(), String.valueOf(ColorUtil.getMemoColor(0)));
			
			editor.putString(UserInfo.DEVICE_TOKEN.toString(), "");
			editor.putString(UserInfo.GCM_ID.toString(), "");
			
			editor.putString(Command.SHOTCUT.toString(), "");
			
			editor.putString(TimeStamp.TIMESTAMP_GAP.toString(), "0");
			editor.putString(UserInfo.REG_NUMBER.toString(), "");
			editor.putString(TimeStamp.LAST_SYNC_TIMESTAMP.toString(), "0");
			editor.putString(TimeStamp.RESTORE_SYNC_TIMESTAMP.toString(), "0");
			editor.putString(TimeStamp.LAST_SCHEDULE_SYNC_TIMESTAMP.toString(), "0");
			editor.putString(UserInfo.ACCESS_TOKEN.toString(), "");
			editor.putString(UserInfo.EMAIL_AUTH_CHECK.toString(), "N");
			editor.putString(Command.TYPE_SYNC.toString(), TypeSync.AUTO.toString());
			editor.putString(Command.ONLINE_TYPE.toString(), OnlineType.MOBILE.toString());
			editor.putString(UserInfo.IS_PURCHASED.toString(), "false");
			editor.putString(UserInfo.EXPIRE_DATE.toString(), "");
			editor.putString(UserInfo.PERIOD.toString(), "");
			// On an Android editor, putString with a null value removes the key, so entries like
			// this one end up absent and get returns null for them.
			editor.putString(UserInfo.MARKETING_SETUP.toString(), null);
			editor.putString(Command.IS_MEMO_NOTIFICATION.toString(), "true");
			editor.putString(Command.MEMO_NOTIFICATION_MODE.toString(), MemoNotification.SOUND_VIBRATOR.toString());
            editor.putString(Command.CHECK_DISMISS_PERMISSION_WRITE_EXTERNAL_STORAGE.toString(), null);
            editor.putString(Command.CHECK_DISMISS_PERMISSION_READ_PHONE.toString(), null);
			editor.putString(Command.DELETE_FOLDER.toString(), null);
			editor.putString(Command.DELETE_MEMO.toString(), null);
			editor.putString(Fortune.IS_FORTUNE_CHECK.toString(), "false");
			editor.putString(Fortune.IS_SAVE_INFO.toString(), "false");
			editor.putString(Fortune.BIRTH.toString(), null);
			editor.putString(Fortune.CALENDAR_STYLE.toString(), null);
			editor.putString(Fortune.GENDER.toString(), null);
			editor.putString(Command.SORT_TYPE.toString(), null);
			editor.putString(Command.AD_TODAY.toString(), null);
			editor.putString(Command.AD_IDS.toString(), null);
			editor.putString(Command.CONFIRM_NUMBER.toString(), null);
			editor.putString(Command.CONFIRM_NUMBER_SET.toString(), null);
			editor.putString(Schedule.SUPPORT_LUNAR.toString(), "true");
			editor.putString(Schedule.SUPPORT_SOLAR_TERMS.toString(), "true");
			editor.putString(Schedule.SUPPORT_SERVER_SCHEDULE.toString(), "true");
			editor.putString(Schedule.COMMON_SCHEDULE_SYNC_DATE.toString(), "0");
			editor.putString(Schedule.COMMON_SCHEDULE_UPDATE_VERSION.toString(), "0");
			editor.putString(Schedule.COMMON_ANNIVERSARY_UPDATE_VERSION.toString(), "0");
			editor.putString(Command.SAI_ANSWER_FLEXIBLE.toString(), "false");
			
			// commit writes synchronously and returns whether it succeeded; that result is ignored
			// here.
			editor.commit();
		}
	}
    
    /**
     * Accepts any key object and uses its toString(), so enum constants and plain strings both
     * work; a null key throws on toString(). Returns null when uninitialized or when the key is
     * absent.
     */
    public static String get(Object key)
    {
    	String value = null;
    	if( appPreferences == null)
    		return value;
    	
    	value = appPreferences.getString(key.toString(), null);
    	
        return value;
    }

    /**
     * The default is used only when the handle is null or the key is absent; a stored empty string
     * is returned as it is, not replaced by the default.
     */
    public static String get(Object key, String defValue)
    {
    	String value = null;
    	
    	if( appPreferences == null)
    		return defValue;

    	value = appPreferences.getString(key.toString(), null);
    	
    	if( value == null )
    		return defValue;

        return value;
    }

    /**
     * Writes one key with its own commit and returns that commit's result. A null value removes
     * the key. Returns false without writing before initialize.
     */
    public static boolean set(Object key, String value)
    {
    	if( appPreferences != null )
    	{
    		Editor editor = appPreferences.edit();
    		editor.putString(key.toString(), value);
    		return editor.commit();
    	}
    	else
    		return false;
    }

	//초기화.
	public static void clear()
    {
		// Resets font, list style and colors to "" rather than to the initialize defaults, and
		// sets POST_UPLOAD and SAI_ANSWER_FLEXIBLE to "false". It leaves IS_TUTORIAL,
		// DEVICE_TOKEN, GCM_ID, SHOTCUT, LOCK and CHECK_APP_LOCK untouched.
		if( appPreferences != null && appPreferences.getAll().isEmpty() == false )
		{
			Editor editor = appPreferences.edit();
			editor.putString(Command.IS_AUTO_LOGIN.toString(), "false");
			editor.putString(Command.FONT_STYLE.toString(), "");
			editor.putString(Command.FONT_SIZE.toString(), "");
			editor.putString(Command.MEMO_LIST_STYLE.toString(), "");
			editor.putString(Command.FOLDER_COLOR.toString(), "");
			editor.putString(Command.MEMO_COLOR.toString(), "");
			editor.putString(TimeStamp.TIMESTAMP_GAP.toString(), "0");
			editor.putString(UserInfo.REG_NUMBER.toString(), "");
			editor.putString(TimeStamp.LAST_SYNC_TIMESTAMP.toString(), "0");
			editor.putString(TimeStamp.RESTORE_SYNC_TIMESTAMP.toString(), "0");
			editor.putString(TimeStamp.LAST_SCHEDULE_SYNC_TIMESTAMP.toString(), "0");
			editor.putString(UserInfo.ACCESS_TOKEN.toString(), "");
			editor.putString(UserInfo.EMAIL_AUTH_CHECK.toString(), "N");
			editor.putString(UserInfo.EMAIL.toString(), "");
			editor.putString(Command.TYPE_SYNC.toString(), TypeSync.AUTO.toString());
			editor.putString(Command.ONLINE_TYPE.toString(), OnlineType.MOBILE.toString());
			editor.putString(UserInfo.IS_PURCHASED.toString(), "false");
			editor.putString(UserInfo.EXPIRE_DATE.toString(), "");
			editor.putString(UserInfo.PERIOD.toString(), "");
			editor.putString(UserInfo.MARKETING_SETUP.toString(), null);
			editor.putString(Command.IS_MEMO_NOTIFICATION.toString(), "true");
			editor.putString(Command.MEMO_NOTIFICATION_MODE.toString(), MemoNotification.SOUND_VIBRATOR.toString());
			editor.putString(Command.DELETE_FOLDER.toString(), null);
			editor.putString(Command.DELETE_MEMO.toString(), null);
			editor.putString(Fortune.IS_FORTUNE_CHECK.toString(), "false");
			editor.putString(Fortune.IS_SAVE_INFO.toString(), "false");
			editor.putString(Fortune.BIRTH.toString(), null);
			editor.putString(Fortune.CALENDAR_STYLE.toString(), null);
			editor.putString(Fortune.GENDER.toString(), null);
			editor.putString(Command.SORT_TYPE.toString(), null);
			editor.putString(Command.AD_TODAY.toString(), null);
			editor.putString(Command.AD_IDS.toString(), null);
			editor.putString(Command.CONFIRM_NUMBER.toString(), null);
			editor.putString(Command.CONFIRM_NUMBER_SET.toString(), null);
			editor.putString(Command.POST_UPLOAD.toString(), "false");
			editor.putString(Schedule.SUPPORT_LUNAR.toString(), "true");
			editor.putString(Schedule.SUPPORT_SOLAR_TERMS.toString(), "true");
			editor.putString(Schedule.SUPPORT_SERVER_SCHEDULE.toString(), "true");
			editor.putString(Schedule.COMMON_SCHEDULE_SYNC_DATE.toString(), "0");
			editor.putString(Schedule.COMMON_SCHEDULE_UPDATE_VERSION.toString(), "0");
			editor.putString(Schedule.COMMON_ANNIVERSARY_UPDATE_VERSION.toString(), "0");
			editor.putString(Command.SAI_ANSWER_FLEXIBLE.toString(), "false");
			editor.commit();
		}
    }
	//로그아웃 초기화.
	public static void logoutClear()
    {
		// Unlike clear, this keeps the font, list style and color settings, and it removes LOCK
		// and CHECK_APP_LOCK. It does not touch POST_UPLOAD or SAI_ANSWER_FLEXIBLE.
		if( appPreferences != null && appPreferences.getAll().isEmpty() == false )
		{
			Editor editor = appPreferences.edit();
			editor.putString(Command.IS_AUTO_LOGIN.toString(), "false");
			editor.putString(TimeStamp.TIMESTAMP_GAP.toString(), "0");
			editor.putString(UserInfo.REG_NUMBER.toString(), "");
			editor.putString(TimeStamp.LAST_SYNC_TIMESTAMP.toString(), "0");
			editor.putString(TimeStamp.RESTORE_SYNC_TIMESTAMP.toString(), "0");
			editor.putString(TimeStamp.LAST_SCHEDULE_SYNC_TIMESTAMP.toString(), "0");
			editor.putString(UserInfo.ACCESS_TOKEN.toString(), "");
			editor.putString(UserInfo.EMAIL_AUTH_CHECK.toString(), "N");
			editor.putString(UserInfo.EMAIL.toString(), "");
			editor.putString(Command.TYPE_SYNC.toString(), TypeSync.AUTO.toString());
			editor.putString(Command.ONLINE_TYPE.toString(), OnlineType.MOBILE.toString());
			editor.putString(UserInfo.IS_PURCHASED.toString(), "false");
			editor.putString(UserInfo.EXPIRE_DATE.toString(), "");
			editor.putString(UserInfo.PERIOD.toString(), "");
			editor.putString(UserInfo.MARKETING_SETUP.toString(), null);
			editor.putString(Command.IS_MEMO_NOTIFICATION.toString(), "true");
			editor.putString(Command.MEMO_NOTIFICATION_MODE.toString(), MemoNotification.SOUND_VIBRATOR.toString());
			editor.putString(Command.DELETE_FOLDER.toString(), null);
			editor.putString(Command.DELETE_MEMO.toString(), null);
			editor.putString(Fortune.IS_FORTUNE_CHECK.toString(), "false");
			editor.putString(Fortune.IS_SAVE_INFO.toString(), "false");
			editor.putString(Fortune.BIRTH.toString(), null);
			editor.putString(Fortune.CALENDAR_STYLE.toString(), null);
			editor.putString(Fortune.GENDER.toString(), null);
			editor.putString(Command.LOCK.toString(), null);
			editor.putString(Command.CHECK_APP_LOCK.toString(), null);
			editor.putString(Command.SORT_TYPE.toString(), null);
			editor.putString(Command.AD_TODAY.toString(), null);
			editor.putString(Command.AD_IDS.toString(), null);
			editor.putString(Command.CONFIRM_NUMBER.toString(), null);
			editor.putString(Command.CONFIRM_NUMBER_SET.toString(), null);
			editor.putString(Schedule.SUPPORT_LUNAR.toString(), "true");
			editor.putString(Schedule.SUPPORT_SOLAR_TERMS.toString(), "true");
			editor.putString(Schedule.SUPPORT_SERVER_SCHEDULE.toString(), "true");
			editor.putString(Schedule.COMMON_SCHEDULE_SYNC_DATE.toString(), "0");
			editor.putString(Schedule.COMMON_SCHEDULE_UPDATE_VERSION.toString(), "0");
			editor.putString(Schedule.COMMON_ANNIVERSARY_UPDATE_VERSION.toString(), "0");

			editor.commit();
		}
    }

	/**
	 * Maps 1 to LARGE and 2 to EXTRA_LARGE; any other id, including 0 or a negative number, stores
	 * MEDIUM. Example: setFontSizeID(2) stores "EXTRA_LARGE", and getFontSizeID then returns 2.
	 */
	public static void setFontSizeID(int size) {
		
		get(Command.FONT_SIZE);
		
		if( size == 1)
		{
			set(Command.FONT_SIZE.toString(), FontSize.LARGE.toString());
		}
		else if( size == 2)
		{
			set(Command.FONT_SIZE.toString(), FontSize.EXTRA_LARGE.toString());
		}
		else
		{
			set(Command.FONT_SIZE.toString(), FontSize.MEDIUM.toString());
		}
	}

	/**
	 * Reverse of setFontSizeID: "LARGE" gives 1 and "EXTRA_LARGE" gives 2, while "", "MEDIUM",
	 * "SMALL" and any other text give 0. The value is dereferenced without a null check, so it
	 * expects initialize to have run and FONT_SIZE to be present.
	 */
	public static int getFontSizeID() {
		String size = get(Command.FONT_SIZE.toString());

		if( size.equals(new String("")))
			return 0;
		else if( size.equals(FontSize.LARGE.toString()))
			return 1;
		else if( size.equals(FontSize.EXTRA_LARGE.toString()))
			return 2;
		else
			return 0;
	}

	/**
	 * initialize removes CONFIRM_NUMBER, so this returns "0" until something stores a value.
	 */
	public static String getConfirmNumber()
	{
		String confirmNumber = get(Command.CONFIRM_NUMBER);
		return confirmNumber != null ? confirmNumber : "0";
	}

	/**
	 * A missing entry or any text other than exactly "true", for example "TRUE", reads as false.
	 */
	public static boolean isSaiAnswerFlexible()
	{
		String result = get(Command.SAI_ANSWER_FLEXIBLE);
		return result != null && result.equals("true");
	}

	/**
	 * Stores the flag as the text "true" or "false", which isSaiAnswerFlexible compares against.
	 */
	public static void setSaiAnswerFlexible(boolean sai)
	{
		if(sai)
			set(Command.SAI_ANSWER_FLEXIBLE, "true");
		else
			set(Command.SAI_ANSWER_FLEXIBLE, "false");
	}

	/**
	 * Paid status comes from UserInfo.IS_PURCHASED; a missing entry or any text other than "true"
	 * counts as unpaid.
	 */
	public static boolean isPayment()
	{
		String payment = get(UserInfo.IS_PURCHASED);
		return payment != null && payment.equals("true");
	}

	// Only the exact string "true" counts; a missing entry reads as false.
	public static boolean isPostUpload()
	{
		String postUpload = get(FIELD_POST_UPLOAD);

		if(postUpload != null)
			return postUpload.equals("true");

		return false;
	}

	/**
	 * Stored under the plain string key; before initialize the write is skipped and set's false
	 * result is discarded.
	 */
	public static void setLocalScheduleChanged(boolean isChanged) {
		if(isChanged)
			set(FIELD_LOCAL_SCHEDULE_CHANGED, "true");
		else
			set(FIELD_LOCAL_SCHEDULE_CHANGED, "false");
	}

	/**
	 * initialize does not write this key, so on a fresh install it reads as false until
	 * setLocalScheduleChanged stores a value.
	 */
	public static boolean isLocalScheduleChanged() {
		String result = get(FIELD_LOCAL_SCHEDULE_CHANGED);
		return result != null && result.equals("true");
	}
}
