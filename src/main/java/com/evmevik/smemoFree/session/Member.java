/*
 * Sends account changes for the signed-in user (nickname, password, phone number, account removal)
 * and a phone-verification request to a server through AQuery, and reports each outcome to one
 * registered listener. Each request method builds a parameter map, names a handler method and
 * starts an asynchronous call. AQuery later invokes that handler, which maps the HTTP status and
 * JSON body to an action key and "success" or "failed". The class is a process-wide singleton, so
 * the listener set via setInterface is shared by every request and every caller. A listener must
 * be registered before a response arrives, or that result is dropped without notice.
 */
package com.evmevik.smemoFree.session;

import android.content.Context;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.evmevik.smemoFree.debug.Log;
import com.evmevik.smemoFree.network.ApiUri;
import com.evmevik.smemoFree.network.ApiUtils;
import com.evmevik.smemoFree.util.SharedPreferencesUtility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Member {
	
	/**
	 * Receives an action key, one of "mod_nickname", "mod_password", "mod_phoneno",
	 * "remove_account" or "auth_mobile", together with "success" or "failed".
	 */
	public interface MemberInfoListener {
		public void onResult(String action, String result);
	}
	/**
	 * Only one listener is held: setInterface replaces any earlier one, so two screens using the
	 * singleton cannot both receive results, and passing null turns notification off.
	 */
	MemberInfoListener infoListener = null;
	public void setInterface(MemberInfoListener interfaceListener){
		infoListener = interfaceListener;
	}
	
	/**
	 * The context given when the singleton is first created is kept for its whole lifetime, and
	 * the AQuery built from it runs every request.
	 */
	Context context;
	AQuery query;
	
	//singleton
	private static Member instance;
	private Member(Context context){
		this.context = context;
		query = new AQuery(this.context);
	}
	/**
	 * Creates the instance lazily on the first call. Later calls return that same object and
	 * ignore their context argument, so the first caller's context is the one retained.
	 */
	public static Member getInstance(Context context){
		if(instance != null)
			return instance;
		else{
			instance = new Member(context);
			return instance;
		}
	}
	
	
	
	
	
	public void changeNickname(String new_nickname){
		Log.d("removeAccount");
		String url = ApiUri.CHANGE_NICKNAME.toUri();
		Map<String, Object> params = new HashMap<String,Object>();
		// ApiUtils fills the map first, so the keys put afterwards replace any same-named entry it
		// may have added, as HashMap.put overwrites.
		ApiUtils.MakeHashMapParam(params);
		params.put("nickname",new_nickname);
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
		// weakHandler makes AQuery call changeNicknameCallback on this object by reflection when
		// the response arrives. The string must match the method name and its (String, JSONObject,
		// AjaxStatus) signature exactly, or the result is never delivered.
		cb.url(url).type(JSONObject.class).params(params).weakHandler(this, "changeNicknameCallback");
		
		// Both tokens are quoted in the header value: a device token abc and access token xyz give
		// device_token='abc',access_token='xyz'. The access token is read from the cached
		// AccessToken at the moment of the call.
		String authorization= "device_token='" + 
				SharedPreferencesUtility.get(SharedPreferencesUtility.UserInfo.DEVICE_TOKEN)
				+ "',access_token='" + 
				AccessToken.createFromCache().getAccessTokenString() +"'";
		cb.header("Authorization", authorization);
		
		// Returns at once; the outcome reaches the caller only through the callback and the
		// listener.
		query.ajax(cb);
	}
	public void changeNicknameCallback(String url,JSONObject jsonobj, AjaxStatus status){
		// For a status of 400 or higher, only the code and error text are logged and onResult is
		// not called, so a caller waiting for a result gets nothing for HTTP errors.
		if((status.getCode()>=400))
		{
			Log.i("changePasswordCallback StatusCode",""+status.getCode());
			Log.i("changePasswordCallback StatusError",status.getError());
		}
		else if(jsonobj==null)
		{
			// A status below 400 with no parsed JSON body, such as a network failure or a body
			// that is not JSON, is reported as "failed", and the status message is logged.
			String error = "";
			error = (String)status.getMessage();
			Log.i("RETURN",""+error);
			if(infoListener!=null){
				Log.d("changeNicknameCallback", "MOD FAILED");
				infoListener.onResult("mod_nickname","failed");
			}
		}
		else{
			try {
				Log.i("changeNicknameCallback >>",""+jsonobj.toString());
				// getBoolean throws JSONException when "result" is missing or is neither a boolean
				// nor a "true"/"false" string; the catch below reports that as "failed". Only a
				// true value yields "success".
				if (jsonobj.getBoolean("result") == true) {
					if(infoListener!=null){
						Log.d("changeNicknameCallback", "MOD SUCCESS");
						infoListener.onResult("mod_nickname","success");
					}
				}else{
					if(infoListener!=null){
						Log.d("changeNicknameCallback", "MOD FAILED");
						infoListener.onResult("mod_nickname","failed");
					}
				}
			} catch (JSONException e) {
				if(infoListener!=null){
					Log.d("changeNicknameCallback", "MOD FAILED");
					infoListener.onResult("mod_nickname","failed");
				}
				e.printStackTrace();
			}
		}
	}
	/**
	 * Follows the same steps as changeNickname but sends the current password as "password" and
	 * the replacement as "password_new". Results arrive under "mod_password".
	 */
	public void changePassword(String old_password, String new_password){
		Log.d("removeAccount");
		String url = ApiUri.CHANGE_PASSWORD.toUri();
		Map<String, Object> params = new HashMap<String,Object>();
		ApiUtils.MakeHashMapParam(params);
		params.put("password",old_password);
		params.put("password_new", new_password);
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
		cb.url(url).type(JSONObject.class).params(params).weakHandler(this, "changePasswordCallback");
		
		String authorization= "device_token='" + 
				SharedPreferencesUtility.get(SharedPreferencesUtility.UserInfo.DEVICE_TOKEN)
				+ "',access_token='" + 
				AccessToken.createFromCache().getAccessTokenString() +"'";
		cb.header("Authorization", authorization);
		
		query.ajax(cb);
	}
	/**
	 * Uses the same three-way branching as changeNicknameCallback: error status logged only,
	 * missing body or false or unreadable result reported as "failed", true as "success".
	 */
	public void changePasswordCallback(String url,JSONObject jsonobj, AjaxStatus status){
		if((status.getCode()>=400))
		{
			Log.i("changePasswordCallback StatusCode",""+status.getCode());
			Log.i("changePasswordCallback StatusError",status.getError());
		}
		else if(jsonobj==null)
		{
			String error = "";
			error = (String)status.getMessage();
			Log.i("RETURN",""+error);
			if(infoListener!=null){
				Log.d("changePasswordCallback", "MOD FAILED");
				infoListener.onResult("mod_password","failed");
			}
		}
		else{
			try {
				Log.i("changePasswordCallback >>",""+jsonobj.toString());
				if (jsonobj.getBoolean("result") == true) {
					if(infoListener!=null){
						Log.d("changePasswordCallback", "MOD SUCCESS");
						infoListener.onResult("mod_password","success");
					}
				}else{
					if(infoListener!=null){
						Log.d("changePasswordCallback", "MOD FAILED");
						infoListener.onResult("mod_password","failed");
					}
				}
			} catch (JSONException e) {
				if(infoListener!=null){
					Log.d("changePasswordCallback", "MOD FAILED");
					infoListener.onResult("mod_password","failed");
				}
				e.printStackTrace();
			}
		}
	}
	/**
	 * Sends the new number and auth_number in one request under the same Authorization header. The
	 * result arrives under "mod_phoneno".
	 */
	public void changePhoneNumber(String new_mobile_number, String auth_number){
		Log.d("removeAccount");
		String url = ApiUri.CHANGE_PHONENO.toUri();
		Map<String, Object> params = new HashMap<String,Object>();
		ApiUtils.MakeHashMapParam(params);
		params.put("mobile_number",new_mobile_number);
		params.put("auth_number", auth_number);
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
		cb.url(url).type(JSONObject.class).params(params).weakHandler(this, "changePhoneNumberCallback");
		
		String authorization= "device_token='" + 
				SharedPreferencesUtility.get(SharedPreferencesUtility.UserInfo.DEVICE_TOKEN)
				+ "',access_token='" + 
				AccessToken.createFromCache().getAccessTokenString() +"'";
		cb.header("Authorization", authorization);
		
		query.ajax(cb);
	}
	/**
	 * Maps the response exactly as the other callbacks do, reporting under "mod_phoneno".
	 */
	public void changePhoneNumberCallback(String url,JSONObject jsonobj, AjaxStatus status){
		if((status.getCode()>=400))
		{
			Log.i("changePhoneNumberCallback StatusCode",""+status.getCode());
			Log.i("changePhoneNumberCallback StatusError",status.getError());
		}
		else if(jsonobj==null)
		{
			String error = "";
			error = (String)status.getMessage();
			Log.i("RETURN",""+error);
			if(infoListener!=null){
				Log.d("changePhoneNumberCallback", "MOD FAILED");
				infoListener.onResult("mod_phoneno","failed");
			}
		}
		else{
			try {
				Log.i("changePhoneNumberCallback >>",""+jsonobj.toString());
				if (jsonobj.getBoolean("result") == true) {
					if(infoListener!=null){
						Log.d("changePhoneNumberCallback", "MOD SUCCESS");
						infoListener.onResult("mod_phoneno","success");
					}
				}else{
					if(infoListener!=null){
						Log.d("changePhoneNumberCallback", "MOD FAILED");
						infoListener.onResult("mod_phoneno","failed");
					}
				}
			} catch (JSONException e) {
				if(infoListener!=null){
					Log.d("changePhoneNumberCallback", "MOD FAILED");
					infoListener.onResult("mod_phoneno","failed");
				}
				e.printStackTrace();
			}
		}
	}
	/**
	 * Sends the password as the only added parameter. On success this class changes no stored
	 * token or preference, so any local cleanup after removal is left to the listener.
	 */
	public void removeAccount(String password){
		Log.d("removeAccount");
		String url = ApiUri.REMOVE_ACCOUNT.toUri();
		Map<String, Object> params = new HashMap<String,Object>();
		ApiUtils.MakeHashMapParam(params);
		params.put("password",password);
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
		cb.url(url).type(JSONObject.class).params(params).weakHandler(this, "removeAccountCallback");
		
		String authorization= "device_token='" + 
				SharedPreferencesUtility.get(SharedPreferencesUtility.UserInfo.DEVICE_TOKEN)
				+ "',access_token='" + 
				AccessToken.createFromCache().getAccessTokenString() +"'";
		cb.header("Authorization", authorization);
		
		query.ajax(cb);
	}
	/**
	 * Reports under "remove_account". As elsewhere, an HTTP error status produces log lines only
	 * and no listener call.
	 */
	public void removeAccountCallback(String url,JSONObject jsonobj, AjaxStatus status){
		if((status.getCode()>=400))
		{
			Log.i("removeAccountCallback StatusCode",""+status.getCode());
			Log.i("removeAccountCallback StatusError",status.getError());
		}
		else if(jsonobj==null)
		{
			String error = "";
			error = (String)status.getMessage();
			Log.i("RETURN",""+error);
			if(infoListener!=null){
				Log.d("removeAccountCallback", "MOD FAILED");
				infoListener.onResult("remove_account","failed");
			}
		}
		else{
			try {
				Log.i("removeAccountCallback >>",""+jsonobj.toString());
				if (jsonobj.getBoolean("result") == true) {
					if(infoListener!=null){
						Log.d("removeAccountCallback", "MOD SUCCESS");
						infoListener.onResult("remove_account","success");
					}
				}else{
					if(infoListener!=null){
						Log.d("removeAccountCallback", "MOD FAILED");
						infoListener.onResult("remove_account","failed");
					}
				}
			} catch (JSONException e) {
				if(infoListener!=null){
					Log.d("removeAccountCallback", "MOD FAILED");
					infoListener.onResult("remove_account","failed");
				}
				e.printStackTrace();
			}
		}
	}
	/**
	 * Unlike the other requests, this one sets no Authorization header, so it does not read the
	 * cached access token or the stored device token. Results arrive under "auth_mobile".
	 */
	public void requestPhoneAuth(String mobile_number){
		Log.d("requestPhoneAuth");
		String url = ApiUri.REQUEST_CTN_AUTH.toUri();
		Map<String, Object> params = new HashMap<String,Object>();
		ApiUtils.MakeHashMapParam(params);
		params.put("mobile_number",mobile_number);
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
		cb.url(url).type(JSONObject.class).params(params).weakHandler(this, "requestPhoneAuthCallback");
		query.ajax(cb);
	}
	/**
	 * Handles the response with the same branching as the other callbacks, reporting under
	 * "auth_mobile".
	 */
	public void requestPhoneAuthCallback(String url,JSONObject jsonobj, AjaxStatus status){
		if((status.getCode()>=400))
		{
			Log.i("removeAccountCallback StatusCode",""+status.getCode());
			Log.i("removeAccountCallback StatusError",status.getError());
		}
		else if(jsonobj==null)
		{
			String error = "";
			error = (String)status.getMessage();
			Log.i("RETURN",""+error);
			if(infoListener!=null){
				Log.d("requestPhoneAuthCallback", "MOD FAILED");
				infoListener.onResult("auth_mobile","failed");
			}
		}
		else{
			try {
				Log.i("requestPhoneAuthCallback >>",""+jsonobj.toString());
				if (jsonobj.getBoolean("result") == true) {
					if(infoListener!=null){
						Log.d("requestPhoneAuthCallback", "MOD SUCCESS");
						infoListener.onResult("auth_mobile","success");
					}
				}else{
					if(infoListener!=null){
						Log.d("requestPhoneAuthCallback", "MOD FAILED");
						infoListener.onResult("auth_mobile","failed");
					}
				}
			} catch (JSONException e) {
				if(infoListener!=null){
					Log.d("requestPhoneAuthCallback", "MOD FAILED");
					infoListener.onResult("auth_mobile","failed");
				}
				e.printStackTrace();
			}
		}
	}
}// end of class
