/*
 * Collects the string keys the app uses as command names, intent extra keys and JSON field names.
 * Lower-case values such as "load" or "push_update" are command or parameter names. Upper-case
 * values starting with JSON_ match memo record fields, as the comment above them says. Several
 * constants share one string, so a value read from JSON or an Intent cannot show which constant
 * was meant; only its context can.
 */
package com.evmevik.smemoFree.common;

public class SMemoCMD {

    public static final String USER_MOBILE = "mobile";
    public static final String USER_NICKNAME = "nickname";

    public static final String VERSION = "current_version";
    public static final String LOAD = "load";
    public static final String TERMS = "terms";
    public static final String TYPE_BOARD = "type_info";

    /** 계정 인증 **/
    public static final String MEMBER_AUTH_MOBILE = "auth_mobile";
    /** 확장 ( 닉네임 수정 ) **/
    public static final String MEMBER_MOD_NICKNAME = "mod_nickname";
    /** 확장 ( 비밀번호 변경 ) **/
    public static final String MEMBER_MOD_PASSWORD = "mod_password";
    /** 확장 ( 전화번호 변경 ) **/
    public static final String MEMBER_MOD_PHONENO = "mod_phoneno";
    /** 확장 ( 회원탈퇴 ) **/
    public static final String MEMBER_REMOVE_ACCOUNT = "remove_account";

    /**
     * MEMO_TIME_FILE_ID, MEMO_TIME_USER_KEY and MEMO_TIME_ALERT_INDEX name the parts of a timed
     * memo alert.
     */
    public static final String MEMO_TIME_FILE_ID = "file_id";
    public static final String MEMO_TIME_USER_KEY = "user_key";
    /**
     * Same string, "idx", as JSON_BOARD_INDEX; changing one leaves the other as it is.
     */
    public static final String MEMO_TIME_ALERT_INDEX = "idx";
    /**
     * Same string, "memo_time_alert", as PARAMETER_TYPE_MEMO_TIME_ALERT, so a check on either
     * constant matches both.
     */
    public static final String MEMO_TIME_ALERT_IS_SET_MEMO_TIME = "memo_time_alert";
    public static final String SYNCHRONIZE_IS_MEMO_SYNC = "memo_sync";
    /**
     * The PARAMETER_TYPE_ values are the kinds of parameter a message can carry; each is compared
     * as an exact string.
     */
    public static final String PARAMETER_TYPE_SCHEDULE_ALERT = "schedule_alert";
    public static final String PARAMETER_TYPE_SYNCHRONIZE = "synchronize";
    public static final String PARAMETER_TYPE_MEMO_TIME_ALERT = "memo_time_alert";
    public static final String PARAMETER_TYPE_ADMEMO = "admemo";
    public static final String SCHEDULE_IDX = "schedule_idx";

    public static final String INQUIRE = "inquire";
    public static final String FAQ = "faq";
    public static final String MEMO_LOAD = "memo_load";
    public static final String START_SYNC_PROCESS = "start_synchronize";
    public static final String TIMESTAMP_SETUP = "timestamp_initialize";
    public static final String NOTICE_SETUP = "notice_setup";
    public static final String CONFIRM_NUM_REV = "confirm_num_rev";
    public static final String NOTICE = "notice";
    public static final String USER_INFO = "user_info";
    /**
     * EXTRAS_MESSAGE and EXTRAS_PARAMETER are extra keys; a lookup with any other spelling finds
     * nothing.
     */
    public static final String EXTRAS_MESSAGE = "message";
    public static final String EXTRAS_PARAMETER = "parameter";

    public static final String JSON_RESERVED01 = "RESERVED01";
    public static final String JSON_RESERVED04 = "RESERVED04";

    public static final String EXTRAS_PUSH_MSG = "msg";

    public static final String PERMISSION = "permission";
    public static final String PERMISSION_GRANTED = "permission_granted";
    public static final String PERMISSION_DENIED = "permission_denied";
    public static final String REQUEST_SYNC_OTHER = "request_sync_other";
    public static final String UPDATE_FOLDER = "update_folder";
    public static final String PRODUCT_INFO = "product_info";
    public static final String PRODUCT_INFO_PERIOD = "period";
    public static final String INITIALIZE_LOAD = "initialize_load";
    public static final String INITIALIZE_MERGE = "initialize_merge";
    public static final String IS_PAYMENT = "is_payment";
    public static final String PASSWORD_CHECK = "password_check";
    public static final String USER_EXPIRE_DATE = "expire_date";
    /**
     * Same string as the last segment of the Constants.UPDATE_GCM_ID path, "push_update".
     */
    public static final String UPDATE_PUSH_TOKEN = "push_update";
    public static final String UPDATE_MEMO = "update_memo";
    public static final String UPDATE_LIST = "update_list";
    public static final String UPDATE_SET_MARKETING = "update_set_marketing";
    /**
     * TERMS_USE and TERMS_PERSONAL below are the two terms kinds kept here.
     */
    public static final String JSON_RESULT = "result";
    public static final String TERMS_USE = "use";
    public static final String TERMS_PERSONAL = "personal";

    /**
     * The JSON_INQUIRE_ keys are the fields of an inquiry. "title", "content" and "type" are
     * reused by the board keys, and "content" also by JSON_TERMS_CONTENT.
     */
    public static final String JSON_INQUIRE_TITLE = "title";
    public static final String JSON_INQUIRE_CONTENT = "content";
    public static final String JSON_INQUIRE_EMAIL = "email";
    public static final String JSON_INQUIRE_TYPE = "type";
    public static final String JSON_INQUIRE_NAME = "name";

    public static final String JSON_TERMS_CONTENT = "content";

    public static final String JSON_BOARD = "board";

    /**
     * JSON_BOARD_ holds the list, and each entry uses these keys.
     */
    public static final String JSON_BOARD_INDEX = "idx";
    public static final String JSON_BOARD_TYPE = "type";
    public static final String JSON_BOARD_TITLE = "title";
    public static final String JSON_BOARD_CONTENT = "content";
    public static final String JSON_BOARD_REGDT = "regdt";
    public static final String JSON_BOARD_IMAGE_PATH = "image_path";
    public static final String JSON_TYPE_LIST = "type_list";

    public static final String JSON_VERSION = "version";

    /**
     * The time-memo keys are upper case like the memo column keys, unlike the lower-case keys
     * above.
     */
    public final static String JSON_TIME_MEMO_START = "TIME_MEMO_START";
    public final static String JSON_TIME_MEMO_END = "TIME_MEMO_END";
    public static final String JSON_TIMEMEMO_ALERT_TYPE = "TIMEMEMO_ALERT_TYPE";

    /**
     * The keys from here to JSON_FIRST_VISIBLE_LINE are upper case and, per the comment, match
     * memo DB columns; they must keep the exact case used by the other side.
     */
    public static final String JSON_MEMO_ID = "MEMO_ID";
    // Memo 관련 Const
    // Memo DB 컬럼 값
    public static final String JSON_MEMO_TYPE = "MEMO_TYPE";
    public static final String JSON_TITLE = "TITLE";
    public static final String JSON_UPDATE_TIME = "UPDATE_TIME";
    public static final String JSON_UPDATE_DATE = "UPDATE_DATE";
    public static final String JSON_RTF_NAME = "RTF_NAME";
    public static final String JSON_RTF_EXTEND = "RTF_EXTEND";
    public static final String JSON_RTF_ID = "RTF_ID";
    public static final String JSON_EXTEND = "EXTEND";
    public static final String JSON_MEMO_VER = "MEMO_VER";
    public static final String JSON_MEMO_LEVEL = "MEMO_LEVEL";
    public static final String JSON_FOLDER_ID = "FOLDER_ID";
    public static final String JSON_VISIBLE = "VISIBLE";
    public static final String JSON_READ_ONLY = "READ_ONLY";
    public static final String JSON_EXTEND_SIZE = "EXTEND_SIZE";
    public static final String JSON_LOCK_MOVE = "LOCK_MOVE";
    public static final String JSON_COL_TYPE = "COL_TYPE";
    public static final String JSON_TITLE_FONT = "TITLE_FONT";
    public static final String JSON_TITLE_COLOR = "TITLE_COLOR";
    public static final String JSON_BK_COLOR = "BK_COLOR";
    public static final String JSON_MEMO_COLOR = "MEMO_COLOR";
    public static final String JSON_Z_POSITION = "Z_POSITION";
    public static final String JSON_BINARYDATA = "BINARYDATA";
    public static final String JSON_IS_SYNC = "IS_SYNC"; // 동기화 대상 확인 필드
    public static final String JSON_RC_WINDOW = "RC_WINDOW";
    public static final String JSON_VIEW_STYLE = "VIEW_STYLE";
    public static final String JSON_RESERVE02 = "RESERVE02";
    public static final String JSON_AUTO_HEIGHT = "AUTO_HEIGHT";
    public static final String JSON_FIRST_VISIBLE_LINE = "FIRST_VISIBLE_LINE";

    /**
     * JSON_IP_STATUS and JSON_IP_COUNTRY_CODE are field names in an IP check reply; the country
     * code may be compared with SMemoResult.COUNTRY_CODE_CHINA.
     */
    public static final String JSON_IP_STATUS = "status";
    public static final String JSON_IP_COUNTRY_CODE = "countryCode";

    /**
     * These generic keys are lower case, unlike the memo column keys.
     */
    public static final String JSON_KEY = "key";
    public static final String JSON_PUSH_TOKEN = "push_token";
    public static final String JSON_VALUE = "value";
    public static final String JSON_PASSWORD = "password";
    public static final String JSON_PAGE = "page";

}
