/*
 * Drives a screen that edits one schedule item held in scheduleItem, which comes from the base
 * class along with originalScheduleItem, editMode and the dialog fields. onCreateView builds four
 * date and time picker dialogs from the item's current start and end, then initViews finds
 * eighteen row layouts, stores them in itemViews by fixed index and binds each row's widgets so
 * that their listeners write straight into scheduleItem. updateItemVisibility then picks which
 * rows to show from time_type and schedule_type, and it runs again when either spinner changes.
 * onDateSet and onTimeSet keep the start no later than the end and refresh every button that shows
 * either value. On save, isValid copies the text in, normalizes dates and fields by type, and
 * hands off to validateSchedule, which may reject the item or set its valid flag to 0.
 */
package com.evmevik.smemoFree.fragment;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.evmevik.smemoFree.R;
import com.evmevik.smemoFree.debug.Log;
import com.evmevik.smemoFree.layout.BackPressedEditText;
import com.evmevik.smemoFree.layout.TitleLayout;
import com.evmevik.smemoFree.schedule.AlertType;
import com.evmevik.smemoFree.schedule.CheckSpinnerAdapter;
import com.evmevik.smemoFree.schedule.IconListAdapter;
import com.evmevik.smemoFree.schedule.PreAlertListAdapter;
import com.evmevik.smemoFree.schedule.ScheduleItem;
import com.evmevik.smemoFree.schedule.ScheduleType;
import com.evmevik.smemoFree.schedule.ScheduleTypeListAdapter;
import com.evmevik.smemoFree.schedule.SqlDateTime;
import com.evmevik.smemoFree.schedule.TimeType;
import com.evmevik.smemoFree.schedule.TimeTypeListAdapter;
import com.evmevik.smemoFree.session.Member;
import com.evmevik.smemoFree.util.CommonUtility;
import com.evmevik.smemoFree.util.ToastUtility;

import java.time.LocalDateTime;

/**
 * Registers itself as both picker listener types, so all four dialogs call the same onDateSet and
 * onTimeSet. Those methods tell start from end in two ways: by comparing the DatePicker instance,
 * or by reading the pickingStartTime flag.
 */
public class AddScheduleFragment extends AddScheduleBaseFragment implements ISMemoFragment, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
    private static final String TAG = "AddScheduleFragment";
    /**
     * Row layouts found in initViews. Each one is also stored in itemViews at the matching index
     * constant, and that array is what updateItemVisibility and the touch handling work on.
     */
    LinearLayout setScheduleTextLayout;
    LinearLayout setTimeTypeLayout;
    LinearLayout setPreAlertLayout;
    LinearLayout setPeriodDatetimeLayout;
    LinearLayout setDateDateLayout;
    LinearLayout setDateLayout;
    LinearLayout setTimeTimeLayout;
    LinearLayout setTimeLayout;
    LinearLayout setDateTimeLayout;
    LinearLayout setScheduleTypeLayout;
    LinearLayout setIconDoneLayout;
    LinearLayout setAutoDeleteLayout;
    LinearLayout setDdayLayout;
    LinearLayout setWeeksLayout;
    LinearLayout setTargetMonthDayLayout;
    LinearLayout setTargetWeekLayout;
    LinearLayout setRepeatLayout;
    LinearLayout setHolidayLayout;
    /**
     * Root of the inflated layout, set in onCreateView. initViews searches it for every row.
     */
    private ViewGroup rootView = null;
    /**
     * Set to true only at the end of initViews, once the buttons, pre-alert spinner and pickers
     * that updateItemVisibility and clampEndDate touch exist. Until then a visibility update
     * returns without doing anything.
     */
    private boolean viewsInitialized = false;
    private TitleLayout titleLayout;
    private BackPressedEditText scheduleTextInput;
    private BackPressedEditText repeatInput;
    /**
     * Created in bindPreAlert. updateItemVisibility switches the adapter between its long and
     * short pre-alert lists and can reset the spinner's selection.
     */
    PreAlertListAdapter preAlertAdapter = null;
    Spinner preAlertSpinner = null;
    /**
     * Another reference to this fragment as a date listener. The pickers in onCreateView are given
     * this directly.
     */
    final DatePickerDialog.OnDateSetListener dateSetListener = this;
    /**
     * Each dialog is built once in onCreateView and reused. A button click loads the current value
     * into it before show(), and clampEndDate and the picker callbacks push corrected values back
     * so the next opening starts from them.
     */
    DatePickerDialog startDatePicker = null;
    TimePickerDialog startTimePicker = null;
    DatePickerDialog endDatePicker = null;
    TimePickerDialog endTimePicker = null;
    /**
     * Alert on/off checkbox in the time-type row. Its label switches between push and PC text in
     * updateItemVisibility.
     */
    CheckBox alertMethodCheck;
    /**
     * The same start or end value appears on several buttons, one per row layout. The refreshStart
     * and refreshEnd helpers update all copies together, so whichever row is visible shows the
     * current value.
     */
    Button startDateButton;
    Button endDateButton;
    Button startTimeButton;
    Button endTimeButton;
    Button dateDateStartButton;
    Button dateDateEndButton;
    Button timeTimeStartButton;
    Button timeTimeEndButton;
    Button dateStartButton;
    Button timeStartButton;
    Button dateTimeStartDateButton;
    Button dateTimeStartTimeButton;
    /**
     * Set to true when the user picks a start or end value, and set to true up front in edit mode
     * inside onCreateView.
     */
    boolean startChanged = false;
    boolean endChanged = false;
    /**
     * Each time button sets this flag before showing its dialog. onTimeSet reads it to decide
     * whether target_date or end_date changed, because it does not compare TimePicker instances.
     */
    boolean pickingStartTime = true;
    /**
     * Decided once in onCreateView by comparing a value computed from today's date against a fixed
     * threshold. It is combined with isSuportNotify to pick the alert checkbox label.
     */
    boolean pushAlertSupported = false;
    ///////////////////[index in itemViews]///////////////////
    int indexScheduleText = 0;
    /**
     * Fixed positions 0 to 17 in itemViews. The array length 18 is written out in initViews and
     * updateItemVisibility, so adding a row means changing both places and adding an index here.
     */
    int indexTimeType = 1;
    int indexPreAlert = 2;
    int indexPeriodDatetime = 3;
    int indexDateDate = 4;
    int indexDate = 5;
    int indexTimeTime = 6;
    int indexTime = 7;
    int indexDateTime = 8;
    int indexScheduleType = 9;
    int indexIconDone = 10;
    int indexAutoDelete = 11;
    int indexDday = 12;
    int indexWeeks = 13;
    int indexTargetMonthDay = 14;
    int indexTargetWeek = 15;
    int indexRepeat = 16;
    int indexHoliday = 17;
    private Member member;
    /**
     * Previous spinner values. A selection callback refreshes visibility only when the mapped
     * value really changed, which skips the callback the spinner fires for its initial
     * setSelection.
     */
    private int lastTimeType;
    private int lastScheduleType;
    /**
     * Pointer position recorded on ACTION_DOWN. The move branch compares later positions with it
     * against a 9-pixel threshold.
     */
    private float touchStartX;
    private float touchStartY;
    private ViewGroup[] itemViews;
    /**
     * Index of the row that is currently highlighted, or -1 when none is. onCreateView sets it to
     * -1, and the up, cancel and move branches go back to -1 when they clear the highlight.
     */
    private int touchedIndex;
    /**
     * Attached to rows by bindItemView. It paints a row with the pressed color on down and
     * restores the normal color on up, on cancel, or when the pointer leaves the row. It returns
     * true for every event, so each touch is consumed here.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Relies on the ItemHolder that bindItemView stores as the row's tag. The holder's
            // position is the row's index in itemViews.
            ItemHolder holder = (ItemHolder) view.getTag();
            int selectedPosition = holder.position;
            Log.d(TAG, "onTouch : selectedPosition : " + selectedPosition);
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                Rect r = new Rect();
                // A press inside the rectangle reported by the close icon's getFocusedRect is
                // consumed without starting a highlight, so touchedIndex stays as it was.
                holder.closeImage.getFocusedRect(r);
                if (r.contains((int) event.getX(), (int) event.getY())) {
                    return true;
                }
                touchedIndex = selectedPosition;
                touchStartX = event.getX();
                touchStartY = event.getY();
                // The schedule-text and time-type rows are tracked but never painted with the
                // pressed color.
                if (touchedIndex != indexScheduleText && touchedIndex != indexTimeType) {
                    holder.itemView.setBackgroundColor(getResources().getColor(R.color.item_setting_bg_press));
                }
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                // No row is being tracked, so there is nothing to restore.
                if (touchedIndex < 0)
                    return true;
                holder.itemView.setBackgroundColor(getResources().getColor(R.color.item_setting_bg_nor));
                touchedIndex = -1;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                if (touchedIndex < 0)
                    return true;
                holder.itemView.setBackgroundColor(getResources().getColor(R.color.item_setting_bg_nor));
                touchedIndex = -1;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (touchedIndex < 0)
                    return true;
                // While the pointer stays inside the row's own rectangle, the highlight is kept.
                Rect r = new Rect();
                view.getFocusedRect(r);
                if (r.contains((int) event.getX(), (int) event.getY()))
                    return true;
                // This line is reached only when the pointer is outside the rectangle, so the
                // first clause already holds and the highlight is always cleared here.
                if (!r.contains((int) event.getX(), (int) event.getY())
                        || Math.abs(touchStartX - event.getX()) > 9 || Math.abs(touchStartY - event.getY()) > 9) {
                    // Restores the row recorded on ACTION_DOWN, looked up through itemViews,
                    // rather than the view that received this event.
                    holder = (ItemHolder) itemViews[touchedIndex].getTag();
                    holder.itemView.setBackgroundColor(getResources().getColor(R.color.item_setting_bg_nor));
                    touchedIndex = -1;
                }

            }
            return true;
        }
    };

    /**
     * Asks the input method manager to close the soft keyboard attached to the given field's
     * window.
     */
    private void hideKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) mMainActivity.getSystemService(Context.INPUT_METHOD_SERVICE); // 가상 키패드 Input Method Manager
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Builds a visibility value for rows indexPeriodDatetime through indexHoliday and applies them
     * at the end. The text and time-type rows are left alone, and the pre-alert row is set
     * directly. Example: TIME_TARGET with SCH_WEEK shows the pre-alert, time, weeks, schedule-type
     * and icon rows and hides every date row. ALLDAY with SCH_EVERYDAY shows no date or time row.
     */
    private void updateItemVisibility() {
        if (!viewsInitialized) {
            return;
        }

        // Slots below indexPeriodDatetime keep the default 0, but the final loop never applies
        // them.
        int[] visibility = new int[18];
        for (int i = indexPeriodDatetime; i < 18; ++i)
            visibility[i] = View.GONE; // otherwise
        visibility[indexScheduleType] = View.VISIBLE;
        visibility[indexIconDone] = View.VISIBLE;
        // For all-day items the pre-alert row becomes INVISIBLE, which keeps its space in the
        // layout, and only the date-only rows can appear.
        if (scheduleItem.time_type == TimeType.TIME_ALLDAY) {
            setPreAlertLayout.setVisibility(View.INVISIBLE);
            if (scheduleItem.schedule_type == ScheduleType.SCH_TARGET_DAY
                    || scheduleItem.schedule_type == ScheduleType.SCH_DDAY) {
                visibility[indexDate] = View.VISIBLE;
            }
            if (scheduleItem.schedule_type == ScheduleType.SCH_PERIOD
                    || scheduleItem.schedule_type == ScheduleType.SCH_REPEAT) {
                visibility[indexDateDate] = View.VISIBLE;
            }
        } else {
            // With a single target time, day-based types get a date plus time row, and period or
            // repeat types get a date range plus one time.
            if (scheduleItem.time_type == TimeType.TIME_TARGET) {
                setPreAlertLayout.setVisibility(View.VISIBLE);
                if (scheduleItem.schedule_type == ScheduleType.SCH_TARGET_DAY_ONE
                        || scheduleItem.schedule_type == ScheduleType.SCH_EVERYDAY
                        || scheduleItem.schedule_type == ScheduleType.SCH_WEEK
                        || scheduleItem.schedule_type == ScheduleType.SCH_TARGET_MONTH_DAY
                        || scheduleItem.schedule_type == ScheduleType.SCH_TARGET_MONTH_ORDER_WEEK) {
                    visibility[indexTime] = View.VISIBLE;
                } else if (scheduleItem.schedule_type == ScheduleType.SCH_TARGET_DAY
                        || scheduleItem.schedule_type == ScheduleType.SCH_DDAY) {
                    visibility[indexDateTime] = View.VISIBLE;
                } else if (scheduleItem.schedule_type == ScheduleType.SCH_PERIOD
                        || scheduleItem.schedule_type == ScheduleType.SCH_REPEAT) {
                    visibility[indexDateDate] = View.VISIBLE;
                    visibility[indexTime] = View.VISIBLE;
                }
            } else {
                setPreAlertLayout.setVisibility(View.VISIBLE);
                if (scheduleItem.schedule_type == ScheduleType.SCH_TARGET_DAY_ONE
                        || scheduleItem.schedule_type == ScheduleType.SCH_EVERYDAY
                        || scheduleItem.schedule_type == ScheduleType.SCH_WEEK
                        || scheduleItem.schedule_type == ScheduleType.SCH_TARGET_MONTH_DAY
                        || scheduleItem.schedule_type == ScheduleType.SCH_TARGET_MONTH_ORDER_WEEK) {
                    visibility[indexTimeTime] = View.VISIBLE;
                } else if (scheduleItem.schedule_type == ScheduleType.SCH_TARGET_DAY
                        || scheduleItem.schedule_type == ScheduleType.SCH_DDAY) {
                    visibility[indexPeriodDatetime] = View.VISIBLE;
                } else if (scheduleItem.schedule_type == ScheduleType.SCH_PERIOD
                        || scheduleItem.schedule_type == ScheduleType.SCH_REPEAT) {
                    visibility[indexDateDate] = View.VISIBLE;
                    visibility[indexTimeTime] = View.VISIBLE;
                }
            }
        }
        // Rows specific to the schedule type are added on top of the date and time choice.
        if (scheduleItem.schedule_type == ScheduleType.SCH_TARGET_DAY
                || scheduleItem.schedule_type == ScheduleType.SCH_DDAY) {
            visibility[indexAutoDelete] = View.VISIBLE;
            visibility[indexDday] = View.VISIBLE;
        }
        if (scheduleItem.schedule_type == ScheduleType.SCH_PERIOD) {
            visibility[indexAutoDelete] = View.VISIBLE;
        }
        if (scheduleItem.schedule_type == ScheduleType.SCH_WEEK) {
            visibility[indexWeeks] = View.VISIBLE;
        }
        if (scheduleItem.schedule_type == ScheduleType.SCH_TARGET_MONTH_DAY) {
            visibility[indexTargetMonthDay] = View.VISIBLE;
        }
        if (scheduleItem.schedule_type == ScheduleType.SCH_TARGET_MONTH_ORDER_WEEK) {
            visibility[indexTargetWeek] = View.VISIBLE;
            visibility[indexHoliday] = View.VISIBLE;
        }
        if (scheduleItem.schedule_type == ScheduleType.SCH_REPEAT) {
            setRepeatLayout.setVisibility(View.VISIBLE);
            visibility[indexRepeat] = View.VISIBLE;
        }
        // Runs whenever the row set changes, because switching type can leave the end earlier than
        // the start under the new type's rules. It needs the pickers and end buttons to exist
        // already.
        clampEndDate();
        if (scheduleItem.schedule_type == ScheduleType.SCH_TARGET_DAY
                || scheduleItem.schedule_type == ScheduleType.SCH_DDAY
                || scheduleItem.schedule_type == ScheduleType.SCH_TARGET_MONTH_DAY
                || scheduleItem.schedule_type == ScheduleType.SCH_TARGET_MONTH_ORDER_WEEK) {
            // Only target-day, D-day and the two monthly types get the long pre-alert list. Other
            // types cap before_alert: for example, 1440 becomes 60, and the spinner is moved to
            // match. Its selection callback then writes the adapter's value back into
            // before_alert.
            preAlertAdapter.setLongPrealert(true);
        } else {
            preAlertAdapter.setLongPrealert(false);
            if (scheduleItem.before_alert > 360) {
                scheduleItem.before_alert = 60;
                preAlertSpinner.setSelection(PreAlertListAdapter.beboreAlertToList(60));
            }
        }
        // The push label appears only when the item reports notify support and pushAlertSupported
        // was set in onCreateView. Otherwise the PC label is shown.
        if (scheduleItem.isSuportNotify() && pushAlertSupported) {
            alertMethodCheck.setText(getContext().getString(R.string.alert_push));
        } else {
            alertMethodCheck.setText(getContext().getString(R.string.alert_pc));
        }
        // Applies the computed values only from indexPeriodDatetime on, matching the loop that
        // filled them.
        for (int i = indexPeriodDatetime; i < 18; ++i) {
            itemViews[i].setVisibility(visibility[i]);
        }
    }

    /**
     * Finds each row, stores it in itemViews by index, and binds its widgets from the current
     * scheduleItem values. The bind calls read the picker dialogs only inside click handlers, but
     * the final updateItemVisibility call reaches clampEndDate, which uses them directly. So
     * onCreateView must build the pickers before calling this method.
     */
    private void initViews() {
        LinearLayout fragmentRoot = rootView.findViewById(R.id.add_schedule_layout);
        // Lets the root layout take focus in touch mode as well as by key navigation.
        fragmentRoot.setFocusableInTouchMode(true);
        fragmentRoot.setFocusable(true);
        setScheduleTextLayout = fragmentRoot.findViewById(R.id.set_schedule_text);
        setTimeTypeLayout = fragmentRoot.findViewById(R.id.set_time_type);
        setPreAlertLayout = fragmentRoot.findViewById(R.id.set_pre_alert);
        setPeriodDatetimeLayout = fragmentRoot.findViewById(R.id.set_period_datetime);
        setDateDateLayout = fragmentRoot.findViewById(R.id.set_date_date);
        setDateLayout = fragmentRoot.findViewById(R.id.set_date);
        setTimeTimeLayout = fragmentRoot.findViewById(R.id.set_time_time);
        setTimeLayout = fragmentRoot.findViewById(R.id.set_time);
        setDateTimeLayout = fragmentRoot.findViewById(R.id.set_date_time);
        setScheduleTypeLayout = fragmentRoot.findViewById(R.id.set_schedule_type);
        setIconDoneLayout = fragmentRoot.findViewById(R.id.set_icon_done);
        setAutoDeleteLayout = fragmentRoot.findViewById(R.id.set_auto_delete);
        setDdayLayout = fragmentRoot.findViewById(R.id.set_dday);
        setWeeksLayout = fragmentRoot.findViewById(R.id.set_weeks);
        setTargetMonthDayLayout = fragmentRoot.findViewById(R.id.set_target_month_day);
        setTargetWeekLayout = fragmentRoot.findViewById(R.id.set_target_week);
        setRepeatLayout = fragmentRoot.findViewById(R.id.set_repeat);
        setHolidayLayout = fragmentRoot.findViewById(R.id.set_holiday);

        itemViews = new ViewGroup[18];
        itemViews[indexScheduleText] = setScheduleTextLayout;
        itemViews[indexTimeType] = setTimeTypeLayout;
        itemViews[indexPreAlert] = setPreAlertLayout;
        itemViews[indexPeriodDatetime] = setPeriodDatetimeLayout;
        itemViews[indexDateDate] = setDateDateLayout;
        itemViews[indexDate] = setDateLayout;
        itemViews[indexTimeTime] = setTimeTimeLayout;
        itemViews[indexTime] = setTimeLayout;
        itemViews[indexDateTime] = setDateTimeLayout;
        itemViews[indexScheduleType] = setScheduleTypeLayout;
        itemViews[indexIconDone] = setIconDoneLayout;
        itemViews[indexAutoDelete] = setAutoDeleteLayout;
        itemViews[indexDday] = setDdayLayout;
        itemViews[indexWeeks] = setWeeksLayout;
        itemViews[indexTargetMonthDay] = setTargetMonthDayLayout;
        itemViews[indexTargetWeek] = setTargetWeekLayout;
        itemViews[indexRepeat] = setRepeatLayout;
        itemViews[indexHoliday] = setHolidayLayout;

        bindScheduleText(setScheduleTextLayout);
        bindTimeType(setTimeTypeLayout);
        bindPreAlert(setPreAlertLayout);
        bindStartEndButtons(setPeriodDatetimeLayout);
        bindDateDateButtons(setDateDateLayout);
        bindStartDateButton(setDateLayout);
        bindTimeTimeButtons(setTimeTimeLayout);
        bindTimeStartButton(setTimeLayout);
        bindDateTimeButtons(setDateTimeLayout);
        bindScheduleType(setScheduleTypeLayout);
        bindIconAndOptions(setIconDoneLayout);
        bindAutoDelete(setAutoDeleteLayout);
        bindDdayCheck(setDdayLayout);
        bindWeeks(setWeeksLayout);
        bindTargetMonthDay(setTargetMonthDayLayout);
        bindTargetWeek(setTargetWeekLayout);
        bindRepeat(setRepeatLayout);
        bindHoliday(setHolidayLayout);
        Button delete_bt = fragmentRoot.findViewById(R.id.delete_schedule);
        // The delete button exists only when editing an existing item. When adding, it is removed
        // from the layout.
        if (!editMode) {
            delete_bt.setVisibility(View.GONE);
        } else {
            bindDeleteButton(delete_bt);
        }
        // Must come before updateItemVisibility, or that call would return at its guard and leave
        // the layout's default visibility in place.
        viewsInitialized = true;
        updateItemVisibility();
    }

    /**
     * Binds the auto-delete checkbox to the auto_delete field as 1 or 0. Any stored value other
     * than 1 shows as unchecked.
     */
    private void bindAutoDelete(LinearLayout layout) {
        CheckBox auto_delete = layout.findViewById(R.id.auto_delete);
        if (scheduleItem.auto_delete == 1) {
            auto_delete.setChecked(true);
        } else {
            auto_delete.setChecked(false);
        }
        auto_delete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                if (cb.isChecked()) {
                    scheduleItem.auto_delete = 1;
                } else {
                    scheduleItem.auto_delete = 0;
                }
            }
        });
    }

    /**
     * The button shows target_date as a date string. A click loads the stored date into
     * startDatePicker, subtracting 1 because DatePicker months run from 0; onDateSet adds the 1
     * back.
     */
    private void bindStartDateButton(LinearLayout layout) {
        Context context = getContext();
        dateStartButton = layout.findViewById(R.id.date_start_date);
        dateStartButton.setText(scheduleItem.target_date.toDateString());
        dateStartButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startDatePicker.updateDate(scheduleItem.target_date.wYear, scheduleItem.target_date.wMonth - 1, scheduleItem.target_date.wDay);
                startDatePicker.show();
            }
        });
    }

    /**
     * Start and end date buttons for the date-range row. Both open the shared start and end date
     * dialogs, so a pick here also refreshes the date buttons in every other row.
     */
    private void bindDateDateButtons(LinearLayout layout) {
        Context context = getContext();
        dateDateStartButton = layout.findViewById(R.id.datedate_start_date);
        dateDateStartButton.setText(scheduleItem.target_date.toDateString());
        dateDateStartButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startDatePicker.updateDate(scheduleItem.target_date.wYear, scheduleItem.target_date.wMonth - 1, scheduleItem.target_date.wDay);
                startDatePicker.show();
            }
        });
        dateDateEndButton = layout.findViewById(R.id.datedate_end_date);
        dateDateEndButton.setText(scheduleItem.end_date.toDateString());
        dateDateEndButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                endDatePicker.updateDate(scheduleItem.end_date.wYear, scheduleItem.end_date.wMonth - 1, scheduleItem.end_date.wDay);
                endDatePicker.show();
            }
        });
    }

    /**
     * Date and time buttons for the combined target-date row. The time button sets
     * pickingStartTime first so that onTimeSet updates target_date.
     */
    private void bindDateTimeButtons(LinearLayout layout) {
        Context context = getContext();
        dateTimeStartDateButton = layout.findViewById(R.id.datetime_start_date);
        dateTimeStartDateButton.setText(scheduleItem.target_date.toDateString());
        dateTimeStartDateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startDatePicker.updateDate(scheduleItem.target_date.wYear, scheduleItem.target_date.wMonth - 1, scheduleItem.target_date.wDay);
                startDatePicker.show();
            }
        });
        dateTimeStartTimeButton = layout.findViewById(R.id.datetime_start_time);
        dateTimeStartTimeButton.setText(scheduleItem.target_date.toTimeString());
        dateTimeStartTimeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pickingStartTime = true;
                startTimePicker.updateTime(scheduleItem.target_date.wHour, scheduleItem.target_date.wMinute);
                startTimePicker.show();
            }
        });
    }

    /**
     * Toggles schedule_type directly between SCH_DDAY and SCH_TARGET_DAY. updateItemVisibility
     * always treats these two types the same way, so no row refresh is needed, and
     * lastScheduleType is left unchanged.
     */
    private void bindDdayCheck(LinearLayout layout) {
        CheckBox showDday = layout.findViewById(R.id.show_dday);
        if (scheduleItem.schedule_type == ScheduleType.SCH_DDAY) {
            showDday.setChecked(true);
        } else {
            showDday.setChecked(false);
        }
        showDday.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                if (cb.isChecked()) {
                    scheduleItem.schedule_type = ScheduleType.SCH_DDAY;
                } else {
                    scheduleItem.schedule_type = ScheduleType.SCH_TARGET_DAY;
                }
            }
        });
    }

    /**
     * Opens the delete-schedule confirmation dialog, dismissing any dialog already open first. The
     * cast requires this fragment to be a CustomDialogFragment.CustomDialogListener at runtime, or
     * a ClassCastException is thrown on click.
     */
    private void bindCustomDialogButton(Button custom_bt) {
        AddScheduleFragment owner = this;
        custom_bt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mCustomDialog != null) {
                    mCustomDialog.dismiss();
                }
                // The dialog type number, as a string, doubles as the fragment manager tag.
                mCustomDialog = CustomDialogFragment.newInstance(CustomDialogFragment.TYPE_DELETE_SCHEDULE, null);
                mCustomDialog.show(getFragmentManager(), String.valueOf(CustomDialogFragment.TYPE_DELETE_SCHEDULE));
                mCustomDialog.setFirstListener((CustomDialogFragment.CustomDialogListener) owner);
            }
        });
    }

    /**
     * Binds the holiday checkbox to the holiday field as 1 or 0. isValid later clears the field
     * for every type except SCH_TARGET_MONTH_ORDER_WEEK.
     */
    private void bindHoliday(LinearLayout layout) {
        CheckBox holiday = layout.findViewById(R.id.show_holiday);
        if (scheduleItem.holiday == 1) {
            holiday.setChecked(true);
        } else {
            holiday.setChecked(false);
        }
        holiday.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                if (cb.isChecked()) {
                    scheduleItem.holiday = 1;
                } else {
                    scheduleItem.holiday = 0;
                }
            }
        });
    }

    /**
     * Binds three options. The icon spinner maps between list positions and icon_index through
     * IconListAdapter's static conversions, and tells the adapter the selected position so it can
     * mark it. Two checkboxes cover calendar-dot hiding and done state.
     */
    private void bindIconAndOptions(LinearLayout layout) {
        // icon index
        Spinner select_icon = layout.findViewById(R.id.select_icon);
        IconListAdapter iconAdapter = new IconListAdapter();
        iconAdapter.setShowLabel(false);
        select_icon.setAdapter(iconAdapter);
        iconAdapter.setSelectionPosition(IconListAdapter.iconIndexToList(scheduleItem.icon_index));
        select_icon.setSelection(IconListAdapter.iconIndexToList(scheduleItem.icon_index));
        select_icon.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long id) {
                // The mapped index is narrowed to a byte to fit the field's type.
                scheduleItem.icon_index = (byte) IconListAdapter.listToIconIndex(pos);
                iconAdapter.setSelectionPosition(pos);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        // hide calendar dot
        CheckBox hide_calendar_dot = layout.findViewById(R.id.hide_caledar_dot);
        // Any positive invisible_mode shows as checked. Unchecking writes 0 and checking writes 1,
        // so other positive values are not preserved once the box is touched.
        if (scheduleItem.invisible_mode > 0) {
            hide_calendar_dot.setChecked(true);
        } else {
            hide_calendar_dot.setChecked(false);
        }
        hide_calendar_dot.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                if (cb.isChecked()) {
                    scheduleItem.invisible_mode = 1;
                } else {
                    scheduleItem.invisible_mode = 0;
                }
            }
        });
        // check done
        CheckBox check_done = layout.findViewById(R.id.check_done);
        // Only exactly 1 counts as done when the checkbox is first shown.
        if (scheduleItem.check_done == 1) {
            check_done.setChecked(true);
        } else {
            check_done.setChecked(false);
        }
        check_done.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                if (cb.isChecked()) {
                    scheduleItem.check_done = 1;
                } else {
                    scheduleItem.check_done = 0;
                }
            }
        });
    }

    /**
     * Shows repeat_interval in decimal. Typing does not update the item, because the text watchers
     * only log. isValid parses the field when the item is saved.
     */
    private void bindRepeat(LinearLayout layout) {
        repeatInput = layout.findViewById(R.id.repeat);
        String repeat_interval;
        repeat_interval = String.format("%d", scheduleItem.repeat_interval);
        repeatInput.setText(repeat_interval);

        repeatInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                Log.i("afterTextChanged", s.toString());
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.i("beforeTextChanged", s.toString());
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    /**
     * Maps spinner positions to schedule types. The second argument tells the mapping whether the
     * item is currently SCH_DDAY. Rows are refreshed only when the mapped type differs from the
     * last one seen.
     */
    private void bindScheduleType(LinearLayout layout) {
        Spinner select_schedule_type = layout.findViewById(R.id.schedule_type);
        ScheduleTypeListAdapter ScheduleTypeAdapter = new ScheduleTypeListAdapter();
        select_schedule_type.setAdapter(ScheduleTypeAdapter);
        ScheduleTypeAdapter.setSelectionPosition(ScheduleTypeListAdapter.scheduleTypeToList(scheduleItem.schedule_type));
        select_schedule_type.setSelection(ScheduleTypeListAdapter.scheduleTypeToList(scheduleItem.schedule_type));
        // Seeded with the current type so the spinner's first selection callback does not trigger
        // a redundant refresh.
        lastScheduleType = scheduleItem.schedule_type;
        select_schedule_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long id) {
                scheduleItem.schedule_type = (byte) ScheduleTypeListAdapter.listToScheduleType(pos, scheduleItem.schedule_type == ScheduleType.SCH_DDAY);
                ScheduleTypeAdapter.setSelectionPosition(pos);
                if (lastScheduleType != scheduleItem.schedule_type) {
                    lastScheduleType = scheduleItem.schedule_type;
                    updateItemVisibility();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * targetmonth_day starts at 1 while spinner positions start at 0. A stored 15 selects position
     * 14, and picking position 0 stores 1.
     */
    private void bindTargetMonthDay(LinearLayout layout) {
        Spinner target_week = layout.findViewById(R.id.target_month_day);
        CheckSpinnerAdapter WeekListAdapter = new CheckSpinnerAdapter();
        WeekListAdapter.setStrings(getContext().getResources().getStringArray(R.array.target_month_day));
        WeekListAdapter.setSelectionPosition(scheduleItem.targetmonth_day - 1);
        target_week.setAdapter(WeekListAdapter);
        target_week.setSelection(scheduleItem.targetmonth_day - 1);
        target_week.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long id) {
                scheduleItem.targetmonth_day = (byte) (pos + 1);
                WeekListAdapter.setSelectionPosition(pos);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * Three spinners set the month, order and weekday for SCH_TARGET_MONTH_ORDER_WEEK. Each stores
     * its spinner position directly as a 0-based byte, with no offset.
     */
    private void bindTargetWeek(LinearLayout layout) {
        Spinner target_month = layout.findViewById(R.id.target_month);
        CheckSpinnerAdapter MonthListAdapter = new CheckSpinnerAdapter();
        MonthListAdapter.setStrings(getContext().getResources().getStringArray(R.array.targetweek_month));
        MonthListAdapter.setSelectionPosition(scheduleItem.targetweek_month);
        target_month.setAdapter(MonthListAdapter);
        target_month.setSelection(scheduleItem.targetweek_month);
        target_month.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long id) {
                scheduleItem.targetweek_month = (byte) pos;
                MonthListAdapter.setSelectionPosition(pos);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        Spinner target_order = layout.findViewById(R.id.target_order);
        CheckSpinnerAdapter OrderListAdapter = new CheckSpinnerAdapter();
        OrderListAdapter.setStrings(getContext().getResources().getStringArray(R.array.targetweek_order));
        OrderListAdapter.setSelectionPosition(scheduleItem.targetweek_order);
        target_order.setAdapter(OrderListAdapter);
        target_order.setSelection(scheduleItem.targetweek_order);
        target_order.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long id) {
                scheduleItem.targetweek_order = (byte) pos;
                OrderListAdapter.setSelectionPosition(pos);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        Spinner target_weeks = layout.findViewById(R.id.target_week);
        CheckSpinnerAdapter WeekListAdapter = new CheckSpinnerAdapter();
        WeekListAdapter.setStrings(getContext().getResources().getStringArray(R.array.targetweek_day));
        WeekListAdapter.setSelectionPosition(scheduleItem.targetweek_day);
        target_weeks.setAdapter(WeekListAdapter);
        target_weeks.setSelection(scheduleItem.targetweek_day);
        target_weeks.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long id) {
                scheduleItem.targetweek_day = (byte) pos;
                WeekListAdapter.setSelectionPosition(pos);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * Single start-time button. It marks the pick as a start pick and loads target_date's hour and
     * minute into the dialog.
     */
    private void bindTimeStartButton(LinearLayout layout) {
        Context context = getContext();
        timeStartButton = layout.findViewById(R.id.time_start_time);
        timeStartButton.setText(scheduleItem.target_date.toTimeString());
        timeStartButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pickingStartTime = true;
                startTimePicker.updateTime(scheduleItem.target_date.wHour, scheduleItem.target_date.wMinute);
                startTimePicker.show();
            }
        });
    }

    /**
     * Start and end time buttons for the time-range row. Each sets pickingStartTime before showing
     * its dialog so onTimeSet changes the matching date.
     */
    private void bindTimeTimeButtons(LinearLayout layout) {
        Context context = getContext();
        timeTimeStartButton = layout.findViewById(R.id.timetime_start_time);
        timeTimeStartButton.setText(scheduleItem.target_date.toTimeString());
        timeTimeStartButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pickingStartTime = true;
                startTimePicker.updateTime(scheduleItem.target_date.wHour, scheduleItem.target_date.wMinute);
                startTimePicker.show();
            }
        });
        timeTimeEndButton = layout.findViewById(R.id.timetime_end_time);
        timeTimeEndButton.setText(scheduleItem.end_date.toTimeString());
        timeTimeEndButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pickingStartTime = false;
                endTimePicker.updateTime(scheduleItem.end_date.wHour, scheduleItem.end_date.wMinute);
                endTimePicker.show();
            }
        });
    }

    /**
     * Seven weekday checkboxes, each stored as 1 or 0 in its own field. validateSchedule rejects a
     * weekly schedule when all seven are 0.
     */
    private void bindWeeks(LinearLayout layout) {
        CheckBox mon = layout.findViewById(R.id.week_mon);
        mon.setChecked(scheduleItem.week_mon == 1);
        mon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                if (cb.isChecked()) {
                    scheduleItem.week_mon = 1;
                } else {
                    scheduleItem.week_mon = 0;
                }
            }
        });
        CheckBox tue = layout.findViewById(R.id.week_tue);
        tue.setChecked(scheduleItem.week_tue == 1);
        tue.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                if (cb.isChecked()) {
                    scheduleItem.week_tue = 1;
                } else {
                    scheduleItem.week_tue = 0;
                }
            }
        });
        CheckBox wed = layout.findViewById(R.id.week_wed);
        wed.setChecked(scheduleItem.week_wed == 1);
        wed.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                if (cb.isChecked()) {
                    scheduleItem.week_wed = 1;
                } else {
                    scheduleItem.week_wed = 0;
                }
            }
        });
        CheckBox thu = layout.findViewById(R.id.week_thu);
        thu.setChecked(scheduleItem.week_thu == 1);
        thu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                if (cb.isChecked()) {
                    scheduleItem.week_thu = 1;
                } else {
                    scheduleItem.week_thu = 0;
                }
            }
        });
        CheckBox fri = layout.findViewById(R.id.week_fri);
        fri.setChecked(scheduleItem.week_fri == 1);
        fri.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                if (cb.isChecked()) {
                    scheduleItem.week_fri = 1;
                } else {
                    scheduleItem.week_fri = 0;
                }
            }
        });
        CheckBox sat = layout.findViewById(R.id.week_sat);
        sat.setChecked(scheduleItem.week_sat == 1);
        sat.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                if (cb.isChecked()) {
                    scheduleItem.week_sat = 1;
                } else {
                    scheduleItem.week_sat = 0;
                }
            }
        });
        CheckBox sun = layout.findViewById(R.id.week_sun);
        sun.setChecked(scheduleItem.week_sun == 1);
        sun.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                if (cb.isChecked()) {
                    scheduleItem.week_sun = 1;
                } else {
                    scheduleItem.week_sun = 0;
                }
            }
        });
    }

    /**
     * Four buttons for the period row: start date, start time, end date and end time. The two time
     * buttons set pickingStartTime before showing the shared dialogs.
     */
    private void bindStartEndButtons(LinearLayout layout) {
        Context context = getContext();
        startDateButton = layout.findViewById(R.id.start_date);
        startDateButton.setText(scheduleItem.target_date.toDateString());
        startDateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startDatePicker.updateDate(scheduleItem.target_date.wYear, scheduleItem.target_date.wMonth - 1, scheduleItem.target_date.wDay);
                startDatePicker.show();
            }
        });
        startTimeButton = layout.findViewById(R.id.start_time);
        startTimeButton.setText(scheduleItem.target_date.toTimeString());
        startTimeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pickingStartTime = true;
                startTimePicker.updateTime(scheduleItem.target_date.wHour, scheduleItem.target_date.wMinute);
                startTimePicker.show();
            }
        });
        endDateButton = layout.findViewById(R.id.end_date);
        endDateButton.setText(scheduleItem.end_date.toDateString());
        endDateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                endDatePicker.updateDate(scheduleItem.end_date.wYear, scheduleItem.end_date.wMonth - 1, scheduleItem.end_date.wDay);
                endDatePicker.show();
            }
        });
        endTimeButton = layout.findViewById(R.id.end_time);
        endTimeButton.setText(scheduleItem.end_date.toTimeString());
        endTimeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pickingStartTime = false;
                endTimePicker.updateTime(scheduleItem.end_date.wHour, scheduleItem.end_date.wMinute);
                endTimePicker.show();
            }
        });
    }

    /**
     * The pre-alert spinner converts between before_alert and list positions through the adapter.
     * updateItemVisibility may later swap the adapter's list length and reset the selection.
     */
    private void bindPreAlert(LinearLayout layout) {
        Context context = getContext();
        preAlertSpinner = layout.findViewById(R.id.pre_alert);
        preAlertAdapter = new PreAlertListAdapter();
        preAlertSpinner.setAdapter(preAlertAdapter);
        preAlertAdapter.setSelectionPosition(PreAlertListAdapter.beboreAlertToList(scheduleItem.before_alert));
        preAlertSpinner.setSelection(PreAlertListAdapter.beboreAlertToList(scheduleItem.before_alert));
        preAlertSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long id) {
                scheduleItem.before_alert = preAlertAdapter.listToTimeType(pos);
                preAlertAdapter.setSelectionPosition(pos);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * Fills the text field from message only when the message is non-empty, and makes it
     * multi-line. It caps the text at 512 characters and ties the title OK button to whether the
     * text is empty.
     */
    private void bindScheduleText(LinearLayout layout) {
        scheduleTextInput = layout.findViewById(R.id.schedule_text);
        String message = scheduleItem.message;
        if (message != null && message.length() > 0) {
            scheduleTextInput.setText(message);
        }
        scheduleTextInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        scheduleTextInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                Log.i("afterTextChanged", s.toString());
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.i("beforeTextChanged", s.toString());
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: pasting 600 characters keeps the first 512. setText calls this watcher
                // again with length 512, which passes the check, and the caret is moved to the
                // end.
                if (s.length() > 512) {
                    StringBuffer buf = new StringBuffer(s.toString());
                    buf.replace(512, s.length(), "");
                    s = buf.toString();
                    scheduleTextInput.setText(s);
                    scheduleTextInput.setSelection(s.length());
                }
                // An empty text hides OK, so an item cannot be saved from the title bar without a
                // message.
                if (s.length() > 0) {
                    titleLayout.getOKButton().setVisibility(View.VISIBLE);
                } else {
                    titleLayout.getOKButton().setVisibility(View.GONE);
                }
            }
        });
        scheduleTextInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                EditText et = (EditText) view;
            }
        });
        scheduleTextInput.setVisibility(View.VISIBLE);
    }

    /**
     * Re-checking the alert box restores the alert type the item had originally, if it had one,
     * and otherwise uses ALERT_SLIDE. Unchecking stores ALERT_NO. The time-type spinner refreshes
     * rows only on a real change.
     */
    private void bindTimeType(LinearLayout layout) {
        Spinner select_time_type = layout.findViewById(R.id.time_type);
        alertMethodCheck = layout.findViewById(R.id.alert_method);
        alertMethodCheck.setChecked(scheduleItem.alert_type != AlertType.ALERT_NO);
        alertMethodCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox cb = (CheckBox) view;
                if (cb.isChecked()) {
                    if (originalScheduleItem.alert_type != AlertType.ALERT_NO) {
                        scheduleItem.alert_type = originalScheduleItem.alert_type;
                    } else {
                        scheduleItem.alert_type = (byte) AlertType.ALERT_SLIDE;
                    }
                } else {
                    scheduleItem.alert_type = (byte) AlertType.ALERT_NO;
                }
            }
        });
        TimeTypeListAdapter timeTypeAdapter = new TimeTypeListAdapter();
        select_time_type.setAdapter(timeTypeAdapter);
        timeTypeAdapter.setSelectionPosition(TimeTypeListAdapter.timeTypeToList(scheduleItem.time_type));
        select_time_type.setSelection(TimeTypeListAdapter.timeTypeToList(scheduleItem.time_type));
        lastTimeType = scheduleItem.time_type;
        select_time_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long id) {
                scheduleItem.time_type = (byte) TimeTypeListAdapter.listToTimeType(pos);
                timeTypeAdapter.setSelectionPosition(pos);
                if (lastTimeType != scheduleItem.time_type) {
                    lastTimeType = scheduleItem.time_type;
                    updateItemVisibility();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * Pulls end_date forward to the start in three passes. First, if the start's
     * getDayTotal_Simple value is later, only year, month and day are copied. Second, for
     * target-day, D-day, period and repeat types, if the start's full minute total is later, the
     * whole start is copied. Third, for every type except target-day and D-day, if the start's
     * time-of-day total is later, the whole start is copied. Example: SCH_WEEK from 10:00 to 09:00
     * ends up ending at 10:00.
     */
    private void clampEndDate() {
        if (scheduleItem.target_date.getDayTotal_Simple() > scheduleItem.end_date.getDayTotal_Simple()) {
            scheduleItem.end_date.wYear = scheduleItem.target_date.wYear;
            scheduleItem.end_date.wMonth = scheduleItem.target_date.wMonth;
            scheduleItem.end_date.wDay = scheduleItem.target_date.wDay;
            // The end dialog is updated along with the buttons, so the next time it opens it
            // starts from the clamped value.
            endDatePicker.updateDate(scheduleItem.end_date.wYear, scheduleItem.end_date.wMonth - 1, scheduleItem.end_date.wDay);
            dateDateEndButton.setText(scheduleItem.end_date.toDateString());
            endDateButton.setText(scheduleItem.end_date.toDateString());
        }
        if (scheduleItem.schedule_type == ScheduleType.SCH_TARGET_DAY
                || scheduleItem.schedule_type == ScheduleType.SCH_DDAY
                || scheduleItem.schedule_type == ScheduleType.SCH_PERIOD
                || scheduleItem.schedule_type == ScheduleType.SCH_REPEAT) {
            if (scheduleItem.target_date.getAllMinuteTotal() > scheduleItem.end_date.getAllMinuteTotal()) {
                scheduleItem.end_date.copyValueFrom(scheduleItem.target_date);
                endDatePicker.updateDate(scheduleItem.end_date.wYear, scheduleItem.end_date.wMonth - 1, scheduleItem.end_date.wDay);
                endTimePicker.updateTime(scheduleItem.end_date.wHour, scheduleItem.end_date.wMinute);
                dateDateEndButton.setText(scheduleItem.end_date.toDateString());
                endDateButton.setText(scheduleItem.end_date.toDateString());
                timeTimeEndButton.setText(scheduleItem.end_date.toTimeString());
                endTimeButton.setText(scheduleItem.end_date.toTimeString());
            }
        }
        if (scheduleItem.schedule_type != ScheduleType.SCH_TARGET_DAY
                && scheduleItem.schedule_type != ScheduleType.SCH_DDAY) {
            if (scheduleItem.target_date.getDayMinuteTotal() > scheduleItem.end_date.getDayMinuteTotal()) {
                scheduleItem.end_date.copyValueFrom(scheduleItem.target_date);
                endDatePicker.updateDate(scheduleItem.end_date.wYear, scheduleItem.end_date.wMonth - 1, scheduleItem.end_date.wDay);
                endTimePicker.updateTime(scheduleItem.end_date.wHour, scheduleItem.end_date.wMinute);
                dateDateEndButton.setText(scheduleItem.end_date.toDateString());
                endDateButton.setText(scheduleItem.end_date.toDateString());
                timeTimeEndButton.setText(scheduleItem.end_date.toTimeString());
                endTimeButton.setText(scheduleItem.end_date.toTimeString());
            }
        }
    }

    /**
     * Same flow as bindCustomDialogButton: dismiss any open dialog, then show the delete
     * confirmation with this fragment as the first listener. The confirmed action is handled
     * outside this method.
     */
    private void bindDeleteButton(Button delete_bt) {
        AddScheduleFragment owner = this;
        delete_bt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mCustomDialog != null) {
                    mCustomDialog.dismiss();
                }
                mCustomDialog = CustomDialogFragment.newInstance(CustomDialogFragment.TYPE_DELETE_SCHEDULE, null);
                mCustomDialog.show(getFragmentManager(), String.valueOf(CustomDialogFragment.TYPE_DELETE_SCHEDULE));
                mCustomDialog.setFirstListener((CustomDialogFragment.CustomDialogListener) owner);
            }
        });
    }

    /**
     * Updates both end-date buttons. The combined target-date row has no end button.
     */
    private void refreshEndDateButtons() {
        endDateButton.setText(scheduleItem.end_date.toDateString());
        dateDateEndButton.setText(scheduleItem.end_date.toDateString());
    }

    /**
     * Updates both end-time buttons from end_date.
     */
    private void refreshEndTimeButtons() {
        endTimeButton.setText(scheduleItem.end_date.toTimeString());
        timeTimeEndButton.setText(scheduleItem.end_date.toTimeString());
    }

    /**
     * Creates an ItemHolder once per row and caches it in the row's tag, attaching touchListener
     * at the same time. Each call then resets the row's decorations. For the schedule-text and
     * time-type rows, it turns the row's edit text into the message field, with the 512-character
     * cap, a clear icon and control of the OK button.
     */
    private void bindItemView(int Position) {
        RelativeLayout item_layout = (RelativeLayout) itemViews[Position];
        ItemHolder holder = (ItemHolder) item_layout.getTag();
        if (holder == null) {
            holder = new ItemHolder(item_layout);
            holder.arrowImage = holder.getArrowImage();
            holder.checkImage = holder.getCheckImage();
            holder.closeImage = holder.getCloseImage();
            holder.editText = holder.getEditText();
            holder.selTitleText = holder.getSelTitleText();
            holder.titleText = holder.getTitleText();
            holder.itemTitleText = holder.getItemTitleText();
            holder.position = Position;
            item_layout.setTag(holder);
            item_layout.setOnTouchListener(touchListener);
        }

        // Hides all optional decorations first, so a reused row shows only what the branch below
        // turns back on.
        holder.titleText.setTextColor(getResources().getColor(R.color.item_setting_text_nor));
        holder.titleText.setVisibility(View.VISIBLE);
        holder.editText.setVisibility(View.GONE);
        holder.closeImage.setVisibility(View.GONE);
        holder.checkImage.setVisibility(View.GONE);
        holder.arrowImage.setVisibility(View.GONE);
        if (!editMode)
            titleLayout.getOKButton().setVisibility(View.GONE);
        String message = scheduleItem.message;
        if (holder.position == indexScheduleText || holder.position == indexTimeType) {
            // The later setInputType call replaces this one, leaving TYPE_CLASS_TEXT.
            holder.editText.setLines(4);
            holder.editText.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            if (message != null && message.length() > 0) {
                holder.editText.setText(message);
            }
            holder.editText.setHint(getContext().getString(R.string.schedule));
            holder.editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
            holder.editText.setInputType(InputType.TYPE_CLASS_TEXT);
            holder.editText.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                    Log.i("afterTextChanged", s.toString());
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    Log.i("beforeTextChanged", s.toString());
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Always uses the holder of itemViews[0], the schedule-text row, whichever row
                    // this watcher was attached to.
                    ItemHolder holder = (ItemHolder) itemViews[0].getTag();
                    if (s.length() > 512) {
                        StringBuffer buf = new StringBuffer(s.toString());
                        buf.replace(512, s.length(), "");
                        s = buf.toString();
                        holder.editText.setText(s);
                        holder.editText.setSelection(s.length());
                    }
                    // The clear icon and the OK button both follow whether the text is empty.
                    if (s.length() > 0) {
                        holder.closeImage.setVisibility(View.VISIBLE);
                        titleLayout.getOKButton().setVisibility(View.VISIBLE);
                    } else {
                        holder.closeImage.setVisibility(View.GONE);
                        titleLayout.getOKButton().setVisibility(View.GONE);
                    }
                }
            });
            holder.editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View view, boolean hasFocus) {
                    Log.d(TAG, "============================onFocusChange=============hasFocus : " + hasFocus);
                    EditText et = (EditText) view;
                }
            });
            holder.titleText.setVisibility(View.GONE);
            holder.editText.setVisibility(View.VISIBLE);
            if (message != null && message.length() > 0)
                holder.closeImage.setVisibility(View.VISIBLE);
            else
                holder.closeImage.setVisibility(View.GONE);

            // Keeps the edit text to the left of the close icon so the two do not overlap.
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) holder.editText.getLayoutParams();
            param.addRule(RelativeLayout.LEFT_OF, R.id.item_setting_close);
            holder.editText.setLayoutParams(param);

            // Clearing the text runs the watcher above, which hides the close icon and the OK
            // button again.
            holder.closeImage.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ItemHolder holder = (ItemHolder) itemViews[0].getTag();
                    holder.editText.setText(null);
                }
            });
        }
    }

    /**
     * Updates all four start-date buttons so the row that is visible shows the current
     * target_date.
     */
    private void refreshStartDateButtons() {
        startDateButton.setText(scheduleItem.target_date.toDateString());
        dateDateStartButton.setText(scheduleItem.target_date.toDateString());
        dateTimeStartDateButton.setText(scheduleItem.target_date.toDateString());
        dateStartButton.setText(scheduleItem.target_date.toDateString());
    }

    /**
     * Updates all four start-time buttons from target_date.
     */
    private void refreshStartTimeButtons() {
        startTimeButton.setText(scheduleItem.target_date.toTimeString());
        timeTimeStartButton.setText(scheduleItem.target_date.toTimeString());
        timeStartButton.setText(scheduleItem.target_date.toTimeString());
        dateTimeStartTimeButton.setText(scheduleItem.target_date.toTimeString());
    }

    /**
     * Closes the dialog this fragment opened, if one exists.
     */
    @Override
    public void dismiss() {
        if (mCustomDialog != null)
            mCustomDialog.dismiss();
    }

    /**
     * A non-null startScheduleItem means editing, and it is loaded through setScheduleItem.
     * Otherwise a blank item is copied in, the start is set from startDateTime, and the end is
     * moved 60 minutes later on both scheduleItem and originalScheduleItem so the two copies keep
     * the same end.
     */
    @Override
    public void initSchedule() {
        if (startScheduleItem != null) {
            editMode = true;
            setScheduleItem(startScheduleItem);
        } else {
            editMode = false;
            /*******[new schedule]*******/
            ScheduleItem item =
                    ScheduleItem.CreateSchedule("");
            scheduleItem.copyValueFrom(item);
            setTargetDate(startDateTime.wYear, startDateTime.wMonth, startDateTime.wDay,
                    startDateTime.wHour, startDateTime.wMinute);
            scheduleItem.end_date.addMinute(60);
            originalScheduleItem.end_date.addMinute(60);
        }
    }

    /**
     * Copies the text in and normalizes the item before validation. An empty message returns true
     * at once, before any other step. Next come the repeat interval and the holiday flag, then
     * zeroed times for all-day items, then for TIME_TARGET the end's hour and minute are set to
     * the start's. Then come the date adjustments for each type, the pre-alert cap and clamping
     * the end to the start. validateSchedule makes the final decision.
     */
    @Override
    boolean isValid(boolean alert) {
        scheduleItem.message = scheduleTextInput.getText().toString();
        if (scheduleItem.message.length() == 0) {
            return true;
        }
        if (scheduleItem.schedule_type == ScheduleType.SCH_REPEAT) {
            String repeat = repeatInput.getText().toString();
            if (repeat.length() > 0)
                scheduleItem.repeat_interval = (short) Math.max(1, Integer.parseInt(repeat));
            else
                scheduleItem.repeat_interval = 2;
        }
        // The holiday flag is cleared on the original too, so clearing it alone does not make the
        // item look modified.
        if (scheduleItem.schedule_type != ScheduleType.SCH_TARGET_MONTH_ORDER_WEEK) {
            scheduleItem.holiday = 0;
            originalScheduleItem.holiday = 0;
        }
        if (scheduleItem.time_type == TimeType.TIME_ALLDAY) {
            scheduleItem.target_date.wHour = 0;
            scheduleItem.target_date.wMinute = 0;
            scheduleItem.end_date.wHour = 0;
            scheduleItem.end_date.wMinute = 0;
            // The original's times are zeroed only if it was already all-day, so switching to
            // all-day still counts as a change.
            if (originalScheduleItem.time_type == TimeType.TIME_ALLDAY) {
                originalScheduleItem.target_date.wHour = 0;
                originalScheduleItem.target_date.wMinute = 0;
                originalScheduleItem.end_date.wHour = 0;
                originalScheduleItem.end_date.wMinute = 0;
            }
        } else if (scheduleItem.time_type == TimeType.TIME_TARGET) {
            scheduleItem.end_date.wHour = scheduleItem.target_date.wHour;
            scheduleItem.end_date.wMinute = scheduleItem.target_date.wMinute;
        }
        LocalDateTime now = LocalDateTime.now();
        // A changed one-time-per-day item is moved to today. If its time of day has already
        // passed, it moves to tomorrow. Example: at 14:30 (870) with a target of 09:00 (540), 540
        // <= 870, so both dates advance one day. An unchanged item keeps its stored date.
        if (scheduleItem.schedule_type == ScheduleType.SCH_TARGET_DAY_ONE) {
            if (!scheduleItem.valueIsEqual(originalScheduleItem)) {
                scheduleItem.target_date.wYear = (short) now.getYear();
                scheduleItem.target_date.wMonth = (short) now.getMonthValue();
                scheduleItem.target_date.wDay = (short) now.getDayOfMonth();
                scheduleItem.end_date.wYear = scheduleItem.target_date.wYear;
                scheduleItem.end_date.wMonth = scheduleItem.target_date.wMonth;
                scheduleItem.end_date.wDay = scheduleItem.target_date.wDay;
                if (scheduleItem.target_date.getDayMinuteTotal()
                        <= now.getHour() * 60 + now.getMinute()) {
                    scheduleItem.target_date.addDay();
                    scheduleItem.end_date.addDay();
                }
            }
        }
        // Target-day and D-day items that are not TIME_PERIOD end on their start date.
        if (scheduleItem.schedule_type == ScheduleType.SCH_TARGET_DAY
                || scheduleItem.schedule_type == ScheduleType.SCH_DDAY) {
            if (scheduleItem.time_type != TimeType.TIME_PERIOD) {
                scheduleItem.end_date.wYear = scheduleItem.target_date.wYear;
                scheduleItem.end_date.wMonth = scheduleItem.target_date.wMonth;
                scheduleItem.end_date.wDay = scheduleItem.target_date.wDay;
            }
        }
        if (scheduleItem.time_type == TimeType.TIME_ALLDAY)
            scheduleItem.before_alert = 0;
        // Long pre-alerts are allowed only for these four types. Every other type is capped at
        // 360.
        if (scheduleItem.schedule_type == ScheduleType.SCH_TARGET_DAY
                || scheduleItem.schedule_type == ScheduleType.SCH_DDAY
                || scheduleItem.schedule_type == ScheduleType.SCH_TARGET_MONTH_DAY
                || scheduleItem.schedule_type == ScheduleType.SCH_TARGET_MONTH_ORDER_WEEK) {
        } else {
            if (scheduleItem.before_alert >= 360)
                scheduleItem.before_alert = 360;
        }
        // The end is clamped to the start on full minute totals. Then, for types other than
        // target-day and D-day, copyTimeFrom raises only the end's time of day.
        if (scheduleItem.target_date.getAllMinuteTotal() > scheduleItem.end_date.getAllMinuteTotal()) {
            scheduleItem.end_date.copyValueFrom(scheduleItem.target_date);
        }
        if (scheduleItem.schedule_type != ScheduleType.SCH_TARGET_DAY
                && scheduleItem.schedule_type != ScheduleType.SCH_DDAY) {
            if (scheduleItem.target_date.getDayMinuteTotal() > scheduleItem.end_date.getDayMinuteTotal()) {
                scheduleItem.end_date.copyTimeFrom(scheduleItem.target_date);
            }
        }
        return validateSchedule(now, alert);
    }

    /**
     * With the change check on and unsaved edits, the back press opens the save-change dialog
     * carrying the item's idx and returns true to consume it. Otherwise it closes the keyboard for
     * both input fields and returns false.
     */
    @Override
    public boolean onBackPressed() {
        if (check_save_change_alert && isModified(false)) {
            mCustomDialog = CustomDialogFragment
                    .newInstance(CustomDialogFragment.TYPE_SAVE_CHANGE, String.format("%d", scheduleItem.idx));
            mCustomDialog.setFirstListener(this);
            mCustomDialog.show(getFragmentManager(), String.valueOf(CustomDialogFragment.TYPE_SAVE_CHANGE));
            return true;
        }
        InputMethodManager imm = (InputMethodManager) mMainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.scheduleTextInput.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(this.repeatInput.getWindowToken(), 0);
        return false;
    }

    /**
     * Builds the four picker dialogs from scheduleItem before any view exists, then inflates the
     * layout, sets up the title bar and calls initViews last. Months are passed 0-based, and the
     * time dialogs use a 12-hour clock.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "[onCreateView] ");
        LocalDateTime now = LocalDateTime.now();
        // The value comes from SqlDateTime.calcDayTotal_Simple applied to today's date. It is used
        // only in the threshold test below, which turns on the push alert label.
        int version = SqlDateTime.calcDayTotal_Simple(now.getYear(), now.getMonthValue(), now.getDayOfMonth());
        if (version >= 20240715) {
            pushAlertSupported = true;
        }
        startDatePicker = new DatePickerDialog(getContext(),
                this, scheduleItem.target_date.wYear, scheduleItem.target_date.wMonth - 1, scheduleItem.target_date.wDay);
        startTimePicker = new TimePickerDialog(getContext(),
                this, scheduleItem.target_date.wHour, scheduleItem.target_date.wMinute, false);
        endDatePicker = new DatePickerDialog(getContext(),
                this, scheduleItem.end_date.wYear, scheduleItem.end_date.wMonth - 1, scheduleItem.end_date.wDay);
        endTimePicker = new TimePickerDialog(getContext(),
                this, scheduleItem.end_date.wHour, scheduleItem.end_date.wMinute, false);
        // Clears any press state left from an earlier view.
        touchedIndex = -1;
        rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_add_schedule, container, false);
        titleLayout = rootView.findViewById(R.id.detail_setting_title);
        titleLayout.setTitle(TitleLayout.TITLE.ADD_SCHEDULE);
        if (editMode) {
            titleLayout.setTitleText(getString(R.string.title_edit_schedule));
        } else {
            titleLayout.setTitleText(getString(R.string.title_add_schedule));
        }
        // In edit mode the existing start and end already count as chosen.
        if (editMode) {
            startChanged = true;
            endChanged = true;
        }
        titleLayout.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The title back arrow goes through the activity's back handling rather than
                // closing the fragment directly.
                mMainActivity.onBackPressed();
            }
        });
        titleLayout.setOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveSchedule();
            }
        });
        // Runs after titleLayout and the pickers exist, because the bindings and clampEndDate use
        // them.
        initViews();
        return rootView;
    }

    /**
     * Converts the 0-based month and tells start from end by comparing this DatePicker with the
     * start dialog's. A start moved past the end pulls the end to the start plus 60 minutes: with
     * an end of 3 May 11:00, picking 5 May for a 10:00 start gives an end of 5 May 11:00. An end
     * moved before the start pushes the start to the end minus 60 minutes.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        month++;
        if (view == startDatePicker.getDatePicker()) {
            startChanged = true;
            // Updating the dialog keeps its next opening in step with the stored date.
            startDatePicker.updateDate(year, month - 1, dayOfMonth);
            scheduleItem.target_date.setDate(year, month, dayOfMonth);
            refreshStartDateButtons();
            if (scheduleItem.target_date.getAllMinuteTotal() > scheduleItem.end_date.getAllMinuteTotal()) {
                scheduleItem.end_date.copyFrom(scheduleItem.target_date);
                scheduleItem.end_date.addMinute(60);
                endDatePicker.updateDate(scheduleItem.end_date.wYear, scheduleItem.end_date.wMonth - 1, scheduleItem.end_date.wDay);
                refreshEndDateButtons();
                refreshEndTimeButtons();
            }
        } else {
            endChanged = true;
            endDatePicker.updateDate(year, month - 1, dayOfMonth);
            scheduleItem.end_date.setDate(year, month, dayOfMonth);
            refreshEndDateButtons();
            if (scheduleItem.target_date.getAllMinuteTotal() > scheduleItem.end_date.getAllMinuteTotal()) {
                scheduleItem.target_date.copyFrom(scheduleItem.end_date);
                scheduleItem.target_date.addMinute(-60);
                startDatePicker.updateDate(scheduleItem.target_date.wYear, scheduleItem.target_date.wMonth - 1, scheduleItem.target_date.wDay);
                refreshStartDateButtons();
                refreshStartTimeButtons();
            }
        }
    }

    /**
     * Resets the activity's soft input mode before the fragment is torn down.
     */
    @Override
    public void onDestroy() {
        mMainActivity.setSoftInputMode(false);
        super.onDestroy();
    }

    @Override
    public void onDetectorKeyboard(boolean isShow) {
    }

    @Override
    public void onResult(String tag, String contents) {
    }

    /**
     * Turns touch input back on in the activity each time this screen resumes.
     */
    @Override
    public void onResume() {
        mMainActivity.setTouchDisable(false);
        super.onResume();
    }

    /**
     * Unlike onDateSet, an equal start and end also counts as a conflict, because the test uses
     * >=. The end becomes a copy of the start and moves 60 minutes later only when
     * allowTimeTimeNextDate allows it. Example: with an end of 11:00, picking an 11:30 start gives
     * 12:30, or 11:30 without the shift.
     */
    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        if (pickingStartTime) {
            startChanged = true;
            startTimePicker.updateTime(hourOfDay, minute);
            scheduleItem.target_date.setTime(hourOfDay, minute);
            refreshStartTimeButtons();
            if (scheduleItem.target_date.getAllMinuteTotal() >= scheduleItem.end_date.getAllMinuteTotal()) {
                scheduleItem.end_date.copyFrom(scheduleItem.target_date);
                if (scheduleItem.allowTimeTimeNextDate())
                    scheduleItem.end_date.addMinute(60);
                endTimePicker.updateTime(scheduleItem.end_date.wHour, scheduleItem.end_date.wMinute);
                endDatePicker.updateDate(scheduleItem.end_date.wYear, scheduleItem.end_date.wMonth - 1, scheduleItem.end_date.wDay);
                refreshEndTimeButtons();
                refreshEndDateButtons();
            }
        } else {
            endChanged = true;
            endTimePicker.updateTime(hourOfDay, minute);
            scheduleItem.end_date.setTime(hourOfDay, minute);
            refreshEndTimeButtons();
            if (scheduleItem.target_date.getAllMinuteTotal() >= scheduleItem.end_date.getAllMinuteTotal()) {
                scheduleItem.target_date.copyFrom(scheduleItem.end_date);
                if (scheduleItem.allowTimeTimeNextDate())
                    scheduleItem.target_date.addMinute(-60);
                startTimePicker.updateTime(scheduleItem.target_date.wHour, scheduleItem.target_date.wMinute);
                startDatePicker.updateDate(scheduleItem.target_date.wYear, scheduleItem.target_date.wMonth - 1, scheduleItem.target_date.wDay);
                refreshStartDateButtons();
                refreshStartTimeButtons();
            }
        }
    }

    /**
     * Everyday, one-time-per-day and monthly-by-day types return true at once, skipping the year
     * checks. Weekly items need at least one weekday, repeat items need an interval from 2 to 365,
     * and both years must lie from 0 to 10000. Items already in the past get valid set to 0 but
     * still pass. Toasts appear only when alert is true.
     */
    boolean validateSchedule(LocalDateTime now, boolean alert) {
        if (scheduleItem.schedule_type == ScheduleType.SCH_EVERYDAY
                || scheduleItem.schedule_type == ScheduleType.SCH_TARGET_DAY_ONE
                || scheduleItem.schedule_type == ScheduleType.SCH_TARGET_MONTH_DAY) {
            return true;
        } else if (scheduleItem.schedule_type == ScheduleType.SCH_WEEK) {
            if (scheduleItem.week_sun == 0 && scheduleItem.week_mon == 0 && scheduleItem.week_tue == 0
                    && scheduleItem.week_wed == 0 && scheduleItem.week_thu == 0 && scheduleItem.week_fri == 0
                    && scheduleItem.week_sat == 0) {
                if (alert) {
                    ToastUtility.show(getContext(), R.string.error_no_check_week);
                }
                return false;
            }
        } else if (scheduleItem.schedule_type == ScheduleType.SCH_REPEAT) {
            if (scheduleItem.repeat_interval <= 1 || scheduleItem.repeat_interval > 365) {
                if (alert) {
                    ToastUtility.show(getContext(), R.string.error_repeat_value);
                }
                return false;
            }
        }
        if (scheduleItem.target_date.wYear < 0 || scheduleItem.target_date.wYear > 10000) {
            if (alert) {
                ToastUtility.show(getContext(),
                        R.string.error_date_year);
            }
            return false;
        } else if (scheduleItem.end_date.wYear < 0 || scheduleItem.end_date.wYear > 10000) {
            if (alert) {
                ToastUtility.show(getContext(), R.string.error_date_year);
            }
            return false;
        }
        if (scheduleItem.schedule_type == ScheduleType.SCH_TARGET_DAY
                || scheduleItem.schedule_type == ScheduleType.SCH_DDAY) {
            // A target-day or D-day item whose start is earlier than now is kept but flagged with
            // valid 0.
            int nowValue = SqlDateTime.getAllMinuteTotal(now);
            if (nowValue > scheduleItem.target_date.getAllMinuteTotal()) {
                scheduleItem.valid = 0;
            }
        }
        if (scheduleItem.schedule_type == ScheduleType.SCH_PERIOD
                || scheduleItem.schedule_type == ScheduleType.SCH_REPEAT) {
            int nowValue = SqlDateTime.getAllMinuteTotal(now);
            short hour = scheduleItem.target_date.wHour, minute = scheduleItem.target_date.wMinute;
            // For all-day items, hour 24 adds 1440, the same as one more wDay step, so the end
            // date counts until the end of that day.
            if (scheduleItem.time_type == TimeType.TIME_ALLDAY) {
                hour = 24;
                minute = 0;
            }
            // Weights the end date's parts with fixed factors and adds the start's hour and
            // minute. The int product overflows Integer.MAX_VALUE once wYear is about 4009 or
            // more, which the 10000 year limit still allows.
            int targetValue = scheduleItem.end_date.wYear * 44640 * 12 + scheduleItem.end_date.wMonth * 44640 + scheduleItem.end_date.wDay * 1440
                    + hour * 60 + minute;
            if (nowValue > targetValue) {
                scheduleItem.valid = 0;
            }
        }
        return true;
    }

    /**
     * Caches a row's child views so that each is looked up once. Each getter finds its view on
     * first use and applies the style and typeface at that point. position holds the row's index
     * in itemViews.
     */
    private class ItemHolder {
        private View itemView;
        private TextView titleText;
        private TextView selTitleText;
        private TextView itemTitleText;
        private ImageView checkImage;
        private ImageView arrowImage;
        private ImageView closeImage;
        private BackPressedEditText editText;
        private int position;
        public ItemHolder(View itemView) {
            this.itemView = itemView;
        }

        public ImageView getArrowImage() {
            if (arrowImage == null) {
                arrowImage = itemView.findViewById(R.id.item_setting_arrow);
            }
            return arrowImage;
        }

        public ImageView getCheckImage() {
            if (checkImage == null) {
                checkImage = itemView.findViewById(R.id.item_setting_check);
            }
            return checkImage;
        }

        public ImageView getCloseImage() {
            if (closeImage == null) {
                closeImage = itemView.findViewById(R.id.item_setting_close);
            }
            return closeImage;
        }

        public BackPressedEditText getEditText() {
            if (editText == null) {
                editText = itemView.findViewById(R.id.item_setting_edittext);
                editText.setTextAppearance(mMainActivity, R.style.DetailSettingSel);
                editText.setTypeface(CommonUtility.getTypeface());
                // Pressing back while this edit text has focus clears the focus.
                editText.setOnBackPressedListener(new BackPressedEditText.OnBackPressedListener() {
                    @Override
                    public void onBackPressed() {
                        editText.clearFocus();
                    }
                });
            }
            return editText;
        }

        public TextView getSelTitleText() {
            if (selTitleText == null) {
                selTitleText = itemView.findViewById(R.id.item_setting_sel_title);
                selTitleText.setTypeface(CommonUtility.getTypeface());
            }
            return selTitleText;
        }

        public TextView getItemTitleText() {
            if (itemTitleText == null) {
                itemTitleText = itemView.findViewById(R.id.item_setting_title_text);
                itemTitleText.setTypeface(CommonUtility.getTypeface());
            }
            return itemTitleText;
        }

        public TextView getTitleText() {
            if (titleText == null) {
                titleText = itemView.findViewById(R.id.item_setting_title);
                titleText.setTextAppearance(mMainActivity, R.style.DetailSettingNormal);
                titleText.setTypeface(CommonUtility.getTypeface());
            }
            return titleText;
        }
    }

}
