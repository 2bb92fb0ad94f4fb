/*
 * Holds app-wide values: the package name, a memo version number, a folder id, two purchase
 * product ids, local database file names, phone numbers, and server paths. Each path is a private
 * base path joined with a suffix, for example SCHEDULE_SYNC_PATH + "sync320/" gives
 * "/smemo/schedulesync/sync320/". The paths are relative, with no host. Apart from
 * LETTER_FOLDER_ID, the fields are not final, so they can be reassigned at run time.
 */
package com.evmevik.smemoFree.common;

public class Constants {

	public static String PACKAGE_NAME = "com.evmevik.smemoFree";

	public static int MEMO_VER = 420;
	public static final int LETTER_FOLDER_ID = 100;

	public static String PURCHASE_ITEM_01 = "com.evmevik.smemoFree.subsc_01";
	public static String PURCHASE_ITEM_12 = "com.evmevik.smemoFree.subsc_12";

	public static String WIDGET_DB_NAME = "widget.db";
	public static String SCHEDULE_DB_NAME = "schedule.db";
	public static String DB_NAME = "memo.db";
	public static String FOLDER_DB_NAME = "folder.db";
	public static String SMS_SENDER_NO = "07000000000";
	public static String SMS_SENDER_NO2 = "15000000";
	public static String SMS_SENDER_LGT = "0190000000";

	/**
	 * Static fields are initialized in text order, so each base path has to stay above the fields
	 * built from it. If one were moved below, its derived fields would start with "null", as in
	 * "nulldownload/".
	 */
	private static String SCHEDULE_SYNC_PATH = "/smemo/schedulesync/";
	/**
	 * Joined once when the class loads; reassigning the base path later does not change this
	 * value.
	 */
	public static String SMEMO_GET_LIST = Constants.SCHEDULE_SYNC_PATH + "download/";
	public static String SMEMO_CHECK_SYNC = Constants.SCHEDULE_SYNC_PATH + "sync320/";
	public static String SMEMO_TIMESTAMP = Constants.SCHEDULE_SYNC_PATH + "timestamp/";
	public static String SMEMO_DOWNLOAD_FILE = Constants.SCHEDULE_SYNC_PATH + "download_memo/";
	public static String SMEMO_CHECK_LOCK = Constants.SCHEDULE_SYNC_PATH + "lock/";
	public static String SMEMO_PUT_LIST = Constants.SCHEDULE_SYNC_PATH + "upload/";
	public static String SMEMO_PUT_MEMO = Constants.SCHEDULE_SYNC_PATH + "upload_memo/";
	public static String SMEMO_DELETE_MEMO = Constants.SCHEDULE_SYNC_PATH + "remove_memo/";

	private static String AUTH_PATH = "/apis/auth/";
	public static String REQUEST_CTN_AUTH = Constants.AUTH_PATH + "mobile";
	public static String CONFIRM_CTN_AUTHCODE = Constants.AUTH_PATH + "mobile_check";
	public static String EMAIL_RESEND = Constants.AUTH_PATH + "email_reauth";

	private static String USER_PATH = "/apis/user/";
	public static String EMAIL_VALIDATION = Constants.USER_PATH + "email_valid";
	public static String MEMBER_REGISTER = Constants.USER_PATH + "register";
	public static String EMAIL_REAUTH = Constants.USER_PATH + "email_reauth";
	public static String LOGIN = Constants.USER_PATH + "login";
	public static String LOGOUT = Constants.USER_PATH + "logout";
	public static String USER_INFO = Constants.USER_PATH + "info";
	public static String EMAIL_CHANGE = Constants.USER_PATH + "info_modify/email";
	public static String FIND_PASSWORD = Constants.USER_PATH + "find_password";
	public static String UPDATE_GCM_ID = Constants.USER_PATH + "push_update";
	public static String REMOVE_ACCOUNT = Constants.USER_PATH + "leave";
	public static String CHANGE_NICKNAME = Constants.USER_PATH + "info_modify/nickname";
	public static String CHANGE_PASSWORD = Constants.USER_PATH + "info_modify/password";
	public static String CHANGE_PHONENO = Constants.USER_PATH + "info_modify/mobile";

	private static String MEMO_PATH = "/apis/memo/";
	public static String MEMO_PUT_TIME = Constants.MEMO_PATH + "time_setting";

	private static String SUPPORT_PATH = "/apis/support/";
	public static String SMEMO_PAYMENT_CHECK = Constants.SUPPORT_PATH + "payment_check";
	public static String VERSION_CHECK = Constants.SUPPORT_PATH + "current_version";
	/**
	 * Although grouped with the support paths, this entry and the next one are built on USER_PATH,
	 * giving "/apis/user/ipCheck" and "/apis/user/request_sync".
	 */
	public static String IP_CHECK = Constants.USER_PATH + "ipCheck";
	public static String SMEMO_REQUEST_OTHER_SYNCHRONIZE = Constants.USER_PATH + "request_sync";

}
