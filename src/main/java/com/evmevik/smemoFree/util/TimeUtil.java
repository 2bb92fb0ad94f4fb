/*
 * Formats, parses and compares dates with fixed patterns, and builds time-based ids and
 * timestamps. The display helpers share static SimpleDateFormat instances and return null for a
 * null Date, while the parsers print a stack trace and return null on a bad string. The timestamp
 * builders write yyMMddHHmmssSSS digits followed by "0000" (19 characters), shifted by a
 * millisecond gap read through SharedPreferencesUtility. getDateTimeSMemoTimeStamp and getTimeGap
 * read that shape back in GMT.
 */
package com.evmevik.smemoFree.util;

import com.evmevik.smemoFree.debug.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeUtil {
	public final static String FORMAT_DATE_TIME_TYPE1      = "yyyy-MM-dd HH:mm";
	public final static String FORMAT_DATE_ONLY_TYPE1      = "yyyy-MM-dd";
	public final static String FORMAT_SMEMO_TIMESTAMP      = "yyMMddHHmmssSSS";
	private final static String FORMAT_DATE_TIME_TYPE2     = "yyyy.MM.dd HH:mm";
	private final static String FORMAT_DATE_TYPE2          = "yyyy.MM.dd";
	private final static String FORMAT_SHORT_DATE_TYPE1    = "yy.MM.dd";
	private final static String FORMAT_SHORT_DATE_TYPE2    = "yy/MM/dd";
	private final static String FORMAT_DATE_KOREAN         = "yyyy년 MM월 dd일";
	private final static String FORMAT_MONTH_DAY           = "MM/dd";
	private final static String FORMAT_TIME_ONLY           = "HH:mm";
	
	/**
	 * These shared formatters use the default time zone unless a method sets one.
	 * getDateTimeSMemoTimeStamp switches smemoTimestampFormat to GMT, and the formatter keeps that
	 * zone afterward.
	 */
	private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat(FORMAT_DATE_TIME_TYPE1);
	private static SimpleDateFormat dateTimeFormat2 = new SimpleDateFormat(FORMAT_DATE_TIME_TYPE2);
	private static SimpleDateFormat smemoTimestampFormat = new SimpleDateFormat(FORMAT_SMEMO_TIMESTAMP);
	private static SimpleDateFormat dateFormat = new SimpleDateFormat(FORMAT_DATE_ONLY_TYPE1);
	private static SimpleDateFormat dateFormat2 = new SimpleDateFormat(FORMAT_DATE_TYPE2);
	private static SimpleDateFormat shortDateFormat2 = new SimpleDateFormat(FORMAT_SHORT_DATE_TYPE1);
	private static SimpleDateFormat shortDateFormat = new SimpleDateFormat(FORMAT_SHORT_DATE_TYPE2);
	private static SimpleDateFormat koreanDateFormat = new SimpleDateFormat(FORMAT_DATE_KOREAN);
	private static SimpleDateFormat monthDayFormat = new SimpleDateFormat(FORMAT_MONTH_DAY);
	private static SimpleDateFormat timeFormat = new SimpleDateFormat(FORMAT_TIME_ONLY);
	
	/**
	 * Minutes in a day, in a 31-day month and in a 12-month year (1440, 44640, 535680), used as
	 * place values by generatorFolderId.
	 */
	public static final int MUL_24_60 = 24 * 60;
	public static final int MUL_31_24_60 = 31 * MUL_24_60;
	public static final int MUL_12_31_24_60 = 12 * MUL_31_24_60;

	
	public static String getToday(){
		return dateFormat.format(new Date());
	}
	
    /**
     * On an invalid pattern the exception is printed and "" is returned.
     */
    public static String getToday(String format) {
        String today = "";

        try {
        	SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        	Calendar calendar = Calendar.getInstance();
            today = dateFormat.format(calendar.getTime());
        } catch (Exception ex) {
        	System.out.println("Util.getToday(String) Exception : (" + format + ")" + ex);
        }

        return today;
    }
    
    public static Date convertTimestampToDate(Long ts){
    	return new Date(ts);
    }
    
    public static String convertTimestampToString(Long ts){
    	Date date = convertTimestampToDate(ts);
    	SimpleDateFormat format = new SimpleDateFormat(FORMAT_DATE_TIME_TYPE1);
    	return format.format(date);
    }
    
	/**
	 * Counts minutes from a nominal year 0 of the current century using the MUL constants, then
	 * converts to seconds. For example, 2024-03-15 10:30:45 GMT gives ((24*535680 + 3*44640 +
	 * 15*1440 + 10*60 + 30) * 60) + 45 = 780748245. The result stays within int range while year %
	 * 100 is at most 65.
	 */
	public static int generatorFolderId() {
		TimeZone gmt = TimeZone.getTimeZone("Greenwich");
		Calendar savedTime = Calendar.getInstance(gmt);

		int year = savedTime.get(Calendar.YEAR);

		int mothOffset = savedTime.get(Calendar.MONTH) + 1;
		int dayOffset = savedTime.get(Calendar.DATE);
		int timeOffset = savedTime.get(Calendar.HOUR_OF_DAY);
		int minuteOffset = savedTime.get(Calendar.MINUTE);
		int secondOffset = savedTime.get(Calendar.SECOND);

		int folderId = ((((year % 100) * MUL_12_31_24_60) + (mothOffset * MUL_31_24_60)
				+ (dayOffset * MUL_24_60) + (timeOffset * 60) + minuteOffset) * 60) + secondOffset;

		return folderId;
	}

	/**
	 * Reports only the largest nonzero unit of the time remaining. For example, 26h30m ahead gives
	 * "1d", 90 minutes gives "1h" and 45 seconds gives "". A past time makes every quotient zero
	 * or negative, so it also yields "".
	 */
	public static String getComparePastTimeFromNow(long futureTime) {
		long milliSecond = futureTime - (new Date()).getTime();
		long second = milliSecond / 1000;
		long min = second / 60;
		long hour = min / 60;
		long day = hour / 24;
		
		if (day > 0)			return day + "d";
		if (hour % 24 > 0)		return (hour % 24) + "h";
		if (min % 60 > 0)		return (min % 60) + "m";
		return "";
	}

    
	/**
	 * A 17-digit local timestamp followed by a zero-padded random number from 0 to 99998 gives a
	 * 22-digit id. The round trip through Long keeps all digits because the year never starts with
	 * zero.
	 */
	public static String getCurrentRTFId() {
		SimpleDateFormat format1 = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		String timestampStr = format1.format(new Date());

		int num = (int) (Math.random() * 99999);

		return (Long.toString(Long.valueOf(timestampStr))) + String.format("%05d", num);
	}
	
	public static String getCurrentSmemoDate(){
		SimpleDateFormat format1 = new SimpleDateFormat(FORMAT_DATE_TIME_TYPE1);
		return format1.format(new Date());
	}

	 public static String getCurrentSmemoTimeStamp() {   
		 // A missing or empty stored gap defaults to 0, as in getCurrentTimeStamp.
		 String gapStr = SharedPreferencesUtility.get(SharedPreferencesUtility.TimeStamp.TIMESTAMP_GAP);
		 if (gapStr == null || gapStr.isEmpty()) {
			 gapStr = "0";
		 }
		 // The gap is in milliseconds and must parse as an int, or Integer.valueOf throws
		 // NumberFormatException.
		 long gap = Integer.valueOf(gapStr);
		 
		 SimpleDateFormat format1 = new SimpleDateFormat(FORMAT_SMEMO_TIMESTAMP);
		 // Formats in the default time zone. The "0000" suffix brings the 15 digits up to 19.
		 return format1.format(new Date().getTime() + gap) + "0000";
	 }
	 
	 /**
	  * Matches getCurrentSmemoTimeStamp except that the digits are written in GMT rather than the
	  * default zone.
	  */
	 public static String getCurrentTimeStamp() {
		 TimeZone gmt = TimeZone.getTimeZone("Greenwich");
		 // A Calendar's time zone does not change its epoch milliseconds, so this is simply the
		 // current instant.
		 long utcNow = getUtcTodayMillis();

		 String gapStr = SharedPreferencesUtility.get(SharedPreferencesUtility.TimeStamp.TIMESTAMP_GAP);
		 if (gapStr == null || gapStr.isEmpty()) {
			 gapStr = "0";
		 } 
		 long gap = Integer.valueOf(gapStr);

		 utcNow = utcNow + gap;

		 SimpleDateFormat format1 = new SimpleDateFormat(FORMAT_SMEMO_TIMESTAMP);
		 format1.setTimeZone(gmt);
		 return format1.format(utcNow) + "0000";
	 }

	 public static Long getCurrentTimeStampLong() {
		 // Parsing succeeds only while the 19-digit string is no larger than Long.MAX_VALUE, which
		 // holds for two-digit years up to 92.
		 return Long.parseLong(getCurrentTimeStamp());
	 }

	 public static Date getDateTimeSMemoTimeStamp(String dateTimeStr) {
		 if (dateTimeStr == null)
			 return null;

		 Date result = null;

		 try {
			 TimeZone gmt = TimeZone.getTimeZone("Greenwich");
			 // Reads the digits as GMT, matching getCurrentTimeStamp. The zone set here persists
			 // on the shared formatter.
			 smemoTimestampFormat.setTimeZone(gmt);

			 result = (Date) (smemoTimestampFormat.parse(dateTimeStr));
		 } catch (ParseException e) {
			 e.printStackTrace();
		 }

		 return result;
	 }

	 public static Date getDateTimeSimpleDateFormat(String dateTimeStr) {
		 if (dateTimeStr == null)
			 return null;

		 Date result = null;

		 try {
			 result = (Date) (dateTimeFormat.parse(dateTimeStr));
		 } catch (ParseException e) {
			 e.printStackTrace();
		 }

		 return result;
	 }

	 public static String getDateTimeType1Format(Date dateTime) {
		 if (dateTime == null)
			 return null;
		 return dateTimeFormat.format(dateTime);
	 }

	 public static String getDateTimeType2Format(Date dateTime) {
		 if (dateTime == null)
			 return null;
		 return dateTimeFormat2.format(dateTime);
	 }

	 /**
	  * Parses the digits in the default zone, then adds that zone's offset at that instant. For
	  * example, with UTC+9 the string "240315103045123" is read as 10:30 and printed as
	  * "2024-03-15 19:30".
	  */
	 public static String getDefaultTimeStamp(String dateTimeStr) {
		 SimpleDateFormat dateFormat = new SimpleDateFormat(FORMAT_SMEMO_TIMESTAMP);
		 Date serverTime = (Date) dateFormat.parse(dateTimeStr, new ParsePosition(0));
		 long koreaTime = serverTime.getTime() + TimeZone.getDefault().getOffset(serverTime.getTime());
		 return dateTimeFormat.format(koreaTime);
	 }

	 /**
	  * Returns 0 for null. Otherwise it formats in the default zone and appends "0000", giving the
	  * same 19-digit shape as the timestamp builders.
	  */
	 public static long getDisPlayFormat2TimeStamp(Date update) {
		 if (update == null) {
			 return 0;
		 }
		 SimpleDateFormat disPlayDateFormat = new SimpleDateFormat(FORMAT_SMEMO_TIMESTAMP);
		 String disPlayFormat2TimeStamp = disPlayDateFormat.format(update);
		 return Long.valueOf(disPlayFormat2TimeStamp+"0000");
	 }

	 public static String getDisplayDateFormat(Date dateTime){
		 if(dateTime == null) return null;
		 return monthDayFormat.format(dateTime);
	 }

	 /**
	  * Whole minutes until futureTime, truncated toward zero. For example, 90 seconds ahead gives
	  * 1, and a past time gives zero or a negative number.
	  */
	 public static long getMinuteComparePastTimeFromNow(long futureTime){
		 long milliSecond = futureTime - (new Date()).getTime();
		 long second = milliSecond / 1000;
		 return second / 60;
	 }

	 public static String getSimpleDateType1Format(Date dateTime){
		 if(dateTime == null) return null;
		 return dateFormat.format(dateTime);
	 }

	 public static String getSimpleDateType2Format(Date dateTime){
		 if(dateTime == null) return null;
		 return dateFormat2.format(dateTime);
	 }

	 public static String getSimpleDateType4Format(Date dateTime){
		 if(dateTime == null) return null;
		 return shortDateFormat.format(dateTime);
	 }

	 public static String getSimpleDateType5Format(Date dateTime){
		 if(dateTime == null) return null;
		 return koreanDateFormat.format(dateTime);
	 }

	 public static String getSimpleDisplayDateFormat(Date dateTime){
		 if(dateTime == null) return null;
		 return shortDateFormat2.format(dateTime);
	 }

	 public static String getTimeFormat(Date dateTime){
		 if(dateTime == null) return null;
		 return timeFormat.format(dateTime);
	 }
	
	 /**
	  * Returns ts1 minus ts2 in milliseconds as a string, parsing both in GMT with the given
	  * pattern. Any exception, including a null input or an unparsable value that leaves a date
	  * null, yields "0".
	  */
	 public static String getTimeGap(String ts1, String ts2, String format) {
		 String gapTime = "0";
		 try {
			 TimeZone gmt = TimeZone.getTimeZone("Greenwich");
			 SimpleDateFormat dateFormat = new SimpleDateFormat(format);
			 dateFormat.setTimeZone(gmt);
			 // Cutting to 15 characters drops the "0000" suffix, leaving exactly the
			 // yyMMddHHmmssSSS digits.
			 if (ts1.length() > 15) {
				 ts1 = ts1.substring(0, 15);
			 }

			 if (ts2.length() > 15) {
				 ts2 = ts2.substring(0, 15);
			 }

			 Date ts1date = (Date) (dateFormat.parse(ts1, new ParsePosition(0)));
			 Date ts2date = (Date) (dateFormat.parse(ts2, new ParsePosition(0)));
			 long diff = ts1date.getTime() - ts2date.getTime();
			 gapTime = String.valueOf(diff);
			 Log.e("timeTs::" + ts1date.getTime() + ", " + ts2date.getTime() + ", " + diff);
		 } catch (Exception ex) {
			 Log.e("Util.getToday(String) Exception : (" + format + ")" + ex);
			 gapTime = "0";
		 }

		 return gapTime;
	 }
	 
	 public static String getTodayTime(){
			return dateTimeFormat.format(new Date());
	 }
	    
	 /**
	  * "0000" is appended even when formatting failed, so an invalid pattern returns "0000".
	  */
	 public static String getUtcToday(String format) {
		 String today = "";

		 try {
			 TimeZone gmt = TimeZone.getTimeZone("Greenwich");
			 DateFormat dateFormat = new SimpleDateFormat(format);
			 dateFormat.setTimeZone(gmt);
			 Calendar calendar = Calendar.getInstance();
			 today = dateFormat.format(calendar.getTime());
		 } catch (Exception ex) {
			 System.out.println("Util.getToday(String) Exception : (" + format + ")" + ex);
		 }
		 today = today + "0000";
		 return today;
	    }
	    
	 /**
	  * Equals the current epoch time: setting the zone leaves the milliseconds unchanged. It
	  * returns 0 only if an exception is caught.
	  */
	 public static long getUtcTodayMillis() {
		 long timeInMillis = 0;

		 try {
			 TimeZone gmt = TimeZone.getTimeZone("Greenwich");
			 Calendar calendar = Calendar.getInstance();
			 calendar.setTimeZone(gmt);
			 timeInMillis = calendar.getTimeInMillis();
		 } catch (Exception ex) {
		 }

		 return timeInMillis;
	 }
	 
	/**
	 * Parses a yyyy-MM-dd string to midnight in the default zone, returning null when parsing
	 * fails.
	 */
	public static Date simpleDateFormat(String dateTimeStr) {
		if (dateTimeStr == null)
			return null;

		Date result = null;

		try {
			result = (Date) (dateFormat.parse(dateTimeStr));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return result;
	}
}
