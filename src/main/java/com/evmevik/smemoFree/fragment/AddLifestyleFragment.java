/*
 * Builds the form for creating or editing a lifestyle schedule entry and keeps the inherited
 * scheduleItem in step with it. onCreateView first creates date and time picker dialogs from
 * scheduleItem.target_date and registers a member listener. It then inflates the layout and sets
 * up the title bar, and finally calls initRows. initRows maps the layout's children onto six rows,
 * and each row's widgets write straight into scheduleItem. The picker callbacks (onDateSet,
 * onTimeSet, onIconSelected) also write into scheduleItem and refresh the button labels. isValid
 * copies the two text fields back before saving.
 */
package com.evmevik.smemoFree.fragment;

import android.annotation.SuppressLint;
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
import android.widget.ImageButton;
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
import com.evmevik.smemoFree.schedule.TimeType;
import com.evmevik.smemoFree.session.Member;
import com.evmevik.smemoFree.util.CommonUtility;
import com.evmevik.smemoFree.util.SharedPreferencesUtility;

/**
 * Implements the date, time and icon picker callbacks itself, so every dialog opened here reports
 * back to this fragment. Each of those callbacks updates the inherited scheduleItem.
 */
public class AddLifestyleFragment extends AddScheduleBaseFragment implements ISMemoFragment, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, IconPickerFragment.IconPickerListener {

    private static final String TAG				= "AddLifestyleFragment";	// 태그

    /**
     * Six rows, in this order: message text, location text, icon with all-day, date with time,
     * alert, and auto delete. initRows fills the array, and only rows 0 and 1 carry a RowHolder
     * tag that later code reads back.
     */
    private ViewGroup[] itemViews;

    private Member member;

    /**
     * Index of the row under the current press, or -1 when no row is pressed. onCreateView starts
     * it at -1, and the UP, CANCEL and MOVE branches return early while it is negative.
     */
    private int selectedPosition;
    private ViewGroup rootView				= null;		// 루트뷰
    private TitleLayout titleLayout;
    Button startDateButton;
    Button startTimeButton;
    Button endTimeButton;
    ImageButton iconButton;

    final DatePickerDialog.OnDateSetListener dateSetListener = this;
    DatePickerDialog datePickerDialog = null;
    TimePickerDialog timePickerDialog = null;

    boolean dateChanged = false;

    Button extraButton;

    boolean flag = false;

    /**
     * Position where the current press started, recorded on ACTION_DOWN and compared in the move
     * branch.
     */
    private float touchDownX;
    private float touchDownY;

    /**
     * Gate for onTimeSet. The time button's click sets it to true before the picker is shown.
     */
    boolean timeChangeEnabled = true;

    /**
     * Minutes before the target time, indexed by spinner position. initAlertRow looks before_alert
     * up here to pick the starting position, and its listener maps a position back to minutes. The
     * spinner entries must therefore list the same values in the same order.
     */
    int[] alertMinuteOptions = new int[] {0, 1, 3, 5, 10, 30, 60, 120, 360, 1440, 10080};

    /**
     * Caches the child views of one text row; each getter looks its view up only on the first
     * call. initTextRow calls every getter once and copies the results into the fields. The rest
     * of the class reads those fields directly and depends on that having happened.
     */
    private class RowHolder {

        private View			rowView;

        private ImageView		arrowIcon;
        private ImageView		checkIcon;
        private ImageView		closeIcon;
        private TextView			selectedTitle;    // 선택된 결과
        private TextView			titleText;
        private TextView			subtitleText;
        private BackPressedEditText		editText;
        private int				position;

        public RowHolder(View view) {
            rowView = view;
        }

        public ImageView getArrowIcon() {
            if (arrowIcon == null) {
                arrowIcon = (ImageView) rowView.findViewById(R.id.item_setting_arrow);
            }
            return arrowIcon;
        }

        public ImageView getCheckIcon() {
            if (checkIcon == null) {
                checkIcon = (ImageView) rowView.findViewById(R.id.item_setting_check);
            }
            return checkIcon;
        }

        public ImageView getCloseIcon() {
            if (closeIcon == null) {
                closeIcon = (ImageView) rowView.findViewById(R.id.item_setting_close);
            }
            return closeIcon;
        }

        /**
         * On the first call it also applies the selected-text style and typeface to the field.
         */
        public BackPressedEditText getEditText() {
            if (editText == null) {
                editText = (BackPressedEditText) rowView.findViewById(R.id.item_setting_edittext);
                editText.setTextAppearance(mMainActivity, R.style.DetailSettingSel);
                editText.setTypeface(CommonUtility.getTypeface());
                editText.setOnBackPressedListener( new BackPressedEditText.OnBackPressedListener() {
                    /**
                     * OnBackPressedListener 구현을 통해 Hint Keyboard 가 보일때 EditText 의 포커스를 해제한다.
                     */
                    @Override
                    public void onBackPressed() {
                        editText.clearFocus();
                        }});
            }
            return editText;
        }

        public TextView getSelectedTitle() {
            if (selectedTitle == null) {
                selectedTitle = (TextView) rowView.findViewById(R.id.item_setting_sel_title);
                selectedTitle.setTypeface(CommonUtility.getTypeface());
            }
            return selectedTitle;
        }

        public TextView getSubtitleText() {
            if (subtitleText == null) {
                subtitleText = (TextView) rowView.findViewById(R.id.item_setting_title_text);
                subtitleText.setTypeface(CommonUtility.getTypeface());
            }
            return subtitleText;
        }

        public TextView getTitleText() {
            if (titleText == null) {
                titleText = (TextView) rowView.findViewById(R.id.item_setting_title);
                titleText.setTextAppearance(mMainActivity, R.style.DetailSettingNormal);
                titleText.setTypeface(CommonUtility.getTypeface());
            }
            return titleText;
        }
    }

    /**
     * Handles replies from the member singleton; only the "mod_nickname" command is handled, and
     * it acts on the row 0 field. On "success" the typed text becomes the stored nickname, and on
     * "failed" the field is reset from the stored nickname. For any result the keyboard is then
     * hidden and the field loses focus.
     */
    private Member.MemberInfoListener memberInfoListener = new Member.MemberInfoListener() {

        @Override
        public void onResult(String command, String result) {
            Log.d(TAG, "MemberInfoListener :: command : " + command + ", result : " + result);

            if(command.equals("mod_nickname")) {
                RowHolder holder = (RowHolder) itemViews[0].getTag();
                if(result.equals("success")) {
                    SharedPreferencesUtility.set(SharedPreferencesUtility.UserInfo.NICKNAME, holder.editText.getText().toString());
                }
                else if(result.equals("failed")) {
                    holder.editText.setText(SharedPreferencesUtility.get(SharedPreferencesUtility.UserInfo.NICKNAME));
                }
                hideKeyboard(holder.editText);
                holder.editText.clearFocus();
            }
        }
    };

    /**
     * initTextRow attaches this only to rows 0 and 1. It returns true on every path, so it
     * consumes each event it receives.
     */
    private View.OnTouchListener rowTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            RowHolder holder = (RowHolder) v.getTag();

            int position = holder.position;

            Log.d(TAG, "onTouch : selectedPosition : " + position);

            if (event.getAction() == MotionEvent.ACTION_DOWN) {

                Rect rect = new Rect();
                // The rectangle comes from the close icon's getFocusedRect. A down event whose
                // coordinates fall inside it is consumed without changing selectedPosition, so
                // tapping clear does not count as pressing the row.
                holder.closeIcon.getFocusedRect(rect);

                // 닫기 아이콘 클릭 인 경우에는 다른 항목의 선택 초기화 안함
                if (rect.contains((int)event.getX(), (int)event.getY())) {
                    return true;
                }

                selectedPosition = position;

                touchDownX = event.getX();
                touchDownY = event.getY();


                // Rows 0 and 1 keep their background on a press; any other position gets the
                // pressed colour.
                if (selectedPosition != 0 && selectedPosition != 1) {
                    holder.rowView.setBackgroundColor(getResources().getColor(R.color.item_setting_bg_press));}

            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                // A cancel arriving after the press was already dropped (selectedPosition -1) is
                // ignored.
                if (selectedPosition < 0) return true;

                holder.rowView.setBackgroundColor(getResources().getColor(R.color.item_setting_bg_nor));
                selectedPosition = -1;

            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                if (selectedPosition < 0) return true;

                // A release restores the normal colour and clears the selection; the row's
                // contents are left untouched.
                holder.rowView.setBackgroundColor(getResources().getColor(R.color.item_setting_bg_nor));

                if (selectedPosition == position) {
                    position = selectedPosition;
                }

                selectedPosition = -1;

            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (selectedPosition < 0) return true;

                // 항목 영역 밖으로 벗어나면 선택 해제
                Rect rect = new Rect();
                // Uses the row's own getFocusedRect; while the pointer stays inside it, the press
                // is kept.
                v.getFocusedRect(rect);
                if (rect.contains((int)event.getX(), (int)event.getY())) {
                    return true;
                } else if (rect.contains((int)event.getX(), (int)event.getY()) &&
                        Math.abs(touchDownX - event.getX()) <= 9 && Math.abs(touchDownY - event.getY()) <= 9) {
                    return true;
                } else {
                    // The pointer has left the row. The row recorded on ACTION_DOWN gets its
                    // normal colour back and the selection is dropped, so the later UP returns
                    // early.
                    holder = (RowHolder) itemViews[selectedPosition].getTag();
                    holder.rowView.setBackgroundColor(getResources().getColor(R.color.item_setting_bg_nor));
                    selectedPosition = -1;
                }
            }

            return true;
        }

    };

    /**
     * 미리 알림 시간 선택 항목 세팅
     */
    private void initAlertRow(int index)
    {
        LinearLayout layout = (LinearLayout) itemViews[index];
        Context context = getContext();
        Spinner minute_before_spin = (Spinner) layout.findViewById(R.id.select_dday);

        // Example: a before_alert of 30 matches index 5, so the spinner starts at position 5. A
        // value missing from the array leaves the spinner on its default position.
        for(int i = 0 ; i < alertMinuteOptions.length; i++) {
            if(scheduleItem.before_alert == alertMinuteOptions[i]) {
                minute_before_spin.setSelection(i);
                break;
            }
        }

        minute_before_spin.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                                                         public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                                                             // The position maps straight to minutes: choosing
                                                             // position 7 stores 120 in before_alert.
                                                             int beforeMinute = alertMinuteOptions[pos];
                                                             scheduleItem.before_alert = beforeMinute;
                                                         }

                                                         public void onNothingSelected(AdapterView<?> parent) {
                                                         }
                                                     }
        );
    }

    /**
     * Only shows the picker dialogs created in onCreateView, so it needs those dialogs to exist.
     * This holds because onCreateView calls initRows last.
     */
    private void initDateTimeRow(int index)
    {
        LinearLayout layout = (LinearLayout) itemViews[index];
        Context context = getContext();
        startDateButton = (Button) layout.findViewById(R.id.start_date);
        startDateButton.setText(scheduleItem.target_date.toDateString());

        startDateButton.setOnClickListener(new View.OnClickListener() {
                                               @Override
                                               public void onClick(View view) {
                                                   // target_date counts months from 1 and DatePicker
                                                   // from 0, so a wMonth of 3 is passed as 2. The
                                                   // dialog is refreshed from scheduleItem on each
                                                   // click, so it shows the current value rather than
                                                   // the one it was created with.
                                                   datePickerDialog.updateDate(scheduleItem.target_date.wYear, scheduleItem.target_date.wMonth - 1, scheduleItem.target_date.wDay);
                                                   datePickerDialog.show();
                                               }
                                           }
        );

        // Uses the start_time view to show and edit target_date's time. For all-day items it is
        // made INVISIBLE, which keeps its layout space, and the all-day checkbox toggles it later.
        endTimeButton = (Button) layout.findViewById(R.id.start_time);
        endTimeButton.setText(scheduleItem.target_date.toTimeString());
        if(scheduleItem.time_type == TimeType.TIME_ALLDAY)
            endTimeButton.setVisibility(View.INVISIBLE);

        endTimeButton.setOnClickListener(new View.OnClickListener() {
                                             @Override
                                             public void onClick(View view) {
                                                 // Opening the picker from this button re-enables
                                                 // onTimeSet.
                                                 timeChangeEnabled = true;
                                                 timePickerDialog.updateTime(scheduleItem.target_date.wHour, scheduleItem.target_date.wMinute);
                                                 timePickerDialog.show();
                                             }
                                         }
        );
    }

    private void hideKeyboard(EditText editText) {
        // Asks the input method manager to hide the soft keyboard of the window that holds the
        // given field.
        InputMethodManager inputManager = (InputMethodManager) mMainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * 전체 항목 초기화
     */
    private void initRows()
    {
        LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.add_diary_layout);
        // Making the container focusable in touch mode lets the container itself hold focus.
        linearLayout.setFocusableInTouchMode(true);
        linearLayout.setFocusable(true);

        // Even children 0 to 10 become itemViews 0 to 5 in order, child 12 is the bottom button,
        // and odd children are skipped. Because j counts only the kept rows, child 6 becomes
        // itemViews[3]. Slots past the last child found stay null.
        itemViews = new ViewGroup[6];
        int j = 0;

        for(int i = 0; i < linearLayout.getChildCount(); i++)
        {

            if(i == 0)
            {
                itemViews[j]	= (ViewGroup) linearLayout.getChildAt(i);
                initTextRow(j);
                j++;
            }
            else if(i == 2)
            {
                itemViews[j]	= (ViewGroup) linearLayout.getChildAt(i);
                initTextRow(j);
                j++;
            }
            else if(i == 4)
            {
                itemViews[j]	= (ViewGroup) linearLayout.getChildAt(i);
                initIconAllDayRow(j);
                j++;
            }
            else if(i == 6)
            {
                itemViews[j]	= (ViewGroup) linearLayout.getChildAt(i);
                initDateTimeRow(j);
                j++;
            }
            else if(i == 8)
            {
                //onBoard AlertToDo Setting
                itemViews[j]	= (ViewGroup) linearLayout.getChildAt(i);
                initAlertRow(j);
                j++;
            }
            else if(i == 10)
            {
                itemViews[j]	= (ViewGroup) linearLayout.getChildAt(i);
                initAutoDeleteRow(j);
                j++;
            }
            else if(i == 12)
            {
                // The bottom button shows only when editing an existing item, where it opens the
                // delete confirmation; for a new item it is GONE.
                Button finish = (Button) linearLayout.getChildAt(i);
                if(!editMode)
                    finish.setVisibility(View.GONE);
                else
                    setupCustomDialogButton(finish);
            }

        }
    }

    /**
     * Mirrors auto_delete into the checkbox: 1 means checked, any other value unchecked. Each
     * click writes 1 or 0 back.
     */
    @SuppressLint("SuspiciousIndentation")
    private void initAutoDeleteRow(int index)
    {
        LinearLayout layout = (LinearLayout) itemViews[index];
        CheckBox auto_delete_checkbox = (CheckBox) layout.findViewById(R.id.auto_delete);

        if(scheduleItem.auto_delete == 1)
            auto_delete_checkbox.setChecked(true);
        else
            auto_delete_checkbox.setChecked(false);

        auto_delete_checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox checkbox = (CheckBox) view;
                if(checkbox.isChecked())
                    scheduleItem.auto_delete = 1;
                else
                    scheduleItem.auto_delete = 0;
            }
        });

    }

    /**
     * Opens the delete confirmation. Any dialog already held in mCustomDialog is dismissed first,
     * so only one is shown, and this fragment is set as the dialog's first listener.
     */
    private void setupCustomDialogButton(Button finish) {
        finish.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if( mCustomDialog != null)
                            mCustomDialog.dismiss();

                        mCustomDialog = CustomDialogFragment.newInstance(CustomDialogFragment.TYPE_DELETE_SCHEDULE, null);
                        mCustomDialog.show(getFragmentManager(), String.valueOf(CustomDialogFragment.TYPE_DELETE_SCHEDULE));
                        mCustomDialog.setFirstListener(AddLifestyleFragment.this);
                    }
                }
        );
    }


    /**
     * Shows the stored icon and all-day state and lets the user change both.
     */
    private void initIconAllDayRow(int index)
    {
        LinearLayout layout = (LinearLayout) itemViews[index];
        iconButton = (ImageButton) layout.findViewById(R.id.select_icon);
        Context context = requireContext();
        // Builds a two-digit resource name from icon_index: index 7 gives "icon_64_07". The name
        // is looked up as a drawable in this app's package.
        String icon_res_name = String.format("icon_64_%02d", scheduleItem.icon_index);
        int identifier = getResources().getIdentifier(icon_res_name, "drawable", context.getPackageName());
        iconButton.setImageResource(identifier);
        final IconPickerFragment.IconPickerListener listener = this;
        iconButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon picker is set up through static fields before it is shown: the current
                // icon is preselected and the text and delete parts are off. The choice comes back
                // through onIconSelected.
                IconPickerFragment iconPickerFragment = IconPickerFragment.newInstance( 1, null );
                IconPickerFragment.selectIcon = scheduleItem.icon_index;
                IconPickerFragment.initText = "";
                IconPickerFragment.showDeleteButton = false;
                IconPickerFragment.showTextView = false;
                iconPickerFragment.setFirstListener(listener);
                iconPickerFragment.show(getFragmentManager(), "");
            }
        });

        CheckBox allday_checkbox = (CheckBox) layout.findViewById(R.id.allday);
        if(scheduleItem.time_type == TimeType.TIME_ALLDAY)
            allday_checkbox.setChecked(true);
        else
            allday_checkbox.setChecked(false);
        // Toggling switches time_type between TIME_ALLDAY and TIME_TARGET and hides or shows the
        // time button. That button is set later in initRows by initDateTimeRow, which runs before
        // any click can arrive.
        allday_checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox checkbox = (CheckBox) view;
                if(checkbox.isChecked()) {
                    scheduleItem.time_type = TimeType.TIME_ALLDAY;
                    endTimeButton.setVisibility(View.INVISIBLE);
                }
                else {
                    scheduleItem.time_type = TimeType.TIME_TARGET;
                    endTimeButton.setVisibility(View.VISIBLE);
                }
            }
        });


    }

    /**
     * 내용/장소 입력 항목 세팅
     */
    private void initTextRow(final int position)
    {
        RelativeLayout layout = (RelativeLayout) itemViews[position];
        RowHolder holder = (RowHolder) layout.getTag();
        if (holder == null) {
            holder = new RowHolder(layout);
            holder.arrowIcon = holder.getArrowIcon();
            holder.checkIcon = holder.getCheckIcon();
            holder.closeIcon = holder.getCloseIcon();
            holder.editText = holder.getEditText();
            holder.selectedTitle = holder.getSelectedTitle();
            holder.titleText = holder.getTitleText();
            holder.subtitleText = holder.getSubtitleText();
            holder.position = position;

            layout.setTag(holder);

            layout.setOnTouchListener(rowTouchListener);
        }

        // 타이틀 디폴트로 초기화
        holder.titleText.setTextColor(getResources().getColor(R.color.item_setting_text_nor));
        holder.titleText.setVisibility(View.VISIBLE);
        holder.editText.setVisibility(View.GONE);

        holder.closeIcon.setVisibility(View.GONE);
        holder.checkIcon.setVisibility(View.GONE);
        holder.arrowIcon.setVisibility(View.GONE);

        // For a new item the OK button starts hidden; row 0's text watcher shows it once a message
        // is typed.
        if(!editMode)
            titleLayout.getOKButton().setVisibility(View.GONE);

        String message = scheduleItem.message;
        String location = scheduleItem.location;

        // Only positions 0 and 1 get an edit field; any other position keeps the default state set
        // above.
        if (holder.position == 0 || holder.position == 1) {
            if (holder.position == 0) {
                if ( message != null && message.length() > 0)
                    holder.editText.setText(message);

                holder.editText.setHint(getContext().getString(R.string.lifestyle));
                holder.editText.setHintTextColor(Color.rgb(216, 216, 216));
            }

            if (holder.position == 1) {
                if ( location != null && location.length() > 0)
                    holder.editText.setText(location);

                holder.editText.setHint(getContext().getString(R.string.location));
                holder.editText.setHintTextColor(Color.rgb(216, 216, 216));
            }

            holder.editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
            holder.editText.setInputType(InputType.TYPE_CLASS_TEXT);

            holder.editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    Log.i("beforeTextChanged", s.toString());
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    RowHolder tholder = (RowHolder) itemViews[position].getTag();

                    // Text longer than 512 characters is cut to the first 512 and the cursor is
                    // moved to the end. The setText call runs this method again with length 512,
                    // which passes the check. Example: pasting up to 600 characters leaves 512.
                    if (s.length() > 512) {
                        StringBuffer sb = new StringBuffer(s.toString());
                        sb.replace(512, s.length(), "");
                        s = sb.toString();
                        tholder.editText.setText(s);
                        tholder.editText.setSelection(s.length());
                    }

                    // Row 0's text controls both its close icon and the title bar OK button, so an
                    // empty message cannot be submitted from the title bar. isValid enforces the
                    // same rule.
                    if (position == 0) {
                        if (s.length() > 0) {
                            tholder.closeIcon.setVisibility(View.VISIBLE);
                            titleLayout.getOKButton().setVisibility(View.VISIBLE);
                        }
                        else {
                            tholder.closeIcon.setVisibility(View.GONE);
                            titleLayout.getOKButton().setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    Log.i("afterTextChanged", s.toString());
                }
            });

            holder.editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    Log.d(TAG,"============================onFocusChange=============hasFocus : " + hasFocus);
                    EditText edittext = (EditText) v;
                }
            });

            holder.titleText.setVisibility(View.GONE);
            holder.editText.setVisibility(View.VISIBLE);
            // The close icon starts out visible only when the stored message or location is
            // non-empty, matching what the watcher does once typing begins.
            if (holder.position == 0) {
                if ( message != null && message.length() > 0)
                    holder.closeIcon.setVisibility(View.VISIBLE);
                else
                    holder.closeIcon.setVisibility(View.GONE);
            } else if (holder.position == 1) {
                if ( location != null && location.length() > 0)
                    holder.closeIcon.setVisibility(View.VISIBLE);
                else
                    holder.closeIcon.setVisibility(View.GONE);
            }
            // Places the field left of the close icon so long text does not run underneath it.
            RelativeLayout.LayoutParams editParams = (RelativeLayout.LayoutParams) holder.editText.getLayoutParams();
            editParams.addRule(RelativeLayout.LEFT_OF, R.id.item_setting_close);
            holder.editText.setLayoutParams(editParams);

            // Setting the text to null empties the field and fires the watcher, which hides the OK
            // button for row 0.
            holder.closeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RowHolder tholder = (RowHolder) itemViews[position].getTag();
                    tholder.editText.setText(null);
                }
            });
        }
    }



    @Override
    public void dismiss() {
        // Closes the confirmation dialog held by the base class, if one is showing.
        if( mCustomDialog != null )
            mCustomDialog.dismiss();
    }

    @Override
    public void initSchedule() {
        // When startScheduleItem exists, it is loaded through setScheduleItem in edit mode.
        // Otherwise a fresh lifestyle item with an empty message is copied into scheduleItem, and
        // its target date comes from startDateTime. onCreateView reads editMode and scheduleItem,
        // so this must run before the view is created.
        if(startScheduleItem != null)
        {
            editMode = true;
            setScheduleItem(startScheduleItem);
        }
        else
        {
            editMode = false;
            ScheduleItem item = ScheduleItem.CreateLifestyle("");
            scheduleItem.copyValueFrom(item);
            setTargetDate(startDateTime.wYear, startDateTime.wMonth, startDateTime.wDay, startDateTime.wHour, startDateTime.wMinute);
        }
    }

    @Override
    boolean isValid(boolean nofity_warning) {

        // Reads the row 0 and row 1 tags, so initRows must have run. An empty message returns
        // false before the location is read. end_date is set equal to target_date only on success,
        // and the warning flag is not read.
        RowHolder tholder = (RowHolder) itemViews[0].getTag();
        scheduleItem.message = tholder.editText.getText().toString();

        if(scheduleItem.message.length() == 0) {
            return false;
        }

        RowHolder lholder = (RowHolder) itemViews[1].getTag();
        scheduleItem.location= lholder.editText.getText().toString();
        scheduleItem.end_date.copyValueFrom(scheduleItem.target_date);
        return true;
    }

    @Override
    public boolean onBackPressed() {

        // If the save-change check is on and the item was modified, the back press is consumed by
        // showing the save dialog with the item's idx. Otherwise the keyboard is hidden for each
        // EditText that is a direct child of a row, and returning false lets the caller carry on.
        if( check_save_change_alert && isModified(false)) {
            CustomDialogFragment customDialog = CustomDialogFragment.newInstance(CustomDialogFragment.TYPE_SAVE_CHANGE, String.format("%d", scheduleItem.idx));
            customDialog.setFirstListener(this);
            customDialog.show(getFragmentManager(), String.valueOf(CustomDialogFragment.TYPE_SAVE_CHANGE));
            return true;
        }
        else
        {
            if( itemViews != null ){
                for ( int i=0; i < itemViews.length ; i++ ){
                    for ( int j=0; j < itemViews[i].getChildCount(); j++ ){
                        if ( itemViews[i].getChildAt(j) instanceof EditText ){
                            hideKeyboard((EditText)itemViews[i].getChildAt(j)); //j번째 EditText 참조후 키보드 감추기
                        }
                    }
                }
            }
        }
        return false;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "[onCreateView] " );

        // DatePicker months start at 0, hence wMonth - 1; the final false selects 12-hour display
        // in the time dialog. Both dialogs report back to this fragment.
        datePickerDialog = new DatePickerDialog(this.getContext(), this, scheduleItem.target_date.wYear, scheduleItem.target_date.wMonth - 1, scheduleItem.target_date.wDay);
        timePickerDialog = new TimePickerDialog(this.getContext(), this, scheduleItem.target_date.wHour, scheduleItem.target_date.wMinute, false);

        selectedPosition = -1;

        // 맴버 정보 설정 클래스
        member = Member.getInstance(mMainActivity);
        // Registers the listener with the member singleton so nickname replies reach
        // memberInfoListener.
        member.setInterface(memberInfoListener);

        // 레이아웃 설정
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_add_lifestyle, container, false);

        // 타이틀 설정 (상단 제목바)
        titleLayout = (TitleLayout) rootView.findViewById(R.id.detail_setting_title);

        titleLayout.setTitle(TitleLayout.TITLE.ADD_LIFESTYLE);
        // The title depends on editMode, so initSchedule must have set it already.
        if(editMode)
            titleLayout.setTitleText(getString(R.string.title_edit_lifestyle));
        else
            titleLayout.setTitleText(getString(R.string.title_add_lifestyle));
        titleLayout.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMainActivity.onBackPressed();
            }
        });
        titleLayout.setOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // saveSchedule is inherited from the base class.
                saveSchedule();
            }
        });

        // 메뉴 항목 세팅
        initRows();
        // initRows runs last because the rows need titleLayout and the picker dialogs created
        // above.
        return rootView;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Converts DatePicker's 0-based month to the 1-based month that target_date uses: picking
        // March gives 2, which is stored as 3.
        month+=1;

        // Applies changes only when they come from this fragment's own date dialog; the date is
        // stored and the button label refreshed.
        if (view == datePickerDialog.getDatePicker()) {
            dateChanged = true;

            // 알람 시간
            datePickerDialog.updateDate(year, month-1, day);
            scheduleItem.target_date.setDate(year, month, day);
            startDateButton.setText(scheduleItem.target_date.toDateString());
        }
        long start_all_minute = scheduleItem.target_date.getAllMinuteTotal();
        long end_all_minute = scheduleItem.end_date.getAllMinuteTotal();
    }

    @Override
    public void onDestroy() {
        // Calls setSoftInputMode(false) on the main activity before the fragment is torn down.
        mMainActivity.setSoftInputMode(false);
        super.onDestroy();
    }

    @Override
    public void onDetectorKeyboard(boolean show) {
    }

    @Override
    public void onIconDeleted() {

    }

    @Override
    public void onIconSelected(String selectedText, int index) {
        Context context = requireContext();
        // Uses the same two-digit resource name scheme as initIconAllDayRow.
        String icon_res_name = String.format("icon_64_%02d", index);
        int identifier = getResources().getIdentifier(icon_res_name, "drawable", context.getPackageName());
        iconButton.setImageResource(identifier);
        // The byte cast keeps only the low 8 bits of index.
        scheduleItem.icon_index = (byte) index;
    }

    @Override
    public void onResult(String command, String result) {
    }

    @Override
    public void onResume() {
        // Re-enables touch on the main activity each time the fragment resumes.
        mMainActivity.setTouchDisable(false);
        super.onResume();
    }

    @Override
    public void onTimeSet(TimePicker view, int hour, int minute) {


        // Applied only while timeChangeEnabled is true. The chosen hour and minute go into
        // target_date's time and the button label; the date part is left unchanged.
        if(timeChangeEnabled) {
            dateChanged = true;

            // 알람 시간
            timePickerDialog.updateTime(hour, minute);

                scheduleItem.target_date.setTime(hour, minute);
                endTimeButton.setText(scheduleItem.target_date.toTimeString());

        }
    }

}
