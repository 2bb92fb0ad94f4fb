/*
 * Builds the email sign-up screen inside MemberActivity: it inflates the form, fills the email
 * field when an email comes in the arguments, and keeps the next button dimmed until the email and
 * both password fields pass MZValidator. Tapping next runs joinClick, which goes through
 * validateInputs' checks in order and, only if all pass, disables the button and passes email and
 * password to activity.requestRegister. Each failure is shown through alert, which shows a banner
 * and schedules hideAlertRunnable on the shared handler; onDestroy removes that pending callback.
 * onClick keeps the three consent checkboxes and the select-all box in step.
 */
package com.evmevik.smemoFree.fragment;

import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.androidquery.AQuery;
import com.evmevik.smemoFree.R;
import com.evmevik.smemoFree.activity.MemberActivity;
import com.evmevik.smemoFree.debug.Log;
import com.evmevik.smemoFree.util.CommonUtility;
import com.evmevik.smemoFree.util.SharedPreferencesUtility;
import com.evmevik.smemoFree.util.ToastUtility;
import com.evmevik.smemoFree.util.MZValidator;

public class JoinEmailFragment extends Fragment implements ISMemoFragment, View.OnClickListener {
	
	private static final String TAG = "JoinEmailFragment";
	/**
	 * Argument key for a prefilled email; when it is present, onCreateView puts the email in the
	 * field and shows the email-check alert.
	 */
	public static final String KEY_EXIST_DB = "email";

	/**
	 * Set in onCreate by casting the host, so this fragment expects to be hosted by
	 * MemberActivity; used for showFragment and requestRegister.
	 */
	private MemberActivity activity = null;

	private ViewGroup rootView;
	private AQuery query;

	EditText emailInput;
	EditText passwordInput;
	EditText passwordConfirmInput;
	private String email = null;

	CheckBox checkAll;
	CheckBox checkTerms;
	CheckBox checkPublic;
	CheckBox checkAge;

	/**
	 * Looks up the three input fields again and hides the soft keyboard for each; called only from
	 * validateInputs, before the consent-checkbox alerts.
	 */
	private void hideInputKeyboards() {
		emailInput = (EditText)rootView.findViewById(R.id.input_email_text);
		passwordInput = (EditText)rootView.findViewById(R.id.input_password_text);
		passwordConfirmInput = (EditText)rootView.findViewById(R.id.input_password_confirm_text);

		CommonUtility.hideKeyboard(getActivity(), emailInput);
		CommonUtility.hideKeyboard(getActivity(), passwordInput);
		CommonUtility.hideKeyboard(getActivity(), passwordConfirmInput);
	}

	@Override
	public void onDetectorKeyboard(boolean isOpen) {
		
	}
	
	@Override
	public boolean onBackPressed() {
		return false;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (MemberActivity)getActivity();
	}

	/**
	 * Created in onCreateView and shared by alert and hideAlertRunnable, so alert must not run
	 * before onCreateView.
	 */
	Handler handler;
	/**
	 * Milliseconds before hideAlertRunnable hides the banner: 5000 for the prefilled-email notice,
	 * 3000 for validation messages.
	 */
	int customAlertDelay = 5000;
	int alertDelay = 3000; // 기본 알럿 딜레이 시간.
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "[onCreateView] ");
		handler = new Handler();
		rootView = (ViewGroup) inflater
				.inflate(R.layout.fragment_join_email, container, false);
		// Bound to rootView, so every query.id(...) lookup below resolves inside this layout.
		query = new AQuery(activity,rootView);

		if(getArguments()!=null){
			email = getArguments().getString(KEY_EXIST_DB);
			Log.d("emailAddress : " + email);

			if(email != null){
				query.id(R.id.input_email_text).text(email);

				// Posted rather than called directly, so the alert runs after onCreateView has
				// returned the view; alert depends on handler, which is set above.
				new android.os.Handler().post(new Runnable() {
					@Override
					public void run() {
						alert(getString(R.string.custom_alert_email_check), customAlertDelay);
					}
				});
			}
		}
		query.id(R.id.titletextview).typeface(CommonUtility.getNanumBarunTypeface());
		query.id(R.id.textView2).typeface(CommonUtility.getNanumBarunTypeface());
		query.id(R.id.join_title).typeface(CommonUtility.getNanumBarunLightTypeface());
		query.id(R.id.join_sub_title).typeface(CommonUtility.getNanumBarunLightTypeface());
		query.id(R.id.join_desc).typeface(CommonUtility.getNanumBarunLightTypeface());
		query.id(R.id.btn_join_next).clicked(this, "joinClick");
		// Starts dimmed, and textWatcher raises it to full opacity once the inputs look valid; the
		// alpha is only a hint, since joinClick still runs and revalidates while dimmed.
		query.id(R.id.btn_join_next).getView().setAlpha(0.5f);

		query.id(R.id.alert_layout).gone();
		// Each clear button carries its field index as a tag (0 email, 1 password, 2 confirm),
		// which inputClearClicked reads back.
		query.id(R.id.btn_clear_01).tag(0).clicked(this, "inputClearClicked");
		query.id(R.id.btn_clear_02).tag(1).clicked(this, "inputClearClicked");
		query.id(R.id.btn_clear_03).tag(2).clicked(this, "inputClearClicked");
		query.id(R.id.input_email_text).typeface(CommonUtility.getNanumBarunTypeface());
		query.id(R.id.input_password_text).typeface(CommonUtility.getNanumBarunTypeface());
		query.id(R.id.input_password_confirm_text).typeface(CommonUtility.getNanumBarunTypeface());
		
		emailInput = (EditText)rootView.findViewById(R.id.input_email_text);
		passwordInput = (EditText)rootView.findViewById(R.id.input_password_text);
		passwordConfirmInput = (EditText)rootView.findViewById(R.id.input_password_confirm_text);
		
		// Puts the set_emptybg drawable at the end of the email field; the zeros mean no drawable
		// on the other sides.
		emailInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.set_emptybg, 0);

		// One watcher serves all three fields, because afterTextChanged rereads every field
		// instead of using the edited text.
		emailInput.addTextChangedListener(textWatcher);
		passwordInput.addTextChangedListener(textWatcher);
		passwordConfirmInput.addTextChangedListener(textWatcher);

		checkAll = (CheckBox)rootView.findViewById(R.id.checkbox_all);
		checkTerms = (CheckBox)rootView.findViewById(R.id.checkbox_terms);
		checkPublic = (CheckBox)rootView.findViewById(R.id.checkbox_public);
		checkAge = (CheckBox)rootView.findViewById(R.id.checkbox_age);

		// All four boxes route to this fragment's onClick, which keeps select-all consistent with
		// the others.
		checkAll.setOnClickListener(this);
		checkTerms.setOnClickListener(this);
		checkPublic.setOnClickListener(this);
		checkAge.setOnClickListener(this);

		TextView showTermsTextView = (TextView) rootView.findViewById(R.id.show_terms);

		showTermsTextView.setPaintFlags(showTermsTextView.getPaintFlags() |  Paint.UNDERLINE_TEXT_FLAG);
		showTermsTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The terms screen opens 200 ms after the tap, while the privacy link below opens
				// at once.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// Passes type use to the member_terms screen; the privacy link passes
						// personal.
						Bundle args = new Bundle();
						args.putString("type", "use");
						activity.showFragment("member_terms", args);
					}
				}, 200);
			}
		});

		TextView showPublicTextView = (TextView) rootView.findViewById(R.id.show_public);

		showPublicTextView.setPaintFlags(showTermsTextView.getPaintFlags() |  Paint.UNDERLINE_TEXT_FLAG);

		showPublicTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle args = new Bundle();
				args.putString("type", "personal");
				activity.showFragment("member_terms", args);
			}
		});

		showConfirmNumber();
		return rootView;
	}

	/**
	 * Reads the stored CONFIRM_NUMBER preference into confirm_number_text; called on creation and
	 * again from onResult when the confirm_num_rev key arrives.
	 */
	private void showConfirmNumber(){
		query.id(R.id.confirm_number_text).typeface(CommonUtility.getNanumBarunTypeface());
		Log.d("confirm_number : " + SharedPreferencesUtility.get(SharedPreferencesUtility.Command.CONFIRM_NUMBER));
		query.id(R.id.confirm_number_text).text(SharedPreferencesUtility.get(SharedPreferencesUtility.Command.CONFIRM_NUMBER));
	}

	@Override
	public void onClick(View view) {
		// The select-all box copies its new state onto all three consent boxes.
		if(view.getId() == R.id.checkbox_all){
			boolean isCheck = checkAll.isChecked();
			checkTerms.setChecked(isCheck);
			checkPublic.setChecked(isCheck);
			checkAge.setChecked(isCheck);
		}else if(view.getId() == R.id.checkbox_terms || view.getId() == R.id.checkbox_public ||view.getId() == R.id.checkbox_age){

			// A tap on any single box recounts all three; select-all is ticked only when the count
			// is 3, e.g. two ticked gives 2 and unticks it.
			int count = 0;

			if(checkTerms.isChecked()) count++;
			if(checkPublic.isChecked()) count++;
			if(checkAge.isChecked()) count++;

			checkAll.setChecked(count == 3);
		}
	}

	@Override
	public void onResult(String key, String value) {
		// Null or empty keys are ignored; only confirm_num_rev has an effect.
		if(key == null || key.isEmpty()){
			return;
		}
		if("confirm_num_rev".equals(key)){
			showConfirmNumber();
		}
	}
	
	TextWatcher textWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Reads all three fields, not just s, so the outcome is the same whichever field
			// changed.
			String inputEmail = emailInput.getText().toString();
			String password  = passwordInput.getText().toString();
			String passwordIr = passwordConfirmInput.getText().toString();
			
			// Full opacity needs a valid email and validPassword returning 1 for both password
			// fields; equality of the two passwords is not checked here but in validateInputs.
			if(!MZValidator.checkEmail(inputEmail)){
				query.id(R.id.btn_join_next).getView().setAlpha(0.5f);
			}else{
				if(MZValidator.validPassword(password)==1 && MZValidator.validPassword(passwordIr)==1 ){
					query.id(R.id.btn_join_next).getView().setAlpha(1f);
				}else{
					query.id(R.id.btn_join_next).getView().setAlpha(0.5f);
				}
			}
			
			
		}
	};
	/**
	 * Target of clicked in onCreateView; the tag set there picks the field to empty, and clearing
	 * its text fires textWatcher again.
	 */
	public void inputClearClicked(View view){
		
		// The cast expects an Integer tag; a value outside 0 to 2 falls through the switch and
		// clears nothing.
		int type = (Integer) ((ImageButton)view).getTag();
		
		switch(type){
		case 0:
			query.id(R.id.input_email_text).text("");
			break;
		case 1:
			query.id(R.id.input_password_text).text("");
			break;
		case 2:
			query.id(R.id.input_password_confirm_text).text("");
			break;
		
		}
	}
	/**
	 * Target of the next button. Only when validateInputs succeeds does it disable the tapped view
	 * so it ignores further taps, show a wait toast and call activity.requestRegister with the
	 * email and password.
	 */
	public void joinClick(View view){
		
		String inputEmail = query.id(R.id.input_email_text).getText().toString();
		String password  = query.id(R.id.input_password_text).getText().toString();
		String passwordIr = query.id(R.id.input_password_confirm_text).getText().toString();
		
		if(validateInputs() == true){
			if(null !=view) view.setEnabled(false);
			ToastUtility.show(getActivity(),"가입중입니다. 잠시만 기다리세요.");
			activity.requestRegister(inputEmail, password);
			
		}
	
	}
	
	/**
	 * Checks in a fixed order and stops at the first failure, showing its message: email format,
	 * both passwords longer than 2 characters, equal passwords, length 10 to 30, an ASCII letter,
	 * a digit, validPassword returning 1, then the terms, privacy and age boxes. Example: a
	 * 12-letter password with no digit passes length and fails with password_need_num.
	 */
	private boolean validateInputs(){
		
		String password  = query.id(R.id.input_password_text).getText().toString();
		String passwordIr = query.id(R.id.input_password_confirm_text).getText().toString();
		String inputEmail = query.id(R.id.input_email_text).getText().toString();

		if(!MZValidator.checkEmail(inputEmail)){
			// An empty email gets the input request message; a non-empty but malformed one gets
			// the invalid message.
			if(inputEmail.length() > 0){
				alert(getString(R.string.invalid_msg), alertDelay);
			}else{
				alert(getString(R.string.input_request_msg), alertDelay);
			}
			
			return false;
		}
		
		// Runs before the equality check, so two short but matching passwords still get the
		// request-input message.
		if(password.length() <= 2 || passwordIr.length() <= 2){
			alert(getString(R.string.current_password_request_input_msg), alertDelay);
			return false;
		}
		if(!password.equals(passwordIr)){
			alert(getString(R.string.confirm_password_msg), alertDelay);
			return false;
		}
		
		// Length counts chars: 9 fails, 10 and 30 pass, 31 fails.
		if(!(password.length() >= 10 && password.length() <= 30)){ 
			alert(getString(R.string.password_validate), alertDelay);
			return false;
		}

		if(!containAlpha(password)){
			alert(getString(R.string.password_need_eng), alertDelay);
			return false;
		}

		if(!containNumber(password)){
			alert(getString(R.string.password_need_num), alertDelay);
			return false;
		}

		if(MZValidator.validPassword(password)!=1){
			alert(getString(R.string.password_validate), alertDelay);
			return false;
		}

		// Keyboards are hidden only for the consent failures, before the alert is shown.
		if(!checkTerms.isChecked()){
			hideInputKeyboards();
			alert(getString(R.string.join_need_terms), alertDelay);
			return false;
		}

		if(!checkPublic.isChecked()){
			hideInputKeyboards();
			alert(getString(R.string.join_need_public), alertDelay);
			return false;
		}

		if(!checkAge.isChecked()){
			hideInputKeyboards();
			alert(getString(R.string.join_need_age), alertDelay);
			return false;
		}
		return true;
	}
	
	public boolean containNumber(String string ){
		
		// matches needs the whole string to fit, so the .* on both sides lets one digit anywhere
		// pass; e.g. abc1 gives true, abc gives false.
		return string.matches(".*[0-9]+.*");
	}
	
	public boolean containAlpha(String string ){
		
		// Only ASCII a to z and A to Z count; a password of digits and non-Latin letters gives
		// false.
		return string.matches(".*[a-zA-Z]+.*");
	}
	
	@Override
	public void onResume() {
		Log.d(TAG, "[onResume]");
		super.onResume();
	}
	
	@Override
	public void dismiss() {
		
	}
	
	/**
	 * Sets the message and shows the banner at full opacity with a fade-in, then cancels any
	 * pending hide and schedules a new one, so a second alert within the delay restarts the timer
	 * instead of the banner hiding early.
	 */
	public void alert(String text,int delay){
		
		query.id(R.id.alert_text).text(text);
		query.id(R.id.alert_layout).visible();
		query.id(R.id.alert_layout).getView().setAlpha(1f);
		
		Animation fadeInAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.fadein);
		query.id(R.id.alert_layout).getView().startAnimation(fadeInAnim);

		handler.removeCallbacks(hideAlertRunnable);
		handler.postDelayed(hideAlertRunnable, delay);
	}

	@Override
	public void onDestroy() {
		// Drops a pending hide so it does not run once the fragment is destroyed.
		if(handler != null && hideAlertRunnable != null){
			handler.removeCallbacks(hideAlertRunnable);
		}
		super.onDestroy();
	}

	/**
	 * Runs on handler after the alert delay: starts the fade-out animation on the banner and sets
	 * it gone.
	 */
	Runnable hideAlertRunnable = new Runnable() {
		@Override
		public void run() {
			Animation fadeOutAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.fadeout);
			query.id(R.id.alert_layout).getView().setAlpha(1f);
			query.id(R.id.alert_layout).getView().startAnimation(fadeOutAnim);

			query.id(R.id.alert_layout).gone();
		}
	};

	/**
	 * Link span that picks type use when its text equals join_terms_use_link and personal
	 * otherwise, then opens member_terms after 200 ms.
	 */
	class CustomClickableSpan extends ClickableSpan {
		String linkText;
		public CustomClickableSpan(String link){
			this.linkText = link;
		}
		@Override
		public void onClick(View v) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					Bundle args = new Bundle();
					if(linkText.equals(getString(R.string.join_terms_use_link))){
						args.putString("type", "use");
					}else{
						args.putString("type", "personal");
					}
					activity.showFragment("member_terms", args);
				}
			}, 200);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// Draws the link text in the join_terms_text color with an underline.
			ds.setColor(getResources().getColor(R.color.join_terms_text));
			ds.setUnderlineText(true);
		}
	}
}
