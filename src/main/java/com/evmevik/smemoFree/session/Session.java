/*
 * Holds the app's single login session: its state, the current access token and the listeners told
 * when it opens or closes. Login runs as a chain of asynchronous requests: registerMember
 * (optional) leads to requestLoginEnter, which fetches a login token, then requestLogin, whose
 * reply reaches loginProcessCallback, which requests user info handled by userInfoCallback, which
 * finally marks the session OPENED. Server rejections along the chain, the OK button of the
 * network-failure dialog and open() in a state it does not accept all end in close(), which
 * empties the token and wipes stored preferences, local data, schedules and sync state. State and
 * token are guarded by stateLock, the listener list by its own monitor, and listeners are run on
 * the main looper. initialize or getInstance must run before getCurrentSession.
 */
package com.evmevik.smemoFree.session;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.loopj.android.http.Base64;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.evmevik.smemoFree.R;
import com.evmevik.smemoFree.SecureConstants;
import com.evmevik.smemoFree.common.NotificationCenter;
import com.evmevik.smemoFree.crypto.MZCrypto;
import com.evmevik.smemoFree.debug.Log;
import com.evmevik.smemoFree.fragment.CustomDialogFragment;
import com.evmevik.smemoFree.network.ApiUri;
import com.evmevik.smemoFree.network.ApiUtils;
import com.evmevik.smemoFree.network.NetworkClient;
import com.evmevik.smemoFree.network.SMemoHttpResponseHandler;
import com.evmevik.smemoFree.provider.DataManager;
import com.evmevik.smemoFree.schedule.ScheduleManager;
import com.evmevik.smemoFree.sync.SyncManager;
import com.evmevik.smemoFree.util.SharedPreferencesUtility;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Session implements Authorizer.OnAuthorizationListener, CustomDialogFragment.CustomDialogListener {

	/**
	 * OPENABLE is only reached from OPENED through checkState, and notifyStateChanged delivers
	 * nothing to listeners for it.
	 */
	private enum SessionState {
		CLOSED, OPENABLE, OPENED, OPENING;

		private boolean isClosed2() {
			return this == CLOSED;
		}

		private boolean isOpenable2() {
			return this == OPENABLE;
		}

		private boolean isOpened2() {
			return this == OPENED;
		}

		private boolean isOpening() {
			return this == OPENING;
		}
	};

	/**
	 * Only used as the request_type argument of notifyStateChanged, where it is logged; the calls
	 * in this class pass null.
	 */
	private enum AuthPhase {
		GETTING_AUTHORIZATION_CODE,
		GETTING_ACCESS_TOKEN,
		REFRESHING_ACCESS_TOKEN;

		private boolean isGettingAccessToken() {
			return this == GETTING_ACCESS_TOKEN;
		}

		private boolean isGettingAuthorizationCode() {
			return this == GETTING_AUTHORIZATION_CODE;
		}

		private boolean isRefreshingAccessToken() {
			return this == REFRESHING_ACCESS_TOKEN;
		}
	}


	public static final String ACTION_INACTIVE = "com.evmevik.smemoFree.ACTION_INACTIVE";

	private static final String OAUTH_URL_SUFFIX = "://oauth";
	private static final String PARAM_SEPARATOR = ";";
	private static final String KEY_VALUE_SEPARATOR = "=";
	private static final String PREFS_NAME = "evmevik.smemo";

	/**
	 * 1000 * 60 * 60 * 3 = 10,800,000 ms, which fits in an int.
	 */
	private static final int TOKEN_REFRESH_INTERVAL_MILLIS = 1000 * 60 * 60 * 3; // 3 hour
	private static final int TOKEN_CHECK_INTERVAL_MILLIS = 1000 * 60 * 5; // 5 min

	private static final String EXPIRES_IN_MILLIS_KEY = "expiresInMillis";

    /**
     * The single session, created or replaced by initialize; read and written only inside static
     * synchronized methods.
     */
    private static Session instance;
	/**
	 * Guards state and accessToken; the callbacks list is locked on itself instead.
	 */
	private final Object stateLock = new Object();
	private final List<SessionCallback> callbacks;
	private final Handler mainHandler;
	private AccessToken accessToken;
	/**
	 * Recreated from the request's context on each registration or login request;
	 * showNetworkFailDialog takes its dialog context from here.
	 */
	private AQuery aQuery;
	private Context context;
	/**
	 * Kept so a new registration error message cancels the one still on screen before showing.
	 */
	private Toast toast;

	private SessionState state;
	public static final int AUTHORIZATION_CODE_REQUEST = 1;
	public static final int ACCESS_TOKEN_REQUEST = 2;

	/**
	 * Everything is reset under stateLock, and notification only posts a runnable to the main
	 * looper, so listeners run after the lock is released. Because an exception or the reauthorize
	 * flag forces notification, closing an already CLOSED session still sends onSessionClosed.
	 */
	public void close(final SMemoException exception, final boolean isReauthorizeRequired) {
		synchronized (stateLock) {
			SessionState preState = state;
			state = SessionState.CLOSED;
			accessToken = AccessToken.createEmptyToken();
			SharedPreferencesUtility.logoutClear();
			DataManager.getInstance(context).removeAll();
			ScheduleManager.logoutClear(context);
			SyncManager syncManager = SyncManager.getInstance(context);
			syncManager.remove();
			notifyStateChanged(preState, state, null, exception, isReauthorizeRequired);
		}
	}

	/**
	 * Passes an AUTHORIZATION_FAILED exception with reauthorize set, so listeners always receive
	 * onSessionClosed, even when nothing changes.
	 */
	public void close() {

		close(new SMemoException(SMemoException.ErrorType.AUTHORIZATION_FAILED, "SESSION AUTHORIZE"), true);
	}


	/**
	 * A null context is rejected. The token is restored from the cache; with a token the session
	 * starts OPENED, without one it starts CLOSED and close() wipes the stored user data.
	 */
	private Session(final Context context) {
		if (context == null) {
			throw new SMemoException(SMemoException.ErrorType.ILLEGAL_ARGUMENT, "cannot create Session without Context.");
		}
		this.context = context;
		callbacks = new ArrayList<SessionCallback>();
		mainHandler = new Handler(Looper.getMainLooper());
        synchronized (stateLock) {
            accessToken = AccessToken.createFromCache();
            if (accessToken.hasToken()) {
                state = SessionState.OPENED;
            } else {
                state = SessionState.CLOSED;
                // state is set first so close() logs CLOSED as the previous state; the callback
                // list is still empty here, so the posted dispatch reaches no listener.
                close();
            }
        }
	}

   /**
    * Throws IllegalStateException until initialize or getInstance has created the session.
    */
   public static synchronized Session getCurrentSession() {

        if (instance == null) {
            throw new IllegalStateException(
                    "Session is not initialized. Call Session#initializeSession first.");
        }
        return instance;
    }

   /**
    * Creates the session on first call only; once it exists, the context argument is ignored.
    */
   public static synchronized Session getInstance(Context context) {

        return (null != instance) ? instance : initialize(context);
    }

	private void clearCallbacks() {
		synchronized (callbacks) {
			callbacks.clear();
		}
	}

	/**
	 * Replacing an existing session clears its listeners first, so the close() that follows wipes
	 * stored user data without notifying anyone. ScheduleManager and NotificationCenter are
	 * initialized before the constructor, which may itself call close().
	 */
	public static synchronized Session initialize(Context context) {
		if (null != instance) {
			instance.clearCallbacks();
			instance.close();
		}
		ScheduleManager.initialize(context);
		NotificationCenter.initialize(context);
		instance = new Session(context);
		return instance;
	}

	/**
	 * The listener list is copied at call time, so listeners added or removed later do not change
	 * this delivery. Only OPENED and CLOSED reach listeners; onSessionOpening is not called from
	 * this class.
	 */
	private void dispatchStateCallbacks(final SessionState targetState,
			final SMemoException exception) {
		final List<SessionCallback> snapshot = new ArrayList<SessionCallback>(callbacks);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (targetState.isOpened2()) {
				} else if (targetState.isClosed2()) {
				}

				for (final SessionCallback callback : snapshot) {
					if (targetState.isOpened2()) {
						callback.onSessionOpened();
					} else if (targetState.isClosed2()) {
						callback.onSessionClosed(exception);
					}
				}
			}
		});
	}

	/**
	 * Notifies when the reauthorize flag is set, the state changed, or an exception is given.
	 * Example: close() on a CLOSED session gives CLOSED to CLOSED, but the non-null exception
	 * still dispatches onSessionClosed. For an OPENED target the exception is ignored and
	 * listeners get onSessionOpened.
	 */
	private void notifyStateChanged(final SessionState preState, final SessionState curState,
			final AuthPhase request_type,
			final SMemoException exception, final boolean isReauthorizeRequired) {

		if (isReauthorizeRequired || preState != curState || null != exception) {
			Log.d("SMEMO Session", String.format("Session State changed : %s -> %s \n "
					+ "ex = %s, request_type = %s", preState, curState,
					(exception != null ? ", ex=" + exception.getMessage() : ""),
					request_type));
			if (curState.isOpenable2()) {
				return;
			}
			else {
				dispatchStateCallbacks(curState, exception);
			}
		}
	}

	/**
	 * Sends the sign-up form, with the password repeated as its confirmation field, to
	 * EASY_MEMBER_REGISTER. A true result immediately starts the login chain with the same
	 * credentials; a false result shows the server's result_msg; a null response shows the network
	 * dialog, whose OK closes the session.
	 */
	public void registerMember(final JoinMemberRequest request, final String ltoken) {
		aQuery = new AQuery(request.getContext());
		RequestParams params = new RequestParams();
		ApiUtils.MakeAuthParam(params);
		params.put("did", SharedPreferencesUtility.get(SharedPreferencesUtility.UserInfo.DEVICE_TOKEN));
		params.put("email", request.getEmail());
		params.put("password", request.getPassword());
		params.put("passwdChk", request.getPassword());
		params.put("device_type", "ANDROID");
		params.put("confirm_number", SharedPreferencesUtility.get(SharedPreferencesUtility.Command.CONFIRM_NUMBER));

		// ldata is Base64 of a SHA-256 key built from the token and the stored device token; it
		// stays null when ltoken is null or encoding fails.
		String ldata = null;
		if (ltoken != null) {
			try {
				ldata = Base64.encodeToString(MZCrypto.makeSha256Key(new SecureConstants().getToken(ltoken, SharedPreferencesUtility.get(SharedPreferencesUtility.UserInfo.DEVICE_TOKEN))).getBytes("UTF-8"), Base64.URL_SAFE);
				// The encoder wraps long output across lines, so line breaks are stripped to send
				// one continuous value.
				ldata = ldata.replaceAll("\r\n", "");
				ldata = ldata.replaceAll("\n", "");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		params.put("ldata", ldata);
		NetworkClient.post(ApiUri.EASY_MEMBER_REGISTER.toUri(), params, new SMemoHttpResponseHandler() {
			@Override
			public void responseCallback(int statusCode, JSONObject response, Throwable e) {
				Log.d("MEMBER_REGISTER", "responseCallback" + response);
				if (response == null) {
					showNetworkFailDialog();
				} else {
					try {
						boolean rst = response.getBoolean("result");
						if (rst) {
							AccessTokenRequest _request = AccessTokenRequest.createRequestWithDeviceToken(context, request.getEmail(), request.getPassword(), request.getDeviceToken());
							requestLoginEnter(_request, SharedPreferencesUtility.get(SharedPreferencesUtility.Command.CONFIRM_NUMBER));
							// requestLoginEnter only starts an asynchronous request, so NEW_MEMBER
							// is stored before login has finished.
							SharedPreferencesUtility.set(SharedPreferencesUtility.Command.NEW_MEMBER, "1");
						} else {
							if (toast != null) {
								toast.cancel();
								toast = null;
							}
							if (null == toast) {
								toast = Toast.makeText(aQuery.getContext(), response.getString("result_msg"), Toast.LENGTH_SHORT);
								toast.show();
							}
						}

					} catch (JSONException error) {
						error.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * First login step: asks LOGIN_ENTER for an ltoken and passes it to requestLogin. A transport
	 * failure or false result shows a toast and closes the session; a JSON error is only printed
	 * and leaves the state unchanged.
	 */
	private void requestLoginEnter(final AccessTokenRequest _request, final String confirmNumber) {
		RequestParams params = new RequestParams();
		ApiUtils.MakeAuthParam(params);
		params.put("device_type", "ANDROID");
		NetworkClient.post(ApiUri.LOGIN_ENTER.toUri(), params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				close();
				Toast.makeText(context.getApplicationContext(), context.getString(R.string.common_fail), Toast.LENGTH_SHORT).show();

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Log.i("LOGIN_ENTER >>", "" + response.toString());
				try {
					boolean rst = response.getBoolean("result");
					if (rst) {
						String introCallback_ltoken = response.getString("ltoken");
						Log.i("introCallback ltoken >>", "" + introCallback_ltoken);
						requestLogin(_request, introCallback_ltoken, confirmNumber);
					} else {
						Toast.makeText(context.getApplicationContext(), response.getString("result_msg"), Toast.LENGTH_SHORT).show();
						AccessToken.createEmptyToken();
						close();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, true, false);
	}

	/**
	 * Second login step: posts the credentials, the confirm number when non-empty and ldata, with
	 * an Authorization header carrying the device and push tokens.
	 */
	private void requestLogin(final AccessTokenRequest _request, final String loginToken, final String confirmNumber) {
		aQuery = new AQuery(_request.getContext());
		String url = ApiUri.LOGIN.toUri();
		Map<String, Object> params = new HashMap<String, Object>();
		ApiUtils.MakeHashMapParam(params);
		params.put("email", _request.getEmail());
		params.put("password", _request.getPassword());
		params.put("device_type", "ANDROID");
		params.put("use_type", "Y");
		if (confirmNumber != null && !confirmNumber.isEmpty()) {
			params.put("confirm_number", confirmNumber);
		}

		String ldata = null;
		if (loginToken != null) {
			try {
				ldata = Base64.encodeToString(MZCrypto.makeSha256Key(new SecureConstants().getToken(loginToken, SharedPreferencesUtility.get(SharedPreferencesUtility.UserInfo.DEVICE_TOKEN))).getBytes("UTF-8"), Base64.URL_SAFE);
				ldata = ldata.replaceAll("\r\n", "");
				ldata = ldata.replaceAll("\n", "");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		params.put("ldata", ldata);
		// Saved before the reply arrives; loginProcessCallback reads DEVICE_TOKEN back for its
		// user-info header.
		SharedPreferencesUtility.set(SharedPreferencesUtility.UserInfo.EMAIL, _request.getEmail());
		SharedPreferencesUtility.set(SharedPreferencesUtility.UserInfo.DEVICE_TOKEN, _request.getDeviceToken());
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
		// weakHandler finds loginProcessCallback on this object by name, so that method must stay
		// public with this name and signature.
		cb.url(url).type(JSONObject.class).params(params).weakHandler(this, "loginProcessCallback");
		cb.header("Authorization", "device_token='" + _request.getDeviceToken() + "',push_token='" + SharedPreferencesUtility.get(SharedPreferencesUtility.UserInfo.GCM_ID) + "'");
		Log.i("_request.getDeviceToken() ", _request.getDeviceToken() + ", SharedPreferencesUtility.get(UserInfo.GCM_ID) : " + SharedPreferencesUtility.get(SharedPreferencesUtility.UserInfo.GCM_ID));
		aQuery.ajax(cb);
	}

	/**
	 * Third login step. A status of 400 or more is only logged and the session is left unchanged.
	 * On success the new token is stored and the user-info request is sent; the session is not yet
	 * OPENED here.
	 */
	public void loginProcessCallback(String url, JSONObject response, AjaxStatus status) {
		if (status.getCode() >= 400) {
			Log.i("loginProcessCallback StatusCode", "" + status.getCode());
			Log.i("loginProcessCallback StatusError", status.getError());

		} else {
			if (response == null) {
				Log.i("RETURN", "" + status.getMessage());
				showNetworkFailDialog();
				return;
			}
			try {
				Log.i("loginProcessCallback >>", "" + response.toString());
				// This endpoint signals success with result "0" as a string, while the other
				// endpoints here return a boolean result.
				boolean rst = response.getString("result").equals("0") ? true : false;
				if (rst) {
					AccessToken _request = AccessToken.createFromResponse(response);
					synchronized (stateLock) {
						accessToken = _request;
					}
					Map<String, Object> params = new HashMap<String, Object>();
					ApiUtils.MakeHashMapParam(params);

					String is_payment = response.getString("is_payment");
					SharedPreferencesUtility.set(SharedPreferencesUtility.UserInfo.IS_PURCHASED, is_payment);
					String userInfoUrl = ApiUri.USER_INFO.toUri();
					String userInfoCallback_token = SharedPreferencesUtility.get(SharedPreferencesUtility.UserInfo.DEVICE_TOKEN);
					AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
					// Like the login call, the reply is routed by name to the public
					// userInfoCallback.
					cb.url(userInfoUrl).params(params).type(JSONObject.class).weakHandler(this, "userInfoCallback");
					cb.header("Authorization", "device_token='" + userInfoCallback_token + "',access_token='" + response.getString("access_token") + "'");
					Log.i("_request.getDeviceToken() ", userInfoCallback_token + " / " + accessToken.getAccessTokenString());
					// Falls back to the session context if no AQuery has been built yet.
					if (null == aQuery) {
						aQuery = new AQuery(getContext());
					}
					this.aQuery.ajax(cb);

				} else {
					Toast.makeText(context.getApplicationContext(), response.getString("result_msg"), Toast.LENGTH_SHORT).show();

					AccessToken.createEmptyToken();
					close();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Also runs after a caught JSON error, logging the response either way.
			Log.i("loginProcessCallback RESULT", response.toString());
		}

	}

	/**
	 * Final login step: copies profile and product fields into preferences, then sets OPENED and
	 * notifies, so listeners get onSessionOpened. A status of 400 or more is only logged; a false
	 * result shows result_msg and closes the session.
	 */
	public void userInfoCallback(String url, JSONObject response, AjaxStatus status) {
		if (status.getCode() >= 400) {
			Log.i("userInfoCallback StatusCode", "" + status.getCode());
			Log.i("userInfoCallback StatusError", status.getError());

		} else {
			if (response == null) {
				Log.i("RETURN", "" + status.getMessage());
				showNetworkFailDialog();
				return;
			}
			try {
				Log.i("userInfoCallback >>", "" + response.toString());
				boolean rst = response.getBoolean("result");
				if (rst) {
					JSONObject userInfo = response.getJSONObject("user_info");
					JSONObject productInfo = response.getJSONObject("product_info");
					String email = userInfo.getString("email");
					String nickname = userInfo.getString("nickname");
					String period = productInfo.getString("period");
					String expire_date = userInfo.getString("expire_date");
					String notice_set = null;

					if (userInfo.has("notice_setup")) {
						notice_set = userInfo.getString("notice_setup");
					}

					if (userInfo.has("marketing_setup")) {
						SharedPreferencesUtility.set(SharedPreferencesUtility.UserInfo.MARKETING_SETUP, userInfo.getString("marketing_setup"));
					}

					SharedPreferencesUtility.set(SharedPreferencesUtility.UserInfo.EMAIL, email);
					SharedPreferencesUtility.set(SharedPreferencesUtility.UserInfo.NICKNAME, nickname);
					SharedPreferencesUtility.set(SharedPreferencesUtility.UserInfo.PERIOD, period);
					SharedPreferencesUtility.set(SharedPreferencesUtility.UserInfo.EXPIRE_DATE, expire_date);
					// Example: notice_setup "N" stores "false"; "Y" or a missing field stores
					// "true".
					SharedPreferencesUtility.set(SharedPreferencesUtility.Command.IS_MEMO_NOTIFICATION, ("N".equals(notice_set) ? "false" : "true"));

					// The notification mode defaults to sound and vibration only when none is
					// stored, so a user's earlier choice survives a new login.
					if (null == SharedPreferencesUtility.get(SharedPreferencesUtility.Command.MEMO_NOTIFICATION_MODE)) {
						SharedPreferencesUtility.set(SharedPreferencesUtility.Command.MEMO_NOTIFICATION_MODE, SharedPreferencesUtility.MemoNotification.SOUND_VIBRATOR.toString());
					}
					SharedPreferencesUtility.set(SharedPreferencesUtility.UserInfo.IS_PURCHASED, response.getString("is_payment"));
					if (response.has("post_upload")) {
						SharedPreferencesUtility.set(SharedPreferencesUtility.Command.POST_UPLOAD, response.getString("post_upload"));
					}

					// The exception is passed only alongside an OPENED target, where dispatch
					// ignores it.
					SessionState preState = state;
					state = SessionState.OPENED;
					final SMemoException exception =
							new SMemoException(SMemoException.ErrorType.AUTHORIZATION_FAILED, "SESSION AUTHORIZE");
					notifyStateChanged(preState, state, null, exception, true);
				} else {
					Toast.makeText(context.getApplicationContext(), response.getString("result_msg"), Toast.LENGTH_SHORT).show();
					AccessToken.createEmptyToken();
					if (response.getString("result_code").equals("9999")) {

					}
					close();

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}


		}

	}

	/**
	 * Not cancelable, so the only way out is OK, which closes the session and wipes stored data.
	 */
	private void showNetworkFailDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(aQuery.getContext());
		builder
				.setMessage(aQuery.getContext().getString(R.string.dialog_network_fail_msg))
				.setPositiveButton(aQuery.getContext().getString(R.string.dialog_btn_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						close();
					}
				});
		builder.setCancelable(false);
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public void onAuthorizationCompletion(AuthorizationResult result) {
	}

	/**
	 * Ignores null and listeners already present, so each listener is notified at most once per
	 * change.
	 */
	public void addCallback(final SessionCallback callback) {
		synchronized (callbacks) {
			if ((callback != null) && !callbacks.contains(callback)) {
				callbacks.add(callback);
			}
		}
	}

	// An opened session is downgraded to openable on every check.
	public final SessionState checkState() {
		synchronized (stateLock) {
			if (state.isOpened2()) {
				synchronized (stateLock) {
					state = SessionState.OPENABLE;
				}
			}
			return state;
		}
	}

	/**
	 * Falls back to the cached token when none is held; the result may be null.
	 */
	public final String getAccessToken() {
		synchronized (stateLock) {
			if (accessToken != null) {
				return accessToken.getAccessTokenString();
			} else {
				// No token held yet: fall back to the cached one.
				accessToken = AccessToken.createFromCache();

				return (accessToken.getAccessTokenString() == null) ? null : accessToken.
						getAccessTokenString();
			}
		}
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Unlike checkState, reads the state without changing it.
	 */
	public SessionState getState() {
		synchronized (stateLock) {
			return state;
		}
	}

	/**
	 * Only reports whether the code is AUTHORIZATION_CODE_REQUEST; the result code and data are
	 * not examined.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return requestCode == AUTHORIZATION_CODE_REQUEST;
	}

	/**
	 * Trace from OPENED with a token: isOpened's checkState turns the state into OPENABLE and
	 * returns false; isOpenable then returns true, so open(null, null) takes the OPENABLE branch,
	 * sets OPENED again and notifies listeners.
	 */
	public boolean implicitOpen() {
		if (isOpened()
				|| (isOpenable() && accessToken.hasToken())) {
			open(null, null);
			return true;
		}
		return false;
	}

	/**
	 * Goes through checkState, so this query also changes an OPENED session to OPENABLE; the same
	 * holds for isOpenable and isOpened.
	 */
	public final boolean isClosed() {
		return checkState() == SessionState.CLOSED;
	}

	public boolean isOpenable() {
		return checkState() == SessionState.OPENABLE;
	}

	public final boolean isOpened() {
		return checkState() == SessionState.OPENED;
	}

	/***
	 * @param _request [EMAIL,PASSWORD,DEVICE TOKEN] 참조
	 */
	public void open(AccessTokenRequest _request, String confirmNumber) {
		getState();
		// A request replaces the session context with its own; open(null, null) keeps the current
		// one.
		if (_request != null) {
			context = _request.getContext();
		}
		try {
			synchronized (stateLock) {
				// CLOSED always starts login with the stored confirm number and ignores the
				// argument; OPENABLE without a token starts login with the given one; OPENABLE
				// with a token opens directly; any other state throws.
				switch (state) {
					case CLOSED: {
						Log.d("INSTANCE_LOCK CLOSED", "CLOSED");
						requestLoginEnter(_request, SharedPreferencesUtility.get(SharedPreferencesUtility.Command.CONFIRM_NUMBER));
						break;
					}
					case OPENABLE: {
						Log.d("INSTANCE_LOCK OPENABLE", "OPENABLE");
						if (!accessToken.hasToken()) {
							Log.d("INSTANCE_LOCK OPENABLE", "requestAccessToken");
							requestLoginEnter(_request, confirmNumber);
							break;
						}
						SessionState preState = state;
						state = SessionState.OPENED;
						final SMemoException exception =
								new SMemoException(SMemoException.ErrorType.AUTHORIZATION_FAILED, "SESSION AUTHORIZE");
						notifyStateChanged(preState, state, null, exception, true);
						break;
					}
					default:
						throw new SMemoException(SMemoException.ErrorType.AUTHORIZATION_FAILED, "current session state is " +
								"not possible to open. state = " + state);
				}
			}
		} catch (final SMemoException exception) {
			close(exception, false);
		}
	}


	@Override
	public void onDialogNegativeClick(DialogFragment dialog, int id, String userInput) {
	}

	@Override
	public void onDialogPositiveClick(DialogFragment dialog, int id, String userInput) {
	}


	/**
	 * Null is ignored; removing a listener not in the list has no effect.
	 */
	public void removeCallback(final SessionCallback callback) {
		synchronized (callbacks) {
			if (callback != null) {
				callbacks.remove(callback);
			}
		}
	}

}
