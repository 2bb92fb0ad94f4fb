/*
 * Holds the fixed string values the client and server use for result flags, status words, memo
 * type and level codes, file extension names and one country code. Everything is compared as a
 * string, so exact spelling and case matter.
 */
package com.evmevik.smemoFree.common;

/**
 * SMemo 클라이언트>서버 or 서버>클라이언트 간에 약속된 Result의 yes or no 상수 제언
 */
public class SMemoResult {

    /**
     * There are two flag encodings: "true"/"false" and "Y"/"N". A value must be checked against
     * the pair its field actually uses, because "Y" never equals TRUE.
     */
    public static final String TRUE = "true";
    public static final String FALSE = "false";
    public static final String YES = "Y";
    public static final String NO = "N";

    public static final String SUCCESS = "success";
    public static final String INIT = "init";
    public static final String COMPLETED = "completed";
    public static final String FAILED = "failed";

    /**
     * Two-digit codes kept as strings, so the leading zero counts: "01" matches MEMO_TYPE_NORMAL
     * but "1" does not.
     */
    public static final String MEMO_TYPE_NORMAL ="01";
    public static final String MEMO_TYPE_UNI ="11";

    public static final String MEMO_LEVEL_NORMAL ="00";
    public static final String MEMO_LEVEL_IMPORTANT ="02";

    /**
     * Lower-case extension names; "rtx" is the kind WidgetMemoSelectListActivity treats as a
     * locked memo.
     */
    public static final String MEMO_RTF_EXTEND_RTX = "rtx";
    public static final String MEMO_RTF_EXTEND_STF = "stf";

    public static final String COUNTRY_CODE_CHINA = "CN";
}
