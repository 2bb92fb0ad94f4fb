/*
 * Holds the editing state shared by schedule entry screens: a working ScheduleItem that the form
 * changes, and a snapshot copy used to tell whether anything changed. The constructor fills both
 * from the static startScheduleItem (edit) or startDateTime (new), so callers set those before
 * creating the fragment. Saving and deleting go through a local ScheduleDB, then post a reload
 * notification and, when a SyncManager exists, mark local changes and start a sync. Every
 * finishing path clears check_save_change_alert before calling MainActivity.onBackPressed, and the
 * dialog callbacks route delete and save-change answers back into these paths.
 */
package com.evmevik.smemoFree.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.evmevik.smemoFree.R;
import com.evmevik.smemoFree.activity.MainActivity;
import com.evmevik.smemoFree.activity.SignActivity;
import com.evmevik.smemoFree.common.NotificationCenter;
import com.evmevik.smemoFree.provider.ScheduleDB;
import com.evmevik.smemoFree.schedule.ScheduleItem;
import com.evmevik.smemoFree.schedule.ScheduleManager;
import com.evmevik.smemoFree.schedule.ScheduleType;
import com.evmevik.smemoFree.schedule.ScheduleUtil;
import com.evmevik.smemoFree.schedule.SqlDateTime;
import com.evmevik.smemoFree.schedule.TimeType;
import com.evmevik.smemoFree.sync.SyncManager;
import com.evmevik.smemoFree.util.SharedPreferencesUtility;
import com.evmevik.smemoFree.util.TimeUtil;
import com.evmevik.smemoFree.util.ToastUtility;

import java.time.LocalDateTime;
import java.util.Calendar;

public class AddScheduleBaseFragment extends Fragment implements CustomDialogFragment.CustomDialogListener {

	private static final String LOG_TAG_FALLBACK = "AddScheduleBaseFragment";
	private static final String LOG_TAG = "AddScheduleBaseFragment";

	protected MainActivity mMainActivity = null;
	protected boolean editMode = false;
	/**
	 * When true, a back press may first ask whether to save; it is set false just before each
	 * programmatic close so that close goes through without asking again.
	 */
	protected boolean check_save_change_alert = true;
	protected boolean showUpdateErrorAlert = true;

	protected CustomDialogFragment mCustomDialog;
	/**
	 * Static inputs read by the constructor: a non-null startScheduleItem opens the screen in edit
	 * mode, otherwise startDateTime gives the default date and time of the new item.
	 */
	public static SqlDateTime startDateTime = new SqlDateTime();
	public static ScheduleItem startScheduleItem = null;		// 수정중?

	static SignActivity signActivity;
	/**
	 * Points at the fragment between its onCreate and onDestroy; a newer fragment's onCreate
	 * replaces it.
	 */
	public static AddScheduleBaseFragment activeBaseFragment = null;

	ScheduleItem scheduleItem = new ScheduleItem();
	/**
	 * Snapshot taken after setup; valueIsEqual against it decides whether the form changed.
	 */
	ScheduleItem originalScheduleItem = new ScheduleItem();
	private ViewGroup container;

	public AddScheduleBaseFragment() {
		initSchedule();
	}

	void showDeleteDialog() {
		// The dialog payload is the item's idx written as a decimal string.
		CustomDialogFragment dialog = CustomDialogFragment.newInstance(CustomDialogFragment.TYPE_DELETE_SCHEDULE, String.format("%d", scheduleItem.idx));
		dialog.show(this.getFragmentManager(), String.valueOf(CustomDialogFragment.TYPE_DELETE_SCHEDULE));
	}

	/**
	 * Closes without writing in three cases: isValid fails, a new item's trimmed message is empty,
	 * or the item still equals the snapshot. Otherwise a new item gets del_yn false and a fresh
	 * idx from MakeUniqIdx, every saved item gets the current update timestamp, and the row is
	 * updated when editing or added when new.
	 */
	void saveSchedule() {
		if (!isValid(true)) {
			check_save_change_alert = false;
			mMainActivity.onBackPressed();
			return;
		}

		String subject = scheduleItem.message.trim();
		if (editMode == false && subject.length() == 0 ) {			// 새글작성인경우 한글자도 없으면 back
			check_save_change_alert = false;
			mMainActivity.onBackPressed();
			return;
		}



		if( scheduleItem.valueIsEqual(originalScheduleItem) ) {
			check_save_change_alert = false;
			mMainActivity.onBackPressed();
			return;
		}
		
		showSavedToast();

		if( !editMode ) {				// 새 일정.
			scheduleItem.del_yn = false;
			scheduleItem.idx = ScheduleItem.MakeUniqIdx();
		}
		scheduleItem.update_timestamp = TimeUtil.getCurrentTimeStampLong();

		ScheduleDB pdbLocal = new ScheduleDB(getContext());
		if( editMode )
			ScheduleManager.updateSchedule(pdbLocal, scheduleItem);
		else
			ScheduleManager.addSchedule(pdbLocal, scheduleItem);

		// 일정 새로고침 요청.
		NotificationCenter.notiReloadSchedule();

		// call local sync.
		SyncManager syncManager = SyncManager.getInstance(null);
		// getInstance(null) may give null; then no sync is started and the local-change flag is
		// left as it was.
		if(syncManager != null) {
			SharedPreferencesUtility.setLocalScheduleChanged(true);
			syncManager.startSyncOnThread();
		}

		// 입력창 닫기..
		check_save_change_alert = false;
		mMainActivity.onBackPressed();
	}

	/**
	 * Sets start and end to the same moment and derives every repeat field from that day, so a
	 * later switch to a repeating type has defaults. Example: for a day reported as
	 * Calendar.WEDNESDAY (4), targetweek_day becomes 3 and week_wed becomes 1, while
	 * targetmonth_day takes the day of month. Week flags of other days keep their values.
	 */
	void setTargetDate( int y , int m , int d , int hour , int minute) {
		int day_of_week;
		int week_order;

		scheduleItem.target_date.wYear = (short) y;
		scheduleItem.target_date.wMonth = (short)m ;
		scheduleItem.target_date.wDay = (short)d ;
		scheduleItem.target_date.wHour = (short)hour;
		scheduleItem.target_date.wMinute = (short)minute ;

		scheduleItem.end_date.copyValueFrom(scheduleItem.target_date);

		scheduleItem.targetweek_month = 0;
		day_of_week = ScheduleUtil.getDayOfWeek(y, m, d);
		week_order = ScheduleUtil.getWeekOrder(y, m , d , day_of_week);
		scheduleItem.targetweek_order = (byte)week_order;
		scheduleItem.targetweek_day = (byte)(day_of_week-1);

		if( day_of_week == Calendar.SUNDAY ) scheduleItem.week_sun = 1;
		else if( day_of_week == Calendar.MONDAY ) scheduleItem.week_mon = 1;
		else if( day_of_week == Calendar.TUESDAY ) scheduleItem.week_tue = 1;
		else if( day_of_week == Calendar.WEDNESDAY ) scheduleItem.week_wed = 1;
		else if( day_of_week == Calendar.THURSDAY ) scheduleItem.week_thu = 1;
		else if( day_of_week == Calendar.FRIDAY ) scheduleItem.week_fri = 1;
		else if( day_of_week == Calendar.SATURDAY ) scheduleItem.week_sat = 1;

		scheduleItem.targetmonth_day = (byte)d;

		// Snapshot taken last, so the defaults set here do not count as a change.
		originalScheduleItem.copyValueFrom(scheduleItem);
	}

	public void initSchedule() {
		// 편집모드인경우 기존 일정을 지정.
		if( startScheduleItem != null ) {
			editMode = true;
			setScheduleItem(startScheduleItem);
		}
		else {
			editMode = false;
			// 제일 먼저 선택된 날짜를 기본타겟으로 설정.
			setTargetDate( startDateTime.wYear , startDateTime.wMonth , startDateTime.wDay , startDateTime.wHour , startDateTime.wMinute );
		}
	}

	/**
	 * Returns false when invalid or when the trimmed message is empty, even if other fields
	 * differ; otherwise true only when the item no longer equals the snapshot.
	 */
	protected boolean isModified(boolean bShowToast) {
		if( isValid(bShowToast) == false ) return false;
		if( scheduleItem.message.trim().length() == 0 ) return false;

		return !(scheduleItem.valueIsEqual(originalScheduleItem));
	}

	/**
	 * Always passes here; saveSchedule and isModified call it first, so an override returning
	 * false makes saving close without writing and makes isModified report false.
	 */
	boolean isValid(boolean bShowToast) {
		return true;
	}

	void showSavedToast() {
		ToastUtility.show(getContext(), R.string.toast_save_memo, Toast.LENGTH_SHORT, Gravity.CENTER);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast throws ClassCastException if the hosting activity is not a MainActivity.
		this.mMainActivity = (MainActivity) getActivity();
		activeBaseFragment = this;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		activeBaseFragment = null;
	}

	@Override
	public void onDialogNegativeClick(DialogFragment dialog, int requestCode, String jsonStr) {
		if (requestCode == CustomDialogFragment.TYPE_DELETE_SCHEDULE) {

			long idx = scheduleItem.idx;

			ScheduleDB scheduleDB = new ScheduleDB(getContext());
			ScheduleManager.deleteSchedule(scheduleDB, idx);

			// 일정 새로고침 요청.
			NotificationCenter.notiReloadSchedule();

			// call local sync.
			SyncManager syncManager = SyncManager.getInstance(null);
			if(syncManager != null) {
				SharedPreferencesUtility.setLocalScheduleChanged(true);
				syncManager.startSyncOnThread();
			}

			// 입력창 닫기..
			check_save_change_alert = false;
			mMainActivity.onBackPressed();
		}
		if (requestCode == CustomDialogFragment.TYPE_SAVE_CHANGE) {
			saveSchedule();
		}
	}

	@Override
	public void onDialogPositiveClick(DialogFragment dialog, int requestCode, String jsonStr) {
		// The positive button on the save-change dialog discards the edits and closes.
		if (requestCode == CustomDialogFragment.TYPE_SAVE_CHANGE) {
			check_save_change_alert = false;
			mMainActivity.onBackPressed();
		}
	}

	/**
	 * Copies item, then rebases it on today: the week, everyday, month-day and month-order-week
	 * types get today's date as start and end, and each repeat field not used by the item's own
	 * type is filled from today, so switching type in the form starts from today. Example: a
	 * SCH_WEEK item keeps its week flags but gets targetmonth_day set to today's day of month.
	 */
	public void setScheduleItem( ScheduleItem item ) {
		scheduleItem.copyValueFrom(item);

		LocalDateTime today = LocalDateTime.now();
		int day_of_week = ScheduleUtil.getDayOfWeek(today.getYear(), today.getMonthValue(), today.getDayOfMonth());

		if( scheduleItem.schedule_type == ScheduleType.SCH_WEEK ||
				scheduleItem.schedule_type == ScheduleType.SCH_EVERYDAY ||
				scheduleItem.schedule_type == ScheduleType.SCH_TARGET_MONTH_DAY ||
				scheduleItem.schedule_type == ScheduleType.SCH_TARGET_MONTH_ORDER_WEEK ) {
			scheduleItem.target_date.wYear = (short) today.getYear();
			scheduleItem.target_date.wMonth = (short) today.getMonthValue();
			scheduleItem.target_date.wDay = (short) today.getDayOfMonth();
			scheduleItem.end_date.wYear = scheduleItem.target_date.wYear;
			scheduleItem.end_date.wMonth = scheduleItem.target_date.wMonth;
			scheduleItem.end_date.wDay = scheduleItem.target_date.wDay;
		}
		if( scheduleItem.schedule_type != ScheduleType.SCH_TARGET_MONTH_ORDER_WEEK ) {		// N월 n주 업음.
			scheduleItem.targetweek_month = 0;
			int week_order = ScheduleUtil.getWeekOrder(today.getYear(), today.getMonthValue(), today.getDayOfMonth(), day_of_week);
			scheduleItem.targetweek_day = (byte) (day_of_week - 1);
			scheduleItem.targetweek_order = (byte) week_order;
		}
		if( scheduleItem.schedule_type != ScheduleType.SCH_TARGET_MONTH_DAY ) {		// N월 N일 업음.
			scheduleItem.targetmonth_day = (byte) today.getDayOfMonth();
		}
		if( scheduleItem.schedule_type != ScheduleType.SCH_WEEK ) {				// 매주 N요일 업음
			if( day_of_week == Calendar.SUNDAY ) scheduleItem.week_sun = 1;
			else if( day_of_week == Calendar.MONDAY ) scheduleItem.week_mon = 1;
			else if( day_of_week == Calendar.TUESDAY ) scheduleItem.week_tue = 1;
			else if( day_of_week == Calendar.WEDNESDAY ) scheduleItem.week_wed = 1;
			else if( day_of_week == Calendar.THURSDAY ) scheduleItem.week_thu = 1;
			else if( day_of_week == Calendar.FRIDAY ) scheduleItem.week_fri = 1;
			else if( day_of_week == Calendar.SATURDAY ) scheduleItem.week_sat = 1;
		}

		// All-day items get the current hour and minute on both dates. Timed period or repeat
		// items pass only the time to end_date through copyTimeFrom, while other timed types get
		// end_date equal to target_date.
		if( scheduleItem.time_type == TimeType.TIME_ALLDAY ) {		// 종일타입인경우.
			scheduleItem.target_date.wHour = (short)today.getHour();
			scheduleItem.target_date.wMinute = (short)today.getMinute();
			scheduleItem.end_date.wHour = scheduleItem.target_date.wHour;
			scheduleItem.end_date.wMinute = scheduleItem.target_date.wMinute;
		}
		else if( scheduleItem.time_type == TimeType.TIME_TARGET ) {
			if( scheduleItem.schedule_type == ScheduleType.SCH_PERIOD || scheduleItem.schedule_type == ScheduleType.SCH_REPEAT )
				scheduleItem.end_date.copyTimeFrom(scheduleItem.target_date);
			else
				scheduleItem.end_date.copyValueFrom(scheduleItem.target_date);
		}

		// An anniversary's end equals its start, applied after the time handling.
		if( scheduleItem.schedule_type == ScheduleType.SCH_ANNIVERSARY ) {
			scheduleItem.end_date.copyValueFrom(scheduleItem.target_date);
		}

		// Snapshot taken after these adjustments so they do not count as user edits.
		originalScheduleItem.copyValueFrom(scheduleItem);

		editMode = true;
	}
}
