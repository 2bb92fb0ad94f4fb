/*
 * Collects a numeric passcode from a keypad grid and either checks it against the stored hash or
 * sets or clears it. Each tap handled in setupKeyboard edits enteredPassword, then
 * resetInputViewer repaints one box per typed digit and calls passwordAuth once the digit count
 * equals the box count. The EXTRA_IS_SETTING extra picks the mode. In setting mode with no stored
 * LOCK value the code is entered twice and its SHA-256 key saved; with a stored value a match
 * clears it; outside setting mode a match just closes the screen. After a mismatch the entry is
 * emptied and the keypad disabled for one second.
 */
package com.evmevik.smemoFree.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.evmevik.smemoFree.R;
import com.evmevik.smemoFree.adapter.KeyboardGridViewAdapter;
import com.evmevik.smemoFree.debug.Log;
import com.evmevik.smemoFree.util.CommonUtility;
import com.evmevik.smemoFree.util.SharedPreferencesUtility;
import com.evmevik.smemoFree.util.ToastUtility;

public class InputPasswordActivity extends Activity {

    public static String TAG = "InputPasswordActivity";
    public static String TAG_lock = "InputPasswordActivity_lock";
    public static String TAG_unlock = "InputPasswordActivity_unlock";
    private boolean isSetting;  //락, 락해제 구분

    private GridView keyboardGrid;
    private KeyboardGridViewAdapter keyboardAdapter;

    private String enteredPassword = "";    //현재 입력한 비밀번호
    /**
     * Empty until the first full entry in setting mode; once set, the next full entry is treated
     * as the confirmation.
     */
    private String firstPassword = "";      //비밀번호 설정시 첫번째 비밀번호

    /**
     * Boolean extra: true opens the screen to set or remove the passcode, while false or a missing
     * extra opens it as the lock gate.
     */
    public static final String EXTRA_IS_SETTING = "com.evmevik.smemoFree.IS_SETTING";
    private Context context;

    /**
     * Pads the content view by the system bar insets so the layout is not drawn under the status
     * or navigation bars, and returns the insets unchanged.
     */
    private static WindowInsetsCompat applySystemBarPadding(View v, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        return insets;
    }

    private void setTitleTexts(String titleText, String subTitleText) {
        TextView titleTV = (TextView) findViewById(R.id.input_pw_title);
        TextView subTitleTV = (TextView) findViewById(R.id.input_pw_sub_title);

        titleTV.setTypeface(CommonUtility.getNanumBarunTypeface());
        subTitleTV.setTypeface(CommonUtility.getNanumBarunLightTypeface());

        titleTV.setText(titleText);
        subTitleTV.setText(subTitleText);
    }

    /**
     * In setting mode back simply closes. In lock mode it first broadcasts the app's finish action
     * with its request category and marks lock data true before finishing.
     */
    @Override
    public void onBackPressed() {
        if(isSetting){
            finish();

        }else {
            Intent intent = new Intent("com.evmevik.smemoFree.ACTION_FINISH");
            intent.addCategory("com.evmevik.smemoFree.CATEGORY_ACTIVITY_REQUEST");
            sendBroadcast(intent);

            CommonUtility.setLockData(this, true);
            finish();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_input_password);

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (View v, WindowInsetsCompat insets) -> {
            return applySystemBarPadding(v, insets);
        });

        context = this;
        isSetting = false;  //비밀번호 설정 유무 확인
        Intent intent = getIntent();
        if(null != intent.getExtras()) {
            if(intent.hasExtra(EXTRA_IS_SETTING)){
                isSetting = intent.getBooleanExtra(EXTRA_IS_SETTING, false);
            }
        }
        if(isSetting) {
            // A null LOCK value means no passcode is stored yet, so the title asks to create one;
            // otherwise it asks for the current one in order to remove it.
            if(SharedPreferencesUtility.get(SharedPreferencesUtility.Command.LOCK) == null) {
                setTitleTexts(getString(R.string.lock_setting_title), getString(R.string.lock_setting_sub_title));
            } else {
                setTitleTexts(getString(R.string.lock_setting_unlock_title), getString(R.string.lock_setting_sub_unlock_title));
            }
        } else {
            setTitleTexts(getString(R.string.lock_setting_title), getString(R.string.lock_sub_title));
        }
        setupKeyboard();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sets lock data to false each time this screen comes to the front; onBackPressed sets it
        // back to true when leaving lock mode.
        CommonUtility.setLockData(this, false);
    }

    private void setupKeyboard() {
        keyboardGrid = (GridView)findViewById(R.id.gridView);
        keyboardAdapter = new KeyboardGridViewAdapter(this, isSetting);
        keyboardGrid.setAdapter(keyboardAdapter);
        keyboardGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("inputPW onItemClick : " + position);
                // Position 9 is cancel and 11 is delete; every other position appends the
                // adapter's item for that cell. Cancel only closes in setting mode, so in lock
                // mode it does nothing but repaint.
                if(9 == position) { //cancel
                    if(isSetting) {
                        ((Activity)context).finish();
                    }
                } else if(11 == position) { //delete
                    // Delete on an empty entry is a no-op, which avoids substring(0, -1).
                    if(enteredPassword.length() > 0) {
                        enteredPassword = enteredPassword.substring(0, enteredPassword.length() - 1);
                    }
                } else {    //숫자입력
                    enteredPassword += keyboardAdapter.getItem(position);
                }

                // Runs after every tap, so the final digit both fills the last box and triggers
                // passwordAuth.
                resetInputViewer();
            }
        });
    }


    /**
     * Reached from resetInputViewer once the entry is full. Stored passcodes are compared as
     * makeSha256Key outputs, not as plain digits.
     */
    public void passwordAuth() {
        if(isSetting) {  //락 설정
            String sPassword = SharedPreferencesUtility.get(SharedPreferencesUtility.Command.LOCK);
            if(sPassword == null){  //비밀번호 설정
                if(firstPassword != null && firstPassword.length() > 0) {
                    if(firstPassword.equals(enteredPassword)) {  //비밀번호 설정 성공
                        // Saves the hash rather than the digits, so later checks hash the new
                        // entry and compare the two strings.
                        SharedPreferencesUtility.set(SharedPreferencesUtility.Command.LOCK, CommonUtility.makeSha256Key(enteredPassword));
                        finish();

                    } else {    //비밀번호 불일치
                        ToastUtility.show(this, getString(R.string.toast_input_password_error));

                        enteredPassword = "";
                        resetInputViewer();
                        // Disabling the grid for 1000 ms blocks taps while the toast and vibration
                        // signal the mismatch. firstPassword is kept, so the next full entry is
                        // compared against it again.
                        keyboardGrid.setEnabled(false);

                        Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
                        vibrator.vibrate(100);

                        //비번틀렸을때 진동, 1초정도 기다림.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                keyboardGrid.setEnabled(true);
                            }
                        }, 1000);

                    }
                } else { //첫번째 입력 완료
                    // First full entry: the grid stays disabled for 200 ms so the filled last box
                    // is shown before the boxes clear and the title switches to the confirm
                    // prompt.
                    keyboardGrid.setEnabled(false);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            // Takes the first four characters, for example entry 1234 becomes
                            // firstPassword 1234. enteredPassword still holds the full entry until
                            // the next line clears it.
                            firstPassword = enteredPassword.substring(0, 4);
                            enteredPassword = "";
                            keyboardGrid.setEnabled(true);

                            setTitleTexts(getString(R.string.lock_setting_check_pw_title), getString(R.string.lock_setting_check_pw_sub_title));
                            resetInputViewer();
                        }
                    }, 200);
                }
            } else { //비밀번호 해제
                if(sPassword.equals(CommonUtility.makeSha256Key(enteredPassword))){     //비밀번호 해제 성공
                    // A null LOCK value means no passcode, which the null checks in onCreate and
                    // in the setting branch treat as unset.
                    SharedPreferencesUtility.set(SharedPreferencesUtility.Command.LOCK, null);
                    finish();
                } else {
                    ToastUtility.show(this, getString(R.string.toast_input_password_error));

                    enteredPassword = "";
                    resetInputViewer();
                    keyboardGrid.setEnabled(false);

                    Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(100);

                    //비번틀렸을때 진동, 1초정도 기다림.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            keyboardGrid.setEnabled(true);
                        }
                    }, 1000);

                }
            }
        } else { //홈에서 락 활성화면
            // This mode expects a stored LOCK value; a match just finishes the activity.
            if(SharedPreferencesUtility.get(SharedPreferencesUtility.Command.LOCK).equals(CommonUtility.makeSha256Key(enteredPassword))) {
                finish();
            } else { //비밀번호 틀림
                // Unlike the setting branches, a mismatch here changes the subtitle instead of
                // showing a toast.
                setTitleTexts(getString(R.string.lock_setting_title), getString(R.string.lock_pw_nomatch_sub_title));

                enteredPassword = "";
                resetInputViewer();
                keyboardGrid.setEnabled(false);

                Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(100);

                //비번틀렸을때 진동, 1초정도 기다림.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        keyboardGrid.setEnabled(true);
                    }
                }, 1000);

            }

        }

    }

    /**
     * Paints box i as filled when i < enteredPassword.length(). For example, with four boxes and
     * entry 12, boxes 0 and 1 get the after drawable and boxes 2 and 3 get the before one.
     */
    public void resetInputViewer() {
        LinearLayout layout = (LinearLayout) findViewById(R.id.input_pw_box_layout);

        for(int i = 0; i < layout.getChildCount(); i++) {
            View view = layout.getChildAt(i);

            if( i < enteredPassword.length() && enteredPassword.length() > 0) { //입력된자리
                view.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_input_password_after));
            } else {
                view.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_input_password_before));
            }
        }
        // Auth fires only when the length exactly equals the box count. Each path in passwordAuth
        // then clears the entry, disables the grid or finishes.
        if(enteredPassword.length() == layout.getChildCount()) {    //최대길이 도달하면 바로 패스워드 체크
            passwordAuth();
        }

    }
}
