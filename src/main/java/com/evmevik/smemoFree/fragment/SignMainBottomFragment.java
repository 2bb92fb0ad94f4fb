/*
 * Provides the bottom half of the sign-in screen: it checks the email and password locally and
 * passes them, with an optional confirm number, to the hosting SignActivity to open a session.
 * Buttons are wired through AQuery, which calls loginClicked, inputClearClicked and
 * findPasswordClicked by name, so those public names and their single View parameter must stay as
 * they are. Creating the view also sends a login-enter request; its reply reaches introCallback,
 * also found by name, which keeps any returned ltoken in a field. One string is carried across
 * instance-state saves under STATE_KEY.
 */
package com.evmevik.smemoFree.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.evmevik.smemoFree.R;
import com.evmevik.smemoFree.SecureConstants;
import com.evmevik.smemoFree.activity.FindActivity;
import com.evmevik.smemoFree.activity.SignActivity;
import com.evmevik.smemoFree.debug.Log;
import com.evmevik.smemoFree.network.ApiUri;
import com.evmevik.smemoFree.network.ApiUtils;
import com.evmevik.smemoFree.util.CommonUtility;
import com.evmevik.smemoFree.util.DUtil;
import com.evmevik.smemoFree.util.SharedPreferencesUtility;
import com.evmevik.smemoFree.util.StringUtil;
import com.evmevik.smemoFree.util.MZValidator;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SignMainBottomFragment extends Fragment implements ISMemoFragment{

	private static final String TAG = "SignMainBottomFragment";
	private static final String STATE_KEY = "SignMainBottomFragment";
	/**
	 * Keeps its initial value until restored from saved instance state in onCreateView, and is
	 * written back in onSaveInstanceState.
	 */
	private String savedValue = "???";
	private SignActivity activity = null;
	private ViewGroup rootView;
	private AQuery aQuery;
	private String ltoken;
    private TextView emailText = null;
    private TextView passwordText = null;
    // Tags of the clear buttons
    final int emailIndex = 0;
    /**
     * Each value must equal the tag set on the matching clear button in onCreateView; as final
     * fields with constant values they can serve as switch case labels.
     */
    final int passwordIndex = 1;
    final int confirmNumberIndex = 2;
    final int extraIndex = 3;

	private SecureConstants secureConstants;

    /**
     * Stores the value in the fragment's arguments under STATE_KEY.
     */
    public static SignMainBottomFragment newInstance(String value) {
        SignMainBottomFragment fragment = new SignMainBottomFragment();
        Bundle bundle = new Bundle();
        bundle.putString(STATE_KEY, value);
        fragment.setArguments(bundle);
        return fragment;
    }
    
	@Override
    public boolean onBackPressed() {
        return false;
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        secureConstants = new SecureConstants();
	}
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (savedInstanceState != null && savedInstanceState.containsKey(STATE_KEY)) {
			savedValue = savedInstanceState.getString(STATE_KEY);
		}
        activity = (SignActivity)getActivity();
		rootView = (ViewGroup)inflater.inflate(R.layout.fragment_signmain_bottom, container, false);

		// Bound to rootView, so the AQuery id lookups below search this fragment's layout.
		aQuery = new AQuery(activity, rootView);

		// Sent before the buttons are wired; the reply arrives asynchronously in introCallback.
		requestIntro();
		aQuery.id(R.id.btn_login).clicked(this, "loginClicked");
		aQuery.id(R.id.btn_login).typeface(CommonUtility.getNanumBarunTypeface());
		// Tags 0, 1 and 2 match emailIndex, passwordIndex and confirmNumberIndex, which
		// inputClearClicked reads back.
		aQuery.id(R.id.btn_clear_01).tag(0).clicked(this, "inputClearClicked");
		aQuery.id(R.id.btn_clear_02).tag(1).clicked(this, "inputClearClicked");
		aQuery.id(R.id.btn_clear_03).tag(2).clicked(this, "inputClearClicked");
        aQuery.id(R.id.btn_find_password).clicked(this, "findPasswordClicked");
        aQuery.id(R.id.btn_find_password).typeface(CommonUtility.getNanumBarunTypeface());
		emailText = (TextView)rootView.findViewById(R.id.input_email_text);
        passwordText = (TextView)rootView.findViewById(R.id.input_password_text);
		aQuery.id(R.id.titletextview).typeface(CommonUtility.getNanumBarunLightTypeface());
		aQuery.id(emailText).typeface(CommonUtility.getNanumBarunTypeface());
		aQuery.id(passwordText).typeface(CommonUtility.getNanumBarunTypeface());

		emailText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				if(b) {
					// Focus swaps only the left icon between its able and disable forms; the right
					// drawable stays the same.
					emailText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.login_main_icn_email_able, 0, R.drawable.set_whitebg, 0);
				} else {
					emailText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.login_main_icn_email_disable, 0, R.drawable.set_whitebg, 0);
				}
			}
		});

		passwordText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				if(b) {
					passwordText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.login_main_icn_lock_able, 0, R.drawable.set_whitebg, 0);
				} else {
					passwordText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.login_main_icn_lock_disable, 0, R.drawable.set_whitebg, 0);
				}
			}
		});

		return rootView;
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putString(STATE_KEY, savedValue);
	}

    @Override
    public void dismiss() {
    }

	@Override
	public void onResult(String cmd, String json) {
	}

	@Override
	public void onDetectorKeyboard(boolean isOpen) {
	}

	public void inputClearClicked(View view)
	{
        // Reads back the Integer tag set in onCreateView; a tag with no matching case does
        // nothing.
        int index = (Integer)((ImageButton)view).getTag();

		switch(index) {
			case emailIndex:
				aQuery.id(R.id.input_email_text).text("");
				break;
			case passwordIndex:
				aQuery.id(R.id.input_password_text).text("");
				break;
			case confirmNumberIndex:
				aQuery.id(R.id.input_confirm_number_text).text("");
				break;
		}
	}

        public void findPasswordClicked(View view)
        {
        	Log.i(TAG, "[findPasswordClicked] ");
    		Intent intent = new Intent();
    		// With CLEAR_TOP and SINGLE_TOP, if FindActivity is already in the task, the
    		// activities above it are closed and that instance receives the intent instead of a
    		// new one being created.
    		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
    				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
    		intent.setClass(activity, FindActivity.class);
    		activity.startActivity(intent);
        }

	public void loginClicked(View view)
	{
		Log.d(TAG, "[loginClicked] ");
        // Ignores repeat taps while the activity reports a login is still in progress.
        if(activity.isLoginProcessing) {
            return;
        }
        String id = aQuery.id(R.id.input_email_text).getText().toString();
        String passwd = aQuery.id(R.id.input_password_text).getText().toString();

        if(id == null || id.isEmpty())
        {
            DUtil.alertShow(activity, getString(R.string.login_email_empty));
            return;
        }
        if(passwd == null || passwd.isEmpty())
        {
            DUtil.alertShow(activity, getString(R.string.login_password_empty));
            return;
        }

		// Login goes ahead only when validPassword returns 1; any other result shows the
		// invalid-password alert.
		if(MZValidator.validPassword(passwd) != 1) {
			DUtil.alertShow(activity, getString(R.string.login_password_invalid));
			return;
		}

		// Clears the stored confirm number; it is set again below from the input field.
		SharedPreferencesUtility.set(SharedPreferencesUtility.Command.CONFIRM_NUMBER, null);
		String device_token = SharedPreferencesUtility.get(SharedPreferencesUtility.UserInfo.DEVICE_TOKEN);
		String gcm_id = SharedPreferencesUtility.get(SharedPreferencesUtility.UserInfo.GCM_ID);
		// A device token is generated from the device UUID only when neither a device token nor a
		// push id is stored, so an existing token is kept.
		if(StringUtil.isNullOrEmpty(device_token) && StringUtil.isNullOrEmpty(gcm_id)) {
			SharedPreferencesUtility.set(SharedPreferencesUtility.UserInfo.DEVICE_TOKEN, CommonUtility.getDeviceUUID(activity));
		}

        EditText inputView = (EditText) rootView.findViewById(R.id.input_email_text);
        CommonUtility.hideKeyboard(activity, inputView);
        inputView = (EditText) rootView.findViewById(R.id.input_password_text);
        CommonUtility.hideKeyboard(activity, inputView);

		// An empty string is used when the confirm number field has no text.
		String confirmNumber = aQuery.id(R.id.input_confirm_number_text).getText() == null ? "" : aQuery.id(R.id.input_confirm_number_text).getText().toString();
		SharedPreferencesUtility.set(SharedPreferencesUtility.Command.CONFIRM_NUMBER, confirmNumber);
		// The device token is read again here, so one generated just above is the one sent.
		activity.requestSessionOpen(getActivity(), id, passwd, SharedPreferencesUtility.get(SharedPreferencesUtility.UserInfo.DEVICE_TOKEN), confirmNumber);
        

	}
	public void introCallback(String url, JSONObject json, AjaxStatus status)
	{
		// Codes 400 and above are only logged, leaving ltoken unchanged.
		if(status.getCode() >= 400){
			Log.i("introCallback StatusCode", "" + status.getCode());
			Log.i("introCallback StatusError", status.getError());
		} else {
			if(json == null) {
				Log.i("RETURN", "" + status.getMessage());
				return;
			}
			try {
				Log.i("introCallback >>", "" + json.toString());
				
				// ltoken is stored only when result is true; a missing key throws JSONException,
				// which is caught and printed.
				if(json.getBoolean("result")) {
					
					ltoken = json.getString("ltoken");
					Log.i("introCallback ltoken >>", "" + ltoken);
				}

			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}
	private void requestIntro() {
		String uri = ApiUri.LOGIN_ENTER.toUri();
		Map<String, Object> params = new HashMap<>();
		ApiUtils.MakeHashMapParam(params);
		params.put("device_type", "ANDROID");

		AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>();
		// AQuery's weak handler calls introCallback by name and holds this fragment only weakly
		// while the request runs.
		callback.url(uri).type(JSONObject.class).params(params).weakHandler(this,"introCallback");
		// The Authorization header puts the stored device token and push token, each in single
		// quotes, into one comma-separated value.
		callback.header("Authorization", "device_token='"+ SharedPreferencesUtility.get(SharedPreferencesUtility.UserInfo.DEVICE_TOKEN)+"',push_token='" + SharedPreferencesUtility.get(SharedPreferencesUtility.UserInfo.GCM_ID) + "'");
		aQuery.ajax(callback);
	}

}
