/*
 * Holds string constants for request and response field names and the code values paired with
 * them, grouped by the login, memo and sync APIs named in the file's own comments. Every member is
 * a public static final String initialized with a literal, so Java inlines the value into each
 * class that reads it; changing a value means recompiling those classes, not just this one.
 */
package com.evmevik.smemoFree.network;

public class API_KEY {
	/**
	 * Several constants share the value "1" (VALUE_CN_1, TRUE, VALUE_1, DEVICE_TYPE_ANDROID) or
	 * "0", so an equals check cannot tell which constant produced a string.
	 */
	public static final String VALUE_CN_1 = "1";
	public static final String VALUE_CN_0 = "0";
	public static final String VALUE_CN_10 = "10";
	
	/**
	 * Differs from DEVICE_TYPE_ANDROID, which is "1", and DEVICE_NUMBER_ANDROID, which is "2"; use
	 * the one that matches the field being set.
	 */
	public static final String VERSION_DEVICE_TYPE_ANDROID = "ANDROID";
	
	// LOGIN API
	public static final String IS_LOGIN = "is_login";
	public static final String USER_KEY = "user_key";
	public static final String LTOKEN = "ltoken";
	public static final String VERSION = "version";
	public static final String DEVICE_ID = "device_id";
	public static final String TRUE = "1";
	public static final String FALSE = "0";
	public static final String VALUE_1 = "1";
	public static final String CONFIRM_NUMBER = "confirm_number";
	public static final String PASSWORD = "password";
	/**
	 * The SAI_ and FORTUNE_ prefixes exist only in the Java names; the values are the bare words
	 * "type", "content", "prompt", "sex", "birth" and "lunar".
	 */
	public static final String SAI_TYPE = "type";
	public static final String SAI_CONTENT = "content";
	public static final String SAI_PROMPT = "prompt";
	public static final String MARKETING_SETUP = "marketing_setup";
	public static final String USER_TOKEN = "user_token";
	public static final String ERROR_CODE = "error_code";
	/**
	 * Error codes are the single-digit strings "0" to "3" and are compared as text, so "03" or an
	 * integer 3 would not match.
	 */
	public static final String ERROR_CODE_REG_EMAIL = "0";
	public static final String ERROR_CODE_USING_CHANGE_PHONE = "1";
	public static final String ERROR_CODE_USING_EMAIL = "2";
	public static final String ERROR_CODE_ERR_PW = "3"; 
	public static final String DEVICE_TYPE = "device_type";
	public static final String DEVICE_TYPE_ANDROID = "1";
	public static final String MOBILE_NUMBER = "mobile_number";
	public static final String DEVICE_NUMBER = "device_number";
	public static final String DEVICE_NUMBER_ANDROID = "2";
	public static final String USE_TYPE = "use_type";
	public static final String EMAIL = "email";
	public static final String PUSH_IDX = "push_idx";
	public static final String SEND_GBN = "send_gbn";
	public static final String PUSH_TOKEN = "push_token";
	public static final String ACTION_CODE = "action_code";
	public static final String PERMISSION_EMAIL = "permission_email";
	public static final String NOTICE_SETUP = "notice_setup";
	/**
	 * Unlike the surrounding keys, this value is upper case and equal to the constant's own name.
	 */
	public static final String SYNC_FILE = "SYNC_FILE";
	public static final String FORTUNE_SEX = "sex";
	public static final String FORTUNE_BIRTH = "birth";
	public static final String FORTUNE_LUNAR = "lunar";
	public static final String IS_PAYMENT = "is_payment";
	public static final String PARENT_PUSH_IDX = "parent_push_idx";
	
	/**
	 * Popup codes are zero-padded three-character strings; VALUE_SEND_GBN below holds the same
	 * "002" as POPUP_INFO_002.
	 */
	public static final String POPUP_INFO_001 = "001";
	public static final String POPUP_INFO_002 = "002";
	public static final String POPUP_INFO_003 = "003";
	public static final String POPUP_INFO_004 = "004";
	public static final String POPUP_INFO_005 = "005";
	public static final String POPUP_POINT = "popup_point";
	
	public static final String VALUE_N = "N";
	public static final String VALUE_Y = "Y";
	public static final String VALUE_0 = "0";
	public static final String VALUE_9 = "9";
	
	/**
	 * Login results "0", "1" and "2" overlap the ERROR_CODE_ values, so the field a value came
	 * from decides what it means.
	 */
	public static final String RESULT_LOGIN_SUCCESS = "0";
	public static final String RESULT_LOGIN_CHANGE = "1";
	public static final String RESULT_LOGIN_FAIL = "2";
	
	// memo_api
	public static final String SERVER_SYNC_TIME = "server_sync_time";
	public static final String SET_TIME = "set_time";
	public static final String MEMO_LIST = "memo_list";
	
	// sync_api
	public static final String DATA = "data";
	public static final String MEMO_DATA = "memo_data";
	public static final String FOLDER_DATA = "folder_data";
	public static final String LDATA = "ldata";
	public static final String META_DATA = "meta_data";
	public static final String SYNC_LIST = "sync_list";
	public static final String UPDATE_LIST = "update_list";   
	public static final String DELETE_LIST = "delete_list";
	public static final String UPDATED_LIST = "updated_list";
	public static final String SERVER_TIME = "server_time";
	
	/**
	 * These Java names abbreviate their values: MEMODATE is "memo_sync_time", and the ANNI and
	 * SCHE groups follow the same pattern.
	 */
	public static final String MEMODATE = "memo_sync_time";
	public static final String MEMOSYNC = "memo_sync";
	public static final String MEMOMODIFY = "memo_modify";
	
	public static final String ANNIDATE = "anni_sync_time";
	public static final String ANNISYNC = "anni_sync";
	public static final String ANNIMODIFY = "anni_modify";
	
	public static final String SCHEDATE = "sche_sync_time";
	public static final String SCHESYNC = "sche_sync";
	public static final String SCHEDULE_CODE = "schedule_code";
	public static final String ANNIVER_CODE = "anniver_code";
	public static final String MEMO_CODE = "memo_code";
	public static final String SCHEMODIFY = "sche_modify";
	
	/**
	 * Action codes run from "0" to "6" but are declared out of numeric order: upload is "0" and
	 * meta upload is "1".
	 */
	public static final String ACTION_CODE_META_UPLOAD = "1";
	public static final String ACTION_CODE_UPLOAD = "0";
	public static final String ACTION_CODE_HISTORY_UPLOAD = "2";
	public static final String ACTION_CODE_DOWNLOAD = "3";
	public static final String ACTION_CODE_META_DOWNLOAD = "4";
	public static final String ACTION_CODE_DELETE = "5";
	public static final String ACTION_CODE_DELETE_TO_SERVER = "6";
	/**
	 * SYNC_TIME and SYNC_TIMESTAMP are distinct keys, "sync_time" and "sync_timestamp", and
	 * SERVER_SYNC_TIME is a third.
	 */
	public static final String SYNC_TIME = "sync_time";
	public static final String SYNC_TIMESTAMP = "sync_timestamp";
	
	public static final String FOLDER_LIST = "folder_list";
	public static final String FOLDER_ID = "folder_id";
	public static final String FOLDER_TIME = "folder_time";
	public static final String MEMO_TIME = "memo_time";
	public static final String META_TIME = "meta_time";
	
	public static final String FILE_DATA = "file_data";
	public static final String FILE_ID = "file_id";
	
	public static final String RESULT = "result";
	public static final String RESULT_CODE = "result_code";
	public static final String RESULT_MSG = "result_msg";
	
	public static final String UNLOCK = "unlock";
    
    public static final String DEL_TIME = "del_time";
    
    public static final String ALERT_TIME = "alert_time";
	
	/**
	 * VALUE_SEND_GBN is the "002" value for the SEND_GBN key; VALUE_TYPE_Y repeats the "Y" of
	 * VALUE_Y.
	 */
	public static final String VALUE_SEND_GBN = "002";
	public static final String VALUE_TYPE_Y = "Y";
	
	public static final String MEMO_TYPE = "memo_type";
	public static final String POST_UPLOAD = "post_upload";
}
