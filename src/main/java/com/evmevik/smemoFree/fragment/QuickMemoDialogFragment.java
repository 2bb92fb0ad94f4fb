/*
 * Shows a fullscreen dialog pinned to the top of the screen with a single text field, and saves
 * whatever text it holds as a new memo when it closes. Both title buttons set submitted, hide the
 * keyboard and block touches on the host. After 100 ms they save and dismiss. onDismiss saves only
 * when submitted is still false, so a dialog closed without either button still keeps its text and
 * no memo is stored twice. The host must be a MainActivity, captured in onCreate and used for
 * touch control, system services and the data manager.
 */
package com.evmevik.smemoFree.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.evmevik.smemoFree.R;
import com.evmevik.smemoFree.activity.MainActivity;
import com.evmevik.smemoFree.debug.Log;
import com.evmevik.smemoFree.layout.TitleLayout;
import com.evmevik.smemoFree.provider.DataManager;
import com.evmevik.smemoFree.util.CommonUtility;
import com.evmevik.smemoFree.util.NetworkUtility;
import com.evmevik.smemoFree.util.SharedPreferencesUtility;
import com.evmevik.smemoFree.util.ToastUtility;

public class QuickMemoDialogFragment extends DialogFragment  {

	private static final String TAG = "QuickMemoDialogFragment";
	
	public static final String DIALOGFRAGMENT_QUICK_MEMO = "QuickMemo";
	
	private MainActivity activity = null;
	private EditText editText = null;
	private Button okButton;
	/**
	 * Set by either title button before its own save, so that onDismiss skips saving and the memo
	 * is not created twice.
	 */
	private boolean submitted = false;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		activity = (MainActivity)getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "[onCreateView]");

		// Outside touches cannot close the dialog; it closes through the title buttons or a
		// cancel.
		getDialog().setCanceledOnTouchOutside(false);
		Window window = getDialog().getWindow();
		
		WindowManager.LayoutParams windowParams = window.getAttributes();
		windowParams.windowAnimations = R.style.CustomDialogAnimation; // 애니메이션
		window.setGravity(Gravity.TOP); // TOP으로 배치
		window.requestFeature(Window.FEATURE_NO_TITLE); // Title 없애기
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		window.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.main_bg)));

		// 다른 다이얼로그 동작시 touchDisable 해지
		new Handler().postDelayed( new Runnable() {
			@Override
			public void run() {
				// Runs 200 ms after the view is built, clearing any touch block left on the host.
				activity.setTouchDisable(false);
			}
		}, 200);
		
		final View view = inflater.inflate(R.layout.dialog_fragment_quickmemo, container);
		
		TitleLayout titleLayout = (TitleLayout)view.findViewById(R.id.dialog_quickmemo_title);
		titleLayout.setTitle(TitleLayout.TITLE.QUICKEDIT);
		titleLayout.setBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back button does not check for text; saveMemo itself returns on an empty
				// field, so an empty back press only closes the dialog.
				submitted = true;
				
				hideKeyboard();
				activity.setTouchDisable(true);

				// During the 100 ms before saving, host touches stay disabled; onDismiss turns
				// them back on.
				new Handler().postDelayed( new Runnable() {
					@Override
					public void run() {
						saveMemo();
						dismiss();
					}
				}, 100);
			}
		});
		titleLayout.setOkClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With an empty field the OK press does nothing, matching the disabled state that
				// the TextWatcher keeps.
				if(editText.length() <= 0)
					return;
				
				submitted = true;
				
				hideKeyboard();
				activity.setTouchDisable(true);

				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						saveMemo();
						dismiss();
					}
				}, 100);
			}
		});
		
		editText = (EditText)view.findViewById(R.id.main_quick_edittext);
		editText.addTextChangedListener(textWatcher);
		editText.setTypeface(CommonUtility.getTypeface());
		
		okButton = titleLayout.getOKButton();
		// Sets the starting state; from here on textWatcher updates it on every edit.
		okButton.setEnabled(editText.length() > 0 ? true : false);
		
		showKeyboard();
		return view;
	}
	
	@Override
	public void onPause() {
		// Guards the case where onPause arrives before onCreateView has assigned editText, which
		// hideKeyboard reads.
		if(editText != null)
			hideKeyboard();
		
		super.onPause();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		Log.d(TAG, "[onDismiss]");
		
		// Restores the host's input mode and touch state however the dialog closed.
		activity.setSoftInputMode(false);
		activity.setTouchDisable(false);
		
		// A dismissal that came without a title button, such as a cancel, still saves non-empty
		// text here.
		if (!submitted)
			saveMemo();

		super.onDismiss(dialog);
	}
	
	@Override
	public void onStart() {
		Log.d(TAG, "[onStart]");
		
		// 키보드 누를 때 사이즈 조절
		Dialog dialog = getDialog();

		if (dialog != null) {
			int width = LayoutParams.MATCH_PARENT;
			int height = LayoutParams.WRAP_CONTENT;
			// Full width and content height, so the top-anchored panel grows with the text.
			dialog.getWindow().setLayout(width, height);
		}
		
		super.onStart();
	}

	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			okButton.setEnabled(editText.length() > 0 ? true : false);
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		@Override
		public void afterTextChanged(Editable s) {}
	};
	
	/**************************************************
	 * 키보드 보이기/감추기
	 **************************************************/
	private void showKeyboard() {
		// Focus and the forced keyboard show run 100 ms later, after onCreateView has returned the
		// view.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				editText.requestFocus();
				InputMethodManager mInputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				mInputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
			}
		}, 100);
		
	}
	
	private void hideKeyboard() {	
		InputMethodManager mInputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    	mInputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}
	
	/**************************************************
	 * 메모 저장
	 **************************************************/
	private void saveMemo() {
		// An empty field creates no memo.
		if (editText.length() <= 0) 
			return;
		
		DataManager dbManager = activity.getSMemoDataManager();
		
		String contents = editText.getText().toString();
		// A selected folder ID of -1 is replaced below by the default folder's ID.
		int folder_id = dbManager.getFolderDataAll().getSelectFolderID();
		// The color preference is read as a string and parsed; a non-numeric value throws
		// NumberFormatException.
		int color = Integer.valueOf(SharedPreferencesUtility.get(SharedPreferencesUtility.Command.MEMO_COLOR));
		if (folder_id == -1)
			folder_id = dbManager.getFolderDataAll().getDefaultFolderID();

		// The memo gets an empty title and the whole field text as contents.
		dbManager.createMemoData("", contents, color, folder_id, -1L, false, false);
		
		// The memo is created either way; only the toast message differs when no network is found.
		if(NetworkUtility.checkConnectionStatus(activity).equals(NetworkUtility.Network.NETWORK_NONE))
			ToastUtility.show(activity, R.string.toast_network_err_memo_save);
		else
			ToastUtility.show(activity, R.string.toast_save_memo);
	}
}
