/*
 * Dialog that collects a birth date as eight digits, plus solar/lunar and gender choices, and
 * turns them into a fortune-result URL. The URL is handed to the host activity's
 * FortuneDialogListener before the dialog dismisses itself. newInstance stores the mode ("splash"
 * or "menu") in the arguments, and onCreate reads it back. Splash mode shows an extra checkbox
 * that sets IS_FORTUNE_CHECK when the dialog is closed by either button. The save toggle writes
 * the current inputs to SharedPreferences, setupViews restores them when IS_SAVE_INFO is "true",
 * and the clear button erases them. The toggle listeners keep solarSelected and maleSelected in
 * step with the on/off backgrounds of the paired views.
 */
package com.evmevik.smemoFree.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.style.TypefaceSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.loopj.android.http.RequestParams;
import com.evmevik.smemoFree.R;
import com.evmevik.smemoFree.network.ApiUri;
import com.evmevik.smemoFree.network.ApiUtils;
import com.evmevik.smemoFree.util.CommonUtility;
import com.evmevik.smemoFree.util.SharedPreferencesUtility;
import com.evmevik.smemoFree.util.ToastUtility;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class FortuneDialogFragment extends DialogFragment {
    public static final String KEY_SHOW_MODE = "mode";
    public static final String PARAM_SHOW_SPLASH = "splash";
    public static final String PARAM_SHOW_MENU = "menu";
    private String mode;
    private View rootView;
    private EditText birthEditText;
    private TextView solarToggle;
    private TextView lunarToggle;
    private TextView maleToggle;
    private TextView femaleToggle;
    private ToggleButton saveToggle;
    private CheckBox splashCheckBox;
    /**
     * Stays null when the host activity does not implement FortuneDialogListener, because onAttach
     * swallows the ClassCastException. Callers must check for null before using it.
     */
    public FortuneDialogListener mListener;
    /**
     * Both flags start true, so solar and male are selected until the user taps or saved
     * preferences say otherwise.
     */
    private boolean solarSelected = true;
    private boolean maleSelected = true;
    private Activity activity;

    public interface FortuneDialogListener {
        void onDialogResultClick(DialogFragment dlg, String url);
    }

    /**
     * 양력/음력 토글 버튼의 리스너.
     * 1번째, 2번째 버튼 스위칭
     */
    private View.OnClickListener solarToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The same listener is attached to both the solar and lunar views, so a tap on either
            // one flips the selection, even a tap on the side already selected.
            if (solarSelected) {
                solarSelected = false;
                solarToggle.setBackgroundResource(R.color.fortune_dialog_toggle_off);
                lunarToggle.setBackgroundResource(R.color.fortune_dialog_toggle_on);
            } else {
                solarSelected = true;
                solarToggle.setBackgroundResource(R.color.fortune_dialog_toggle_on);
                lunarToggle.setBackgroundResource(R.color.fortune_dialog_toggle_off);
            }
        }
    };

    /**
     * Shared by the male and female views in the same way as solarToggleListener: any tap on
     * either view swaps which one is on.
     */
    private View.OnClickListener genderToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (maleSelected) {
                maleSelected = false;
                maleToggle.setBackgroundResource(R.color.fortune_dialog_toggle_off);
                femaleToggle.setBackgroundResource(R.color.fortune_dialog_toggle_on);
            } else {
                maleSelected = true;
                maleToggle.setBackgroundResource(R.color.fortune_dialog_toggle_on);
                femaleToggle.setBackgroundResource(R.color.fortune_dialog_toggle_off);
            }
        }
    };

    /**
     * 결과 요청
     */
    private View.OnClickListener requestResultListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String birth = birthEditText.getText().toString();
            // An entry longer than eight characters passes this check and is rejected by checkDate
            // instead. For example, a nine-digit number is always larger than today's eight-digit
            // yyyyMMdd value.
            if (birth.length() < 8) {
                ToastUtility.show(getContext(), getString(R.string.fortune_dialog_birth_length_error_msg));
            } else if (checkDate(birth) == false) {
                ToastUtility.show(getContext(), getString(R.string.fortune_dialog_date_error_msg));
            } else {
                // The mode test comes first so that && short-circuits; splashCheckBox is only
                // assigned in splash mode.
                if(PARAM_SHOW_SPLASH.equals(mode) && splashCheckBox.isChecked()){
                    SharedPreferencesUtility.set(SharedPreferencesUtility.Fortune.IS_FORTUNE_CHECK, "true");
                }

                // The server receives gender as 1 for male and 2 for female, and the calendar as
                // uppercase "SOLAR" or "LUNAR". The saved preferences use lowercase
                // "solar"/"lunar" and "M"/"F" instead.
                int genderInt = maleSelected ? 1 : 2;
                String calendarStyle = "SOLAR";
                if (!solarSelected) {
                    calendarStyle = "LUNAR";
                }

                RequestParams params = ApiUtils.getParamsFortune(birth, genderInt, calendarStyle);
                // The parameters become a GET query string appended to the URL, not a request
                // body; the listener receives the whole URL.
                String url = ApiUri.REQUEST_FORTUNE_RESULT.toUri() + "?" + params.toString();

                if (mListener != null) {
                    mListener.onDialogResultClick(FortuneDialogFragment.this, url);
                }
                dismiss();
            }
        }
    };

    private TextWatcher birthTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The text size switches between two dimensions depending on whether the field is
            // empty. Because this runs on every change, setText calls from code resize the field
            // too.
            if (birthEditText.getText().toString().length() != 0) {
                birthEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.fortune_dialog_edittext_text_edit));
            } else {
                birthEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.fortune_dialog_edittext_text));
            }

            // setChecked only changes the toggle's checked state and does not run its
            // OnClickListener. Reaching eight characters marks the toggle but saves nothing to
            // preferences.
            if(birthEditText.getText().toString().length() < 8){
                saveToggle.setChecked(false);
            }else{
                saveToggle.setChecked(true);
                hideKeyboard();
            }
        }
    };

    private void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if( birthEditText != null)
            imm.hideSoftInputFromWindow(birthEditText.getWindowToken(), 0);
    }

    public FortuneDialogFragment() {
        // Empty constructor is required for DialogFragment
        // Make sure not to add arguments to the constructor
        // Use `newInstance` instead as shown below
    }

    /**
     * Use this instead of the constructor: onCreate reads the mode from the arguments, and it
     * needs this Bundle to be present.
     */
    public static FortuneDialogFragment newInstance(String mode) {
        FortuneDialogFragment fragment = new FortuneDialogFragment();
        Bundle args = new Bundle();
        args.putString(KEY_SHOW_MODE, mode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (FortuneDialogListener) activity;
        } catch (ClassCastException e) {
            // The hosting activity does not implement the listener interface
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mode = getArguments().getString(KEY_SHOW_MODE);
        activity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        dialog.setCanceledOnTouchOutside(false);

        Window window = dialog.getWindow();
        // Window features have to be requested before the dialog's content is set, which happens
        // after onCreateView returns, so this must stay here.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.CENTER_HORIZONTAL);

        rootView = (ViewGroup) inflater.inflate(R.layout.dialog_fragment_fortune, container);

        setupViews();

        return rootView;
    }

    private void setupViews() {
        TextView title1 = (TextView) rootView.findViewById(R.id.fortune_dialog_title_textview_1);
        title1.setTypeface(CommonUtility.getNanumBarunLightTypeface());
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        // The title resource is a format string that receives the current year as an int.
        title1.setText(String.format(getResources().getString(R.string.fortune_dialog_title_1), currentYear));

        TextView title2 = (TextView) rootView.findViewById(R.id.fortune_dialog_title_textview_2);
        title2.setTypeface(CommonUtility.getNanumBarunTypeface(), Typeface.BOLD);

        TextView info = (TextView) rootView.findViewById(R.id.info_msg);
        info.setTypeface(CommonUtility.getNanumBarunTypeface());

        birthEditText = (EditText) rootView.findViewById(R.id.fortune_dialog_birth_edittext);
        birthEditText.addTextChangedListener(birthTextWatcher);
        birthEditText.setTypeface(CommonUtility.getNanumBarunTypeface());

        ImageView clearAction = rootView.findViewById(R.id.fortune_dialog_birth_clear);
        clearAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the field also runs the text watcher, which unchecks the save toggle
                // and switches the text back to the empty-field size.
                birthEditText.setText("");

                // The saved values are wiped only when saving is currently on, and the deletion
                // toast appears only in that case.
                if("true".equals(SharedPreferencesUtility.get(SharedPreferencesUtility.Fortune.IS_SAVE_INFO))){
                    SharedPreferencesUtility.set(SharedPreferencesUtility.Fortune.IS_SAVE_INFO, "false");
                    SharedPreferencesUtility.set(SharedPreferencesUtility.Fortune.BIRTH, null);
                    SharedPreferencesUtility.set(SharedPreferencesUtility.Fortune.CALENDAR_STYLE, null);
                    SharedPreferencesUtility.set(SharedPreferencesUtility.Fortune.GENDER, null);
                    ToastUtility.show(getContext(), getString(R.string.fortune_dialog_delete_msg));
                }
            }
        });

        Button requestResult = (Button) rootView.findViewById(R.id.request_result_btn);
        requestResult.setTypeface(CommonUtility.getNanumBarunTypeface());
        requestResult.setText(getString(R.string.fortune_dialog_request_result));
        requestResult.setOnClickListener(requestResultListener);

        solarToggle = (TextView) rootView.findViewById(R.id.toggle_solar);
        solarToggle.setOnClickListener(solarToggleListener);
        solarToggle.setTypeface(CommonUtility.getNanumBarunTypeface());
        lunarToggle = (TextView) rootView.findViewById(R.id.toggle_lunar);
        lunarToggle.setOnClickListener(solarToggleListener);
        lunarToggle.setTypeface(CommonUtility.getNanumBarunTypeface());

        maleToggle = (TextView) rootView.findViewById(R.id.toggle_male);
        maleToggle.setOnClickListener(genderToggleListener);
        maleToggle.setTypeface(CommonUtility.getNanumBarunTypeface());
        femaleToggle = (TextView) rootView.findViewById(R.id.toggle_female);
        femaleToggle.setOnClickListener(genderToggleListener);
        femaleToggle.setTypeface(CommonUtility.getNanumBarunTypeface());

        saveToggle = (ToggleButton) rootView.findViewById(R.id.toggle_save);
        saveToggle.setTypeface(CommonUtility.getNanumBarunTypeface());
        // A ToggleButton flips its checked state before the click listener runs. The code forces
        // it back to true or false, so tapping an already checked toggle saves again instead of
        // turning saving off.
        saveToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String birth = birthEditText.getText().toString();
                if (birth.length() < 8) {
                    saveToggle.setChecked(false);
                    ToastUtility.show(getContext(), getString(R.string.fortune_dialog_birth_length_error_msg));
                    return;
                }
                saveToggle.setChecked(true);

                SharedPreferencesUtility.set(SharedPreferencesUtility.Fortune.IS_SAVE_INFO, "true");
                SharedPreferencesUtility.set(SharedPreferencesUtility.Fortune.BIRTH, birth);
                String calendar = "solar";
                if (!solarSelected) {
                    calendar = "lunar";
                }
                SharedPreferencesUtility.set(SharedPreferencesUtility.Fortune.CALENDAR_STYLE, calendar);
                String gender = "M";
                if (!maleSelected) {
                    gender = "F";
                }
                SharedPreferencesUtility.set(SharedPreferencesUtility.Fortune.GENDER, gender);
                ToastUtility.show(getContext(), getString(R.string.fortune_dialog_save_msg));
            }
        });

        Button cancelBtn = (Button) rootView.findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(PARAM_SHOW_SPLASH.equals(mode) && splashCheckBox.isChecked()){
                    SharedPreferencesUtility.set(SharedPreferencesUtility.Fortune.IS_FORTUNE_CHECK, "true");
                }
                dismiss();
            }
        });

        // splashCheckBox is assigned only on this branch. In menu mode it stays null and the whole
        // checkbox row is hidden.
        if(PARAM_SHOW_SPLASH.equals(mode)){
            TextView checkBoxText = ((TextView) rootView.findViewById(R.id.fortune_dialog_checkbox_text));
            checkBoxText.setTypeface(CommonUtility.getNanumBarunTypeface());
            splashCheckBox = (CheckBox) rootView.findViewById(R.id.fortune_dialog_checkbox);
        }else{
            LinearLayout chkbox = (LinearLayout) rootView.findViewById(R.id.checkbox_layout);
            chkbox.setVisibility(View.GONE);
        }

        // Restoring the values calls setText, which fires the watcher. When the stored birth date
        // has eight or more characters, the watcher checks the toggle and tries to hide the
        // keyboard.
        if("true".equals(SharedPreferencesUtility.get(SharedPreferencesUtility.Fortune.IS_SAVE_INFO))){
            String birth = SharedPreferencesUtility.get(SharedPreferencesUtility.Fortune.BIRTH);
            birthEditText.setText(birth);

            String calStyle = SharedPreferencesUtility.get(SharedPreferencesUtility.Fortune.CALENDAR_STYLE);
            // Only "lunar" and "F" change anything; any other stored value, including null, keeps
            // the solar and male defaults.
            if("lunar".equals(calStyle)){
                solarSelected = false;
                solarToggle.setBackgroundResource(R.color.fortune_dialog_toggle_off);
                lunarToggle.setBackgroundResource(R.color.fortune_dialog_toggle_on);
            }

            String gender = SharedPreferencesUtility.get(SharedPreferencesUtility.Fortune.GENDER);
            if("F".equals(gender)){
                maleSelected = false;
                maleToggle.setBackgroundResource(R.color.fortune_dialog_toggle_off);
                femaleToggle.setBackgroundResource(R.color.fortune_dialog_toggle_on);
            }

            saveToggle.setChecked(true);
            // Places the cursor after the restored text so typing continues at the end.
            birthEditText.setSelection(birthEditText.getText().length());
        }
    }

    /**
     * 날짜 검증
     * 1. 생년월일이 오늘 날짜보다 느리면 안된다
     * 2. 1900년 1월 이상을 입력해야 한다.
     *
     * @param date
     * @return flag
     */
    public static boolean checkDate(String date) {
        boolean flag = false;

        try {
            long now = System.currentTimeMillis();
            Date currentTime = new Date(now);
            SimpleDateFormat sdfNow = new SimpleDateFormat("yyyyMMdd");
            String todayDt = sdfNow.format(currentTime);

            // Parsing the whole string with Integer.valueOf compares dates in yyyyMMdd order.
            // Non-numeric input throws NumberFormatException, and the catch below turns that into
            // false. The lower bound 19000001 admits any date in 1900 or later.
            if ((Integer.valueOf(date) <= Integer.valueOf(todayDt)) && (Integer.valueOf(date) >= 19000001)) {
                String format = "yyyy.MM.dd";
                String sYear = date.substring(0, 4);
                String sMonth = date.substring(4, 6);
                String sDay = date.substring(6, 8);

                SimpleDateFormat sdf = new SimpleDateFormat(format);

                // The lenient SimpleDateFormat rolls impossible days forward; for example, a 30th
                // of February becomes a day in March. The reformatted text then differs from the
                // input, so this round-trip comparison rejects the date.
                Date strToDate = sdf.parse(sYear + "." + sMonth + "." + sDay);
                if (sdf.format(strToDate).equalsIgnoreCase(sYear + "." + sMonth + "." + sDay)) {
                    flag = true;
                }
            }
        } catch (Exception e) {
            flag = false;
        }
        return flag;
    }

    /**
     * A TypefaceSpan that applies a specific Typeface object rather than a family name, for both
     * drawing and measuring.
     */
    public class CustomTypefaceSpan extends TypefaceSpan {
        private final Typeface typeface;

        public CustomTypefaceSpan(String family, Typeface type) {
            super(family);
            typeface = type;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            applyTypeface(ds, typeface);
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            applyTypeface(paint, typeface);
        }

        private void applyTypeface(Paint paint, Typeface tf) {
            int oldStyle;

            Typeface old = paint.getTypeface();
            if (old == null) {
                oldStyle = 0;
            } else {
                oldStyle = old.getStyle();
            }

            // fake holds the style bits the current paint has that the new typeface lacks, and
            // these are synthesized. For example, an old style of BOLD_ITALIC (3) with a BOLD (1)
            // typeface gives fake = 3 & ~1 = 2, so only the italic skew is applied.
            int fake = oldStyle & ~tf.getStyle();
            if ((fake & Typeface.BOLD) != 0) {
                paint.setFakeBoldText(true);
            }

            if ((fake & Typeface.ITALIC) != 0) {
                paint.setTextSkewX(-0.25f);
            }

            paint.setTypeface(tf);
        }

    }
}
