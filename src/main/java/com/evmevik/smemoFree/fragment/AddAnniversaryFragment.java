/*
 * Builds the screen for adding or editing an anniversary entry and keeps the inherited
 * scheduleItem in step with its widgets. initSchedule picks between editing startScheduleItem and
 * starting a fresh anniversary. onCreateView then inflates the layout, wires the title bar's back
 * and OK buttons, and calls initItems, which binds four rows into itemViews: title text,
 * month/day/calendar-type pickers, holiday flag with icon, and days-before alert. Widget listeners
 * write straight into scheduleItem as choices change, and isValid copies the title text in last.
 * Back presses may raise a save-change dialog and the edit button a delete dialog, each with this
 * fragment as first listener.
 */
package com.evmevik.smemoFree.fragment;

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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.evmevik.smemoFree.R;
import com.evmevik.smemoFree.debug.Log;
import com.evmevik.smemoFree.layout.BackPressedEditText;
import com.evmevik.smemoFree.layout.TitleLayout;
import com.evmevik.smemoFree.schedule.IconListAdapter;
import com.evmevik.smemoFree.schedule.ScheduleItem;
import com.evmevik.smemoFree.session.Member;
import com.evmevik.smemoFree.util.CommonUtility;
import com.evmevik.smemoFree.util.SharedPreferencesUtility;

public class AddAnniversaryFragment extends AddScheduleBaseFragment implements ISMemoFragment {
    private static final String TAG = "AddAnniversaryFragment";

    private ViewGroup rootView = null;

    /**
     * Rows in display order: title, date, holiday/icon, d-day. Their index is also stored as
     * SettingItemHolder.position, and other code reaches the title row as itemViews[0].
     */
    private ViewGroup itemViews[];
    // Member Class
    private Member member;
    private TitleLayout titleLayout;

    /**
     * Alert lead times in days. scheduleItem.before_alert stores them in minutes (days * 24 * 60),
     * so 7 becomes 10080. Spinner positions index this array directly.
     */
    int [] dDayOptions = {0, 1, 2, 3, 5, 7, 10, 15, 20, 30, 45, 60, 90};

    /**
     * Caches a row's child views so findViewById and styling run at most once per view. Each
     * getter fills its field on first call and returns the cached value after that.
     */
    private class SettingItemHolder {
        ImageView arrowIcon;
        ImageView checkIcon;
        ImageView closeIcon;
        TextView selTitle;
        TextView title;
        TextView titleText;
        BackPressedEditText editText;
        private View view;
        /**
         * Index of this row in itemViews. It is set when the holder is built and read by the touch
         * listener to tell rows apart.
         */
        private int position;

        public SettingItemHolder(View view) {
            this.view = view;
        }

        public ImageView getArrowIcon() {
            if (arrowIcon == null) {
                arrowIcon = (ImageView) view.findViewById(R.id.item_setting_arrow);
            }
            return arrowIcon;
        }

        public ImageView getCheckIcon() {
            if (checkIcon == null) {
                checkIcon = (ImageView) view.findViewById(R.id.item_setting_check);
            }
            return checkIcon;
        }


        public ImageView getCloseIcon() {
            if (closeIcon == null) {
                closeIcon = (ImageView) view.findViewById(R.id.item_setting_close);
            }
            return closeIcon;
        }

        /**
         * On first use, also applies the detail-setting style and shared typeface. It installs a
         * back-press hook so that back on the keyboard drops focus from the field.
         */
        public BackPressedEditText getEditText() {
            if (editText == null) {
                editText = (BackPressedEditText) view.findViewById(R.id.item_setting_edittext);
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

        public TextView getSelTitle() {
            if (selTitle == null) {
                selTitle = (TextView) view.findViewById(R.id.item_setting_sel_title);
                selTitle.setTypeface(CommonUtility.getTypeface());
            }
            return selTitle;
        }

        public TextView getTitleText() {
            if (titleText == null) {
                titleText = (TextView) view.findViewById(R.id.item_setting_title_text);
                titleText.setTypeface(CommonUtility.getTypeface());
            }
            return titleText;
        }

        public TextView getTitle() {
            if (title == null) {
                title = (TextView) view.findViewById(R.id.item_setting_title);
                title.setTextAppearance(mMainActivity, R.style.DetailSettingNormal);
                title.setTypeface(CommonUtility.getTypeface());
            }
            return title;
        }
    }

    /**
     * Handles nickname-change replies from Member, using the title row's edit text as the nickname
     * field. On "success" the typed text is saved as the stored nickname. On "failed" the field is
     * reset to the stored value. Other commands are ignored.
     */
    private Member.MemberInfoListener memberInfoListener = new Member.MemberInfoListener() {
        @Override
        public void onResult(String command, String result) {
            Log.d(TAG, "MemberInfoListener :: command : " + command + ", result : " + result);
            if (command.equals("mod_nickname")) {
                SettingItemHolder holder = (SettingItemHolder) itemViews[0].getTag();
                if (result.equals("success")) {
                    SharedPreferencesUtility.set(SharedPreferencesUtility.UserInfo.NICKNAME, holder.editText.getText().toString());

                } else if (result.equals("failed")) {
                    holder.editText.setText(SharedPreferencesUtility.get(SharedPreferencesUtility.UserInfo.NICKNAME));
                }

                // Runs for both outcomes, and also for any other result string, so the keyboard
                // closes and focus leaves the field once a reply arrives.
                hideKeyboard(holder.editText);
                holder.editText.clearFocus();

            }
        }
    };

    /**
     * Flag 0 asks the input method to hide regardless of how the keyboard was shown.
     */
    private void hideKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) mMainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    private float touchDownX;
    private float touchDownY;
    /**
     * Row currently being pressed, or -1 when no press is in progress. onCreateView resets it, and
     * the UP, CANCEL and MOVE branches return early while it is negative.
     */
    private int selectedPosition;
    /**
     * Tracks a press on a row: DOWN starts it, UP or CANCEL ends it, and MOVE cancels it once the
     * pointer leaves the row. Every event is consumed. It reads holder.closeIcon, which is only
     * filled for holders built in bindTitleItem.
     */
    private View.OnTouchListener itemTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            SettingItemHolder holder = (SettingItemHolder) v.getTag();
            final int position = holder.position;
            Log.d(TAG, "onTouch : selectedPosition : " + position);

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                Rect rect = new Rect();
                // Touches whose coordinates fall inside the rectangle reported for the close icon
                // are consumed without starting a press.
                holder.closeIcon.getFocusedRect(rect);
                if (rect.contains((int) event.getX(), (int) event.getY())) {
                    return true;
                }

                selectedPosition = position;
                touchDownX = event.getX();
                touchDownY = event.getY();


                // Rows 0 and 1 still record the press, but they never show the pressed background.
                if (selectedPosition != 0 && selectedPosition != 1) {
                    holder.view.setBackgroundColor(getResources().getColor(R.color.item_setting_bg_press));
                }



            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                // A CANCEL with no press in progress has nothing to restore.
                if (selectedPosition < 0) {
                    return true;
                }

                holder.view.setBackgroundColor(getResources().getColor(R.color.item_setting_bg_nor));
                selectedPosition = -1;

            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                if (selectedPosition < 0) {
                    return true;
                }
                holder.view.setBackgroundColor(getResources().getColor(R.color.item_setting_bg_nor));

                if (selectedPosition == position) {
                    switch (selectedPosition) {
                        case 0:
                            break;
                        case 1:
                            break;
                    }
                }

                selectedPosition = -1;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (selectedPosition < 0) {
                    return true;
                }

                // While the pointer stays inside the row's own rectangle the press is kept.
                Rect rect = new Rect();
                v.getFocusedRect(rect);
                if (rect.contains((int) event.getX(), (int) event.getY())) {
                    return true;
                }


                // When the press is dropped, the background is reset on the row stored in
                // selectedPosition rather than on v. That works even if the two differ.
                if (!rect.contains((int) event.getX(), (int) event.getY()) || Math.abs(touchDownX - event.getX()) > 9.0f || (Math.abs(touchDownY - event.getY()) > 9.0f)) {
                    SettingItemHolder holder1 = (SettingItemHolder) itemViews[selectedPosition].getTag();

                    holder1.view.setBackgroundColor(getResources().getColor(R.color.item_setting_bg_nor));
                    selectedPosition = -1;
                }

            }
            return true;
        }
    };

    /**
     * Maps the layout's children to rows by fixed index. Children 0, 2, 4 and 6 become
     * itemViews[0..3] and get their binder. Child 8 is the edit button. Odd children and any past
     * 8 are left as they are, so the XML child order must match these indexes.
     */
    private void initItems() {
        LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.add_anniversary_layout);
        layout.setFocusableInTouchMode(true);
        layout.setFocusable(true);

        // Sized for the four bound rows. The index counter advances only on a bound child.
        itemViews = new ViewGroup[4];
        int index = 0;

        for (int i = 0; i < layout.getChildCount(); i++) {
            if ( i == 0 ) {
                itemViews[index] = (ViewGroup) layout.getChildAt(i);
                bindTitleItem(index);
                index++;
                continue;
            }

            if ( i == 2) {
                itemViews[index] = (ViewGroup) layout.getChildAt(i);
                bindDateItem(index);
                index++;
                continue;
            }

            if ( i == 4) {
                itemViews[index] = (ViewGroup) layout.getChildAt(i);
                bindHolidayIconItem(index);
                index++;
                continue;
            }

            if ( i == 6) {
                itemViews[index] = (ViewGroup) layout.getChildAt(i);
                bindDdayItem(index);
                index++;
                continue;
            }

            if ( i == 8) {
                Button edit = (Button) layout.getChildAt(i);
                // Deleting only makes sense for an existing entry, so outside edit mode the button
                // is removed from the layout entirely.
                if (!editMode) {
                    edit.setVisibility(View.GONE);
                } else {
                    setupEditButton(edit);
                }
                continue;
            }
        }
    }


    /**
     * Binds three pickers, found through rootView, to scheduleItem's target month and day and its
     * lunar/leap flags. Each picker's change listener writes back to scheduleItem at once.
     */
    private void bindDateItem(int dayPosition) {
        LinearLayout layout = (LinearLayout) itemViews[dayPosition];
        NumberPicker monthPicker;
        NumberPicker dayPicker;
        NumberPicker typePicker;
        String[] solar_lunar = new String[3];
        String[] monthValues = new String[12];

        Context context = getContext();

        monthPicker = (NumberPicker)rootView.findViewById(R.id.anniversary_month_picker);
        monthPicker.setMinValue(0);
        monthPicker.setMaxValue(11);
        // The picker is zero-based and wMonth is one-based. A stored month of 3 shows index 2,
        // which is March in monthValues.
        monthPicker.setValue(scheduleItem.target_date.wMonth - 1);

        monthValues[0] = context.getString(R.string.january);
        monthValues[1] = context.getString(R.string.february);
        monthValues[2] = context.getString(R.string.march);
        monthValues[3] = context.getString(R.string.april);
        monthValues[4] = context.getString(R.string.may);
        monthValues[5] = context.getString(R.string.june);
        monthValues[6] = context.getString(R.string.july);
        monthValues[7] = context.getString(R.string.august);
        monthValues[8] = context.getString(R.string.september);
        monthValues[9] = context.getString(R.string.october);
        monthValues[10] = context.getString(R.string.november);
        monthValues[11] = context.getString(R.string.december);

        monthPicker.setDisplayedValues(monthValues);
        monthPicker.setWrapSelectorWheel(false);
        monthPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Reverses the offset: choosing index 11 stores wMonth 12.
                scheduleItem.target_date.wMonth = (short) (newVal+1);
            }
        });

        dayPicker = (NumberPicker)rootView.findViewById(R.id.anniversary_day_picker);
        // The range is fixed at 1 to 31 for every month. The chosen day is stored as it is.
        dayPicker.setMinValue(1);
        dayPicker.setMaxValue(31);
        dayPicker.setWrapSelectorWheel(false);
        dayPicker.setValue(scheduleItem.target_date.wDay);
        dayPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                scheduleItem.target_date.wDay = (short) newVal;
            }
        });

        // Three calendar types map to two flags: 0 gives solar (lunar 0, leap 0), 1 gives lunar
        // (lunar 1, leap 0), and 2 gives leap lunar (lunar 1, leap 1).
        typePicker = (NumberPicker)rootView.findViewById(R.id.anniversary_type_picker);
        typePicker.setMinValue(0);
        typePicker.setMaxValue(2);
        solar_lunar[0] = context.getString(R.string.soloar_label);
        solar_lunar[1] = context.getString(R.string.lunar_label);
        solar_lunar[2] = context.getString(R.string.leap_label);

        typePicker.setDisplayedValues(solar_lunar);
        typePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if ( newVal == 0 ) {
                    scheduleItem.lunar = 0;
                    scheduleItem.leap = 0;
                } else if ( newVal == 1 ) {
                    scheduleItem.lunar = 1;
                    scheduleItem.leap = 0;
                } else if ( newVal == 2 ) {
                    scheduleItem.lunar = 1;
                    scheduleItem.leap = 1;
                }
            }
        });

        // Inverse of the mapping above for the initial position. A leap flag without the lunar
        // flag falls through to 0 (solar).
        if ( scheduleItem.lunar == 1 ) {
            if (scheduleItem.leap == 1 )
                typePicker.setValue(2);
            else
                typePicker.setValue(1);
        } else {
            typePicker.setValue(0);
        }

    }

    /**
     * Builds the holder on first bind and caches it as the view's tag, then resets the row's icons
     * and title. Only row 0 goes on to become an editable text field with a clear button, wired to
     * the OK button's visibility.
     */
    private void bindTitleItem(int index) {
        RelativeLayout layout = (RelativeLayout) itemViews[index];
        SettingItemHolder holder = (SettingItemHolder) layout.getTag();

        if (holder == null) {
            holder = new SettingItemHolder(layout);
            // The getters already fill these fields, so the assignments just force every child
            // view to be looked up and styled now.
            holder.arrowIcon = holder.getArrowIcon();
            holder.checkIcon = holder.getCheckIcon();
            holder.closeIcon = holder.getCloseIcon();
            holder.editText = holder.getEditText();
            holder.selTitle = holder.getSelTitle();
            holder.title = holder.getTitle();
            holder.titleText = holder.getTitleText();
            holder.position = index;
            layout.setTag(holder);
            // The touch listener is attached only here, so only a row built by this method reacts
            // to presses.
            layout.setOnTouchListener(itemTouchListener);
        }
        holder.title.setTextColor(getResources().getColor(R.color.item_setting_text_nor));
        holder.title.setVisibility(View.VISIBLE);
        holder.editText.setVisibility(View.GONE);
        holder.closeIcon.setVisibility(View.GONE);
        holder.checkIcon.setVisibility(View.GONE);
        holder.arrowIcon.setVisibility(View.GONE);


        // In add mode, OK starts hidden and appears once the title has text. In edit mode it stays
        // visible from the start.
        if (!editMode)
            titleLayout.getOKButton().setVisibility(View.GONE);

        String title = scheduleItem.message;

        if (holder.position == 0) {
            if (title != null && title.length() > 0) {
                // This runs before the TextWatcher below is added. The initial text therefore does
                // not change OK visibility, and an empty title keeps the hint.
                holder.editText.setText(title);
            }
            holder.editText.setHint(getContext().getString(R.string.anniversary));
            holder.editText.setHintTextColor(Color.rgb(216, 216, 216));
            holder.editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
            holder.editText.setInputType(InputType.TYPE_CLASS_TEXT);

            // Keeps the title at most 512 characters and shows the clear icon and OK button only
            // while the text is non-empty.
            holder.editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence inputString, int start, int count, int after) {
                    Log.i("beforeTextChanged", inputString.toString());

                }

                @Override
                public void onTextChanged(CharSequence inputString, int start, int before, int count) {
                    SettingItemHolder holder = (SettingItemHolder) itemViews[0].getTag();

                    // 512 Max
                    if (inputString.length() > 512) {
                        // Cuts everything past index 512. Calling setText fires this watcher again
                        // with exactly 512 characters, which passes untouched, so the recursion
                        // stops after one level. The cursor is then moved to the end.
                        StringBuffer sbuffer = new StringBuffer(inputString.toString());
                        sbuffer.replace(512, inputString.length(), "");
                        inputString = sbuffer.toString();
                        holder.editText.setText(inputString);
                        holder.editText.setSelection(inputString.length());
                    }

                    //x표시
                    if (inputString.length() > 0) {
                        holder.closeIcon.setVisibility(View.VISIBLE);
                        titleLayout.getOKButton().setVisibility(View.VISIBLE);
                    } else {
                        holder.closeIcon.setVisibility(View.GONE);
                        titleLayout.getOKButton().setVisibility(View.GONE);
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

                    Log.d(TAG, "============================onFocusChange=============hasFocus : " + hasFocus);
                    EditText edittext = (EditText) v;
                }
            });

            holder.title.setVisibility(View.GONE);
            holder.editText.setVisibility(View.VISIBLE);

            if (title != null && title.length() > 0) {
                holder.closeIcon.setVisibility(View.VISIBLE);
            } else {
                holder.closeIcon.setVisibility(View.GONE);
            }
            // Lays the text field to the left of the close icon so long titles do not run under
            // it.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.editText.getLayoutParams();
            params.addRule(RelativeLayout.LEFT_OF, R.id.item_setting_close);
            holder.editText.setLayoutParams(params);

            holder.closeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SettingItemHolder holder = (SettingItemHolder) itemViews[0].getTag();
                    // Clearing the text goes through the TextWatcher, which then hides the close
                    // icon and the OK button.
                    holder.editText.setText(null);

                }
            });
        }
    }



    /**
     * Binds the holiday checkbox and the icon spinner to scheduleItem.holiday (1 or 0) and
     * scheduleItem.icon_index.
     */
    private void bindHolidayIconItem(int position) {
        final LinearLayout layout = (LinearLayout) itemViews[position];

        final Context context = getContext();
        CheckBox holiday = (CheckBox)layout.findViewById(R.id.holiday);
        // Only the value 1 counts as checked. Any other stored value shows unchecked.
        if (scheduleItem.holiday == 1)
            holiday.setChecked(true);
        else
            holiday.setChecked(false);

        holiday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox check = (CheckBox) v;
                if (check.isChecked()) {
                    scheduleItem.holiday = 1;
                } else {
                    scheduleItem.holiday = 0;
                }
            }
        });

        final Spinner spinner = (Spinner)layout.findViewById(R.id.select_icon);
        final IconListAdapter adapter = new IconListAdapter();
        spinner.setAdapter(adapter);
        // Stored icon indexes and spinner positions are different numberings, so IconListAdapter
        // converts both ways. The adapter also keeps its own copy of the selection, which is
        // updated together with the spinner.
        adapter.setSelectionPosition(IconListAdapter.iconIndexToList(scheduleItem.icon_index));
        spinner.setSelection(IconListAdapter.iconIndexToList(scheduleItem.icon_index));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Converts the list position back to an icon index and narrows it to byte for
                // storage.
                scheduleItem.icon_index = (byte)IconListAdapter.listToIconIndex(position);
                adapter.setSelectionPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }


    /**
     * Binds the days-before alert spinner to scheduleItem.before_alert, converting between spinner
     * positions and minutes through dDayOptions.
     */
    private void bindDdayItem(int position) {
        final LinearLayout layout = (LinearLayout) itemViews[position];

        final Context context = getContext();
        final Spinner spinner = (Spinner)layout.findViewById(R.id.select_dday);


        // Picks the first option whose minute value equals the stored alert. Stored 2880 minutes
        // matches 2 days at index 3. With no match, no selection is made here.
        for ( int i = 0; i < dDayOptions.length; i++) {
            if ( scheduleItem.before_alert == dDayOptions[i]* 24 * 60 ) {
                spinner.setSelection(i);
                break;
            }
        }
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner must have no more entries than dDayOptions, because position indexes
                // it directly. Position 12 stores 90 * 1440 = 129600.
                scheduleItem.before_alert = dDayOptions[position]*24*60;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


    /**
     * Shows the delete-schedule confirmation, first dismissing any dialog already held in
     * mCustomDialog so only one is tracked.
     */
    private void setupEditButton(Button button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCustomDialog != null) {
                    mCustomDialog.dismiss();
                }
                mCustomDialog = CustomDialogFragment.newInstance(CustomDialogFragment.TYPE_DELETE_SCHEDULE, null);
                mCustomDialog.show(getFragmentManager(), String.valueOf(CustomDialogFragment.TYPE_DELETE_SCHEDULE));
                // The dialog's first-button result is routed to this fragment.
                mCustomDialog.setFirstListener(AddAnniversaryFragment.this);
            }
        });

    }

    /**
     * Closes whichever confirmation dialog was last shown, if any.
     */
    @Override
    public void dismiss() {
        if (mCustomDialog != null)
            mCustomDialog.dismiss();
    }

    @Override
    public void onResult(String resultCode, String result) {

    }

    /**
     * Must run before onCreateView, which reads editMode for the title text and for the edit
     * button's visibility. With a start item, that item is loaded for editing. Otherwise a blank
     * anniversary is created.
     */
    @Override
    public void initSchedule() {

        if ( startScheduleItem != null ) {
            editMode = true;
            setScheduleItem(startScheduleItem);
        } else {
            editMode = false;
            scheduleItem.copyValueFrom(ScheduleItem.CreateAnniversary(""));
            // The year argument is fixed at 1900. Month, day, hour and minute come from
            // startDateTime.
            setTargetDate(1900,  startDateTime.wMonth, startDateTime.wDay, startDateTime.wHour, startDateTime.wMinute);
        }
    }



    /**
     * Registers this fragment's listener with Member, builds the title bar, and binds all rows.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "[onCreateView] ");

        // No row is pressed when the view is first built.
        selectedPosition = -1;
        member = Member.getInstance(mMainActivity);
        member.setInterface(memberInfoListener);
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_add_anniversary, container, false);

        titleLayout = (TitleLayout) rootView.findViewById(R.id.detail_setting_title);
        titleLayout.setTitle(TitleLayout.TITLE.ADD_ANNIVERSARY);
        // Chooses the edit or add caption from editMode, which initSchedule has set.
        if ( editMode )
            titleLayout.setTitleText(getString(R.string.title_edit_anniversary));
        else 
            titleLayout.setTitleText(getString(R.string.title_add_anniversary));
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


        initItems();
        return rootView;
    }

    @Override
    boolean isValid(boolean show_msg) {
        SettingItemHolder holder = (SettingItemHolder) itemViews[0].getTag();

        scheduleItem.message = holder.editText.getText().toString();
        if ( this.scheduleItem.message.length() == 0 ) {
            return false;
        }
        return true;
    }

    @Override
    public boolean onBackPressed() {
        // With unsaved changes and the alert enabled, a save-change dialog carrying the item's idx
        // as a decimal string is shown. Returning true stops the back navigation.
        if ( check_save_change_alert && isModified(false) ) {
            mCustomDialog = CustomDialogFragment.newInstance(CustomDialogFragment.TYPE_SAVE_CHANGE, String.format("%d", scheduleItem.idx));
            mCustomDialog.setFirstListener(this);
            mCustomDialog.show(getFragmentManager(), String.valueOf(CustomDialogFragment.TYPE_SAVE_CHANGE));
            return true;
        }
        // Before allowing back navigation, closes the keyboard for any EditText that is a direct
        // child of a row. Nested fields are not reached by this loop.
        if ( itemViews != null ) {
            for (int i = 0; i < itemViews.length; i++) {
                for (int j = 0; j < itemViews[i].getChildCount(); j++) {
                    if (itemViews[i].getChildAt(j) instanceof EditText) {
                        hideKeyboard((EditText) itemViews[i].getChildAt(j));
                    }
                }
            }
        }
        // False lets the caller carry on with the normal back handling.
        return false;
    }

    @Override
    public void onResume() {
        // Re-enables touch input on the activity before the base resume runs.
        mMainActivity.setTouchDisable(false);
        super.onResume();
    }



    @Override
    public void onDestroy() {
        // Passes false to the activity's soft-input mode switch before the fragment is torn down.
        mMainActivity.setSoftInputMode(false);

        super.onDestroy();
    }


    /*********************************************************************************
     **** onDetectorKeyboard
     ********************************************************************************/
    @Override
    public void onDetectorKeyboard(boolean showed_keyboard) {
    }

}
