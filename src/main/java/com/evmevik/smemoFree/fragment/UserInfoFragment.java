/*
 * Builds the user-information settings screen: a nickname editor, an email row, a payment row
 * shown only after purchase, a remove-account row and a logout row, all taken from the children of
 * one LinearLayout. onCreate stores the host MainActivity and its server interface, and
 * onCreateView uses that activity to register memberInfoListener with the Member singleton before
 * it inflates the layout and binds the rows. Editing the nickname enables the title bar's OK
 * button, which sends the text through member.changeNickname; the outcome returns through
 * memberInfoListener, which either saves it to SharedPreferencesUtility or restores the saved
 * value. Every row shares itemTouchListener, which uses pressedPosition to match a press to its
 * release; releasing on row 3 opens the remove-account screen and releasing on row 4 opens the
 * logout dialog, whose negative button logs the user out.
 */
package com.evmevik.smemoFree.fragment;

import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.evmevik.smemoFree.R;
import com.evmevik.smemoFree.activity.MainActivity;
import com.evmevik.smemoFree.debug.Log;
import com.evmevik.smemoFree.layout.BackPressedEditText;
import com.evmevik.smemoFree.layout.TitleLayout;
import com.evmevik.smemoFree.network.ApiUri;
import com.evmevik.smemoFree.network.ApiUtils;
import com.evmevik.smemoFree.network.NetworkClient;
import com.evmevik.smemoFree.session.Member;
import com.evmevik.smemoFree.util.CommonUtility;
import com.evmevik.smemoFree.util.SMemoServerInterface;
import com.evmevik.smemoFree.util.SharedPreferencesUtility;
import com.evmevik.smemoFree.util.SharedPreferencesUtility.UserInfo;
import com.evmevik.smemoFree.util.TimeUtil;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoFragment extends Fragment implements ISMemoFragment, CustomDialogFragment.CustomDialogListener {

    private static final String TAG = "UserInfoFragment";

    private MainActivity activity;
    private ViewGroup rootView;
    private TitleLayout titleLayout;

    /**
     * Row index under the current press, or -1 when no press is tracked; one field serves all
     * rows, so a release only acts on the row where the press began.
     */
    private int pressedPosition;
    /**
     * Only the RelativeLayout children of the list layout, in layout order; the array index is the
     * row position used by bindItem and the touch listener, and slot 0 is always the nickname row.
     */
    private ViewGroup[] itemViews;

    private SMemoServerInterface serverInterface;

    /**
     * Where ACTION_DOWN happened, in the row's own coordinates; these are used for the 9-pixel
     * movement check in ACTION_MOVE.
     */
    private float touchDownX;
    private float touchDownY;
    /**
     * The logout dialog shown last; it is dismissed before a new one is created and again in
     * dismiss().
     */
    private CustomDialogFragment dialogFragment;

    private Member member;

    /**
     * Handles only the "mod_nickname" result. On "success" the field's current text is saved, so
     * anything typed after the request was sent is what gets stored; on "failed" the field goes
     * back to the saved nickname; any other result leaves the text alone. In every case the
     * keyboard is hidden and the field loses focus.
     */
    private Member.MemberInfoListener memberInfoListener = new Member.MemberInfoListener() {
        @Override
        public void onResult(String mothodName, String result) {
            Log.d(TAG, "MemberInfoListener :: command : "+mothodName+", result : "+result);
            if (mothodName.equals("mod_nickname")){
                ItemHolder holder = (ItemHolder) itemViews[0].getTag();
                if (result.equals("success")){
                    SharedPreferencesUtility.set(SharedPreferencesUtility.UserInfo.NICKNAME, holder.editText.getText().toString());
                } else if (result.equals("failed")){
                    holder.editText.setText(SharedPreferencesUtility.get(SharedPreferencesUtility.UserInfo.NICKNAME));
                }
                hideKeyboard(holder.editText);
                holder.editText.clearFocus();
            }

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "[onCreateView] ");
        // Each new view starts with no press tracked, so a stale index from an earlier view cannot
        // fire an action.
        pressedPosition = -1;

        // activity is assigned in onCreate, which the fragment lifecycle runs before onCreateView.
        member = Member.getInstance(activity);
        member.setInterface(memberInfoListener);

        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_detail_setting_user_info, container, false);

        titleLayout = (TitleLayout) rootView.findViewById(R.id.detail_setting_title);
        titleLayout.setTitle(TitleLayout.TITLE.SETTING);
        titleLayout.setTitleText(getString(R.string.title_user_info));
        titleLayout.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onBackPressed();
            }
        });
        // The OK button sends whatever the nickname field holds when tapped; the answer comes back
        // through memberInfoListener.
        titleLayout.setOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemViews != null) {
                    ItemHolder holder = (ItemHolder) itemViews[0].getTag();
                    member.changeNickname(holder.getEditText().getText().toString());
                }
            }
        });

        initItemViews();

        return rootView;
    }

    @Override
    public void onResume() {
        // Turns touch input on in the activity again each time this screen resumes.
        activity.setTouchDisable(false);
        super.onResume();
    }

    @Override
    public void onDestroy() {
        activity.setSoftInputMode(false);
        super.onDestroy();
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog, int id, String msg) {
        // Logout runs on the dialog's negative button. The session close below is requested as
        // soon as the request is queued, so it does not wait for the server or depend on the
        // response, which is only logged.
        if (id == CustomDialogFragment.TYPE_LOGOUT) {
            RequestParams params = new RequestParams();
            ApiUtils.MakeAuthParam(params);
            NetworkClient.post(ApiUri.LOGOUT.toUri(), params, new JsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    Log.i("logout onSuccess >>", "" + response.toString());
                    try {
                        response.getBoolean("result");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            activity.requestSessionClose();
        }
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog, int id, String msg) {
    }

    @Override
    public void onResult(String methodName, String result) {

    }

    /**
     * Closes the logout dialog if one was ever created.
     */
    @Override
    public void dismiss() {
        if (dialogFragment != null) {
            dialogFragment.dismiss();
        }
    }

    /**
     * Hides the keyboard for every EditText that is a direct child of a row. Nested views are not
     * searched, and the method always returns false.
     */
    @Override
    public boolean onBackPressed() {
        if (itemViews != null){
            for(int i = 0 ;i<itemViews.length;i++){
                for(int j = 0 ;j<itemViews[i].getChildCount();j++){
                    if (itemViews[i].getChildAt(j) instanceof EditText){
                        hideKeyboard((EditText)itemViews[i].getChildAt(j));
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void onDetectorKeyboard(boolean isOpen) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast requires the host to be a MainActivity; any other activity makes it throw
        // ClassCastException.
        this.activity = (MainActivity) getActivity();
        this.serverInterface = activity.getSMemoServerInterface();
    }

    /**
     * Rows are numbered by their order among the RelativeLayout children, not by child index. Row
     * 2 is the payment row and is filled here; all other rows go to bindItem. The OK button starts
     * hidden until the nickname field shows it.
     */
    private void initItemViews() {
        LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.detail_setting_user_info_layout);

        layout.setFocusableInTouchMode(true);
        layout.setFocusable(true);

        // Assumes at most half the children plus one are rows: with 9 children the array has 9/2+1
        // = 5 slots, and a sixth RelativeLayout would overflow it.
        itemViews = new ViewGroup[layout.getChildCount() / 2 + 1];
        int i = 0;
        for (int j = 0; j < layout.getChildCount(); j++) {
            if (layout.getChildAt(j) instanceof RelativeLayout) {
                itemViews[i] = (ViewGroup) layout.getChildAt(j);
                if (i == 2){
                    // Only the exact stored string "false" hides the payment row; a missing value
                    // or any other value shows it.
                    if ("false".equals(SharedPreferencesUtility.get(UserInfo.IS_PURCHASED))){
                        layout.getChildAt(j).setVisibility(View.GONE);
                    } else {
                        layout.getChildAt(j).setVisibility(View.VISIBLE);
                        TextView title = (TextView) itemViews[i].findViewById(R.id.item_setting_payment_title);
                        title.setTypeface(CommonUtility.getTypeface());
                        String period = SharedPreferencesUtility.get(UserInfo.PERIOD);
                        // A missing period is formatted as an empty string instead of "null".
                        title.setText(String.format(getResources().getString(R.string.setting_payment_title),(period == null)? "": period));

                        TextView subTitle = (TextView) itemViews[i].findViewById(R.id.item_setting_payment_sub_title);
                        subTitle.setTypeface(CommonUtility.getTypeface());
                        String expire_date = SharedPreferencesUtility.get(UserInfo.EXPIRE_DATE);
                        String strDate = "";
                        if (expire_date != null && expire_date.length() > 0) {
                            // The stored expiry is parsed and then reformatted for display; if it
                            // is null or empty, the date in the text stays blank.
                            strDate = TimeUtil.getSimpleDateType2Format(TimeUtil.getDateTimeSimpleDateFormat(expire_date));
                        }
                        // highlightSubstring returns null when the highlight text does not occur,
                        // and TextView shows null as empty text, so in that case the subtitle is
                        // blank.
                        subTitle.setText(highlightSubstring(String.format(getString(R.string.setting_payment_sub_title), strDate), getString(R.string.setting_payment_sub_title_point)));
                        // This sets the base color only; the spans added by highlightSubstring
                        // keep their own color over the matched ranges.
                        subTitle.setTextColor(getResources().getColor(R.color.item_setting_payment_sub_title_date));
                    }
                } else {
                    bindItem(i);
                }
                i++;
            }
        }

        titleLayout.getOKButton().setVisibility(View.GONE);

    }

    /**
     * Creates the row's ItemHolder once and stores it as the view's tag, attaching the shared
     * touch listener at the same time. Every call first resets the row to a plain title, then sets
     * it up for its position: 0 nickname editor, 1 email, 3 remove account with arrow, 4 logout.
     * Any other position in the else branch gets a null title.
     */
    private void bindItem(final int position) {
        RelativeLayout newView = (RelativeLayout) itemViews[position];
        ItemHolder realWrapper = (ItemHolder) newView.getTag();
        if (realWrapper == null) {
            realWrapper = new ItemHolder(newView);
            // Each getter finds its view only once and applies fonts and styles on that first
            // access; storing the return value in the same field changes nothing more.
            realWrapper.arrow = realWrapper.getArrow();
            realWrapper.check = realWrapper.getCheck();
            realWrapper.close = realWrapper.getClose();
            realWrapper.editText = realWrapper.getEditText();
            realWrapper.selTitle = realWrapper.getSelTitle();
            realWrapper.title = realWrapper.getTitle();
            realWrapper.titleText = realWrapper.getTitleText();

            realWrapper.position = position;
            newView.setTag(realWrapper);
            newView.setOnTouchListener(itemTouchListener);
        }
        realWrapper.title.setTextColor(getResources().getColor(R.color.item_setting_text_nor));
        // The small label is shown only on the nickname and email rows.
        realWrapper.titleText.setVisibility((position==0||position==1)? View.VISIBLE : View.GONE);
        realWrapper.title.setVisibility(View.VISIBLE);
        realWrapper.editText.setVisibility(View.GONE);
        realWrapper.close.setVisibility(View.GONE);
        realWrapper.check.setVisibility(View.GONE);
        realWrapper.arrow.setVisibility(View.GONE);

        Log.d(TAG, "wrapper.mPosition : " + realWrapper.position);

        // The field starts with the nickname stored at bind time; the watcher below reads the
        // stored value again on each change.
        final String nickname = SharedPreferencesUtility.get(UserInfo.NICKNAME);
        realWrapper.editText.setText(nickname);
        if (realWrapper.position == 0) {
            realWrapper.editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
            realWrapper.editText.setInputType(InputType.TYPE_CLASS_TEXT);
            realWrapper.editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    Log.i("beforeTextChanged", s.toString());
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    ItemHolder holder = (ItemHolder) itemViews[0].getTag();
                    // Caps the nickname at 20 characters. Pasting 25 characters cuts them to 20
                    // and writes the result back, which runs this callback again with 20; the
                    // outer call then goes on with the cut text and moves the cursor to the end.
                    if (s.length() > 20) {
                        StringBuffer baseBuf = new StringBuffer(s.toString());
                        baseBuf.replace(20, s.length(), "");
                        s = baseBuf.toString();
                        holder.editText.setText(s);
                        holder.editText.setSelection(s.length());
                    }

                    String savedNickname = SharedPreferencesUtility.get(UserInfo.NICKNAME);
                    // If the saved nickname is "abc", typing "abcd" shows the clear icon and
                    // enables OK. Going back to "abc", or emptying the field, hides the icon and
                    // disables OK but leaves it visible. With no saved nickname, OK never becomes
                    // enabled here.
                    if (s.length() > 0 && savedNickname != null && !savedNickname.equals(s.toString()) ) {
                        holder.close.setVisibility(View.VISIBLE);
                        titleLayout.getOKButton().setVisibility(View.VISIBLE);
                        titleLayout.getOKButton().setEnabled(true);
                    } else {
                        holder.close.setVisibility(View.GONE);
                        titleLayout.getOKButton().setEnabled(false);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    Log.i("afterTextChanged", s.toString());
                }
            });
            realWrapper.editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    Log.d(TAG, "============================onFocusChange=============hasFocus : " + hasFocus);
                    EditText edit = (EditText) v;
                    // Gaining focus shows OK only when the field has text; losing focus always
                    // hides it.
                    if (hasFocus && edit.getText().length() > 0) {
                        titleLayout.getOKButton().setVisibility(View.VISIBLE);
                    } else {
                        titleLayout.getOKButton().setVisibility(View.GONE);
                    }
                }
            });


            realWrapper.title.setVisibility(View.GONE);
            realWrapper.editText.setVisibility(View.VISIBLE);
            // The clear icon starts visible even though the text equals the saved nickname; the
            // first text change recalculates it.
            realWrapper.close.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) realWrapper.editText.getLayoutParams();
            // Anchors the field's right edge to the left of the clear icon so the two views do not
            // overlap.
            params.addRule(RelativeLayout.LEFT_OF, R.id.item_setting_close);
            realWrapper.editText.setLayoutParams(params);

            realWrapper.close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ItemHolder holder = (ItemHolder) itemViews[0].getTag();
                    // Clearing the text goes through the watcher, where the zero length hides the
                    // clear icon and disables OK.
                    holder.editText.setText(null);
                }
            });

            realWrapper.titleText.setText(getString(R.string.user_info_nickname));

        } else {
            // Array entries 0 and 1 supply the titles for rows 3 and 4.
            String[] arryTitle = getResources().getStringArray(R.array.setting_user_info);
            String title = null;
            switch(position) {
                case 1:
                    realWrapper.title.setTextAppearance(activity, R.style.DetailSettingSel);
                    realWrapper.title.setTypeface(CommonUtility.getTypeface(), Typeface.BOLD);
                    title = SharedPreferencesUtility.get(UserInfo.EMAIL);
                    realWrapper.titleText.setText(getString(R.string.user_info_email));
                    break;
                case 3:
                    title = arryTitle[0];
                    realWrapper.arrow.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    title = arryTitle[1];
                    break;
            }

            realWrapper.title.setText(title);
        }
    }


    /**
     * Shared by every row except row 2, and it consumes every event, so row actions come only from
     * the ACTION_UP handling here, never from click listeners.
     */
    private View.OnTouchListener itemTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            ItemHolder wrap= (ItemHolder) v.getTag();
            int selectedPosition = wrap.position;

            Log.d(TAG, "onTouch : selectedPosition : " + selectedPosition);

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                Rect rect = new Rect();
                wrap.close.getFocusedRect(rect);
                // A press that starts inside the rectangle reported by the clear icon is consumed
                // without being tracked, so releasing it triggers no row action.
                if (rect.contains((int) event.getX(), (int) event.getY()))return true;

                pressedPosition = selectedPosition;
                touchDownX = event.getX();
                touchDownY = event.getY();

                // Rows 0 and 1 have no row action, so they get no pressed color.
                if (pressedPosition != 0 && pressedPosition != 1)
                    wrap.itemView.setBackgroundColor(getResources().getColor(R.color.item_setting_bg_press));
            } else if ( event.getAction() == MotionEvent.ACTION_CANCEL) {
                if (pressedPosition < 0) return true;
                wrap.itemView.setBackgroundColor(getResources().getColor(R.color.item_setting_bg_nor));
                pressedPosition = -1;
            }
            else if (event.getAction() == MotionEvent.ACTION_UP) {
                if (pressedPosition < 0) return true;
                wrap.itemView.setBackgroundColor(getResources().getColor(R.color.item_setting_bg_nor));
                // The action fires only when the release comes on the same row as the press.
                if (pressedPosition == selectedPosition) {
                    switch (pressedPosition) {
                        case 3:
                            ItemHolder holder = (ItemHolder) itemViews[0].getTag();
                            hideKeyboard(holder.editText);

                            // The keyboard is hidden first and the remove-account screen opens 200
                            // ms later.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    activity.showFragment("remove_account");
                                }
                            }, 200);
                            break;
                        case 4:
                            if (dialogFragment != null) {
                                dialogFragment.dismiss();
                            }
                            // Any earlier dialog has been dismissed just above, so at most one
                            // logout dialog is open; its tag is the type constant as a string.
                            dialogFragment = CustomDialogFragment.newInstance(CustomDialogFragment.TYPE_LOGOUT, null);
                            dialogFragment.show(getFragmentManager(), String.valueOf(CustomDialogFragment.TYPE_LOGOUT));
                            break;
                    }
                }
                pressedPosition = -1;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (pressedPosition < 0)return true;
                Rect rect = new Rect();

                v.getFocusedRect(rect);
                // A move inside the row's rectangle keeps the press. Once the finger leaves it,
                // the press is dropped and the pressed row's normal background comes back.
                if (rect.contains((int) event.getX(), (int) event.getY()))return true;
                if (!rect.contains((int) event.getX(), (int) event.getY()) || Math.abs(touchDownX - event.getX()) > 9.0F ||
                        Math.abs(touchDownY - event.getY()) > 9.0F ) {
                    ItemHolder holder = (ItemHolder) itemViews[pressedPosition].getTag();
                    holder.itemView.setBackgroundColor(getResources().getColor(R.color.item_setting_bg_nor));
                    pressedPosition = -1;
                }
            }

            return true;
        }
    };

    private void hideKeyboard(final EditText editText) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Finds every start index of token in data and colors each match. Searching resumes one
     * character past the previous match, so overlapping matches count; for "aaa" and "aa" the
     * indices are 0 and 1. Returns null when there is no match.
     */
    private SpannableStringBuilder highlightSubstring(String data, String token) {
        List<String> list = new ArrayList<>();
        int i = -1;
        while (true) {
            i++;
            i = data.indexOf(token, i);
            if (i == -1) {
                break;
            }
            // Each index is stored as a string and parsed back when the spans are applied.
            list.add(String.valueOf(i));
        }

        if (list.size() <= 0) return null;

        SpannableStringBuilder sb = new SpannableStringBuilder(data);
        ForegroundColorSpan fcs = null;
        int sStart = 0;
        for (i = 0; i < list.size(); i++) {
            sStart = Integer.valueOf(list.get(i));
            // A new span object is made for each match, because setting the same span again would
            // move it instead of adding a second range.
            fcs = new ForegroundColorSpan(getResources().getColor(R.color.item_setting_payment_sub_title));
            sb.setSpan(fcs, sStart, sStart + token.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return sb;
    }

    /**
     * Holds one row's subviews and its row position. Each getter looks up its view once and
     * applies fonts or text styles on that first access.
     */
    private class ItemHolder {
        private int position;
        private TextView title;
        private View itemView;
        private TextView selTitle;
        private TextView titleText;
        private BackPressedEditText editText;
        private ImageView arrow;
        private ImageView check;
        private ImageView close;

        public ItemHolder(View view) {
            itemView = view;
        }

        public ImageView getArrow() {
            if (arrow == null) {
                arrow = (ImageView) itemView.findViewById(R.id.item_setting_arrow);
            }
            return arrow;
        }

        public ImageView getCheck() {
            if (check == null) {
                check = (ImageView) itemView.findViewById(R.id.item_setting_check);
            }
            return check;
        }

        public ImageView getClose() {
            if (close == null) {
                close = (ImageView) itemView.findViewById(R.id.item_setting_close);
            }
            return close;
        }

        public BackPressedEditText getEditText() {
            if (editText == null) {
                editText = (BackPressedEditText) itemView.findViewById(R.id.item_setting_edittext);
                editText.setTextAppearance(activity, R.style.DetailSettingSel);
                editText.setTypeface(CommonUtility.getTypeface());
                // A back press while editing clears the field's focus; on the nickname row, the
                // focus listener then hides the OK button.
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
                selTitle = (TextView) itemView.findViewById(R.id.item_setting_sel_title);
                selTitle.setTypeface(CommonUtility.getTypeface());
            }
            return selTitle;
        }

        public TextView getTitleText() {
            if (titleText == null) {
                titleText = (TextView) itemView.findViewById(R.id.item_setting_title_text);
                titleText.setTypeface(CommonUtility.getTypeface());
            }
            return titleText;
        }

        public TextView getTitle() {
            if (title == null) {
                title = (TextView) itemView.findViewById(R.id.item_setting_title);
                title.setTextAppearance(activity, R.style.DetailSettingNormal);
                title.setTypeface(CommonUtility.getTypeface());
            }
            return title;
        }
    }

}
