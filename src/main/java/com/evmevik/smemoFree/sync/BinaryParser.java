/*
 * Converts folder and memo records between JSON objects and a hex-string binary layout, and
 * encrypts or decrypts buffers through MZCrypto. The encoders append each field as hex in a fixed
 * order. The decoders walk a hex string with a running index, cutting fixed-width fields and
 * length-prefixed UTF-16LE strings whose width is known only after their header is parsed.
 * Integers and timestamps are stored little-endian by intToHex and longToTimestampHex, and the
 * decoders reverse them before parsing. The key fields stay null until ensureKeysLoaded decrypts
 * them, so it must run before any encrypt or decrypt helper.
 */
package com.evmevik.smemoFree.sync;

import android.graphics.Color;

import com.evmevik.smemoFree.SecureConstants;
import com.evmevik.smemoFree.crypto.MZCrypto;
import com.evmevik.smemoFree.debug.Log;
import com.evmevik.smemoFree.util.ColorUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BinaryParser {
    static final boolean DEBUG_ENABLED = false;

    /**
     * The body is empty, so nothing is logged. Callers still build their message strings,
     * including hex conversions, before each call, because Java evaluates arguments first.
     */
    private static void logDebug(String message) {
        // Debug logging is disabled.
    }

    /**
     * Number of hex characters in the single length byte that follows the split delimiter in
     * decodeLengthPrefixedString. Decoders add it to step over that byte, and encodeStringToHex
     * uses 2 * PREFIX_LENGTH + 2 = 6 as the length of an empty string's three-byte header.
     */
    static final int PREFIX_LENGTH = 2;

    static final String ASCII_CHARSET_NAME = "US-ASCII";

    /**
     * Working keys and IVs for the schedule and memo crypto paths. They are null until
     * ensureKeysLoaded fills them, and every encrypt or decrypt helper below reads them directly.
     */
    static byte[] scheduleKey;
    static byte[] scheduleIv;
    static byte[] memoKey;
    static byte[] memoIv;

    /**
     * Encrypted forms of the four working values; ensureKeysLoaded decrypts each one into the
     * matching field above.
     */
    static byte[] encScheduleKey = {
            (byte) 0xed, (byte) 0x2A, (byte) 0xF8, (byte) 0x5D, (byte) 0x51, (byte) 0xbc, (byte) 0x0e, (byte) 0xd0,
            (byte) 0x0C, (byte) 0x32, (byte) 0xa9, (byte) 0x2f, (byte) 0x7e, (byte) 0xa2, (byte) 0x98, (byte) 0x6c,
            (byte) 0xed, (byte) 0x09, (byte) 0xcd, (byte) 0x9f, (byte) 0x2e, (byte) 0xee, (byte) 0x6E, (byte) 0x51,
            (byte) 0xc0, (byte) 0x50, (byte) 0xe0, (byte) 0xc2, (byte) 0x20, (byte) 0x1D, (byte) 0x70, (byte) 0x30};
    static byte[] encScheduleIv = {
            (byte) 0x37, (byte) 0x85, (byte) 0x00, (byte) 0xca, (byte) 0x8b, (byte) 0x59, (byte) 0x29, (byte) 0x0e,
            (byte) 0xf2, (byte) 0x96, (byte) 0xe5, (byte) 0x0f, (byte) 0x4f, (byte) 0x8b, (byte) 0x5d, (byte) 0x48,
            (byte) 0x8b, (byte) 0xd8, (byte) 0x81, (byte) 0x4f, (byte) 0x66, (byte) 0xd0, (byte) 0xe1, (byte) 0xaf,
            (byte) 0x16, (byte) 0x91, (byte) 0x70, (byte) 0xb3, (byte) 0x65, (byte) 0xad, (byte) 0x20, (byte) 0xd5};

    static byte[] encMemoKey = {
            (byte) 0x97, (byte) 0xf2, (byte) 0x52, (byte) 0xfc, (byte) 0x70, (byte) 0xfb, (byte) 0xF7, (byte) 0x58,
            (byte) 0xBC, (byte) 0x62, (byte) 0x1F, (byte) 0xcb, (byte) 0xc0, (byte) 0x5B, (byte) 0xA9, (byte) 0xbe,
            (byte) 0x10, (byte) 0x4B, (byte) 0x18, (byte) 0x5C, (byte) 0xb4, (byte) 0x7b, (byte) 0x41, (byte) 0x3E,
            (byte) 0xb9, (byte) 0xbb, (byte) 0x73, (byte) 0x65, (byte) 0xb4, (byte) 0xe0, (byte) 0x48, (byte) 0xed};
    static byte[] encMemoIv = {
            (byte) 0x4d, (byte) 0x4d, (byte) 0x8e, (byte) 0xe3, (byte) 0x3f, (byte) 0xd0, (byte) 0xd6, (byte) 0x25,
            (byte) 0x10, (byte) 0x93, (byte) 0x48, (byte) 0x92, (byte) 0xb5, (byte) 0xdb, (byte) 0x34, (byte) 0x40,
            (byte) 0x82, (byte) 0x63, (byte) 0xfe, (byte) 0x67, (byte) 0x50, (byte) 0x79, (byte) 0xca, (byte) 0x17,
            (byte) 0x21, (byte) 0xd4, (byte) 0x2a, (byte) 0xdc, (byte) 0xc4, (byte) 0xb2, (byte) 0xef, (byte) 0x23};

    /**
     * Builds the binary form of one string: the header from buildLengthPrefix, then the UTF-16LE
     * bytes. For "Hi" the header is FF FE FF 02 and the body is 48 00 69 00, eight bytes in all.
     */
    private static byte[] encodeLengthPrefixedString(String input) throws IOException {
        byte[] result;

        // String.length() counts UTF-16 code units, which equals the number of two-byte units
        // written below, so the decoder can take length * 4 hex characters as the body.
        int length = input.length();

        byte[] headByteArray = buildLengthPrefix(length);
        logDebug("convertString::" + MZCrypto.byteArrayToHex(headByteArray));

        ByteArrayOutputStream cString = new ByteArrayOutputStream();
        cString.write(headByteArray);
        cString.write(input.getBytes(Charset.forName("UTF-16LE")));

        result = cString.toByteArray();

        return result;
    }

    /**
     * Reads one length-prefixed string from the start of a hex string and returns {text, header
     * characters up to the length byte, body characters}. The real header is two characters longer
     * than element 1, so callers add PREFIX_LENGTH or skip two characters themselves. For
     * "fffeff0248006900..." it returns {"Hi", "6", "8"}, and the caller advances 6 + 8 + 2 = 16
     * characters.
     */
    private static String[] decodeLengthPrefixedString(String input) throws UnsupportedEncodingException {
        String[] resultArr = new String[3];
        String result = "";
        int headByteLen = 0;
        int length;

        logDebug("SMEMO CString::" + input);

        String[] prefix = input.toLowerCase().split("fffeff");
        // Twenty characters is the longest header, the ten-byte form. Input shorter than that
        // throws before any branch runs.
        length = parseLengthPrefix(input.substring(0, 0 + 20));
        logDebug("SMEMO CString len" + length);

        // Each UTF-16 code unit is two bytes, which is four hex characters.
        int encStrLen = 4;

        if (length >= 255 || length == 0) {
            String delimeterStr = "";

            // Empty string: the encoder writes fffeff00, so element 1 is 6 and the caller's extra
            // two characters consume the 00. The result stays empty.
            if (length == 0) {
                delimeterStr = input.substring(0, 6);
                prefix = input.toLowerCase().split(delimeterStr);
                headByteLen = 6;
            } else if (length >= 255 && length <= 65533) {
                // Medium form FF FE FF FF lo hi: the first ten characters end with the low length
                // byte, so prefix[1] starts with the high byte, which substring(2, ...) skips.
                delimeterStr = input.substring(0, 10);
                prefix = input.toLowerCase().split(delimeterStr);
                headByteLen = 10;
                result = new String(MZCrypto
                        .hexToByteArray(prefix[1].substring(2, (length * encStrLen) + PREFIX_LENGTH)),
                        "UTF-16LE");
            } else if (length >= 65534) {
                // Long form: the first eighteen characters cover FF FE FF FF FF FF and three
                // length bytes. That leaves the top length byte as the two characters skipped
                // below.
                delimeterStr = input.substring(0, 18);
                prefix = input.toLowerCase().split(delimeterStr);
                headByteLen = 18;
                result = new String(MZCrypto
                        .hexToByteArray(prefix[1].substring(2, (length * encStrLen) + PREFIX_LENGTH)),
                        "UTF-16LE");
            }
        } else {
            // Short form FF FE FF n: splitting on the first six characters leaves the length byte
            // at the start of prefix[1], which substring(2, ...) skips.
            String delimeterStr = input.substring(0, 6);
            prefix = input.toLowerCase().split(delimeterStr);
            headByteLen = 6;
            result = new String(MZCrypto
                    .hexToByteArray(prefix[1].substring(2, (length * encStrLen) + PREFIX_LENGTH)),
                    "UTF-16LE");
        }

        logDebug("SMEMO CString validation::" + result);

        resultArr[0] = result;
        resultArr[1] = headByteLen + "";
        resultArr[2] = (length * encStrLen) + "";
        return resultArr;
    }

    /**
     * Returns the hex form of a length-prefixed string. Only the empty string yields six
     * characters, its bare FF FE FF header. The appended 00 gives it the same eight-character
     * header as a short string, which the decoders rely on when they skip two characters after the
     * header. On IOException the stack trace is printed and the initial result is returned.
     */
    private static String encodeStringToHex(String input) {
        String result = "";
        try {
            result = MZCrypto.byteArrayToHex(encodeLengthPrefixedString(input));

            if (result.length() == (2 * PREFIX_LENGTH + 2)) {
                result += "00";
            }

            logDebug("output::" + result);
            logDebug("output plaintext::" + input);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Base64-decodes with the URL_SAFE flag, then decrypts with the schedule key and IV;
     * ensureKeysLoaded must have run or those fields are null.
     */
    public static byte[] decryptScheduleKeyBase64(String input) {
        return MZCrypto.getDecBufferData(android.util.Base64.decode(input, android.util.Base64.URL_SAFE), scheduleKey,
                                          scheduleIv);
    }

    /**
     * Encrypts raw bytes with the memo key and IV, which ensureKeysLoaded must have set.
     */
    static byte[] encryptWithMemoKey(byte[] plaintext) {
        return MZCrypto.getEncBufferData(plaintext, memoKey, memoIv);
    }

    /**
     * Encrypts with the schedule key and IV, then Base64-encodes the cipher bytes through
     * MZCrypto.
     */
    public static String encryptScheduleKeyBase64String(byte[] plaintext) {
        return MZCrypto.getBase64Encode(MZCrypto.getEncBufferData(plaintext, scheduleKey, scheduleIv));
    }

    /**
     * Builds a folder list: an eight-character little-endian count from intToHex, then each folder
     * in folderEncode's field order, joined with no separators. A reader can find where one folder
     * ends only by walking its fields.
     */
    private static String encodeFolderArray(JSONArray folderArray) throws UnsupportedEncodingException, JSONException {
        String folderString = "";

        logDebug("==================== START FOLDER ENCODE ===================");
        int fArraySize = folderArray.length();
        folderString = "" + intToHex(fArraySize);

        for (int i = 0; i < fArraySize; i++) {
            logDebug("[FROM folderDB] ALL OUTPUT index : " + i + "\n" + folderArray.getJSONObject(i).toString());
            // A missing or JSON-null number becomes 0, so the slot keeps its eight-character
            // width.
            folderString = folderString + intToHex((!folderArray.getJSONObject(i).isNull("FOLDER_ID")
                    ? folderArray.getJSONObject(i).getInt("FOLDER_ID") : 0));

            String folderName = encodeStringToHex("");
            if (!folderArray.getJSONObject(i).isNull("FOLDER_NAME")) {
                folderName = encodeStringToHex(folderArray.getJSONObject(i).getString("FOLDER_NAME"));
            }
            folderString = folderString + folderName;

            String folderColorStr = "";
            if (!folderArray.getJSONObject(i).isNull("FOLDER_COLOR")) {
                folderColorStr =
                        "" + ColorUtil.getColorPlainHex(folderArray.getJSONObject(i).getInt("FOLDER_COLOR"));
            }

            folderString = folderString + folderColorStr + "00";// decoder always with + "00"

            // Written as "0" plus the decimal digits, which is two characters for 0 to 9.
            // folderDecode maps "01" to 1 and anything else to 0.
            String folderType =
                    "0" + String.valueOf((!folderArray.getJSONObject(i).isNull("FOLDER_TYPE")
                            ? folderArray.getJSONObject(i).getInt("FOLDER_TYPE") : 0));

            folderString = folderString + folderType + intToHex((!folderArray.getJSONObject(i).isNull("FOLDER_INDEX")
                    ? folderArray.getJSONObject(i).getInt("FOLDER_INDEX") : 0));

            long updateTimeLong = 0;
            if (!folderArray.getJSONObject(i).isNull("FOLDER_TIMESTAMP")) {
                updateTimeLong = folderArray.getJSONObject(i).getLong("FOLDER_TIMESTAMP");
            }

            byte[] updateTimeByte = MZCrypto.reverse(BigInteger.valueOf(updateTimeLong).toByteArray());
            String updateTime = longToTimestampHex(updateTimeLong);
            logDebug("updateTime Upload" + updateTime);

            folderString = folderString + updateTime;
        }

        logDebug("==================== RESULT FOLDER ENCODE ===================\n" + folderString);

        return folderString;
    }

    /**
     * Reverses folderEncode by moving an index through the hex string: an 8-character id, a
     * length-prefixed name, an 8-character colour slot, a 2-character type, an 8-character index
     * and a 16-character timestamp. Only JSONException and UnsupportedEncodingException are
     * caught, and then the fields parsed so far are returned. Substring or colour-parsing failures
     * reach the caller.
     */
    public static JSONObject folderDecode(String folderHex) {
        JSONObject folderObj = new JSONObject();

        int index = 0;

        try {
            String folderId = folderHex.substring(index, index + 8);
            // hexToInt reads back the little-endian word that intToHex wrote.
            folderObj.put("FOLDER_ID", MZCrypto.hexToInt(folderId));
            index += folderId.length();

            String folderNameHex = folderHex.substring(index, folderHex.length());
            String[] folderNameObj = decodeLengthPrefixedString(folderNameHex);
            folderObj.put("FOLDER_NAME", folderNameObj[0]);
            logDebug("SMEMO folderNameObj[0]::" + folderNameObj[0]);
            // This stops just before the name's length byte, so the colour read below starts two
            // characters later.
            index += Integer.parseInt(folderNameObj[1]) + Integer.parseInt(folderNameObj[2]);

            // Only the first six characters are used, as RRGGBB. Color.parseColor with six digits
            // gives an opaque colour, and the slot's last two characters, the encoder's 00 pad,
            // are ignored. The index then moves past the skipped length byte and the
            // eight-character slot.
            String folderColor = folderHex.substring(index + 2, index + 10);
            folderObj.put("FOLDER_COLOR", Color.parseColor("#" + folderColor.substring(0, 6)));
            logDebug("SMEMO folderColor::" + folderColor);
            index += folderColor.length() + 2;


            String folderType = folderHex.substring(index, index + 2);
            String folderTypeVal = "0";

            // Any type code other than 01, including 00, decodes as 0.
            if ("01".equals(folderType)) {
                folderTypeVal = "1";
            } else {
                folderTypeVal = "0";
            }
            logDebug("SMEMO folderType::" + folderType + "/" + folderTypeVal);
            folderObj.put("FOLDER_TYPE", Integer.parseInt(folderTypeVal));
            index += folderType.length();

            String folderIndex = folderHex.substring(index, index + 8);
            folderObj.put("FOLDER_INDEX", MZCrypto.hexToInt(folderIndex));
            logDebug("SMEMO folderIndex::" + folderIndex);
            index += folderIndex.length();

            // The timestamp is stored little-endian. Reversing the bytes gives big-endian hex, and
            // BigInteger reads it as unsigned, so the value is never negative.
            String folderTimestamp = folderHex.substring(index, index + 16);
            byte[] folderTimestampArr = MZCrypto.hexToByteArray(folderTimestamp);
            folderTimestampArr = MZCrypto.reverse(folderTimestampArr);
            String updateTimeRev = MZCrypto.byteArrayToHex(folderTimestampArr);
            folderObj.put("FOLDER_TIMESTAMP", new BigInteger(updateTimeRev, 16));
            logDebug("SMEMO folderTimestamp::" + folderTimestamp);
            index += folderTimestamp.length();

            logDebug("folder data::" + folderObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return folderObj;
    }

    /**
     * Encodes one folder in the order folderDecode reads it: id, name, colour plus 00, type,
     * index, timestamp. A missing name becomes the empty-string form and missing numbers become 0.
     * A JSON type mismatch is thrown to the caller.
     */
    public static String folderEncode(JSONObject folderObj) throws UnsupportedEncodingException, JSONException {
        String folderString = "";

        logDebug("==================== START FOLDER ENCODE ===================");
        folderString = "" + intToHex((!folderObj.isNull("FOLDER_ID")
                ? folderObj.getInt("FOLDER_ID") : 0));
        String folderName = encodeStringToHex("");
        if (!folderObj.isNull("FOLDER_NAME")) {
            folderName = encodeStringToHex(folderObj.getString("FOLDER_NAME"));
        }
        folderString = folderString + folderName;

        String folderColorStr = "";
        if (!folderObj.isNull("FOLDER_COLOR")) {
            folderColorStr = "" + ColorUtil.getColorPlainHex(folderObj.getInt("FOLDER_COLOR"));
        }

        folderString = folderString + folderColorStr + "00";// decoder always with + "00"

        String folderType =
                "0" + String.valueOf((!folderObj.isNull("FOLDER_TYPE")
                        ? folderObj.getInt("FOLDER_TYPE") : 0));

        folderString = folderString + folderType + intToHex((!folderObj.isNull("FOLDER_INDEX")
                ? folderObj.getInt("FOLDER_INDEX") : 0));

        long updateTimeLong = 0;
        if (!folderObj.isNull("FOLDER_TIMESTAMP")) {
            updateTimeLong = folderObj.getLong("FOLDER_TIMESTAMP");
        }

        byte[] updateTimeByte = MZCrypto.reverse(BigInteger.valueOf(updateTimeLong).toByteArray());
        String updateTime = longToTimestampHex(updateTimeLong);
        logDebug("updateTime Upload::" + updateTime);

        folderString = folderString + updateTime;
        logDebug("==================== RESULT FOLDER ENCODE ===================\n" + folderString);
        return folderString;
    }

    /**
     * Returns the character count announced by the header at the start of a hex string. The byte
     * after FFFEFF selects the form: 00 means empty, FF introduces a wider length, and any other
     * byte is the length itself, 1 to 254. Comparisons are made on upper-cased text, so either hex
     * case matches.
     */
    private static int parseLengthPrefix(String input) {

        // Header FFFEFF followed by the length; FF escapes the wider length forms
        String KEY = "FFFEFF";
        String pattern = input.substring(0, KEY.length()).toUpperCase();
        int result = 0;

        // Without the FFFEFF marker the result stays 0, the same as for an empty string.
        if (KEY.equals(pattern)) {
            String KEY2 = "FF";
            pattern = input.substring(KEY.length(), KEY.length() + KEY2.length()).toUpperCase();

            // FF is never a short length, because buildLengthPrefix switches to the six-byte form
            // from 255 up.
            if (KEY2.equals(pattern)) {
                String KEY3 = "FFFFFF";
                pattern = input.substring(KEY.length(), KEY.length() + KEY3.length()).toUpperCase();

                // Three FF bytes mean the ten-byte form with a four-byte length. Otherwise a
                // two-byte little-endian length follows the escape.
                if (KEY3.equals(pattern)) {
                    String KEY4 = "FEFF";
                    pattern = input
                            .substring(KEY.length() + KEY3.length(),
                                    KEY.length() + KEY3.length() + KEY4.length())
                            .toUpperCase();

                    // FE FF and FF FF as the first two length bytes are matched directly as 65534
                    // and 65535. Any other value comes from all four length bytes through
                    // hexToInt.
                    if (KEY4.equals(pattern)) {
                        result = 65534;
                    } else {
                        KEY4 = "FFFF";
                        pattern = input
                                .substring(KEY.length() + KEY3.length(),
                                        KEY.length() + KEY3.length() + KEY4.length())
                                .toUpperCase();

                        if (KEY4.equals(pattern)) {
                            result = 65535;
                        } else {
                            result = MZCrypto
                                    .hexToInt(input.substring(KEY.length() + KEY3.length(),
                                            KEY.length() + KEY3.length() + KEY4.length() + 4));
                        }
                    }
                } else {
                    // For 300 the header is FF FE FF FF 2C 01, so characters 8 to 12 are 2C01,
                    // read by hexToInt as for intToHex words.
                    result = MZCrypto.hexToInt(input.substring(KEY.length() + KEY2.length(),
                            KEY.length() + KEY2.length() + 4));
                }
            } else {
                KEY2 = "00";
                pattern = input.substring(KEY.length(), KEY.length() + KEY2.length()).toUpperCase();
                // A 00 here is the pad that encodeStringToHex adds to an empty string.
                if (KEY2.equals(pattern)) {
                    result = 0;
                } else {
                    result = MZCrypto.hexToInt(
                            input.substring(KEY.length(), KEY.length() + KEY2.length()));
                }
            }
        }
        return result;
    }

    /**
     * Encodes a folder with folderEncode and returns its bytes as Base64. If the folder is null,
     * or a JSON or encoding exception occurs, metaHex keeps its initial value and that is
     * converted instead; exceptions go to Log.exception.
     */
    public static String getFolderMetaData2Base64(JSONObject folderObj) {

        String metaHex = "";

        if (folderObj != null) {
            try {
                metaHex = BinaryParser.folderEncode(folderObj);
            } catch (UnsupportedEncodingException e) {
                Log.exception(e);
            } catch (JSONException e) {
                Log.exception(e);
            }
        }

        return MZCrypto.getBase64Encode(MZCrypto.hexToByteArray(metaHex));
    }

    /**
     * Works like getFolderMetaData2Base64 but calls memoEncode, and its exceptions only print
     * their stack trace.
     */
    public static String getMemoMetaData2Base64(JSONObject memoObj) {

        String metaHex = "";

        if (memoObj != null) {
            try {
                metaHex = BinaryParser.memoEncode(memoObj);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return MZCrypto.getBase64Encode(MZCrypto.hexToByteArray(metaHex));
    }

    /**
     * Builds the header for a given length in one of four forms. Length 0 gives FF FE FF, and 1 to
     * 254 gives FF FE FF n. 255 to 65533 gives FF FE FF FF plus two little-endian bytes, and 65534
     * up gives FF FE FF FF FF FF plus four little-endian bytes.
     */
    private static byte[] buildLengthPrefix(int length) throws IOException {
        byte[] lengthArray = {};
        ByteArrayOutputStream lengthOutputStream = null;

        if (length == 0) {
            lengthOutputStream = new ByteArrayOutputStream(16 / 4);
            lengthOutputStream.write(new byte[]{(byte) 0xff, (byte) 0xfe, (byte) 0xff});
        } else if (length > 0 && length < 255) {
            lengthOutputStream = new ByteArrayOutputStream(16 / 4);
            // For 200 the header is FF FE FF C8.
            lengthOutputStream.write(new byte[]{(byte) 0xff, (byte) 0xfe, (byte) 0xff, (byte) (0x00 | (byte) (length & 0x000000ff))});
        } else if (length >= 255 && length <= 65533) {
            lengthOutputStream = new ByteArrayOutputStream(24 / 4);
            // For 300 (0x012C) the header is FF FE FF FF 2C 01, low byte first.
            lengthOutputStream.write(new byte[]{(byte) 0xff, (byte) 0xfe, (byte) 0xff, (byte) 0xff,
                    (byte) (length & 0x000000ff), (byte) ((0xff00 & length) >> 8)});
        } else if (length >= 65534) {
            lengthOutputStream = new ByteArrayOutputStream(40 / 4);
            // Ten bytes; for 70000 (0x011170) the last four are 70 11 01 00.
            lengthOutputStream.write(new byte[]{(byte) 0xff, (byte) 0xfe, (byte) 0xff, (byte) 0xff, (byte) 0xff,
                    (byte) 0xff, (byte) (length & 0x000000FF),
                    (byte) ((0x0000FF00 & length) >> 8),
                    (byte) ((length & 0x00FF0000) >> 16),
                    (byte) ((length & ~0x00FFFFFF) >> 24)});
        }

        // Callers pass String.length(), which is never negative, so one of the branches above has
        // always set the stream.
        lengthArray = lengthOutputStream.toByteArray();

        return lengthArray;
    }

    /**
     * Fills the four working key fields once, by decrypting the encrypted arrays with the key
     * string from SecureConstants and a fixed IV. Only scheduleKey is checked, so later calls do
     * nothing once it is set. The method returns true in every case.
     */
    static boolean ensureKeysLoaded() {
        if (scheduleKey == null) {
            SecureConstants kb = new SecureConstants();

            String plainKeyStr = kb.getAESKey("");

            byte[] defaultIvB = {
                    (byte) 0xd6, (byte) 0xda, (byte) 0x4e, (byte) 0x22, (byte) 0x99, (byte) 0xab, (byte) 0xe6, (byte) 0xcb,
                    (byte) 0x78, (byte) 0x50, (byte) 0x47, (byte) 0xa8, (byte) 0x9c, (byte) 0xd5, (byte) 0x75, (byte) 0xf4};

            // All four values are decrypted with the same key string and IV. The crypto helpers
            // use these decrypted bytes, not the encrypted arrays.
            scheduleKey = MZCrypto.getDecBufferData(encScheduleKey, plainKeyStr, defaultIvB);
            scheduleIv = MZCrypto.getDecBufferData(encScheduleIv, plainKeyStr, defaultIvB);
            memoKey = MZCrypto.getDecBufferData(encMemoKey, plainKeyStr, defaultIvB);
            memoIv = MZCrypto.getDecBufferData(encMemoIv, plainKeyStr, defaultIvB);
        }
        return true;
    }

    /**
     * Writes an int as four little-endian bytes, eight hex characters: 420 (0x1A4) becomes A4 01
     * 00 00 and -1 becomes FF FF FF FF. ORing into a fresh zeroed array is the same as assigning,
     * and the byte cast keeps only the low eight bits of each shifted value.
     */
    private static String intToHex(int value) {
        byte[] input = new byte[4];
        input[3] |= (byte) ((~0x00ffffff & value) >> 24);
        input[2] |= (byte) ((0x00ff0000 & value) >> 16);
        input[1] |= (byte) ((0x0000ff00 & value) >> 8);
        input[0] |= (byte) ((0x000000ff & value) >> 0);

        return MZCrypto.byteArrayToHex(input);
    }

    // Writes the long as 16 ASCII hex characters, most significant byte first.
    private static byte[] longToHexPadded(long value) {
        // Each pass takes the top byte, splits it into nibbles and maps each to ASCII. Adding 48
        // gives '0' to '9', and nibbles above 9 first get 39 more, so 10 becomes 97, 'a'. Shifting
        // value left by eight brings the next byte to the top, so 255 yields fourteen '0'
        // characters and then "ff".
        int hexLength = 16;
        byte[] input = new byte[8 * 2];
        Arrays.fill(input, 0, hexLength, (byte) 0);

        for (int i = 0; i < hexLength; i += 2) {
            byte data = (byte) ((~0x00ffffffffffffffL & value) >> 56);
            byte data1 = (byte) (data & 0x0F);
            byte data2 = (byte) ((data >> 4) & 0x0F);

            data1 = (byte) (data1 > 9 ? data1 = (byte) (data1 + 39) : data1);
            data1 += 48;
            data2 = (byte) (data2 > 9 ? data2 = (byte) (data2 + 39) : data2);
            data2 += 48;
            input[i] = (byte) (data2 & 0x000000ff);
            input[i + 1] = (byte) (data1 & 0x000000ff);
            value = value << 8;
        }

        return input;
    }

    /**
     * Returns the long as eight little-endian bytes in hex, the timestamp layout that the decoders
     * reverse before parsing. ByteBuffer writes big-endian, hence the reverse; for 1 the result is
     * 0100000000000000.
     */
    private static String longToTimestampHex(long updateTimeLong) {
        byte[] updateTimeByte = java.nio.ByteBuffer.allocate(8).putLong(updateTimeLong).array();
        updateTimeByte = MZCrypto.reverse(updateTimeByte);
        String updateTime = MZCrypto.byteArrayToHex(updateTimeByte);

        return updateTime;
    }

    private static String stringToUtf16Hex(String input) {
        byte[] inputByte = null;
        try {
            inputByte = input.getBytes("UTF16-LE");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return MZCrypto.byteArrayToHex(inputByte);
    }

    /**
     * Reverses memoEncode by walking an index through the hex string. Fixed fields are 8-character
     * little-endian ints, 16-character little-endian timestamps, 8-character colour slots and
     * 2-character bytes. RC_WINDOW, EXTEND_SIZE and the one-byte flags are kept as raw hex, so
     * memoEncode can write them back unchanged. Only JSONException and
     * UnsupportedEncodingException are caught, and then the fields read so far are returned.
     */
    public static JSONObject memoDecode(String memoHex) {
        JSONObject memoObj = new JSONObject();
        try {
            logDebug("SyncProcess::memoDecode::loopData::length::" + memoHex.length());
            logDebug("SyncProcess::memoDecode::loopData::" + memoHex);

            int index = 0;

            String memoVer = memoHex.substring(index, index + 8);
            memoObj.put("MEMO_VER", MZCrypto.hexToInt(memoVer));
            logDebug("SMEMO memoVer::" + memoVer); // memo version
            index += memoVer.length();

            String KEY_VIEW_STYLE = memoHex.substring(index, index + 8);
            memoObj.put("VIEW_STYLE", MZCrypto.hexToInt(KEY_VIEW_STYLE));
            logDebug("KEY_VIEW_STYLE::" + KEY_VIEW_STYLE + " / " + MZCrypto.hexToInt(KEY_VIEW_STYLE));
            index += KEY_VIEW_STYLE.length();

            // Thirty-two hex characters (sixteen bytes), kept as raw hex and written back verbatim
            // by memoEncode.
            String KEY_RC_WINDOW = memoHex.substring(index, index + 32);
            memoObj.put("RC_WINDOW", KEY_RC_WINDOW);
            logDebug("KEY_RC_WINDOW::" + KEY_RC_WINDOW);
            index += KEY_RC_WINDOW.length();

            String KEY_COL_TYPE = memoHex.substring(index, index + 8);
            memoObj.put("COL_TYPE", MZCrypto.hexToInt(KEY_COL_TYPE));
            logDebug("KEY_COL_TYPE::" + KEY_COL_TYPE + " / " + MZCrypto.hexToInt(KEY_COL_TYPE));
            index += KEY_COL_TYPE.length();

            String KEY_BK_COLOR = memoHex.substring(index, index + 8);
            // The first six characters are read as RRGGBB, ignoring the 00 pad the encoder
            // appends.
            memoObj.put("BK_COLOR", Color.parseColor("#" + KEY_BK_COLOR.substring(0, 6)));
            logDebug("KEY_BK_COLOR::" + KEY_BK_COLOR + " / " + Color.parseColor("#" + KEY_BK_COLOR.substring(0, 6)));
            index += KEY_BK_COLOR.length();

            String KEY_TITLE_COLOR = memoHex.substring(index, index + 8);
            memoObj.put("TITLE_COLOR", Color.parseColor("#" + KEY_TITLE_COLOR.substring(0, 6)));
            logDebug("KEY_TITLE_COLOR::" + KEY_TITLE_COLOR + " / " + Color.parseColor("#" + KEY_TITLE_COLOR.substring(0, 6)));
            index += KEY_TITLE_COLOR.length();

            String KEY_EXTEND = memoHex.substring(index, index + 8);
            memoObj.put("EXTEND", MZCrypto.hexToInt(KEY_EXTEND));
            logDebug("KEY_EXTEND::" + KEY_EXTEND + " / " + MZCrypto.hexToInt(KEY_EXTEND));
            index += KEY_EXTEND.length();

            // Sixteen characters, kept as raw hex like RC_WINDOW.
            String KEY_EXTEND_SIZE = memoHex.substring(index, index + 16);
            memoObj.put("EXTEND_SIZE", KEY_EXTEND_SIZE);
            logDebug("KEY_EXTEND_SIZE::" + KEY_EXTEND_SIZE);
            index += KEY_EXTEND_SIZE.length();

            String KEY_Z_POSITION = memoHex.substring(index, index + 8);
            memoObj.put("Z_POSITION", MZCrypto.hexToInt(KEY_Z_POSITION));
            logDebug("KEY_Z_POSITION::" + KEY_Z_POSITION + " / " + MZCrypto.hexToInt(KEY_Z_POSITION));
            index += KEY_Z_POSITION.length();

            // Each string field is decoded from the whole remaining hex, because its width is
            // known only once its header is parsed.
            String KEY_RTF_NAME = memoHex.substring(index, memoHex.length());
            String[] rtfNameObj = decodeLengthPrefixedString(KEY_RTF_NAME);
            memoObj.put("RTF_NAME", rtfNameObj[0]);
            logDebug("KEY_RTF_NAME::rtfNameObj[0]::" + rtfNameObj[0] + " / " + rtfNameObj[1] + " / " + rtfNameObj[2]);
            // The RTF name's length byte is not counted here. The next read starts two characters
            // later instead of adding PREFIX_LENGTH.
            index += Integer.parseInt(rtfNameObj[1]) + Integer.parseInt(rtfNameObj[2]);

            // Skips that byte and reads the eight-character little-endian line number; the index
            // then moves past both.
            String KEY_FIRST_VISIBLE_LINE = memoHex.substring(index + 2, index + 4 * 2 + 2);
            memoObj.put("FIRST_VISIBLE_LINE", MZCrypto.hexToInt(KEY_FIRST_VISIBLE_LINE));
            logDebug("KEY_FIRST_VISIBLE_LINE::" + KEY_FIRST_VISIBLE_LINE + " / " + MZCrypto.hexToInt(KEY_FIRST_VISIBLE_LINE));
            index += 2 + KEY_FIRST_VISIBLE_LINE.length();

            String KEY_TITLE = memoHex.substring(index, memoHex.length());
            String[] titleObj = decodeLengthPrefixedString(KEY_TITLE);
            memoObj.put("TITLE", titleObj[0]);
            logDebug("KEY_TITLE::titleObj[0]::" + titleObj[0] + " / " + titleObj[1] + " / " + titleObj[2]);
            // PREFIX_LENGTH covers the length byte of the title's header.
            index += Integer.parseInt(titleObj[1]) + Integer.parseInt(titleObj[2]) + PREFIX_LENGTH;

            String KEY_UPDATE_DATE = memoHex.substring(index, memoHex.length());
            String[] updateDateObj =
                    decodeLengthPrefixedString(KEY_UPDATE_DATE);
            memoObj.put("UPDATE_DATE", updateDateObj[0]);
            logDebug(
                    "KEY_UPDATE_DATE::updateDateObj[0]::" + updateDateObj[0] + " / " + updateDateObj[1] + " / "
                            + updateDateObj[2]);
            index += Integer.parseInt(updateDateObj[1]) + Integer.parseInt(updateDateObj[2])
                    + PREFIX_LENGTH;

            // 4 / 2 is 2: each of these four flags is one byte, kept as its two hex characters.
            String KEY_AUTO_HEIGHT = memoHex.substring(index, index + 4 / 2);
            logDebug("KEY_AUTO_HEIGHT::" + KEY_AUTO_HEIGHT);
            memoObj.put("AUTO_HEIGHT", KEY_AUTO_HEIGHT);
            index += KEY_AUTO_HEIGHT.length();

            String KEY_MEMO_LEVEL = memoHex.substring(index, index + 4 / 2);
            logDebug("KEY_MEMO_LEVEL::" + KEY_MEMO_LEVEL);
            memoObj.put("MEMO_LEVEL", KEY_MEMO_LEVEL);
            index += KEY_MEMO_LEVEL.length();

            String KEY_LOCK_MOVE = memoHex.substring(index, index + 4 / 2);
            logDebug("KEY_LOCK_MOVE::" + KEY_LOCK_MOVE);
            memoObj.put("LOCK_MOVE", KEY_LOCK_MOVE);
            index += KEY_LOCK_MOVE.length();

            String KEY_READ_ONLY = memoHex.substring(index, index + 4 / 2);
            logDebug("KEY_READ_ONLY::" + KEY_READ_ONLY);
            memoObj.put("READ_ONLY", KEY_READ_ONLY);
            index += KEY_READ_ONLY.length();

            String KEY_TITLE_FONT = memoHex.substring(index, memoHex.length());
            String[] titleFontObj = decodeLengthPrefixedString(KEY_TITLE_FONT);
            memoObj.put("TITLE_FONT", titleFontObj[0]);
            logDebug(
                    "KEY_TITLE_FONT::titleFontObj[0]::" + titleFontObj[0] + " / " + titleFontObj[1] + " / "
                            + titleFontObj[2]);
            index += (Integer.parseInt(titleFontObj[1]) + Integer.parseInt(titleFontObj[2]) + PREFIX_LENGTH);

            // Little-endian timestamp: the bytes are reversed to big-endian hex and read as an
            // unsigned BigInteger.
            String KEY_UPDATE_TIME = memoHex.substring(index, index + 8 * 2);
            byte[] updateTimeArr = MZCrypto.hexToByteArray(KEY_UPDATE_TIME);
            updateTimeArr = MZCrypto.reverse(updateTimeArr);
            String updateTimeRev = MZCrypto.byteArrayToHex(updateTimeArr);
            memoObj.put("UPDATE_TIME", new BigInteger(updateTimeRev, 16));
            logDebug(
                    "KEY_UPDATE_TIME::" + KEY_UPDATE_TIME + " / " + new BigInteger(updateTimeRev, 16));
            index += KEY_UPDATE_TIME.length();

            String KEY_RESERVED01 = memoHex.substring(index, memoHex.length());
            String[] reserved01Obj =
                    decodeLengthPrefixedString(KEY_RESERVED01);
            memoObj.put("RESERVED01", reserved01Obj[0]);
            logDebug(reserved01Obj[0] + " / " + reserved01Obj[1] + " / " + reserved01Obj[2]);
            index += Integer.parseInt(reserved01Obj[1]) + Integer.parseInt(reserved01Obj[2])
                    + PREFIX_LENGTH;

            // RESERVE02, RESERVED04 and FOLDER_ID are eight-character little-endian ints, like the
            // fields before RTF_NAME.
            String KEY_RESERVE02 = memoHex.substring(index, index + 4 * 2);
            memoObj.put("RESERVE02", MZCrypto.hexToInt(KEY_RESERVE02));
            logDebug("KEY_UPDATE_TIME::" + KEY_RESERVE02 + " / " + MZCrypto.hexToInt(KEY_RESERVE02));
            index += KEY_RESERVE02.length();

            String KEY_MEMO_TYPE = memoHex.substring(index, index + 2);
            int memoTypeInt = MZCrypto.hexToInt(KEY_MEMO_TYPE);
            String memoTypeStr = "";

            // hexToInt gives 0 to 255, and values below 10 get a leading zero. So hex 05 becomes
            // "05" and hex 11 (17) becomes "17", which memoEncode parses back into the byte 0x11.
            memoTypeStr = ((memoTypeInt < 10) ? "0" : "") + memoTypeInt;

            memoObj.put("MEMO_TYPE", memoTypeStr);
            logDebug("KEY_MEMO_TYPE::" + KEY_MEMO_TYPE + " / " + memoTypeStr);
            index += KEY_MEMO_TYPE.length();

            String KEY_TIMEMEMO_ALERT_TYPE = memoHex.substring(index, index + 2);
            memoObj.put("TIMEMEMO_ALERT_TYPE", KEY_TIMEMEMO_ALERT_TYPE);
            logDebug("KEY_TIMEMEMO_ALERT_TYPE::" + KEY_TIMEMEMO_ALERT_TYPE);
            index += KEY_TIMEMEMO_ALERT_TYPE.length();

            String KEY_RESERVED04 = memoHex.substring(index, index + 4 * 2);
            memoObj.put("RESERVED04", MZCrypto.hexToInt(KEY_RESERVED04));
            logDebug("KEY_RESERVED04::" + KEY_RESERVED04 + " / " + MZCrypto.hexToInt(KEY_RESERVED04));
            index += KEY_RESERVED04.length();

            String KEY_FOLDER_ID = memoHex.substring(index, index + 4 * 2);
            memoObj.put("FOLDER_ID", MZCrypto.hexToInt(KEY_FOLDER_ID));
            logDebug("KEY_FOLDER_ID::" + KEY_FOLDER_ID + " / " + MZCrypto.hexToInt(KEY_FOLDER_ID));
            index += KEY_FOLDER_ID.length();

            String KEY_TIME_MEMO_START = memoHex.substring(index, index + 8 * 2);
            byte[] TIME_MEMO_START_arr = MZCrypto.hexToByteArray(KEY_TIME_MEMO_START);
            MZCrypto.reverse(TIME_MEMO_START_arr);
            String TIME_MEMO_START_rev = MZCrypto.byteArrayToHex(TIME_MEMO_START_arr);

            memoObj.put("TIME_MEMO_START", new BigInteger(TIME_MEMO_START_rev, 16));
            logDebug(
                    "KEY_TIME_MEMO_START::" + KEY_TIME_MEMO_START + " / "
                            + new BigInteger(TIME_MEMO_START_rev, 16));
            index += KEY_TIME_MEMO_START.length();

            String KEY_TIME_MEMO_END = memoHex.substring(index, index + 8 * 2);
            String TIME_MEMO_END_rev = MZCrypto.byteArrayToHex(MZCrypto.reverse(MZCrypto.hexToByteArray(KEY_TIME_MEMO_END)));
            memoObj.put("TIME_MEMO_END", new BigInteger(TIME_MEMO_END_rev, 16));
            logDebug(
                    "KEY_TIME_MEMO_END::" + KEY_TIME_MEMO_END + " / "
                            + new BigInteger(TIME_MEMO_END_rev, 16));
            index += KEY_TIME_MEMO_END.length();

            String KEY_MEMO_COLOR = memoHex.substring(index, index + 8);
            memoObj.put("MEMO_COLOR", Color.parseColor("#" + KEY_TITLE_COLOR.substring(0, 6)));
            logDebug("KEY_MEMO_COLOR::" + KEY_MEMO_COLOR + " / " + Color.parseColor("#" + KEY_TITLE_COLOR.substring(0, 6)));
            index += KEY_MEMO_COLOR.length();

            // One byte kept as raw hex; memoEncode writes 00 for a VISIBLE of 0 and 01 otherwise.
            String KEY_VISIBLE = memoHex.substring(index, index + 2);
            memoObj.put("VISIBLE", KEY_VISIBLE);
            logDebug("KEY_VISIBLE::" + KEY_VISIBLE);
            index += KEY_VISIBLE.length();

            logDebug("" + MZCrypto.hexToInt(memoVer) + ", " + memoVer);
            // Versions from 420 carry five more fields: two timestamps, two single bytes and an
            // eight-character index. Older records end after VISIBLE, and those keys are then
            // absent from the result.
            if (MZCrypto.hexToInt(memoVer) >= 420) {
                String KEY_MEMO_TS = memoHex.substring(index, index + 8 * 2);
                String MEMO_TS_rev = MZCrypto.byteArrayToHex(MZCrypto.reverse(MZCrypto.hexToByteArray(KEY_MEMO_TS)));
                memoObj.put("MEMO_TS", new BigInteger(MEMO_TS_rev, 16));
                logDebug(
                        "KEY_MEMO_TS::" + KEY_MEMO_TS + " / " + new BigInteger(MEMO_TS_rev, 16));
                index += KEY_MEMO_TS.length();

                String KEY_MEMO_UPDATE_TS = memoHex.substring(index, index + 8 * 2);
                String MEMO_UPDATE_TS_rev =
                        MZCrypto.byteArrayToHex(MZCrypto.reverse(MZCrypto.hexToByteArray(KEY_MEMO_UPDATE_TS)));
                memoObj.put("MEMO_UPDATE_TS", new BigInteger(MEMO_UPDATE_TS_rev, 16));
                logDebug(
                        "KEY_MEMO_UPDATE_TS::" + KEY_MEMO_UPDATE_TS + " / "
                                + new BigInteger(MEMO_UPDATE_TS_rev, 16));
                index += KEY_MEMO_UPDATE_TS.length();

                String KEY_BYTE_SYNC = memoHex.substring(index, index + 1 * 2);
                memoObj.put("BYTE_SYNC", KEY_BYTE_SYNC);
                logDebug("KEY_BYTE_SYNC::" + KEY_BYTE_SYNC);
                index += KEY_BYTE_SYNC.length();

                String KEY_BYTE_RESERVE = memoHex.substring(index, index + 1 * 2);
                memoObj.put("BYTE_RESERVE", KEY_BYTE_RESERVE);
                logDebug("KEY_BYTE_RESERVE::" + KEY_BYTE_RESERVE);
                index += KEY_BYTE_RESERVE.length();

                String KEY_MEMO_INDEX = memoHex.substring(index, index + 4 * 2);
                memoObj.put("MEMO_INDEX", MZCrypto.hexToInt(KEY_MEMO_INDEX));
                logDebug("KEY_MEMO_INDEX::" + KEY_MEMO_INDEX + " / " + MZCrypto.hexToInt(KEY_MEMO_INDEX));
                index += KEY_MEMO_INDEX.length();
            }

            logDebug("memo data::" + memoObj.toString());

        } catch (UnsupportedEncodingException e) {
            Log.exception(e);
        } catch (JSONException e) {
            Log.exception(e);
        }

        return memoObj;
    }

    /**
     * Writes the memo fields in the order memoDecode reads them. Fields without a default are read
     * with getInt, getLong or getString, which throw JSONException when the key is missing.
     * MEMO_VER, VIEW_STYLE, TITLE, RESERVED01, MEMO_TYPE, TIMEMEMO_ALERT_TYPE and the five
     * version-420 fields fall back to defaults. Integers are kept as decimal strings here and
     * parsed back with Integer.parseInt during assembly.
     */
    public static String memoEncode(JSONObject memoObj) throws UnsupportedEncodingException, JSONException {
        String memoVer = (!memoObj.isNull("MEMO_VER") ? memoObj.getInt("MEMO_VER") : 0) + "";
        String KEY_VIEW_STYLE = (!memoObj.isNull("VIEW_STYLE") ? memoObj.getInt("VIEW_STYLE") : 0) + "";
        // RC_WINDOW and EXTEND_SIZE are inserted as given, so they must already be hex of the
        // right width, 32 and 16 characters, as memoDecode produces.
        String KEY_RC_WINDOW = memoObj.getString("RC_WINDOW");
        String KEY_COL_TYPE = memoObj.getInt("COL_TYPE") + "";
        String KEY_BK_COLOR = memoObj.getInt("BK_COLOR") + "";
        String KEY_TITLE_COLOR = memoObj.getInt("TITLE_COLOR") + "";
        String KEY_EXTEND = memoObj.getInt("EXTEND") + "";
        String KEY_EXTEND_SIZE = memoObj.getString("EXTEND_SIZE");
        String KEY_Z_POSITION = memoObj.getInt("Z_POSITION") + "";

        String KEY_RTF_NAME = encodeStringToHex(memoObj.getString("RTF_NAME"));
        String KEY_FIRST_VISIBLE_LINE =
                memoObj.getInt("FIRST_VISIBLE_LINE") + "";

        String KEY_TITLE = "";
        if (!memoObj.isNull("TITLE")) {
            KEY_TITLE = encodeStringToHex(memoObj.getString("TITLE"));
        } else {
            KEY_TITLE = encodeStringToHex("");
        }

        String KEY_UPDATE_DATE =
                encodeStringToHex(memoObj.getString("UPDATE_DATE"));

        // These four one-byte flags are also raw hex and need two characters each to keep later
        // offsets aligned.
        String KEY_AUTO_HEIGHT = memoObj.getString("AUTO_HEIGHT");
        String KEY_MEMO_LEVEL = memoObj.getString("MEMO_LEVEL");
        String KEY_LOCK_MOVE = memoObj.getString("LOCK_MOVE");
        String KEY_READ_ONLY = memoObj.getString("READ_ONLY");
        String KEY_TITLE_FONT = encodeStringToHex(memoObj.getString("TITLE_FONT"));
        logDebug("titleFont::" + KEY_TITLE_FONT);

        long updateTimeLong = memoObj.getLong("UPDATE_TIME");

        String KEY_RESERVED01 = "";
        if (!memoObj.isNull("RESERVED01")) {
            KEY_RESERVED01 = encodeStringToHex(memoObj.getString("RESERVED01"));
        } else {
            KEY_RESERVED01 = encodeStringToHex("");
        }


        String KEY_RESERVE02 = memoObj.getInt("RESERVE02") + "";

        // The default 11 is already hex: it is the byte 0x11, which decodes as "17". A given
        // MEMO_TYPE is parsed as decimal and masked to one byte, so "17" writes 11 again.
        String KEY_MEMO_TYPE = "11";
        if (!memoObj.isNull("MEMO_TYPE")) {
            KEY_MEMO_TYPE =
                    MZCrypto.byteArrayToHex(new byte[]{(byte) (Integer.valueOf(memoObj.getString("MEMO_TYPE")) & 0xFF)});
        }

        // Written as given; memoDecode stores it as two raw hex characters.
        String KEY_TIMEMEMO_ALERT_TYPE = "00";
        if (!memoObj.isNull("TIMEMEMO_ALERT_TYPE")) {
            KEY_TIMEMEMO_ALERT_TYPE = memoObj.getString("TIMEMEMO_ALERT_TYPE");
        }

        String KEY_RESERVED04 = memoObj.getInt("RESERVED04") + "";
        String KEY_FOLDER_ID = memoObj.getInt("FOLDER_ID") + "";

        long timeMemoStart = memoObj.getLong("TIME_MEMO_START");

        logDebug("timeMemoStart::" + timeMemoStart);

        long timeMemoEnd = memoObj.getLong("TIME_MEMO_END");

        String KEY_VISIBLE = memoObj.getInt("VISIBLE") == 0 ? "00" : "01";

        long memoTS = 0;
        if (memoObj.has("MEMO_TS")) {
            memoTS = memoObj.getLong("MEMO_TS");
        }

        long memoUpdateTS = 0;
        if (memoObj.has("MEMO_UPDATE_TS")) {
            memoUpdateTS = memoObj.getLong("MEMO_UPDATE_TS");
        }
        String KEY_BYTE_SYNC = "00";
        if (memoObj.has("BYTE_SYNC")) {
            KEY_BYTE_SYNC = memoObj.getString("BYTE_SYNC");
            // A one-character value such as "1" is padded to "01" so it fills the byte's two hex
            // characters.
            if (KEY_BYTE_SYNC.length() == 1) {
                KEY_BYTE_SYNC = "0" + KEY_BYTE_SYNC;
            }
        }

        String KEY_BYTE_RESERVE = "00";
        if (memoObj.has("BYTE_RESERVE")) {
            KEY_BYTE_RESERVE = memoObj.getString("BYTE_RESERVE");
            if (KEY_BYTE_RESERVE.length() == 1) {
                KEY_BYTE_RESERVE = "0" + KEY_BYTE_RESERVE;
            }
        }
        int memoIndex = 0;
        if (memoObj.has("MEMO_INDEX")) {
            memoIndex = memoObj.getInt("MEMO_INDEX");
        }

        String EncodedHex = "";
        EncodedHex = EncodedHex + intToHex(Integer.parseInt(memoVer)); //memo version

        EncodedHex = EncodedHex + intToHex(Integer.parseInt(KEY_VIEW_STYLE));

        EncodedHex = EncodedHex + KEY_RC_WINDOW;

        EncodedHex = EncodedHex + intToHex(Integer.parseInt(KEY_COL_TYPE));

        // The ColorUtil colour hex plus a 00 pad fills the eight-character slot; memoDecode uses
        // only its first six characters.
        EncodedHex = EncodedHex + ColorUtil.getColorPlainHex(Integer.parseInt(KEY_BK_COLOR)) + "00";

        EncodedHex = EncodedHex + ColorUtil.getColorPlainHex(Integer.parseInt(KEY_TITLE_COLOR)) + "00";

        EncodedHex = EncodedHex + intToHex(Integer.parseInt(KEY_EXTEND));

        EncodedHex = EncodedHex + KEY_EXTEND_SIZE;

        EncodedHex = EncodedHex + intToHex(Integer.parseInt(KEY_Z_POSITION));

        // memoDecode steps over the length byte of this header by hand before reading
        // FIRST_VISIBLE_LINE.
        EncodedHex = EncodedHex + KEY_RTF_NAME;

        EncodedHex = EncodedHex + intToHex(Integer.parseInt(KEY_FIRST_VISIBLE_LINE));

        EncodedHex = EncodedHex + KEY_TITLE;

        EncodedHex = EncodedHex + KEY_UPDATE_DATE;

        EncodedHex = EncodedHex + KEY_AUTO_HEIGHT;

        EncodedHex = EncodedHex + KEY_MEMO_LEVEL;

        EncodedHex = EncodedHex + KEY_LOCK_MOVE;

        EncodedHex = EncodedHex + KEY_READ_ONLY;

        EncodedHex = EncodedHex + KEY_TITLE_FONT;

        String updateTime = longToTimestampHex(updateTimeLong);
        logDebug("updateTime Upload" + "::" + updateTime + " / " + updateTimeLong);
        EncodedHex = EncodedHex + updateTime;

        EncodedHex = EncodedHex + KEY_RESERVED01;

        EncodedHex = EncodedHex + intToHex(Integer.parseInt(KEY_RESERVE02));

        EncodedHex = EncodedHex + KEY_MEMO_TYPE;

        EncodedHex = EncodedHex + KEY_TIMEMEMO_ALERT_TYPE;

        EncodedHex = EncodedHex + intToHex(Integer.parseInt(KEY_RESERVED04));

        EncodedHex = EncodedHex + intToHex(Integer.parseInt(KEY_FOLDER_ID));

        EncodedHex = EncodedHex + longToTimestampHex(timeMemoStart);

        EncodedHex = EncodedHex + longToTimestampHex(timeMemoEnd);

        // memo color slot is always written as zeros
        EncodedHex = EncodedHex + "00000000";

        EncodedHex = EncodedHex + KEY_VISIBLE;

        // These five tail fields are appended whatever MEMO_VER holds, while memoDecode reads them
        // only for versions from 420. MEMO_INDEX goes last, as an eight-character little-endian
        // int.
        EncodedHex = EncodedHex + longToTimestampHex(memoTS);
        EncodedHex = EncodedHex + longToTimestampHex(memoUpdateTS);

        EncodedHex = EncodedHex + KEY_BYTE_SYNC;
        EncodedHex = EncodedHex + KEY_BYTE_RESERVE;
        EncodedHex = EncodedHex + intToHex(memoIndex);

        logDebug("EncodedHex::" + EncodedHex);
        return EncodedHex;
    }

}
