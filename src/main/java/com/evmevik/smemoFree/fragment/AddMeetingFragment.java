/*
 * Builds and runs the form for creating or editing a meeting held in the inherited scheduleItem.
 * initSchedule fills scheduleItem either from an existing item or with a new meeting whose end is
 * one hour after its start. onCreateView then builds the date and time pickers from those values,
 * inflates the layout and binds each form row to scheduleItem fields. Picker callbacks keep start
 * and end linked: the side the user has not touched follows the other by one hour, and a final
 * clamp stops the end from falling before the start. Title and location text are copied back only
 * in isValid, and a back press may raise a save-changes dialog.
 */
package com.evmevik.smemoFree.fragment;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Color;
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
import com.evmevik.smemoFree.schedule.ScheduleItem;
import com.evmevik.smemoFree.session.Member;
import com.evmevik.smemoFree.util.CommonUtility;
import com.evmevik.smemoFree.util.SharedPreferencesUtility;

public class AddMeetingFragment extends AddScheduleBaseFragment implements ISMemoFragment, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
    private static final String TAG = "AddMeetingFragment";
    private ViewGroup rootView = null;

    /**
     * Options behind the alert spinner. Spinner position i stands for alertOptions[i], so the
     * spinner's entries must be listed in this same order and number.
     */
    int[] alertOptions = new int[]{0, 1, 3, 5, 10, 30, 60, 120};

    /**
     * Row containers taken from the form layout in initItems. Index 0 is the title row, 1 the
     * location row, 2 the date/time row, 3 the alert row and 4 the auto-delete row.
     */
    private ViewGroup[] itemViews;

    private TitleLayout titleLayout;

    final DatePickerDialog.OnDateSetListener dateSetListener = this;

    /**
     * Picker dialogs are created once in onCreateView and reused. Each click re-syncs a dialog
     * from scheduleItem before showing it, so it opens on the current value.
     */
    DatePickerDialog startDatePicker = null;
    TimePickerDialog startTimePicker = null;

    DatePickerDialog endDatePicker = null;
    TimePickerDialog endTimePicker = null;

    /**
     * targetChanged and endChanged record whether the user has set the start or the end by hand.
     * While one side is still untouched, it is moved to sit one hour from the side being edited.
     */
    boolean targetChanged = false;
    boolean endChanged = false;
    /**
     * Both time dialogs report to the single onTimeSet callback, which cannot tell them apart by
     * view. The start and end time buttons set this flag just before showing their dialog.
     */
    boolean isStartTimePicker = true;

    Button startDateButton;
    Button startTimeButton;
    Button endDateButton;
    Button endTimeButton;


    private Member member;

    @Override
    public void initSchedule() {
        if (startScheduleItem != null) {
            editMode = true;
            setScheduleItem(startScheduleItem);
        } else {
            editMode = false;
            // For a new meeting the start comes from startDateTime and the end is pushed 60
            // minutes later. For example, a 09:00 start gives a 10:00 end.
            ScheduleItem withoutEndOne = ScheduleItem.CreateMeeting("");
            scheduleItem.copyValueFrom(withoutEndOne);
            setTargetDate(startDateTime.wYear, startDateTime.wMonth, startDateTime.wDay, startDateTime.wHour, startDateTime.wMinute);
            scheduleItem.end_date.addMinute(60);
            // originalScheduleItem's end_date gets the same 60-minute shift as scheduleItem's.
            originalScheduleItem.end_date.addMinute(60);
        }
    }

    @Override
    public void onResume() {
        // Turns touch input back on in the main activity whenever the form returns to the
        // foreground.
        mMainActivity.setTouchDisable(false);
        super.onResume();
    }

    @Override
    public void onDestroy() {
        mMainActivity.setSoftInputMode(false);
        super.onDestroy();
    }

    @Override
    public boolean onBackPressed() {
        if ((check_save_change_alert == true) && (isModified(false) == true)) {
            mCustomDialog = CustomDialogFragment.newInstance(CustomDialogFragment.TYPE_SAVE_CHANGE, String.format("%d", scheduleItem.idx));
            mCustomDialog.setFirstListener(this);
            mCustomDialog.show(getFragmentManager(), String.valueOf(CustomDialogFragment.TYPE_SAVE_CHANGE));
            return true;
        } else {
            if (itemViews != null) {
                for (int i = 0; i < itemViews.length; i++) {
                    for (int j = 0; j < itemViews[i].getChildCount(); j++) {
                        View v = itemViews[i].getChildAt(j);
                        if (v instanceof EditText) {
                            hideKeyboard((EditText) itemViews[i].getChildAt(j));
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Caches the child views of one form row. Each getter looks its view up by id on first use
     * only and returns the stored reference after that. Some getters also apply the row font or
     * text style once, at lookup time.
     */
    private class ItemHolder {
        private View itemView;
        private TextView titleView;
        private TextView selTitleView;
        private ImageView arrowView;
        private ImageView checkView;
        private ImageView closeView;
        private BackPressedEditText editText;
        private TextView titleTextView;
        /**
         * Row index into itemViews. It is set once in bindTitleRow and read back by the touch
         * listener through the row's tag.
         */
        private int position;

        public ItemHolder(View itemView) {
            this.itemView = itemView;
        }

        public ImageView getArrowView() {
            if (arrowView == null) {
                arrowView = (ImageView) itemView.findViewById(R.id.item_setting_arrow);
            }
            return arrowView;
        }

        public ImageView getCheckView() {
            if (checkView == null) {
                checkView = (ImageView) itemView.findViewById(R.id.item_setting_check);
            }
            return checkView;
        }

        public ImageView getCloseView() {
            if (closeView == null) {
                closeView = (ImageView) itemView.findViewById(R.id.item_setting_close);
            }
            return closeView;
        }

        /**
         * Besides styling the field, the first lookup installs a back-press listener. A back key
         * pressed while typing clears the field's focus.
         */
        public BackPressedEditText getEditText() {
            if (editText == null) {
                editText = (BackPressedEditText) itemView.findViewById(R.id.item_setting_edittext);
                editText.setTextAppearance(mMainActivity, R.style.DetailSettingSel);
                editText.setTypeface(CommonUtility.getTypeface());
                editText.setOnBackPressedListener(new BackPressedEditText.OnBackPressedListener() {
                    @Override
                    public void onBackPressed() {
                        editText.clearFocus();
                    }
                });
            }
            return editText;
        }

        public TextView getSelTitleView() {
            if (selTitleView == null) {
                selTitleView = (TextView) itemView.findViewById(R.id.item_setting_sel_title);
                selTitleView.setTypeface(CommonUtility.getTypeface());
            }
            return selTitleView;
        }

        public TextView getTitleTextView() {
            if (titleTextView == null) {
                titleTextView = (TextView) itemView.findViewById(R.id.item_setting_title_text);
                titleTextView.setTypeface(CommonUtility.getTypeface());
            }
            return titleTextView;
        }

        public TextView getTitleView() {
            if (titleView == null) {
                titleView = (TextView) itemView.findViewById(R.id.item_setting_title);
                titleView.setTextAppearance(mMainActivity, R.style.DetailSettingNormal);
                titleView.setTypeface(CommonUtility.getTypeface());
            }
            return titleView;
        }
    }

    @Override
    public void dismiss() {
        if (mCustomDialog != null) {
            mCustomDialog.dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "[onCreateView] ");
        startDatePicker = new DatePickerDialog(getContext(), this, scheduleItem.target_date.wYear, scheduleItem.target_date.wMonth - 1, scheduleItem.target_date.wDay);
        startTimePicker = new TimePickerDialog(getContext(), this, scheduleItem.target_date.wHour, scheduleItem.target_date.wMinute, false);

        endDatePicker = new DatePickerDialog(getContext(), this, scheduleItem.end_date.wYear, scheduleItem.end_date.wMonth - 1, scheduleItem.end_date.wDay);
        endTimePicker = new TimePickerDialog(getContext(), this, scheduleItem.end_date.wHour, scheduleItem.end_date.wMinute, false);

        // -1 marks that no row is currently pressed. The touch listener checks for it before
        // undoing a press highlight.
        selectedPosition = -1;

        member = Member.getInstance(mMainActivity);
        // Routes Member results to memberInfoListener, which acts on the title row.
        member.setInterface(memberInfoListener);

        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_add_meeting, container, false);

        titleLayout = rootView.findViewById(R.id.detail_setting_title);
        titleLayout.setTitle(TitleLayout.TITLE.ADD_MEETING);
        // The title text depends on editMode, which initSchedule sets.
        if (editMode)
            titleLayout.setTitleText(getString(R.string.title_edit_meeting));
        else
            titleLayout.setTitleText(getString(R.string.title_add_meeting));
        titleLayout.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMainActivity.onBackPressed();
            }
        });
        titleLayout.setOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSchedule();
            }
        });

        // initItems binds rows that read editMode and titleLayout, so it runs after both are
        // ready.
        initItems();
        return rootView;
    }

    private void hideKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) mMainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    private void initItems() {
        // Form children at even indices 0 to 10 are bound in order. Odd children are skipped
        // without moving index, so child 0 becomes itemViews[0], child 2 becomes itemViews[1], and
        // so on up to child 8 as itemViews[4]. Child 10 is the delete button; it is not stored,
        // and index then reaches 5 and is never used.
        LinearLayout layout = rootView.findViewById(R.id.add_meeting_layout);
        // Making the container focusable in touch mode gives focus somewhere to go when an edit
        // field clears its focus.
        layout.setFocusableInTouchMode(true);
        layout.setFocusable(true);

        itemViews = new ViewGroup[5];
        int index = 0;
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (i == 0) {
                itemViews[index] = (ViewGroup) layout.getChildAt(i);
                bindTitleRow(index);
            } else if (i == 2) {
                itemViews[index] = (ViewGroup) layout.getChildAt(i);
                bindTitleRow(index);
            } else if (i == 4) {
                itemViews[index] = (ViewGroup) layout.getChildAt(i);
                bindDateTimeRow(index);
            } else if (i == 6) {
                itemViews[index] = (ViewGroup) layout.getChildAt(i);
                bindAlertSpinner(index);
            } else if (i == 8) {
                itemViews[index] = (ViewGroup) layout.getChildAt(i);
                bindAutoDeleteRow(index);
            } else if (i == 10) {
                Button button = (Button) layout.getChildAt(i);
                // The delete button only makes sense for an existing item, so it is hidden while
                // adding.
                if (editMode == false)
                    button.setVisibility(View.GONE);
                else
                    bindCustomDialogButton(button);
            } else {
                continue;
            }
            index++;
        }
    }

    private void bindDateTimeRow(int index) {
        // Each button shows the current start or end value. Each click first reloads the dialog
        // from scheduleItem, then shows it.
        LinearLayout layout = (LinearLayout) itemViews[index];
        Context context = getContext();
        startDateButton = layout.findViewById(R.id.start_date);
        startDateButton.setText(scheduleItem.target_date.toDateString());
        startDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDatePicker.updateDate(scheduleItem.target_date.wYear, scheduleItem.target_date.wMonth - 1, scheduleItem.target_date.wDay);
                startDatePicker.show();
            }
        });

        startTimeButton = layout.findViewById(R.id.start_time);
        startTimeButton.setText(scheduleItem.target_date.toTimeString());
        startTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the start side for onTimeSet, since both time dialogs share that callback.
                isStartTimePicker = true;
                startTimePicker.updateTime(scheduleItem.target_date.wHour, scheduleItem.target_date.wMinute);
                startTimePicker.show();
            }
        });

        endDateButton = layout.findViewById(R.id.end_date);
        endDateButton.setText(scheduleItem.end_date.toDateString());
        endDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endDatePicker.updateDate(scheduleItem.end_date.wYear, scheduleItem.end_date.wMonth - 1, scheduleItem.end_date.wDay);
                endDatePicker.show();
            }
        });

        endTimeButton = layout.findViewById(R.id.end_time);
        endTimeButton.setText(scheduleItem.end_date.toTimeString());
        endTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the end side for onTimeSet.
                isStartTimePicker = false;
                endTimePicker.updateTime(scheduleItem.end_date.wHour, scheduleItem.end_date.wMinute);
                endTimePicker.show();
            }
        });
    }

    private void bindAlertSpinner(int index) {
        LinearLayout layout = (LinearLayout) itemViews[index];
        Context context = getContext();

        Spinner alertSpinner = layout.findViewById(R.id.select_dday);
        // Selects the spinner entry whose option equals before_alert. For example, a before_alert
        // of 5 matches alertOptions[3], so position 3 is selected. If no option matches, the
        // spinner keeps its default selection.
        for (int i = 0; i < alertOptions.length; i++) {
            if (scheduleItem.before_alert == alertOptions[i]) {
                alertSpinner.setSelection(i);
                break;
            }
        }
        alertSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The chosen position is turned straight back into its option value and stored.
                scheduleItem.before_alert = alertOptions[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void bindAutoDeleteRow(int index) {
        LinearLayout layout = (LinearLayout) itemViews[index];
        CheckBox checkBox = (CheckBox) layout.findViewById(R.id.auto_delete);
        // auto_delete is stored as 1 for checked and 0 for unchecked, both when reading it here
        // and when writing it on click.
        if (scheduleItem.auto_delete == 1) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox checkbox = (CheckBox) v;
                if (checkbox.isChecked()) {
                    scheduleItem.auto_delete = 1;
                } else {
                    scheduleItem.auto_delete = 0;
                }
            }
        });
    }

    private void bindCustomDialogButton(Button button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // Any dialog already showing is dismissed before the delete-confirmation dialog opens.
            // The fragment then receives its first-button callback.
            if( mCustomDialog != null )
                mCustomDialog.dismiss();
                mCustomDialog = CustomDialogFragment.newInstance(CustomDialogFragment.TYPE_DELETE_SCHEDULE, null);
                mCustomDialog.show(getFragmentManager(), String.valueOf(CustomDialogFragment.TYPE_DELETE_SCHEDULE));
                mCustomDialog.setFirstListener(AddMeetingFragment.this);
            }
        });
    }

    private void bindTitleRow(final int position) {
        // The holder is kept in the row's tag, so it and the touch listener are created only the
        // first time a row is bound. Calling every getter up front caches and styles each child
        // view.
        final RelativeLayout layout = (RelativeLayout) itemViews[position];
        ItemHolder holder = (ItemHolder) layout.getTag();
        if (holder == null) {
            holder = new ItemHolder(layout);
            holder.getArrowView();
            holder.getCheckView();
            holder.getCloseView();
            holder.getEditText();
            holder.getSelTitleView();
            holder.getTitleView();
            holder.getTitleTextView();
            holder.position = position;

            layout.setTag(holder);
            layout.setOnTouchListener(itemTouchListener);
        }

        // Every row starts from the same reset state: plain title shown, edit field and all icons
        // hidden. The title and location rows then switch to their edit field below.
        holder.getTitleView().setTextColor(getResources().getColor(R.color.item_setting_text_nor));
        holder.getTitleView().setVisibility(View.VISIBLE);
        holder.getEditText().setVisibility(View.GONE);
        holder.getCloseView().setVisibility(View.GONE);
        holder.getCheckView().setVisibility(View.GONE);
        holder.getArrowView().setVisibility(View.GONE);

        // In add mode the OK button stays hidden until the title watcher sees a non-empty title.
        if (editMode == false) {
            titleLayout.getOKButton().setVisibility(View.GONE);
        }

        String message = scheduleItem.message;
        String location = scheduleItem.location;

        //EditText title
        if (holder.position == 0 || holder.position == 1) {
            // An existing title or location is only put in the field when it is non-empty. Null or
            // empty values leave the field blank so the hint shows.
            if (holder.position == 0) {
                if (message != null && message.length() > 0)
                    holder.getEditText().setText(message);
                holder.getEditText().setHint(getContext().getString(R.string.meeting_title));
                holder.getEditText().setHintTextColor(Color.rgb(216, 216, 216));
            }

            if (holder.position == 1) {
                if (location != null && location.length() > 0)
                    holder.getEditText().setText(location);
                holder.getEditText().setHint(getContext().getString(R.string.location));
                holder.getEditText().setHintTextColor(Color.rgb(216, 216, 216));                                    }


            holder.getEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);
            holder.getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
            holder.getEditText().addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                    Log.i("afterTextChanged", s.toString());
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    Log.i("beforeTextChanged", s.toString());
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Text over 512 characters is cut back to the first 512, and the cursor moves
                    // to the end. Setting the text fires this watcher again, but the length is
                    // then exactly 512, so it stops there. For the title row, the close icon and
                    // OK button show only while the text is non-empty, so clearing the title hides
                    // OK.
                    ItemHolder holder = (ItemHolder) itemViews[position].getTag();
                    if (s.length() > 512) {
                        StringBuffer buffer = new StringBuffer(s.toString());
                        buffer.replace(512, s.length(), "");
                        holder.getEditText().setText(buffer.toString());
                        holder.getEditText().setSelection(buffer.toString().length());
                    }
                    if (position == 0) {
                        if (s.length() > 0) {
                            holder.getCloseView().setVisibility(View.VISIBLE);
                            titleLayout.getOKButton().setVisibility(View.VISIBLE);
                        } else {
                            holder.getCloseView().setVisibility(View.GONE);
                            titleLayout.getOKButton().setVisibility(View.GONE);
                        }
                    }
                }
            });

            holder.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    Log.d(TAG, "============================onFocusChange=============hasFocus : " + hasFocus);
                    EditText editText = (EditText) v;
                }
            });

            holder.getTitleView().setVisibility(View.GONE);
            holder.getEditText().setVisibility(View.VISIBLE);

            // The close icon starts visible only when the row already has text. Later, only the
            // title row's visibility is kept in sync by the text watcher.
            if (holder.position == 0) {
                if (message != null && message.length() > 0) {
                    holder.getCloseView().setVisibility(View.VISIBLE);
                } else {
                    holder.getCloseView().setVisibility(View.GONE);
                }
            } else if (holder.position == 1) {
                if (location != null && location.length() > 0) {
                    holder.getCloseView().setVisibility(View.VISIBLE);
                } else {
                    holder.getCloseView().setVisibility(View.GONE);
                }
            }

            // Laying the edit field out left of the close icon stops typed text from running under
            // it.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.getEditText().getLayoutParams();
            params.addRule(RelativeLayout.LEFT_OF, R.id.item_setting_close);
            holder.getEditText().setLayoutParams(params);

            holder.getCloseView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the field fires the text watcher. For the title row, that hides the
                    // close icon and the OK button again.
                    ItemHolder holder = (ItemHolder) itemViews[position].getTag();
                    holder.getEditText().setText(null);
                }
            });
        }
    }

    private int selectedPosition;
    private float touchDownX;
    private float touchDownY;

    /**
     * Handles touches on rows bound in bindTitleRow, using selectedPosition and the down-press
     * coordinates to track a press. Every event is consumed by returning true.
     */
    private View.OnTouchListener itemTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            ItemHolder holder = (ItemHolder) view.getTag();
            int position = holder.position;
            Log.d(TAG, "onTouch : selectedPosition : " + position);
            // A down press inside the rectangle that the close icon's getFocusedRect reports is
            // consumed without selecting the row. Otherwise the row and press point are recorded.
            // Rows other than positions 0 and 1 get the pressed background.
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                Rect rect = new Rect();
                holder.getCloseView().getFocusedRect(rect);
                if (rect.contains((int) motionEvent.getX(), (int) motionEvent.getY())) {
                    return true;
                }
                selectedPosition = position;
                touchDownX = motionEvent.getX();
                touchDownY = motionEvent.getY();
                if (selectedPosition != 0 && selectedPosition != 1)
                    holder.itemView.setBackgroundColor(getResources().getColor(R.color.item_setting_bg_press));
            } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                if (selectedPosition < 0)
                    return true;

                holder.itemView.setBackgroundColor(getResources().getColor(R.color.item_setting_bg_nor));
                selectedPosition = -1;
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                if (selectedPosition < 0)
                    return true;

                holder.itemView.setBackgroundColor(getResources().getColor(R.color.item_setting_bg_nor));
                selectedPosition = -1;
            } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                // A move whose point lies inside the row's focused rectangle keeps the press.
                // Otherwise the pressed row, looked up through selectedPosition, has its
                // background restored and the selection is dropped.
                if (selectedPosition < 0)
                    return true;

                Rect rect = new Rect();
                view.getFocusedRect(rect);
                if (rect.contains((int) motionEvent.getX(), (int) motionEvent.getY())) {
                    return true;
                }
                if (rect.contains((int) motionEvent.getX(), (int) motionEvent.getY()) == true
                        && Math.abs(touchDownX - motionEvent.getX()) <= 9
                        && Math.abs(touchDownY - motionEvent.getY()) <= 9) {
                } else {
                    ItemHolder holder1 = (ItemHolder) itemViews[selectedPosition].getTag();
                    holder1.itemView.setBackgroundColor(getResources().getColor(R.color.item_setting_bg_nor));
                    selectedPosition = -1;
                }
            }
            return true;
        }
    };

    private Member.MemberInfoListener memberInfoListener = new Member.MemberInfoListener() {
        @Override
        public void onResult(String command, String result) {
            Log.d(TAG, "MemberInfoListener :: command : " + command + ", result : " + result);
            // For a mod_nickname result, the title row's text is handled using the NICKNAME
            // preference. On success the current text is stored there; on failure the stored value
            // is written back into the field. In both cases the keyboard closes and the field
            // loses focus.
            if (command.equals("mod_nickname") == true) {
                ItemHolder holder = (ItemHolder) itemViews[0].getTag();
                if (result.equals("success")) {
                    SharedPreferencesUtility.set(SharedPreferencesUtility.UserInfo.NICKNAME, holder.getEditText().getText().toString());
                } else if (result.equals("failed")) {
                    holder.getEditText().setText(SharedPreferencesUtility.get(SharedPreferencesUtility.UserInfo.NICKNAME));
                }
                hideKeyboard(holder.getEditText());
                holder.getEditText().clearFocus();
            }
        }
    };

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // DatePicker months are zero-based, so month + 1 converts to the one-based value the
        // schedule dates use. The start dialog is recognised by comparing its inner DatePicker to
        // the view.
        int month_ = month + 1;
        if (view == startDatePicker.getDatePicker()) {
            targetChanged = true;
            startDatePicker.updateDate(year, month, dayOfMonth);
            scheduleItem.target_date.setDate(year, month_, dayOfMonth);
            startDateButton.setText(scheduleItem.target_date.toDateString());
            // If the end has never been set by hand, it follows the new start date at one hour
            // later. Only the end's date picker and button are refreshed here.
            if (endChanged == false) {
                scheduleItem.end_date.copyFrom(scheduleItem.target_date);
                scheduleItem.end_date.addMinute(60);
                endDatePicker.updateDate(scheduleItem.end_date.wYear, scheduleItem.end_date.wMonth - 1, scheduleItem.end_date.wDay);
                endDateButton.setText(scheduleItem.end_date.toDateString());
            }
        } else {
            endChanged = true;
            endDatePicker.updateDate(year, month, dayOfMonth);
            scheduleItem.end_date.setDate(year, month_, dayOfMonth);
            endDateButton.setText(scheduleItem.end_date.toDateString());
            // Likewise, an untouched start is placed one hour before the newly chosen end.
            if (targetChanged == false) {
                scheduleItem.target_date.copyFrom(scheduleItem.end_date);
                scheduleItem.target_date.addMinute(-60);
                startDatePicker.updateDate(scheduleItem.target_date.wYear, scheduleItem.target_date.wMonth - 1, scheduleItem.target_date.wDay);
                startDateButton.setText(scheduleItem.target_date.toDateString());
            }
        }
        // Start and end are compared as total minutes. If the end now comes first, the side just
        // edited wins: the other side is set equal to it, and both its date and time displays are
        // refreshed. For example, start moved to a day after a hand-set end makes the end equal to
        // the new start.
        int startTime = scheduleItem.target_date.getAllMinuteTotal();
        int endTime = scheduleItem.end_date.getAllMinuteTotal();
        if (endTime < startTime) {
            if (view == startDatePicker.getDatePicker()) {
                scheduleItem.end_date.copyFrom(scheduleItem.target_date);
                endDatePicker.updateDate(scheduleItem.target_date.wYear, scheduleItem.target_date.wMonth - 1, scheduleItem.target_date.wDay);
                endDateButton.setText(scheduleItem.end_date.toDateString());
                endTimePicker.updateTime(scheduleItem.end_date.wHour, scheduleItem.end_date.wMinute);
                endTimeButton.setText(scheduleItem.end_date.toTimeString());
            } else {
                scheduleItem.target_date.copyFrom(scheduleItem.end_date);
                startDatePicker.updateDate(scheduleItem.target_date.wYear, scheduleItem.target_date.wMonth - 1, scheduleItem.target_date.wDay);
                startDateButton.setText(scheduleItem.target_date.toDateString());
                startTimePicker.updateTime(scheduleItem.target_date.wHour, scheduleItem.target_date.wMinute);
                startTimeButton.setText(scheduleItem.target_date.toTimeString());
            }
        }
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Only the hour and minute of the side picked by isStartTimePicker are changed. For
        // example, choosing 14:00 as the start with an untouched end gives an end of 15:00. The
        // other side's date button and picker are refreshed too, so they show whatever date it
        // holds after the 60-minute shift.
        if (isStartTimePicker) {
            targetChanged = true;
            startTimePicker.updateTime(hourOfDay, minute);
            scheduleItem.target_date.setTime(hourOfDay, minute);
            startTimeButton.setText(scheduleItem.target_date.toTimeString());
            if (endChanged == false) {
                scheduleItem.end_date.copyFrom(scheduleItem.target_date);
                scheduleItem.end_date.addMinute(60);
                endTimePicker.updateTime(scheduleItem.end_date.wHour, scheduleItem.end_date.wMinute);
                endTimeButton.setText(scheduleItem.end_date.toTimeString());
                endDateButton.setText(scheduleItem.end_date.toDateString());
                endDatePicker.updateDate(scheduleItem.end_date.wYear, scheduleItem.end_date.wMonth - 1, scheduleItem.end_date.wDay);
            }
        } else {
            endChanged = true;
            endTimePicker.updateTime(hourOfDay, minute);
            scheduleItem.end_date.setTime(hourOfDay, minute);
            endTimeButton.setText(scheduleItem.end_date.toTimeString());
            if (targetChanged == false) {
                scheduleItem.target_date.copyFrom(scheduleItem.end_date);
                scheduleItem.target_date.addMinute(-60);
                startTimePicker.updateTime(scheduleItem.target_date.wHour, scheduleItem.target_date.wMinute);
                startTimeButton.setText(scheduleItem.target_date.toTimeString());
                startDateButton.setText(scheduleItem.target_date.toDateString());
                startDatePicker.updateDate(scheduleItem.target_date.wYear, scheduleItem.target_date.wMonth - 1, scheduleItem.target_date.wDay);
            }
        }
        // Same clamp as in onDateSet. An end earlier than the start is replaced by a copy of
        // whichever side was just edited. For example, a hand-set end at 13:00 followed by a start
        // of 14:00 makes the end 14:00.
        int startTime = scheduleItem.target_date.getAllMinuteTotal();
        int endTime = scheduleItem.end_date.getAllMinuteTotal();
        if (endTime < startTime) {
            if (isStartTimePicker) {
                scheduleItem.end_date.copyFrom(scheduleItem.target_date);
                endTimePicker.updateTime(scheduleItem.target_date.wHour, scheduleItem.target_date.wMinute);
                endTimeButton.setText(scheduleItem.end_date.toTimeString());
                endDateButton.setText(scheduleItem.end_date.toDateString());
                endDatePicker.updateDate(scheduleItem.end_date.wYear, scheduleItem.end_date.wMonth - 1, scheduleItem.end_date.wDay);
            } else {
                scheduleItem.target_date.copyFrom(scheduleItem.end_date);
                startTimePicker.updateTime(scheduleItem.target_date.wHour, scheduleItem.target_date.wMinute);
                startTimeButton.setText(scheduleItem.target_date.toTimeString());
                startDateButton.setText(scheduleItem.target_date.toDateString());
                startDatePicker.updateDate(scheduleItem.target_date.wYear, scheduleItem.target_date.wMonth - 1, scheduleItem.target_date.wDay);
            }
        }
    }

    @Override
    public void onResult(String action, String result) {
    }

    @Override
    public void onDetectorKeyboard(boolean shown) {
    }

    @Override
    boolean isValid(boolean saveFlag) {

        ItemHolder holder = (ItemHolder) itemViews[0].getTag();
        scheduleItem.message = holder.getEditText().getText().toString();
        if (scheduleItem.message.length() == 0) {
            return false;
        }

        holder = (ItemHolder) itemViews[1].getTag();
        scheduleItem.location = holder.getEditText().getText().toString();

        return true;
    }
}
