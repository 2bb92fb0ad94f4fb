/*
 * Builds a modal dialog whose title, message and buttons are chosen by an integer mode, and
 * reports clicks back to one CustomDialogListener along with that mode and the param string.
 * newInstance stores mode and param in the arguments bundle, onCreate reads them back, and
 * onCreateView styles the window, inflates the layout and calls setupDialogViews to fill it in.
 * The listener is either the host activity, taken in onAttach, or one supplied through
 * setFirstListener, which takes precedence. Every button click calls the listener first and then
 * dismisses the dialog.
 */
package com.evmevik.smemoFree.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.evmevik.smemoFree.R;
import com.evmevik.smemoFree.debug.Log;
import com.evmevik.smemoFree.util.CommonUtility;
import com.evmevik.smemoFree.util.TimeUtil;

public class CustomDialogFragment extends DialogFragment {
    private static final String TAG = "CustomDialogFragment";

    /**
     * Mode codes handled by setupDialogViews. They are passed unchanged to the listener, so a
     * single listener can tell apart the dialogs it opened.
     */
    public static final int TYPE_ERR_DELETE_DEFAULT_FOLDER = 1;
    public static final int TYPE_ERR_FOLDER_COUNT_LIMIT = 2;
    public static final int TYPE_DELETE_MEMO = 3;
    public static final int TYPE_DELETE_FOLDER = 5;
    public static final int TYPE_DELETE_ACCOUNT = 6;
    public static final int TYPE_LOGOUT = 7;
    public static final int TYPE_RESET_TIME_MEMO = 8;
    public static final int TYPE_DELETE_TIME_MEMO = 9;
    public static final int TYPE_UPDATE_APP = 10;
    public static final int TYPE_CHECK_SERVER = 11;
    public static final int TYPE_ERR_NETWORK = 12;
    public static final int TYPE_DELETE_ERR_NETWORK = 13;
    public static final int TYPE_MODIFY_ERR_NETWORK = 14;
    public static final int TYPE_PERMISSION_DENIED = 15;
    public static final int TYPE_ERR_DELETE_SELECT_FOLDER = 17;
    public static final int TYPE_ERR_DELETE_DEFAULT_SELECT_FOLDER = 18;
    public static final int TYPE_MARKETING_SETUP = 19;
    public static final int TYPE_MARKETING_SETUP_COMPLETE_N = 20;
    public static final int TYPE_MARKETING_SETUP_COMPLETE_Y = 21;
    public static final int TYPE_DELETE_SCHEDULE = 22;
    public static final int TYPE_SAVE_CHANGE = 23;


    /**
     * Values for the param argument. Only PARAM_DELETE_FOLDER and PARAM_PERMISSION_STORAGE are
     * compared here, and each picks between two messages. Any param, these or others, is handed
     * back to the listener untouched.
     */
    public static final String PARAM_DELETE_MEMO = "delete_memo";
    public static final String PARAM_DELETE_FOLDER = "delete_folder";
    public static final String PARAM_PERMISSION_READ_PHONE = "read_phone";
    public static final String PARAM_PERMISSION_STORAGE = "write_storage";
    public static final String PARAM_REVIEW_Q = "review_question";
    public static final String PARAM_REVIEW_Q_Y = "review_question_yes";
    public static final String PARAM_REVIEW_Q_N = "review_question_no";

    /**
     * Bundle keys shared by newInstance and onCreate.
     */
    private static final String ARG_MODE = "mode";
    private static final String ARG_PARAM = "param";

    private View rootView;
    /**
     * Stays -1 until onCreate copies the argument. If the key were absent, Bundle.getInt would
     * yield 0, which matches no case.
     */
    private int mode = -1;
    private String param;

    public interface CustomDialogListener {
        void onDialogPositiveClick(DialogFragment dialog, int mode, String param);

        void onDialogNegativeClick(DialogFragment dialog, int mode, String param);
    }

    /**
     * mListener receives the clicks. mFirstListener only records an explicitly set listener so
     * that onAttach does not replace it with the activity. Both start as null; only mFirstListener
     * has an explicit initializer.
     */
    public CustomDialogListener mListener, mFirstListener = null;

    /**
     * Mode and param go into the arguments bundle rather than fields. onCreate reads them from
     * there, so an instance built another way has no arguments and fails in onCreate.
     */
    public static CustomDialogFragment newInstance(int mode, String param) {
        CustomDialogFragment fragment = new CustomDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_MODE, mode);
        args.putString(ARG_PARAM, param);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The listener runs before dismiss(), so it can still use the dialog it is given. With no
     * listener the click just closes the dialog.
     */
    private View.OnClickListener positiveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onDialogPositiveClick(CustomDialogFragment.this, mode, param);
            }
            dismiss();
        }
    };

    /**
     * Same order as the positive path, but it reports onDialogNegativeClick.
     */
    private View.OnClickListener negativeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onDialogNegativeClick(CustomDialogFragment.this, mode, param);
            }
            dismiss();
        }
    };

    /**
     * Must run after rootView is inflated. Texts start as an empty title, an empty message, null
     * button labels and one button, and each case overrides only what it needs.
     */
    private void setupDialogViews() {
        String title = "", msg = "";
        String leftButtonText = null;
        String rightButtonText = null;
        boolean hasTwoButtons = false;

        // A mode with no case here keeps those starting values: the title is hidden, the message
        // is empty and a single button gets a null label.
        switch (mode) {
            case TYPE_ERR_DELETE_DEFAULT_FOLDER:
                msg = getString(R.string.dialog_delete_default_folder);
                rightButtonText = getString(R.string.dialog_btn_ok);
                break;
            case TYPE_ERR_FOLDER_COUNT_LIMIT:
                title = getString(R.string.dialog_folder_count_limit_title);
                msg = getString(R.string.dialog_folder_count_limit_msg);
                rightButtonText = getString(R.string.dialog_btn_ok);
                break;
            case TYPE_ERR_DELETE_SELECT_FOLDER:
                msg = getString(R.string.dialog_delete_select_folder);
                rightButtonText = getString(R.string.dialog_btn_ok);
                break;
            case TYPE_ERR_DELETE_DEFAULT_SELECT_FOLDER:
                msg = getString(R.string.dialog_delete_default_select_folder);
                rightButtonText = getString(R.string.dialog_btn_ok);
                break;
            case TYPE_ERR_NETWORK:
                msg = getString(R.string.dialog_err_network_msg);
                rightButtonText = getString(R.string.dialog_btn_ok);
                break;
            case TYPE_DELETE_ERR_NETWORK:
                // param must be non-null for this mode and for TYPE_PERMISSION_DENIED, because
                // equals is called on it. Any value other than PARAM_DELETE_FOLDER selects the
                // memo message.
                msg = getString(
                        param.equals(PARAM_DELETE_FOLDER) ?
                                R.string.dialog_delete_folder_err_network_msg :
                                R.string.dialog_delete_memo_err_network_msg);
                rightButtonText = getString(R.string.dialog_btn_ok);
                break;
            case TYPE_MODIFY_ERR_NETWORK:
                title = getString(R.string.dialog_modify_memo_err_network_title);
                msg = getString(R.string.dialog_modify_memo_err_network_msg);
                hasTwoButtons = true;
                leftButtonText = getString(R.string.dialog_btn_cancel);
                rightButtonText = getString(R.string.dialog_btn_ok);
                break;
            case TYPE_MARKETING_SETUP:
                title = getString(R.string.dialog_marketing_setup_title);
                msg = getString(R.string.dialog_marketing_setup_msg);
                hasTwoButtons = true;
                leftButtonText = getString(R.string.dialog_marketing_setup_agree_no);
                rightButtonText = getString(R.string.dialog_marketing_setup_agree_yes);
                break;
            case TYPE_MARKETING_SETUP_COMPLETE_Y:
                title = getString(R.string.dialog_marketing_setup_result_title);
                // Today's date, run through TimeUtil's two format steps, fills the placeholder in
                // the result message. The N variant below does the same.
                msg = String.format(getString(R.string.dialog_marketing_setup_result_y_msg),
                        TimeUtil.getSimpleDateType5Format(TimeUtil.simpleDateFormat(TimeUtil.getToday())));
                rightButtonText = getString(R.string.dialog_btn_ok);
                break;
            case TYPE_MARKETING_SETUP_COMPLETE_N:
                title = getString(R.string.dialog_marketing_setup_result_title);
                msg = String.format(getString(R.string.dialog_marketing_setup_result_n_msg),
                        TimeUtil.getSimpleDateType5Format(TimeUtil.simpleDateFormat(TimeUtil.getToday())));
                rightButtonText = getString(R.string.dialog_btn_ok);
                break;
            case TYPE_DELETE_ACCOUNT:
                title = getString(R.string.dialog_setting_account_delete_title);
                msg = getString(R.string.dialog_setting_account_delete_msg);
                hasTwoButtons = true;
                leftButtonText = getString(R.string.dialog_btn_cancel);
                rightButtonText = getString(R.string.dialog_btn_ok);
                break;
            case TYPE_LOGOUT:
                msg = getString(R.string.dialog_setting_logout);
                leftButtonText = getString(R.string.dialog_btn_cancel);
                rightButtonText = getString(R.string.dialog_btn_ok);
                hasTwoButtons = true;
                break;
            case TYPE_PERMISSION_DENIED:
                title = getString(R.string.dialog_permission_denied_title);
                // Any param other than PARAM_PERMISSION_STORAGE selects the read-phone message.
                // The left, positive-reporting button carries the settings label here.
                msg = getString(param.equals(PARAM_PERMISSION_STORAGE) ?
                        R.string.dialog_permission_denied_storage_msg :
                        R.string.dialog_permission_denied_read_phone_msg);
                leftButtonText = getString(R.string.dialog_btn_setting);
                rightButtonText = getString(R.string.dialog_btn_cancel);
                hasTwoButtons = true;
                break;
            case TYPE_RESET_TIME_MEMO:
                msg = getString(R.string.dialog_time_memo_reset_msg);
                leftButtonText = getString(R.string.dialog_btn_cancel);
                rightButtonText = getString(R.string.dialog_btn_ok);
                hasTwoButtons = true;
                break;
            case TYPE_DELETE_TIME_MEMO:
                msg = getString(R.string.dialog_time_memo_delete_msg);
                leftButtonText = getString(R.string.dialog_btn_cancel);
                rightButtonText = getString(R.string.dialog_btn_ok);
                hasTwoButtons = true;
                break;
            case TYPE_DELETE_MEMO:
                msg = getString(R.string.dialog_delete_memo);
                leftButtonText = getString(R.string.dialog_btn_cancel);
                rightButtonText = getString(R.string.dialog_btn_ok);
                hasTwoButtons = true;
                break;
            case TYPE_DELETE_SCHEDULE:
                msg = getString(R.string.dialog_schedule_delete_msg);
                leftButtonText = getString(R.string.dialog_btn_cancel);
                rightButtonText = getString(R.string.dialog_btn_delete);
                hasTwoButtons = true;
                break;
            case TYPE_DELETE_FOLDER:
                msg = getString(R.string.dialog_delete_folder);
                leftButtonText = getString(R.string.dialog_btn_cancel);
                rightButtonText = getString(R.string.dialog_btn_ok);
                hasTwoButtons = true;
                break;
            case TYPE_UPDATE_APP:
                msg = getString(R.string.dialog_update_app_msg);
                leftButtonText = getString(R.string.dialog_btn_app_exit);
                rightButtonText = getString(R.string.dialog_btn_update);
                hasTwoButtons = true;
                break;
            case TYPE_SAVE_CHANGE:
                msg = getString(R.string.save_change_alert);
                leftButtonText = getString(R.string.dialog_btn_ignore);
                rightButtonText = getString(R.string.dialog_btn_save);
                hasTwoButtons = true;
                break;
        }

        LinearLayout btnLayout = (LinearLayout) rootView.findViewById(R.id.custom_dialog_btn_layout);
        TextView titleView = (TextView) rootView.findViewById(R.id.custom_dialog_title_textview);
        // OR-ing the flag keeps any paint flags already set and adds fake bold.
        titleView.setPaintFlags(titleView.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
        titleView.setTypeface(CommonUtility.getTypeface());

        TextView textView = (TextView) rootView.findViewById(R.id.custom_dialog_textview);
        textView.setTypeface(CommonUtility.getTypeface());
        textView.setText(msg);

        // An empty title collapses the title view with GONE, so message-only modes show no blank
        // header.
        if (title.equals(""))
            titleView.setVisibility(View.GONE);
        else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }

        if (hasTwoButtons) {
            for (int i = 0; i < 2; i++) {
                TextView btnText = new TextView(getActivity());
                LinearLayout.LayoutParams params =
                        new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.MATCH_PARENT);
                // Both buttons get weight 0.5, so they take equal shares of the button layout.
                params.weight = 0.5f;
                btnText.setLayoutParams(params);
                btnText.setGravity(Gravity.CENTER);
                btnText.setTextAppearance(getActivity(), R.style.DialogButtonText);
                btnText.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_dialog_button));
                btnText.setTypeface(CommonUtility.getTypeface());
                btnText.setText(i == 0 ? leftButtonText : rightButtonText);
                // Index 0 is the left button, with leftButtonText and the positive listener. Index
                // 1 is the right button, with rightButtonText and the negative listener. For
                // TYPE_DELETE_MEMO, for example, the cancel label reports onDialogPositiveClick
                // and the OK label reports onDialogNegativeClick.
                btnText.setOnClickListener(i == 0 ? positiveClickListener : negativeClickListener);
                btnLayout.addView(btnText);
            }
        } else {
            // One-button modes show only rightButtonText, wired to the negative listener. With no
            // weight, that button fills the layout.
            TextView btnText = new TextView(getActivity());
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT);
            btnText.setLayoutParams(params);
            btnText.setGravity(Gravity.CENTER);
            btnText.setTextAppearance(getActivity(), R.style.DialogButtonText);
            btnText.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_dialog_button));
            btnText.setTypeface(CommonUtility.getTypeface());
            btnText.setText(rightButtonText);
            btnText.setOnClickListener(negativeClickListener);
            btnLayout.addView(btnText);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity becomes the listener only when setFirstListener has not been called before
        // attach. If the activity does not implement CustomDialogListener, the cast fails and is
        // ignored, and mListener keeps its old value, which may be null so that clicks only
        // dismiss. mFirstListener is a plain field, so an instance the framework recreates from
        // arguments falls back to the activity.
        try {
            if(mFirstListener == null)
                mListener = (CustomDialogListener) activity;
        } catch (ClassCastException e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is non-null only for instances made by newInstance, so that factory is
        // the required way to create this dialog.
        Bundle args = getArguments();
        mode = args.getInt(ARG_MODE);
        param = args.getString(ARG_PARAM);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "[onCreateView]");

        Dialog dialog = getDialog();
        // Taps outside the dialog do not close it. The back key can still cancel it, and that path
        // calls neither listener method, since only the button listeners do.
        dialog.setCanceledOnTouchOutside(false);

        Window window = dialog.getWindow();
        // requestFeature has to come before the dialog's content is set, and DialogFragment sets
        // that content from the view returned here, so it is called before inflating.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.dialog_bg)));
        rootView = inflater.inflate(R.layout.dialog_fragment_custom, container);

        setupDialogViews();

        return rootView;
    }

    /**
     * Sets mListener at once and records the listener so a later onAttach keeps it. Called before
     * or after attach, the listener given here wins over the activity for this instance.
     */
    public void setFirstListener(CustomDialogListener listener){
        mFirstListener = listener;
        mListener = mFirstListener;
    }
}
