/*
 * Static validation and conversion helpers. They cover email and password pattern checks and
 * little-endian byte-to-int conversion. Client and server version strings are compared into the
 * UPDATE_TYPE_* codes. Nickname and text strings are checked against character blacklists, blank
 * strings are rejected, and phone numbers with listed three-digit prefixes are hyphenated. None of
 * these methods accept null input except where noted by their own checks.
 */
package com.evmevik.smemoFree.util;

import com.evmevik.smemoFree.debug.Log;

import java.util.regex.Pattern;

public class MZValidator {

    /**
     * The lookaheads require at least one digit and one ASCII letter, and .{6,14} with matches()
     * bounds the whole string to 6–14 characters. For example, "abc123" passes, "abcdef" fails for
     * lacking a digit, and any 15-character string fails.
     */
    private static final String passwordRegex = "((?=.*\\d)(?=.*[a-zA-Z]).{6,14})";
    public static final Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");
    public static final Pattern pattern = Pattern.compile(passwordRegex);
    public static final int UPDATE_TYPE_DONE = 0;
    public static final int UPDATE_TYPE_MANDATORY = 1;
    public static final int UPDATE_TYPE_OPTIONAL = 2;


    /**
     * Little-endian: b[0] is the lowest byte. Masking with 0xff stops sign extension, so byte -1
     * counts as 255. For example, {0x01, 0x02, 0x00, 0x00} gives 1 + (2 << 8) = 513. Arrays
     * shorter than 4 throw ArrayIndexOutOfBoundsException.
     */
    public static int byte2Int(byte[] b) {
        int int1 = b[0] & 0xff;
        int int2 = b[1] & 0xff;
        int int3 = b[2] & 0xff;
        int int4 = b[3] & 0xff;

        return (int4 << 24) + (int3 << 16) + (int2 << 8) + int1;
    }

    public static boolean checkEmail(String loginId) {
        return EMAIL_ADDRESS_PATTERN.matcher(loginId).matches();
    }

    /**
     * Compares the three parts in order, and the first difference decides. A lower client major or
     * minor (index 0 or 1) means MANDATORY, a lower third part means OPTIONAL, and a higher client
     * part ends with DONE. For example, 1.2.3 vs 1.3.0 gives MANDATORY, 1.2.3 vs 1.2.5 gives
     * OPTIONAL, and 1.3.0 vs 1.2.9 gives DONE.
     */
    public static int checkUpdateVersion(String sClient, String sServer) {

        int nResult = UPDATE_TYPE_DONE;

        int[] oClientVersion = convertVersionStringToIntegerArray(sClient);

        int[] oServerVersion = convertVersionStringToIntegerArray(sServer);


        for (int i = 0; i < oClientVersion.length; i++) {

            int nCli = oClientVersion[i];
            int nSrv = oServerVersion[i];

            if (nCli < nSrv) {
                nResult = UPDATE_TYPE_OPTIONAL;

                if (i < 2) {
                    nResult = UPDATE_TYPE_MANDATORY;
                }

                break;
            }

            if (nSrv < nCli) {

                break;
            }
        }

        return nResult;

    }


    /**
     * Weights the parts as major*100000 + minor*1000 + third. For example, "2.5.7" gives 205007
     * and "2.5" gives 205000. At least two parts are needed, parts past the third are ignored, and
     * non-numeric parts throw NumberFormatException.
     */
    public static int convertVersionStringToInteger(String sVersion) {

        String[] sVersionItems = sVersion.split("\\.");

        //세 번째 항목이 없으면 0으로 처리
        int nResult = Integer.parseInt(sVersionItems[0]) * 100000
                + Integer.parseInt(sVersionItems[1]) * 1000
                + ((sVersionItems.length > 2) ? Integer.parseInt(sVersionItems[2]) : 0);


        return nResult;
    }


    /**
     * Always returns exactly three ints, so checkUpdateVersion can index both arrays up to 2. A
     * missing third part becomes 0, extra parts are dropped, and fewer than two parts throws.
     */
    public static int[] convertVersionStringToIntegerArray(String sVersion) {

        String[] sVersionItems = sVersion.split("\\.");

        //세 번째 항목이 없으면 0으로 처리
        int[] nResult = {Integer.parseInt(sVersionItems[0])
                , Integer.parseInt(sVersionItems[1])
                , ((sVersionItems.length > 2) ? Integer.parseInt(sVersionItems[2]) : 0)
        };


        return nResult;
    }


    /**
     * <pre>
     * 닉네임 유효한 체크을 합니다.
     * </pre>
     *
     * @param name
     * @return 유효한 파라메터는 true 아니면 false 가 반환된다.
     */
    public static boolean validNickname(String name) {

        // Rejects a name containing a space or any of $ \ ' , < > [ ] ; { }. The empty string
        // passes.
        if (name.contains(" ")) {
            return false;
        } else if (name.contains("$")) {
            return false;
        } else if (name.contains("\\")) {
            return false;
        } else if (name.contains("'")) {
            return false;
        } else if (name.contains(",")) {
            return false;
        } else if (name.contains("<")) {
            return false;
        } else if (name.contains(">")) {
            return false;
        } else if (name.contains("[")) {
            return false;
        } else if (name.contains("]")) {
            return false;
        } else if (name.contains(";")) {
            return false;
        } else if (name.contains("{")) {
            return false;
        } else if (name.contains("}")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * <pre>
     * 문자열 유효한 체크을 합니다.
     * </pre>
     *
     * @param text
     * @return 유효한 파라메터는 true 아니면 false 가 반환된다.
     */
    public static boolean validPartys(String text) {

        // Uses the same blacklist as validNickname except that underscore replaces space, so text
        // with spaces is accepted.
        if (text.contains("_")) {
            return false;
        } else if (text.contains("$")) {
            return false;
        } else if (text.contains("\\")) {
            return false;
        } else if (text.contains("'")) {
            return false;
        } else if (text.contains(",")) {
            return false;
        } else if (text.contains("<")) {
            return false;
        } else if (text.contains(">")) {
            return false;
        } else if (text.contains("[")) {
            return false;
        } else if (text.contains("]")) {
            return false;
        } else if (text.contains(";")) {
            return false;
        } else if (text.contains("{")) {
            return false;
        } else if (text.contains("}")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * <pre>
     * 비밀번호 유효한 체크을 합니다. 6자 이상이고, 숫자, 영문자가 각각 적어도 1자 이상 포함되어야 함.
     * </pre>
     *
     * @param word
     * @return 유효하면 1, 아니면 0
     */
    public static int validPassword(String word) {

        boolean bResult = pattern.matcher(word).matches();

        int nResult = 0;

        // A result of 1 requires the regex match, and the regex already limits length to 6–14, so
        // the length test adds no further case.
        if (word != null && word.length() >= 6 && bResult) {

            nResult = 1;
        }
        // 비밀번호는 6자 이상의 영문숫자 조합이어야 합니다.
        return nResult;
    }

    /**
     * <pre>
     * Description : "null" 이거나 공백 제거 후에 빈문자열이면 false 아니면 true
     * </pre>
     *
     * @param word
     * @return boolean
     */
    public static boolean validString(String word) {

        boolean bResult = true;

        // Only the literal text "null" is refused outright. Only space characters are stripped, so
        // "   " gives false while " a " or a tab gives true.
        if ("null".equals(word)) {

            bResult = false;
        } else {

            String newStr = word.replace(" ", "");

            if (newStr.length() >= 1) {

                bResult = true;
            } else {

                bResult = false;
            }
        }

        return bResult;
    }

    /**
     * <pre>
     * 핸드폰 번호만 하이픈(-) 넣기
     * </pre>
     *
     * @param telNum
     * @return String
     */
    public static String validTelNumber(String telNum) {
        String sFinal = null;
        Log.i("telNum", telNum);

        // Hyphens are removed first, then 10 digits are split 3-3-4 and 11 digits 3-4-4. For
        // example, "0111234567" gives "011-123-4567" and "010-1234-5678" comes back unchanged. Any
        // other length or prefix returns null.
        String sSplitTelNum = telNum.replace("-", "");

        if (sSplitTelNum.length() == 10 || sSplitTelNum.length() == 11) {

            String sFirst = sSplitTelNum.substring(0, 3);

            if ("010".equals(sFirst) || "011".equals(sFirst) || "016".equals(sFirst) || "017".equals(sFirst)
                    || "018".equals(sFirst) || "019".equals(sFirst) || "070".equals(sFirst)) {

                if (sSplitTelNum.length() == 10) {
                    sFinal = sFirst + "-" + sSplitTelNum.substring(3, 6) + "-"
                            + sSplitTelNum.substring(6, 10);
                } else {
                    sFinal = sFirst + "-" + sSplitTelNum.substring(3, 7) + "-"
                            + sSplitTelNum.substring(7, 11);
                }
            }

        }

        Log.i("final telNum", "" + sFinal);

        return sFinal;
    }

}
