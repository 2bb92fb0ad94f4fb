/*
 * Provides the screen for writing or editing a diary entry for one date. onCreateView builds the
 * title bar, which shows the date, an icon button, and back and OK actions, and fills the editor
 * from scheduleItem. The icon picker reports back through onIconSelected, which stores the icon
 * number in scheduleItem.repeat_interval. isValid copies the editor text back into scheduleItem
 * and stores ".." in place of empty text. onCreateView in turn hides ".." so it never appears in
 * the editor. The touch listener and the nickname listener work on rows in itemViews that carry a
 * SettingItemHolder tag.
 */
package com.evmevik.smemoFree.fragment;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmevik.smemoFree.R;
import com.evmevik.smemoFree.debug.Log;
import com.evmevik.smemoFree.layout.BackPressedEditText;
import com.evmevik.smemoFree.layout.TitleLayout;
import com.evmevik.smemoFree.schedule.ScheduleItem;
import com.evmevik.smemoFree.session.Member;
import com.evmevik.smemoFree.util.CommonUtility;
import com.evmevik.smemoFree.util.SharedPreferencesUtility;

/**
 * Implements IconPickerListener so that it can pass itself to the icon picker and receive the
 * chosen icon.
 */
public class AddDiaryFragment extends AddScheduleBaseFragment implements ISMemoFragment, IconPickerFragment.IconPickerListener {
    private static final String TAG = "AddDiaryFragment";

    private ViewGroup rootView = null;
    private ViewGroup[] itemViews;
    /**
     * Index of the row currently shown as pressed, or -1 while no press is in progress;
     * onCreateView sets it to -1 and every up, cancel or move-off resets it.
     */
    private int pressedPosition;
    /**
     * With touchDownY, holds the ACTION_DOWN coordinates of the current press.
     */
    private float touchDownX;
    private float touchDownY;

    private TitleLayout titleLayout;
    private ImageButton iconButton;
    private EditText diaryEditText;

    private Member member;

    /**
     * Acts only on the "mod_nickname" command. On "success" it saves the first row's edited text
     * as the nickname, and on "failed" it puts the saved nickname back into the field. Any result
     * for that command then hides the keyboard and drops focus from the field.
     */
    private Member.MemberInfoListener memberInfoListener = new Member.MemberInfoListener()
    {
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

                hideKeyboard(holder.editText);
                holder.editText.clearFocus();
            }

        }
    };

    /**
     * Held as the tag of a row view. Each getter looks up its child view on first use, caches it
     * and applies the shared typeface or style only at that time.
     */
    private class SettingItemHolder {
        private int position;
        private View itemView;
        private TextView titleTextView;
        private TextView titleView;
        private TextView selTitleView;
        private ImageView arrowView;
        private ImageView checkView;
        private ImageView closeView;
        private BackPressedEditText editText;

        public SettingItemHolder(View itemView) {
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

        public BackPressedEditText getEditText() {
            if (editText == null) {
                editText = (BackPressedEditText) itemView.findViewById(R.id.item_setting_edittext);
                // Styling and the back-key listener are attached once, on the first lookup,
                // because later calls return the cached view.
                editText.setTextAppearance(mMainActivity, R.style.DetailSettingSel);
                editText.setTypeface(CommonUtility.getTypeface());
                editText.setOnBackPressedListener(new BackPressedEditText.OnBackPressedListener() {
                    @Override
                    public void onBackPressed() {
                        // A back key while editing only removes focus from the field; it does not
                        // touch the stored nickname.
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

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Every view using this listener must carry a SettingItemHolder tag, or the cast or
            // the position read fails.
            SettingItemHolder holder = (SettingItemHolder) v.getTag();
            int selectedPosition = holder.position;

            Log.d(TAG, "onTouch : selectedPosition : " + selectedPosition);

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                Rect rect = new Rect();
                // A down event inside the close icon's rectangle is consumed without starting a
                // press, so that icon does not highlight the row.
                holder.closeView.getFocusedRect(rect);

                if (rect.contains((int) event.getX(), (int) event.getY())) {
                    return true;
                }

                pressedPosition = selectedPosition;
                touchDownX = event.getX();
                touchDownY = event.getY();

                // the first two items get no pressed highlight
                if (pressedPosition != 0 && pressedPosition != 1) {
                    holder.itemView.setBackgroundColor(getResources().getColor(R.color.item_setting_bg_press));
                }
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                // A negative position means the press was already ended by a cancel, up or
                // move-off, so the event is consumed and nothing changes.
                if (pressedPosition < 0) return true;

                holder.itemView.setBackgroundColor(getResources().getColor(R.color.item_setting_bg_nor));
                pressedPosition = -1;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                if (pressedPosition < 0) return true;

                holder.itemView.setBackgroundColor(getResources().getColor(R.color.item_setting_bg_nor));

                if (pressedPosition == selectedPosition) {
                    int clickedPosition = pressedPosition;
                }

                pressedPosition = -1;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (pressedPosition < 0) return true;

                // A move that stays inside the view's own rectangle keeps the highlight. A move
                // outside it clears the highlight on the row recorded at press time and ends the
                // press.
                Rect rect = new Rect();
                v.getFocusedRect(rect);
                if (rect.contains((int) event.getX(), (int) event.getY())) {
                    return true;
                } else if (!rect.contains((int) event.getX(), (int) event.getY()) ||
                        Math.abs(touchDownX - event.getX()) > 9.0F ||
                        Math.abs(touchDownY - event.getY()) > 9.0F) {

                    holder = (SettingItemHolder) itemViews[pressedPosition].getTag();
                    holder.itemView.setBackgroundColor(getResources().getColor(R.color.item_setting_bg_nor));
                    pressedPosition = -1;
                }
            }

            // Returning true for every action keeps this view receiving the rest of the gesture.
            return true;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "[onCreateView] ");

        pressedPosition = -1;

        // Registers memberInfoListener with the Member instance, so nickname results come back to
        // this fragment.
        member = Member.getInstance(mMainActivity);
        member.setInterface(memberInfoListener);

        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_add_diary, container, false);

        // region for titleLayout
        titleLayout = (TitleLayout)rootView.findViewById(R.id.detail_setting_title);
        titleLayout.setTitle(TitleLayout.TITLE.ADD_DIARY);
        iconButton = titleLayout.getSelectIconButton();
        setupIconButton(iconButton);

        // %4d pads the year to four columns, and %02d zero-pads month and day; for example, month
        // 3 and day 7 appear as "03.07".
        String title = String.format("%s : %4d.%02d.%02d", getString(R.string.diary), scheduleItem.target_date.wYear, scheduleItem.target_date.wMonth, scheduleItem.target_date.wDay);
        titleLayout.setTitleText(title);

        titleLayout.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mMainActivity.onBackPressed();
            }
        });

        titleLayout.setOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // needsConfirm() as written here returns false, so OK goes straight to
                // saveSchedule().
                if (needsConfirm()) {
                    showCustomDialog();
                } else {
                    saveSchedule();
                }
            }
        });
        // endregion

        diaryEditText = (EditText)rootView.findViewById(R.id.diary_edit);
        // An ID of 1 selects the large size and 2 the extra-large size; any other value keeps the
        // layout's size. The dimensions are already in pixels, so COMPLEX_UNIT_PX stops them from
        // being scaled a second time.
        int fontSizeID = SharedPreferencesUtility.getFontSizeID();
        if (fontSizeID == 1) {
            diaryEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.textsize_large));
        } else if (fontSizeID == 2) {
            diaryEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.textsize_extra_large));
        }

        // ".." is the stored value for an empty diary (see isValid), so it is left out of the
        // editor.
        if (!scheduleItem.message.equals("..")) {
            diaryEditText.setText(scheduleItem.message);
        }

        return rootView;
    }

    private void setupIconButton(ImageButton button) {
        Context context = requireContext();
        // The icon number maps to a drawable name; for example, 7 gives "icon_64_07".
        // getIdentifier returns 0 when no drawable has that name.
        String inconName = String.format("icon_64_%02d", scheduleItem.repeat_interval);

        int resID = getResources().getIdentifier(inconName, "drawable", context.getPackageName());
        button.setImageResource(resID);

        AddDiaryFragment self = this;
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker is set up through its static fields before it is shown. It
                // pre-selects the current icon and hides the delete button and the text field, and
                // the choice returns through onIconSelected on this fragment.
                IconPickerFragment dialog = IconPickerFragment.newInstance(2, null);

                IconPickerFragment.selectIcon = scheduleItem.repeat_interval;
                IconPickerFragment.initText = "";
                IconPickerFragment.showDeleteButton = false;
                IconPickerFragment.showTextView = false;
                dialog.setFirstListener(self);
                dialog.show(getFragmentManager(), "");
            }
        });

    }

    @Override
    public boolean onBackPressed() {
        // When the save-change alert is on and the entry has changed, it shows the save-change
        // dialog and returns true so the back press is consumed. Otherwise it hides the keyboard
        // and returns false so the caller continues going back.
        if (check_save_change_alert && isModified(false)) {
            mCustomDialog = CustomDialogFragment.newInstance(CustomDialogFragment.TYPE_SAVE_CHANGE, String.format("%d", scheduleItem.idx));
            mCustomDialog.setFirstListener(this);
            mCustomDialog.show(getFragmentManager(), String.valueOf(CustomDialogFragment.TYPE_SAVE_CHANGE));
            return true;
        } else {
            hideKeyboard(diaryEditText);
            return false;
        }
    }

    private void showCustomDialog() {
        // Dismisses any dialog already open before replacing mCustomDialog with the delete dialog.
        if (mCustomDialog != null) {
            mCustomDialog.dismiss();
        }

        mCustomDialog = CustomDialogFragment.newInstance(CustomDialogFragment.TYPE_DELETE_SCHEDULE, null);
        mCustomDialog.show(getFragmentManager(), String.valueOf(CustomDialogFragment.TYPE_DELETE_SCHEDULE));
        mCustomDialog.setFirstListener(this);
    }

    private void hideKeyboard(EditText editText) {
        ((InputMethodManager) mMainActivity.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    @Override
    public void dismiss() {
        if (mCustomDialog != null) {
            mCustomDialog.dismiss();
        }
    }

    @Override
    public void initSchedule() {
        // A non-null startScheduleItem means an existing entry is being edited. Otherwise a new
        // diary is created for scheduleItem's current target date, its values are copied into
        // scheduleItem, and the target date is then reset from startDateTime.
        if (startScheduleItem != null) {
            editMode = true;
            setScheduleItem(startScheduleItem);
        } else {
            editMode = false;

            ScheduleItem diaryItem = ScheduleItem.CreateDiary(scheduleItem.target_date.wYear, scheduleItem.target_date.wMonth, scheduleItem.target_date.wDay);

            scheduleItem.copyValueFrom(diaryItem);

            setTargetDate(startDateTime.wYear, startDateTime.wMonth, startDateTime.wDay, startDateTime.wHour, startDateTime.wMinute);
        }
    }

    boolean needsConfirm() {
        return false;
    }

    @Override
    boolean isValid(boolean isConfirm) {
        boolean valid = true;

        // Every call writes the editor text into scheduleItem.message, so validation also stores
        // the text.
        scheduleItem.message = diaryEditText.getText().toString();
        // Only a new diary must have text. When editing, cleared text is valid and is stored as
        // ".." by the next check; for example, in edit mode an empty editor gives valid true and
        // message "..".
        if (!editMode && scheduleItem.message.length() == 0) {
            valid = false;
        }

        if (scheduleItem.message.length() == 0) {
            scheduleItem.message = "..";
        }

        return valid;
    }

    @Override
    public void onDetectorKeyboard(boolean showKeyboard) {

    }

    @Override
    public void onResult(String command, String result) {

    }

    @Override
    public void onIconSelected(String tag, int iconID) {
        Context context = requireContext();
        // Uses the same name mapping as setupIconButton. The ID is narrowed to short for
        // repeat_interval, which setupIconButton reads the next time the view is built.
        String iconName = String.format("icon_64_%02d", iconID);

        int resId = getResources().getIdentifier(iconName, "drawable", context.getPackageName());
        iconButton.setImageResource(resId);

        scheduleItem.repeat_interval = (short)iconID;
    }

    @Override
    public void onIconDeleted() {
        // ignore this
    }

    @Override
    public void onDestroy() {
        // Calls setSoftInputMode(false) on the activity before the fragment is destroyed.
        mMainActivity.setSoftInputMode(false);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Turns touch handling on the activity back on each time this fragment resumes.
        mMainActivity.setTouchDisable(false);
        super.onResume();
    }
}
