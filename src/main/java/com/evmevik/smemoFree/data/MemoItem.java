/*
 * Holds one memo's attributes, converts them to and from a JSONObject, and encrypts or decrypts
 * the password and content of protected memos. A memo counts as protected when rtfExtend is "rtx",
 * which setDecPassWord sets through setRtfName. Its password is stored AES-encrypted, with each
 * ciphertext byte written as three decimal digit characters and then hex-encoded. Its content is
 * stored as hex ciphertext under an IV that SecureConstants gives for the plain password bytes. In
 * the JSON form the password bytes follow the content bytes inside BINARYDATA, and the JSON
 * constructor splits them apart again. Type "11" content is kept with carriage-return breaks and
 * encoded as UTF-16, while other types use euc-kr.
 */
package com.evmevik.smemoFree.data;

import com.evmevik.smemoFree.SecureConstants;
import com.evmevik.smemoFree.crypto.MZCrypto;
import com.evmevik.smemoFree.debug.Log;
import com.evmevik.smemoFree.util.ColorUtil;
import com.evmevik.smemoFree.util.EncodingDetectingInputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 메모아이템: 메모 속성의 Get, Set 메소드와 JSON 변환
 */
public class MemoItem {

	/**
	 * Leaves every field at its declared default, for example memoId -1, folderId 1, memoVer 400
	 * and visible 1.
	 */
	public MemoItem() {

	}

	private int memoId = -1;

	private String rtfId = "";

	private String rtfExtend = "";

	private int folderId = 1;

	private int isSync = 0;

	private int memoVer = 400;

	private String rtfName = "";

	private String title = "";

	private String updateDate = "";

	private String memoLevel = "0";

	private long updateTime = 0;

	private String memoType = "";

	/**
	 * setMemoColor later copies the chosen color into titleColor and bkColor as well.
	 */
	private int memoColor = ColorUtil
			.getMemoColor(0);

	/**
	 * The layout attributes from here on have no accessors in this class; they are only copied
	 * between the JSON form and the fields, so they survive a round trip unchanged (titleColor and
	 * bkColor are also set by setMemoColor).
	 */
	protected int viewStyle = 0;

	protected int bkColor = 0;

	protected int titleColor = 0;

	protected String rcWindow = "";

	protected int extend = 0;

	protected int colType = 0;

	protected String extendSize = "";

	protected int zPosition = 0;

	protected int firstVisibleLine = 0;

	protected String autoHeight = "";

	protected String lockMove = "";

	protected String readOnly = "";

	protected String titleFont = "";

	protected String reserved01 = "";

	protected int reserve02 = 0;

	private String timeMemoAlertType = "";

	protected int reserved04 = 0;

	private long timeMemoStart = 0;

	private long timeMemoEnd = 0;

	private int visible = 1;

	private long memoTimeStamp = 0;

	private long memoUpdateTimeStamp = 0;

	private String byteSync = "0";

	private String byteReserve = "0";

	private int memoIndex = 0;

	/**
	 * Plain text for unprotected memos, or hex ciphertext for protected ones; null makes
	 * getContentData return null.
	 */
	private String binaryData;

	/**
	 * Hex of the encrypted password in its three-digit form; null means the memo has no password.
	 */
	private String passWord;

	/**
	 * Reverses setDecPassWord: hex-decodes passWord, reads each three-character group as a decimal
	 * value, decrypts with the IV given for an empty array, and drops one trailing zero byte; for
	 * example the characters "200" become int 200, whose byteValue -56 is the original ciphertext
	 * byte. Returns null when passWord is null.
	 */
	private byte[] decryptPassWord() {
		byte[] password = null;
		if (passWord != null) {
			byte[] encPassword = MZCrypto.hexToByteArray(passWord);
			int i = 0;
			// 저장된 패스워드는 바이트마다 세 자리 십진수 문자로 되어 있음
			byte[] input = new byte[(int) (encPassword.length / 3)];
			{
				String tmp = new String(encPassword);
				for (i = 0; i < input.length; i++) {
					input[i] = Integer.valueOf(tmp.substring(i * 3, i * 3 + 3))
							.byteValue();
				}
			}
			SecureConstants conf = new SecureConstants();
			final String AESKey = conf.getAESKey("");
			String IV = conf.getIv(new byte[0]);
			byte[] decPassword = MZCrypto.getDecBufferData(input, AESKey,
					MZCrypto.hexToByteArray(IV.replace(" ", "")));
			// Removes the zero terminator that setDecPassWord appended before encrypting, so the
			// bytes match the typed password string.
			if (decPassword[decPassword.length - 1] == 0) {
				byte[] tmp = new byte[decPassword.length - 1];
				System.arraycopy(decPassword, 0, tmp, 0, tmp.length);
				decPassword = tmp;
			}
			password = decPassword;
		}
		return password;
	}

	/**
	 * \r\n or \r ==> \n
	 */
	String normalizeLineBreaks(String text) {
		// Replacing \r\n before a lone \r keeps each CRLF as one \n; "a\r\nb\rc" becomes
		// "a\nb\nc".
		return text.replace("\r\n", "\n").replace(
				"\r", "\n");
	}

	/**
	 * \n -> \r
	 */
	String toCarriageReturns(String text) {
		// Used when storing type "11" text, so "a\nb" is kept as "a\rb".
		return text.replace("\n", "\r");
	}

	/**
	 * Returns the stored content unchanged apart from the type "11" line-break conversion; for a
	 * protected memo this is still the hex ciphertext.
	 */
	public String getContentData() {
		String memo = getBinaryData();
		if (memo == null)
			return null;
		if (memo.equals(""))
			return "";

		if ("11".equals(getMemoType()))
			return normalizeLineBreaks(memo);
		else
			return memo;
	}

	/**
	 * Decrypts a protected memo's content only when passwd equals the decrypted stored password;
	 * otherwise, or when either one is null, it returns null. The plaintext is cut before zero
	 * padding and then decoded as UTF-16 for type "11" or as euc-kr otherwise.
	 */
	public String getContentData(String passwd) {
		SecureConstants conf = new SecureConstants();
		final String AESKey = conf.getAESKey("");

		// 패스워드
		byte[] pw = decryptPassWord();
		String ret = null;
		if (pw != null && passwd != null) {
			if (passwd.equals(new String(pw))) {
				String IV = conf.getIv(pw);
				byte[] decMemoData = MZCrypto.getDecBufferData(
						MZCrypto.hexToByteArray(getBinaryData()), AESKey,
						MZCrypto.hexToByteArray(IV.replace(" ", "")));
				if (decMemoData != null) {
					String enc = null;
					Log.d("MemoItem decMemoData length : "
							+ decMemoData.length);
					enc = MZCrypto.byteArrayToHex(decMemoData);
					if (enc == null) {
						return "";
					}

					// 0000 패딩 앞까지만 사용
					int i, j;
					// Steps four hex characters (two bytes) at a time and cuts only where "0000"
					// starts exactly at j, never at j 0; for example, with "41004200" followed by
					// "0000", the first match at j 8 keeps 4 bytes.
					for (j = 0; j < enc.length(); j += 4) {
						i = enc.substring(j).indexOf("0000");
						if (j != 0 && i == 0) {
							decMemoData = MZCrypto.hexToByteArray(enc
									.substring(0, j));
							Log.d("MemoItem sub decMemoData length : "
									+ decMemoData.length);
							break;
						}
					}

					try {

						String mtype = getMemoType();
						// If EncodingDetectingInputStream reports no charset for a type "11" memo,
						// the memo is decoded like type "01", in euc-kr.
						if ("11".equals(mtype)) {
							EncodingDetectingInputStream in = new EncodingDetectingInputStream(
									new ByteArrayInputStream(decMemoData));
							if (in.getCharset() == null) {
								mtype = "01";
							}
						}

						int len = decMemoData.length;
						// For euc-kr one trailing zero terminator is dropped; UTF-16 keeps every
						// byte, because a zero there can be half of a character.
						if (!"11".equals(mtype) && len > 0
								&& decMemoData[len - 1] == 0) {
							len--;
						}
						ret = new String(decMemoData, 0, len,
								"11".equals(mtype) ? "UTF-16"
										: "euc-kr");
					} catch (UnsupportedEncodingException e) {
						Log.exception(e);
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else if (getBinaryData() != null && !getBinaryData().isEmpty()) {
					// Decryption gave null, so non-empty stored data is returned as it is.
					ret = getBinaryData();
				}
			}
		}
		return ret;
	}

	public String getBinaryData() {
		return binaryData;
	}

	public int getFolderId() {
		return folderId;
	}

	public int getIsSync() {
		return isSync;
	}

	/**
	 * 목록에 보여지는 내용을 추출, 130자 제한을 둠
	 * 
	 * @return 130 글자 컷한 문자열
	 */
	public String getMainDisplayContentData() {
		// Built from the undecrypted content, so a protected memo shows its hex ciphertext here.
		String memo = getContentData();
		if (memo == null)
			return null;
		if (memo.equals(""))
			return "";
		return (memo.length() > 130) ? memo.substring(0,
				130) : memo;
	}

	public int getMemoColor() {
		return memoColor;
	}

	public int getMemoId() {
		return memoId;
	}

	public String getMemoLevel() {
		return memoLevel;
	}

	public long getMemoTimeStamp() {
		return memoTimeStamp;
	}

	public String getMemoType() {
		return memoType;
	}

	public long getMemoUpdateTimeStamp() {
		return memoUpdateTimeStamp;
	}

	public int getMemoVer() {
		return memoVer;
	}

	public String getPassWord() {
		return passWord;
	}

	public String getRtfExtend() {
		return rtfExtend;
	}

	public String getRtfId() {
		return rtfId;
	}

	public String getRtfName() {
		return rtfName;
	}

	/**
	 * Builds BINARYDATA for protected memos: the content bytes followed by a 512-byte area that
	 * starts with the password bytes and is zero-filled after them, all hex-encoded. For example,
	 * 16 content bytes and 48 password bytes give 528 bytes, or 1056 hex characters. Returns ""
	 * when either part is null.
	 */
	public String getRtxBinaryData() {
		String data = "";
		if (binaryData == null || passWord == null) {
			return data;
		}

		byte[] pw = MZCrypto.hexToByteArray(passWord);
		byte[] mem = MZCrypto.hexToByteArray(binaryData);
		byte[] merge = new byte[mem.length + 512];
		System.arraycopy(mem, 0, merge, 0, mem.length);
		System.arraycopy(pw, 0, merge, mem.length, pw.length);
		return MZCrypto.byteArrayToHex(merge);
	}

	/**
	 * Returns the same field as getTimeMemoEnd.
	 */
	public long getTimeMemo() {
		return timeMemoEnd;
	}

	public String getTimeMemoAlertType() {
		return timeMemoAlertType;
	}

	public long getTimeMemoEnd() {
		return timeMemoEnd;
	}

	public long getTimeMemoStart() {
		return timeMemoStart;
	}

	public String getTitle() {
		return title;
	}

	public String getUpdateDate() {
		return updateDate;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	/**
	 * The "rtx" extension marks a protected memo; toJSONObject and the JSON constructor both
	 * branch on it.
	 */
	public boolean isRtxExtend() {
		return "rtx".equals(rtfExtend);
	}

	/**
	 * The type "11" check reads memoType, so setMemoType must be called first or the \n to \r
	 * conversion is skipped.
	 */
	public void setBinaryData(String data) {
		if ("11".equals(getMemoType())) {
			binaryData = toCarriageReturns(data);
		} else {
			binaryData = data;
		}
	}

	/**
	 * Clearing the password renames an rtx memo to rtfId + ".stf". Setting it encrypts the text
	 * with a zero terminator under the empty-array IV, writes each ciphertext byte as three
	 * decimal digits, hex-encodes them and renames the memo to rtfId + ".rtx". setRtxBinaryData
	 * reads this password for its IV, so it has to run afterwards.
	 */
	public void setDecPassWord(String pw) {
		if (pw == null || pw.isEmpty()) {
			if (passWord != null && isRtxExtend()) {
				setRtfName(rtfId + ".stf");
			}
			passWord = null;
			return;
		}
		byte[] pwBytes = pw.getBytes();
		// Adds the terminator only when it is missing; decryptPassWord later removes one trailing
		// zero.
		if (pwBytes[pwBytes.length - 1] != 0) {
			byte[] newPass = new byte[pwBytes.length + 1];
			System.arraycopy(pwBytes, 0, newPass, 0, pwBytes.length);
			newPass[pwBytes.length] = 0;
			pwBytes = newPass;
		}
		SecureConstants conf = new SecureConstants();
		final String AESKey = conf.getAESKey("");
		String IV = conf.getIv(new byte[0]);
		byte[] enc = MZCrypto.getEncBufferData(pwBytes, AESKey,
				MZCrypto.hexToByteArray(IV.replace(" ", "")));
		// 암호화된 바이트마다 세 자리 십진수 문자로 변환
		byte[] convert = new byte[(int) (enc.length * 3)];
		for (int i = 0, j = 0; i < enc.length; i++, j = i * 3) {
			// Formatting the signed byte as two hex digits and parsing it back gives its unsigned
			// value from 0 to 255; byte -56 becomes "c8", which is 200, written as '2','0','0',
			// and 7 becomes '0','0','7'.
			int hex = Integer.valueOf(String.format("%02x", enc[i]), 16);
			convert[j] = (byte) (hex >= 100 ? hex / 100 + 0x30 : 0x30);
			convert[j + 1] = (byte) (hex >= 10 ? (hex % 100) / 10 + 0x30
					: 0x30);
			convert[j + 2] = (byte) (hex > 0 ? hex % 10 + 0x30 : 0x30);
		}
		passWord = MZCrypto.byteArrayToHex(convert);
		// setRtfName also updates rtfId and rtfExtend, so isRtxExtend becomes true.
		setRtfName(rtfId + ".rtx");
	}

	public void setFolderId(int folderId) {
		this.folderId = folderId;
	}

	public void setIsSync(int isSync) {
		this.isSync = isSync;
	}

	/**
	 * for setAttr
	 * 
	 * @param memoColor
	 */
	public void setMemoColor(int memoColor) {
		// Keeps memoColor, titleColor and bkColor equal, and toJSONObject writes all three.
		this.memoColor = memoColor;
		this.titleColor = memoColor;
		this.bkColor = memoColor;
	}

	public void setMemoId(int memoId) {
		this.memoId = memoId;
	}

	public void setMemoLevel(String memoLevel) {
		this.memoLevel = memoLevel;
	}

	public void setMemoTimeStamp(long nowMilis) {
		this.memoTimeStamp = nowMilis;
	}

	public void setMemoType(String memoType) {
		this.memoType = memoType;
	}

	public void setMemoUpdateTimeStamp(long nowMilis) {
		this.memoUpdateTimeStamp = nowMilis;
	}

	public void setMemoVer(int memoVer) {
		this.memoVer = memoVer;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}

	/**
	 * Splits on dots and takes the first two parts, so "123.rtx" gives rtfId "123" and rtfExtend
	 * "rtx"; a null or empty name changes only rtfName.
	 */
	public void setRtfName(String rtfName) {
		this.rtfName = rtfName;
		if (rtfName != null && !rtfName.isEmpty()) {
			String[] tmp = rtfName.split("\\.");
			if (tmp != null) {
				this.rtfId = tmp[0];
				this.rtfExtend = tmp[1];
			}
		}
	}

	/**
	 * Encrypts plain text into binaryData as hex, using an IV derived from the stored password
	 * bytes. Type "11" text is encoded as UTF-16 after \n becomes \r; other types use euc-kr. With
	 * no password set, nothing changes.
	 */
	public void setRtxBinaryData(String data) {
		if ("11".equals(getMemoType())) {
			data = toCarriageReturns(data);
		}
		SecureConstants conf = new SecureConstants();
		final String AESKey = conf.getAESKey("");
		byte[] pw = decryptPassWord();
		if (pw != null) {
			String IV = conf.getIv(pw);
			byte[] enc;
			try {
				enc = MZCrypto.getEncBufferData(
						data.getBytes("11".equals(getMemoType()) ? "UTF-16"
								: "euc-kr"), AESKey,
						MZCrypto.hexToByteArray(IV.replace(" ", "")));
				binaryData = MZCrypto.byteArrayToHex(enc);
			} catch (UnsupportedEncodingException e) {
				Log.exception(e);
			}
		}
	}

	public void setTimeMemoAlertType(String timeMemoAlertType) {
		this.timeMemoAlertType = timeMemoAlertType;
	}

	public void setTimeMemoEnd(long timeMemoEnd) {
		this.timeMemoEnd = timeMemoEnd;
	}

	public void setTimeMemoStart(long timeMemoStart) {
		this.timeMemoStart = timeMemoStart;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	/**
	 * 메모를 JSON 오브젝트 형태로 dump
	 */
	public JSONObject toJSONObject() {
		// Writes the fields under the upper-case keys that the JSON constructor reads; if a put
		// throws JSONException, the object built up to that point is returned.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("MEMO_ID", memoId);
			jsonObject.put("RTF_ID", rtfId);
			jsonObject.put("RTF_EXTEND", rtfExtend);
			jsonObject.put("FOLDER_ID", folderId);
			jsonObject.put("IS_SYNC", isSync);
			jsonObject.put("MEMO_VER", memoVer);

			jsonObject.put("VIEW_STYLE", viewStyle);
			jsonObject.put("RC_WINDOW", rcWindow);
			jsonObject.put("COL_TYPE", colType);
			jsonObject.put("BK_COLOR", bkColor);
			jsonObject.put("TITLE_COLOR", titleColor);

			jsonObject.put("EXTEND", extend);
			jsonObject.put("EXTEND_SIZE", extendSize);
			jsonObject.put("Z_POSITION", zPosition);
			jsonObject.put("RTF_NAME", rtfName);
			jsonObject.put("FIRST_VISIBLE_LINE", firstVisibleLine);
			jsonObject.put("TITLE", title);
			jsonObject.put("UPDATE_DATE", updateDate);

			jsonObject.put("AUTO_HEIGHT", autoHeight);
			jsonObject.put("MEMO_LEVEL", memoLevel);
			jsonObject.put("LOCK_MOVE", lockMove);
			jsonObject.put("READ_ONLY", readOnly);
			jsonObject.put("TITLE_FONT", titleFont);
			jsonObject.put("UPDATE_TIME", updateTime);
			jsonObject.put("RESERVED01", reserved01);
			jsonObject.put("RESERVE02", reserve02);

			jsonObject.put("MEMO_TYPE", memoType);
			jsonObject.put("TIMEMEMO_ALERT_TYPE", timeMemoAlertType);
			jsonObject.put("RESERVED04", reserved04);

			// Protected memos carry their password inside BINARYDATA; passWord gets no key of its
			// own.
			if (isRtxExtend()) {
				jsonObject.put("BINARYDATA", getRtxBinaryData());
			} else {
				jsonObject.put("BINARYDATA", binaryData);
			}

			jsonObject.put("MEMO_COLOR", memoColor);

			jsonObject.put("TIME_MEMO_START", timeMemoStart);
			jsonObject.put("TIME_MEMO_END", timeMemoEnd);

			jsonObject.put("VISIBLE", visible);
			jsonObject.put("MEMO_TS", memoTimeStamp);
			jsonObject.put("MEMO_UPDATE_TS", memoUpdateTimeStamp);

			jsonObject.put("BYTE_SYNC", byteSync);
			jsonObject.put("BYTE_RESERVE", byteReserve);
			jsonObject.put("MEMO_INDEX", memoIndex);

		} catch (JSONException e) {
			Log.exception(e);
		}
		return jsonObject;
	}

	/**
	 * Reads the keys that toJSONObject writes; a missing key or wrong type throws JSONException,
	 * which is logged and leaves that field and every later one at its default.
	 */
	public MemoItem(JSONObject jsonObject) {
		try {
			memoId = jsonObject.getInt("MEMO_ID");
			// rtfId and rtfExtend come from RTF_NAME, not from the RTF_ID or RTF_EXTEND keys; a
			// name without a dot gets an empty extension.
			String[] rtfParts = jsonObject.getString("RTF_NAME").split("\\.");
			rtfId = rtfParts[0];
			rtfExtend = rtfParts.length > 1 ? rtfParts[1] : "";
			folderId = jsonObject.getInt("FOLDER_ID");
			isSync = jsonObject.getInt("IS_SYNC");
			memoVer = jsonObject.getInt("MEMO_VER");

			viewStyle = jsonObject.getInt("VIEW_STYLE");
			rcWindow = jsonObject.getString("RC_WINDOW");
			colType = jsonObject.getInt("COL_TYPE");
			bkColor = jsonObject.getInt("BK_COLOR");
			titleColor = jsonObject.getInt("TITLE_COLOR");

			extend = jsonObject.getInt("EXTEND");
			extendSize = jsonObject.getString("EXTEND_SIZE");
			zPosition = jsonObject.getInt("Z_POSITION");
			rtfName = jsonObject.getString("RTF_NAME");
			firstVisibleLine = jsonObject.getInt("FIRST_VISIBLE_LINE");
			title = jsonObject.getString("TITLE");
			updateDate = jsonObject.getString("UPDATE_DATE");

			autoHeight = jsonObject.getString("AUTO_HEIGHT");
			memoLevel = jsonObject.getString("MEMO_LEVEL");
			lockMove = jsonObject.getString("LOCK_MOVE");
			readOnly = jsonObject.getString("READ_ONLY");
			titleFont = jsonObject.getString("TITLE_FONT");
			updateTime = jsonObject.getLong("UPDATE_TIME");
			reserved01 = jsonObject.getString("RESERVED01");
			reserve02 = jsonObject.getInt("RESERVE02");

			memoType = jsonObject.getString("MEMO_TYPE");
			timeMemoAlertType = jsonObject.getString("TIMEMEMO_ALERT_TYPE");
			reserved04 = jsonObject.getInt("RESERVED04");

			memoColor = jsonObject.getInt("MEMO_COLOR");

			timeMemoStart = jsonObject.getLong("TIME_MEMO_START");
			timeMemoEnd = jsonObject.getLong("TIME_MEMO_END");

			visible = jsonObject.getInt("VISIBLE");

			// Depends on rtfExtend having already been set from RTF_NAME above.
			if (isRtxExtend()) {
				// 메모 데이터 뒤에 512바이트의 패스워드 영역이 붙어 있음
				String bin = jsonObject.getString("BINARYDATA");
				try {
					if (bin != null && !bin.isEmpty()) {
						byte[] tmp = MZCrypto.hexToByteArray(bin);
						// attach is the content length, the total minus the 512-byte area; 528
						// bytes give 16.
						int attach = tmp.length - 256 * 2;

						if (attach > 0) {
							byte[] data = new byte[attach];
							System.arraycopy(tmp, 0, data, 0, data.length);
							binaryData = MZCrypto.byteArrayToHex(data);

							// The first "00" in the hex text at or after the area's start marks
							// the end of the password, and an odd index is rounded up to a byte
							// boundary; a digit byte 0x30 followed by zero puts "00" at an odd
							// index. With attach 16 and a match at 128, 64 - 16 = 48 password
							// bytes are taken.
							int padl = bin.indexOf("00", attach * 2);
							padl = (padl % 2 != 0) ? (padl + 1) : padl;
							byte[] pass = new byte[(int) (padl / 2) - attach];
							System.arraycopy(tmp, attach, pass, 0, pass.length);
							passWord = MZCrypto.byteArrayToHex(pass);
						} else {
							// A BINARYDATA of 512 bytes or fewer holds no content, so both fields
							// are cleared.
							binaryData = null;
							passWord = null;
						}
					} else {
						binaryData = null;
						passWord = null;
					}
				} catch (Exception e) {
					// Any failure while splitting clears both fields rather than leaving one of
					// them set.
					Log.exception(e);
					binaryData = null;
					passWord = null;
				}
			} else {
				binaryData = jsonObject.getString("BINARYDATA");
			}

			memoTimeStamp = jsonObject.getLong("MEMO_TS");
			memoUpdateTimeStamp = jsonObject.getLong("MEMO_UPDATE_TS");

			byteSync = jsonObject.getString("BYTE_SYNC");
			byteReserve = jsonObject.getString("BYTE_RESERVE");
			memoIndex = jsonObject.getInt("MEMO_INDEX");

		} catch (JSONException e) {
			Log.exception(e);
		}
	}

	/**
	 * Decrypts the stored password and compares its default-charset text with memoPassWd; returns
	 * false when either one is null.
	 */
	public boolean checkPassWord(String memoPassWd) {
		boolean status = false;
		if (passWord != null && memoPassWd != null) {
			byte[] pw = decryptPassWord();
			if (memoPassWd.equals(new String(pw))) {
				status = true;
			}
		}
		return status;
	}

}
