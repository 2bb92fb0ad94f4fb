/*
 * Builds and fills one row of a reward-campaign list in code. The constructor assembles a fixed
 * view tree and gives each child a small integer id. bindReward and loadIcon later find those
 * children by the same ids on the view passed in and fill them from a Campaign. All sizes are
 * design-unit counts multiplied by device scale factors, which the constructor reads once into
 * fields, so the binding methods use the same scales as the layout. The static factories create a
 * row and attach layout params that suit its parent: fixed size for swipe rows and match-parent
 * for list cells.
 */
package com.igaworks.adpopcorn.activity.list;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.igaworks.adpopcorn.activity.view.RoundedImageView;
import com.igaworks.adpopcorn.cores.ImageLoader;
import com.igaworks.adpopcorn.cores.ParticipationPrefs;
import com.igaworks.adpopcorn.cores.common.DeviceScale;
import com.igaworks.adpopcorn.cores.common.ImageDownloader;
import com.igaworks.adpopcorn.cores.common.OfferwallText;
import com.igaworks.adpopcorn.cores.common.TextStyler;
import com.igaworks.adpopcorn.cores.model.Campaign;
import com.igaworks.adpopcorn.style.OfferwallStyle;

/**
 * Root frame holding a vertical base layout, with two full-width lines stacked over it and placed
 * by top margin rather than by the layout's own flow.
 */
public class RewardItemView extends FrameLayout {
	/**
	 * Used by the constructor and by loadIcon; bindReward uses the context it is given instead.
	 */
	private Context context;
	
	/**
	 * Horizontal design units are multiplied by this, e.g. the 148-unit icon column becomes 222 px
	 * if the scale is 1.5; the result is truncated by the int cast.
	 */
	private double widthScale;
	private double heightScale;

    /**
     * Passes w = h = 0 so the constructor falls back to 618 x 163 scaled units, then wraps the
     * height; a zero topMargin leaves the params' default margin untouched.
     */
    public static RewardItemView createWithMargin(Context context, int topMargin){
        RewardItemView rewardItemView = new RewardItemView(context, false, 0, 0);
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if(topMargin != 0){
            p.topMargin = topMargin;
        }
        rewardItemView.setLayoutParams(p);
        return rewardItemView;
    }

	/**
	 * For swipe rows the size is fixed and the params class matches the parent: AbsListView params
	 * for a grid cell, LinearLayout params otherwise. Non-swipe rows ignore isGridViewCell and
	 * is7Inch and always get match-parent AbsListView params.
	 */
	public static RewardItemView create(Context context, boolean isSwipe, boolean isGridViewCell, boolean is7Inch){
		ViewGroup.LayoutParams p;
		RewardItemView rewardItemView;
		if(isSwipe){
			int w = (int)(DeviceScale.getWidthScale() * 618);
			int h = (int)(DeviceScale.getHeightScale() * 163);
			// On 7-inch devices the tablet scales replace the phone scales and the design size
			// drops from 618 x 163 to 600 x 158 units.
			if(is7Inch){
				w = (int)(DeviceScale.getTabletWidthScale() * 600);
				h = (int)(DeviceScale.getTabletHeightScale() * 158);
			}
			rewardItemView = new RewardItemView(context, isSwipe, w, h);
			if(isGridViewCell){
				p = new AbsListView.LayoutParams(w, h);
			} else {
				p = new LinearLayout.LayoutParams(w, h);
			}
		} else {
			rewardItemView = new RewardItemView(context, isSwipe, 0, 0);
			p = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		rewardItemView.setLayoutParams(p);
		return rewardItemView;
	}
	
	/**
	 * Does nothing for a null campaign; any exception during binding is printed and the row keeps
	 * whatever was set before the failure. baseView must be a tree built by the constructor,
	 * because each lookup casts by id to a fixed widget type.
	 */
	public void bindReward(View baseView, Context context, Campaign rewardInfo, boolean isSwipe) {

		if(rewardInfo != null) {
			try {

                OfferwallStyle.getInstance().getColor("OTHER_TYPE_BADGE_COLOR");
                OfferwallStyle.getInstance().getColor("OTHER_TYPE_BADGE_COLOR");

                String rewardIconUrl = rewardInfo.getIconUrl();
                String campaignTitle = rewardInfo.getTitle();
                String campaignDesc = rewardInfo.getDescription();
                int itemType = rewardInfo.getType();
                String pkgName = rewardInfo.getPackageName();
                int badgeType = rewardInfo.getBadgeType();

                // Source of the already-participated and already-completed labels used below.
                OfferwallText offerwallText = OfferwallText.getInstance(context);

                //Get base layout
                //	0. Base
                //	| 1. Reward icon
                //	| 2. Play icon
                //	| 3. LLayout0			(weight = 1)
                //	| | 4. Reward Text View
                // 	| | LLayout 1 		(Price, sentence)
                //	| | |	 10. Price
                //	| | | 5. Sentence		(weight = 1) (width = 0)
                //	| 6. LLayout 2
                // 	| | 7. Participate Text View
                //	| 9. BadgeIcon ImageView

                LinearLayout base = (LinearLayout) baseView.findViewById(0);
                // These ids match the constructor: 0 is the horizontal row, 3 the text column, 4
                // the title, 5 the sentence, 7 the terms box, 9 the badge, 10 the price, 11 the
                // color line and 12 the lower spacer.
                RoundedImageView rewardIconImageView = (RoundedImageView) baseView.findViewById(1);
                ImageView playIconImageView = (ImageView) baseView.findViewById(2);
                LinearLayout layout0 = (LinearLayout) baseView.findViewById(3);
                TextView rewardTextView = (TextView) baseView.findViewById(4);
                TextView sentenceTextView = (TextView) baseView.findViewById(5);
                TextView termsTextView = (TextView) baseView.findViewById(7);
                ImageView badgeIcon = (ImageView) baseView.findViewById(9);
                TextView priceTextView = (TextView) baseView.findViewById(10);
                ImageView listGroupColorLine = (ImageView) baseView.findViewById(11);
                ImageView spaceLine = (ImageView) baseView.findViewById(12);

                // setting participateTextView's background
                int[] gradation5 = {-1, -1};
                // Two equal white stops give a solid white fill with a 1 px line-color border and
                // corners of 20 scaled units; used when a description is shown.
                GradientDrawable participate_background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradation5);
                participate_background.setShape(GradientDrawable.RECTANGLE);
                participate_background.setCornerRadius((int)(20 * widthScale));
                participate_background.setGradientType(GradientDrawable.LINEAR_GRADIENT);
                participate_background.setStroke(1, Color.parseColor(OfferwallStyle.getInstance().getColorCode("REWARD_VIEW_LINE_COLOR")));

                //Participated status
                int[] gradation6 = {OfferwallStyle.getInstance().getColor("REWARD_VIEW_LINE_COLOR"), OfferwallStyle.getInstance().getColor("REWARD_VIEW_LINE_COLOR")};
                // Filled with the line color itself, so the participated label sits on a solid
                // chip.
                GradientDrawable checked_background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradation6);
                checked_background.setShape(GradientDrawable.RECTANGLE);
                checked_background.setCornerRadius((int)(20 * widthScale));
                checked_background.setGradientType(GradientDrawable.LINEAR_GRADIENT);
                checked_background.setStroke(1, Color.parseColor(OfferwallStyle.getInstance().getColorCode("REWARD_VIEW_LINE_COLOR")));

                // Only item types 7, 23 and 25 can set this; every other type shows the
                // description or an empty box.
                boolean isParticipated = false;
                String alreadyParticipatedString = "";
                String priceString;

                // Price color, chip color and price text all follow from the item type alone.
                int priceTextColor = TextStyler.getPriceTextColor(itemType);
                int pricetextBackground = TextStyler.getPriceBackgroundColor(itemType);
                priceString = TextStyler.getPriceText(offerwallText, itemType);

                int[] priceGradation = {pricetextBackground, pricetextBackground};
                GradientDrawable priceTextView_background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, priceGradation);
                priceTextView_background.setShape(GradientDrawable.RECTANGLE);
                priceTextView_background.setCornerRadius((int)(18 * heightScale));
                priceTextView_background.setGradientType(GradientDrawable.LINEAR_GRADIENT);
                // White 1 px border around the price chip, with corners of 18 height-scaled units.
                priceTextView_background.setStroke(1, Color.parseColor("#ffffff"));

                // set Img Source...
                ImageDownloader.download(context, rewardIconUrl, rewardIconImageView, (int) (128 * widthScale), (int) (128 * widthScale), null);

                layout0.setBackgroundColor(Color.TRANSPARENT);
                base.setBackgroundColor(Color.parseColor("#ffffff"));

                int titleTextColor = Color.parseColor("#495057");

                // Title at 27 design units, at most 2 lines, ellipsized at the end, with
                // heightScale passed through to the styler.
                TextStyler.applyText(rewardTextView, campaignTitle, 27, Typeface.NORMAL,
                        titleTextColor, null, Color.TRANSPARENT, 2,
                        TruncateAt.END, true, heightScale);

                // The sentence view is hidden for every campaign.
                sentenceTextView.setVisibility(View.GONE);

                // Types 16, 26 and 27 show the play overlay; both branches set visibility, so the
                // result does not depend on the view's earlier state.
                if(itemType == 16 || itemType == 26 || itemType == 27){
                    playIconImageView.setVisibility(View.VISIBLE);
                    ImageLoader.loadAsset(context, "com/igaworks/adpopcorn/res/ic_play.png", playIconImageView, false);
                } else {
                    playIconImageView.setVisibility(View.GONE);
                }

                // The participation flag is read under the campaign's package name and defaults to
                // false; types 7 and 23 show the participated text.
                if(itemType == 7 || itemType == 23){
                    isParticipated = ParticipationPrefs.getInstance().getBoolean(context, "participateFlag", pkgName, false);
                    if(isParticipated) {
                        alreadyParticipatedString = offerwallText.alreadyParticipatedText;
                    }
                }
                // Type 25 uses the completed text instead.
                if(itemType == 25){
                    isParticipated = ParticipationPrefs.getInstance().getBoolean(context, "participateFlag", pkgName, false);
                    if(isParticipated) {
                        alreadyParticipatedString = offerwallText.alreadyCompletedText;
                    }
                }

                // Padding the label with a space on each side keeps it off the rounded edges of
                // the chip.
                if(isParticipated){
                    alreadyParticipatedString = " " + alreadyParticipatedString + " ";
                    TextStyler.applyText(termsTextView, alreadyParticipatedString, 28, Typeface.NORMAL,
                            Color.parseColor(OfferwallStyle.getInstance().getColorCode("REWARD_VIEW_CHECKED_TEXT_COLOR")), null, Color.TRANSPARENT, 1, TruncateAt.END,
                            true, heightScale);
                    termsTextView.setBackgroundDrawable(checked_background);
                } else if(campaignDesc != null && campaignDesc.length() != 0){
                    // Longer descriptions get smaller text to fit the 142-unit box: 9 or more
                    // characters give 20, 7 or 8 give 24, anything shorter gives 28. For example,
                    // a 7-character description is drawn at 24.
                    int descSize = campaignDesc.length() >= 9 ? 20 : campaignDesc.length() >= 7 ? 24 : 28;
                    TextStyler.applyText(termsTextView, campaignDesc, descSize, Typeface.NORMAL,
                            Color.parseColor(OfferwallStyle.getInstance().getColorCode("REWARD_VIEW_TEXT_COLOR")), null, Color.TRANSPARENT, 1, TruncateAt.END,
                            true, heightScale);
                    termsTextView.setBackgroundDrawable(participate_background);
                } else {
                    TextStyler.applyText(termsTextView, "", 24, Typeface.NORMAL,
                            Color.parseColor(OfferwallStyle.getInstance().getColorCode("REWARD_VIEW_CHECKED_TEXT_COLOR")), null, Color.TRANSPARENT, 1, TruncateAt.END,
                            true, heightScale);
                    termsTextView.setBackgroundDrawable(null);
                }

                //if price string is too long, make text size smallest size
                TextStyler.applyText(priceTextView, priceString, 23, Typeface.NORMAL,
                        priceTextColor, null, Color.TRANSPARENT, 1, TruncateAt.END,
                        false, heightScale);
                // Runs after applyText so it overrides that size: a price of 10 or more characters
                // drops to 18 height-scaled px, since unit 0 is raw pixels.
                if(priceString != null && priceString.length() > 9){
                    priceTextView.setTextSize(0, (int) (18 * heightScale));
                }
                priceTextView.setBackgroundDrawable(priceTextView_background);

                // The theme color line, hidden by the constructor, is shown on every bound row.
                listGroupColorLine.setVisibility(View.VISIBLE);

                // Both branches hide the spacer. For swipe rows the line is re-placed 6 units tall
                // at 163 units, directly under the 163-unit base layout.
                if(isSwipe){
                    spaceLine.setVisibility(View.GONE);
                    FrameLayout.LayoutParams s = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int)(6 * heightScale));
                    s.topMargin =(int)(163 * heightScale);
                    listGroupColorLine.setLayoutParams(s);
                } else {
                    spaceLine.setVisibility(View.GONE);
                    FrameLayout.LayoutParams s = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int)(16 * heightScale));
                    s.topMargin =(int)(169 * heightScale);
                }

                //set badge icon and image
                if(badgeType == 1){
                    badgeIcon.setVisibility(View.VISIBLE);
                    ImageLoader.loadAsset(context, "com/igaworks/adpopcorn/res/badge_new.png", badgeIcon, false);
                }else if(badgeType == 2){
                    badgeIcon.setVisibility(View.VISIBLE);
                    ImageLoader.loadAsset(context, "com/igaworks/adpopcorn/res/badge_hot.png", badgeIcon, false);
                }else if(badgeType == 3){
                    badgeIcon.setVisibility(View.VISIBLE);
                    ImageLoader.loadAsset(context, "com/igaworks/adpopcorn/res/badge_end.png", badgeIcon, false);
                }else{
                    badgeIcon.setVisibility(View.GONE);
                }

				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Reloads only the icon, using the stored context and the same 128-unit size as bindReward; a
	 * null campaign is ignored and errors are printed.
	 */
	public void loadIcon(View baseView, Campaign rewardInfo){
		if(rewardInfo != null) {
			try{
				String rewardIconUrl = rewardInfo.getIconUrl();
				RoundedImageView rewardIconImageView = (RoundedImageView) baseView.findViewById(1);
				
				ImageDownloader.download(context, rewardIconUrl, rewardIconImageView, (int) (128 * widthScale), (int) (128 * widthScale), null);
				
			} catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Zero w or h falls back to 618 or 163 scaled units. Swipe rows size the base layout from w
	 * and h, while list rows use match-parent width and always 163 scaled units of height.
	 */
	public RewardItemView(Context context,  boolean isSwipe, int w, int h) {
		super(context);
		
		this.context = context;
		
		widthScale = DeviceScale.getWidthScale();
		heightScale = DeviceScale.getHeightScale();
		
		int w_count = 618;
		int h_count = 163;
		
		if(w == 0){
			w = (int) (widthScale * w_count);
		}
		if(h == 0){
			h = (int)(heightScale * h_count);
		}
		LinearLayout baseLayout = new LinearLayout(this.context);
		FrameLayout.LayoutParams p;
		if(isSwipe){
			p = new FrameLayout.LayoutParams(w, h);
			p.gravity = Gravity.TOP;
		} else {
			p = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (h_count * heightScale));
		}
		baseLayout.setLayoutParams(p);
		baseLayout.setOrientation(LinearLayout.VERTICAL);
		// Id 14 is not looked up by the binding methods.
		baseLayout.setId(14);
		
		LinearLayout layout1 = new LinearLayout(this.context);
		LinearLayout.LayoutParams layout1LayoutParams;
		if(isSwipe){
			// The row is 2 units shorter than the base so the divider below fits; for list rows
			// that is 161 of the 163 units.
			layout1LayoutParams = new LinearLayout.LayoutParams(w, h - (int)(2 * heightScale));
		} else {
			layout1LayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)((h_count - 2) * heightScale));
		}
		layout1.setLayoutParams(layout1LayoutParams);
		layout1.setOrientation(LinearLayout.HORIZONTAL/*축 잡기*/);
		layout1.setGravity(Gravity.CENTER_VERTICAL);
		layout1.setId(0);
		
		FrameLayout imageContainer = new FrameLayout(this.context);
		// The icon column is 148 units wide; in swipe mode its height follows h, which can differ
		// from 163 units on tablets.
		LinearLayout.LayoutParams imageContainerLayoutParams = new LinearLayout.LayoutParams((int)(148 * widthScale), isSwipe ? h : (int) (h_count * heightScale));
		if(isSwipe){
			imageContainerLayoutParams.rightMargin = (int)(22 * widthScale);
		} else {
			imageContainerLayoutParams.rightMargin = (int)(24 * widthScale);
		}
		imageContainer.setLayoutParams(imageContainerLayoutParams);
		
		RoundedImageView rewardIconImageView = new RoundedImageView(this.context, (int)(20 * widthScale));
		// The icon is 124 units square (148 minus 24) and its 24-unit left margin takes up the
		// rest of the column's width.
		FrameLayout.LayoutParams rewardIconImageViewLayoutParam = new FrameLayout.LayoutParams((int)((148 - 24) * widthScale), (int)((148 - 24) * widthScale));
		
		rewardIconImageViewLayoutParam.leftMargin = (int)(24 * widthScale);
		rewardIconImageViewLayoutParam.gravity = Gravity.CENTER_VERTICAL;
		rewardIconImageView.setLayoutParams(rewardIconImageViewLayoutParam);
		rewardIconImageView.setId(1);
		
		imageContainer.addView(rewardIconImageView);
		
		//Create a Play Button ImageView
		ImageView playBtnImageView = new ImageView(this.context);
		// The play overlay is 74 units square at a left margin of 48, close to centred over the
		// icon: 24 + (124 - 74) / 2 = 49.
		FrameLayout.LayoutParams playBtnImageViewLayoutParam = new FrameLayout.LayoutParams((int)(74 * widthScale), (int) (74 * widthScale));
		playBtnImageViewLayoutParam.leftMargin = (int) (48 * widthScale);
		playBtnImageViewLayoutParam.gravity = Gravity.CENTER_VERTICAL;
		playBtnImageView.setLayoutParams(playBtnImageViewLayoutParam);	
		playBtnImageView.setId(2);
		imageContainer.addView(playBtnImageView);
		
		
		// The badge is 80 units square at the top-left of the column and is added last, so it
		// draws over the icon and the play overlay.
		ImageView badgeIcon = new ImageView(this.context); //Badge icon
		FrameLayout.LayoutParams badgeIconLayoutParams = new FrameLayout.LayoutParams((int)(80 * widthScale), (int)(80 * heightScale));
		badgeIconLayoutParams.gravity = Gravity.LEFT;
		badgeIcon.setLayoutParams(badgeIconLayoutParams);
		badgeIcon.setId(9);
		imageContainer.addView(badgeIcon);
		
		layout1.addView(imageContainer);
		
		LinearLayout layout2 = new LinearLayout(this.context);
		// Zero width with weight 1 gives this column whatever width the icon column and the terms
		// column leave.
		LinearLayout.LayoutParams layout2LayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
		layout2.setLayoutParams(layout2LayoutParams);
		layout2.setOrientation(LinearLayout.VERTICAL);
		layout2.setGravity(Gravity.CENTER_VERTICAL);
		layout2.setId(3);
		
		TextView rewardTextView = new TextView(this.context);
		LinearLayout.LayoutParams rewardTextViewLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		rewardTextViewLayoutParams.bottomMargin = (int) (10 * heightScale);
		rewardTextView.setLayoutParams(rewardTextViewLayoutParams);
		rewardTextView.setId(4);
		rewardTextView.setMaxLines(2);
		// The title's glyphs are drawn 10% narrower so more of the title fits in its two lines.
		rewardTextView.setTextScaleX(0.9f);
		layout2.addView(rewardTextView);
		LinearLayout layout2Ext = new LinearLayout(this.context);
		LinearLayout.LayoutParams layout2ExtParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layout2Ext.setLayoutParams(layout2ExtParam);
		layout2Ext.setOrientation(LinearLayout.HORIZONTAL);
		layout2Ext.setGravity(Gravity.CENTER_VERTICAL);
		TextView priceTextView = new TextView(this.context);
		// The price chip has a fixed 110 x 40 size, so long prices rely on ellipsizing and the
		// smaller size set in bindReward.
		LinearLayout.LayoutParams priceTextViewLayoutParam = new LinearLayout.LayoutParams((int)(110 * widthScale), (int)(40 * heightScale));
		priceTextViewLayoutParam.rightMargin = (int) (10 * widthScale);
		priceTextView.setLayoutParams(priceTextViewLayoutParam);
		priceTextView.setId(10);
		priceTextView.setSingleLine();
		priceTextView.setIncludeFontPadding(false);
		priceTextView.setGravity(Gravity.CENTER);
		layout2Ext.addView(priceTextView);
		
		TextView rewardingAdsTextView = new TextView(this.context);
		// The sentence takes the rest of the line beside the price chip.
		LinearLayout.LayoutParams rewardingAdsTextViewLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
		rewardingAdsTextView.setLayoutParams(rewardingAdsTextViewLayoutParams);
		rewardingAdsTextView.setId(5);
		rewardingAdsTextView.setIncludeFontPadding(false);
		rewardingAdsTextView.setMaxLines(2);
		layout2Ext.addView(rewardingAdsTextView);
		layout2.addView(layout2Ext);
		
		layout1.addView(layout2);
		
		
		LinearLayout layout3 = new LinearLayout(this.context);
		// The terms column is 142 units wide, with a right margin of 19 units for swipe rows and
		// 28 otherwise.
		LinearLayout.LayoutParams layout3LayoutParams = new LinearLayout.LayoutParams((int)(142 * widthScale), LayoutParams.WRAP_CONTENT);
		layout3LayoutParams.leftMargin = (int)(15 * widthScale);
		layout3LayoutParams.rightMargin = (int)((isSwipe? 19 : 28) * widthScale);
		layout3.setLayoutParams(layout3LayoutParams);
		layout3.setOrientation(LinearLayout.VERTICAL);
		layout3.setGravity(Gravity.CENTER_VERTICAL);
		layout3.setId(6);
		
		
		TextView termsTextView = new TextView(this.context);
		// The terms box is 142 x 64 units with centred text; bindReward chooses its text and
		// background.
		LinearLayout.LayoutParams termsTextViewLayoutParams = new LinearLayout.LayoutParams((int)(142 * widthScale), (int)(64 * heightScale));
		termsTextView.setLayoutParams(termsTextViewLayoutParams);
		termsTextView.setId(7);
		termsTextView.setGravity(Gravity.CENTER);

		layout3.addView(termsTextView);
		
		layout1.addView(layout3);
		
		baseLayout.addView(layout1);
		
		
		// A 2-unit light grey divider under the row, filling the height that layout1 leaves free;
		// its id 13 is not looked up.
		ImageView spaceLine1 = new ImageView(this.context);
		LinearLayout.LayoutParams spaceLine1Param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)(2 * heightScale));
		spaceLine1.setLayoutParams(spaceLine1Param);
		spaceLine1.setBackgroundColor(Color.parseColor("#eeeeee"));
		spaceLine1.setId(13);
		baseLayout.addView(spaceLine1);
		
		
		addView(baseLayout);
		
		// As a direct child of the frame, this line is placed by its top margin; 163 units is the
		// bottom edge of the 161-unit row plus the 2-unit divider. It stays hidden until
		// bindReward runs.
		ImageView listGroupColorLine = new ImageView(this.context);
		FrameLayout.LayoutParams colorLinePara = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int)(6 * heightScale));
		colorLinePara.topMargin =(int)(163 * heightScale);
		listGroupColorLine.setLayoutParams(colorLinePara);
		listGroupColorLine.setBackgroundColor(Color.parseColor(OfferwallStyle.getInstance().getColorCode("OFFERWALL_THEME_COLOR")));
		listGroupColorLine.setVisibility(View.GONE);
		listGroupColorLine.setId(11);
		
		// This spacer starts at 169 units, just below the 6-unit color line, and bindReward keeps
		// it hidden.
		ImageView spaceLine2 = new ImageView(this.context);
		FrameLayout.LayoutParams spaceLine2Para = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int)(16 * heightScale));
		spaceLine2Para.topMargin =(int)(169 * heightScale);
		spaceLine2.setLayoutParams(spaceLine2Para);
		spaceLine2.setBackgroundColor(Color.parseColor("#eeeeee"));
		spaceLine2.setVisibility(View.GONE);
		spaceLine2.setId(12);
		
		// Both lines are added after the base layout, so they draw on top of it.
		addView(listGroupColorLine);
		addView(spaceLine2);
	}

}
