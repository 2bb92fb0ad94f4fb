/*
 * Supplies the rows of an Android list of Campaign objects, one row per campaign. getView chooses
 * one of two ways to build a row, based on APCustomOfferwallLayout.layoutResId. When it is zero,
 * the row comes from RewardItemView.create and its child views are found by fixed ids. Otherwise
 * the configured layout is inflated, and only the children whose resource-id fields are nonzero
 * are bound. Each row is also recorded as a weak reference so that recycle() can release them
 * later; recycle sets that list to null and getView adds to it unchecked, so recycle has to follow
 * the last getView call.
 */
package com.igaworks.adpopcorn.activity.list;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.igaworks.adpopcorn.activity.view.CampaignIconView;
import com.igaworks.adpopcorn.cores.ImageLoader;
import com.igaworks.adpopcorn.cores.ParticipationPrefs;
import com.igaworks.adpopcorn.cores.common.DeviceScale;
import com.igaworks.adpopcorn.cores.common.ImageDownloader;
import com.igaworks.adpopcorn.cores.common.OfferwallText;
import com.igaworks.adpopcorn.cores.common.TextStyler;
import com.igaworks.adpopcorn.cores.model.Campaign;
import com.igaworks.adpopcorn.style.APCustomOfferwallLayout;
import com.igaworks.adpopcorn.style.OfferwallStyle;
import com.igaworks.util.RecycleUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;


public class OfferwallAdapter extends BaseAdapter {
	/**
	 * Caches a row's child views so a reused row skips the findViewById lookups; it is stored as
	 * the row's tag. position is written only when the holder is created, so on a reused row it
	 * still holds the index of the first bind.
	 */
	public class ViewHolder {

		public LinearLayout background;
		public ImageView campaignIcon;
		public CampaignIconView iconView;
		public LinearLayout typeContainer;
		public TextView titleText;
		public TextView scheduleText;
		public LinearLayout infoContainer;
		public TextView rewardText;
		public ImageView badgeIcon;
		public TextView partiTypeText;
		public TextView conditionText;
		public ImageView firstItemIcon;
		public ImageView spareIcon;
		public ImageView divider;
		public ImageView videoIcon;
		public LinearLayout footer;
		public int position;
	}


	/**
	 * Weak references let recycle() reach the rows without keeping them alive. getView appends on
	 * every call, including for reused rows, so the same view can be listed more than once.
	 */
	private List<WeakReference<View>> viewRefs = new ArrayList<WeakReference<View>>();

	private Context context;
	/**
	 * A raw list whose elements getView casts to Campaign; a null list makes getCount report zero
	 * rows.
	 */
	private List campaigns;
	private OfferwallText labels;
	/**
	 * When true, the first-item icon is never shown, and the flag is also passed on to
	 * RewardItemView.create.
	 */
	private boolean multiSelect;
	private boolean compactLayout;
	/**
	 * Read once in the constructor. Density scales corner radii and the icon download size, and
	 * textScale scales text sizes and the radii of the drawables that wrap text.
	 */
	private double density;
	private double textScale;
	/**
	 * These four drawables are created once and set as backgrounds on many rows, so one instance
	 * is shared by every row that shows it.
	 */
	private GradientDrawable rewardBackground;
	private GradientDrawable checkedRewardBackground;
	private GradientDrawable comingSoonBadgeBackground;
	private GradientDrawable comingSoonRewardBackground;
	public OfferwallAdapter(Context context, List campaigns, OfferwallText labels, boolean multiSelect, boolean compactLayout) {
		this.context = context;
		this.compactLayout = compactLayout;
		this.campaigns = campaigns;
		this.labels = labels;
		this.multiSelect = multiSelect;
		density = DeviceScale.getDensity();
		textScale = DeviceScale.getTextScale();
		// A white rounded rectangle (shape 0 is GradientDrawable.RECTANGLE) outlined in
		// REWARD_VIEW_LINE_COLOR; at density 2.0 the corner radius is (int)(2.0*20) = 40 px.
		rewardBackground = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] {0xffffffff, 0xffffffff});
		rewardBackground.setShape(0);
		rewardBackground.setCornerRadius((int)(density * 20D));
		rewardBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		rewardBackground.setStroke(2, Color.parseColor(OfferwallStyle.getInstance().getColorString("REWARD_VIEW_LINE_COLOR")));

		// Filled with the line color itself, so the participated label sits on a solid band
		// instead of a white one.
		checkedRewardBackground = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] {OfferwallStyle.getInstance().getColor("REWARD_VIEW_LINE_COLOR"), OfferwallStyle.getInstance().getColor("REWARD_VIEW_LINE_COLOR")});
		checkedRewardBackground.setShape(0);
		checkedRewardBackground.setCornerRadius((int)(density * 20D));
		checkedRewardBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		checkedRewardBackground.setStroke(2, Color.parseColor(OfferwallStyle.getInstance().getColorString("REWARD_VIEW_LINE_COLOR")));

		// new int[2] holds two zero colors, that is, fully transparent ARGB, so only the outline
		// shows; its radius follows textScale because it wraps the type label text.
		comingSoonBadgeBackground = new GradientDrawable(Orientation.TOP_BOTTOM, new int[2]);
		comingSoonBadgeBackground.setShape(0);
		comingSoonBadgeBackground.setCornerRadius((int)(textScale * 20D));
		comingSoonBadgeBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		comingSoonBadgeBackground.setStroke(1, Color.parseColor(OfferwallStyle.getInstance().getColorString("COMING_SOON_BADGE_LINE_COLOR")));

		comingSoonRewardBackground = new GradientDrawable(Orientation.TOP_BOTTOM, new int[2]);
		comingSoonRewardBackground.setShape(0);
		comingSoonRewardBackground.setCornerRadius((int)(density * 20D));
		comingSoonRewardBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		comingSoonRewardBackground.setStroke(2, Color.parseColor(OfferwallStyle.getInstance().getColorString("REWARD_VIEW_LINE_COLOR")));
	}


	/**
	 * Passes each referenced row to RecycleUtils.recursiveRecycle, then clears the list and sets
	 * it to null once the iterator is exhausted. An exception from any row ends the pass silently
	 * and leaves the list uncleared.
	 */
	public void recycle()
	{
		try
		{
			if(this.viewRefs == null)
			{
				return;
			}
			
			 Iterator localIterator = this.viewRefs.iterator();
			 
			 while (true)
			 {
				 if (!localIterator.hasNext())
				 {
					 this.viewRefs.clear();
					 this.viewRefs = null;
					 break;
				 }
				 RecycleUtils.recursiveRecycle((View)((WeakReference)localIterator.next()).get());
			 }
				 	
		}
		catch(Exception e)
		{
			
		}
		
	}
	
	public int getCount() {
		if(campaigns == null)
			return 0;
		else
			return campaigns.size();
	}

	/**
	 * Items and ids are not exposed through the adapter: every position yields null and 0.
	 */
	public Object getItem(int i) {
		return null;
	}

	public long getItemId(int i) {
		return 0L;
	}

	/**
	 * Binds campaigns.get(position) onto a new or recycled row. Because rows are reused, every
	 * visibility, text and background that can differ between campaigns is set on both sides of
	 * each condition.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

				ViewHolder holder = null;
				Campaign campaign = (Campaign)campaigns.get(position);
				String imgUrl = campaign.getIconUrl();
				String title = campaign.getTitle();
				String reward = campaign.getReward();
				int type = campaign.getType();
				String pID = campaign.getId();
				
				int badgeType = campaign.getBadgeType();

				int typeTextColor = TextStyler.getTypeTextColor(type);
				int typeBGColor = TextStyler.getTypeBackgroundColor(type);
				String typeName = TextStyler.getTypeName(labels, type);
				
				boolean comingSoon = campaign.isComingSoon();
				int comingSoonType = campaign.getComingSoonType();
				String schedule = campaign.getSchedule();

				// The type-label background is built on every call from the same color twice,
				// giving a flat fill, with a corner radius of 18*textScale.
				int arr[] = new int[2];
				arr[0] = typeBGColor;
				arr[1] = typeBGColor;

				GradientDrawable typeBackground = null;
				typeBackground = new GradientDrawable(Orientation.TOP_BOTTOM, arr);
				typeBackground.setShape(0);
				typeBackground.setCornerRadius((int)(textScale * 18D)); 
				typeBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
				typeBackground.setStroke(1, Color.parseColor("#ffffff"));
				
				// A zero layoutResId selects the built-in row; any other value selects the custom
				// inflated layout in the else branch.
				if (APCustomOfferwallLayout.layoutResId == 0) {
					if (convertView == null)
					{
						holder = new ViewHolder();
						convertView = RewardItemView.create(context, multiSelect, true, compactLayout);
						// ids assigned to the child views of the built item view
						holder.background = (LinearLayout) convertView.findViewById(0);
						holder.iconView = (CampaignIconView) convertView.findViewById(1);
						holder.videoIcon = (ImageView) convertView.findViewById(2);
						holder.typeContainer = (LinearLayout) convertView.findViewById(3);
						holder.titleText = (TextView) convertView.findViewById(4);
						holder.scheduleText = (TextView) convertView.findViewById(5);
						holder.infoContainer = (LinearLayout) convertView.findViewById(6);
						holder.rewardText = (TextView) convertView.findViewById(7);
						holder.badgeIcon = (ImageView) convertView.findViewById(9);
						holder.partiTypeText = (TextView) convertView.findViewById(10);
						holder.firstItemIcon = (ImageView) convertView.findViewById(11);
						holder.spareIcon = (ImageView) convertView.findViewById(12);
						holder.divider = (ImageView) convertView.findViewById(13);
						holder.footer = (LinearLayout) convertView.findViewById(14);
						holder.position = position;
						convertView.setTag(holder);
					}
					else
					{
						holder = (ViewHolder) convertView.getTag();
					}
					
					// The first-item icon shows only for position 0 when the campaign is
					// highlighted and multi-select is off. Both branches hide spareIcon and set
					// firstItemIcon explicitly, so a reused row never keeps an earlier row's
					// state.
					if(position == 0 && campaign.isHighlighted() && !multiSelect)
					{
						holder.firstItemIcon.setVisibility(View.VISIBLE);
						holder.spareIcon.setVisibility(View.GONE);
					}
					else
					{
						holder.firstItemIcon.setVisibility(View.GONE);
						holder.spareIcon.setVisibility(View.GONE);
					}

					holder.typeContainer.setBackgroundColor(Color.TRANSPARENT);
					// Coming-soon rows get a translucent black (#1a000000, alpha 0x1a of 0xff)
					// over the row; all other rows are reset to white.
					holder.background.setBackgroundColor(comingSoon?
							Color.parseColor("#1a000000"):Color.parseColor("#ffffff"));
					
					// Only campaign types 16, 26 and 27 show the play icon.
					if(type == 16 || type == 26 || type == 27) {
						holder.videoIcon.setVisibility(View.VISIBLE);
						ImageLoader.loadAsset(context, "com/igaworks/adpopcorn/res/ic_play.png", holder.videoIcon, false);
					} else {
						holder.videoIcon.setVisibility(View.GONE);
					}
					
					boolean isParti = false;
					String pTypeText = "";

					// For types 7 and 23, and separately type 25, the participateFlag preference
					// keyed by the campaign id decides whether the participated label replaces the
					// reward. The two groups use different labels, and every other type counts as
					// not participated.
					if(type == 7 || type == 23) {
						isParti = ParticipationPrefs.getInstance().getBoolean(context, "participateFlag", pID, false);

						if(isParti) pTypeText = labels.participatedLabel;
					}

					if(type == 25) {
						isParti = ParticipationPrefs.getInstance().getBoolean(context, "participateFlag", pID, false);

						if(isParti) pTypeText = labels.participatedLabelAlt;
					}

					// Order of precedence: participated label (padded with a space on each side)
					// on the solid background, then an empty reward with no background, then the
					// reward itself.
					if(isParti) {
						TextStyler.applyStyle( holder.rewardText, " "+pTypeText+" ", 28, 0, Color.parseColor(OfferwallStyle.getInstance().getColorString("REWARD_VIEW_CHECKED_TEXT_COLOR")), null, 0, 0, TruncateAt.END, true, textScale);
						holder.rewardText.setBackgroundDrawable(checkedRewardBackground);
					}
					else if(reward == null || reward.length() == 0) {
						TextStyler.applyStyle(holder.rewardText, "", 24, 0, Color.parseColor(OfferwallStyle.getInstance().getColorString("REWARD_VIEW_CHECKED_TEXT_COLOR")), null, 0, 1, TruncateAt.END, true, textScale);
						holder.rewardText.setBackgroundDrawable(null);
					}
					else {
						// Longer rewards get smaller text: a 4-character reward stays at 28, a 7
						// or 8 character one drops to 24, and 9 or more characters drop to 20,
						// each then scaled by textScale inside applyStyle.
						int size = 28;
						if(reward.length() >= 9) size = 20;
						else if(reward.length() >= 7) size = 24;
						TextStyler.applyStyle( holder.rewardText, reward, size, 0, Color.parseColor(OfferwallStyle.getInstance().getColorString("REWARD_VIEW_TEXT_COLOR")), null, 0, 0, TruncateAt.END, true, textScale);
						holder.rewardText.setBackgroundDrawable(rewardBackground);
					}
					
					TextStyler.applyStyle(holder.titleText, title, 27, 0, Color.parseColor("#495057"), null, 0, 2, TruncateAt.END, true, textScale);

					if(!comingSoon){
						// The size override below has to come after applyStyle or it would be
						// replaced; a type name longer than 9 characters is set to
						// (int)(18*textScale) px, e.g. 27 px at textScale 1.5.
						TextStyler.applyStyle(holder.partiTypeText, typeName, 23, 0, typeTextColor, null, 0, 1, TruncateAt.END, false, textScale);
						if (null != typeName)
						{
							if (typeName.length() > 9)
							{
								holder.partiTypeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (18D * textScale));
							}
						}
						holder.partiTypeText.setBackgroundDrawable(typeBackground);
	
						holder.scheduleText.setVisibility(View.GONE);
						holder.divider.setBackgroundColor(Color.parseColor("#eeeeee"));
						
						holder.iconView.clearColorFilter();
					} else {
						// A comingSoonType of 1 picks comingSoonLabel and any other value picks
						// comingSoonLabelAlt. The reward background set earlier is then replaced
						// here, so this block must stay after the reward block.
						TextStyler.applyStyle(holder.partiTypeText, (1==comingSoonType)?labels.comingSoonLabel:labels.comingSoonLabelAlt, 23, 0, Color.parseColor(OfferwallStyle.getInstance().getColorString("COMING_SOON_BADGE_TEXT_COLOR")), null, 0, 1, TruncateAt.END, false, textScale);
						TextStyler.applyStyle(holder.scheduleText, schedule, 21, 0, Color.parseColor(OfferwallStyle.getInstance().getColorString("COMING_SOON_BADGE_TEXT_COLOR")), null, 0, 2, TruncateAt.END, false, textScale);
						holder.partiTypeText.setBackgroundDrawable(comingSoonBadgeBackground);
	
						holder.scheduleText.setVisibility(View.VISIBLE);
						holder.rewardText.setBackgroundDrawable(comingSoonRewardBackground);
						holder.divider.setBackgroundColor(Color.parseColor("#ffffff")); 
						
						// The same translucent black as the row background is drawn over the icon;
						// the other branch clears it so reused rows lose the tint.
						holder.iconView.setColorFilter( 0x1a000000, PorterDuff.Mode.SRC_ATOP);
					}
	
					//badge
					if (badgeType == 1) { ///new
						// Badge types 1, 2 and 3 each load their own asset; any other value hides
						// the badge.
						holder.badgeIcon.setVisibility(View.VISIBLE);
						ImageLoader.loadAsset(context, "com/igaworks/adpopcorn/res/badge_new.png", holder.badgeIcon, false);
					} else if (badgeType == 2) {  ///hot
						holder.badgeIcon.setVisibility(View.VISIBLE);
						ImageLoader.loadAsset(context, "com/igaworks/adpopcorn/res/badge_hot.png", holder.badgeIcon, false);
					} else if (badgeType == 3) { ///end
						holder.badgeIcon.setVisibility(View.VISIBLE);
						ImageLoader.loadAsset(context, "com/igaworks/adpopcorn/res/badge_end.png", holder.badgeIcon, false);
					} else {
						holder.badgeIcon.setVisibility(View.GONE);
					}
	
					holder.iconView.setTag(imgUrl);
	
					// The icon is requested at a square of 128*density pixels, e.g. 384x384 at
					// density 3.0.
					ImageDownloader.download(context, imgUrl, 
							holder.iconView, (int)(density * 128d), 
							(int) (density * 128d),
							null);
					
					viewRefs.add(new WeakReference<View>(convertView));
				} else {
					// Every lookup is guarded by its resource id; a field whose id is zero stays
					// null in the holder, so each later use repeats the same nonzero check. This
					// path fills campaignIcon instead of iconView and does not bind firstItemIcon,
					// spareIcon, divider or footer.
					if (convertView == null) {
	
						holder = new ViewHolder();
						LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						
						convertView = inflater.inflate(APCustomOfferwallLayout.layoutResId, parent, false);
						
						if(APCustomOfferwallLayout.backgroundLayoutResId != 0)
							holder.background = (LinearLayout)convertView.findViewById(APCustomOfferwallLayout.backgroundLayoutResId);
						if(APCustomOfferwallLayout.campaignIconIvResId != 0)
							holder.campaignIcon = (ImageView)convertView.findViewById(APCustomOfferwallLayout.campaignIconIvResId);
						if(APCustomOfferwallLayout.videoIconIvResId != 0)
							holder.videoIcon = (ImageView)convertView.findViewById(APCustomOfferwallLayout.videoIconIvResId);
						if(APCustomOfferwallLayout.titleTvResId != 0)
							holder.titleText = (TextView)convertView.findViewById(APCustomOfferwallLayout.titleTvResId);
						if(APCustomOfferwallLayout.scheduleTvResId != 0)
							holder.scheduleText = (TextView)convertView.findViewById(APCustomOfferwallLayout.scheduleTvResId);
						if(APCustomOfferwallLayout.rewardTvResId != 0)
							holder.rewardText = (TextView)convertView.findViewById(APCustomOfferwallLayout.rewardTvResId);
						if(APCustomOfferwallLayout.badgeIconIvResId != 0)
							holder.badgeIcon = (ImageView)convertView.findViewById(APCustomOfferwallLayout.badgeIconIvResId);
						if(APCustomOfferwallLayout.partiTypeTvResId != 0)
							holder.partiTypeText = (TextView)convertView.findViewById(APCustomOfferwallLayout.partiTypeTvResId);
						if(APCustomOfferwallLayout.conditionTvResId != 0)
							holder.conditionText = (TextView)convertView.findViewById(APCustomOfferwallLayout.conditionTvResId);

						holder.position = position;
						convertView.setTag(holder);
					} else {
						holder = (ViewHolder) convertView.getTag();
					}

					
					if(APCustomOfferwallLayout.backgroundLayoutResId != 0)
						holder.background.setBackgroundColor(comingSoon?
								Color.parseColor("#1a000000"):Color.parseColor("#ffffff"));
					
					// Row height comes from APCustomOfferwallLayout.height and is applied on every
					// bind, wrapped in AbsListView.LayoutParams.
					if(APCustomOfferwallLayout.backgroundLayoutResId != 0)
						holder.background.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,  APCustomOfferwallLayout.height));
					
					if(APCustomOfferwallLayout.videoIconIvResId != 0) {
						if(type == 16 || type == 26 || type == 27) {
							holder.videoIcon.setVisibility(View.VISIBLE);
							ImageLoader.loadAsset(context, "com/igaworks/adpopcorn/res/ic_play.png", holder.videoIcon, false);
						} else {
							holder.videoIcon.setVisibility(View.GONE);
						}
					}
					
					if(APCustomOfferwallLayout.rewardTvResId != 0) {
						boolean isParti = false;
						String pTypeText = "";

						if(type == 7 || type == 23) {
							isParti = ParticipationPrefs.getInstance().getBoolean(context, "participateFlag", pID, false);

							if(isParti) pTypeText = labels.participatedLabel;
						}

						if(type == 25) {
							isParti = ParticipationPrefs.getInstance().getBoolean(context, "participateFlag", pID, false);

							if(isParti) pTypeText = labels.participatedLabelAlt;
						}
						
						// The reward text here is plain setText with no sizing or background
						// drawables, unlike the built-in row.
						if(isParti)
							holder.rewardText.setText(" "+pTypeText+" ");
						else if(reward == null || reward.length() == 0) {
							holder.rewardText.setText("");
						}
						else {
							holder.rewardText.setText(reward);
						}
					}
					
					if(APCustomOfferwallLayout.titleTvResId != 0)
						holder.titleText.setText(title);

					if(!comingSoon){
						if(APCustomOfferwallLayout.partiTypeTvResId != 0)
							holder.partiTypeText.setText(typeName);

						if(APCustomOfferwallLayout.scheduleTvResId != 0)
							holder.scheduleText.setVisibility(View.GONE);
						
						if(APCustomOfferwallLayout.campaignIconIvResId != 0)
							holder.campaignIcon.clearColorFilter();
					} else {
						// Both branches write the same schedule text; only the coming-soon label
						// differs by comingSoonType.
						if(1==comingSoonType){
							if(APCustomOfferwallLayout.partiTypeTvResId != 0)
								holder.partiTypeText.setText(labels.comingSoonLabel);
							
							if(APCustomOfferwallLayout.scheduleTvResId != 0)
								holder.scheduleText.setText(schedule);
						}else{
							if(APCustomOfferwallLayout.partiTypeTvResId != 0)
								holder.partiTypeText.setText(labels.comingSoonLabelAlt);
							
							if(APCustomOfferwallLayout.scheduleTvResId != 0)
								holder.scheduleText.setText(schedule);
						}
						
						if(APCustomOfferwallLayout.scheduleTvResId != 0)
							holder.scheduleText.setVisibility(View.VISIBLE);
						if(APCustomOfferwallLayout.campaignIconIvResId != 0)
							holder.campaignIcon.setColorFilter( 0x1a000000, PorterDuff.Mode.SRC_ATOP);
					}
	
					//badge
					if(APCustomOfferwallLayout.badgeIconIvResId != 0) {
						if (badgeType == 1) { ///new
							holder.badgeIcon.setVisibility(View.VISIBLE);
							ImageLoader.loadAsset(context, "com/igaworks/adpopcorn/res/badge_new.png", holder.badgeIcon, false);
						} else if (badgeType == 2) {  ///hot
							holder.badgeIcon.setVisibility(View.VISIBLE);
							ImageLoader.loadAsset(context, "com/igaworks/adpopcorn/res/badge_hot.png", holder.badgeIcon, false);
						} else if (badgeType == 3) { ///end
							holder.badgeIcon.setVisibility(View.VISIBLE);
							ImageLoader.loadAsset(context, "com/igaworks/adpopcorn/res/badge_end.png", holder.badgeIcon, false);
						} else {
							holder.badgeIcon.setVisibility(View.GONE);
						}
					}
					
					// The condition text is shown only by custom layouts that declare a view for
					// it.
					if(APCustomOfferwallLayout.conditionTvResId != 0) {
						holder.conditionText.setText(campaign.getCondition());
					}
					
					if(APCustomOfferwallLayout.campaignIconIvResId != 0) {
						// The icon gets the same 128*density square request as in the built-in
						// row.
						holder.campaignIcon.setTag(imgUrl);
						ImageDownloader.download(context, imgUrl, holder.campaignIcon,
								(int) (density * 128d), 
								(int) (density * 128d),
								null);
					}
					
					viewRefs.add(new WeakReference<View>(convertView));
				}


		return convertView;
	}
}
