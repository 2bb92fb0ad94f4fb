/*
 * Screen for closing the user's account after the password is confirmed. The OK button is enabled
 * from 8 characters on and sends the typed password to the server interface. The answer reaches
 * onResult with id "password_check" as JSON. On a true result, a TYPE_DELETE_ACCOUNT confirmation
 * dialog is shown. Its negative button calls member.removeAccount with the field text, and its
 * positive button simply goes back. The Member listener receives the "remove_account" outcome:
 * "failed" shows an alert, and any other result asks the activity to close the session.
 */
package com.evmevik.smemoFree.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.evmevik.smemoFree.R;
import com.evmevik.smemoFree.activity.MainActivity;
import com.evmevik.smemoFree.debug.Log;
import com.evmevik.smemoFree.layout.TitleLayout;
import com.evmevik.smemoFree.session.Member;
import com.evmevik.smemoFree.util.AlertUtility;
import com.evmevik.smemoFree.util.CommonUtility;
import com.evmevik.smemoFree.util.SMemoServerInterface;

import org.json.JSONException;
import org.json.JSONObject;

/*****************************************************************************
 * 회원 해지
 *****************************************************************************/
public class RemoveAccountFragment extends Fragment 
	implements ISMemoFragment, CustomDialogFragment.CustomDialogListener  {
	
	private static final String TAG = "RemoveAccountFragment";

	private MainActivity activity = null;
	/**
	 * Holds the last confirmation dialog so that a new check result or dismiss() can close it
	 * before another is shown.
	 */
	private CustomDialogFragment customDialog;
	/**
	 * Holds the inflated root view, not the parent passed to onCreateView; alerts are shown
	 * against it.
	 */
	private ViewGroup container;
	private ImageView clearButton;
	private EditText passwordField = null;
	private TitleLayout titleLayout;
	private Member member;
	private SMemoServerInterface serverInterface;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		activity = (MainActivity) getActivity();
		
		// Relies on activity having just been assigned; this interface carries the password check.
		serverInterface = activity.getSMemoServerInterface();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		Log.d(TAG, "[onCreateView]");
		
		member = Member.getInstance(activity);
		// Routes removeAccount outcomes to memberInfoListener; the listener is set again each time
		// the view is created.
		member.setInterface(memberInfoListener);
		
		this.container = (ViewGroup)inflater.inflate(R.layout.fragment_remove_account, container, false);
		
		titleLayout = (TitleLayout)this.container.findViewById(R.id.remove_account_title);
		titleLayout.setTitle(TitleLayout.TITLE.REMOVE_ACCOUNT);
		titleLayout.setBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.onBackPressed();
			}
		});
		titleLayout.setOkClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The result is not returned here; it arrives later through onResult with id
				// "password_check".
				serverInterface.checkPassword(passwordField.getText().toString());
			}
		});
		// Starts disabled because the field is empty; textWatcher enables it at 8 characters.
		titleLayout.getOKButton().setEnabled(false);
		
		LinearLayout layout = (LinearLayout)this.container.findViewById(R.id.remove_account_layout);

		ViewGroup text = (ViewGroup)this.container.findViewById(R.id.remove_account_text);
		TextView textView = (TextView)text.findViewById(R.id.item_detail_setting_title);
		textView.setText(R.string.setting_search_insert_password_title);
		textView.setTypeface(CommonUtility.getTypeface());

		ViewGroup password = (ViewGroup)this.container.findViewById(R.id.remove_account_pw);

		View arrow = password.findViewById(R.id.item_setting_arrow);
		// The shared setting row is reused as an input row, so its arrow is hidden.
		arrow.setVisibility(View.GONE);
		
		clearButton = (ImageView)password.findViewById(R.id.item_setting_close);
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing fires textWatcher, which hides this button and disables OK.
				passwordField.setText(null);
			}
		});
		
		passwordField = (EditText) password.findViewById(R.id.item_setting_edittext);
		passwordField.setVisibility(View.VISIBLE);
		passwordField.setTextAppearance(activity, R.style.SettingPassword);
		passwordField.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
		passwordField.setTypeface(CommonUtility.getTypeface());
		// Masks the typed characters on top of the password input type.
		passwordField.setTransformationMethod(new PasswordTransformationMethod());
		passwordField.setHint(R.string.setting_search_current_password_hint);
		passwordField.addTextChangedListener(textWatcher);
		
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)passwordField.getLayoutParams();
		// Keeps the field left of the clear button so the text does not run under it.
		params.addRule(RelativeLayout.LEFT_OF, R.id.item_setting_close);
		passwordField.setLayoutParams(params);
		
		return this.container;
	}
	
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The clear button is shown only while the field holds text.
			if(s.length() > 0)
				clearButton.setVisibility(View.VISIBLE);
			else
				clearButton.setVisibility(View.GONE);
			
			// For example, 7 characters leave OK disabled and 8 enable it; nothing else about the
			// password is checked locally.
			if(passwordField.length() >= 8) {
				titleLayout.getOKButton().setEnabled(true);
			} else {
				titleLayout.getOKButton().setEnabled(false);
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		
		@Override
		public void afterTextChanged(Editable s) {}
	};
	

	@Override
	public void onResume() {
		activity.setTouchDisable(false);
		super.onResume();
	}

	@Override
	public void onDialogPositiveClick(DialogFragment dialog, int id, String str) {
		// 6: 회원 해지 확인 다이얼로그
		if(id == CustomDialogFragment.TYPE_DELETE_ACCOUNT) {
			// Positive on the delete confirmation leaves the screen without removing the account.
			activity.onBackPressed();
		}
	}

	@Override
	public void onDialogNegativeClick(DialogFragment dialog, int id, String str) {
		if(id == CustomDialogFragment.TYPE_DELETE_ACCOUNT) {
			// Reads the field at click time, which is the text the server confirmed unless it was
			// edited since.
			String password = passwordField.getText().toString();
			member.removeAccount(password);
		}
	}

	/**************************************************
	 * 사용자 정보 서버연동
	 **************************************************/
	private Member.MemberInfoListener memberInfoListener = new Member.MemberInfoListener() {
		@Override
		public void onResult(String id, String result) {
			// Only the "remove_account" id is handled; other ids are ignored.
			if(id.equals("remove_account")) {
				// Only the exact string "failed" counts as failure; any other result closes the
				// session.
				if(result.equals("failed"))
					AlertUtility.showAlert(activity, container, getString(R.string.alert_password_insert_err));
				else
					activity.requestSessionClose();
			}
		}
	};
	
	@Override
	public void dismiss() {
		// Closes only the confirmation dialog, not this fragment.
		if(customDialog != null)
			customDialog.dismiss();
	}

	@Override
	public void onDetectorKeyboard(boolean isShow) {}
	
	/**************************************************
	 * 키보드 감추기 (back key)
	 **************************************************/
	private void hideKeyboard() {
		InputMethodManager mInputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    	// Needs passwordField, so it works only after onCreateView.
    	mInputMethodManager.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);
    }

	@Override
	public boolean onBackPressed() {
		// The keyboard is hidden and false is returned every time.
		hideKeyboard();
		return false;
	}
	
	private void showKeyboard() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				passwordField.requestFocus();
				InputMethodManager mInputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				mInputMethodManager.showSoftInput(passwordField, InputMethodManager.SHOW_FORCED);
			}
		}, 500);
	}

	/**************************************************
	 * 서버에서 받아 온 비밀번호 유무 확인
	 **************************************************/
	@Override
	public void onResult(String id, String result) {
		// 비밀번호 일치 확인
		if(id.equals("password_check") && result != null) {

			JSONObject object = null;
			
			try {
				// On a parse error the object stays null and nothing else happens beyond the stack
				// trace.
				object = new JSONObject(result);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			if(object != null) {
				try {
					// For example, {"result":true} opens the confirmation and {"result":false}
					// shows an alert and clears the field; a missing or non-boolean key throws and
					// is only logged.
					boolean isCheck = object.getBoolean("result");
					if(isCheck) {
						// Closes any earlier confirmation so repeated successful checks do not
						// stack dialogs.
						if(customDialog != null)
							customDialog.dismiss();

						customDialog = CustomDialogFragment.newInstance(CustomDialogFragment.TYPE_DELETE_ACCOUNT, null);
						// The dialog's tag is its type number as a string.
						customDialog.show(getFragmentManager(), String.valueOf(CustomDialogFragment.TYPE_DELETE_ACCOUNT));
						
					} else {
						AlertUtility.showAlert(activity, container, getString(R.string.alert_password_insert_err));
						// Clearing fires textWatcher, which disables OK again.
						passwordField.setText(null);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
