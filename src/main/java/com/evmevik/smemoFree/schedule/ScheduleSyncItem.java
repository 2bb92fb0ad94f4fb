/*
 * Holds one schedule as exchanged during sync: data and message are Base64 text that
 * BinaryParser.decryptScheduleKeyBase64 turns into bytes. createScheduleItem reads the data bytes
 * as a fixed little-endian record into a new ScheduleItem. action_type tells the sync side what to
 * do with the record; getUpdateList, for example, marks changed items SACTION_UPDATE.
 */
package com.evmevik.smemoFree.schedule;

import com.evmevik.smemoFree.sync.BinaryParser;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ScheduleSyncItem {
	public static int SACTION_NONE		= 0;
	public static int SACTION_UPDATE	= 1;
	public static int SACTION_DELETE	= 2;

	public long idx						= 0;
	public String data					= ""; //binary data
	public String message				= "";
	public long push_time				= 0;
	public long reminder_time			= 0;

	public long update_timestamp		= 0;
	public int action_type				= SACTION_NONE;
	
	public boolean del_yn				= false;
	

	public boolean used = false;

	/**
	 * The result takes the timestamp argument rather than this record's update_timestamp.
	 */
	public ScheduleItem createScheduleItem(long timestamp) {
		ScheduleItem result = new ScheduleItem();
		result.idx = idx;
		result.update_timestamp = timestamp;
		final byte[] decoded = BinaryParser.decryptScheduleKeyBase64(this.data);
		final ByteBuffer buffer = ByteBuffer.wrap(decoded);

		// Multi-byte fields in the record are little-endian, and fields are read strictly in
		// record order, so reordering any read shifts every later field.
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		result.version = buffer.getShort();
		result.valid = buffer.get();
		result.schedule_type  = buffer.get();
		result.alert_type = buffer.get();
		result.alert_type = buffer.get();
		result.target_date.readFrom(buffer);
		result.end_date.readFrom(buffer);
		result.time_type = buffer.get();
		// A target-style record whose end lies after its start is read as a period. Target-day and
		// D-day kinds compare full minute totals; the other kinds compare minute-of-day totals.
		if (result.schedule_type == ScheduleType.SCH_TARGET_DAY || result.schedule_type == ScheduleType.SCH_DDAY) {
			if (result.time_type == TimeType.TIME_TARGET) {
				if (result.target_date.getAllMinuteTotal() < result.end_date.getAllMinuteTotal()) {
					result.time_type = TimeType.TIME_PERIOD;
				}
			}
		} else {
			if (result.time_type == TimeType.TIME_TARGET) {
				if (result.target_date.getDayMinuteTotal() < result.end_date.getDayMinuteTotal()) {
					result.time_type = TimeType.TIME_PERIOD;
				}
			}
		}

		result.icon_index = buffer.get();
		result.before_alert = buffer.getInt();
		result.check_done = buffer.get();
		result.auto_delete = buffer.get();
		result.holiday = buffer.get();
		result.targetmonth_day = buffer.get();
		result.targetweek_month = buffer.get();
		result.targetweek_order = buffer.get();
		result.targetweek_day = buffer.get();
		result.week_sun = buffer.get();
		result.week_mon = buffer.get();
		result.week_tue = buffer.get();
		result.week_wed = buffer.get();
		result.week_thu = buffer.get();
		result.week_fri = buffer.get();
		result.week_sat = buffer.get();
		result.repeat_interval = buffer.getShort();
		result.lunar = buffer.get();
		result.leap = buffer.get();
		// Text fields are an int length followed by that many bytes, decoded with the platform
		// default charset. A zero or negative length leaves the field at its default.
		int data_length = buffer.getInt();
		if (data_length > 0) {
			byte[] sound_buf = readBytes(buffer, data_length);
			result.sound = new String(sound_buf);
		}
		data_length = buffer.getInt();
		if (data_length > 0) {
			byte[] excute_buf = readBytes(buffer, data_length);
			result.excute = new String(excute_buf);
		}
		
		result.create_date.readFrom(buffer);
		// Newer records (version 2 and up) may carry invisible_mode and location; they are read
		// only if bytes remain.
		if (result.version >= 2 && buffer.position() < decoded.length) {
			result.invisible_mode = buffer.get();
			data_length = buffer.getInt();
			if (data_length > 0) {
				byte[] location_buf = readBytes(buffer, data_length);
				result.location = new String(location_buf);
			}
		}
		
		final byte[] message_buf = BinaryParser.decryptScheduleKeyBase64(this.message);
		result.message = new String(message_buf);
		return result;
	}

	/**
	 * Throws BufferUnderflowException before allocating when the declared length exceeds the
	 * remaining bytes.
	 */
	private static byte[] readBytes(ByteBuffer buffer, int length) {
		if (length > buffer.remaining()) {
			throw new BufferUnderflowException();
		}
		byte[] buf = new byte[length];
		buffer.get(buf);
		return buf;
	}
}
