/*
 * Drives the screen for writing or editing one memo: it edits the title and body text, the colour,
 * folder, timer, lock and important flag, and saves the result through DataManager. Its state
 * lives in a memo item shared through CommonUtility. onCreate builds or loads that item once and
 * copies its folder, timer, password, colour and level into fields, so that isMemoChanged can
 * later compare them. Other screens opened from the edit bar change the shared item, and onResume
 * redraws the panels from it. saveMemo compares the current text and options with these starting
 * values and then creates, updates or removes the record. saveMemo runs from the title-bar
 * buttons, from onBackPressed unless skipSave is set, and from the system-dialog receiver.
 */
package com.evmevik.smemoFree.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Layout;
import android.text.Selection;
import android.text.TextWatcher;
import android.text.method.ArrowKeyMovementMethod;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.evmevik.smemoFree.R;
import com.evmevik.smemoFree.activity.MainActivity;
import com.evmevik.smemoFree.data.FolderItem;
import com.evmevik.smemoFree.data.MemoItem;
import com.evmevik.smemoFree.debug.Log;
import com.evmevik.smemoFree.layout.CustomScrollView;
import com.evmevik.smemoFree.layout.FlipableView;
import com.evmevik.smemoFree.layout.HoloCircularProgressBar;
import com.evmevik.smemoFree.layout.TitleLayout;
import com.evmevik.smemoFree.provider.DataManager;
import com.evmevik.smemoFree.util.ColorUtil;
import com.evmevik.smemoFree.util.CommonUtility;
import com.evmevik.smemoFree.util.NetworkUtility;
import com.evmevik.smemoFree.util.SharedPreferencesUtility;
import com.evmevik.smemoFree.util.TimeUtil;
import com.evmevik.smemoFree.util.ToastUtility;

public class MemoFragment extends Fragment implements ISMemoFragment, CustomDialogFragment.CustomDialogListener,
        SaiInputFragment.SAIAnswerListener {
    private static final String TAG = "MemoFragment";
    
    /**
     * Extra key and its two values, read by closeDialogReceiver from ACTION_CLOSE_SYSTEM_DIALOGS
     * broadcasts.
     */
    static final String REASON_EXTRA = "reason";
    static final String RECENT_APPS_REASON = "recentapps";
    static final String HOME_KEY_REASON = "homekey";
    
    /**
     * Argument keys read in onCreate: the id of the memo to open (-1 means a new memo) and the
     * password used to read the content of an item whose isRtxExtend() is true.
     */
    public static final String KEY_MEMO_ID = "memo_id";
    public static final String KEY_INPUT_PASS = "input_pass";
    
    private ImageView shareIcon;
    
    private EditText contentEditText;
    private EditText titleEditText;
    private CustomScrollView scrollView;
    private TextView scrollTopView;
    private TitleLayout titleLayout;
    private FlipableView flipableView;
    private RelativeLayout memoView;
    private TextView timeTextView;
    private CheckBox importantCheckBox;
    private CheckBox lockCheckBox;
    
    private CustomDialogFragment dialogFragment;
    
    private DataManager dataManager;
    
    /**
     * Title and content as they were when loaded, so saveMemo can skip saving when neither has
     * been edited. A new memo starts with an empty content baseline.
     */
    private String originalTitle = "";
    private String originalContent = "";
    /**
     * passWord, folderId, timeMemo, memoColor and importantChecked are set once in onCreate from
     * the shared item, and isMemoChanged compares them with that item's later state.
     */
    private String passWord;
    private String inputPass;
    private int folderId = -1;
    private long timeMemo = 0;
    private boolean importantChecked = false;
    private RelativeLayout editLayout;
    private RelativeLayout shareLayout;
    private RelativeLayout lockLayout;
    /**
     * Toggled by the read-only button, which is only shown in landscape. While true, the content
     * field is disabled in landscape; returning to portrait enables it again.
     */
    private boolean readonlyMode = false;
    private int memoColor = 0;
    private int spareCounter = 0;
    private ViewGroup rootView = null;
    private MainActivity activity = null;
    private int orientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * -1 while the memo has no stored record. saveMemo and the share button set it from
     * createMemoData.
     */
    private int memoId = -1;
    /**
     * Position of the selected colour button, or -1 when the memo's colour matches none of them.
     */
    private int colorIndex = -1;
    /**
     * Set by onDetectorKeyboard. While it is true, the scroll handler removes the scroll-to-top
     * button and does not add it.
     */
    private boolean keyboardVisible = false;
    /**
     * Set by the handlers that save or discard on their own, so onBackPressed does not save a
     * second time.
     */
    private boolean skipSave = false;
    /**
     * Content text carried over when the view is rebuilt: onCreateView saves it from the old field
     * and restores it after loadMemoText, and onResume clears it.
     */
    private String savedContent = null;
    
    /**
     * Saves the memo when the user presses Home or opens recent apps, because the fragment may not
     * get a back press before the app is left. Broadcasts with any other reason, or with no
     * reason, are ignored.
     */
    private BroadcastReceiver closeDialogReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(REASON_EXTRA);
                if (reason != null) {
                    if (reason.equals(HOME_KEY_REASON)
                            || reason.equals(RECENT_APPS_REASON)) {
                        Log.i("memoFragment", "BroadcastReceiver close");
                        hideKeyboard();
                        saveMemo(false);
                    }
                }
            }
        }
    };
    
    private TextWatcher titleWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            
            // Posted so that getLineCount reads the layout after the new text has been measured.
            // The title shrinks by the title_resize step on each pass until it fits in two lines.
            titleEditText.post(new Runnable() {    
                @Override    
                public void run() {    
                    while(titleEditText.getLineCount() > 2){
                        titleEditText.setTextSize(CommonUtility.pxToDp(titleEditText.getTextSize(), activity) 
                                - activity.getResources().getDimensionPixelSize(R.dimen.title_resize));
                    }        
                }    
            }); 
            
            // The share and OK buttons stay disabled while the title and the content are both
            // empty.
            shareLayout.setEnabled(isContentEmpty()? false: true);
            shareIcon.setImageResource(isContentEmpty()? R.drawable.write_btn_share_disable : R.drawable.write_btn_share_nor);
            
            titleLayout.getOKButton().setEnabled(isContentEmpty()? false: true);
        }
    };
    
    /**
     * Keeps the share and OK buttons in step with the content and warns when the limit is reached.
     * The LengthFilter set in onCreateView stops input at 200000 characters. The toast fires only
     * for a one-character change at or past that length, so an ordinary keystroke at the limit
     * warns but a large paste does not.
     */
    private TextWatcher contentWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            
            shareLayout.setEnabled(isContentEmpty()? false: true);
            shareIcon.setImageResource(isContentEmpty()? R.drawable.write_btn_share_disable : R.drawable.write_btn_share_nor);
            
            titleLayout.getOKButton().setEnabled(isContentEmpty()? false: true);
            // 200000 is the maximum memo length
            if(s.length() >= 200000 && count == 1){
                String strInsertError = String.format(getString(R.string.toast_fail_insert_memo), 200000);
                ToastUtility.show(activity, strInsertError);
            }
            
        }
    };
    
    /**
     * Returns true only when both the title and the content have zero length; whitespace counts as
     * content.
     */
    private boolean isContentEmpty(){
        return (titleEditText.getText().toString().length() > 0
                || contentEditText.getText().toString().length() > 0)? false: true;
    }
    
    
    /**
     * Either field may still be null if this runs before onCreateView, for example from onDestroy;
     * clearing focus also switches the content field back to link mode through its focus listener.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        
        if(titleEditText != null){
            imm.hideSoftInputFromWindow(titleEditText.getWindowToken(), 0);
            titleEditText.clearFocus();
        }

        if(contentEditText != null){
            imm.hideSoftInputFromWindow(contentEditText.getWindowToken(), 0);
            contentEditText.clearFocus();
        }
    }
    
    /**
     * Called by the activity when the soft keyboard is shown or hidden. When it is shown, the edit
     * bar is pinned to the bottom of its parent so it sits above the keyboard. The rule is not
     * removed when the keyboard hides.
     */
    @Override
    public void onDetectorKeyboard(boolean isKeyboard) {
        if (isKeyboard) {
            RelativeLayout.LayoutParams layoutParam = (LayoutParams) editLayout
                    .getLayoutParams();
            layoutParam
                    .addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            editLayout.setLayoutParams(layoutParam);
        }
        keyboardVisible = isKeyboard;
    }
    
    /**
     * The button's tag holds its index as a string, set in updateColorButtons. Only the colour is
     * passed to setMemoItem; every other argument is -1 or null. The buttons are then redrawn and
     * the colour panel is closed without animation.
     */
    private View.OnClickListener colorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.d(TAG, "[onClick] Color Btn Clicked" + view.getTag());
            colorIndex = Integer.valueOf(((String)view.getTag()));
            CommonUtility.setMemoItem(-1, null, null, null, null,
                                        ColorUtil.getMemoColor(colorIndex),
                                        -1, -1, null, -1, -1, null);
            
            updateColorButtons();
            flipableView.closeFlipView(false);
        }
    };
    
    /**
     * Returns the content up to the cursor, which SAI input uses as its prompt. For "hello world"
     * with the cursor at 5 it returns "hello". A cursor at 0, at the end, or with no selection
     * (-1) returns the whole text.
     */
    private String getTextBeforeCursor(){
        String content = contentEditText.getText().toString();
        int pos = contentEditText.getSelectionEnd();
        int len = content.length();
        
        if(pos > 0){
            if(pos < len){
                content = content.substring(0, pos);
            }
        }
        return content;
    }
    
    /**
     * Inserts text at the cursor and moves the cursor after it. With "abcdef" and the cursor at 3,
     * inserting "XY" gives "abcXYdef" with the cursor at 5. A cursor at 0 or at the end appends
     * instead, so text is never put in front of the first character.
     */
    private void insertText(String text){
        String content = contentEditText.getText().toString();
        int pos = Math.max(0, contentEditText.getSelectionEnd());
        int len = content.length();
        
        if(pos > 0){
            if(pos < len){
                Editable editable = contentEditText.getText();
                editable.insert(pos, text);
                pos += text.length();
                contentEditText.setSelection(pos);
                contentEditText.bringPointIntoView(pos);
            }else{
                contentEditText.append(text);
                len += text.length();
                contentEditText.setSelection(len);
                contentEditText.bringPointIntoView(len);
            }
        }else{
            contentEditText.append(text);
            len += text.length();
            contentEditText.setSelection(len);
            contentEditText.bringPointIntoView(len);
        }
        
        // Scrolls again once the view has laid out the new text, because the first
        // bringPointIntoView runs before the new lines are measured.
        contentEditText.post(new Runnable() {
            @Override
            public void run() {
                int len = contentEditText.getSelectionEnd();
                contentEditText.bringPointIntoView(len);
            }
        });
    }
    
    /**
     * Reports whether folder, timer, colour, important flag or password differ from the snapshot
     * taken in onCreate; text is compared separately in saveMemo. The important flag is read from
     * the checkbox, not from origin. Two null passwords count as equal, and one null against one
     * set counts as changed.
     */
    private boolean isMemoChanged(MemoItem origin) {
        if (folderId != origin.getFolderId()) {
            return true;
        }
        
        if (timeMemo != origin.getTimeMemo()) {
            return true;
        }
        
        if (memoColor != origin.getMemoColor()) {
            return true;
        }
        
        if (importantChecked != importantCheckBox.isChecked()) {
            return true;
        }
        
        String pass = origin.getPassWord();
        if (passWord == null && pass == null) {
            return false;
        }
        
        if (passWord == null && pass != null) {
            return true;
        }
        
        if (passWord != null && pass == null) {
            return true;
        }
        
        return passWord.equals(pass) ? false: true;
    }

    /**
     * Writes the edited memo to the database. Unless forceSave is true, it returns without writing
     * when isMemoChanged is false and the title and content match their loaded values. Returns at
     * once if the shared item has already been cleared.
     */
    private void saveMemo (boolean forceSave) {
        String contentTxt = contentEditText.getText().toString();
        String titleTxt = titleEditText.getText().toString();
        
        MemoItem item = CommonUtility.getMemoItem();
        if(item == null){
            return;
        }
        
        String binaryData = null;
        
        if(forceSave == false){
            boolean changedOption = isMemoChanged(item);
            
            if(changedOption == false 
                    && originalContent.equals(contentTxt) 
                    && originalTitle.equals(titleTxt)){
                return;
            }
        }
        
        // The content goes into the shared item first, and the value read back from it is what
        // gets stored, so the stored form is whatever the item's setter produces.
        if (item.isRtxExtend()) {
            item.setRtxBinaryData(contentTxt);
            binaryData = item.getRtxBinaryData();
        } else {
            item.setBinaryData(contentTxt);
            binaryData = item.getBinaryData();
        }
        
        
        // An existing memo, not forced: it is kept while it has text or isRtxExtend() is true, and
        // deleted when both fields are empty. A forced save, or a memo with no id, takes the
        // insert path below.
        if(memoId != -1 && forceSave == false){
            if(titleEditText.getText().length() > 0 
                    || contentEditText.getText().length() > 0
                    || item.isRtxExtend()){
                MemoItem orgItem = dataManager.getMemoItemList().getItemByMemoId(memoId);
                
                boolean result = false;
                // The record may have been removed elsewhere while this screen was open; then it
                // is recreated and memoId takes the new id.
                if(orgItem == null){
                    memoId = dataManager.createMemoData(titleEditText.getText().toString(),
                            binaryData == null? "": binaryData,
                                item.getMemoColor(),
                                    item.getFolderId(),
                                        item.getTimeMemo(),
                                            importantCheckBox.isChecked(),
                                                item.isRtxExtend());
                } else {
                    // Timer alert type and memo type are carried over from the stored record; the
                    // two zero arguments are passed as is.
                    result = dataManager.updateMemoData(memoId,
                            titleEditText.getText().toString(),
                                binaryData == null? "": binaryData,
                                    item.getMemoColor(),
                                        item.getFolderId(),
                                            item.getTimeMemo(),
                                                0, 
                                                    0,
                                                        importantCheckBox.isChecked(),
                                                            orgItem.getTimeMemoAlertType(),
                                                                orgItem.getMemoType(),
                                                                    item.getRtfName());
                    
                    // A success toast is shown when getIsSync() is 0, even if updateMemoData
                    // returned false.
                    if (item.getIsSync() == 0) {
                        result = true;
                    }
                    
                    if (result) {
                        // When there is no network connection, the toast says the memo was saved
                        // locally with a network error instead of a plain success message.
                        boolean noNw = NetworkUtility.checkConnectionStatus(activity).equals(NetworkUtility.Network.NETWORK_NONE)? true:false; 
                        if (noNw) {
                            ToastUtility.show(activity, R.string.toast_network_err_memo_save);
                        } else {
                            ToastUtility.show(activity, R.string.toast_save_memo);
                        }
                    }
                }
            } else {
                dataManager.removeMemoData(memoId);
            }
        } else {
            // Memo Insert
            if(titleEditText.getText().length() > 0 
                    || contentEditText.getText().length() > 0){
                boolean noNw = NetworkUtility.checkConnectionStatus(activity).equals(NetworkUtility.Network.NETWORK_NONE)? true:false; 
                if (noNw) {
                    ToastUtility.show(activity, R.string.toast_network_err_memo_save);
                } else {
                    ToastUtility.show(activity, R.string.toast_save_memo);
                }
                
                memoId = dataManager.createMemoData(titleEditText.getText().toString(),
                        binaryData == null? "": binaryData,
                            item.getMemoColor(),
                                item.getFolderId(),
                                    item.getTimeMemo(),
                                        importantCheckBox.isChecked(),
                                            item.isRtxExtend());
                Log.d("saveMemo : " + memoId);
            }
        }
    }
    
    /**
     * Sets the OK and share buttons at once from the current text, for use after text is loaded or
     * the view resumes, when the text watchers have not run.
     */
    private void updateButtonsState(){
        
        if(titleEditText.getText().length() > 0 
                || contentEditText.getText().length() > 0) {
            titleLayout.getOKButton().setEnabled(true);
            shareLayout.setEnabled(true);
            shareIcon.setImageResource(R.drawable.write_btn_share_nor);
        } else {
            titleLayout.getOKButton().setEnabled(false);
            shareLayout.setEnabled(false);
            shareIcon.setImageResource(R.drawable.write_btn_share_disable);
        }
    }
    
    /**
     * Redraws the colour palette. Each child of memo_color_layout gets its index as a tag and the
     * click listener, so bgIds and bgFocusIds must have at least as many entries as there are
     * children. The selected colour is applied to the line, the flip panel and the top background.
     */
    private void updateColorButtons(){
        ImageView imageView;
        ViewGroup container;
        int bgIds[] = {R.drawable.write_btn_color01_nor,
                        R.drawable.write_btn_color02_nor,
                        R.drawable.write_btn_color03_nor,
                        R.drawable.write_btn_color04_nor,
                        R.drawable.write_btn_color05_nor,
                        R.drawable.write_btn_color06_nor,
                        R.drawable.write_btn_color07_nor,
                        R.drawable.write_btn_color08_nor
                      };
        int bgFocusIds[] = {R.drawable.write_btn_color01_sel,
                            R.drawable.write_btn_color02_sel,
                            R.drawable.write_btn_color03_sel,
                            R.drawable.write_btn_color04_sel,
                            R.drawable.write_btn_color05_sel,
                            R.drawable.write_btn_color06_sel,
                            R.drawable.write_btn_color07_sel,
                            R.drawable.write_btn_color08_sel
                          };
        RelativeLayout flipLayout = (RelativeLayout) rootView.findViewById(R.id.memo_flipable_flip_view);
        View flipBackground = rootView.findViewById(R.id.memo_bg_top_bg_view);
        TextView lineTextView = (TextView) rootView.findViewById(R.id.memo_color_line_textview);
        
        container = (ViewGroup) rootView.findViewById(R.id.memo_color_layout);
        for(int i = 0; i < container.getChildCount(); i++){
            imageView = (ImageView) container.getChildAt(i);
            imageView.setOnClickListener(colorClickListener);
            
            imageView.setTag(String.valueOf(i));
            if(colorIndex == i){
                imageView.setBackgroundResource(bgFocusIds[i]);
                lineTextView.setBackgroundColor(ColorUtil.getMemoColor(i));
                flipLayout.setBackgroundColor(ColorUtil.getMemoColor(i));
                flipBackground.setBackgroundColor(ColorUtil.getMemoColor(i));
            }else{
                imageView.setBackgroundResource(bgIds[i]);
            }
        }
        
        // A colour outside the palette leaves every button unselected; the raw colour value from
        // the shared item is then applied to the same three views.
        if(colorIndex == -1){
        	int colorId = CommonUtility.getMemoItem().getMemoColor();
        

	        lineTextView.setBackgroundColor(colorId);
	        flipLayout.setBackgroundColor(colorId);
	        flipBackground.setBackgroundColor(colorId);
        }
    }
    
    /**
     * Shows the memo's folder name, colour and icon. Does nothing once the shared item has been
     * cleared.
     */
    private void updateFolderLayout(){
        if(CommonUtility.getMemoItem() == null){
            return;
        }
        
        RelativeLayout layout = (RelativeLayout)rootView.findViewById(R.id.memo_edit_folder_image_layout);
        ImageView imageView = (ImageView) rootView.findViewById(R.id.memo_edit_folder_imageview);
        TextView textView = (TextView) rootView.findViewById(R.id.memo_edit_folder_textview);
        textView.setTypeface(CommonUtility.getTypeface());
        
        int memoFolderID = CommonUtility.getMemoItem().getFolderId();
        Log.d(TAG, "setFolderEditLayout :: folderID : " + memoFolderID);
        FolderItem folderItem = dataManager.getFolderDataAll().getItemByFolderId(memoFolderID);
        // If the folder no longer exists, the database is reloaded and the memo is moved to the
        // default folder in the shared item, which isMemoChanged then reports as a change.
        if(folderItem == null){
            dataManager.loadDB();
            int defaultFolder =  dataManager.getFolderDataAll().getDefaultFolderID();
            CommonUtility.getMemoItem().setFolderId(defaultFolder);
            folderItem =  dataManager.getFolderDataAll().getItemByFolderId(defaultFolder);
        }
        int color = folderItem.getColor();
        
        int colorIndex = ColorUtil.getFolderColorIndex(color);
        
        layout.setBackgroundResource(ColorUtil.getFolderWRes(colorIndex));
        imageView.setVisibility(View.GONE);
        // The icon is chosen from memoFolderID as read before any fallback, and only ids 1, 2 and
        // 3 show one.
        if(memoFolderID == 1){
            imageView.setBackgroundResource(R.drawable.write_default);
            imageView.setVisibility(View.VISIBLE);
        }else if(memoFolderID == 2){
            imageView.setBackgroundResource(R.drawable.write_icn02);
            imageView.setVisibility(View.VISIBLE);
        }else if(memoFolderID == 3){
            imageView.setBackgroundResource(R.drawable.write_icn03);
            imageView.setVisibility(View.VISIBLE);
        }
        
        textView.setText(folderItem.getName());
    }
    
    /**
     * Sets up the bottom edit bar: the timer display and the listeners for folder, timer, share,
     * delete, SAI and lock. It runs from both onCreateView and onResume, so the listeners are
     * reattached and the timer is recomputed each time the screen returns from another fragment.
     */
    private void setupEditLayout(){
        RelativeLayout layout = (RelativeLayout)rootView.findViewById(R.id.memo_edit_layout);
        
        final TextView balloonText = (TextView) rootView.findViewById(R.id.memo_edit_layout_time_ballon_text);
        balloonText.setTypeface(CommonUtility.getTypeface());
        
        HoloCircularProgressBar pb = (HoloCircularProgressBar) rootView.findViewById(R.id.memo_edit_time_progressbar);
        pb.setProgressBackgroundColor(getResources().getColor(R.color.item_list_progressbar_bg));
        pb.setProgressColor(getResources().getColor(R.color.item_list_progressbar_bar));
        LinearLayout timeTextPb = (LinearLayout)rootView.findViewById(R.id.memo_edit_time_text_layout);
        TextView timeText = (TextView) rootView.findViewById(R.id.memo_edit_time_progress_time);
        timeText.setTypeface(CommonUtility.getTypeface());
        TextView timeStrText = (TextView) rootView.findViewById(R.id.memo_edit_time_progress_time_str);
        timeStrText.setTypeface(CommonUtility.getTypeface());
        ImageView pbEnd = (ImageView)rootView.findViewById(R.id.memo_edit_time_progressbar_end);
        ImageView timeBg = (ImageView) rootView.findViewById(R.id.memo_edit_time_default);
        final MemoItem memoItem = CommonUtility.getMemoItem();
        // A timer value of 0 means no timer, so only the default timer icon is shown.
        if(memoItem.getTimeMemo() == 0){
        	timeBg.setVisibility(View.VISIBLE);
        	pbEnd.setVisibility(View.GONE);
        	timeTextPb.setVisibility(View.GONE);
        	pb.setVisibility(View.GONE);
        	balloonText.setVisibility(View.GONE);
        }else{
        	// Progress is 1 minus remaining over total minutes. If end minus start is 3,600,000
        	// ms, the total is 60; with 15 minutes left, progress is 1 - 15/60 = 0.75. A zero
        	// total would divide by zero in float, so the result would be infinite or NaN, not an
        	// exception.
        	long leftTimeMemo = (memoItem.getTimeMemoEnd()-memoItem.getTimeMemoStart())/(1000 * 60); 
        	long leftTimeNow = TimeUtil.getMinuteComparePastTimeFromNow(memoItem.getTimeMemo());
        	pb.setVisibility(View.VISIBLE);
        	timeTextPb.setVisibility(View.VISIBLE);
        	pbEnd.setVisibility(View.GONE);
        	if(leftTimeNow > 0){
        		float progress = (1*1.0f) - ((leftTimeNow*1.0f) / leftTimeMemo);
        		pb.setProgress(progress);
        		String remainedTimeStr = TimeUtil.getComparePastTimeFromNow(memoItem.getTimeMemo());
        		if(!remainedTimeStr.isEmpty()){
        			// The last character of the remaining-time string is shown as the unit and the
        			// rest as the number, so "15m" shows "15" and "m".
        			timeText.setText(remainedTimeStr.substring(0, remainedTimeStr.length() - 1));
        			timeStrText.setText(remainedTimeStr.substring(remainedTimeStr.length() - 1, remainedTimeStr.length()));
        		}
        	}else{
        		// Once the timer has passed, the ring is full and the label reads 0m.
        		pb.setProgress(1);
        		timeText.setText("0");
        		timeStrText.setText("m");
        	}
        	timeBg.setVisibility(View.GONE);
        	balloonText.setText(TimeUtil.convertTimestampToString(memoItem.getTimeMemo()));
        	balloonText.setVisibility(View.VISIBLE);
        	// The balloon with the timer's date and time is hidden again 5 seconds after the bar
        	// is set up.
        	android.os.Handler handler = new android.os.Handler();
        	handler.postDelayed(new Runnable() {
        		@Override
        		public void run() {
        			balloonText.setVisibility(View.GONE);
        		}
        	}, 5000);
        }
        
        layout.findViewById(R.id.memo_edit_folder_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "[onClick] folder select Btn Clicked");
                hideKeyboard();
                // The 100 ms delay lets the keyboard hide before the folder list replaces this
                // screen. The memo id is passed so the list can act on this memo.
                android.os.Handler handler = new android.os.Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Bundle args = new Bundle();
                        args.putString("type", "select");
                        args.putInt(KEY_MEMO_ID, memoId);
                        activity.showFragment("folder_list", args);
                    }
                }, 100);
            }
        });
        
        layout.findViewById(R.id.memo_edit_time_layout).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Log.d(TAG, "[onClick] time Btn Clicked");
                hideKeyboard();
                // The timer cannot be set on an item whose isRtxExtend() is true; a toast is shown
                // instead.
                if(memoItem.isRtxExtend()){
                	ToastUtility.show(getContext(), R.string.lock_toast_message_no_use_timememo);
                }else{
                    android.os.Handler handler = new android.os.Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The title being typed is copied into the shared item before leaving,
                            // because it is not saved at this point and the timer screen works
                            // from the shared item.
                            CommonUtility.getMemoItem().setTitle(titleEditText.getText().toString());
                            activity.showFragment("time");
                        }
                    }, 100);
                }
            }
        });
        
        shareLayout = (RelativeLayout) layout.findViewById(R.id.memo_edit_share_layout);
        shareIcon = (ImageView) layout.findViewById(R.id.memo_edit_share_icon);
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "[onClick] share Btn Clicked");
                hideKeyboard();
                Intent intent;
                // A memo that has never been stored is created first, so the share leaves a record
                // and memoId is set before the chooser opens.
                if(memoId == -1){
                    MemoItem memoItem = CommonUtility.getMemoItem();
                    String content = contentEditText.getText().toString();
                    memoId = dataManager.createMemoData(titleEditText.getText().toString(),
                            content == null? "": content,
                                memoItem.getMemoColor(),
                                    memoItem.getFolderId(),
                                        memoItem.getTimeMemo(),
                                            importantCheckBox.isChecked(),
                                                memoItem.isRtxExtend());
                }
               
                // Shares the title as subject and the content as plain text through the system
                // chooser.
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT,
                        titleEditText.getText().toString());
                intent.putExtra(Intent.EXTRA_TEXT, contentEditText.getText()
                        .toString());
                startActivity(Intent.createChooser(intent,
                        getResources().getString(R.string.memo_share_dialog_title)));
            }
        });
        
        layout.findViewById(R.id.memo_edit_delete_layout).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Log.d(TAG, "[onClick] delete Btn Clicked");
                
                // A memo with no stored record is discarded by leaving the screen with saving
                // turned off. Otherwise a confirmation dialog is shown, and the delete is carried
                // out in onDialogNegativeClick.
                if(memoId == -1){
                    skipSave = true;
                    activity.onBackPressed();
                    return;
                }
                
                if(dialogFragment != null){
                    dialogFragment.dismiss();
                }
                // 3: delete memo dialog
                dialogFragment = CustomDialogFragment.newInstance(CustomDialogFragment.TYPE_DELETE_MEMO, null);
                dialogFragment.show(getFragmentManager(), String.valueOf(CustomDialogFragment.TYPE_DELETE_MEMO));
            }
        });
        
        layout.findViewById(R.id.memo_edit_sai_layout).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Only available when the payment flag is set; otherwise a notice toast is shown.
                if(SharedPreferencesUtility.isPayment() == false){
                    String noticeTxt = getResources().getString(R.string.sai_premium_only);
                    ToastUtility.show(getContext(), noticeTxt);
                    
                    return;
                }
                
                // Focus is requested first so the cursor position read by getTextBeforeCursor is
                // current. The prompt is handed over through a static field, and the answer comes
                // back through onSaiAnswer, which inserts it at the cursor.
                contentEditText.requestFocus();
                String contentTxt = getTextBeforeCursor();
                contentTxt = contentTxt.trim();
                SaiInputFragment sai = SaiInputFragment.newInstance(2, null);
                SaiInputFragment.contentText = contentTxt;
                sai.setFirstListener(MemoFragment.this);
                sai.show(getFragmentManager(), "");
            }
        });
        
        
        
        lockLayout = (RelativeLayout) layout.findViewById(R.id.memo_edit_lock_layout);
        lockCheckBox = (CheckBox) layout.findViewById(R.id.memo_edit_lock_icon);
        lockLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                // Copies the current title into the shared item before the lock screen opens. The
                // lock screen gets the opposite of the checkbox, so an unlocked memo asks to lock
                // and a locked one to unlock.
                CommonUtility.setMemoItem(-1, titleEditText.getText().toString(), null, null, null, -1, -1, -1, null, -1, -1, null);
                android.os.Handler handler = new android.os.Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Bundle args = new Bundle();
                        args.putBoolean("type", !lockCheckBox.isChecked());
                        activity.showFragment("lock", args);
                    }
                }, 100);
            }
        });
        
        Log.e("mMemoID::" + memoId + ", " + CommonUtility.getMemoItem().isRtxExtend());
        // The lock icon shows isRtxExtend() of the shared item, not a password check.
        lockCheckBox.setChecked(CommonUtility.getMemoItem().isRtxExtend());
    }
    
    /**
     * Puts the stored title and content into the fields and records them as the baseline saveMemo
     * compares against. A new memo gets the title focused and the keyboard shown after 200 ms plus
     * the 100 ms in showKeyboardDelayed.
     */
    private void loadMemoText(){
        Log.e(CommonUtility.getMemoItem().getTitle() + "memoFragment setmemoText::" + memoId + ", " + this);
        // set title text        
        String titleText = CommonUtility.getMemoItem().getTitle();
        this.originalTitle = titleText;
        this.originalContent = "";
        titleEditText.setText(titleText);
        titleEditText.setSingleLine(false);
        if(memoId != -1){
            // set content text
            String binaryData = CommonUtility.getMemoItem().getContentData();
            this.originalContent = binaryData;
            contentEditText.setText(binaryData);
        } else {
            android.os.Handler handler = new android.os.Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showKeyboardDelayed(titleEditText);
                }
            }, 200);
        }
        updateButtonsState();
    }
    
    /**
     * Shows the last-update time for a stored memo and leaves the field empty for a new one.
     * Tapping it closes the colour panel.
     */
    private void updateTimeTextView(){
        timeTextView = (TextView) rootView.findViewById(R.id.memo_time_textview);
        timeTextView.setTypeface(CommonUtility.getTypeface());
        timeTextView.setOnClickListener(flipCloseListener);
        if(memoId != -1){
            timeTextView.setText(TimeUtil.getDateTimeType1Format(TimeUtil.getDateTimeSMemoTimeStamp(String.valueOf(CommonUtility.getMemoItem().getMemoUpdateTimeStamp()))));
        }else{
        	timeTextView.setText(null);
        }
    }
    
    /**
     * After 100 ms, focuses the field, moves the cursor to the end of its text and forces the soft
     * keyboard up.
     */
    private void showKeyboardDelayed(final EditText editText){
        android.os.Handler handler = new android.os.Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                editText.requestFocus();
                if(editText == contentEditText){
                    editText.setSelection(contentEditText.getText().length());
                } else if (editText == titleEditText){
                    editText.setSelection(titleEditText.getText().length());
                }
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
            }
        }, 100);
    }
    
    /**
     * The network-error dialog's positive button turns saving back on.
     */
    @Override
    public void onDialogPositiveClick(DialogFragment dialog, int id, String tag) {
        if(id == CustomDialogFragment.TYPE_MODIFY_ERR_NETWORK){
            skipSave = false;
        }
    }
    
    /**
     * The negative button is the confirm action for these dialogs. For delete, the memo is removed
     * only if checkEnableDelete allows it. For the network error, a forced save runs with skipSave
     * set, so the back press that follows does not save again.
     */
    @Override
    public void onDialogNegativeClick(DialogFragment dialog, int id, String tag) {
        if(id == CustomDialogFragment.TYPE_DELETE_MEMO){
            if(CommonUtility.checkEnableDelete(activity, getFragmentManager(), "delete_memo")){
                dataManager.removeMemoData(memoId);
                skipSave = true;
                activity.onBackPressed();
            }
        } else if(id == CustomDialogFragment.TYPE_MODIFY_ERR_NETWORK){
            skipSave = true;
            saveMemo(true);
            activity.onBackPressed();
        }
    }
    
    /**
     * Saves through the usual change check unless a handler has already saved or discarded.
     * Returns false.
     */
    @Override
    public boolean onBackPressed() {
        if(skipSave == false){
            saveMemo(false);
        }
        return false;
    }

    /**
     * Landscape hides the edit bar, timer text and important icon, shows the read-only button,
     * closes the colour panel and removes the margins. Portrait restores them with margins in dp
     * scaled by density: at density 2.0, 52, 4 and 30 dp become 104, 8 and 60 px.
     */
    public void onChangeOrientation(int orientation) {
        this.orientation = orientation;
        RelativeLayout editLayout = (RelativeLayout)rootView.findViewById(R.id.memo_edit_layout);
        RelativeLayout.LayoutParams flipParams = (LayoutParams) flipableView.getLayoutParams();
        RelativeLayout.LayoutParams timeParams = (LayoutParams) timeTextView.getLayoutParams();
        RelativeLayout.LayoutParams viewParams = (LayoutParams) memoView.getLayoutParams();
        int margin = 0;
        DisplayMetrics metrics = rootView.getResources().getDisplayMetrics();
        if(orientation == Configuration.ORIENTATION_LANDSCAPE){
            editLayout.setVisibility(View.GONE);
            timeTextView.setVisibility(View.GONE);
            importantCheckBox.setVisibility(View.GONE);
            titleLayout.getReadonlyBtn().setVisibility(View.VISIBLE);
            if (flipableView.isOpened()) {
            	flipableView.closeFlipView(false);
            }
            flipParams.bottomMargin = margin;
            timeParams.bottomMargin = margin;
            viewParams.topMargin = margin;
            contentEditText.setEnabled(!readonlyMode);
        }else if(orientation == Configuration.ORIENTATION_PORTRAIT){
            editLayout.setVisibility(View.VISIBLE);
            timeTextView.setVisibility(View.VISIBLE);
            importantCheckBox.setVisibility(View.VISIBLE);
            titleLayout.getReadonlyBtn().setVisibility(View.GONE);
            margin = (int) (52 * metrics.density);
            flipParams.bottomMargin = margin;
            margin = (int) (4 * metrics.density);
            timeParams.bottomMargin = margin;
            margin = (int) (30 * metrics.density);
            viewParams.topMargin = margin;
            contentEditText.setEnabled(true);
        }
        flipableView.setLayoutParams(flipParams);
        timeTextView.setLayoutParams(timeParams);
        memoView.setLayoutParams(viewParams);
    }
    
    @Override
    public void onResult(String command, String data) {
        // A refresh command reloads data from the database.
        if ("com.evmevik.smemoFree.EXTRA_COMMAND_REFRESH".equals(command)) {
            dataManager.loadDB();
        }
    }
    
    @Override
    public void dismiss() {
        if(dialogFragment != null){
            dialogFragment.dismiss();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    
    /**
     * Gets the data manager from the host activity, allows sensor rotation when system auto-rotate
     * is on, and builds the shared memo item only if none exists. An existing item, such as one
     * kept while another screen was open, is reused as it is.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = (MainActivity) getActivity();
        dataManager = activity.getSMemoDataManager();
        
        if(Settings.System.getInt(getActivity().getApplicationContext().getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0) == 1){
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        
        if (CommonUtility.getMemoItem() == null && dataManager != null) {
            if(this.getArguments() != null){
                this.memoId = this.getArguments().getInt(KEY_MEMO_ID);
                this.inputPass = this.getArguments().getString(KEY_INPUT_PASS);
                
                // For a stored memo, the record is loaded into the shared item. When isRtxExtend()
                // is true, the content read with the supplied password is put into the binary
                // data.
                if(this.memoId != -1){
                    CommonUtility.setMemoItem(dataManager.getMemoItemList().getItemByMemoId(this.memoId));
                    if (CommonUtility.getMemoItem().isRtxExtend()) {
                        CommonUtility.getMemoItem().setBinaryData(CommonUtility.getMemoItem().getContentData(this.inputPass));
                    }
                }else{
                    // A new memo takes its colour from preferences and its folder from the
                    // selected folder, or from the default folder when none is selected (-1). Its
                    // level is "11".
                    int folderId = dataManager.getFolderDataAll().getSelectFolderID();
                    CommonUtility.setMemoItem(-1, null, null, null, null,
                            Integer.valueOf(SharedPreferencesUtility.get(SharedPreferencesUtility.Command.MEMO_COLOR)),
                                ((folderId != -1)? folderId: dataManager.getFolderDataAll().getDefaultFolderID()), -1, null, -1, 0, "11");
                }
            }else{
                int folderId = dataManager.getFolderDataAll().getSelectFolderID();
                CommonUtility.setMemoItem(-1, null, null, null, null,
                        Integer.valueOf(SharedPreferencesUtility.get(SharedPreferencesUtility.Command.MEMO_COLOR)),
                            ((folderId != -1)? folderId: dataManager.getFolderDataAll().getDefaultFolderID()), -1, null, -1, 0, "11");
            }
        }
        
        // Snapshot used by isMemoChanged. Any level other than "00" counts as important.
        MemoItem memoItem = CommonUtility.getMemoItem();
        if (memoItem != null) {
            this.folderId = memoItem.getFolderId();
            this.timeMemo = (memoItem.getTimeMemo());
            this.passWord = memoItem.getPassWord();
            this.memoColor = memoItem.getMemoColor();
            this.importantChecked = memoItem.getMemoLevel().equals("00") == false;
        }
        Log.d(TAG, "[onCreate] CommonUtility.getMemoItem() " + CommonUtility.getMemoItem());
    }
    
    /**
     * Builds the view, wires the title bar, content field, scroll view and colour panel, then
     * fills the screen from the shared item. The colour index is computed before
     * updateColorButtons, which needs it, and savedContent is applied after loadMemoText so that
     * text typed before the rebuild wins over the stored content.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.d(TAG, "[onCreateView] " + this);
        
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_memo,
                container, false);
        
        editLayout = (RelativeLayout)rootView.findViewById(R.id.memo_edit_layout);
        
        titleLayout = (TitleLayout) rootView.findViewById(R.id.memo_title);
        
        titleLayout.setTitle(memoId == -1 ? 
                TitleLayout.TITLE.NEW_MEMO :
                    TitleLayout.TITLE.MEMO);

        // Back and OK act the same way: skipSave stops a second save from onBackPressed, and after
        // 100 ms for the keyboard to hide, the memo is saved if it changed and the screen is left.
        titleLayout.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipSave = true;
                hideKeyboard();
                android.os.Handler handler = new android.os.Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        saveMemo(false);
                        activity.onBackPressed();
                    }
                }, 100);
                
            }
        });
        
        titleLayout.setOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipSave = true;
                hideKeyboard();
                android.os.Handler handler = new android.os.Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        saveMemo(false);
                        activity.onBackPressed();
                    }
                }, 100);
            }
        });
        
        // Read-only mode disables the content field; the button that toggles it is only visible in
        // landscape.
        titleLayout.setReadonlyCheckListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readonlyMode = !readonlyMode;
                titleLayout.setReadonlyBtnCheck(readonlyMode);
                contentEditText.setEnabled(!readonlyMode);
            }
        });
        
        titleEditText = titleLayout.getTitleEditText();
        titleEditText.addTextChangedListener(titleWatcher);

        memoView = (RelativeLayout) rootView.findViewById(R.id.memo_view);
        
       
        // The colour panel is opened at once to show it is there, and closed with animation after
        // 2 seconds if it is still open.
        flipableView = (FlipableView)rootView.findViewById(R.id.memo_flipable_view);
        flipableView.openFlipView(false);
        android.os.Handler handler = new android.os.Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(flipableView.isOpened()){
                    flipableView.closeFlipView(true);
                }
            }
        }, 2000);
        
        // A content field left from an earlier view means the view is being rebuilt, so its text
        // is kept before the field is replaced.
        if(contentEditText != null){
            savedContent = contentEditText.getText().toString();
        }
        contentEditText = (EditText)rootView.findViewById(R.id.memo_edit);
        int textSizeId = SharedPreferencesUtility.getFontSizeID();
        // Font size preference: 1 is large, 2 extra large, and any other value keeps the layout's
        // size.
        if(textSizeId == 1){
            contentEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.textsize_large));
        }else if(textSizeId == 2){
            contentEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.textsize_extra_large));
        }
        
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(200000);
        contentEditText.setFilters(filters);
        contentEditText.setTypeface(CommonUtility.getTypeface());
        contentEditText.addTextChangedListener(contentWatcher);
        // Maps the touch to a character offset, adjusting for padding and scroll. A touch on a
        // link opens it on release and selects it on press, without focusing the field for
        // editing. A release below the bottom of the touched line brings up the keyboard; other
        // touches past the line's end or bottom go to default handling.
        contentEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_DOWN)) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    x -= contentEditText.getTotalPaddingLeft();
                    y -= contentEditText.getTotalPaddingTop();
                    x += contentEditText.getScrollX();
                    y += contentEditText.getScrollY();
                    Layout layout = contentEditText.getLayout();
                    int line = layout.getLineForVertical(y);
                    int offset = layout.getOffsetForHorizontal(line, x);
                    float widthLine = layout.getLineWidth(line);
                    int btm = layout.getLineBottom(line);
                    ClickableSpan[] link = contentEditText.getText().getSpans(offset, offset, ClickableSpan.class);
                    if (action == MotionEvent.ACTION_UP && flipableView.isOpened()) {
                    	flipableView.closeFlipView(false);
                    }
                    if (link.length == 0 || x > widthLine || y > btm) {
                        if (action == MotionEvent.ACTION_UP && btm < y) {
                            showKeyboardDelayed(contentEditText);
                            return true;
                        }
                        return false;
                    }
                    if (action == MotionEvent.ACTION_UP) {
                        link[0].onClick(contentEditText);
                    } else if (action == MotionEvent.ACTION_DOWN) {
                        Selection.setSelection(contentEditText.getText(), contentEditText.getText().getSpanStart(link[0]), contentEditText.getText().getSpanEnd(link[0]));
                    }
                    return true;
                }
                return false;
            }
        });
        // Links are plain text while editing and clickable while not focused. Setting the text
        // again after changing the auto-link mask makes the new mask apply to the existing text.
        contentEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {            
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus && flipableView.isOpened()) {
                	flipableView.closeFlipView(false);
                }
                if(hasFocus){
                    contentEditText.setAutoLinkMask(0);
                    contentEditText.setMovementMethod(ArrowKeyMovementMethod.getInstance());
                } else {
                    contentEditText.setAutoLinkMask(Linkify.WEB_URLS);
                    contentEditText.setMovementMethod(LinkMovementMethod.getInstance());
                }
                
                String content = contentEditText.getText().toString();
                contentEditText.setText(content);
                
            }
        });
        contentEditText.setAutoLinkMask(Linkify.WEB_URLS);
        contentEditText.setMovementMethod(LinkMovementMethod.getInstance());
        
        scrollView = (CustomScrollView)rootView.findViewById(R.id.memo_edit_view);
        
        // The scroll view posts what 0 (no action), 1 (show scroll-to-top) and 2 (hide it). Each
        // case returns if the fragment is no longer added, because messages may arrive after it
        // has left its activity.
        scrollView.setHandler(new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch(msg.what){
                case 0:
                    if(isAdded() == false){
                        return;
                    }
                    break;
                case 1:
                    // show the scroll-to-top button
                    if (isAdded() == false) {
                        return;
                    }

                    if (keyboardVisible) {
                        if (scrollTopView != null) {
                            memoView.removeView(scrollTopView);
                            scrollTopView = null;
                        }
                        return;
                    }

                    // Only one scroll-to-top button is kept; a repeated show message does nothing.
                    if (scrollTopView != null) {
                        return;
                    }

                    scrollTopView = new TextView(activity);
                    scrollTopView.setBackgroundResource(R.drawable.main_list_top_bg);

                    int compoundDrawable = getResources()
                            .getDimensionPixelSize(
                                    R.dimen.memo_edit_text_scroll_top_btn_icon_width_height);
                    Drawable icon = getResources().getDrawable(
                            R.drawable.main_list_icn_top);
                    icon.setBounds(0, 0, compoundDrawable, compoundDrawable);

                    scrollTopView.setCompoundDrawables(icon, null, null, null);
                    scrollTopView.setCompoundDrawablePadding(
                            getResources().getDimensionPixelSize(R.dimen.memo_edit_text_scroll_top_btn_drawable_padding));
                    scrollTopView.setGravity(Gravity.CENTER);
                    scrollTopView.setTextAppearance(activity, R.style.TopScrollText);
                    scrollTopView.setTypeface(CommonUtility.getTypeface());
                    scrollTopView.setText(getString(R.string.scroll_top));
                    scrollTopView.setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            // Tapping the button scrolls to the top and moves the cursor to the
                            // start.
                            scrollView.smoothScrollTo(0, 0);
                            contentEditText.setSelection(0);
                        }
                    });

                    LayoutParams params = new RelativeLayout.LayoutParams(
                            LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT);
                    params.topMargin = getResources().getDimensionPixelSize(R.dimen.memo_edit_text_scroll_top_btn_margin_top);

                    params.addRule(RelativeLayout.CENTER_HORIZONTAL,
                            RelativeLayout.TRUE);
                    scrollTopView.setLayoutParams(params);
                    scrollTopView.setPadding(
                            getResources().getDimensionPixelSize(R.dimen.memo_edit_text_scroll_top_btn_padding_left), 
                            0, 
                            getResources().getDimensionPixelSize(R.dimen.memo_edit_text_scroll_top_btn_padding_right), 
                            0);
                    memoView.addView(scrollTopView);
                    break;
                case 2:
                    // remove the scroll-to-top button
                    if(isAdded() == false){
                        return;
                    }
                    if(scrollTopView != null){
                        memoView.removeView(scrollTopView);
                        scrollTopView = null;
                    }
                    break;
                }
            }
        });
        // A release while the scroll view's state is 0 closes the colour panel. Returning false
        // lets scrolling go on as usual.
        scrollView.setOnTouchListener(new View.OnTouchListener() {            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP
                        && scrollView.getState() == 0) {
                    if (flipableView.isOpened()) {
                    	flipableView.closeFlipView(false);
                    }
                }
                return false;
            }
        });
        
       
        // The drag handle both drags the colour panel through FlipableView's listener and opens it
        // on a tap.
        rootView.findViewById(R.id.memo_color_drag_view).setOnTouchListener(flipableView.getDraggingOnTouchListener());
        rootView.findViewById(R.id.memo_color_drag_view).setOnClickListener(flipOpenListener);
        rootView.findViewById(R.id.memo_view).setOnClickListener(flipCloseListener);
       
        
        colorIndex = ColorUtil.getMemoColorIndex(CommonUtility.getMemoItem().getMemoColor());
        updateColorButtons();
        setupEditLayout();
        loadMemoText();
        if(savedContent != null){
            contentEditText.setText(savedContent);
        }
        
        // The important checkbox is only set from the stored level for an existing memo, so a new
        // memo starts unchecked.
        importantCheckBox =  (CheckBox)rootView.findViewById(R.id.memo_important_icon);
        if (memoId != -1) {
            boolean checked = CommonUtility.getMemoItem().getMemoLevel().equals("00") == false;
            importantCheckBox.setChecked(checked);
        }
       
        return rootView;
    }
    
    private View.OnClickListener flipOpenListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            // Opens the panel only if it is closed and getOpenChk() is false.
            if(flipableView.isOpened() == false && flipableView.getOpenChk() == false){
                flipableView.openFlipView(true);
            }
        }
    };
    
    private View.OnClickListener flipCloseListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            if(flipableView.isOpened()){
                flipableView.closeFlipView(true);
            }
        }
    };
    
    
    /**
     * Resets the activity to portrait, detaches the scroll handler so no message reaches this
     * fragment, and clears the shared memo item, so the next MemoFragment builds a fresh one in
     * onCreate.
     */
    @Override
    public void onDestroy() {
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if(scrollView != null){
            scrollView.remove();
            scrollView.setHandler(null);
        }
        hideKeyboard();
        CommonUtility.clearMemoItem();
        super.onDestroy();
    }
    
    
    /**
     * Removing the title watcher stops it from firing while the view is not active. The receiver
     * is unregistered here because onResume registers it each time.
     */
    @Override
    public void onPause() {
        titleEditText.removeTextChangedListener(titleWatcher);
        hideKeyboard();
        super.onPause();
        
        if(closeDialogReceiver != null){
            activity.unregisterReceiver(closeDialogReceiver);
        }
    }
    
    /**
     * Removing before adding keeps a single title watcher after each pause. The edit bar, folder
     * and buttons are redrawn because another screen may have changed the shared item.
     */
    @Override
    public void onResume() {
        titleEditText.removeTextChangedListener(titleWatcher);
        titleEditText.addTextChangedListener(titleWatcher);
        // After a view rebuild, the title is taken from the shared item, where the timer and lock
        // screens store it.
        if(savedContent != null){
            if(titleEditText.getText().toString().equals(CommonUtility.getMemoItem().getTitle()) == false){
                titleEditText.setText(CommonUtility.getMemoItem().getTitle());
            }
            savedContent = null;
        }
        updateTimeTextView();
        setupEditLayout();
        updateFolderLayout();
        updateButtonsState();
        activity.setTouchDisable(false);
        super.onResume();
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Registered as exported so that system close-dialog broadcasts reach the receiver.
        activity.registerReceiver(closeDialogReceiver, filter, Context.RECEIVER_EXPORTED);
    }

    @Override
    public void onSaiAnswer(String answerTxt) {
        insertText(answerTxt);
    }

    @Override
    public void onSaiCancel() {
        // do nothing
    }
}
