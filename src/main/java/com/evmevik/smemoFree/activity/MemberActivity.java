/*
 * Drives sign-up. onCreate lays out the screen, starts a LOGIN_ENTER request and shows the email
 * join fragment. A successful LOGIN_ENTER keeps the returned login token, stores the confirmation
 * number in shared preferences and forwards a confirm_num_rev result to the fragment on top of the
 * back stack. requestRegister later hands that token to the shared Session. The session callback
 * is attached only between onResume and onPause, and it switches to the welcome fragment once the
 * session opens. Every fragment is pushed on the back stack under its tag, which onBackPressed and
 * onResult use to find the fragment they delegate to.
 */
package com.evmevik.smemoFree.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.evmevik.smemoFree.R;
import com.evmevik.smemoFree.debug.Log;
import com.evmevik.smemoFree.fragment.CustomDialogFragment;
import com.evmevik.smemoFree.fragment.EmailAuthFragment;
import com.evmevik.smemoFree.fragment.ISMemoFragment;
import com.evmevik.smemoFree.fragment.JoinEmailFragment;
import com.evmevik.smemoFree.fragment.TermsFragment;
import com.evmevik.smemoFree.network.ApiUri;
import com.evmevik.smemoFree.network.ApiUtils;
import com.evmevik.smemoFree.network.NetworkClient;
import com.evmevik.smemoFree.session.JoinMemberRequest;
import com.evmevik.smemoFree.session.SMemoException;
import com.evmevik.smemoFree.session.Session;
import com.evmevik.smemoFree.session.SessionCallback;
import com.evmevik.smemoFree.util.SMemoServerInterface;
import com.evmevik.smemoFree.util.SharedPreferencesUtility;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberActivity extends FragmentActivity implements SMemoServerInterface.SMemoServiceInterfaceListener {

	public final Context mCtx = this;
	public static String TAG = "MemberActivity";
	private Session session;
	/**
	 * Forwards session events to this activity. It is added in onResume and removed in onPause and
	 * onDestroy, so events arriving while paused are not seen here.
	 */
	private final SessionCallback sessionCallback = new MemberSessionCallback();
	/**
	 * Null until LOGIN_ENTER succeeds. requestRegister passes it on as it stands, so a
	 * registration made before that response sends a null token.
	 */
	private String loginToken;
	private SMemoServerInterface serverInterface;
	
	private class MemberSessionCallback implements SessionCallback {

		@Override
		public void onSessionOpening() {
			// 인증 작업(로컬+서버)이 진행될 경우에 대해 별도로 표시 해 주어야 하는 경우 여기서 처리.
		}

		@Override
		public void onSessionOpened() {
			MemberActivity.this.onSessionOpened();
			Log.d(TAG, "onSessionOpened");
		}

		@Override
		public void onSessionClosed(SMemoException e) {
			MemberActivity.this.onSessionClosed();
			Log.d(TAG, "onSessionClosed = " + e.getLocalizedMessage());
		}
	}

	public static final String FRAGMENT_WELCOME = "welcome";
	public static final String FRAGMENT_TERMS = "member_terms";
	public static final String FRAGMENT_EMAIL = "member_email";
	
	public void showFragment(String fragmentTag) {
		Log.d(TAG, "[showFragment] fragmentName : " + fragmentTag);
		showFragment(fragmentTag, null);
	}
	
	public void showFragment(String fragmentTag, Bundle data) {
		Log.d(TAG, "[showFragment] fragmentName : " + fragmentTag);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		Fragment fragment = fm.findFragmentByTag(fragmentTag);
		// Showing the email or welcome fragment starts a fresh flow: the whole back stack is
		// popped synchronously, so the new fragment becomes its only entry. Example: the stack
		// [member_email, member_terms] becomes [welcome] when the welcome fragment is shown.
		if ((FRAGMENT_EMAIL == fragmentTag || FRAGMENT_WELCOME == fragmentTag) 
				&& fm.getBackStackEntryCount() >= 1) {
			fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
		
		// A fragment already registered under this tag is reused; otherwise one is built for the
		// tag, with welcome mapping to EmailAuthFragment.
		if (fragment == null) {
			if (FRAGMENT_EMAIL == fragmentTag) {
				fragment = new JoinEmailFragment();
			} else if (FRAGMENT_TERMS == fragmentTag) {
				fragment = new TermsFragment();
			} else if (FRAGMENT_WELCOME == fragmentTag) {
				fragment = new EmailAuthFragment();
			}
		}

		if (data != null) {
			fragment.setArguments(data);
		}

		ft.replace(R.id.main_fragment_container, fragment, fragmentTag);
		// The back stack entry name equals the fragment tag, which lets onBackPressed and onResult
		// look up the top fragment by name.
		ft.addToBackStack(fragmentTag);
		// Allows the commit even after the activity state is saved, since this also runs from
		// session callbacks; such a change may be lost if the activity is later restored.
		ft.commitAllowingStateLoss();
	}



	/*****************************************************
	 * onCreate
	 *****************************************************/

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_sign);


		ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> applyWindowInsets(v, insets));

		
		serverInterface = new  SMemoServerInterface(this);
		serverInterface.setInterface(this);
		
		
		initScreen();
	}

	private void requestLoginEnter(){
		RequestParams params = new RequestParams();
		// Authentication parameter
		ApiUtils.MakeAuthParam(params);
		// data parameter
		params.put("device_type", "ANDROID");

		// On result true, a confirm flag set to "1" and the number itself are saved, then the top
		// fragment is told that the number arrived. On result false, the server's result_msg is
		// shown as a toast.
		NetworkClient.post(ApiUri.LOGIN_ENTER.toUri(), params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Log.i("LOGIN_ENTER >>",""+response.toString());
				try {
					boolean result = response.getBoolean("result");
					if(result) {
						loginToken = response.getString("ltoken");
						SharedPreferencesUtility.set(SharedPreferencesUtility.Command.CONFIRM_NUMBER_SET, "1");
						SharedPreferencesUtility.set(SharedPreferencesUtility.Command.CONFIRM_NUMBER, response.getString("confirm_number"));
						notifyConfirmNumber(response.getString("confirm_number"));
						Log.i("introCallback ltoken >>", response.getString("confirm_number"));

					}else{
						Toast.makeText(getApplicationContext(),response.getString("result_msg"),Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable e) {
				Log.i("LOGIN_ENTER >> onFailure >", "" + e.toString());
			}
		}, true, false);
	}

	/**
	 * LOGIN_ENTER is sent only here, so the login token is fetched once per activity creation. Its
	 * response arrives asynchronously, after the email fragment is already showing.
	 */
	private void initScreen() {
		requestLoginEnter();
		
		session = Session.getInstance(mCtx);
	
		showFragment(FRAGMENT_EMAIL);
	}

	private static WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat insets) {
		Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
		v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
		return insets;
	}

	/**
	 * The number argument is not forwarded; the top fragment receives the command confirm_num_rev
	 * with the value "1".
	 */
	private void notifyConfirmNumber(String number) {
		onResult("confirm_num_rev", "1");
	}


	public SMemoServerInterface getSMemoServerInterface() {
		return this.serverInterface;
	}

	@Override
	public void onBackPressed() {
		FragmentManager fm = getSupportFragmentManager();
		Log.d(TAG, "[onBackPressed] Back Stack Entry Count : " + fm.getBackStackEntryCount());
		// The top fragment gets the first chance to consume back. Only when it returns false is
		// its entry popped.
		if (fm.getBackStackEntryCount() >= 1) {
			String tag = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName();
			Log.d(TAG, "[FragmentManager] tag : " + tag + "\nfm.getBackStackEntryCount() : " + fm.getBackStackEntryCount());
			ISMemoFragment fragment = (ISMemoFragment)fm.findFragmentByTag(tag);
			boolean result = fragment.onBackPressed();
			if (result == false) {
				fm.popBackStack();
				// popBackStack is asynchronous, so the count still includes the entry just
				// scheduled for removal. A count of 1 therefore means the last fragment is
				// leaving, and the default back handling then finishes the activity.
				if (fm.getBackStackEntryCount() == 1) {
					super.onBackPressed();
				}
			}
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (session != null)
			session.removeCallback(sessionCallback);
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (session != null)
			session.addCallback(sessionCallback);
	}
	
	@Override
	protected void onDestroy() {
		if(session != null)
			session.removeCallback(sessionCallback);
		super.onDestroy();
	}

	public void requestRegister(String userEmail, String userPwd) {
		Log.d(TAG, "requestSessionOpen Start ");

		JoinMemberRequest request = JoinMemberRequest.createRequest(
			mCtx, userEmail, userPwd);
		session.registerMember(request, loginToken);
	}



	@Override
	public void onResult(String command, String obj) {
		if(command == null || obj == null || obj.equals("null")) {
			CustomDialogFragment dialogFragment = CustomDialogFragment
					.newInstance(CustomDialogFragment.TYPE_ERR_NETWORK, null);
			dialogFragment.show(getSupportFragmentManager(), String.valueOf(CustomDialogFragment.TYPE_ERR_NETWORK));
			return;
		}
		FragmentManager fm = getSupportFragmentManager();

		if (fm.getBackStackEntryCount() >= 1) {
			String tag = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName();
			ISMemoFragment fragment = (ISMemoFragment) fm.findFragmentByTag(tag);
			if (fragment != null) {
				fragment.onResult(command, obj);
			}
		}
	}
	
	/**
	 * Waits one second, then opens MainActivity with CLEAR_TOP and SINGLE_TOP, so an existing
	 * instance is reused and the activities above it are cleared. It then fades across and
	 * finishes this screen.
	 */
	public void startMain() {

		new Handler().postDelayed(new Runnable(){
			public void run() {
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.setClass(mCtx, MainActivity.class);
				mCtx.startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				finish();
			}
		}, 1000);
	}

	protected void onSessionClosed() {

	}

	/**
	 * Posted through a Handler on the calling thread's looper, so the fragment switch runs after
	 * the session callback has returned rather than inside it.
	 */
	protected void onSessionOpened() {
		Handler mHandler = new Handler();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				showFragment(FRAGMENT_WELCOME);
			}
		});
	}

}
