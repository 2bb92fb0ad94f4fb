/*
 * Sets or removes a password on the memo item held by CommonUtility.getMemoItem(), in lock or
 * unlock mode chosen by the boolean argument KEY_TYPE. onCreateView builds the form and wires the
 * OK button to check the input, update the memo item and then close the screen through the
 * activity's back handling. CustomInputFilter limits password input to letters, digits, hyphen and
 * underscore. onResume attaches a new CustomTextWatcher to each field, which resizes its text and
 * shows or hides its clear icon. onPause detaches those watchers and hides the keyboard, so the
 * watchers exist only while the fragment is resumed.
 */
package com.evmevik.smemoFree.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evmevik.smemoFree.R;
import com.evmevik.smemoFree.activity.MainActivity;
import com.evmevik.smemoFree.data.MemoItem;
import com.evmevik.smemoFree.debug.Log;
import com.evmevik.smemoFree.layout.TitleLayout;
import com.evmevik.smemoFree.provider.DataManager;
import com.evmevik.smemoFree.util.CommonUtility;
import com.evmevik.smemoFree.util.ToastUtility;

import java.util.regex.Pattern;

public class MemoLockFragment extends Fragment implements ISMemoFragment {

	public static String TAG_lock = "MemoLockFragment_lock";
	public static String TAG_unlock = "MemoLockFragment_unlock";

	public static final String KEY_TYPE = "type";

	private MainActivity activity = null;
	private DataManager dataManager = null;

	private ViewGroup rootView = null;
	private TitleLayout titleLayout = null;
	EditText titleEdit;

	EditText passwordEdit;
	EditText confirmPasswordEdit;

	CustomTextWatcher titleWatcher;
	CustomTextWatcher passwordWatcher;
	CustomTextWatcher confirmPasswordWatcher;

	ImageView titleClearIcon;
	ImageView passwordClearIcon;
	ImageView confirmPasswordClearIcon;

	//==============================     Life Cycle  Event     ==============================

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host must be a MainActivity, or this cast throws ClassCastException.
		activity = (MainActivity) getActivity();
		dataManager = activity.getSMemoDataManager();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d("[onCreateView] ");

		rootView = (ViewGroup) inflater.inflate(R.layout.fragment_memo_lock, container, false);

		// getArguments() must be non-null; if KEY_TYPE is missing, getBoolean returns false and
		// the screen opens in unlock mode.
		final boolean isLock = getArguments().getBoolean(KEY_TYPE);

		//Title
		titleLayout = (TitleLayout) rootView.findViewById(R.id.lock_title);
		titleLayout.setTitle(isLock ? TitleLayout.TITLE.LOCK : TitleLayout.TITLE.UNLOCK);

		titleLayout.setBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.onBackPressed();
			}
		});
		titleLayout.setOkClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				Log.e( "=================================================");
				// The memo item is read when OK is clicked, so the change applies to whatever item
				// CommonUtility holds at that moment.
				MemoItem memoItem = CommonUtility.getMemoItem();
				String password = passwordEdit.getText().toString();

				if (isLock) {
					String confirm = confirmPasswordEdit.getText().toString();

					// Lock checks run in order: an empty field gives the no-input toast, and
					// differing entries such as "abc" and "abd" give the input-miss toast; each
					// check returns early, leaving the screen open and the memo unchanged.
					if (password == null || confirm == null) {
						ToastUtility.show(getContext(), R.string.lock_toast_message_no_input);
						return;
					} else if (password.isEmpty() || confirm.isEmpty()) {
						ToastUtility.show(getContext(), R.string.lock_toast_message_no_input);
						return;
					} else if (!password.equals(confirm)) {
						ToastUtility.show(getContext(), R.string.lock_toast_message_input_miss);
						return;
					} else {
	
						// Only after both entries match are the password, an end time of 0 and the
						// edited title written to the memo item.
						memoItem.setDecPassWord(password);
						memoItem.setTimeMemoEnd(0L);
						memoItem.setTitle(titleEdit.getText().toString());

						//User info
						ToastUtility.show(getContext(), R.string.lock_toast_message_complete_memo_lock);
					}
				} else {
					// Unlock mode reads only the first field, since the confirmation row is
					// hidden.
					if (password == null || password.isEmpty()) {
						ToastUtility.show(getContext(), R.string.lock_toast_message_no_input);
						return;
					} else 
					{
						// A correct password clears the stored one by setting it to null; a wrong
						// one only shows the error toast.
						if (memoItem.checkPassWord(password)) 
						{
							memoItem.setDecPassWord(null);

							//User info
							ToastUtility.show(getContext(), R.string.lock_toast_message_complete_memo_unlock);
						} else {
							ToastUtility.show(getContext(), R.string.lock_toast_message_pw_error);
						}
					}
				}
				// This runs after success in either mode and also after a wrong unlock password,
				// so the screen closes in those cases too; only the early returns above keep it
				// open.
				activity.onBackPressed();
			}
		});

		MemoItem memoItem = CommonUtility.getMemoItem();

		passwordEdit = (EditText) rootView.findViewById(R.id.edit_password_1);
		passwordEdit.setTypeface(CommonUtility.getNanumBarunTypeface());
		// The private IME option asks the keyboard to start in English input mode; the filter
		// below is what enforces the allowed characters.
		passwordEdit.setPrivateImeOptions("defaultInputmode=english;");
		passwordEdit.setFilters(new InputFilter[] { new CustomInputFilter() });

		confirmPasswordEdit = (EditText) rootView.findViewById(R.id.edit_password_2);
		confirmPasswordEdit.setTypeface(CommonUtility.getNanumBarunTypeface());
		confirmPasswordEdit.setPrivateImeOptions("defaultInputmode=english;");
		confirmPasswordEdit.setFilters(new InputFilter[] { new CustomInputFilter() });

		titleEdit = (EditText) rootView.findViewById(R.id.edit_title);
		titleEdit.setTypeface(CommonUtility.getNanumBarunTypeface());

		if (isLock)
		{
			passwordEdit.setHint(getString(R.string.lock_password_input_hint));
			// Lock mode prefills the title with the memo's current title, so it can be edited
			// together with the password.
			titleEdit.setText(memoItem.getTitle());
		} 
		else 
		{
			// The hidden views stay in the hierarchy, so the title and confirmation fields remain
			// non-null for the watcher setup in onResume and onPause.
			rootView.findViewById(R.id.title_layout).setVisibility(View.GONE);
			rootView.findViewById(R.id.password_2_layout)
					.setVisibility(View.GONE);
			rootView.findViewById(R.id.tv_lock_hint)
					.setVisibility(View.GONE);
			passwordEdit.setHint(getString(R.string.unlock_password_input_hint));
		}

		TextView lock_hint = (TextView) rootView.findViewById(R.id.tv_lock_hint);
		lock_hint.setTypeface(CommonUtility.getNanumBarunTypeface());

		titleClearIcon = (ImageView)rootView.findViewById(R.id.edit_title_clear_icon);
		passwordClearIcon = (ImageView)rootView.findViewById(R.id.edit_password_1_clear_icon);
		confirmPasswordClearIcon = (ImageView)rootView.findViewById(R.id.edit_password_2_clear_icon);

		return rootView;
	}

	@Override
	public void onPause() {
		hideKeyboard();
		// Each removal pairs with an addition in onResume; without it, every resume would stack
		// another watcher on the same field.
		titleEdit.removeTextChangedListener(titleWatcher);
		passwordEdit.removeTextChangedListener(passwordWatcher);
		confirmPasswordEdit.removeTextChangedListener(confirmPasswordWatcher);
		super.onPause();
	}

	@Override
	public void onResume() {
		activity.setTouchDisable(false);
		// Watchers are attached here, after onCreateView has set the prefilled title, so that text
		// does not trigger afterTextChanged; the icons start in the state the layout gives them.
		titleEdit.addTextChangedListener((titleWatcher = new CustomTextWatcher(titleEdit, titleClearIcon)));
		passwordEdit.addTextChangedListener((passwordWatcher = new CustomTextWatcher(passwordEdit, passwordClearIcon)));
		confirmPasswordEdit.addTextChangedListener((confirmPasswordWatcher = new CustomTextWatcher(confirmPasswordEdit, confirmPasswordClearIcon)));
		super.onResume();
	}

	//==============================     SMemo Interface Event     ==============================

	@Override
	public void onResult(String id, String result) {

	}

	@Override
	public void dismiss() {

	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onDetectorKeyboard(boolean show) {

	}

	public class CustomInputFilter implements InputFilter {
		/**
		 * Each inserted chunk is checked as a whole: typing "a" passes, but pasting "ab!" drops
		 * all three characters because one fails. A deletion has an empty source and is returned
		 * unchanged.
		 */
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			//허용할 문자 셋팅
			Pattern ps = Pattern.compile("^[-_a-zA-Z0-9]+$");
			//조건에 맞지 않으면 filtering 아니면 허락
			if (source.equals("") || ps.matcher(source).matches()) 
			{
				return source;
			}
			return "";
		}
	}

	class CustomTextWatcher implements TextWatcher {

		private EditText editText;
		private ImageView clearIcon;

		CustomTextWatcher(EditText editText, ImageView clearIcon) {
			this.editText = editText;
			this.clearIcon = clearIcon;

			// A new click listener replaces the old one each time onResume builds a watcher;
			// setting the text to null empties the field, which then runs afterTextChanged.
			if (this.clearIcon != null) {
				this.clearIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (CustomTextWatcher.this.editText != null) {
							CustomTextWatcher.this.editText.setText(null);
						}
					}
				});
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			float textSize = 0;
			// Empty text uses the hint size and hides the clear icon, and any text uses the text
			// size and shows it, so the first typed character switches the size and deleting the
			// last one switches it back.
			if (s != null && s.toString().isEmpty()) {
				textSize = getResources().getDimensionPixelSize(R.dimen.lock_dialog_pw_hint_size);
				if (this.clearIcon != null) {
					this.clearIcon.setVisibility(View.GONE);
				}
			} else {
				textSize = getResources().getDimensionPixelSize(R.dimen.lock_dialog_pw_text_size);
				if (this.clearIcon != null) {
					this.clearIcon.setVisibility(View.VISIBLE);
				}
			}
			// getDimensionPixelSize already returns pixels, so COMPLEX_UNIT_PX applies them
			// without a second density scaling.
			this.editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}
	}

	private void hideKeyboard() {
		InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// All the fields share one window, so the password field's window token closes the
		// keyboard whichever field has focus.
		if (this.passwordEdit != null) {
			inputManager.hideSoftInputFromWindow(this.passwordEdit.getWindowToken(), 0);
		}
	}
}
