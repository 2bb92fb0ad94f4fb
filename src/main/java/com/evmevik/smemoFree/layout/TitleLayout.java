/*
 * A title bar that inflates one layout holding every possible control and shows only some of them
 * for each screen. init looks up the controls and sets their typeface. setTitle first hides the
 * optional controls and resets the left button margins, and then its switch turns on the set that
 * belongs to the given TITLE. The remaining methods attach click listeners, swap images or text,
 * and expose some controls so callers can change them further.
 */
package com.evmevik.smemoFree.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmevik.smemoFree.R;
import com.evmevik.smemoFree.debug.Log;
import com.evmevik.smemoFree.util.CommonUtility;

public class TitleLayout extends RelativeLayout {
	
private static final String TAG = "TitleView";
	
	private Context context = null;
	
	/**
	 * Every constant has its own case in setTitle.
	 */
	public enum TITLE {
		MAIN, QUICKEDIT, NEW_MEMO, MEMO, MEMO_TIME, FOLDER, FOLDER_EDIT, SETTING, SETTING_CHECK, REMOVE_ACCOUNT, TERMS, LOCK, UNLOCK, NOTICE, CONFIRM_NUMBER,
		ADD_ANNIVERSARY, ADD_BIRTHDAY, ADD_MEETING, ADD_SCHEDULE, ADD_LIFESTYLE, ADD_DIARY, TODO_MAIN, ADD_TODO
	}

	private TextView mainTitleText = null;
	private TextView titleText = null;
	private EditText titleEditText = null;
	private Button searchButton = null;
	private Button sortButton = null;
	private Button scheduleButton = null;
	private Button todoButton = null;
	
	private ImageView logoImage = null;
	
	private RelativeLayout menuContainer = null; 

	private Button backButton = null;
	
	private RelativeLayout leftBtnLayout = null;
	private RelativeLayout rightBtnLayout = null;
	
	private Button okButton = null;
	private Button readonlyButton = null;

	private ImageButton selectIconButton = null;
	private TextView btnTextView = null;

	
	public TextView getBtnTextView() {
		return btnTextView;
	}

	public Button getOKButton() {
		return okButton;
	}

	public Button getReadonlyBtn() {
		return readonlyButton;
	}

	public TitleLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		init(context);
	}

	public TitleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init(context);
	}
	
	public TitleLayout(Context context) {
		super(context);
		
		init(context);
	}
	
	private void init(Context context)
	{
		this.context = context;

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without attaching, so the root can be added explicitly at the end of init;
		// passing the parent still lets its layout parameters be resolved.
		RelativeLayout baseLayout = (RelativeLayout) inflater.inflate(R.layout.layout_title, this, false);

		menuContainer = (RelativeLayout) baseLayout.findViewById(R.id.title_menu_layout);
		backButton = (Button) baseLayout.findViewById(R.id.title_btn_back);
		
		leftBtnLayout = (RelativeLayout) baseLayout.findViewById(R.id.title_left_btn_layout);
		rightBtnLayout = (RelativeLayout) baseLayout.findViewById(R.id.title_menu_right_btn_layout);
		
		okButton = (Button) baseLayout.findViewById(R.id.title_btn_ok);
		readonlyButton = (Button) baseLayout.findViewById(R.id.title_btn_readonly);
		selectIconButton = (ImageButton) baseLayout.findViewById(R.id.select_icon);

		btnTextView = (TextView) baseLayout.findViewById(R.id.title_btn_send);
		btnTextView.setTypeface(CommonUtility.getTypeface());
		
		logoImage = (ImageView) baseLayout.findViewById(R.id.title_logo);
		
		mainTitleText = (TextView) baseLayout.findViewById(R.id.title_main_text);
		mainTitleText.setTypeface(CommonUtility.getTypeface());

		titleText = (TextView) baseLayout.findViewById(R.id.title_text);
		titleText.setTypeface(CommonUtility.getTypeface());
		
		titleEditText = (EditText) baseLayout.findViewById(R.id.title_edittext);
		titleEditText.setTypeface(CommonUtility.getTypeface());
		
		// On focus, the field becomes a single line with the cursor at the end, its text size is
		// set from the title_size dimension, and the soft keyboard is forced open; when focus is
		// lost, the text may wrap again.
		titleEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				Log.d(TAG, "============================onFocusChange=============hasFocus : " + hasFocus);
				
				if(hasFocus)
				{
					titleEditText.setSingleLine(true);

					titleEditText.setSelection(titleEditText.getText().toString().length());
					// setTextSize(float) takes sp, so the dimension's pixel size is converted to
					// sp first.
					titleEditText.setTextSize(CommonUtility.pixelsToSp(context, Float.valueOf(getResources().getDimensionPixelSize(R.dimen.title_size))));
					
					titleEditText.requestFocus();	
					
					InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
					mgr.showSoftInput(titleEditText, InputMethodManager.SHOW_FORCED);
				}
				else
				{
					titleEditText.setSingleLine(false);
				}
			}
		});
		
		scheduleButton = (Button) baseLayout.findViewById(R.id.title_btn_schedule);
		todoButton = (Button) baseLayout.findViewById(R.id.title_btn_todo);
		searchButton = (Button) baseLayout.findViewById(R.id.title_btn_search);
		sortButton = (Button) baseLayout.findViewById(R.id.title_btn_sort);
		
		this.addView(baseLayout);
	}
	
	/**
	 * Optional controls are hidden and default margins restored first, so nothing from the
	 * previous TITLE stays visible. titleText is never hidden and only some cases set its text, so
	 * the rest keep whatever text was there; logoImage is not touched here.
	 */
	public void setTitle(TITLE title)
	{
		menuContainer.setVisibility(View.GONE); 

		rightBtnLayout.setVisibility(View.GONE);
		
		backButton.setVisibility(View.GONE);
		okButton.setVisibility(View.GONE);
		readonlyButton.setVisibility(View.GONE);
		titleEditText.setVisibility(View.GONE);
		// No case shows btnTextView or mainTitleText; callers bring them back through
		// getBtnTextView or setMainTitle.
		btnTextView.setVisibility(View.GONE);

		mainTitleText.setVisibility(View.GONE);

		selectIconButton.setVisibility(View.GONE);
		
		// The params object is changed in place and applied by setLayoutParams at the end, which
		// also requests the relayout the new margins need.
		RelativeLayout.LayoutParams param = (LayoutParams) leftBtnLayout.getLayoutParams();
		param.leftMargin = getResources().getDimensionPixelSize(R.dimen.title_btn_back_margin_left);
		param.rightMargin = getResources().getDimensionPixelSize(R.dimen.title_btn_back_margin_right);
		
		switch(title)
		{
		case MAIN:
			// Only MAIN puts the left button group flush with the edge and shows the menu
			// container and the right button group.
			param.leftMargin = 0;
			param.rightMargin = 0;
			
			menuContainer.setVisibility(View.VISIBLE);
			rightBtnLayout.setVisibility(View.VISIBLE);
			
			titleText.setText(null);
			break;
		case QUICKEDIT:
			backButton.setVisibility(View.VISIBLE);
			okButton.setVisibility(View.VISIBLE);
			
			titleText.setText(R.string.title_quick_memo);
			break;
		case NEW_MEMO:
			backButton.setVisibility(View.VISIBLE);
			okButton.setVisibility(View.VISIBLE);
			
			// NEW_MEMO forces a single line, while MEMO keeps whatever line mode the focus
			// listener last set.
			titleEditText.setSingleLine(true);
			titleEditText.setVisibility(View.VISIBLE);
			break;
		case MEMO:
			backButton.setVisibility(View.VISIBLE);
			okButton.setVisibility(View.VISIBLE);
			
			titleEditText.setVisibility(View.VISIBLE);
			break;
		case FOLDER:
			backButton.setVisibility(View.VISIBLE);
			okButton.setVisibility(View.VISIBLE);
			break;
		case FOLDER_EDIT:
			backButton.setVisibility(View.VISIBLE);
			okButton.setVisibility(View.GONE);
			break;
		case MEMO_TIME:
			backButton.setVisibility(View.VISIBLE);
			okButton.setVisibility(View.VISIBLE);
			
			titleText.setText(R.string.title_memo_time);
			break;
		case SETTING:
			backButton.setVisibility(View.VISIBLE);
			
			titleText.setText(R.string.title_setting);
			break;
		case SETTING_CHECK:
			backButton.setVisibility(View.VISIBLE);
			okButton.setVisibility(View.VISIBLE);
			
			titleText.setText(R.string.title_setting);
			break;
		case REMOVE_ACCOUNT:
			backButton.setVisibility(View.VISIBLE);
			okButton.setVisibility(View.VISIBLE);
			
			titleText.setText(R.string.title_remove_account);
			break;
		case TERMS:
			backButton.setVisibility(View.VISIBLE);
			
			titleText.setText(R.string.title_terms);
			break;
		case ADD_BIRTHDAY:
			backButton.setVisibility(View.VISIBLE);
			okButton.setVisibility(View.VISIBLE);
			break;
		case ADD_MEETING:
			backButton.setVisibility(View.VISIBLE);
			okButton.setVisibility(View.VISIBLE);
			break;
		case ADD_SCHEDULE:
			backButton.setVisibility(View.VISIBLE);
			okButton.setVisibility(View.VISIBLE);
			break;
		case ADD_ANNIVERSARY:
			backButton.setVisibility(View.VISIBLE);
			okButton.setVisibility(View.VISIBLE);
			break;
		case ADD_LIFESTYLE:
			backButton.setVisibility(View.VISIBLE);
			okButton.setVisibility(View.VISIBLE);
			break;
		case ADD_DIARY:
			backButton.setVisibility(View.VISIBLE);
			okButton.setVisibility(View.VISIBLE);
			selectIconButton.setVisibility(View.VISIBLE);
			break;
		case LOCK:
			backButton.setVisibility(View.VISIBLE);
			okButton.setVisibility(View.VISIBLE);
			
			titleText.setText(R.string.title_lock);
			break;
		case UNLOCK:
			backButton.setVisibility(View.VISIBLE);
			okButton.setVisibility(View.VISIBLE);
			
			titleText.setText(R.string.title_unlock);
			break;
		case TODO_MAIN:
			backButton.setVisibility(View.VISIBLE);
			okButton.setVisibility(View.VISIBLE);
			// No other case sets okButton's background, so this add icon stays when the same bar
			// is switched to another TITLE.
			okButton.setBackgroundResource(R.drawable.btn_title_add);
			break;
		case ADD_TODO:
			backButton.setVisibility(View.VISIBLE);
			okButton.setVisibility(View.VISIBLE);
			break;
		case NOTICE:
			backButton.setVisibility(View.VISIBLE);
			
			titleText.setText(R.string.title_notice);
			break;
		case CONFIRM_NUMBER:
			backButton.setVisibility(View.VISIBLE);
			
			titleText.setText(R.string.confirm_number);
			okButton.setVisibility(View.GONE);
			break;
		}
		leftBtnLayout.setLayoutParams(param);
	}

	public void setReadonlyCheckListener(OnClickListener listener) {
		
		readonlyButton.setOnClickListener(listener);
	}

	/**
	 * Chooses the drawable by state: the read-only image for true and the read-write image for
	 * false.
	 */
	public void setReadonlyBtnCheck(boolean isReadonly) {
		if(isReadonly)
			readonlyButton.setBackgroundResource(R.drawable.btn_title_readonly);
		else
			readonlyButton.setBackgroundResource(R.drawable.btn_title_readwrite);
	}
	
	public void setBackClickListener(OnClickListener listener)
	{
		backButton.setOnClickListener(listener);
	}
	
	/**
	 * Both the menu container and the main title text get the same listener, so tapping either one
	 * triggers it.
	 */
	public void setMenuLayoutClickListener(OnClickListener listener)
	{
		menuContainer.setOnClickListener(listener);
		mainTitleText.setOnClickListener(listener);
	}
	
	public void setOkClickListener(OnClickListener listener)
	{
		okButton.setOnClickListener(listener);
	}
	
	public void setBtnTextViewClickListener(OnClickListener listener){
		btnTextView.setOnClickListener(listener);
	}

	
	public void setTitleText(String title)
	{
		titleText.setText(title);
	}
	
	public EditText getTitleEditText()
	{
		return titleEditText;
	}

	/**
	 * A null title shows the logo in place of the text; any other value shows the text and hides
	 * the logo.
	 */
	public void setMainTitle(String title)
	{
		if(title == null)
		{
			mainTitleText.setVisibility(View.GONE);
			logoImage.setVisibility(View.VISIBLE);
		}
		else
		{
			mainTitleText.setVisibility(View.VISIBLE);
			mainTitleText.setText(title);
			logoImage.setVisibility(View.GONE);
		}
	}

	public void setSearchClickListener(OnClickListener listener)
	{
		searchButton.setOnClickListener(listener);
	}
	
	public void setSortClickListener(OnClickListener listener)
	{
		sortButton.setOnClickListener(listener);
	}
	
	public void setScheduleClickListener(OnClickListener listener)
	{
		scheduleButton.setOnClickListener(listener);
	}

	/**
	 * 일정 버튼 보이기 설정
	 * @param isEnable
	 */
	public void setScheduleEnable(boolean isEnable)
	{
		// Only the alpha changes, to 1 or 0.35; the button stays clickable either way.
		if(isEnable)
			scheduleButton.setAlpha(1);
		else
			scheduleButton.setAlpha((float) 0.35);
	}
	
	public void setTodoClickListener(OnClickListener listener)
	{
		todoButton.setOnClickListener(listener);
	}

	/**
	 * 투두 버튼 보이기 설정
	 * @param isEnable
	 */
	public void setTodoEnable(boolean isEnable)
	{
		// Dims the same way as setScheduleEnable and likewise leaves the button clickable.
		if(isEnable)
			todoButton.setAlpha(1);
		else
			todoButton.setAlpha((float) 0.35);
	}

	public ImageButton getSelectIconButton() {
		return selectIconButton;
	}
}
