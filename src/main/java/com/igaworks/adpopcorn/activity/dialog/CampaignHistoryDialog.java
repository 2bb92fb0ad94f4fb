/*
 * Shows a dialog listing the user's completed campaigns in a three-column table of date, title and
 * reward, fetched from a remote history service. onCreate dims the window, then calls init to load
 * text, user data and the request manager, buildLayout to build the top bar, optional shadow,
 * header and list, and requestHistory to post the query while a loading dialog shows. The reply
 * comes back through onNetResponseListener into handleResponse, which refills the shared items
 * list that HistoryAdapter reads and sets the footer text. Any failed or unusable reply opens a
 * retry dialog whose confirm button sends the same request again.
 */
package com.igaworks.adpopcorn.activity.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.igaworks.adpopcorn.cores.ImageLoader;
import com.igaworks.adpopcorn.cores.ParticipationPrefs;
import com.igaworks.adpopcorn.cores.SessionManager;
import com.igaworks.adpopcorn.cores.UserInfo;
import com.igaworks.adpopcorn.cores.network.RequestManager;
import com.igaworks.adpopcorn.cores.common.DeviceScale;
import com.igaworks.adpopcorn.cores.common.OfferwallText;
import com.igaworks.adpopcorn.cores.common.TextStyler;
import com.igaworks.adpopcorn.cores.model.ApiResponse;
import com.igaworks.adpopcorn.cores.model.HistoryItem;
import com.igaworks.adpopcorn.style.OfferwallStyle;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Dialog that also acts as the network callback, so requestHistory passes this to the request
 * manager and the reply comes back to onNetResponseListener on this same object.
 */
public class CampaignHistoryDialog extends Dialog implements RequestManager.ResponseListener {
	
	/**
	 * Both scale fields come from DeviceScale, not from the constructor arguments of the same
	 * name, and multiply every base size in the layout. For example, a widthScale of 1.5 turns the
	 * 216-unit phone date column into (int)(216*1.5) = 324 pixels.
	 */
	private double widthScale;
	private double heightScale;
	private LinearLayout rootLayout;
	private ListView listView;
	private TextView emptyView;
	/**
	 * Same list object that HistoryAdapter holds, so handleResponse clears and refills it in place
	 * and the adapter sees the new rows after notifyDataSetChanged. It is null until
	 * createContentLayout runs.
	 */
	private ArrayList items;
	private HistoryAdapter adapter;
	private Context context;
	private boolean isTablet;
	/**
	 * At most one loading dialog and one retry dialog are tracked, because each show method first
	 * dismisses the current one.
	 */
	private DialogHelper.LoadingDialog loadingDialog;
	private DialogHelper.RetryDialog retryDialog;
	private UserInfo userInfo;
	private RequestManager requestManager;
	/**
	 * Applied in init as the window's full-screen flag.
	 */
	private boolean fullScreen;
	private int themeId;
	private OfferwallText strings;
	/**
	 * Chooses where requestHistory gets the usn. The first constructor leaves it false, the second
	 * sets it true.
	 */
	private boolean useCustomUsn = false;
	private String customUsn = "";
	
	/**
	 * Leaves useCustomUsn false, so the request uses the usn stored in the session's user info.
	 */
	public CampaignHistoryDialog(Context context, int themeId, boolean isTablet, OfferwallText strings, double widthScale, double heightScale, boolean fullScreen) {
		super(context, themeId);	
		this.context = context;
		this.themeId = themeId;		
		this.isTablet = isTablet;
		this.strings = strings;
		
		this.widthScale = DeviceScale.getWidthScale();
		this.heightScale = DeviceScale.getHeightScale();
		this.fullScreen = fullScreen;
		this.useCustomUsn = false;
	}
	
	/**
	 * Sets useCustomUsn, so the request sends customUsn, or the device adid when customUsn is null
	 * or empty.
	 */
	public CampaignHistoryDialog(Context context, int themeId, boolean isTablet, OfferwallText strings, double widthScale, double heightScale, boolean fullScreen, String customUsn) {
		super(context, themeId);	
		this.context = context;
		this.themeId = themeId;		
		this.isTablet = isTablet;
		this.strings = strings;
		
		this.widthScale = DeviceScale.getWidthScale();
		this.heightScale = DeviceScale.getHeightScale();
		this.fullScreen = fullScreen;
		this.customUsn = customUsn;
		this.useCustomUsn = true;
	}
	
	/**
	 * Must run before buildLayout and requestHistory: the layout reads strings, and the request
	 * needs userInfo and requestManager.
	 */
	private void init()
	{
		// Replaces the strings object passed to the constructor with the shared OfferwallText
		// instance for this context.
		strings = OfferwallText.getInstance(context);
		
		if(this.fullScreen)
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		userInfo = SessionManager.getInstance(context).getUserInfo();
		requestManager = new RequestManager(context);
	}
	
	/**
	 * Stacks the views vertically: the top bar, then the shadow only when the style's
	 * TOP_BAR_SHADOW is true, then the content layout. The content layout is created last and has
	 * a weight, so it takes the remaining height.
	 */
	private void buildLayout()
	{
		rootLayout = new LinearLayout(context);
		rootLayout.setLayoutParams( new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT ) );
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		
		rootLayout.addView(createTopBar());
		boolean isShowShadow = OfferwallStyle.getInstance().getBoolean("TOP_BAR_SHADOW");
		if(isShowShadow)
			rootLayout.addView(createShadow());
		rootLayout.addView(createContentLayout());
		
		setContentView(rootLayout);
	}
	
	/**
	 * Thin strip 5 dp high, stretched to full width, drawn under the top bar.
	 */
	private View createShadow() {
		
		ImageView shadow = new ImageView(context);
		shadow.setLayoutParams( new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, // width
				(int)DeviceScale.toPixels(context, Float.valueOf(5)) ));
		// If the image fails to load, the exception is printed and the strip is still returned
		// without its image, so the layout is built either way.
		try {
			ImageLoader.load(context, "com/igaworks/adpopcorn/res/shadow.png",
					shadow, false);
			shadow.setScaleType(ScaleType.FIT_XY);
			shadow.setBackgroundColor(Color.WHITE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return shadow;
	}
	
	/**
	 * Creates the column header row, the list and its footer, and sets the items, adapter and
	 * emptyView fields that handleResponse later uses.
	 */
	private LinearLayout createContentLayout()
	{
		LinearLayout contentLayout = new LinearLayout(context);
		// A height of 0 with weight 1 makes this block fill the space the top bar and shadow leave
		// free.
		contentLayout.setLayoutParams( new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT,
			0, 1 ) );
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setBackgroundColor(Color.WHITE);
		contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		contentLayout.setFocusable(true);
		contentLayout.setFocusableInTouchMode(true);
		// Side padding of 17 units on each side. On a phone, the columns 216+298+166 plus two
		// 5-unit gaps add up to 690 units, so the content is 724 units wide in all.
		contentLayout.setPadding((int)(17*widthScale), 0, (int)(17*widthScale), 0);
		
		// Header View
		{
			LinearLayout listHeaderLayout = new LinearLayout(context);
			LinearLayout.LayoutParams headerLayoutParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, (int)(60*heightScale));
			
			// Header widths in each branch below match the row cell widths in
			// HistoryAdapter.getView, so the header labels line up with the columns.
			headerLayoutParam.topMargin = (int)((isTablet ? 17 : 15) *heightScale);
			listHeaderLayout.setLayoutParams(headerLayoutParam);
			listHeaderLayout.setOrientation(LinearLayout.HORIZONTAL);
			listHeaderLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			
			{
				TextView dateHeaderTextView = new TextView(context);
				LinearLayout.LayoutParams dateHeaderParam;
				
				// Tablet columns are 315/556/315 units wide and phone columns are 216/298/166,
				// each times widthScale.
				if(isTablet)
				{
					dateHeaderParam = new LinearLayout.LayoutParams(
							(int)(315*widthScale), LinearLayout.LayoutParams.MATCH_PARENT);
				}
				else
				{
					dateHeaderParam = new LinearLayout.LayoutParams(
							(int)(216*widthScale), LinearLayout.LayoutParams.MATCH_PARENT);
				}
				// The 5-unit right margin on the date and title headers leaves a white gap between
				// the grey header cells.
				dateHeaderParam.rightMargin = (int)(5*widthScale);
				
				dateHeaderTextView.setLayoutParams(dateHeaderParam);
				dateHeaderTextView.setGravity(Gravity.CENTER);
				String dateHeaderMessage = strings.dateHeader;
				TextStyler.apply(dateHeaderTextView, dateHeaderMessage, 24, 0, Color.parseColor("#212529"), null, 0, 0, TruncateAt.END, false, heightScale);
				dateHeaderTextView.setBackgroundColor(Color.parseColor("#f1f3f5"));								
				listHeaderLayout.addView(dateHeaderTextView);
			}
			{
				TextView titleHeaderTextView = new TextView(context);
				LinearLayout.LayoutParams titleHeaderParam;
				if(isTablet) {
					titleHeaderParam = new LinearLayout.LayoutParams(
							(int)(556*widthScale), LinearLayout.LayoutParams.MATCH_PARENT);
				} else {
					titleHeaderParam = new LinearLayout.LayoutParams(
							(int)(298*widthScale), LinearLayout.LayoutParams.MATCH_PARENT);
				}
				titleHeaderParam.rightMargin = (int)(5*widthScale);
				
				titleHeaderTextView.setLayoutParams(titleHeaderParam);
				titleHeaderTextView.setGravity(Gravity.CENTER);
				String titleHeaderMessage = this.strings.titleHeader;
				TextStyler.apply(titleHeaderTextView, titleHeaderMessage, 24, 0, Color.parseColor("#212529"), null, 0, 0, TruncateAt.END, false, heightScale);
				titleHeaderTextView.setBackgroundColor(Color.parseColor("#f1f3f5"));								
				listHeaderLayout.addView(titleHeaderTextView);
			}
			{
				TextView rewardTextView = new TextView(context);
				LinearLayout.LayoutParams rewardParam;
				if(isTablet) {
					rewardParam = new LinearLayout.LayoutParams(
							(int)(315*widthScale), LinearLayout.LayoutParams.MATCH_PARENT);
				} else {
					rewardParam = new LinearLayout.LayoutParams(
							(int)(166*widthScale), LinearLayout.LayoutParams.MATCH_PARENT);
				}
				
				rewardTextView.setLayoutParams(rewardParam);
				rewardTextView.setGravity(Gravity.CENTER);
				String rewardMessage = this.strings.rewardHeader;
				TextStyler.apply(rewardTextView, rewardMessage, 24, 0, Color.parseColor("#212529"), null, 0, 0, TruncateAt.END, false, heightScale);
				rewardTextView.setBackgroundColor(Color.parseColor("#f1f3f5"));								
				listHeaderLayout.addView(rewardTextView);
			}
			contentLayout.addView(listHeaderLayout);
		}
		// Item List
		{
			// Starts empty, so getCount returns 0 and only the footer shows until a reply arrives.
			items = new ArrayList();
			listView = new ListView(context);
			listView.setLayoutParams( new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				0, 1 ) );
			adapter = new HistoryAdapter(context, items);
			listView.setAdapter(adapter);
			listView.setDivider(new ColorDrawable(Color.TRANSPARENT));
			listView.setDividerHeight(1);
			listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
			
			// Footer
			{
				// Footer below the last row. It has no text until handleResponse sets either the
				// empty message or the end-of-list message.
				emptyView = new TextView(context);
				AbsListView.LayoutParams emptyViewParam = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT,
						AbsListView.LayoutParams.WRAP_CONTENT);				
				emptyView.setPadding(0, (int)(32*heightScale), 0, (int)(25*heightScale));
				emptyView.setLayoutParams(emptyViewParam);
				emptyView.setGravity(Gravity.CENTER);
				
				// Because it is added as a footer, this view scrolls with the rows and always sits
				// after the last item.
				listView.addFooterView(emptyView);
			}
			contentLayout.addView(listView);
		}
		return contentLayout;
	}
	
	
	
	
	/**
	 * Height, background, title size, color and bold come from OfferwallStyle. The title is
	 * centred, and the close control is pinned to the right edge.
	 */
	private RelativeLayout createTopBar() {
		RelativeLayout topBarLayout = new RelativeLayout(context);
		// TOP_BAR_HEIGHT is taken as dp and converted to pixels. The same value sets the height of
		// the extra touch area below.
		float actionbarHeight = (float)OfferwallStyle.getInstance().getInt("TOP_BAR_HEIGHT");
		topBarLayout.setLayoutParams( new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				(int)DeviceScale.toPixels(context,
						Float.valueOf(actionbarHeight)) ));
		topBarLayout.setBackgroundColor(OfferwallStyle.getInstance().getInt("TOP_BAR_BG_COLOR"));
		
		//Title
		TextView titleTextView = new TextView(context);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT );
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		titleTextView.setLayoutParams(layoutParams);
		titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,OfferwallStyle.getInstance().getInt("TOP_BAR_TEXT_SIZE_DP"));
		titleTextView.setText(this.strings.topBarTitle);
		titleTextView.setTypeface(Typeface.DEFAULT);
		titleTextView.setTextColor(OfferwallStyle.getInstance().getInt("TOP_BAR_TEXT_COLOR"));
		// Bold is faked through the paint flag, while the typeface stays at Typeface.DEFAULT.
		if(OfferwallStyle.getInstance().getBoolean("TOP_BAR_TEXT_BOLD"))
			titleTextView.setPaintFlags(titleTextView.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
		topBarLayout.addView(titleTextView);
		
		//Close Button
		ImageView closeImageView = new ImageView(context);
		
		// A style value of -100 selects the bundled close image at 28×28 units. Any other value is
		// used as an Android drawable resource id, sized by the style's width and height in dp.
		if(OfferwallStyle.getInstance().getInt("TOP_BAR_CLOSE_BTN_RESOURCE_ID") == -100)
		{
			layoutParams = new RelativeLayout.LayoutParams(
					(int)(28*widthScale),
					(int)(28*widthScale) );
			ImageLoader.load(context, "com/igaworks/adpopcorn/res/ic_close.png",
					closeImageView, false);
		}
		else
		{
			float closeBtnWidthDp = (float)OfferwallStyle.getInstance().getInt("TOP_BAR_CLOSE_BTN_RESOURCE_WIDTH");
			float closeBtnHeightDp = (float)OfferwallStyle.getInstance().getInt("TOP_BAR_CLOSE_BTN_RESOURCE_HEIGHT");
			
			layoutParams = new RelativeLayout.LayoutParams(
					(int)DeviceScale.toPixels(context,
							Float.valueOf(closeBtnWidthDp)),
					(int)DeviceScale.toPixels(context,
							Float.valueOf(closeBtnHeightDp)) );
			closeImageView.setScaleType(ScaleType.FIT_XY);
			closeImageView.setImageResource(OfferwallStyle.getInstance().getInt("TOP_BAR_CLOSE_BTN_RESOURCE_ID"));
		}
		
		closeImageView.setOnClickListener(new View.OnClickListener() {												
			public void onClick(View v) {
				dismiss();
			}
		});
		// The margin and alignment rules are added to whichever layoutParams object the branch
		// above created.
		layoutParams.rightMargin = (int)(20*widthScale);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeImageView.setLayoutParams(layoutParams);
		closeImageView.setScaleType(ScaleType.FIT_XY);
		topBarLayout.addView(closeImageView);
		
		//Close button extra touch area
		LinearLayout closeButtonExtraTouchAreaLayout = new LinearLayout(context);
		// Transparent area 84 units wide and as high as the bar, on the right edge. It is added
		// after the icon, so it sits on top of it and catches taps near the small close image.
		layoutParams = new RelativeLayout.LayoutParams(
				(int)(84*widthScale),
				(int)DeviceScale.toPixels(context,
						Float.valueOf(actionbarHeight)));
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeButtonExtraTouchAreaLayout.setLayoutParams(layoutParams);
		// Dismisses the dialog just like the icon's own listener.
		closeButtonExtraTouchAreaLayout.setOnClickListener(new View.OnClickListener() {												
				public void onClick(View arg0) {
					dismiss();
				}
		});
		topBarLayout.addView(closeButtonExtraTouchAreaLayout);
		
		return topBarLayout;
	}
	
	
	/**
	 * List adapter that makes one row per HistoryItem in the list it shares with the dialog. It
	 * reads the dialog's isTablet and scale fields for sizing.
	 */
	private class HistoryAdapter extends BaseAdapter {
		
		/**
		 * Not a copy: this is the dialog's items list.
		 */
		private List items;
		private Context context;
		
		public HistoryAdapter(Context context, List items) {
			this.context = context;
			this.items = items;
		}

		/**
		 * Returns 0 when no list was given. Otherwise it returns the live size of the shared list.
		 */
		public int getCount() {
			if(items == null) {
				return 0; 
			}
			return items.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Builds a new row only when convertView is null. A recycled row is reused, and its three
		 * text views are found by the ids 0, 1 and 2 set below, so those ids and the views must
		 * stay in step.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout layout = null;
			
			TextView dateTextView = null;
			TextView titleTextView = null;
			TextView rewardTextView = null;
			
			// Each cell is a vertical layout holding a text view with weight 1 and a 1-pixel
			// divider under it. With heightScale 2.0, a row is (int)(50*2.0) = 100 pixels, so the
			// text gets 99 of them.
			if(convertView == null) {
				layout = new LinearLayout(context);
				AbsListView.LayoutParams listLayoutParam = 
						new AbsListView.LayoutParams(
								AbsListView.LayoutParams.MATCH_PARENT,
								(int)(50*heightScale));
				layout.setLayoutParams(listLayoutParam);
				layout.setGravity(Gravity.CENTER);
				layout.setOrientation(LinearLayout.HORIZONTAL);
				
				{
					LinearLayout dateLayout = new LinearLayout(context);
					LinearLayout.LayoutParams dateLayoutParam;
					if(isTablet)
					{
						dateLayoutParam = new LinearLayout.LayoutParams(
								(int)(315*widthScale), LinearLayout.LayoutParams.MATCH_PARENT);
					}
					else
					{
						dateLayoutParam = new LinearLayout.LayoutParams(
								(int)(216*widthScale), LinearLayout.LayoutParams.MATCH_PARENT);
					}
					dateLayoutParam.rightMargin = (int)(5*widthScale);
					
					dateLayout.setLayoutParams(dateLayoutParam);
					dateLayout.setGravity(Gravity.CENTER);
					dateLayout.setOrientation(LinearLayout.VERTICAL);
					
					dateTextView = new TextView(context);
					LinearLayout.LayoutParams dateTextViewParam;
					// The text views are narrower than their cells (284 vs 315 on tablet, 180 vs
					// 216 on phone) and centred in them, which leaves side space inside each cell.
					if(isTablet)
					{
						dateTextViewParam = new LinearLayout.LayoutParams(
								(int)(284*widthScale), 0, 1);
					}
					else
					{
						dateTextViewParam = new LinearLayout.LayoutParams(
								(int)(180*widthScale), 0, 1);
					}
					dateTextView.setLayoutParams(dateTextViewParam);	
					dateTextView.setGravity(Gravity.CENTER);
					// Id read back by findViewById(0) when this row is recycled.
					dateTextView.setId(0);
					ImageView dividerView = new ImageView(context);
					dividerView.setLayoutParams( new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, 1 ) );
					dividerView.setBackgroundColor(Color.parseColor("#dee2e6"));

					dateLayout.addView(dateTextView);
					dateLayout.addView(dividerView);
					layout.addView(dateLayout);
				}
				{
					LinearLayout titleLayout = new LinearLayout(context);					
					LinearLayout.LayoutParams titlelayoutParam;
					if(isTablet)
					{
						titlelayoutParam = new LinearLayout.LayoutParams(
								(int)(556*widthScale), LinearLayout.LayoutParams.MATCH_PARENT);
					}
					else
					{
						titlelayoutParam = new LinearLayout.LayoutParams(
								(int)(298*widthScale), LinearLayout.LayoutParams.MATCH_PARENT);
					}
					titlelayoutParam.rightMargin = (int)(5*widthScale);
					
					titleLayout.setLayoutParams(titlelayoutParam);
					titleLayout.setGravity(Gravity.CENTER);
					titleLayout.setOrientation(LinearLayout.VERTICAL);
					
					titleTextView = new TextView(context);
					LinearLayout.LayoutParams titleTextViewParam;
					if(isTablet)
					{
						titleTextViewParam = new LinearLayout.LayoutParams(
								(int)(527*widthScale), 0, 1);
					}
					else
					{
						titleTextViewParam = new LinearLayout.LayoutParams(
								(int)(260*widthScale), 0, 1);
					}
					titleTextViewParam.rightMargin = (int)(5*widthScale);

					titleTextView.setLayoutParams(titleTextViewParam);
					titleTextView.setGravity(Gravity.CENTER);
					titleTextView.setId(1);
					
					ImageView titleDividerView = new ImageView(context);
					titleDividerView.setLayoutParams( new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, 1 ) );
					titleDividerView.setBackgroundColor(Color.parseColor("#e9e9e9"));					
					titleLayout.addView(titleTextView);
					titleLayout.addView(titleDividerView);
					layout.addView(titleLayout);
				}
				{
					LinearLayout rewardLayout = new LinearLayout(context);
					LinearLayout.LayoutParams rewardLayoutParam;
					if(isTablet)
					{
						rewardLayoutParam = new LinearLayout.LayoutParams(
							(int)(315*widthScale), LinearLayout.LayoutParams.MATCH_PARENT);
					}
					else
					{
						rewardLayoutParam = new LinearLayout.LayoutParams(
								(int)(166*widthScale), LinearLayout.LayoutParams.MATCH_PARENT);
					}
					rewardLayoutParam.rightMargin = (int)(5*widthScale);					
					
					rewardLayout.setLayoutParams(rewardLayoutParam);
					rewardLayout.setGravity(Gravity.CENTER);
					rewardLayout.setOrientation(LinearLayout.VERTICAL);
					
					rewardTextView = new TextView(context);
					LinearLayout.LayoutParams rewardTextViewParam;
					if(isTablet)
					{
						rewardTextViewParam = new LinearLayout.LayoutParams(
								(int)(284*widthScale), 0, 1);
					}
					else
					{
						rewardTextViewParam = new LinearLayout.LayoutParams(
								(int)(128*widthScale), 0, 1);
					}
					rewardTextView.setLayoutParams(rewardTextViewParam);	
					rewardTextView.setGravity(Gravity.CENTER);
					rewardTextView.setId(2);
					
					ImageView rewardDividerView = new ImageView(context);
					rewardDividerView.setLayoutParams( new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, 1 ) );
					rewardDividerView.setBackgroundColor(Color.parseColor("#e9e9e9"));
					
					rewardLayout.addView(rewardTextView);
					rewardLayout.addView(rewardDividerView);
					layout.addView(rewardLayout);
				}
			} else {
				// Only safe because every row this adapter returns is the LinearLayout built
				// above.
				layout = (LinearLayout)convertView;
				dateTextView = (TextView)layout.findViewById(0);
				titleTextView = (TextView)layout.findViewById(1);
				rewardTextView = (TextView)layout.findViewById(2);
			}
			// Text is always set, on new and recycled rows alike, so a reused row never keeps the
			// previous item's values.
			TextStyler.apply(dateTextView, ((HistoryItem)items.get(position)).getDate(), 20, 0, Color.parseColor("#495057"), null, 0, 1, TruncateAt.END, false, heightScale);
			TextStyler.apply(titleTextView, ((HistoryItem)items.get(position)).getTitle(), 20, 0, Color.parseColor("#495057"), null, 0, 1, TruncateAt.END, false, heightScale);
			// The reward color comes from the style's OFFERWALL_THEME_COLOR string, passed through
			// Color.parseColor.
			TextStyler.apply(rewardTextView, ((HistoryItem)items.get(position)).getReward(), 20, 0,  Color.parseColor(OfferwallStyle.getInstance().getString("OFFERWALL_THEME_COLOR")), null, 0, 1, TruncateAt.END, false, heightScale);
			return layout;
		}
	}
	

	/**
	 * Adds FLAG_SHOW_WHEN_LOCKED only when the stored preference is true. The preference is false
	 * when it was never set.
	 */
	@Override
	public void onAttachedToWindow() {
		
		boolean bUseShowWhenLocked = ParticipationPrefs.getInstance().getBoolean(context, "adpopcorn_sdk_flag", "use_flag_show_When_locked_sp", false);
		if(bUseShowWhenLocked) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		}
	}
	
	/**
	 * Sets up the window and the views, then starts the history request. The request needs init
	 * and buildLayout to have run first.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A new LayoutParams object is applied with the dim flag and a dim amount of 0.9 set here.
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		layoutParams.dimAmount = 0.9f;
		getWindow().setAttributes(layoutParams);
		
		init();
		buildLayout();
		requestHistory();
	}
	
	
	/**
	 * Sends request type 9 to the staging or production endpoint, chosen by
	 * SessionManager.useStaging. The reply goes to onNetResponseListener on this dialog.
	 */
	private void requestHistory()
	{
		try
		{
			// The loading dialog is not cancelable. It stays up until a reply or an exception
			// calls hideLoading.
			showLoading(false);
				
			Locale locale = Locale.getDefault();	
			JSONObject requestParam = new JSONObject();
			requestParam.put("app_key", userInfo.getAppKey());
			requestParam.put("adid", userInfo.getAdid());
			requestParam.put("language", locale.getLanguage());
			// The usn is chosen in three ways. With the first constructor it is userInfo.getUsn().
			// With the second it is customUsn when that is non-empty, and otherwise, for example
			// when customUsn is "" or null, it is the adid.
			String requestUsn = "";
			if(this.useCustomUsn)
			{
				if(this.customUsn!=null && this.customUsn.length() > 0)
				{
					requestUsn = this.customUsn;
				}
				else
				{
					requestUsn = userInfo.getAdid();
				}
			}
			else
			{
				requestUsn = userInfo.getUsn();
			}
			requestParam.put("usn", requestUsn);
			
			if(SessionManager.useStaging) 
				requestManager.request(9,
						"https://api-staging.offerwall.example/ap/v3/sdk/media/MediaService.svc/campaignhistory",
						requestParam, this);
			else
				requestManager.request(9,
						"https://api.offerwall.example/ap/v3/sdk/media/MediaService.svc/campaignhistory",
						requestParam, this);
		}
		catch(Exception e)
		{
			// A failure while building or sending the request only removes the loading dialog and
			// does not open the retry dialog, so the list stays empty.
			hideLoading();
		}		
	}
	
	/**
	 * Any of these opens the retry dialog: a null or empty body, JSON that fails to parse, a
	 * missing or false Result, or a missing or null CompletedCampaigns.
	 */
	private void handleResponse(ApiResponse apiResponse)
	{
		// Called again here, though onNetResponseListener already hid it. The second call does
		// nothing because the field is null by then.
		hideLoading();
		try
		{		
			if(apiResponse != null && apiResponse.getBody() != null && apiResponse.getBody().length() > 0)
			{
				JSONObject response = null;
				
				response = new JSONObject(apiResponse.getBody());
				
				
				// getBoolean throws if Result is absent. The catch at the bottom then shows the
				// retry dialog.
				if(response.getBoolean("Result") && response.has("CompletedCampaigns") && !response.isNull("CompletedCampaigns"))
				{
					JSONArray campaignList = response.getJSONArray("CompletedCampaigns");						
					// Clearing before adding keeps a retried request from adding the same rows a
					// second time.
					if(items != null)
						items.clear();
										
					for(int i=0; i< campaignList.length(); i++)
					{
						JSONObject campaignObj = campaignList.getJSONObject(i);
						String title = "";
						String date = "";
						String reward = "";
						
						// Each missing or null field becomes an empty string, so a campaign object
						// without Title, Date or Reward still gives a row.
						if(campaignObj.has("Title") && !campaignObj.isNull("Title"))
						{
							title = campaignObj.getString("Title");									
						}
						
						if(campaignObj.has("Date") && !campaignObj.isNull("Date"))
						{
							date = campaignObj.getString("Date");									
						}
						
						if(campaignObj.has("Reward") && !campaignObj.isNull("Reward"))
						{
							reward = campaignObj.getString("Reward");	
						}
						
						HistoryItem item = new HistoryItem();
						item.setTitle(title);
						item.setDate(date);
						item.setReward(reward);
						
						// The list is only changed here, and the adapter only learns of the change
						// through notifyDataSetChanged below.
						items.add(item);
					}
					
					if(isTablet)
					{
						ArrayList list = items;
						if(list != null)
						{
							list.size();
						}
					}					
					// Tells the ListView to ask HistoryAdapter again for the count and the rows
					// from the refilled list.
					adapter.notifyDataSetChanged();

					// A successful reply with zero campaigns shows the empty message in the
					// footer. Otherwise the footer shows the end-of-list message under the rows.
					if(items != null && items.size() == 0)
					{
						TextStyler.apply(emptyView, this.strings.emptyMessage, 23, 0, Color.parseColor("#adb5bd"), null, 0, 0, TruncateAt.END, false, heightScale);
					}
					else
					{
						TextStyler.apply(emptyView, this.strings.listEndMessage, 23, 0, Color.parseColor("#adb5bd"), null, 0, 0, TruncateAt.END, false, heightScale);
					}
				}
				else
				{
					showErrorDialog();
				}
			}
			else
			{
				showErrorDialog();
			}
		}
		catch(Exception e)
		{
			hideLoading();
			showErrorDialog();
		}	
	}
	
	/**
	 * Only one loading dialog exists at a time. Showing needs context to be an Activity that is
	 * not finishing; otherwise no dialog appears, and a ClassCastException for a non-Activity
	 * context is caught and printed.
	 */
	public void showLoading(boolean isCancelable)
	{
		try
		{
			// Dismisses any loading dialog already shown so the field does not lose track of it.
			hideLoading();			
			if(!((Activity)context).isFinishing())
			{
				loadingDialog = new DialogHelper.LoadingDialog(context, DialogHelper.getTheme(context));
				
				loadingDialog.setCancelable(isCancelable);
				loadingDialog.show();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}		
	}
	
	/**
	 * Does nothing when no loading dialog is tracked, so repeated calls do no harm.
	 */
	private void hideLoading()
	{
		try
		{
			if(loadingDialog != null)
			{
				loadingDialog.dismiss();
				// Clearing the field lets the next hideLoading call skip the dismiss.
				loadingDialog = null;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}		
	}
	
	/**
	 * The retry dialog cannot be cancelled, so it closes only through one of its two buttons.
	 * Exceptions while showing it are caught and ignored.
	 */
	private void showErrorDialog()
	{
		try
		{
			// Only one retry dialog is tracked. A dialog already showing is dismissed before a new
			// one is made.
			hideErrorDialog();
			
			String title = this.strings.retryTitle;
			String message = this.strings.retryMessage;
			String confirmString = this.strings.retryButtonText;
			String cancelString = this.strings.retryCancelText;
			
			
			// 0.4f and the listeners are passed straight to RetryDialog. The first listener
			// re-sends the request, then closes the dialog. The second only closes it.
			retryDialog = new DialogHelper.RetryDialog(context, themeId, title, message, 0.4f, 
					confirmString, new View.OnClickListener()
					{
						public void onClick(View v) 
						{	
							requestHistory();
							hideErrorDialog();
						}
					}, cancelString,new View.OnClickListener()
					{
						public void onClick(View v) 
						{	
							hideErrorDialog();
						}
					}, isTablet, null);
			
			retryDialog.setCancelable(false);
			retryDialog.show();
		}
		catch(Exception ignore)
		{
		}		
	}
	
	/**
	 * Dismisses the dialog and clears the field only while it is showing.
	 */
	private void hideErrorDialog()
	{
		if(retryDialog != null && retryDialog.isShowing())
		{
			retryDialog.dismiss();
			retryDialog = null;
		}		
	}

	/**
	 * Hides the loading dialog for every reply. Only request type 9 goes on to handleResponse, and
	 * any other type is ignored. Exceptions are swallowed.
	 */
	@Override
	public void onNetResponseListener(int requestType, ApiResponse response) {
		try	{
			hideLoading();
					
			switch(requestType)
			{
			case 9:
				handleResponse(response);
				break;
			}	
		}
		catch(Exception e)
		{
		}
	}

}
