/*
 * Shows a full-window support dialog with an FAQ card, a picker for support categories fetched
 * from a server, and an inquiry form whose fields change with the chosen category, then posts the
 * filled form back to the server. onCreate runs initialize (drawables, selection state, title
 * lists), then buildLayout (the view tree, with the form hidden), then requestCsList. Both server
 * replies come back through onNetResponseListener, told apart by request id 7 (category list) or 8
 * (inquiry sent). The click listeners, showStep and submitInquiry all share the selection indexes
 * and the parallel lists csItems and categoryTitles, so an index chosen in one picker is later
 * used to read the other list.
 */
package com.igaworks.adpopcorn.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.igaworks.adpopcorn.activity.widget.CustomToast;
import com.igaworks.adpopcorn.activity.widget.RadioIndicator;
import com.igaworks.adpopcorn.cores.ImageLoader;
import com.igaworks.adpopcorn.cores.ParticipationPrefs;
import com.igaworks.adpopcorn.cores.SdkCore;
import com.igaworks.adpopcorn.cores.UserInfo;
import com.igaworks.adpopcorn.cores.common.DeviceScale;
import com.igaworks.adpopcorn.cores.common.OfferwallText;
import com.igaworks.adpopcorn.cores.common.TextStyler;
import com.igaworks.adpopcorn.cores.model.CsCampaign;
import com.igaworks.adpopcorn.cores.model.NetResponse;
import com.igaworks.adpopcorn.cores.net.ApiRequester;
import com.igaworks.adpopcorn.style.OfferwallStyle;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SupportDialog extends Dialog implements ApiRequester.ResponseListener {

	/**
	 * Index into subjectTitles. TitleAdapter reads it to mark a row's radio, and updateMessageText
	 * reads it to choose the message template.
	 */
	private int selectedSubject = 0;
	/**
	 * Index into emailDomains. The last index means the domain is typed by hand, which
	 * showEmailDomainDialog checks against emailDomains.size() - 1.
	 */
	private int selectedDomain = 0;
	
	private TextView descriptionText;
	private LinearLayout rootLayout;
	
	private LinearLayout loadingLayout; 
	
	/**
	 * After the list response this holds the campaign titles first, in the same order as csItems,
	 * with the general-inquiry title kept as the last entry. The category click handler relies on
	 * that last position.
	 */
	private ArrayList categoryTitles;
	/**
	 * Filled in initialize with exactly two subjects, which match the two cases in
	 * updateMessageText.
	 */
	private ArrayList subjectTitles;
	/**
	 * Three preset domains followed by the direct-input entry, which must stay last.
	 */
	private ArrayList emailDomains;
	
	private TextView categoryText;
	
	/**
	 * Shared by the category picker and the domain picker. Each picker dismisses a showing
	 * instance before it replaces this reference.
	 */
	private CommonDialogs.ListDialog listDialog;
	
	private LinearLayout categoryLayout;
	private LinearLayout formLayout;
	
	private LinearLayout nameLayout;
	private LinearLayout phoneLayout;
	private LinearLayout emailLayout;

	private ListView subjectList;
	private TitleAdapter subjectAdapter;
	
	private EditText nameInput;
	private EditText phoneInput;
	
	private EditText emailIdInput;
	private EditText emailDomainInput;
	
	private EditText messageInput;
	private TextView messageLabel;
	
	private TextView submitButton;
	
	private Context context;
	private int theme;
	
	private OfferwallText config;	
	private UserInfo userInfo;
	private ApiRequester requester;
	
	/**
	 * Reused for the external-link confirmation and for the inquiry-sent notice. Their click
	 * handlers dismiss whatever instance this field holds at that moment.
	 */
	private CommonDialogs.MessageDialog alertDialog;
	
	private GradientDrawable topBarBackground;
	private GradientDrawable cardBackground;
	private GradientDrawable submitBackground;	
	private GradientDrawable categoryBackground;
	private GradientDrawable arrowBackground;
	private GradientDrawable messageBackground;
	private GradientDrawable nameBackground;
	private GradientDrawable emailIdBackground;
	private GradientDrawable emailDomainBackground;
	
	/**
	 * Created again on every tap of the top-bar history button. onStop dismisses it.
	 */
	private CampaignHistoryDialog detailDialog;
	
	private double widthScale;
	private double heightScale;
	
	/**
	 * -1 means no category has been chosen yet. submitInquiry stops with a toast in that case. Any
	 * other value indexes categoryTitles, and below its last index it also indexes csItems.
	 */
	private int selectedCategory = -1;	
	/**
	 * CsCampaign entries parsed from the id 7 response. Each index matches the same index in
	 * categoryTitles.
	 */
	private ArrayList csItems;

    /**
     * Step codes for showStep. Only 0, 1, 2 and 5 have a branch there, so 3 and 4 fall through to
     * default and leave the layout unchanged.
     */
    private final int modeNone = 0;
    private final int modeDefault = 1;
    private final int modeInput = 2;
    private final int modeAnswer = 3;
    private final int modeSelect = 4;
    private final int modeList = 5;

    /**
     * True only when the constructor that takes a user key was used. It picks the usn source in
     * requestCsList and which CampaignHistoryDialog constructor the history button calls.
     */
    private boolean hasCustomUser = false;

    /**
     * Read by initialize to set the fullscreen window flag. The history button can later force it
     * to true before passing it to the history dialog.
     */
    private boolean fullscreen;
	
	private boolean stripNewlines;

    private String customUserKey = "";
	
	/**
	 * 자주하는 질문 / 문의 하기 팝업을 생성합니다.
	 * 화면 배율은 인자 대신 DeviceScale 값을 사용합니다.
	 * @param context 컨텍스트
	 * @param theme 테마
	 * @param config 설정 객체
	 */
	public SupportDialog(Context context, int theme, boolean stripNewlines, OfferwallText config, double widthScale, double heightScale, boolean fullScreen) {
		// The config stored here is replaced in initialize by OfferwallText.getInstance(context),
		// so the caller's object only matters until onCreate runs.
		super(context, theme);
		
		this.context = context;
		this.theme = theme;
		this.stripNewlines = stripNewlines;
		this.config = config;
		this.widthScale = DeviceScale.getWidthScale();
		this.heightScale = DeviceScale.getHeightScale();
        this.fullscreen = fullScreen;
        this.hasCustomUser = false;
	}

    /**
     * 자주하는 질문 / 문의 하기 팝업을 생성합니다.
     * 화면 배율은 인자 대신 DeviceScale 값을 사용합니다.
     * @param context 컨텍스트
     * @param theme 테마
     * @param config 설정 객체
     * @param customUserInfo 사용자 정보
     */
    public SupportDialog(Context context, int theme, boolean stripNewlines, OfferwallText config, double widthScale, double heightScale, boolean fullScreen, String customUserInfo) {
        // The key is stored as given and hasCustomUser becomes true even when the key is null or
        // empty. requestCsList then falls back to the advertising id for usn.
        super(context, theme);

        this.context = context;
        this.theme = theme;
        this.stripNewlines = stripNewlines;
        this.config = config;
        this.widthScale = DeviceScale.getWidthScale();
        this.heightScale = DeviceScale.getHeightScale();
        this.fullscreen = fullScreen;
        this.customUserKey = customUserInfo;
        this.hasCustomUser = true;
    }
	
	@Override
	public void onAttachedToWindow() {
		 // Reads the stored flag on each attach. The window is shown over the lock screen only
		 // when the flag is true, and it defaults to false when absent.
		 if(ParticipationPrefs.getInstance().getBoolean(context, "adpopcorn_sdk_flag", "use_flag_show_When_locked_sp", false)) getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
	}
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A new LayoutParams replaces every window attribute, not only the flags. Width and height
		// go back to the platform default of MATCH_PARENT, and the dim is set to 0.9 behind the
		// window.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lp.dimAmount = 0.9f;
		this.getWindow().setAttributes(lp);
		
		// The order matters. buildLayout reads the drawables and subjectTitles that initialize
		// creates, and requestCsList calls showLoading, which needs loadingLayout from
		// buildLayout.
		this.initialize();
		this.buildLayout();

		this.requestCsList();
	}
	
	//1. FrameLayout (body) 
	//-> 1.1 ScrollView (meta_layout)
	//-> 1.1.1 LinearLayout (contents_layout)
	//-> 1.2 LinearLayout (loading_layout)
	
	//1.1.1. contents : title, card_layout, category, form 
	
	//FAQ Start
	//card_layout = faq, more  
	
	private FrameLayout createBodyLayout(){
		
		// Returns a frame with two children: a scroll view holding the FAQ card, the category row
		// and the form, and then the loading overlay. Because the overlay is added second, it
		// draws on top. The category row, the form and the form's parts are kept in fields so that
		// showStep can resize and hide them later.
		FrameLayout bodyLayout = new FrameLayout(context);
		
		LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		
		bodyLayout.setLayoutParams(param1);
		
		ScrollView meta_layout = new ScrollView(context);
		
		FrameLayout.LayoutParams param3 = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		
		meta_layout.setLayoutParams(param3);
		// Stretches the content to at least the viewport height, so the white background fills the
		// body even when the form is hidden.
		meta_layout.setFillViewport(true);
		
		LinearLayout contents_layout = new LinearLayout(context);
		
		LinearLayout.LayoutParams param5 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		
		contents_layout.setLayoutParams(param5);
		contents_layout.setOrientation(LinearLayout.VERTICAL);
		contents_layout.setBackgroundColor(Color.WHITE);
		// Lets the container itself take focus, so focus does not go to the first EditText when
		// the dialog opens.
		contents_layout.setFocusable(true);
		contents_layout.setFocusableInTouchMode(true);
		
		// Design sizes are scaled per axis. For example, with widthScale 1.5 the 40-unit side
		// padding becomes 60 px, and the cast truncates any fraction.
		contents_layout.setPadding((int)(40 * widthScale), (int)(38 * heightScale), (int)(40 * widthScale), 0);
		
		TextView title = new TextView(context);
		
		LinearLayout.LayoutParams title_params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		
		title.setLayoutParams(title_params);
		title.setGravity(Gravity.LEFT);
		
		title.setIncludeFontPadding(false);
		TextStyler.apply(title, config.faqTitle, 25, Typeface.NORMAL, Color.parseColor("#495057"), null, 0, 1, TextUtils.TruncateAt.END, false, heightScale);
		contents_layout.addView(title);
		
		FrameLayout card_layout = new FrameLayout(context);
		
		LinearLayout.LayoutParams param7 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		
		param7.topMargin = (int)(23 * heightScale);
		param7.bottomMargin = (int)(15 * heightScale);
		
		card_layout.setLayoutParams(param7);
		card_layout.setBackgroundDrawable(cardBackground);
		card_layout.setPadding((int)(20 * widthScale), (int)(20 * heightScale), (int)(20 * widthScale), (int)(20 * heightScale));
		
		TextView faq = new TextView(context);
		FrameLayout.LayoutParams param8 = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		
		faq.setLayoutParams(param8);
		faq.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		
		// Joins the four FAQ lines with newlines into one text block inside the grey card.
		String message = config.faqFirst + "\n" + config.faqSecond + "\n" + config.faqThird + "\n" + config.faqFourth;
		
		TextStyler.apply(faq, message, 22, Typeface.NORMAL, Color.parseColor("#495057"), null, 0, 0, TextUtils.TruncateAt.END, false, heightScale);
		card_layout.addView(faq);
		
		
		TextView more = new TextView(context);
		FrameLayout.LayoutParams param9 = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		
		// Pins the link text to the bottom of the card frame and aligns it right, so it sits on
		// top of the lower-right corner of the FAQ text.
		param9.gravity = Gravity.BOTTOM;
		
		more.setLayoutParams(param9);
		more.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
		
		String moreText = "...<u>" + config.faqMoreText +"</u>";
		TextStyler.apply(more, moreText, 22, Typeface.NORMAL, Color.parseColor("#495057"), null, 0, 0, TextUtils.TruncateAt.END, false, heightScale);
		card_layout.addView(more);
		
		
		more.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				
				try{
					
					// The built-in FAQ address is used when the stored preference is missing, null
					// or empty. Any failure to start a viewer, such as no activity handling the
					// intent, is caught and printed.
					String url = "https://cdn.example/contents/faq.html?v=1"; 
					String defaultUrl = url;
					
					url = ParticipationPrefs.getInstance().getString(context, "adpopcorn_sdk_flag", "no_ad_landingurl", defaultUrl);
					
					if(url==null || url.length()<=0) url = defaultUrl;

					Intent intent = new Intent(android.content.Intent.ACTION_VIEW);

					intent.setData(Uri.parse(url));
					context.startActivity(intent);

				}catch(Exception ignore){
					ignore.printStackTrace();
				}
				
			}
		});
		
		
		contents_layout.addView(card_layout);		
			
		categoryLayout = new LinearLayout(context);
		
		LinearLayout.LayoutParams param15 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				(int)(80 * heightScale));
		
		param15.bottomMargin = (int)(20 * heightScale);
		
		categoryLayout.setLayoutParams(param15);
		categoryLayout.setOrientation(LinearLayout.HORIZONTAL);
		categoryLayout.setBackgroundColor(Color.WHITE);
		categoryLayout.setGravity(Gravity.CENTER);
		categoryLayout.setBackgroundDrawable(categoryBackground);
		// A tap anywhere on the category row opens the picker, not only a tap on the arrow.
		categoryLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				showCategoryDialog();
				
			}
		});
		
		
		categoryText = new TextView(context);
		
		// Zero width with weight 1 gives the label all the space left after the fixed-size arrow
		// and its right margin.
		LinearLayout.LayoutParams param16 = new LinearLayout.LayoutParams(
				0,
				(int)(80 * heightScale),
				1.0f);		
		
		categoryText.setLayoutParams(param16);
		categoryText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		
		TextStyler.apply(categoryText, config.categoryHint, 25, Typeface.NORMAL, Color.parseColor("#adb5bd"), null, 0, 0, TextUtils.TruncateAt.END, false, heightScale);
		categoryText.setPadding((int)(30 * widthScale), 0, 0, 0);
		
		
		categoryLayout.addView(categoryText);
		
		ImageView arrow = new ImageView(context);
		
		LinearLayout.LayoutParams param17 = new LinearLayout.LayoutParams(
				(int)(22 * widthScale),
				(int)(11 * heightScale));
		
		param17.rightMargin = (int)(25 * widthScale);
		
		arrow.setLayoutParams(param17);
		ImageLoader.load(context, "com/igaworks/adpopcorn/res/ic_down.png", arrow, false);
		// The MULTIPLY filter tints the arrow image with the offerwall theme color.
		arrow.setColorFilter(OfferwallStyle.getInstance().getInt("OFFERWALL_THEME_COLOR"), PorterDuff.Mode.MULTIPLY);
		
		categoryLayout.addView(arrow);
		
		contents_layout.addView(categoryLayout);
		
		
		formLayout = new LinearLayout(context);
		
		LinearLayout.LayoutParams param18 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
				
		formLayout.setLayoutParams(param18);
		formLayout.setOrientation(LinearLayout.VERTICAL);
		
		descriptionText = new TextView(context);		
		LinearLayout.LayoutParams param19 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		
		param19.bottomMargin = (int)(9 * heightScale);
		
		descriptionText.setLayoutParams(param19);
		
		descriptionText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		descriptionText.setLineSpacing((int)(11 * heightScale), 1.0f);
		descriptionText.setIncludeFontPadding(false);
		
		String description = config.inquiryDescription;
		
		// replaceAll treats "\n" as a regex that matches each newline character. This removes line
		// breaks from the description without adding spaces.
		if(stripNewlines)
			description = description.replaceAll("\n", "");
		
		TextStyler.apply(descriptionText, 
				description, 
				24, 
				Typeface.NORMAL, 
				Color.parseColor("#343a40"), 
				null, 0, 0, TextUtils.TruncateAt.END, true, heightScale);
		formLayout.addView(descriptionText);
		
		nameLayout = new LinearLayout(context);
		
		LinearLayout.LayoutParams param21 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				(int)(80 * heightScale));
		
		nameLayout.setLayoutParams(param21);
		nameLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		nameInput = new EditText(context);
		
		LinearLayout.LayoutParams param22 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		
		nameInput.setLayoutParams(param22);
		nameInput.setGravity(Gravity.CENTER_VERTICAL);
		TextStyler.apply(nameInput, "", 25, Typeface.NORMAL, Color.parseColor("#adb5bd"), null, 0, 1, TextUtils.TruncateAt.END, false, heightScale);

        // The hint is the name hint followed by the shared suffix. The text itself starts empty.
        nameInput.setHint(config.nameHint + (config.hintSuffix));
		nameInput.setHintTextColor(Color.parseColor("#adb5bd"));
		nameInput.setBackgroundDrawable(nameBackground);
		nameInput.setPadding((int)(30 * widthScale), 0, 0, 0);
		
		nameLayout.addView(nameInput);
		formLayout.addView(nameLayout);
		
		phoneLayout = new LinearLayout(context);
		
		LinearLayout.LayoutParams param23 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				(int)(80 * heightScale));
		
		param23.bottomMargin = (int)(15 * heightScale);
		
		phoneLayout.setLayoutParams(param23);
		phoneLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		phoneInput = new EditText(context);
		
		LinearLayout.LayoutParams param24 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		
		phoneInput.setLayoutParams(param24);
		phoneInput.setGravity(Gravity.CENTER_VERTICAL);
		TextStyler.apply(phoneInput, "", 25, Typeface.NORMAL, Color.parseColor("#adb5bd"), null, 0, 1, TextUtils.TruncateAt.END, false, heightScale);

        phoneInput.setHint(config.phoneHint + (config.hintSuffix));
		phoneInput.setHintTextColor(Color.parseColor("#adb5bd"));
		phoneInput.setBackgroundDrawable(nameBackground);
		phoneInput.setPadding((int)(30 * widthScale), 0, 0, 0);
		// Restricts the keyboard to digits. submitInquiry later requires at least 10 characters in
		// this field.
		phoneInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		
		phoneLayout.addView(phoneInput);
		formLayout.addView(phoneLayout);
		
		emailLayout = new LinearLayout(context);
		
		LinearLayout.LayoutParams param26 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				(int)(80 * heightScale));
		
		param26.bottomMargin = (int)(15 * heightScale);
		
		emailLayout.setLayoutParams(param26);
		emailLayout.setOrientation(LinearLayout.HORIZONTAL);

		emailIdInput = new EditText(context);
		
		LinearLayout.LayoutParams param27= new LinearLayout.LayoutParams(
				0,
				LayoutParams.MATCH_PARENT,
				1.0f);
		
		emailIdInput.setLayoutParams(param27);
		emailIdInput.setGravity(Gravity.CENTER_VERTICAL);
		TextStyler.apply(emailIdInput, "", 25, Typeface.NORMAL, Color.parseColor("#adb5bd"), null, 0, 1, TextUtils.TruncateAt.END, false, heightScale);
		emailIdInput.setHint(config.emailHint + (config.hintSuffix));
		emailIdInput.setHintTextColor(Color.parseColor("#adb5bd"));
		emailIdInput.setBackgroundDrawable(emailIdBackground);
		emailIdInput.setPadding((int)(30 * widthScale), 0, 0, 0);
		
		emailLayout.addView(emailIdInput);
		
		
		TextView emailFix = new TextView(context);
		
		LinearLayout.LayoutParams param28= new LinearLayout.LayoutParams(
				(int)(44 * widthScale),
				LayoutParams.MATCH_PARENT);
		
		emailFix.setLayoutParams(param28);
		emailFix.setGravity(Gravity.CENTER);
		TextStyler.apply(emailFix, "@", 25, Typeface.NORMAL, Color.parseColor("#adb5bd"), null, 0, 0, TextUtils.TruncateAt.END, false, heightScale);
		
		emailLayout.addView(emailFix);
		
		emailDomainInput = new EditText(context);
		
		LinearLayout.LayoutParams param31= new LinearLayout.LayoutParams(
				(int)(197 * widthScale),
				LayoutParams.MATCH_PARENT);
		
		emailDomainInput.setLayoutParams(param31);
		emailDomainInput.setGravity(Gravity.CENTER_VERTICAL);
		// Starts out showing the first preset domain, which matches selectedDomain 0. The field
		// stays disabled until the direct-input entry is picked.
		TextStyler.apply(emailDomainInput, config.emailDomainFirst, 25, Typeface.NORMAL, Color.parseColor("#adb5bd"), null, 0, 1, TextUtils.TruncateAt.END, false, heightScale);
		emailDomainInput.setHint(config.emailDomainDirectInput);
		emailDomainInput.setHintTextColor(Color.parseColor("#adb5bd"));
		emailDomainInput.setBackgroundDrawable(emailDomainBackground);
		emailDomainInput.setPadding((int)(25 * widthScale), 0, 0, 0);
		
		emailLayout.addView(emailDomainInput);
		
		emailDomainInput.setEnabled(false);
				
		LinearLayout arrowLayout = new LinearLayout(context);
		
		// Both sides use widthScale, so the arrow button stays square whatever the height scale
		// is.
		LinearLayout.LayoutParams param32 = new LinearLayout.LayoutParams(
				(int)(80 * widthScale),
				(int)(80 * widthScale));
		
		arrowLayout.setLayoutParams(param32);
		arrowLayout.setOrientation(LinearLayout.VERTICAL);
		arrowLayout.setGravity(Gravity.CENTER);
		arrowLayout.setBackgroundDrawable(arrowBackground);
		arrowLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showEmailDomainDialog();
				
			}
		});
		
		ImageView arrow2 = new ImageView(context);
		LinearLayout.LayoutParams param33 = new LinearLayout.LayoutParams(
				(int)(22 * widthScale),
				(int)(11 * heightScale));
		
		param33.gravity = Gravity.CENTER;
		
		arrow2.setLayoutParams(param33);
		ImageLoader.load(context, "com/igaworks/adpopcorn/res/ic_down.png", arrow2, false);
		arrow2.setColorFilter(Color.parseColor("#ced4da"), PorterDuff.Mode.MULTIPLY);
		arrowLayout.addView(arrow2);
		
		emailLayout.addView(arrowLayout);
		
		formLayout.addView(emailLayout);
		
		this.subjectList = new ListView(context);
		
		LinearLayout.LayoutParams param36 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				(int)(130 * heightScale));
		
		param36.bottomMargin = (int)(22 * heightScale);
		
		subjectList.setLayoutParams(param36);
		
		// subjectTitles must already hold its two entries here, which is why initialize runs
		// before buildLayout.
		subjectAdapter = new TitleAdapter(context, subjectTitles);
		
		subjectList.setAdapter(subjectAdapter);
		subjectList.setDivider(new ColorDrawable(Color.TRANSPARENT));
		subjectList.setDividerHeight(1);
		subjectList.setSelector(new ColorDrawable(Color.TRANSPARENT));
			
		subjectList.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Records the choice, then invalidates the adapter so every row redraws its radio
				// from selectedSubject. After that the message field is overwritten with that
				// subject's template.
				selectedSubject = position;
				
				if(subjectAdapter != null){					
					subjectAdapter.notifyDataSetInvalidated();
				}
				
				// 상담 제목 index값에 따른 기본 메시지 내용 넣기
				updateMessageText();
				
			}
			
		});		
		
		formLayout.addView(subjectList);		
		
		messageInput = new EditText(context);
		
		LinearLayout.LayoutParams param34= new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				(int)(208 * heightScale));
		
		messageInput.setLayoutParams(param34);  
		messageInput.setGravity(Gravity.LEFT);
		TextStyler.apply(messageInput, "", 25, Typeface.NORMAL, Color.parseColor("#adb5bd"), null, 0, 0, TextUtils.TruncateAt.END, false, heightScale);

        messageInput.setHint(config.messageHint + (config.hintSuffix));
		messageInput.setHintTextColor(Color.parseColor("#adb5bd"));
		messageInput.setBackgroundDrawable(messageBackground);
		messageInput.setPadding((int)(30 * widthScale), (int)(25 * heightScale), 0, 0);
		
		formLayout.addView(messageInput);
		
		messageLabel = new TextView(context);
		
		LinearLayout.LayoutParams param38= new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		
		param38.topMargin = (int)(20 * heightScale); 
		param38.bottomMargin = (int)(32 * heightScale); 
		
		messageLabel.setIncludeFontPadding(false);  
		
		messageLabel.setLayoutParams(param38); 
		messageLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

		TextStyler.apply(messageLabel, config.messageNotice, 20, Typeface.NORMAL, Color.parseColor("#495057"), null, 0, 0, TextUtils.TruncateAt.END, false, heightScale);
		
		formLayout.addView(messageLabel);
		
		submitButton = new TextView(context);
		
		LinearLayout.LayoutParams param35 = new LinearLayout.LayoutParams(
				(int)(400 * widthScale),
				(int)(70 * heightScale));
		
		param35.gravity = Gravity.CENTER_HORIZONTAL;
		param35.bottomMargin = (int)(40 * heightScale);
		
		submitButton.setLayoutParams(param35);
		submitButton.setGravity(Gravity.CENTER);
		submitButton.setBackgroundDrawable(submitBackground);
		

		TextStyler.apply(submitButton, config.submitText, 28, Typeface.NORMAL, Color.parseColor(OfferwallStyle.getInstance().getString("COMMON_DIALOG_POSITIVE_BTN_TEXT_COLOR")), null, 0, 0, TextUtils.TruncateAt.END, false, heightScale);
	
		submitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Submitting is ignored when the last category, the general entry, is selected.
				// For example, with two campaigns plus the general entry, index 2 is skipped. With
				// nothing chosen, -1 never equals size - 1, so submitInquiry runs and shows the
				// choose-category toast.
				if(selectedCategory != categoryTitles.size() - 1){
					
					submitInquiry();	
				}
			}
		});

		formLayout.addView(submitButton);
		
		
		contents_layout.addView(formLayout);

		
		meta_layout.addView(contents_layout);
		
		bodyLayout.addView(meta_layout);
		

		// Full-size overlay with a centered spinner. It is visible from creation and is hidden
		// only by hideLoading, so it covers the form until the first server reply.
		loadingLayout = new LinearLayout(context);
		
		FrameLayout.LayoutParams param25 = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		
		loadingLayout.setLayoutParams(param25);
		loadingLayout.setOrientation(LinearLayout.HORIZONTAL);
		loadingLayout.setGravity(Gravity.CENTER);
	
		//Progress Bar
		ProgressBar progress = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
		// Square spinner sized from widthScale on both sides. For example, widthScale 1.2 gives
		// 120 by 120 px.
		progress.setLayoutParams(new LayoutParams((int)(100 * widthScale), (int)(100 * widthScale)));
		
		loadingLayout.addView(progress);
		
		bodyLayout.addView(loadingLayout);
		
		return bodyLayout;
	}
	
	private void showCategoryDialog(){
		// Opens the category list. Picking an entry updates the category label, then either
		// switches the form layout or asks for confirmation before leaving the app. Exceptions
		// while building or showing the picker are caught and printed.
		try {
			
			if (listDialog != null && listDialog.isShowing())
				listDialog.dismiss();
			
			// Puts the general-inquiry entry back when the list is empty, so the picker always has
			// at least one row.
			if(categoryTitles!= null && categoryTitles.size() == 0) {
				categoryTitles.add(config.generalInquiryItem);
			}
			
			if (categoryTitles!= null && categoryTitles.size() > 0) {
				
				this.listDialog = new CommonDialogs.ListDialog(this.context, CommonDialogs.getDialogTheme(this.context), 
						categoryTitles,
						selectedCategory, 
						stripNewlines,
					new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						
						// The selection is stored before the branch, so submitInquiry sees it even
						// when the chosen campaign type changes no layout.
						selectedCategory = position;
						
						if(categoryText != null)
							categoryText.setText((CharSequence) categoryTitles.get(position));
						
						// The last position is the general entry. It switches to step 5 (subject
						// radio list with a read-only template) and never reads csItems. Before
						// the list response arrives, position 0 is also the last, so it takes this
						// path.
						if(position == (categoryTitles.size() - 1)){
							showStep(modeList);
						}
						else{
							// Type codes found here: 1 shows the email-and-message form, 2 adds
							// the name and phone rows, and 3 and 4 ask for confirmation before
							// leaving. Any other code only updates the label.
							int csType = ((CsCampaign)csItems.get(position)).getTypeCode();
							final String csSource = ((CsCampaign)csItems.get(position)).getSource();
							// A final copy, so the confirmation click listener can capture it.
							final int finalCsType = csType;
							switch (csType) {
							
								case 1:
									showStep(modeDefault);							
									break;
									
								case 2:
									showStep(modeInput);
									break;
									
								case 3:
								case 4:
									
									alertDialog = new CommonDialogs.MessageDialog(context, 
											theme, 
											config.externalLinkTitle,
											config.externalLinkMessage, 
											0.85f, 
											config.confirmText,
											new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											
											if(alertDialog != null)
												alertDialog.dismiss();
											
											// Closes this support dialog before starting the
											// browser (type 3) or the mail app (type 4) with the
											// campaign's source.
											dismiss();
											
											if(finalCsType == 3){
												try{

													Intent intent = new Intent(android.content.Intent.ACTION_VIEW);

													intent.setData(Uri.parse(csSource));
													context.startActivity(intent);

												}catch(Exception ignore){
													ignore.printStackTrace();
												}
												
											}
											else if(finalCsType == 4){
												sendMail(config.supportTitle, csSource);
											}
											
										}
									}, stripNewlines, true);
									
									alertDialog.setCancelable(true);
									alertDialog.show();
							}
							
							
						}
						
						// Runs after every branch, so the picker closes whatever was chosen.
						listDialog.dismiss();
						
					}

				});

				listDialog.show();
				
			}

		} catch (Exception ignore) {
			ignore.printStackTrace();
		}
	}
	
	
	private void hideLoading(){
		try{
		    // Hides the overlay. It is called at the start of every network reply, whether that
		    // reply succeeds or fails.
		    loadingLayout.setVisibility(LinearLayout.GONE);		    
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	private void initialize() {
		
		// Replaces the constructor's config with the shared instance, so all labels come from
		// OfferwallText.getInstance.
		this.config = OfferwallText.getInstance(context);
		
		if(fullscreen){
			// Passing the same value as flag and mask turns fullscreen on without changing other
			// window flags.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);  
			
		}
				
		// Each GradientDrawable below uses identical start and end colors, so it acts as a solid
		// fill with a 1 px stroke. Only the colors, corner radius and stroke color differ between
		// them.
		topBarBackground = new GradientDrawable(Orientation.TOP_BOTTOM,
				new int [] {OfferwallStyle.getInstance().getInt("TOP_BAR_BG_COLOR"), OfferwallStyle.getInstance().getInt("TOP_BAR_BG_COLOR")});
		
		topBarBackground.setShape(GradientDrawable.RECTANGLE);
		// The radius is truncated to an int. For example, heightScale 1.4 gives 2.8, which becomes
		// 2.
		topBarBackground.setCornerRadius(((int)(heightScale * 2))); 
		topBarBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		topBarBackground.setStroke(1, OfferwallStyle.getInstance().getInt("TOP_BAR_TEXT_COLOR"));
		
		cardBackground = new GradientDrawable(Orientation.TOP_BOTTOM,
				new int [] {0xfff1f3f5, 0xfff1f3f5});
		cardBackground.setShape(GradientDrawable.RECTANGLE);
		cardBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		cardBackground.setStroke(1, Color.parseColor("#dee2e6"));
		
		submitBackground = new GradientDrawable(Orientation.TOP_BOTTOM,
				new int [] {OfferwallStyle.getInstance().getInt("COMMON_DIALOG_POSITIVE_BTN_BG_COLOR"), OfferwallStyle.getInstance().getInt("COMMON_DIALOG_POSITIVE_BTN_BG_COLOR")});
		submitBackground.setShape(GradientDrawable.RECTANGLE);
		// The radius is half of the button's 70-unit height, so the submit button is drawn as a
		// pill. For example, heightScale 1.0 gives radius 35 on a 70 px tall button.
		submitBackground.setCornerRadius(((int)(heightScale * 35)));
		submitBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		submitBackground.setStroke(1, Color.parseColor("#ffffff"));

		
		categoryBackground = new GradientDrawable(Orientation.TOP_BOTTOM,
				new int [] {0xffffffff, 0xffffffff});
		categoryBackground.setShape(GradientDrawable.RECTANGLE);
		categoryBackground.setCornerRadius(((int)(heightScale * 2)));
		categoryBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		categoryBackground.setStroke(1, Color.parseColor("#363f4b"));
		
		arrowBackground = new GradientDrawable(Orientation.TOP_BOTTOM,
				new int [] {0xfff1f3f5, 0xfff1f3f5});
		arrowBackground.setShape(GradientDrawable.RECTANGLE);
		arrowBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		arrowBackground.setStroke(1, Color.parseColor("#dee2e6"));
		
		nameBackground = new GradientDrawable(Orientation.TOP_BOTTOM,
				new int [] {0xffffffff, 0xffffffff});
		nameBackground.setShape(GradientDrawable.RECTANGLE);
		nameBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		nameBackground.setStroke(1, Color.parseColor("#dee2e6"));
		
		emailIdBackground = new GradientDrawable(Orientation.TOP_BOTTOM,				
				new int [] {0xffffffff, 0xffffffff});
		emailIdBackground.setShape(GradientDrawable.RECTANGLE);
		emailIdBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		emailIdBackground.setStroke(1, Color.parseColor("#dee2e6"));
		
		emailDomainBackground = new GradientDrawable(Orientation.TOP_BOTTOM,				
				new int [] {0xffffffff, 0xffffffff});
		emailDomainBackground.setShape(GradientDrawable.RECTANGLE);
		emailDomainBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		emailDomainBackground.setStroke(1, Color.parseColor("#dee2e6"));
		
		messageBackground = new GradientDrawable(Orientation.TOP_BOTTOM,
				new int [] {0xffffffff, 0xffffffff});
		messageBackground.setShape(GradientDrawable.RECTANGLE);
		messageBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		messageBackground.setStroke(1, Color.parseColor("#dee2e6"));
		
		
		userInfo = SdkCore.getInstance(context).getUserInfo();
		
		// One requester serves both calls. Replies come back to this dialog through
		// onNetResponseListener.
		requester = new ApiRequester(context);   
		
		// Clears the selection state for each new dialog window, before any view reads it.
		this.selectedCategory = -1;
		this.selectedSubject = 0;
		this.selectedDomain = 0;

		csItems = new ArrayList();
		
		categoryTitles = new ArrayList();
		// The general entry starts alone. The list response inserts campaign titles in front of
		// it, so it stays last.
		categoryTitles.add(config.generalInquiryItem);
		
		subjectTitles = new ArrayList();
		subjectTitles.add(config.subjectFirst);
		subjectTitles.add(config.subjectSecond);
		
		emailDomains = new ArrayList();
		// The preset domains go first and the direct-input entry goes last. showEmailDomainDialog
		// relies on that order.
		emailDomains.add(config.emailDomainFirst);
		emailDomains.add(config.emailDomainSecond);
		emailDomains.add(config.emailDomainThird);
		emailDomains.add(config.emailDomainDirectInput);
		
	}
	
	private void buildLayout() {

		// Stacks the top bar, an optional shadow strip and the body vertically, then makes that
		// stack the dialog content.
		rootLayout = new LinearLayout(context);

		LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		rootLayout.setLayoutParams(param1);
		rootLayout.setOrientation(LinearLayout.VERTICAL);

		rootLayout.addView(createTopBar());
		if(OfferwallStyle.getInstance().getBoolean("TOP_BAR_SHADOW")){
			rootLayout.addView(createShadowView());
		}
		rootLayout.addView(createBodyLayout());
		
		setContentView(rootLayout);

		// Step 0 hides the form and its description, so only the FAQ card and the category row
		// show until a category is picked.
		showStep(0);
	}
	
	private RelativeLayout createTopBar() {

		// Builds the top bar: a history button on the left, the title in the center, and a close
		// icon on the right with a wider invisible touch area over it.
		RelativeLayout topBar = new RelativeLayout(context);

		// The style gives the height in dp. It is converted to pixels for the bar and for the
		// close touch area.
		float topBarHeight = OfferwallStyle.getInstance().getInt("TOP_BAR_HEIGHT");

		RelativeLayout.LayoutParams topBarLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, (int)DeviceScale.dpToPx(context, topBarHeight));
		topBar.setLayoutParams(topBarLayoutParams);
				
		topBar.setBackgroundColor(OfferwallStyle.getInstance().getInt("TOP_BAR_BG_COLOR"));
		
		TextView dialogTitle = new TextView(context);
				
		RelativeLayout.LayoutParams dialogTitleLayoutParams = new RelativeLayout.LayoutParams(
				(int) (165 * widthScale),
				(int) (54 * widthScale)); //height = width
		
		dialogTitleLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		dialogTitleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		dialogTitleLayoutParams.leftMargin = (int)(40*widthScale);

		dialogTitle.setLayoutParams(dialogTitleLayoutParams);
		dialogTitle.setGravity(Gravity.CENTER);
		dialogTitle.setBackgroundDrawable(topBarBackground);
		
		// A label longer than 10 characters gets text size 20 instead of 24, so it fits in the
		// fixed-width button.
		if(config != null && config.historyButtonText.length() > 10){
			
			TextStyler.apply(dialogTitle, config.historyButtonText, 20, Typeface.NORMAL, OfferwallStyle.getInstance().getInt("TOP_BAR_TEXT_COLOR"), null, 0, 1, TextUtils.TruncateAt.END, true, heightScale);

		}
		else{

			TextStyler.apply(dialogTitle, config.historyButtonText, 24, Typeface.NORMAL, OfferwallStyle.getInstance().getInt("TOP_BAR_TEXT_COLOR"), null, 0, 1, TextUtils.TruncateAt.END, true, heightScale);

		}
		
		topBar.addView(dialogTitle);
		dialogTitle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// This theme forces fullscreen on, and the field keeps that value for later taps
				// and history dialogs.
				if(theme == android.R.style.Theme_Translucent_NoTitleBar_Fullscreen){
					fullscreen = true;
				}
								
				// The user-key constructor is chosen when this dialog was built with one, so the
				// history dialog uses the same user.
				if(hasCustomUser) {
                    detailDialog = new CampaignHistoryDialog(
                            context,
                            theme,
                            stripNewlines,
                            config,
                            widthScale,
                            heightScale,
                            fullscreen,
                            customUserKey);
				}else{
                    detailDialog = new CampaignHistoryDialog(
                            context,
                            theme,
                            stripNewlines,
                            config,
                            widthScale,
                            heightScale,
                            fullscreen);
				}
				detailDialog.show();
				
			}
		});
		
		TextView customTitle = new TextView(context);
		RelativeLayout.LayoutParams customTitleParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		
		customTitleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		customTitleParams.addRule(RelativeLayout.CENTER_VERTICAL);
		
		customTitle.setLayoutParams(customTitleParams);
		
		customTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, OfferwallStyle.getInstance().getInt("TOP_BAR_TEXT_SIZE_DP"));
		customTitle.setText(this.config.supportTitle);
		customTitle.setTypeface(Typeface.DEFAULT);
		customTitle.setTextColor(OfferwallStyle.getInstance().getInt("TOP_BAR_TEXT_COLOR"));
		
		if(OfferwallStyle.getInstance().getBoolean("TOP_BAR_TEXT_BOLD")){
			customTitle.setPaintFlags(customTitle.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
		}
				
		topBar.addView(customTitle);		
		
		
		ImageView closeButton = new ImageView(context);
		RelativeLayout.LayoutParams closeButtonLayoutParams;
		// A style value of -100 means the built-in close image at 28 scaled px. Any other value is
		// used as a resource id, with its width and height taken from the style in dp.
		if(OfferwallStyle.getInstance().getInt("TOP_BAR_CLOSE_BTN_RESOURCE_ID") == -100){
			closeButtonLayoutParams = new RelativeLayout.LayoutParams(
					(int)(28 * widthScale), (int)(28 * widthScale));
			ImageLoader.load(context, "com/igaworks/adpopcorn/res/ic_close.png", closeButton, false);			
		}else{
			float topBarCloseBtnWidth = OfferwallStyle.getInstance().getInt("TOP_BAR_CLOSE_BTN_RESOURCE_WIDTH");
			float topBarCloseBtnHeight = OfferwallStyle.getInstance().getInt("TOP_BAR_CLOSE_BTN_RESOURCE_HEIGHT");

			closeButtonLayoutParams = new RelativeLayout.LayoutParams(
					(int)DeviceScale.dpToPx(context, topBarCloseBtnWidth), 
					(int)DeviceScale.dpToPx(context, topBarCloseBtnHeight));
			closeButton.setScaleType(ScaleType.FIT_XY);	 
			closeButton.setImageResource(OfferwallStyle.getInstance().getInt("TOP_BAR_CLOSE_BTN_RESOURCE_ID"));
		}
		
		closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				dismiss();
				
			}
		});
		
		// The margin and the alignment rules are added after either branch has created the params,
		// so both kinds of icon are placed the same way.
		closeButtonLayoutParams.rightMargin = (int)(20 * widthScale);
		
		closeButtonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		closeButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		
		closeButton.setLayoutParams(closeButtonLayoutParams);
		
		closeButton.setScaleType(ScaleType.FIT_XY);	 				
		
		topBar.addView(closeButton); 
		
		// A transparent strip 84 scaled px wide and as tall as the bar, added last so it lies over
		// the close icon. It makes the tap target larger than the icon, and it also dismisses the
		// dialog.
		LinearLayout closeButtonTouchView = new LinearLayout(context);
		
		RelativeLayout.LayoutParams closeButtonTouchViewLayoutParams = new RelativeLayout.LayoutParams((int)(84*widthScale), (int)DeviceScale.dpToPx(context, topBarHeight));
		closeButtonTouchViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		closeButtonTouchViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		
		closeButtonTouchView.setLayoutParams(closeButtonTouchViewLayoutParams);
		closeButtonTouchView.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				dismiss();
				
			}
		}); 	
		
		topBar.addView(closeButtonTouchView); 
		
		return topBar;
	}
	
	private View createShadowView(){
		
		// A 5 dp strip under the top bar, added only when the style's shadow flag is true. Image
		// loading errors are caught and printed, and the strip is still returned.
		ImageView shadowView = new ImageView(context);
		
		LinearLayout.LayoutParams param8 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				(int)DeviceScale.dpToPx(context, 5.0f));
		
		shadowView.setLayoutParams(param8);
		
		try {
			
			ImageLoader.load(context, "com/igaworks/adpopcorn/res/shadow.png", shadowView, false);
		
			shadowView.setScaleType(ScaleType.FIT_XY);
			shadowView.setBackgroundColor(Color.WHITE);

		} catch (Exception ignore) {
			ignore.printStackTrace();
		}
		
		
		return shadowView;
		
		
	}
	
	
	/**
	 * Draws the rows of the subject list, each with a radio mark and a title. The checked state
	 * comes from the outer selectedSubject, so the outer code only needs to invalidate the adapter
	 * after changing it.
	 */
	private class TitleAdapter extends BaseAdapter{
		
		private Context context;
		private List items;
		
		public TitleAdapter(Context context, List items) {
			super();
			this.context = context;
			this.items = items;
		}
		
		
		@Override
		public int getCount() {
			
			// A null list gives zero rows instead of failing.
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			
			// Rows are identified only by position. The outer click listener uses that position
			// directly.
			return null;
		}

		@Override
		public long getItemId(int position) {
			
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			LinearLayout title_container = null;
			RadioIndicator radio;
			TextView title;
			
			// A new row is built only when there is no view to recycle. A recycled row finds its
			// children by the ids 0 and 1 set below.
			if(convertView == null){
				
				title_container = new LinearLayout(context);
				title_container.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, (int)(heightScale * 60)));
				title_container.setGravity(Gravity.CENTER_VERTICAL);
				
				radio = new RadioIndicator(context);
				
				LinearLayout.LayoutParams radioParam = new LinearLayout.LayoutParams(
						(int)(30 * widthScale),
						(int)(30 * heightScale)
				);
				
				radioParam.rightMargin = (int)(15 * widthScale);
				radioParam.gravity = Gravity.CENTER_VERTICAL;
				
				radio.setLayoutParams(radioParam);
				radio.setId(0);
				radio.setPadding((int)(5 * widthScale), (int)(5 * heightScale), (int)(5 * widthScale), (int)(5 * heightScale));
				
				title = new TextView(context);
				
				title.setLayoutParams(new LinearLayout.LayoutParams((int)(595 * widthScale), LayoutParams.MATCH_PARENT));
				
				title.setGravity(Gravity.CENTER_VERTICAL);
				title.setIncludeFontPadding(false);
				title.setId(1);
				
				title_container.addView(radio);
				title_container.addView(title);
			}
			else{
				
				title_container = (LinearLayout)convertView;
				radio = (RadioIndicator)title_container.findViewById(0);
				title = (TextView)title_container.findViewById(1);
			}
			// The title is rebound on every call, so a recycled row shows the text for its new
			// position.
			TextStyler.apply(title, (String)items.get(position), 25, Typeface.NORMAL, Color.parseColor("#495057"), null, 0, 2, TextUtils.TruncateAt.END, false, heightScale);

			if(selectedSubject == position){
				radio.setSelectedState(true);
			}
			else{
				radio.setSelectedState(false);	
			}
			
			return title_container;
		}
		
	}
	
	private void updateMessageText(){
		// Only subjects 0 and 1 have a template. Any other index leaves the message text as it is.
		switch (selectedSubject) {
			case 0:
				messageInput.setText(config.subjectFirstMessage);
				break;
	
			case 1:
				messageInput.setText(config.subjectSecondMessage);
				break;
		}
	}
	
	private void showEmailDomainDialog(){

		try {

			if (listDialog != null && listDialog.isShowing())
				listDialog.dismiss();

			if (emailDomains!= null && emailDomains.size() > 0) {
				
				this.listDialog = new CommonDialogs.ListDialog(this.context, CommonDialogs.getDialogTheme(this.context), 
						emailDomains, 
						selectedDomain, 
						stripNewlines,
					new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						
						selectedDomain = position;
						
						if(emailDomainInput!= null){
							// The last entry is direct input. The field is cleared, shows its hint
							// and is enabled. Any other entry is copied into the field, which is
							// disabled again, and submitInquiry reads that text as the domain.
							if(selectedDomain == emailDomains.size() - 1){
								emailDomainInput.setText("");
								emailDomainInput.setHint(config.emailDomainDirectInput);
								emailDomainInput.setEnabled(true);
							}
							else{
								emailDomainInput.setText((CharSequence) emailDomains.get(position));
								emailDomainInput.setEnabled(false);
							}
						}
						
						listDialog.dismiss();
						
					}
				});

				listDialog.show();
				
			}

		} catch (Exception ignore) {
			ignore.printStackTrace();
		}
		
	}
	
	private void requestCsList(){
		// Shows the overlay and asks the server for the category list under request id 7, so the
		// reply is handled by the id 7 branch. Any exception here is swallowed without output.
		try{
			
			showLoading(false);
			
			JSONObject params = new JSONObject();
			params.put("app_key", userInfo.getAppKey());
			params.put("adid", userInfo.getAdid());


			// usn comes from the custom key when one was given and is non-empty. Otherwise it is
			// the advertising id when the user-key constructor was used, or the stored usn in
			// every other case.
			if (hasCustomUser) {

				if(customUserKey != null && customUserKey.length() > 0) {
					params.put("usn", customUserKey);
				}
				else {
					params.put("usn", userInfo.getAdid());
				}

			} else {
				params.put("usn", userInfo.getUsn());
			}

			// The static staging flag picks the staging endpoint or the live one. Both take the
			// same parameters.
			if(SdkCore.isStaging)
				this.requester.request(7, "https://api-staging.example/ap/v3/sdk/media/mediaservice.svc/cscampaign", params, this);
			else
				this.requester.request(7, "https://api.example/ap/v3/sdk/media/mediaservice.svc/cscampaign", params, this);
				
			
		}catch(Exception ignore){
			
		}
		
	}
	

	private void submitInquiry(){

		if(selectedCategory == -1){
			new CustomToast(context).show(config.selectCategoryToast, Toast.LENGTH_LONG, heightScale, Gravity.CENTER);
			return;
		}
		
		try{
			
			// selectedCategory must be below csItems.size(). The submit click guard excludes the
			// general entry, which has no CsCampaign.
			int csType = ((CsCampaign)this.csItems.get(selectedCategory)).getTypeCode();
			
			JSONObject params = new JSONObject();
			
			
			params.put("auth", ((CsCampaign)this.csItems.get(selectedCategory)).getAuth());
			
			if(csType == 2){
				
				if(nameInput != null && nameInput.getText() != null && nameInput.getText().toString().length() > 0 ){
					params.put("customer_name", nameInput.getText().toString());
				}
				else{
					new CustomToast(context).show(config.requiredInputToast, Toast.LENGTH_LONG, heightScale, Gravity.CENTER);
					return;
				}
				
				if(phoneInput != null && phoneInput.getText() != null && phoneInput.getText().toString().length() > 0 ){
					
					// Only length is checked. For example, 10 digits pass and 9 digits show the
					// invalid-phone toast.
					if(phoneInput.getText().toString().length() >= 10)
						params.put("customer_phone", phoneInput.getText().toString());
					else{
						new CustomToast(context).show(config.invalidPhoneToast, Toast.LENGTH_LONG, heightScale, Gravity.CENTER);
						return;
					}
				}
				else{
					new CustomToast(context).show(config.requiredInputToast, Toast.LENGTH_LONG, heightScale, Gravity.CENTER);
					return;
				}
				
			}
			

			// The emptiness checks use the untrimmed text, but validation uses the trimmed text.
			// So an id of only spaces passes the first check, becomes empty after trimming, and
			// fails the pattern with the invalid-email toast.
			if(emailIdInput != null && emailIdInput.getText() != null && emailIdInput.getText().toString().length() > 0 ){
				
				if(emailDomainInput != null && emailDomainInput.getText() != null && emailDomainInput.getText().toString().length() > 0){
					
					String emailId = emailIdInput.getText().toString().trim();
					String emailDomain = emailDomainInput.getText().toString().trim();
					
					if (isValidEmail(emailId + "@" + emailDomain)) {
						params.put("customer_email", emailId + "@" + emailDomain);
					} else {
						new CustomToast(context).show(config.invalidEmailToast, Toast.LENGTH_LONG, heightScale, Gravity.CENTER);
						return;
					}
				}
				else{					
					new CustomToast(context).show(config.requiredInputToast, Toast.LENGTH_LONG, heightScale, Gravity.CENTER);
					return;
				}
				
			} 

			else{
				new CustomToast(context).show(config.requiredInputToast, Toast.LENGTH_LONG, heightScale, Gravity.CENTER);
				return;
			}			
			
			// Any non-empty message passes, including one made only of spaces.
			if(messageInput != null && messageInput.getText() != null && messageInput.getText().toString().length() > 0){
				
				params.put("message", messageInput.getText().toString());
			}
			else{
				new CustomToast(context).show(config.emptyMessageToast, Toast.LENGTH_LONG, heightScale, Gravity.CENTER);
				return;
			}
			
			showLoading(false);
			
			if(SdkCore.isStaging)
				this.requester.request(8, "https://api-staging.example/ap/v3/sdk/media/mediaservice.svc/addcs", params, this);
			else
				this.requester.request(8, "https://api.example/ap/v3/sdk/media/mediaservice.svc/addcs", params, this);
		}
		catch(Exception ignore){ 
			
		}
	}
	
	private void showStep(int step){
		// Switches the form for a step code. Every branch it handles re-creates the category row
		// params, so its bottom margin changes with the step.
		switch (step) {
		
		case 0:
			// The category row stays visible, so the user can still choose a category.
			formLayout.setVisibility(LinearLayout.GONE);
			descriptionText.setVisibility(TextView.GONE);
			
			break;

		case 1:
			// Type 1 form: email and message only. The message box is 380 units tall and is
			// cleared of any earlier text.
			formLayout.setVisibility(LinearLayout.VISIBLE);
			nameLayout.setVisibility(LinearLayout.GONE);
			phoneLayout.setVisibility(LinearLayout.GONE);
			emailLayout.setVisibility(LinearLayout.VISIBLE);
			subjectList.setVisibility(ListView.GONE);
			descriptionText.setVisibility(TextView.VISIBLE);
			submitButton.setVisibility(View.VISIBLE);
			
			LinearLayout.LayoutParams param18 = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					(int)(80 * heightScale));
			
			param18.bottomMargin = (int)(20 * heightScale);
			
			categoryLayout.setLayoutParams(param18);
					
			LinearLayout.LayoutParams param19 = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					(int)(380 * heightScale));

			messageInput.setLayoutParams(param19);
			messageInput.setEnabled(true);
			messageInput.setText("");
			
			break;

		case 2:
			// Type 2 form: name, phone and email rows, with a 208-unit message box that is cleared
			// and editable.
			formLayout.setVisibility(LinearLayout.VISIBLE);
			nameLayout.setVisibility(LinearLayout.VISIBLE);
			phoneLayout.setVisibility(LinearLayout.VISIBLE);
			emailLayout.setVisibility(LinearLayout.VISIBLE);
			subjectList.setVisibility(ListView.GONE);
			descriptionText.setVisibility(TextView.VISIBLE);
			submitButton.setVisibility(View.VISIBLE);
			
			LinearLayout.LayoutParams param21 = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					(int)(80 * heightScale));
			
			param21.bottomMargin = (int)(20 * heightScale);
			
			categoryLayout.setLayoutParams(param21);
					
			LinearLayout.LayoutParams param22 = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					(int)(208 * heightScale));

			messageInput.setLayoutParams(param22);
			messageInput.setEnabled(true);
			messageInput.setText("");
			
			break;
			
		case 5:
			// General-inquiry view: the subject radios and a disabled 285-unit message box filled
			// with the current subject's template. The submit button is hidden, so nothing is sent
			// from this step.
			formLayout.setVisibility(LinearLayout.VISIBLE);
			nameLayout.setVisibility(LinearLayout.GONE);
			phoneLayout.setVisibility(LinearLayout.GONE);
			emailLayout.setVisibility(LinearLayout.GONE);
			subjectList.setVisibility(ListView.VISIBLE);
			messageInput.setVisibility(EditText.VISIBLE);
			descriptionText.setVisibility(TextView.GONE);
			submitButton.setVisibility(View.GONE);
			
			LinearLayout.LayoutParams param23 = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					(int)(80 * heightScale));
			
			param23.bottomMargin = (int)(38 * heightScale);
			
			categoryLayout.setLayoutParams(param23);
					
			LinearLayout.LayoutParams param24 = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					(int)(285 * heightScale));

			messageInput.setLayoutParams(param24);
			messageInput.setEnabled(false);
			
			submitButton.setVisibility(View.GONE);
			
			updateMessageText();
			
			break;
			
		default:
			break;
		}
		
	}
	private void sendMail(String title, String email) {
		// Builds a mailto intent for the given address, with the title as the subject. If no app
		// accepts it, the error is caught and printed.
		Intent msg = new Intent(Intent.ACTION_SENDTO);
		msg.setType("text/plain");
		msg.setData(Uri.parse("mailto:" + email)); 
		msg.putExtra(Intent.EXTRA_SUBJECT, title);
		try{
			context.startActivity(msg);
		}catch(Exception ignore){
			ignore.printStackTrace();
		}
	}
	
	
	public void showLoading(boolean isFullscreen){
	    		
		try{
		    
		    	loadingLayout.setVisibility(LinearLayout.VISIBLE);//전체화면 로딩바	    	
		        
		}catch(Exception e){
			e.printStackTrace();
		}
	}	

	private boolean isValidEmail(String email) {
		String emailValidation = "^[_a-zA-Z0-9-\\.]+@[\\.a-zA-Z0-9-]+\\.[a-zA-Z]+$";

		Pattern pattern = Pattern.compile(emailValidation);
		Matcher matcher = pattern.matcher(email);

		return matcher.matches();
	}
	
	
	@Override
	public void onNetResponseListener(int id, NetResponse respData) {
		try{
			hideLoading();
			
			if(id == 7){ //CS 리스트 가져오기
				
				if(respData != null && respData.getBody().length() > 0){
					
					try {
						
						JSONObject resultJson = new JSONObject(respData.getBody());
						
						if (resultJson.has("CSCampaigns")) {
							JSONArray itemArray = resultJson.getJSONArray("CSCampaigns");
							
							// csItems is always cleared. categoryTitles is cleared only when it
							// holds more than one entry, so on the first reply the lone general
							// entry survives and stays last.
							if(csItems != null)
								csItems.clear();
							
							if(categoryTitles != null && categoryTitles.size() > 1)
								categoryTitles.clear();
							
							for(int i=0; i<itemArray.length(); i++){
								
								JSONObject itemObject = itemArray.getJSONObject(i);
								
								// getString and getInt throw when a key is missing. The catch
								// below then ends the loop, keeping the items parsed so far, and
								// each item is added to both lists at once, so the lists stay
								// aligned.
								String auth = itemObject.getString("Auth");
								String source = itemObject.getString("CSSource");
								String title = itemObject.getString("Title");
								int type = itemObject.getInt("CSTypeCode");
								
								CsCampaign item = new CsCampaign();
								
								item.setAuth(auth);
								item.setSource(source);
								item.setTitle(title);
								item.setTypeCode(type);
								
								// Inserting at index 0 reverses the server order in both lists.
								// For example, server items [A, B] become csItems [B, A] and
								// titles [B, A, general], so matching indexes still refer to the
								// same campaign.
								csItems.add(0, item);
								categoryTitles.add(0, title);
							}
							
						}
					}
					catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			else if(id == 8){ //상담 요청

				hideLoading();

				if(respData != null && respData.getBody().length() > 0){
					
					try{
						
						JSONObject json = new JSONObject(respData.getBody());
						
						// A true Result shows a notice that cannot be cancelled, and its confirm
						// button closes both the notice and this dialog. A false or missing
						// Result, an unparsable body or an empty body each show the failure toast
						// instead.
						if(json.getBoolean("Result")){
							//팝업띄우기
							alertDialog = new CommonDialogs.MessageDialog(context, theme, config.inquirySentTitle, config.inquirySentMessage, 0.85f, config.confirmText, new View.OnClickListener(){

								@Override
								public void onClick(View v) {
									if(alertDialog != null)
										alertDialog.dismiss();
									dismiss();
								}								
								
							} , stripNewlines, true);
							
							alertDialog.setCancelable(false);
							alertDialog.show();
							
														
						}
						else{
							new CustomToast(context).show(config.requestFailedToast, Toast.LENGTH_LONG, heightScale, Gravity.CENTER);						    
							return;
						}						
					}
					catch(Exception ignore){
						new CustomToast(context).show(config.requestFailedToast, Toast.LENGTH_LONG, heightScale, Gravity.CENTER);						    
						return;
					}
					
				}
				else{
					new CustomToast(context).show(config.requestFailedToast, Toast.LENGTH_LONG, heightScale, Gravity.CENTER);
				    return;
				}
			}
			
		}
		catch(Exception ignore){
			ignore.printStackTrace();
		}
	}
	
	
	@Override
	protected void onStop() {
		super.onStop();
		
		if(detailDialog != null){
			if(detailDialog.isShowing()){
				detailDialog.dismiss();
				detailDialog = null;
			}
		}
		
	}

}
