package com.evmevik.smemoFree.data;

import android.util.Base64;

import java.util.Calendar;

public class TodoItem {
	private String title;
	private byte check;
	private byte cancelLine;
	private byte important;
	private long checkTime;
	private long addTime;

	public void addTimeFromString(String addT) {
		if (addT != null) {
			addTime = Long.parseLong(addT);
		}
	}

	public void addXmlMessage(StringBuilder sb) {
		sb.append("<Todo");
		sb.append(" TXT = \"");
		// Title bytes use the default charset and title must be non-null; titleFromString reverses
		// this with the same flag.
		sb.append(Base64.encodeToString(title.getBytes(), Base64.URL_SAFE));
		sb.append("\" ADT = \"");
		sb.append(addTime);
		sb.append("\" CDT = \"");
		sb.append(checkTime);
		sb.append("\" IMP = \"");
		sb.append(important);
		sb.append("\" CAN = \"");
		sb.append(cancelLine);
		sb.append("\" CHK = \"");
		sb.append(check);
		sb.append("\" />");

	}

	public void cancelLineFromString(String cancelS) {
		if (cancelS != null) {
			// Parsed as an int and then narrowed to a byte, so "1" gives 1.
			cancelLine = (byte) Integer.parseInt(cancelS);
		}
	}

	public void checkFromString(String checkS) {
		if (checkS != null) {
			check = (byte) Integer.parseInt(checkS);
		}
	}

	public void checkTimeFromString(String checkT) {
		if (checkT != null) {
			checkTime = Long.parseLong(checkT);
		}
	}

	public long getAddTime() {
		return addTime;
	}

	public byte getCheck() {
		return check;
	}

	public long getCheckTime() {
		return checkTime;
	}

	public String getTitle() {
		return title;
	}

	public void importantFromString(String importantS) {
		if (importantS != null) {
			important = (byte) Integer.parseInt(importantS);
		}
	}

	/**
	 * The flags are bytes rather than booleans, and isCheck and getCheck return the same field.
	 */
	public byte isCancelLine() {
		return cancelLine;
	}

	public byte isCheck() {
		return check;
	}

	public byte isImportant() {
		return important;
	}

	public void setAddTime() {
		// Milliseconds divided by 1000 gives whole seconds, the unit in which ADT and CDT are
		// written.
		addTime = Calendar.getInstance().getTime().getTime() / 1000;
	}

	public void setCancelLine(byte cancelLine) {
		this.cancelLine = cancelLine;
	}

	public void setCheck(byte check) {
		this.check = check;
	}

	public void setImportant(byte important) {
		this.important = important;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void titleFromString(String titleS) {
		byte[] dec = Base64.decode(titleS, Base64.URL_SAFE);
		if(dec != null) title = new String(dec);
	}

	public void updateCheckTime() {
		checkTime = Calendar.getInstance().getTime().getTime() / 1000;
	}

}
