/*
 * Runs the inquiry form: the user picks an inquiry type from a dropdown, fills in four text
 * fields, ticks a consent box and submits to the server. onCreate takes the activity and its
 * server interface, and onCreateView inflates the layout, asks the server for inquiry types and
 * builds the form in initViews. Replies arrive in onResult by id: "type_info" fills faqTypes,
 * which feeds the dropdown and maps the shown type text to a key, and "inquire" reports the submit
 * outcome. The dropdown list and a touch-blocking overlay are added to rootView on demand, and
 * onBackPressed closes them before leaving.
 */
package com.evmevik.smemoFree.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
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
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.evmevik.smemoFree.R;
import com.evmevik.smemoFree.activity.MainActivity;
import com.evmevik.smemoFree.data.FAQType;
import com.evmevik.smemoFree.debug.Log;
import com.evmevik.smemoFree.layout.ListLayout;
import com.evmevik.smemoFree.layout.TitleLayout;
import com.evmevik.smemoFree.util.AlertUtility;
import com.evmevik.smemoFree.util.CommonUtility;
import com.evmevik.smemoFree.util.SMemoServerInterface;
import com.evmevik.smemoFree.util.SharedPreferencesUtility;
import com.evmevik.smemoFree.util.ToastUtility;
import com.evmevik.smemoFree.util.MZValidator;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InquireFragment extends Fragment implements ISMemoFragment, CustomDialogFragment.CustomDialogListener {

    private static final String TAG = "InquireFragment";

    private MainActivity activity = null;
    private ViewGroup rootView = null;
    private TitleLayout titleLayout;
    /**
     * Null until a "type_info" reply with result true is parsed; each such reply replaces the
     * whole list, and a failed reply leaves the previous value.
     */
    private ArrayList<FAQType> faqTypes;
    private SMemoServerInterface serverInterface;
    /**
     * Form rows in layout order, where index 0 is name, 1 is email, 2 is title and 3 is content;
     * each row's tag holds its index as a String.
     */
    private ViewGroup[] itemGroups;
    /**
     * Dims the screen under the dropdown list and swallows touches; it is created in initViews, so
     * it is null before the view exists.
     */
    private View overlayView;

    @Override
    public void onResult(String id, String result) {
        // A missing "result" key makes getBoolean throw JSONException, which is only printed, so
        // nothing on screen changes.
        if (id.equals("type_info")) {
            try {
                JSONObject obj = new JSONObject(result);
                if (obj.getBoolean("result")) {
                    // A new list is built on each successful reply, so a repeated "type_info"
                    // reply does not add duplicate entries.
                    faqTypes = new ArrayList<FAQType>();
                    JSONArray typeList = obj.getJSONArray("type_list");
                    for (int i = 0; i < typeList.length(); i++) {
                        JSONObject item = typeList.getJSONObject(i);
                        faqTypes.add(new FAQType(item.getString("key"), item.getString("value")));
                        Log.d(TAG, "key" + item.getString("key") + ", data : " + item.getString("value"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (id.equals("inquire")) {
            try {
                JSONObject obj = new JSONObject(result);
                if (obj.getBoolean("result")) {
                    String msg = obj.getString("result_msg");
                    ToastUtility.show(activity, msg);
                    // The screen closes only when result is true, so the typed inquiry is kept
                    // otherwise.
                    activity.onBackPressed();
                } else {
                    // optString returns an empty string when the key is absent, which is why an
                    // empty message shows no toast.
                    String msg = obj.optString("result_msg");
                    if (!msg.isEmpty()) {
                        ToastUtility.show(activity, msg);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Hides the soft keyboard for the window that holds the given field; any field in the same
     * window works.
     */
    private void hideKeyboard(EditText view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Marks the linked part of the consent text; a tap opens the "terms" screen through the
     * activity, whatever text the span covers.
     */
    class CustomClickableSpan extends ClickableSpan {

        String linkText;

        public CustomClickableSpan(String linkText) {
            this.linkText = linkText;
        }

        @Override
        public void onClick(View widget) {
            activity.showFragment("terms");
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // super is not called, so the default link color is replaced by blue with an
            // underline.
            ds.setColor(Color.BLUE);
            ds.setUnderlineText(true);
        }
    }

    /**
     * Needs rootView and titleLayout, so it runs only from onCreateView after inflation, and the
     * listeners it sets close over the local views it finds here.
     */
    private void initViews() {
        titleLayout.getBtnTextView().setVisibility(View.VISIBLE);
        final RelativeLayout alertLayout = (RelativeLayout) rootView.findViewById(R.id.detail_setting_alert_layout);
        RelativeLayout bottomLayout = (RelativeLayout) rootView.findViewById(R.id.detail_setting_inquire_bottom_item);
        bottomLayout.setVisibility(View.VISIBLE);
        final CheckBox termsChkBox = (CheckBox) rootView.findViewById(R.id.item_setting_check_checkbox);
        TextView termsChkTxt = (TextView) rootView.findViewById(R.id.item_setting_check_textView);
        termsChkTxt.setTypeface(CommonUtility.getTypeface());

        String preTermsTxt = getString(R.string.setting_question_info);
        String alphaTermsTxt = getString(R.string.setting_question_info_link);
        // The span is applied only when the link text appears inside the full text; otherwise the
        // text view keeps its layout text and nothing is clickable. For example, if the link text
        // starts at index 10 and is 5 chars long, the span covers 10 to 15.
        if (preTermsTxt.contains(alphaTermsTxt)) {
            int tmpStartIdx = preTermsTxt.indexOf(alphaTermsTxt);
            int tmpEndIdx = tmpStartIdx + alphaTermsTxt.length();
            SpannableStringBuilder spnStr = new SpannableStringBuilder(preTermsTxt);
            spnStr.setSpan(new CustomClickableSpan(alphaTermsTxt), tmpStartIdx, tmpEndIdx, 0);
            termsChkTxt.setText(spnStr);
            // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
            termsChkTxt.setMovementMethod(LinkMovementMethod.getInstance());
        }

        RelativeLayout layoutItem = (RelativeLayout) rootView.findViewById(R.id.detail_setting_inquire_top_item);
        final TextView typeView = layoutItem.findViewById(R.id.item_setting_title);
        typeView.setTextAppearance(activity, R.style.SettingQuestionType);
        typeView.setTypeface(CommonUtility.getTypeface());
        typeView.setHint(getString(R.string.setting_question_type_hint));

        ImageView arrowView = (ImageView) layoutItem.findViewById(R.id.item_setting_arrow);
        arrowView.setVisibility(View.GONE);
        final ImageView dropdownView = layoutItem.findViewById(R.id.item_setting_dropdown);
        dropdownView.setVisibility(View.VISIBLE);

        // Submit checks run in a fixed order and stop at the first failure: type chosen, each
        // field non-empty (checked in row order), consent ticked, then email format.
        titleLayout.setBtnTextViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //유형이 비었는지 check
                if (typeView.getText().toString().length() <= 0) {
                    AlertUtility.showAlert(activity, alertLayout,
                            getString(R.string.alert_inquire_empty_type_err));
                    return;
                }

                //문의 항목이 비었는지 check
                for (ViewGroup group : itemGroups) {
                    EditText tmpEditText = (EditText) group.findViewById(R.id.item_setting_edittext);
                    if (tmpEditText.getText().toString().length() <= 0) {
                        // The row tag set below maps back to which field is empty, so the alert
                        // names that field.
                        int flag = Integer.valueOf((String) group.getTag());
                        if (flag == 0) {
                            AlertUtility.showAlert(activity, alertLayout,
                                    getString(R.string.alert_inquire_empty_name_err));
                            return;
                        } else if (flag == 1) {
                            AlertUtility.showAlert(activity, alertLayout,
                                    getString(R.string.alert_inquire_empty_email_err));
                            return;
                        } else if (flag == 2) {
                            AlertUtility.showAlert(activity, alertLayout,
                                    getString(R.string.alert_inquire_empty_title_err));
                            return;
                        } else if (flag == 3) {
                            AlertUtility.showAlert(activity, alertLayout,
                                    getString(R.string.alert_inquire_empty_content_err));
                            return;
                        }
                    }
                }

                //개인정보 체크박스 check
                if (!termsChkBox.isChecked()) {
                    AlertUtility.showAlert(activity, alertLayout,
                            getString(R.string.alert_inquire_empty_check_err));
                    return;
                }

                //문의 항목 이메일 형식 check
                if (!MZValidator.checkEmail(((EditText) itemGroups[1].findViewById(R.id.item_setting_edittext)).getText().toString())) {
                    AlertUtility.showAlert(activity, alertLayout,
                            getString(R.string.alert_email_err));
                    ((EditText) itemGroups[1].findViewById(R.id.item_setting_edittext)).setText(null);
                    return;
                }

                //문의하기
                String questionType = typeView.getText().toString();
                for (FAQType faqType : faqTypes) {
                    if (typeView.getText().toString().equals(faqType.getType())) {
                        questionType = faqType.getKey();
                    }
                }

                //input data
                serverInterface.inquire(questionType,
                        ((EditText) itemGroups[0].findViewById(R.id.item_setting_edittext)).getText().toString(),
                        ((EditText) itemGroups[1].findViewById(R.id.item_setting_edittext)).getText().toString(),
                        ((EditText) itemGroups[2].findViewById(R.id.item_setting_edittext)).getText().toString(),
                        ((EditText) itemGroups[3].findViewById(R.id.item_setting_edittext)).getText().toString());

            }
        });


        LinearLayout inquireLayout = (LinearLayout) rootView.findViewById(R.id.detail_setting_inquire_layout);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) inquireLayout.getLayoutParams();
        // Gives the form the screen height left after the title bar, the type row, the consent
        // row, four list margins and the status bar.
        int itemHeight = CommonUtility.getDisplay(activity, false) - getResources().getDimensionPixelSize(R.dimen.item_setting_height)
                - getResources().getDimensionPixelSize(R.dimen.title_height)
                - getResources().getDimensionPixelSize(R.dimen.item_setting_question_info_height)
                - getResources().getDimensionPixelSize(R.dimen.item_setting_detail_list_margin_top) * 4
                - (CommonUtility.getStatusBarSizeOnCreate(activity));
        lp.height = itemHeight;
        inquireLayout.setLayoutParams(lp);

        final String[] hints = getResources().getStringArray(R.array.setting_question_list);

        // Sized on the assumption that RelativeLayout rows alternate with other children. For
        // example, 7 children give 7 / 2 + 1 = 4 slots, and j only advances on a RelativeLayout.
        itemGroups = new ViewGroup[inquireLayout.getChildCount() / 2 + 1];
        for (int i = 0, j = 0; i < inquireLayout.getChildCount(); i++) {
            if (inquireLayout.getChildAt(i) instanceof RelativeLayout) {
                itemGroups[j] = (ViewGroup) inquireLayout.getChildAt(i);
                // Stored as a String because the listeners read it back with Integer.valueOf.
                itemGroups[j].setTag(String.valueOf(j));

                final EditText editText = (EditText) itemGroups[j].findViewById(R.id.item_setting_edittext);
                final ImageView closeView = (ImageView) itemGroups[j].findViewById(R.id.item_setting_close);
                // Hidden until the field has text; the TextWatcher below toggles it.
                closeView.setVisibility(View.GONE);
                closeView.setTag(String.valueOf(j));
                closeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editText.setText(null);
                    }
                });
                editText.setVisibility(View.VISIBLE);
                editText.setTextAppearance(activity, R.style.SettingQuestionType);
                editText.setTypeface(CommonUtility.getTypeface());
                editText.setVisibility(View.VISIBLE);

                editText.setHint(hints[j]);
                editText.setTag(String.valueOf(j));
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) editText.getLayoutParams();
                // Keeps the text from running under the clear icon.
                params.addRule(RelativeLayout.LEFT_OF, R.id.item_setting_close);
                editText.setLayoutParams(params);

                // Every row but the last becomes single-line with its arrow hidden, so only the
                // final content row can wrap.
                if (j != itemGroups.length - 1) {
                    ImageView arrow = (ImageView) itemGroups[j].findViewById(R.id.item_setting_arrow);
                    arrow.setVisibility(View.GONE);
                    editText.setSingleLine();
                    if (j == 0) {
                        editText.setInputType(InputType.TYPE_CLASS_TEXT);
                    } else if (j == 1) {
                        // Prefills the saved email only when the field is empty, so text already
                        // in the field is not overwritten.
                        if (editText.getText().toString().isEmpty()) {
                            String email = SharedPreferencesUtility.get(SharedPreferencesUtility.UserInfo.EMAIL);
                            editText.setText(email);
                        }
                    }
                }

                editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        Log.d(TAG, "============================onFocusChange=============hasFocus : " + hasFocus);
                        int idx = Integer.valueOf((String) v.getTag());
                        // Only the email row validates on losing focus, and an invalid address is
                        // cleared right away, the same as on submit.
                        if (!hasFocus && idx == 1) {
                            if (!MZValidator.checkEmail(((EditText) itemGroups[idx].findViewById(R.id.item_setting_edittext)).getText().toString())) {
                                AlertUtility.showAlert(activity, alertLayout,
                                        getString(R.string.alert_email_err));

                                ((EditText) itemGroups[idx].findViewById(R.id.item_setting_edittext)).setText(null);
                            }
                        }
                    }
                });

                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Per-row limits: name 8, title 30 and content 500 chars. Email keeps -1
                        // and so has no limit.
                        int total = -1;
                        int idx = Integer.valueOf((String) editText.getTag());
                        if (idx == 0) {
                            total = 8;
                        } else if (idx == 1) {
                            total = -1;
                        } else if (idx == 2) {
                            total = 30;
                        } else if (idx == 3) {
                            total = 500;
                        }

                        if (total > 0) {
                            // For example, a 9th char in the name gives length 9 > 8, the buffer
                            // drops chars 8 to 9 and the field is reset to 8 chars. That setText
                            // runs this method again with length 8, so the trim stops there, and
                            // setSelection puts the cursor back at the end.
                            if (s.length() > total) {
                                StringBuffer buffer = new StringBuffer(s.toString());
                                buffer.replace(total, s.length(), "");
                                editText.setText(buffer.toString());
                                editText.setSelection(editText.getText().toString().length());
                            }
                        }

                        // The clear icon shows only while the field has text; it also runs after
                        // the trim above.
                        if (s.length() > 0) {
                            closeView.setVisibility(View.VISIBLE);
                        } else {
                            closeView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
                j++;
            }
        }

        final ListLayout listLayout = new ListLayout(activity);
        RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The list and the overlay share these params and start just below the title, the margin
        // and the type row, so the type row stays tappable.
        listParams.topMargin = getResources().getDimensionPixelSize(R.dimen.title_height)
                + getResources().getDimensionPixelSize(R.dimen.item_setting_detail_list_margin_top)
                + getResources().getDimensionPixelSize(R.dimen.item_setting_height);
        listLayout.setLayoutParams(listParams);

        overlayView = new View(activity);
        overlayView.setLayoutParams(listParams);
        overlayView.setBackgroundColor(getResources().getColor(R.color.main_sort_bg));
        overlayView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns true for every event, so touches never reach the form beneath; the list
                // closes only on ACTION_UP and only if it is open.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (listLayout.getIsOpen()) {
                        listLayout.closeLayout();
                        dropdownView.setBackgroundResource(R.drawable.dropdown_nor);
                        overlayView.setVisibility(View.GONE);
                    }
                }
                return true;
            }
        });

        listLayout.setInterface(new ListLayout.OnListLayoutListener() {
            @Override
            public void onSelect(int index) {
                // The selected text comes from listLayout.getItemData(), not from the index passed
                // in.
                typeView.setText(listLayout.getItemData());
                listLayout.closeLayout();
                dropdownView.setBackgroundResource(R.drawable.dropdown_nor);
                overlayView.setVisibility(View.GONE);
            }
        });

        layoutItem.setVisibility(View.VISIBLE);
        layoutItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // faqTypes stays null until a successful "type_info" result, so until then a tap
                // requests the types again instead of opening the dropdown.
                if (faqTypes == null) {
                    serverInterface.typeNotice("inquire");
                    return;
                }
                Log.d(TAG, "top click");

                // Both views are removed and then re-added in this order, which keeps listLayout
                // as the last child and so drawn above overlayView. They are only re-added when
                // something else has become the top child.
                if (rootView.getChildAt(rootView.getChildCount() - 1) != listLayout) {
                    if (overlayView != null) {
                        rootView.removeView(overlayView);
                    }
                    if (listLayout != null) {
                        rootView.removeView(listLayout);
                    }
                    rootView.addView(overlayView);
                    rootView.addView(listLayout);
                }

                if (!listLayout.getIsOpen()) {
                    overlayView.setVisibility(View.VISIBLE);
                    // All fields lose the keyboard so it does not cover the opened list.
                    listLayout.openLayout(1, faqTypes);
                    dropdownView.setBackgroundResource(R.drawable.dropdown_sel);
                    for (ViewGroup group : itemGroups) {
                        EditText editText = (EditText) group.findViewById(R.id.item_setting_edittext);
                        hideKeyboard(editText);
                    }
                } else {
                    overlayView.setVisibility(View.GONE);
                    listLayout.closeLayout();
                    dropdownView.setBackgroundResource(R.drawable.dropdown_nor);
                }
            }
        });
    }

    @Override
    public void dismiss() {
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog, int requestCode, String serial) {

    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog, int requestCode, String serial) {

    }

    /**
     * Always hides the keyboard first. When the overlay is showing, it closes every ListLayout
     * child, resets the dropdown icon and hides the overlay, returning true only if a ListLayout
     * was found; in every other case it returns false.
     */
    @Override
    public boolean onBackPressed() {
        if (itemGroups != null) {
            for (int i = 0; i < itemGroups.length; i++) {
                for (int j = 0; j < itemGroups[i].getChildCount(); j++) {
                    // Only EditTexts that are direct children of a row are reached here.
                    if (itemGroups[i].getChildAt(j) instanceof EditText) {
                        hideKeyboard((EditText) itemGroups[i].getChildAt(j));
                    }
                }
            }
        }
        if (overlayView != null && overlayView.getVisibility() == View.VISIBLE) {
            boolean retValue = false;
            for (int i = 0; i < rootView.getChildCount(); i++) {
                if (rootView.getChildAt(i) instanceof ListLayout) {
                    ((ListLayout) rootView.getChildAt(i)).closeLayout();
                    retValue = true;
                }
            }

            rootView.findViewById(R.id.item_setting_dropdown).setBackgroundResource(R.drawable.dropdown_nor);
            overlayView.setVisibility(View.GONE);
            return retValue;
        }
        return false;
    }

    @Override
    public void onDetectorKeyboard(boolean isShow) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before onCreateView, which calls serverInterface.typeNotice.
        activity = (MainActivity) getActivity();

        serverInterface = activity.getSMemoServerInterface();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
        Log.d(TAG, "[onCreateView] ");

        rootView = (ViewGroup)inflater.inflate(R.layout.fragment_detail_setting_inquire, container, false);
        titleLayout = (TitleLayout) rootView.findViewById(R.id.detail_setting_title);
        titleLayout.setTitle(TitleLayout.TITLE.SETTING);
        titleLayout.setTitleText(getString(R.string.title_inquire));
        titleLayout.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });

        titleLayout.setOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // The type request is sent before the form is built; until its reply is parsed, a tap on
        // the type row sends it again.
        serverInterface.typeNotice("inquire");
        initViews();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Touch is re-enabled on the activity each time this screen comes back to the front.
        activity.setTouchDisable(false);
        super.onResume();
    }
}
