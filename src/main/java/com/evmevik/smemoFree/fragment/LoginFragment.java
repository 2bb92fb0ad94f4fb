/*
 * Presents the first screen of SignActivity with two buttons: sign starts MemberActivity, and
 * login asks the host to show its sign_login_input fragment. The host reference is taken in
 * onCreateView, so both click handlers rely on the fragment being hosted by SignActivity. The
 * other ISMemoFragment callbacks are empty, and onBackPressed returns false.
 */
package com.evmevik.smemoFree.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.androidquery.AQuery;
import com.evmevik.smemoFree.R;
import com.evmevik.smemoFree.activity.MemberActivity;
import com.evmevik.smemoFree.activity.SignActivity;
import com.evmevik.smemoFree.debug.Log;
import com.evmevik.smemoFree.util.CommonUtility;

@SuppressLint("NewApi")
public class LoginFragment extends Fragment implements ISMemoFragment {

	private static String TAG = "LoginFragment";
	
	private SignActivity activity = null;
	private ViewGroup rootView;
	private AQuery query;
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = (ViewGroup) inflater.inflate(R.layout.fragment_login, container, false);
		// Cast here rather than in onCreate; both listeners below use this reference.
		activity = (SignActivity)getActivity();
		Button signBtn = (Button) rootView.findViewById(R.id.sign_btn);
		signBtn.setTypeface(CommonUtility.getNanumBarunTypeface());
		signBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// With CLEAR_TOP and SINGLE_TOP, an existing MemberActivity in the task has the
				// activities above it finished and is reused, receiving the intent through
				// onNewIntent instead of a new instance being created.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.setClass(activity, MemberActivity.class);
				activity.startActivity(intent);
			}
		});

		Button logInBtn = (Button) rootView.findViewById(R.id.login_btn);
		logInBtn.setTypeface(CommonUtility.getNanumBarunTypeface());
		logInBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Replaces this screen with the login input form through the host's showFragment.
				activity.showFragment("sign_login_input");
			}
		});

		Log.d(TAG, "[onCreateView] ");
		return rootView;
	}

	@Override
	public void onDetectorKeyboard(boolean isOpen) {

	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onResult(String key, String ret) {

	}
	
	@Override
	public void onResume() {
		Log.d(TAG, "[onResume]");
		super.onResume();
	}
	
	@Override
	public void dismiss() {
		
	}
}
