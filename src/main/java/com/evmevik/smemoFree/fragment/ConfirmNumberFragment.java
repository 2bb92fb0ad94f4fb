/*
 * Shows the stored confirm number and lets the user register it with the server, using the stored
 * CONFIRM_NUMBER_SET flag to pick what the single button does. When the flag is "0", the button
 * posts an authenticated request. A result_code of "0" stores "1", raises the static
 * CommonUtility.isNeedConfirmNumberMemo flag, relabels the button and navigates back. For any
 * other flag value, including none, the button only navigates back. onCreate caches the hosting
 * activity, onCreateView inflates the layout and calls initViews, and the dialog-listener and
 * ISMemoFragment callbacks have empty bodies.
 */
package com.evmevik.smemoFree.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.loopj.android.http.RequestParams;
import com.evmevik.smemoFree.R;
import com.evmevik.smemoFree.activity.MainActivity;
import com.evmevik.smemoFree.debug.Log;
import com.evmevik.smemoFree.layout.TitleLayout;
import com.evmevik.smemoFree.network.ApiUri;
import com.evmevik.smemoFree.network.ApiUtils;
import com.evmevik.smemoFree.network.NetworkClient;
import com.evmevik.smemoFree.network.SMemoHttpResponseHandler;
import com.evmevik.smemoFree.provider.DataManager;
import com.evmevik.smemoFree.util.CommonUtility;
import com.evmevik.smemoFree.util.SharedPreferencesUtility;

import org.json.JSONObject;

public class ConfirmNumberFragment extends Fragment implements ISMemoFragment,
        CustomDialogFragment.CustomDialogListener {
    private static final String TAG = "ConfirmNumberFragment";

    private MainActivity activity = null;
    private DataManager dataManager;    //!< DataManager 인스턴스
    private ViewGroup rootView;     //!< root view

    /**
     * Null or empty text leaves the current label in place. rootView must already be inflated, so
     * this only works once onCreateView has run.
     */
    private void setConfirmButtonText(String text) {
        if (text != null && !text.isEmpty()) {
            Button button = (Button)rootView.findViewById(R.id.confirm_number_btn);
            button.setText(text);
        }
    }

    /**
     * The request body holds only the auth parameters that ApiUtils.MakeAuthParam adds. The
     * outcome is judged from the JSON body alone: statusCode and throwable are never read.
     */
    private void requestConfirmNumberSet() {
        RequestParams params = new RequestParams();
        ApiUtils.MakeAuthParam(params);
        NetworkClient.post(ApiUri.CONFIRM_NUMBER_SET.toUri(),
                params, new SMemoHttpResponseHandler() {
                    @Override
                    public void responseCallback(int statusCode, JSONObject response, Throwable throwable) {
                        try {
                            if (response != null && response.has("result_code")) {
                                String result = response.getString("result_code");
                                // Only the string "0" counts as success. A missing key, any other
                                // code or a null response leaves the stored flag, the static flag
                                // and the button untouched.
                                if (result != null && result.equals("0")) {
                                    // 설정값 업데이트 및 텍스트 수정
                                    SharedPreferencesUtility.set(
                                            SharedPreferencesUtility.Command.CONFIRM_NUMBER_SET, "1");
                                    CommonUtility.isNeedConfirmNumberMemo = true;
                                    // getString needs the fragment attached. If the response
                                    // arrives after it has left, the exception is caught after the
                                    // preference and static flag are already written, so the
                                    // registration is still recorded.
                                    setConfirmButtonText(getString(R.string.complete));

                                    activity.onBackPressed();
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                });

    }

    private void initViews() {
        String number = SharedPreferencesUtility.get(SharedPreferencesUtility.Command.CONFIRM_NUMBER);
        if (number != null && !number.isEmpty()) {
            TextView numberTextView = (TextView) rootView.findViewById(R.id.confirm_number_text);
            numberTextView.setText(number);
        }

        Button button = (Button) rootView.findViewById(R.id.confirm_number_btn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is read again on each click rather than captured at init, so a click
                // after a successful request sees "1" and just navigates back.
                String confirmSet = SharedPreferencesUtility.get(SharedPreferencesUtility.Command.CONFIRM_NUMBER_SET);
                if (confirmSet != null && confirmSet.equals("0")) {
                    requestConfirmNumberSet();
                } else if (confirmSet != null && confirmSet.equals("1")) {
                    activity.onBackPressed();
                } else {
                    activity.onBackPressed();
                }
            }
        });

        // For "0" the button is relabelled with the set-up prompt. Otherwise the description is
        // made invisible with alpha 0, which unlike GONE keeps its space in the layout.
        String confirmSet = SharedPreferencesUtility.get(SharedPreferencesUtility.Command.CONFIRM_NUMBER_SET);
        if (confirmSet != null && confirmSet.equals("0")) {
            setConfirmButtonText(getString(R.string.confirm_number_set));
        } else {
            TextView hint = (TextView) rootView.findViewById(R.id.confirm_number_desc_tv);
            hint.setAlpha(0);
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // 오버라이드 메소드

    @Override
    public void onDialogPositiveClick(DialogFragment dialog, int mode, String param) {

    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog, int mode, String param) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be hosted by MainActivity; any other host makes this cast throw.
        activity = (MainActivity) getActivity();
        dataManager = activity.getSMemoDataManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "[onCreateView]");

        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_confirm_number, container, false);

        // 타이틀 설정
        TitleLayout title = (TitleLayout) rootView.findViewById(R.id.confirm_number_title);
        title.setTitle(TitleLayout.TITLE.CONFIRM_NUMBER);
        title.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // back 버튼 눌렀을 때 처리
                activity.onBackPressed();
            }
        });

        // 화면 세팅
        initViews();

        return rootView;
    }

    @Override
    public void onResume() {
        activity.setTouchDisable(false);
        super.onResume();
    }

    @Override
    public void onDetectorKeyboard(boolean bShown) {}

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void dismiss() {

    }

    @Override
    public void onResult(String str1, String str2) {

    }
}
