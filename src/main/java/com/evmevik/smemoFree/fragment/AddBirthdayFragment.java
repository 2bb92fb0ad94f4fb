/*
 * Edits one birthday entry held in the inherited scheduleItem: a name, a year/month/day with a
 * solar, lunar or leap-month type, and a number of days before the birthday to alert. initSchedule
 * must run before onCreateView, because the title text, the OK button and the delete button all
 * read editMode, and the views are filled from scheduleItem. onCreateView inflates the layout and
 * calls setupItems, which binds the name row, the date pickers and the alert spinner. Each picker
 * and the spinner writes its choice straight into scheduleItem as it changes. The name is copied
 * in only when isValid runs, and isValid rejects an empty name.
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
import com.evmevik.smemoFree.schedule.ScheduleItem;
import com.evmevik.smemoFree.session.Member;
import com.evmevik.smemoFree.util.CommonUtility;
import com.evmevik.smemoFree.util.SharedPreferencesUtility;

import java.time.LocalDate;

public class AddBirthdayFragment extends AddScheduleBaseFragment implements ISMemoFragment {
    private static final String TAG = "AddBirthdayFragment";

    private ViewGroup rootView = null;
    private TitleLayout titleLayout;
    private Member member;
    /**
     * Holds three rows, filled by setupItems: index 0 is the name row, 1 the date pickers and 2
     * the alert spinner. Only index 0 gets an ItemHolder as its tag.
     */
    private ViewGroup itemViews[];

    /**
     * Position of the row under a press that is still being tracked, or -1 when nothing is
     * tracked; onCreateView starts it at -1.
     */
    private int touchedPosition;
    private float tournchedX, touchedY;
    /**
     * Caches the child views of one row and styles each one the first time its getter is called.
     * setupNameItem calls every getter once, so the later code that reads the fields directly
     * finds none of them null.
     */
    private class ItemHolder {
        public View itemView;
        private TextView titleView;
        private TextView selTitleView;
        private TextView titleTextView;
        private ImageView arrowView;
        private ImageView checkView;
        private ImageView closeView;
        private BackPressedEditText editText;
        private int position;

        public ItemHolder(View view) {
            itemView = view;
        }

        public ImageView getArrow() {
            if (arrowView == null)
                arrowView = itemView.findViewById(R.id.item_setting_arrow);

            return arrowView;
        }

        public ImageView getCheck() {
            if (checkView == null)
                checkView = itemView.findViewById(R.id.item_setting_check);

            return checkView;
        }

        public ImageView getClose() {
            if (closeView == null)
                closeView = itemView.findViewById(R.id.item_setting_close);

            return closeView;
        }

        /**
         * On first use, styles the field and makes the back key clear its focus rather than leave
         * the screen.
         */
        public BackPressedEditText getEditText() {
            if (editText == null) {
                editText = itemView.findViewById(R.id.item_setting_edittext);
                editText.setTextAppearance(mMainActivity, R.style.DetailSettingSel);
                editText.setTypeface(CommonUtility.getTypeface());
                editText.setOnBackPressedListener(new BackPressedEditText.OnBackPressedListener()
                {
                    @Override
                    public void onBackPressed()
                    {
                        editText.clearFocus();
                    }
                });
            }

            return editText;
        }

        public TextView getSelTitle() {
            if (selTitleView == null) {
                selTitleView = itemView.findViewById(R.id.item_setting_sel_title);
                selTitleView.setTypeface(CommonUtility.getTypeface());
            }

            return selTitleView;
        }

        public TextView getTitleText() {
            if (titleTextView == null) {
                titleTextView = itemView.findViewById(R.id.item_setting_title_text);
                titleTextView.setTypeface(CommonUtility.getTypeface());
            }

            return titleTextView;
        }

        public TextView getTitle() {
            if (titleView == null) {
                titleView = itemView.findViewById(R.id.item_setting_title);
                titleView.setTextAppearance(mMainActivity, R.style.DetailSettingNormal);
                titleView.setTypeface(CommonUtility.getTypeface());
            }

            return titleView;
        }

    }

    /**
     * Shows the delete-schedule dialog from the delete button, dismissing any dialog still open so
     * only one is shown. The cast of this fragment to CustomDialogFragment.CustomDialogListener
     * throws unless the fragment implements that interface.
     */
    private void setupDialogButton(Button bt) {
        final AddScheduleBaseFragment owner = this;
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCustomDialog != null)
                    mCustomDialog.dismiss();

                mCustomDialog = CustomDialogFragment.newInstance(CustomDialogFragment.TYPE_DELETE_SCHEDULE, null);
                mCustomDialog.show(getFragmentManager(), String.valueOf(CustomDialogFragment.TYPE_DELETE_SCHEDULE));
                mCustomDialog.setFirstListener((CustomDialogFragment.CustomDialogListener) owner);
            }
        });
    }

    private void hideKeyboard(EditText et)
    {
        InputMethodManager imm = (InputMethodManager) mMainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
    }

    /**
     * Binds rows by their child index in the container: 0 is the name, 2 the date, 4 the alert and
     * 6 the delete button; other children are skipped. count advances only for the three rows, so
     * itemViews holds exactly three entries.
     */
    private void setupItems() {
        LinearLayout itemsRoot = rootView.findViewById(R.id.add_birthday_layout);
        // Lets the container itself take focus, so focus has somewhere to go when the name field
        // gives it up.
        itemsRoot.setFocusableInTouchMode(true);
        itemsRoot.setFocusable(true);


        itemViews = new ViewGroup[3];
        int count = 0;
        for (int i = 0; i < itemsRoot.getChildCount(); i++) {
            if (i == 0) {
                itemViews[count] = (ViewGroup) itemsRoot.getChildAt(i);
                setupNameItem(count);
                count++;
            }
            else if (i == 2) {
                itemViews[count] = (ViewGroup) itemsRoot.getChildAt(i);
                setupDatePickers(count);
                count++;
            }
            else if (i == 4) {
                itemViews[count] = (ViewGroup) itemsRoot.getChildAt(i);
                setupAlertItem(count);
                count++;
            }
            else if (i == 6) {
                Button bt = (Button) itemsRoot.getChildAt(i);
                // A new entry has nothing to delete, so the button is hidden unless in edit mode.
                if (editMode == false){
                    bt.setVisibility(View.GONE);
                }
                else {
                    setupDialogButton(bt);
                }
            }
        }
    }

    /**
     * Indexed by spinner position, so the spinner must list its choices in this same order and
     * have no more than these 13 entries.
     */
    int alertOptions[] = {0, 1, 2, 3, 5, 7, 10, 15, 20, 30, 45, 60, 90};
    private void setupDatePickers(int index)
    {
        LinearLayout itemView = (LinearLayout) itemViews[index];
        Context ctx = getContext();

        // The current year is the newest year the year picker offers.
        LocalDate now = LocalDate.now();
        int year = now.getYear();
// 년도
        NumberPicker picker = rootView.findViewById(R.id.birthday_year_picker);
        // Picker value 0 shows " - " and stands for year 1900, which is treated as no year. A
        // value v of 1 or more stands for year - v + 1; with the current year 2024, a stored year
        // of 1990 gives 2024 - 1990 + 1 = 35, and label 35 reads 1990.
        picker.setMinValue(0);
        // The value range has year - 1900 + 1 entries, which is the same length as the array that
        // buildYearLabels returns, as setDisplayedValues requires.
        picker.setMaxValue(year - 1900);
        picker.setDisplayedValues(buildYearLabels(1900, year, 1));
        if (scheduleItem.target_date.wYear == 1900) {
            picker.setValue(0);
        } else
              picker.setValue(year - scheduleItem.target_date.wYear + 1);
        picker.setWrapSelectorWheel(false);
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if(newVal == 0){
                    scheduleItem.target_date.wYear = 1900;
                }
                else
                    scheduleItem.target_date.wYear = (short) (year - newVal + 1);
            }
        });

        //month
        picker = rootView.findViewById(R.id.birthday_month_picker);
        picker.setMinValue(0);
        picker.setMaxValue(11);
        // Picker values run 0 to 11 while wMonth runs 1 to 12, so the value is shifted by one each
        // way.
        picker.setValue(scheduleItem.target_date.wMonth - 1);
        String[] months = new String[] { ctx.getString(R.string.january),
        ctx.getString(R.string.february),
        ctx.getString(R.string.march),
        ctx.getString(R.string.april),
        ctx.getString(R.string.may),
        ctx.getString(R.string.june),
        ctx.getString(R.string.july),
        ctx.getString(R.string.august),
        ctx.getString(R.string.september),
        ctx.getString(R.string.october),
        ctx.getString(R.string.november),
        ctx.getString(R.string.december),};
        picker.setDisplayedValues(months);
        picker.setWrapSelectorWheel(false);
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                scheduleItem.target_date.wMonth = (short) (newVal + 1);
            }
        });

        // day
        picker = rootView.findViewById(R.id.birthday_day_picker);
        // Days run 1 to 31 for every month and are stored as picked.
        picker.setMinValue(1);
        picker.setMaxValue(31);
        picker.setWrapSelectorWheel(false);
        picker.setValue(scheduleItem.target_date.wDay);
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                scheduleItem.target_date.wDay = (short) newVal;
            }
        });

        // lunisolar type
        picker = rootView.findViewById(R.id.birthday_type_picker);
        // Value 0 is solar (lunar 0, leap 0), 1 is lunar (lunar 1, leap 0) and 2 is a lunar leap
        // month (lunar 1, leap 1).
        picker.setMinValue(0);
        picker.setMaxValue(2);
        String lunisolars[] = new String[]
        {
                ctx.getString(R.string.soloar_label),
                ctx.getString(R.string.lunar_label),
                ctx.getString(R.string.leap_label)
        };
        picker.setDisplayedValues(lunisolars);
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (newVal == 0){
                    scheduleItem.lunar = 0;
                    scheduleItem.leap = 0;
                }
                else if (newVal == 1) {
                    scheduleItem.lunar = 1;
                    scheduleItem.leap = 0;
                }
                else if (newVal == 2) {
                    scheduleItem.lunar = 1;
                    scheduleItem.leap = 1;
                }
            }
        });

        // Picks the starting value from the two flags: leap is read only when lunar is 1.
        if (scheduleItem.lunar == 1) {
            if (scheduleItem.leap == 1)
                picker.setValue(2);
            else
                picker.setValue(1);
        }
        else
            picker.setValue(0);
    }

    /**
     * Sets up the name row and caches its ItemHolder on the view's tag, so a second call reuses
     * the holder and does not attach the touch listener again.
     */
    private void setupNameItem(int index) {
        RelativeLayout itemView = (RelativeLayout) itemViews[index];
        AddBirthdayFragment.ItemHolder itemHolder = (AddBirthdayFragment.ItemHolder) itemView.getTag();

        if (itemHolder == null) {
            itemHolder = new AddBirthdayFragment.ItemHolder(itemView);
            itemHolder.getArrow();
            itemHolder.getCheck();
            itemHolder.getClose();
            itemHolder.getEditText();
            itemHolder.getSelTitle();
            itemHolder.getTitle();
            itemHolder.getTitleText();
            itemHolder.position = index;

            itemView.setTag(itemHolder);
            itemView.setOnTouchListener(itemTouchListener);
        }

        // Resets the row to its plain state first; the block for position 0 then swaps the title
        // for the edit field.
        itemHolder.titleView.setTextColor(getResources().getColor(R.color.item_setting_text_nor));
        itemHolder.titleView.setVisibility(View.VISIBLE);
        itemHolder.editText.setVisibility(View.GONE);
        itemHolder.closeView.setVisibility(View.GONE);
        itemHolder.checkView.setVisibility(View.GONE);
        itemHolder.arrowView.setVisibility(View.GONE);

        // A new entry starts with no name, so OK stays hidden until the text watcher sees some
        // text.
        if (!editMode)
            titleLayout.getOKButton().setVisibility(View.GONE);

        if (itemHolder.position == 0) {
            // The text is set before the watcher below is added, so loading an existing name does
            // not trigger it.
            if (scheduleItem.message != null) {
                if (scheduleItem.message.length() > 0)
                    itemHolder.editText.setText(scheduleItem.message);
            }
            itemHolder.editText.setHint(getContext().getString(R.string.name));
            itemHolder.editText.setHintTextColor(Color.rgb(216,216,216));
            itemHolder.editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
            itemHolder.editText.setInputType(InputType.TYPE_CLASS_TEXT);
            // Keeps the close icon and the OK button visible only while the field holds text.
            itemHolder.editText.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) { Log.i("afterTextChanged", s.toString()); }
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { Log.i("beforeTextChanged", s.toString()); }
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    ItemHolder itemHolder =  (ItemHolder) itemViews[0].getTag();
                    // Cuts text longer than 512 characters down to 512 and puts the cursor at the
                    // end. setText calls this watcher again, and the second pass sees 512
                    // characters and does no cutting.
                    if (s.length() > 512) {
                        StringBuffer sbuf = new StringBuffer(s.toString());
                        sbuf.replace(512,s.length(),"");
                        s = sbuf.toString();
                        itemHolder.editText.setText(s);
                        itemHolder.editText.setSelection(s.length());
                    }
                    if (s.length() > 0) {
                        itemHolder.closeView.setVisibility(View.VISIBLE);
                        titleLayout.getOKButton().setVisibility(View.VISIBLE);
                    }
                    else {
                        itemHolder.closeView.setVisibility(View.GONE);
                        titleLayout.getOKButton().setVisibility(View.GONE);
                    }
                }
            });

            itemHolder.editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    Log.d(TAG, "============================onFocusChange=============hasFocus : " + hasFocus);
                    EditText editcontet =  (EditText) v;
                }});

            itemHolder.titleView.setVisibility(View.GONE);
            itemHolder.editText.setVisibility(View.VISIBLE);
            if (scheduleItem.message != null && scheduleItem.message.length() > 0)
                itemHolder.closeView.setVisibility(View.VISIBLE);
            else
                itemHolder.closeView.setVisibility(View.GONE);

            // Makes the field end where the close icon begins, so typed text does not run under
            // the icon.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) itemHolder.editText.getLayoutParams();
            params.addRule(RelativeLayout.LEFT_OF, R.id.item_setting_close);
            itemHolder.editText.setLayoutParams(params);
            // Clearing the text runs the watcher, which then hides the close icon and the OK
            // button.
            itemHolder.closeView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ItemHolder itemHolder =  (ItemHolder) itemViews[0].getTag();
                    itemHolder.editText.setText(null);
                }
            });
        }
    }

    private void setupAlertItem(int index) {
        // The stored value is in minutes, so each option is multiplied by 1440 minutes per day.
        LinearLayout itemView = (LinearLayout) itemViews[index];

        Context ctx = getContext();

        // alertOptions are in days; before_alert is stored in minutes
        Spinner dDate = itemView.findViewById(R.id.select_dday);
        // Looks for the option equal to the stored value; 10080 minutes is 7 days and selects
        // index 5. A stored value that matches no option leaves the spinner's selection unchanged.
        int i, optionCount = alertOptions.length;
        for (i = 0; i < optionCount; i++) {
            if (scheduleItem.before_alert == alertOptions[i] * 1440) {
                dDate.setSelection(i);
                break;
            }
        }

        dDate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) { scheduleItem.before_alert = alertOptions[position] * 1440; }
            public void onNothingSelected(AdapterView<?> parent) { }
        });
    }

    /**
     * Tracks a press on a tagged row. Only the name row, at position 0, is given this listener. It
     * returns true for every event, so the row consumes all of its touches.
     */
    private View.OnTouchListener itemTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            ItemHolder itemHolder = (ItemHolder) v.getTag();
            int p = itemHolder.position;
            Log.d(TAG, "onTouch : selectedPosition : " + p);

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // A down whose point lies in the rectangle from the close icon's getFocusedRect is
                // consumed without starting tracking.
                Rect focused = new Rect();
                itemHolder.closeView.getFocusedRect(focused);
                if (focused.contains((int)event.getX(), (int)event.getY())) {
                    return true;
                }
                touchedPosition = p;
                tournchedX = event.getX();
                touchedY = event.getY();

                // Rows 0 and 1 get no pressed color; other positions are highlighted while
                // pressed.
                if(touchedPosition != 0 && touchedPosition != 1) {
                    itemHolder.itemView.setBackgroundColor(getResources().getColor(R.color.item_setting_bg_press));
                }
            }
            else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                // With no press tracked, cancel and up only consume the event.
                if (touchedPosition < 0) {
                    return true;
                }
                itemHolder.itemView.setBackgroundColor(getResources().getColor(R.color.item_setting_bg_nor));
                touchedPosition = -1;
            }
            else if (event.getAction() == MotionEvent.ACTION_UP) {
                if (touchedPosition < 0) {
                    return true;
                }
                itemHolder.itemView.setBackgroundColor(getResources().getColor(R.color.item_setting_bg_nor));

                if(touchedPosition == p) {
                }
                touchedPosition = -1;
            }
            else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (touchedPosition < 0) {
                    return true;
                }
                // Leaving the row's own rectangle resets the tracked row's background and ends
                // tracking, so a drag off the row never counts as a press.
                Rect rect = new Rect();
                v.getFocusedRect(rect);
                if (rect.contains((int) event.getX(), (int) event.getY())) {
                    return true;
                } else{
                    if(rect.contains((int) event.getX(), (int) event.getY()) && Math.abs(tournchedX - event.getX()) <= 9 && Math.abs(touchedY - event.getY()) <= 9){

                    }
                    else {
                        ((ItemHolder) itemViews[touchedPosition].getTag()).itemView.setBackgroundColor(getResources().getColor(R.color.item_setting_bg_nor));
                        touchedPosition = -1;
                    }
                }
            }
            return true;
        }


    };

    /**
     * Closes the delete dialog if one is open.
     */
    @Override
    public void dismiss() {
        if (mCustomDialog != null)
            mCustomDialog.dismiss();
    }

    /**
     * In edit mode, scheduleItem takes the values of startScheduleItem. Otherwise it gets a fresh
     * birthday whose year is 1900, which the year picker shows as " - ", and whose month, day,
     * hour and minute come from startDateTime.
     */
    @Override
    public void initSchedule() {

        if (startScheduleItem != null) {
            editMode = true;
            setScheduleItem(startScheduleItem);
        }
        else {
            editMode = false;
            ScheduleItem si = ScheduleItem.CreateBirthday("");
            scheduleItem.copyValueFrom(si);
            setTargetDate(
                    1900,
                    startDateTime.wMonth,
                    startDateTime.wDay,
                    startDateTime.wHour,
                    startDateTime.wMinute
            );
        }
    }

    /**
     * Copies the name field into scheduleItem.message as a side effect, whatever isSave holds, and
     * reports invalid only for an empty name. itemViews must already be set up, so this cannot run
     * before onCreateView.
     */
    @Override
    boolean isValid(boolean isSave) {
        ItemHolder itemHolder =  (ItemHolder) itemViews[0].getTag();
        scheduleItem.message =  itemHolder.editText.getText().toString();

        if (scheduleItem.message.length() == 0 ) {
            return false;
        }
        return true;
    }

    @Override
    public boolean onBackPressed() {
        // If unsaved changes are found, shows the confirm dialog (type 23, with the item's idx as
        // its argument) and returns true, which keeps the screen open.
        if (check_save_change_alert) {
            if (isModified(false)) {
                CustomDialogFragment dialog = CustomDialogFragment.newInstance(
                        23,
                        String.format("%d", scheduleItem.idx)
                );
                dialog.setFirstListener(this);
                dialog.show(getFragmentManager(), String.valueOf(23));
                return  true;
            }
        }

        // Hides the keyboard for any EditText that is a direct child of a row, then returns false
        // so back handling goes on.
        if (itemViews != null) {
            for (int i = 0; i < itemViews.length; i++) {
                for (int j = 0; j < itemViews[i].getChildCount(); j++) {
                    if (itemViews[i].getChildAt(j) instanceof EditText)
                        hideKeyboard((EditText) itemViews[i].getChildAt(j));
                }

            }
        }

        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "[onCreateView] ");
        touchedPosition = -1;

        // Registers the listener that handles the result of a nickname change.
        member = Member.getInstance(mMainActivity);
        member.setInterface(memberInfoListener);

        rootView = (ViewGroup)inflater.inflate(R.layout.fragment_add_birthday, container, false);
        titleLayout = rootView.findViewById(R.id.detail_setting_title);
        titleLayout.setTitle(TitleLayout.TITLE.ADD_BIRTHDAY);

        // Reads editMode, which initSchedule sets.
        if (editMode)
            titleLayout.setTitleText(getString(R.string.title_edit_birthday));
        else
            titleLayout.setTitleText(getString(R.string.title_add_birthday));

        titleLayout.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMainActivity.onBackPressed();
            }
        });

        // OK hands saving to the inherited saveSchedule.
        titleLayout.setOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddBirthdayFragment.this.saveSchedule();
            }
        });

        setupItems();

        return rootView;
    }

    @Override
    public void onResult(String command, String result) {

    }

    @Override
    public void onDetectorKeyboard(boolean viewtype) {
    }

    /**
     * Lets touches through again once the fragment is shown.
     */
    @Override
    public void onResume() {
        mMainActivity.setTouchDisable(false);
        super.onResume();
    }

    /**
     * Calls setSoftInputMode(false) on the activity before the fragment goes away.
     */
    @Override
    public void onDestroy() {
        mMainActivity.setSoftInputMode(false);
        super.onDestroy();
    }

    /**
     * Handles only "mod_nickname". On "success" it stores the field's text as the saved nickname;
     * on "failed" it puts the saved nickname back into the field. For any result of that command,
     * it then hides the keyboard and clears the focus.
     */
    private Member.MemberInfoListener memberInfoListener = new Member.MemberInfoListener() {

        @Override
        public void onResult(String command, String result) {
            Log.d(TAG, "MemberInfoListener :: command : " + command + ", result : " + result);
            if (command.equals("mod_nickname")) {
                ItemHolder itemHolder =  (ItemHolder) itemViews[0].getTag();
                if (result.equals("success")) {
                    SharedPreferencesUtility.set(SharedPreferencesUtility.UserInfo.NICKNAME, itemHolder.editText.getText().toString());
                } else if (result.equals("failed")) {
                    itemHolder.editText.setText(SharedPreferencesUtility.get(SharedPreferencesUtility.UserInfo.NICKNAME));
                }
                hideKeyboard(itemHolder.editText);
                itemHolder.editText.clearFocus();
            }
        }
    };

    /**
     * Entry 0 is " - ", and entry i is last_year - i * interval + 1 followed by the localized year
     * word. With 1900, 2024 and 1, count is 125: entry 1 is 2024 and entry 124 is 1901.
     */
    String[] buildYearLabels(int first_year, int last_year, int interval) { // desc으로 년도 표시해주는 로직 구현함.
        int i;
        String year_str = " - ";
        // Integer division drops any part of a step that is left over, so last_year itself appears
        // only when the span divides evenly.
        int count = (last_year - first_year) / interval + 1;
        String[] years = new String[count];

        years[0] = year_str;
        for (i = 1; i < count; i++) {
            year_str = String.format("%d %s", last_year - (i * interval) + 1, getString(R.string.year));
            years[i] = year_str;
        }
        return  years;
    }
}
