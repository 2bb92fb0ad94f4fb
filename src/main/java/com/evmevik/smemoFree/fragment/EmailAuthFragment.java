/*
 * Shows the user's stored email address, lets the user open an edit box to change it, and moves on
 * to the main screen on request. Buttons are bound through AQuery by method-name strings, and
 * requests go out through AjaxCallback whose weakHandler names the callback method, so those
 * public names and signatures must stay as they are. A change request records the sent address in
 * requestedEmail, and the success callback copies it to the screen and to preferences. Messages
 * appear in a fading alert box that a Handler hides after a delay, and modLayoutShown tracks the
 * edit box for back handling.
 */
package com.evmevik.smemoFree.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.Fragment;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.evmevik.smemoFree.R;
import com.evmevik.smemoFree.activity.MemberActivity;
import com.evmevik.smemoFree.debug.Log;
import com.evmevik.smemoFree.network.ApiUri;
import com.evmevik.smemoFree.network.ApiUtils;
import com.evmevik.smemoFree.session.AccessToken;
import com.evmevik.smemoFree.util.CommonUtility;
import com.evmevik.smemoFree.util.DUtil;
import com.evmevik.smemoFree.util.SharedPreferencesUtility;
import com.evmevik.smemoFree.util.MZValidator;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailAuthFragment extends Fragment implements ISMemoFragment{

	private static final String TAG = "EmailAuthFragment";

	/**
	 * Cast in onCreate, so the host activity must be a MemberActivity.
	 */
	private MemberActivity activity = null;
	private ViewGroup rootView = null;

    private AQuery query;

    int alertTimeout = 5*1000;
    /**
     * Milliseconds an alert stays up before the hide task runs; 3*1000 gives three seconds.
     */
    int alertDelay = 3*1000;
    /**
     * True while the email edit box is open; when set, onBackPressed closes the box instead of
     * leaving.
     */
    private boolean modLayoutShown = false;
    /**
     * Address sent with the latest change request, stored when the server accepts it.
     */
    private String requestedEmail = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (MemberActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "[onCreateView] ");

		rootView = (ViewGroup) inflater.inflate(R.layout.fragment_email_auth, container, false);

        // All later view access goes through this AQuery rooted at the inflated layout.
        query = new AQuery(rootView);

        query.id(R.id.welcome_text).typeface(CommonUtility.getNanumBarunLightTypeface());
        query.id(R.id.email_text).typeface(CommonUtility.getNanumBarunLightTypeface());
        query.id(R.id.textView2).typeface(CommonUtility.getNanumBarunLightTypeface());
        query.id(R.id.email_title).typeface(CommonUtility.getNanumBarunLightTypeface());

        // The alert box starts hidden until alert shows it.
        query.id(R.id.alert_layout).gone();

        query.id(R.id.email_text).text(SharedPreferencesUtility.get(SharedPreferencesUtility.UserInfo.EMAIL));
        // clicked(this, name) calls the named public method that takes a View, so renaming
        // startCheck, inputClear, emailInputChange or emailMod breaks these bindings.
        query.id(R.id.btn_start).clicked(this, "startCheck").typeface(CommonUtility.getNanumBarunLightTypeface());
        query.id(R.id.btn_clear_01).clicked(this, "inputClear");
        query.id(R.id.btn_change).clicked(this, "emailInputChange").typeface(CommonUtility.getNanumBarunLightTypeface());
        // Pressing the shown address opens the change box.
        query.id(R.id.email_text).clicked(this, "emailMod");

        // Created here, so alert and the hide task may only run after the view exists.
        handler =  new Handler();

		return rootView;
	}

	public void startCheck(View view) {
		activity.startMain();
	}

	@Override
	public void onResult(String code, String param) {
	}

	@Override
	public void onDetectorKeyboard(boolean isShow) {
	}

	@Override
	public void dismiss() {
	}


	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public boolean onBackPressed() {
		// Returns true when the back press was used to close the edit box, and false to let the
		// caller handle it.
		if(modLayoutShown){
			query.id(R.id.mod_layout).gone();
			modLayoutShown = false;
			return true;
		}else {
			return false;
		}
	}

	private Handler handler;

	/**
	 * An earlier scheduled hide is cancelled, so only the latest alert's hide task runs.
	 */
	public void alert(String msg, int delay){
        // Alpha is reset to 1 to undo the fade-out left by a previous hide before the fade-in
        // starts.
        query.id(R.id.alert_text).text(msg);
        query.id(R.id.alert_layout).visible();
        query.id(R.id.alert_layout).getView().setAlpha((float) 1);
        Animation a = AnimationUtils.loadAnimation(getActivity(), R.anim.fadein);
        query.id(R.id.alert_layout).getView().startAnimation(a);

		handler.removeCallbacks(hideAlertTask);
		handler.postDelayed(hideAlertTask, delay);
	}

	public void inputClear(View view) {
		query.id(R.id.input_email_text).text("");
	}


	/**
	 * Validates the typed address first: an empty field shows input_request_msg and a non-empty
	 * invalid one shows invalid_msg, each for alertDelay ms, and nothing is sent.
	 */
	public void emailInputChange(View view){
		String inputEmail = query.id(R.id.input_email_text).getText().toString();

		if(!MZValidator.checkEmail(inputEmail)){
			if(inputEmail.length() > 0){
				alert(getString(R.string.invalid_msg), alertDelay );
			}else{
				alert(getString(R.string.input_request_msg), alertDelay );
			}
			return;
		}

		String emailChangeUrl = ApiUri.EMAIL_CHANGE.toUri();
        String deviceToken = SharedPreferencesUtility.get(SharedPreferencesUtility.UserInfo.DEVICE_TOKEN);
		final String USER_INFO_CALLBACK = "emailChangeCallback";

        Map<String, Object> params = new HashMap<String, Object>();
        // email is put after the helper fills the common fields, so this value wins if the helper
        // set the same key.
        ApiUtils.MakeHashMapParam(params);
        params.put("email", inputEmail);
        // Recorded before sending, so the callback applies exactly this address.
        requestedEmail = inputEmail;

		AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>();
		ajaxCallback
				.url(emailChangeUrl)
				.params(params)
				.type(JSONObject.class)
				.weakHandler(this, USER_INFO_CALLBACK);
		// Authorization carries the device token and the cached access token, each wrapped in
		// single quotes and joined by a comma.
		ajaxCallback.header("Authorization", "device_token='" + deviceToken + "'" + ","
				+ "access_token='" + AccessToken.createFromCache().getAccessTokenString() + "'");
		query.ajax(ajaxCallback);

	}

	/**
	 * Pre-fills the edit field with the address currently on screen, then fades the edit box in.
	 */
	public void emailMod(View view) {
		modLayoutShown = true;
		String currentEmail = query.id(R.id.email_text).getText().toString();
		query.id(R.id.input_email_text).text(currentEmail);

		query.id(R.id.mod_layout).visible();
		query.id(R.id.mod_layout).getView().setAlpha((float) 1);
		Animation a = AnimationUtils.loadAnimation(getActivity(), R.anim.fadein);
		query.id(R.id.mod_layout).getView().startAnimation(a);
	}

	/**
	 * Resends for the address shown on screen, not the edit field, using the same validation and
	 * header as a change request.
	 */
	public void emailResend(View view){
		String inputEmail = query.id(R.id.email_text).getText().toString();

		if(!MZValidator.checkEmail(inputEmail)){
			if(inputEmail.length() > 0){
				alert(getString(R.string.invalid_msg), alertDelay );
			}else{
				alert(getString(R.string.input_request_msg), alertDelay );
			}
			return;
		}

		String emailResendUrl = ApiUri.EMAIL_RESEND.toUri();
		String deviceToken = SharedPreferencesUtility.get(SharedPreferencesUtility.UserInfo.DEVICE_TOKEN);
		final String USER_INFO_CALLBACK = "emailResendCallback";

		Map<String, Object> params = new HashMap<String, Object>();
		ApiUtils.MakeHashMapParam(params);
		params.put("email", inputEmail);

		AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>();
		ajaxCallback
				.url(emailResendUrl)
				.params(params)
				.type(JSONObject.class)
				.weakHandler(this, USER_INFO_CALLBACK);
		ajaxCallback.header("Authorization", "device_token='" + deviceToken + "'" + ","
				+ "access_token='" + AccessToken.createFromCache().getAccessTokenString() + "'");
		query.ajax(ajaxCallback);

	}

	public void emailChangeCallback(String url, JSONObject jo, AjaxStatus status){

		// Status codes of 400 and above are only logged, and the user sees no message.
		if(status.getCode() >= 400){
			Log.i("userInfoCallback StatusCode", status.getCode()+"");
			Log.i("userInfoCallback StatusError", status.getError());

		}else{

			// A null body returns early after logging the status message.
			if(jo != null){
				Log.i("emailChangeCallback >>", jo.toString()+"");
			}else{
				Log.i("RETURN", status.getMessage()+"");
				return;
			}

			try {
                boolean result = jo.getBoolean("result");
                if(result){
                    // The address that was sent is stored, so edits made after sending are ignored.
                    String changeEmail = requestedEmail;
                    query.id(R.id.email_text).text(changeEmail);
                    SharedPreferencesUtility.set(SharedPreferencesUtility.UserInfo.EMAIL, changeEmail);
                    modLayoutShown = false;
                    query.id(R.id.mod_layout).gone();
                    query.id(R.id.mod_layout).getView().setAlpha((float) 0);
                    Animation a = AnimationUtils.loadAnimation(getActivity(), R.anim.fadeout);
                    query.id(R.id.mod_layout).getView().startAnimation(a);
                }else{
                    // On a false result the server's result_msg is shown; a missing key throws
                    // JSONException, which is only printed.
                    String msg = jo.getString("result_msg");
                    alert(msg, alertDelay );
                }
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Shows result_msg whatever the result flag is, using the same status and null-body handling
	 * as the change callback.
	 */
	public void emailResendCallback(String url, JSONObject jo, AjaxStatus status){

		if(status.getCode() >= 400){
			Log.i("userInfoCallback StatusCode", status.getCode()+"");
			Log.i("userInfoCallback StatusError", status.getError());
		}else{
			if(jo != null){
				Log.i("emailResendCallback >>", jo.toString()+"");
			}else{
				Log.i("RETURN", status.getMessage()+"");
				return;
			}

			try {
                String msg = jo.getString("result_msg");
                alert(msg, alertDelay );
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * email_auth_flag is checked only on a true result: Y stores EMAIL_AUTH_CHECK as Y, any other
	 * value shows the auth-failed dialog, and a false result changes nothing.
	 */
	public void userInfoCallback(String url, JSONObject jo, AjaxStatus status){

		if(status.getCode() >= 400){
			Log.i("userInfoCallback StatusCode", status.getCode()+"");
			Log.i("userInfoCallback StatusError", status.getError());
		}else{

			if(jo == null){
				Log.i("RETURN", status.getMessage()+"");
                // Unlike the other callbacks, a missing body here shows the network error dialog.
                CustomDialogFragment.newInstance(CustomDialogFragment.TYPE_ERR_NETWORK, null).show(getFragmentManager(), String.valueOf(CustomDialogFragment.TYPE_ERR_NETWORK));
				return;
			}

			try {
				Log.i("userInfoCallback >>", jo.toString()+"");
                boolean result = jo.getBoolean("result");
                if(result){
                    JSONObject resultJO = jo.getJSONObject("user_info");
                    String emailAuthFlag = resultJO.getString("email_auth_flag");
                    if("Y".equals(emailAuthFlag)){
                        SharedPreferencesUtility.set(SharedPreferencesUtility.UserInfo.EMAIL_AUTH_CHECK, "Y");
                    }else{
						DUtil.alertShow(activity, getString(R.string.dialog_email_auth_check_fail));
                    }
                }
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	}

	/**
	 * Starts the fade-out from full opacity and then marks the alert box gone.
	 */
	Runnable hideAlertTask = new Runnable() {
		@Override
		public void run() {

			Animation a = AnimationUtils.loadAnimation(getActivity(), R.anim.fadeout);
			query.id(R.id.alert_layout).getView().setAlpha((float) 1);
			query.id(R.id.alert_layout).getView().startAnimation(a);
			query.id(R.id.alert_layout).gone();
		}
	};

	@Override
	public void onDestroy() {
		// A pending hide task is dropped so it cannot run after the fragment is destroyed.
		if(handler != null) {
			if(hideAlertTask != null) {
				handler.removeCallbacks(hideAlertTask);
			}
		}
		super.onDestroy();
	}
    
}// end class
