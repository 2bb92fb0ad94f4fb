/*
 * Lets the user choose a reminder time for the memo held by CommonUtility.getMemoItem(), editing
 * one shared selectedDate in two ways. Quick buttons add fixed amounts to selectedDate, and five
 * wheels set its year, month, day, hour and minute. onCreateView loads the stored time; if none is
 * stored, it starts from now with OK disabled. A two-leg slide animation swaps the button rows for
 * the wheels and back, and setupWheels re-syncs the wheels each time they open. OK writes the
 * chosen time back through CommonUtility.setMemoItem, and the dialog callbacks either reset the
 * choice to now or clear the stored time.
 */
package com.evmevik.smemoFree.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.evmevik.smemoFree.R;
import com.evmevik.smemoFree.activity.MainActivity;
import com.evmevik.smemoFree.data.MemoItem;
import com.evmevik.smemoFree.debug.Log;
import com.evmevik.smemoFree.layout.TitleLayout;
import com.evmevik.smemoFree.layout.wheel.OnWheelChangedListener;
import com.evmevik.smemoFree.layout.wheel.OnWheelScrollListener;
import com.evmevik.smemoFree.layout.wheel.WheelView;
import com.evmevik.smemoFree.layout.wheel.adapters.NumericWheelAdapter;
import com.evmevik.smemoFree.util.CommonUtility;
import com.evmevik.smemoFree.util.TimeUtil;
import com.evmevik.smemoFree.util.ToastUtility;

import java.util.Calendar;
import java.util.Date;

/**
 * 메모의 시간 정보를 입력하는 프래그먼트 화면
 *
 */
public class MemoTimeFragment extends Fragment implements ISMemoFragment, CustomDialogFragment.CustomDialogListener {
	private static final String TAG = "MemoTimeFragment";
	
	private MainActivity activity = null;
	private ViewGroup rootView = null;
	private CustomDialogFragment dialogFragment;

	private TextView dateText;
	private TextView timeText;
	private TitleLayout titleLayout;
	private RelativeLayout settingLayout;
	private LinearLayout timePickerLayout;
	private RelativeLayout timePickerFocusLayout;
	private ImageView deleteIcon;
	/**
	 * True while the wheel picker is showing; it changes only at the end of the second slide leg,
	 * not when the toggle is tapped.
	 */
	private boolean timePickerVisible;
	/**
	 * Set by a positive answer to the reset dialog; while true, the quick buttons do not change
	 * selectedDate.
	 */
	private boolean timeMemoReset;
	/**
	 * The one value every control edits and OK saves; it stays null until onCreateView calls
	 * setSelectedDate, so no listener may run before that.
	 */
	private Date selectedDate;
	
	/**
	 * Year of wheel item 0, recomputed from the clock on every setupWheels call, so wheel index
	 * plus baseYear gives the calendar year.
	 */
	private int baseYear;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Casts without a check, so this fragment can only be hosted by MainActivity.
		activity = (MainActivity) getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "[onCreateView] ");
		
		rootView = (ViewGroup) inflater.inflate(R.layout.fragment_memo_time, container, false);
		settingLayout = (RelativeLayout) rootView.findViewById(R.id.time_setting_layout);
		timePickerLayout = (LinearLayout) rootView.findViewById(R.id.time_setting_timepicker_layout);
		timePickerFocusLayout = (RelativeLayout) rootView.findViewById(R.id.time_setting_timepicker_focus_layout);
		dateText = (TextView) rootView.findViewById(R.id.time_current_date_textview);
		dateText.setTypeface(CommonUtility.getLightTypeface());
		timeText = (TextView) rootView.findViewById(R.id.time_current_time_textview);
		timeText.setTypeface(CommonUtility.getTypeface());

		deleteIcon = (ImageView) rootView.findViewById(R.id.time_current_delete_icon);
		// Resets the choice to now. The default-colour and disabled-OK lines must follow
		// setSelectedDate, because that call always applies the active look and enables OK.
		deleteIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelectedDate(new Date());
				
				deleteIcon.setVisibility(View.GONE);
				dateText.setTextColor(getResources().getColor(R.color.time_text_default_color));
				timeText.setTextColor(getResources().getColor(R.color.time_text_default_color));
				titleLayout.getOKButton().setEnabled(false);
				// Only an open picker is re-synced; a closed one is rebuilt by setupWheels when
				// the slide animation opens it.
				if(timePickerVisible) {
					setupWheels();
				}
			}
		});
		
		titleLayout = (TitleLayout) rootView.findViewById(R.id.time_title);
		titleLayout.setTitle(TitleLayout.TITLE.MEMO_TIME);
		titleLayout.setBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.onBackPressed();
			}
		});
		titleLayout.setOkClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Refuses to save when TimeUtil's minute comparison against now is zero or
				// negative, so only a time ahead of now is stored.
				if(TimeUtil.getMinuteComparePastTimeFromNow(selectedDate.getTime()) <= 0) {
					ToastUtility.show(activity, getString(R.string.toast_time_memo_error));
					return;
				}
				// Saves the creation time (now) and the selected time; the other arguments are
				// passed as -1 or null.
				CommonUtility.setMemoItem(-1, null, null, null, null, -1, -1, -1, null, new Date().getTime(), selectedDate.getTime(), null);
				activity.onBackPressed();
			}
		});
		ImageView deleteBtn = (ImageView) rootView.findViewById(R.id.time_setting_delete_btn);
		deleteBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Any dialog this fragment already opened is dismissed first, so only one of its
				// dialogs is shown at a time.
				if(dialogFragment != null) {
					dialogFragment.dismiss();
				}
				// 메모 시간 삭제 확인 다이얼로그
				dialogFragment = CustomDialogFragment.newInstance(CustomDialogFragment.TYPE_DELETE_TIME_MEMO, null);
				dialogFragment.show(getFragmentManager(), String.valueOf(CustomDialogFragment.TYPE_DELETE_TIME_MEMO));
			}
		});
		
		// This must come after dateText, timeText, deleteIcon and titleLayout are found, because
		// setSelectedDate touches all four.
		MemoItem memoItem = CommonUtility.getMemoItem();
		
		// A stored value of -1 or 0 counts as no time; the delete path writes 0.
		if(memoItem.getTimeMemo() == -1 || memoItem.getTimeMemo() == 0) {
			setSelectedDate(new Date());
			deleteIcon.setVisibility(View.GONE);
			dateText.setTextColor(getResources().getColor(R.color.time_text_default_color));
			timeText.setTextColor(getResources().getColor(R.color.time_text_default_color));
			titleLayout.getOKButton().setEnabled(false);
			deleteBtn.setVisibility(View.GONE);
		} else {
			setSelectedDate(new Date(CommonUtility.getMemoItem().getTimeMemo()));
			
			// Runs 500 ms after the view is built, and showPastTimeDialog opens the reset dialog
			// only if the stored time is already before now.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					showPastTimeDialog();
				}
			}, 500);
			
			deleteBtn.setVisibility(View.VISIBLE);
		}
		
		// Each new view starts with the wheels hidden and no reset pending; the delayed dialog
		// above runs after this, so its answer is not cleared.
		resetFlags();
		
		setupTimeButtons();
		setupDateButtons();
		
		TextView selectBtn = (TextView) rootView.findViewById(R.id.time_setting_select_btn);
		selectBtn.setTypeface(CommonUtility.getTypeface());
		selectBtn.setOnClickListener(pickerToggleListener);
		// The wheels are filled even while hidden, so their items already match selectedDate.
		setupWheels();
		
		return rootView;
	}
	
	/**
	 * 선택된 시간이 지난 시간일 경우 사용자에게 메시지를 표시(리셋 여부)
	 *
	 */
	private boolean showPastTimeDialog() {
		// Uses a strict < 0, unlike the OK check's <= 0, so a time in the current minute does not
		// trigger the reset dialog.
		if(TimeUtil.getMinuteComparePastTimeFromNow(selectedDate.getTime()) < 0) {
			if(dialogFragment != null) {
				dialogFragment.dismiss();
			}
			// 시간 메모 리셋 확인 다이얼로그
			dialogFragment = CustomDialogFragment.newInstance(CustomDialogFragment.TYPE_RESET_TIME_MEMO, null);
			dialogFragment.show(getFragmentManager(), String.valueOf(CustomDialogFragment.TYPE_RESET_TIME_MEMO));
			return true;
		}
		
		return false;
	}
	
	/**
	 * 선택된 시간이 지났는지에 따라 표시 색상과 확인 버튼 상태를 갱신한다.
	 *
	 */
	private void updateTimeState() {
		if(TimeUtil.getMinuteComparePastTimeFromNow(selectedDate.getTime()) <= 0) {
			titleLayout.getOKButton().setEnabled(false);
			deleteIcon.setVisibility(View.GONE);
			dateText.setTextColor(getResources().getColor(R.color.time_text_default_color));
			timeText.setTextColor(getResources().getColor(R.color.time_text_default_color));
		} else {
			titleLayout.getOKButton().setEnabled(true);
			deleteIcon.setVisibility(View.VISIBLE);
			dateText.setTextColor(getResources().getColor(R.color.time_text_color));
			timeText.setTextColor(getResources().getColor(R.color.time_text_color));
		}
	}
	
	/**
	 * 슬라이드 애니메이션을 생성한다.
	 * 내려가는 애니메이션이 끝나면 버튼 영역과 타임피커 영역을 전환하고(타임피커를 열 때는 setupWheels로 초기화)
	 * 다시 올라오는 애니메이션을 시작한다.
	 *
	 */
    private TranslateAnimation createSlideAnimation(final int fromY, final int toY) {
		
		// Moves only vertically, over 300 ms. A call with fromY 0 is the slide-down leg, and its
		// end starts the slide-up leg from the dimension offset back to 0.
		TranslateAnimation animation = new TranslateAnimation(0, 0, fromY, toY);
		animation.setDuration(300);
		animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				settingLayout.clearAnimation();
				// The dimension time_setting_layout_animation must be nonzero. Otherwise the
				// slide-up leg also starts at 0, is taken for a slide-down leg, and the layouts
				// swap again.
				if(fromY == 0) {
					LinearLayout layout2 = (LinearLayout) rootView.findViewById(R.id.time_setting_time_layout);
					LinearLayout layout3 = (LinearLayout) rootView.findViewById(R.id.time_setting_date_layout);
					if(timePickerVisible) {
						layout2.setVisibility(View.VISIBLE);
						layout3.setVisibility(View.VISIBLE);
						timePickerLayout.setVisibility(View.INVISIBLE);
						timePickerFocusLayout.setVisibility(View.INVISIBLE);
					} else {
						layout2.setVisibility(View.GONE);
						layout3.setVisibility(View.GONE);
						timePickerLayout.setVisibility(View.VISIBLE);
						timePickerFocusLayout.setVisibility(View.VISIBLE);
						// Opening the picker re-reads selectedDate, so changes made with the quick
						// buttons show on the wheels.
						setupWheels();
					}
					settingLayout.clearAnimation();
					// The slide-up leg starts at the offset where the slide-down leg ended, so the
					// settings block rises from below back into place.
					int To2 = getResources().getDimensionPixelSize(R.dimen.time_setting_layout_animation);
					TranslateAnimation translation = createSlideAnimation(To2, 0);
					settingLayout.startAnimation(translation);
				} else {
					// The flag is read from the picker's real visibility after both legs end, so
					// it always matches what is on screen.
					timePickerVisible = timePickerLayout.getVisibility() == View.VISIBLE;
				}
			}
		});
		
		return animation;
	}
	
    /**
     * 타임피커 영역과 시간 선택 영역을 토글하는 리스너
     * 
     */
	private View.OnClickListener pickerToggleListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int To = 0;
			// Starts only the slide-down leg; createSlideAnimation chains the swap and the
			// slide-up leg from its end callback.
			TranslateAnimation translation = createSlideAnimation(To, getResources().getDimensionPixelSize(R.dimen.time_setting_layout_animation));
			settingLayout.startAnimation(translation);
		}
	};
	
	/**
	 * 일시 설정시 일/주/개월 단위 버튼을 새로 세팅시켜주는 메서드
	 * 
	 *
	 */
	private void setupDateButtons() {
		int[] img = {
			R.drawable.btn_day_one,
			R.drawable.btn_day_seven,
			R.drawable.btn_month_one
		};
		
		String[] textArray = getResources().getStringArray(R.array.memo_date_setting);
		
		LinearLayout dateLayout = (LinearLayout) rootView.findViewById(R.id.time_setting_date_layout);
		RelativeLayout element;

		// The layout may hold at most three children, the size of img, and no more than the string
		// array holds; a child index past either throws.
		for(int idx=0; idx<dateLayout.getChildCount(); idx++) {
			element = (RelativeLayout) dateLayout.getChildAt(idx);
			element.setOnClickListener(dateClickListener);
			element.setTag(String.valueOf(idx));
			ImageView image = (ImageView) element.findViewById(R.id.item_date_setting_image);
			image.setBackgroundResource(img[idx]);
			TextView text = (TextView) element.findViewById(R.id.item_date_setting_textview);
			text.setTypeface(CommonUtility.getTypeface());
			text.setText(textArray[idx]);
		}
	}
	
    /**
     * 일/주/개월 단위 버튼이 눌릴 경우 선택된 시간으로 현재 시간을 세팅하는 리스너
     * 
     */
	private View.OnClickListener dateClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Vibrator vibrator = (Vibrator)activity.getSystemService(activity.VIBRATOR_SERVICE);
			vibrator.vibrate(50);	
			// The tag set in setupDateButtons is the button index as a string, which picks the
			// case below.
			int pos = Integer.valueOf((String) v.getTag());
			
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(selectedDate);
			
			// Calendar.add moves higher fields and clamps the day. For example, the 31st plus one
			// month in a month with 30 days gives the 30th, and plus one day gives the 1st of the
			// next month at the same clock time.
			switch(pos) {
				case 0 :	// Day
					calendar.add(Calendar.DATE, 1);
					break;
				case 1 :	// Week
					calendar.add(Calendar.DATE, 7);
					break;
				case 2 :	// Month
					calendar.add(Calendar.MONTH, 1);
					break;
			}
			
			// While a reset is pending, the computed calendar is dropped, and the reset dialog is
			// shown again only if selectedDate is still before now.
			if(timeMemoReset) {
				showPastTimeDialog();
			} else {
				setSelectedDate(calendar.getTime());
			}
		}
	};
	
	/**
	 * 시간 설정시 분/시 단위 버튼을 새로 세팅시켜주는 메서드
	 * 
	 *
	 */
	private void setupTimeButtons() {
		int[] img = {
			R.drawable.btn_time_thirty_m,
			R.drawable.btn_time_one_h,
			R.drawable.btn_time_three_h,
			R.drawable.btn_time_ten_h
		};
		
		String[] textArray = getResources().getStringArray(R.array.memo_time_setting);
		
		LinearLayout dateLayout = (LinearLayout) rootView.findViewById(R.id.time_setting_time_layout);
		RelativeLayout element;
		
		// The layout may hold at most four children, matching img and the string array, in the
		// order 30 minutes, 1, 3 and 10 hours.
		for(int idx=0; idx<dateLayout.getChildCount(); idx++) {
			element = (RelativeLayout) dateLayout.getChildAt(idx);
			element.setOnClickListener(timeClickListener);
			element.setTag(String.valueOf(idx));
			ImageView image = (ImageView) element.findViewById(R.id.item_time_image);
			image.setBackgroundResource(img[idx]);
			TextView text = (TextView) element.findViewById(R.id.item_time_textview);
			text.setTypeface(CommonUtility.getTypeface());
			text.setText(textArray[idx]);
		}
	}
	
    /**
     * 분/시 단위 버튼이 눌린 경우 선택된 시간정보로 현재 시간를 세팅하는 리스너
     * 
     */
	private View.OnClickListener timeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Vibrator vibrator = (Vibrator)activity.getSystemService(activity.VIBRATOR_SERVICE);
			vibrator.vibrate(50);	
			int pos = Integer.valueOf((String) v.getTag());
			
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(selectedDate);
			
			// Adding HOUR counts elapsed hours and carries into the date. For example, 22:45 plus
			// 3 hours gives 01:45 on the next day. An index with no case leaves the time
			// unchanged.
			switch(pos) {
				case 0 :	// 30 minutes
					calendar.add(Calendar.MINUTE, 30);
					break;
				case 1 :	// 1 hour
					calendar.add(Calendar.HOUR, 1);
					break;
				case 2 :	// 3 hour
					calendar.add(Calendar.HOUR, 3);
					break;
				case 3 :	// 10 hour
					calendar.add(Calendar.HOUR, 10);
					break;
			}
			
			// Same rule as the date buttons: a pending reset blocks the change.
			if(timeMemoReset) {
				showPastTimeDialog();
			} else {
				setSelectedDate(calendar.getTime());
			}
		}
	};
	
	/**
	 * 변경된 시간 정보를 설정 및 화면에 TextView에 세팅하는 메서드
	 * 
	 * @param date	설정 및 표시할 정보 
	 * 
	 */
	private void setSelectedDate(Date date) {
		// Besides storing the date and refreshing both texts, this always shows the delete icon,
		// applies the active colour and enables OK. Callers that want the idle look must undo this
		// afterwards.
		selectedDate = date;
		dateText.setText(TimeUtil.getSimpleDateType2Format(date));
		timeText.setText(TimeUtil.getTimeFormat(date));
		deleteIcon.setVisibility(View.VISIBLE);
		dateText.setTextColor(getResources().getColor(R.color.time_text_color));
		timeText.setTextColor(getResources().getColor(R.color.time_text_color));
		titleLayout.getOKButton().setEnabled(true);
	}
	
    /**
     * 시간 선택시 보여지는 타임피커(Wheel)을 세팅하고, 현재 선택된 시간으로 세팅
     * 
     */
	 private void setupWheels() {
		 Calendar currentCalendar = Calendar.getInstance();
		 currentCalendar.setTime(new Date());
		 // Taken from the clock, not selectedDate, so the year wheel never offers a year before
		 // the current one.
		 baseYear = currentCalendar.get(Calendar.YEAR);
		 
		 Calendar calendar = Calendar.getInstance();
		 calendar.setTime(selectedDate);
		 
		 // year
		 WheelView wheel = (WheelView) rootView.findViewById(R.id.wheel_year);
		 wheel.setVisibleItems(5);
		 wheel.setWheelBackground(0);
		 wheel.setWheelForeground(R.drawable.wheel_val_holo);
		 // The range runs from this year up to 100 years past the selected year. If the current
		 // year is Y and the selected year is Y+1, the range is Y to Y+101 and the current item is
		 // 1. A selected year before Y would give a negative index.
		 wheel.setViewAdapter(new NumericWheelAdapter(activity, baseYear, calendar.get(Calendar.YEAR) + 100));
		 wheel.setCurrentItem(calendar.get(Calendar.YEAR) - baseYear);
		 wheel.setTextSize(getResources().getDimensionPixelSize(R.dimen.time_picker_default_text),
				 getResources().getDimensionPixelSize(R.dimen.time_picker_focus_text));
		 wheel.addChangingListener(changeListener);
		 wheel.addScrollingListener(scrollListener);
		 wheel.setTag("year");
		 
		 // month
		 wheel = (WheelView) rootView.findViewById(R.id.wheel_month);
		 wheel.setVisibleItems(5);
		 wheel.setWheelBackground(0);
		 wheel.setWheelForeground(R.drawable.wheel_val_holo);
		 wheel.setViewAdapter(new NumericWheelAdapter(activity, 1, 12, "%02d"));
		 // Calendar.MONTH is 0-based, so item 0 shows "01" and item 11 shows "12".
		 wheel.setCurrentItem(calendar.get(Calendar.MONTH));
		 wheel.setTextSize(getResources().getDimensionPixelSize(R.dimen.time_picker_default_text),
				 getResources().getDimensionPixelSize(R.dimen.time_picker_focus_text));
		 wheel.setCyclic(true);
		 wheel.addChangingListener(changeListener);
		 wheel.addScrollingListener(scrollListener);
		 wheel.setTag("month");
		  
		 // day
		 wheel = (WheelView) rootView.findViewById(R.id.wheel_day);
		 wheel.setVisibleItems(5);
		 wheel.setWheelBackground(0);
		 wheel.setWheelForeground(R.drawable.wheel_val_holo);
		 wheel.setViewAdapter(new NumericWheelAdapter(activity, 1, 31, "%02d"));
		 // This wheel always has 31 items whatever the month; the change listener handles days
		 // that do not exist.
		 wheel.setCurrentItem(calendar.get(Calendar.DATE) - 1);
		 wheel.setTextSize(getResources().getDimensionPixelSize(R.dimen.time_picker_default_text),
				 getResources().getDimensionPixelSize(R.dimen.time_picker_focus_text));
		 wheel.setCyclic(true);
		 wheel.addChangingListener(changeListener);
		 wheel.addScrollingListener(scrollListener);
		 wheel.setTag("day");
		  
		 // hour
		 wheel = (WheelView) rootView.findViewById(R.id.wheel_hour);
		 wheel.setVisibleItems(5);
		 wheel.setWheelBackground(0);
		 wheel.setWheelForeground(R.drawable.wheel_val_holo);
		 wheel.setViewAdapter(new NumericWheelAdapter(activity, 0, 23, "%02d"));
		 wheel.setCurrentItem(calendar.get(Calendar.HOUR_OF_DAY));
		 wheel.setTextSize(getResources().getDimensionPixelSize(R.dimen.time_picker_default_text),
				 getResources().getDimensionPixelSize(R.dimen.time_picker_focus_text));
		 wheel.setCyclic(true);
		 wheel.addChangingListener(changeListener);
		 wheel.addScrollingListener(scrollListener);
		 wheel.setTag("hour");
		  
		 // min
		 wheel = (WheelView) rootView.findViewById(R.id.wheel_min);
		 wheel.setVisibleItems(5);
		 wheel.setWheelBackground(0);
		 wheel.setWheelForeground(R.drawable.wheel_val_holo);
		 wheel.setViewAdapter(new NumericWheelAdapter(activity, 0, 59, "%02d"));
		 wheel.setCurrentItem(calendar.get(Calendar.MINUTE));
		 wheel.setTextSize(getResources().getDimensionPixelSize(R.dimen.time_picker_default_text),
				 getResources().getDimensionPixelSize(R.dimen.time_picker_focus_text));
		 wheel.setCyclic(true);
		 wheel.addChangingListener(changeListener);
		 wheel.addScrollingListener(scrollListener);
		 wheel.setTag("min");
	}
	
	OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
		
		@Override
		public void onScrollingStarted(WheelView wheel) {
			
		}
		
		@Override
		public void onScrollingFinished(WheelView wheel) {
			// Copies selectedDate unchanged into setSelectedDate, because the change listener
			// updates only the field; this refreshes the texts and styling once scrolling stops.
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(selectedDate);
			setSelectedDate(calendar.getTime());
		}
	};
	
	private OnWheelChangedListener changeListener = new OnWheelChangedListener() {
		
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			Log.d(TAG, wheel.getTag() + "OnWheelChangedListener : oldValue : "	+ oldValue + " newValue : " + newValue);
			
			String tag = (String) wheel.getTag();
			
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(selectedDate);
			// Month and day before the edit, compared below to decide whether another wheel must
			// follow.
			int tempMonth = calendar.get(Calendar.MONTH);
			int tempDate = calendar.get(Calendar.DATE);
			
			
			if("year".equals(tag)) {
				// Turns the wheel index back into a year; index 2 with baseYear Y gives Y+2.
				calendar.set(Calendar.YEAR, baseYear + newValue);
			} else if("month".equals(tag)) {
				// The day is set to 1 before the month changes, so a day like 31 cannot spill into
				// the following month when the new month is shorter.
				calendar.set(Calendar.DATE, 1);
				calendar.set(Calendar.MONTH, newValue);
				// Puts back the old day, clamped to the new month's length. For example, day 31
				// moved into a 30-day month becomes 30.
				calendar.set(Calendar.DATE, Math.min(tempDate, calendar.getActualMaximum(Calendar.DATE)));
			} else if("day".equals(tag)) {
				// Calendar is lenient here: day 31 in a 30-day month becomes the 1st of the next
				// month, which the month check below detects.
				calendar.set(Calendar.DATE, newValue + 1);
			} else if("hour".equals(tag)) {
				calendar.set(Calendar.HOUR_OF_DAY, newValue);
			} else if("min".equals(tag)) {
				calendar.set(Calendar.MINUTE, newValue);
			}
			
			selectedDate = calendar.getTime();
			
			// 일 변경으로 월이 넘어가거나, 월 변경으로 일이 바뀐 경우(짧은 달) 다른 휠을 맞춰준다
			if("day".equals(tag)) {
				// If the chosen day rolled into another month, the month wheel is moved to it, so
				// the two wheels agree.
				calendar.setTime(selectedDate);
				if(tempMonth != calendar.get(Calendar.MONTH)) {
					WheelView month = (WheelView) rootView.findViewById(R.id.wheel_month);
					month.setCurrentItem(calendar.get(Calendar.MONTH));
					month.invalidateWheel(false);
				}
			} else if("month".equals(tag)) {
				calendar.setTime(selectedDate);
				// If the month change clamped the day (31 to 30 above), the day wheel is moved to
				// item 29 to match.
				if(tempDate != calendar.get(Calendar.DATE)) {
					WheelView day = (WheelView) rootView.findViewById(R.id.wheel_day);
					day.setCurrentItem(calendar.get(Calendar.DATE) - 1);
					day.invalidateWheel(false);
				}
			}
		}
	};
	
	@Override
	public void onDetectorKeyboard(boolean showing) {
		
	}
	
	@Override
	public void onResult(String key, String value) {
		
	}
	
	@Override
	public void onResume() {
		// Touch input on the host activity is switched back on each time this screen resumes.
		activity.setTouchDisable(false);
		super.onResume();
	}
	
	@Override
	public void dismiss() {
		// Closes only the dialog this fragment last opened, if any.
		if(dialogFragment != null)
			dialogFragment.dismiss();
	}
	
	@Override
	public boolean onBackPressed() {
		return false;
	}
	
	@Override
	public void onDialogPositiveClick(DialogFragment dialog, int type, String data) {
		if(type == CustomDialogFragment.TYPE_RESET_TIME_MEMO) {
			Log.d(TAG, "onDialogPositiveClick TYPE_RESET_TIME_MEMO");
			// Only the reset dialog sets the flag. A positive answer to the delete dialog changes
			// nothing here.
			timeMemoReset = true;
		}
	}

	@Override
	public void onDialogNegativeClick(DialogFragment dialog, int type, String data) {
		if(type == CustomDialogFragment.TYPE_RESET_TIME_MEMO) {
			// A negative answer to the reset dialog drops the past time, restarts from now and
			// shows the idle look with OK disabled. The order matters for the same reason as in
			// the delete-icon handler.
			timeMemoReset = false;
			
			setSelectedDate(new Date());
			
			deleteIcon.setVisibility(View.GONE);
			dateText.setTextColor(getResources().getColor(R.color.time_text_default_color));
			timeText.setTextColor(getResources().getColor(R.color.time_text_default_color));
			titleLayout.getOKButton().setEnabled(false);
		} else if(type == CustomDialogFragment.TYPE_DELETE_TIME_MEMO) {
			// For the delete dialog, this negative callback is the branch that writes 0 for both
			// time values, which onCreateView later reads as no time set, and then leaves the
			// screen.
			CommonUtility.setMemoItem(-1, null, null, null, null, -1,
					-1, -1, null, 0, 0, null);			
			activity.onBackPressed();
		}
	}
	
	private void resetFlags() {
		timeMemoReset = false;
		timePickerVisible = false;
	}
}
