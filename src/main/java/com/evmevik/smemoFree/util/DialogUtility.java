/*
 * Builds the app's dialogs and progress indicators. The password dialog inflates a custom layout,
 * forces the soft keyboard open shortly after showing, and resizes the input text depending on
 * whether it is empty. On confirm it can check the input against the MemoItem, then hands the memo
 * id and typed password to the caller through the clicked view's tag. A DismissListener cleans up
 * the keyboard and text watcher on close. The progress helpers and the one- and two-button
 * AlertDialog builders are independent of each other and share only the default dismissing
 * listener.
 */
package com.evmevik.smemoFree.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmevik.smemoFree.R;
import com.evmevik.smemoFree.data.MemoItem;

/**
 * Dialog 생성 유틸리티 클래스
 */
public class DialogUtility {

    /**
     * Shared default for AlertDialog buttons whose caller passed a null listener; it only
     * dismisses the dialog, so a button is never left doing nothing.
     */
    private static DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }

    };

    /**
     * 비밀번호 입력 Dialog 생성 메서드
     *
     * @param context          Activity context
     * @param oMemoItem        MemoItem 정보
     * @param oListener        확인 버튼 OnClickListener
     * @param oCancelListener  취소 버튼 OnClickListener
     * @return {@link Dialog}
     */
    public static Dialog showInputPasswordDialog(final Context context, final MemoItem oMemoItem, final View.OnClickListener oListener
            , final View.OnClickListener oCancelListener) {
        // Delegates with bSimple set to true, so this form always checks the typed password
        // against the MemoItem before calling oListener.
        return showInputPasswordDialog(context, oMemoItem, oListener, oCancelListener, true);
    }

    /**
     * 비밀번호 입력 Dialog 생성 메서드
     *
     * @param context          Activity context
     * @param oItem            MemoItem 정보
     * @param oListener        확인 버튼 OnClickListener
     * @param oCancelListener  취소 버튼 OnClickListener
     * @param bSimple          true이면 입력한 비밀번호를 MemoItem의 비밀번호와 비교
     * @return {@link Dialog}
     */
    public static Dialog showInputPasswordDialog(final Context context, final MemoItem oItem, final View.OnClickListener oListener
            , final View.OnClickListener oCancelListener, final boolean bSimple) {

        // Captured by the delayed show, the button handlers and the DismissListener, so the same
        // manager opens and hides the keyboard.
        final InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        final Dialog oPasswordInputDialog = new Dialog(context);
        LayoutInflater oLayoutInflater = oPasswordInputDialog.getLayoutInflater();
        View oPasswordView = oLayoutInflater.inflate(R.layout.dialog_password_input, null);

        // Android requires window features to be requested before content is set, so this must
        // stay ahead of setContentView.
        oPasswordInputDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        oPasswordInputDialog.setContentView(oPasswordView);

        TextView oTitle = (TextView) oPasswordView.findViewById(R.id.password_input_title);
        oTitle.setTypeface(CommonUtility.getNanumBarunTypeface());

        final EditText oPasswordInput = (EditText) oPasswordView.findViewById(R.id.password_input);
        oPasswordInput.setTypeface(CommonUtility.getNanumBarunTypeface());


        // The Handler posts to the current thread's looper, so this runs at least 50 ms later,
        // after show() at the end of this method has put the dialog's window up for the field to
        // receive input.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                mgr.showSoftInput(oPasswordInput, InputMethodManager.SHOW_FORCED);
            }


        }, 50);

        TextWatcher oTextWatcherPasswordInput = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Uses the hint size while the field is empty and the text size otherwise.
                // Clearing the field after a wrong password therefore switches it back to the hint
                // size.
                float textSize = 0;
                if (s != null && s.toString().isEmpty()) {

                    textSize = context.getResources().getDimensionPixelSize(R.dimen.lock_dialog_pw_hint_size);
                } else {
                    textSize = context.getResources().getDimensionPixelSize(R.dimen.lock_dialog_pw_text_size);
                }

                // getDimensionPixelSize already returns pixels, so the unit must be
                // COMPLEX_UNIT_PX; another unit would scale the size a second time.
                oPasswordInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
        };

        oPasswordInput.addTextChangedListener(oTextWatcherPasswordInput);

        // On dismiss, the keyboard is hidden again and this watcher is removed from the field. The
        // cleanup runs whether the dialog closes through a button or some other way.
        oPasswordInputDialog.setOnDismissListener(new DismissListener(context, mgr, oPasswordInput, oTextWatcherPasswordInput));


        Button btnCancel = (Button) oPasswordView.findViewById(R.id.btn_cancel);
        btnCancel.setTypeface(CommonUtility.getNanumBarunTypeface());
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                // The keyboard is hidden before the caller's cancel listener runs, and the dialog
                // is dismissed even when no cancel listener was given.
                mgr.hideSoftInputFromWindow(oPasswordInput.getWindowToken(), 0);

                if (oCancelListener != null) {
                    oCancelListener.onClick(v);
                }

                oPasswordInputDialog.dismiss();

            }
        });

        Button btnOk = (Button) oPasswordView.findViewById(R.id.btn_ok);
        btnOk.setTypeface(CommonUtility.getNanumBarunTypeface());
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                final String sInputPassword = oPasswordInput.getText().toString();
                if (sInputPassword != null) {

                    if (sInputPassword.isEmpty()) {

                        ToastUtility.show(context, R.string.lock_toast_message_no_input);
                    } else {
                        // With bSimple false, any non-empty input is passed through unchecked, so
                        // oListener must verify "input_pass" itself.
                        if (bSimple) {

                            if(!oItem.checkPassWord(sInputPassword)) {
                                // A wrong password clears the field and returns early, leaving the
                                // dialog open for another try.
                                oPasswordInput.setText("");
                                ToastUtility.show(context, R.string.lock_toast_message_pw_error);
                                return;
                            }
                        }

                        mgr.hideSoftInputFromWindow(oPasswordInput.getWindowToken(), 0);

                        // The listener call and the dismiss wait 200 ms after the keyboard hide
                        // request.
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {

                                Bundle oParameter = new Bundle();

                                oParameter.putInt("memo_id", oItem.getMemoId());
                                oParameter.putString("input_pass", sInputPassword);

                                if (oListener != null) {
                                    // The result travels as a Bundle in the clicked button's tag,
                                    // with keys "memo_id" and "input_pass"; the listener must read
                                    // v.getTag() to get them. If oListener is null the dialog is
                                    // still dismissed.
                                    v.setTag(oParameter);
                                    oListener.onClick(v);
                                }

                                oPasswordInputDialog.dismiss();
                            }

                        }, 200);
                    }
                } else {
                    ToastUtility.show(context, R.string.lock_toast_message_no_input);
                }

            }
        });

        oPasswordInputDialog.show();

        return oPasswordInputDialog;
    }

    /**
     * @param context current Activity context
     */
    public static Dialog showCustomProgressDialog(final Context context) {

        // The context is cast to Activity, so passing a non-Activity context throws
        // ClassCastException here.
        LayoutInflater oLayoutInflater = ((Activity) context).getLayoutInflater();
        View oProgressView = oLayoutInflater.inflate(R.layout.dialog_progress_custom, null);

        TextView oProgressState = (TextView) oProgressView.findViewById(R.id.progress_state);

        Dialog oProgressDialog = new Dialog(context);

        oProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves only the inflated progress layout visible.
        oProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        oProgressDialog.setContentView(oProgressView);
        // Back presses and outside touches cannot close it, so the caller must keep the returned
        // dialog and dismiss it itself.
        oProgressDialog.setCancelable(false);
        oProgressDialog.show();

        return oProgressDialog;

    }


    /**
     * @param context      current Activity context
     * @param progressText 프로그래스바 아래에 표시할 어떤 텍스트
     */
    public static Dialog showCustomProgressDialogEx(final Context context, String progressText) {

        LayoutInflater oLayoutInflater = ((Activity) context).getLayoutInflater();
        View oProgressView = oLayoutInflater.inflate(R.layout.dialog_progress_custom, null);

        TextView oProgressState = (TextView) oProgressView.findViewById(R.id.progress_state);

        oProgressState.setText(progressText);

        Dialog oProgressDialog = new Dialog(context);

        oProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        oProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        oProgressDialog.setContentView(oProgressView);
        oProgressDialog.setCancelable(false);
        oProgressDialog.show();

        return oProgressDialog;

    }

    /**
     * Adds the progress layout straight into oParentLayout instead of a dialog, and returns it so
     * the caller can remove it later. The params are RelativeLayout params, so CENTER_IN_PARENT
     * only takes effect when the parent is a RelativeLayout.
     */
    public static View showCustomProgressView(final Context context, ViewGroup oParentLayout) {

        LayoutInflater oLayoutInflater = ((Activity) context).getLayoutInflater();
        View oProgressView = oLayoutInflater.inflate(R.layout.dialog_progress_custom, null);

        RelativeLayout.LayoutParams oLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        oLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        oProgressView.setLayoutParams(oLayoutParams);
        oParentLayout.addView(oProgressView);
        return oProgressView;
    }

	/**
     * 일반적인 경우에 주로 사용하는 Dialog 생성 함수 (Single Button)
     *
     * @param context
     * @param sTitle
     * @param sMessage
     * @param sOkButtonMessage
     * @param oOkListener
     * @return
     */
    public static Dialog showOneButtonAlertDialog(final Context context, final String sTitle, final String sMessage, final String sOkButtonMessage, final DialogInterface.OnClickListener oOkListener) {

        // The dialog is only created, not shown; the caller must call show() on the returned
        // Dialog.
        Dialog oDialog = new AlertDialog.Builder(context)
                .setTitle(sTitle)
                .setMessage(sMessage)
                .setPositiveButton(sOkButtonMessage, (oOkListener == null) ? dismissListener : oOkListener)
                .create();

        return oDialog;
    }

    /**
     * 일반적인 경우에 주로 사용하는 Dialog 생성 함수
     *
     * @param context
     * @param sTitle
     * @param sMessage
     * @param sOkButtonMessage
     * @param sCancelButtonMessage
     * @param oOkListener
     * @param oCancelListener
     * @return
     */
    public static Dialog showTwoButtonAlertDialog(final Context context, final String sTitle, final String sMessage, final String sOkButtonMessage,
                                                  final String sCancelButtonMessage, final DialogInterface.OnClickListener oOkListener,
                                                  final DialogInterface.OnClickListener oCancelListener
    ) {

        // Like the one-button form, it returns an unshown dialog, and each null listener is
        // replaced by dismissListener.
        Dialog oDialog = new AlertDialog.Builder(context)
                .setTitle(sTitle)
                .setMessage(sMessage)
                .setPositiveButton(sOkButtonMessage, (oOkListener == null) ? dismissListener : oOkListener)
                .setNegativeButton(sCancelButtonMessage, (oCancelListener == null) ? dismissListener : oCancelListener)
                .create();

        return oDialog;
    }

}
