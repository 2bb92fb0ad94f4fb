/*
 * Builds a campaign detail dialog entirely in code: a header with the icon, title and type badge,
 * a body with an optional banner, a scrollable description and a reward badge, and a row with two
 * buttons. onCreate dims the window, then calls initDrawables before buildContentView, because the
 * layout reads the scale factors and background drawables that initDrawables stores in fields. The
 * positive button hands its taps to the caller's listener, and the negative button dismisses the
 * dialog. onAttachedToWindow shows the dialog over the lock screen when a stored preference asks
 * for it. onStop recycles the whole view tree.
 */
package com.igaworks.adpopcorn.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.igaworks.adpopcorn.activity.widget.CampaignImageView;
import com.igaworks.adpopcorn.cores.ImageLoader;
import com.igaworks.adpopcorn.cores.ParticipationPrefs;
import com.igaworks.adpopcorn.cores.common.DeviceScale;
import com.igaworks.adpopcorn.cores.common.ImageDownloader;
import com.igaworks.adpopcorn.cores.common.OfferwallText;
import com.igaworks.adpopcorn.cores.common.TextStyler;
import com.igaworks.adpopcorn.cores.model.Campaign;
import com.igaworks.adpopcorn.style.OfferwallStyle;
import com.igaworks.util.RecycleUtils;

/**
 * Every size is a design pixel value multiplied by scaleWidth or scaleHeight, so the layout
 * stretches with the device scale that DeviceScale reports.
 */
public class CampaignRewardDialog extends Dialog {
    private Context context;
    private Campaign campaign;
    private OfferwallText buttonLabels;
    private View.OnClickListener clickListener;
    /**
     * Chooses a 974 or 600 design-pixel width for the header, body and button row, and in the wide
     * case also hides the banner.
     */
    private boolean isWideLayout;
    /**
     * Stays 0.0 until initDrawables runs, so any view built before that would get zero sizes.
     */
    private double scaleWidth;
    private double scaleHeight;
    /**
     * These five drawables are created once per onCreate and attached by buildContentView; each is
     * used by only one view.
     */
    private GradientDrawable rewardViewBackground;
    private GradientDrawable topLayoutBackground;
    private GradientDrawable bottomLayoutBackground;
    private GradientDrawable positiveButtonBackground;
    private GradientDrawable negativeButtonBackground;

    // converts a width into a banner height using the 720x376 design ratio
    private int scaleToDesign(int pIntSize) {
        // For example, 600 gives 600 / 720 * 376 = 313.33, which truncates to 313.
        return (int) (pIntSize / 720.0 * 376.0);
    }

    /**
     * Each background gets a two-stop gradient with the same color at both stops, which gives a
     * flat fill that can still carry rounded corners and a stroke.
     */
    private void initDrawables() {
        scaleWidth = DeviceScale.getWidthScale();
        scaleHeight = DeviceScale.getHeightScale();
        int radius;
        GradientDrawable.Orientation orientation;

        orientation = GradientDrawable.Orientation.TOP_BOTTOM;
        rewardViewBackground = new GradientDrawable(
                orientation,
                new int[]{0xffffffff, 0xffffffff});
        rewardViewBackground.setShape(GradientDrawable.RECTANGLE);
        rewardViewBackground.setCornerRadius((int) (20.0*scaleWidth));
        rewardViewBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        // Color.parseColor throws IllegalArgumentException if the style string is not a valid
        // color, so the style keys must map to valid color strings.
        rewardViewBackground.setStroke(2 , Color.parseColor(OfferwallStyle.getInstance().getColorString("CAMPAIGN_DIALOG_REWARD_VIEW_LINE_COLOR")));

        // One radius is shared by the header and the button row, so their rounded corners match.
        radius = (int) (5.0*scaleHeight);
        topLayoutBackground = new GradientDrawable(
                orientation,
                new int[]{OfferwallStyle.getInstance().getColor("CAMPAIGN_DIALOG_TOP_LAYOUT_BG_COLOR"), OfferwallStyle.getInstance().getColor("CAMPAIGN_DIALOG_TOP_LAYOUT_BG_COLOR") });
        topLayoutBackground.setShape(GradientDrawable.RECTANGLE);
        topLayoutBackground.setCornerRadii(new float[]{radius, radius, radius, radius,  0, 0, 0, 0 });
        topLayoutBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        bottomLayoutBackground = new GradientDrawable(
                orientation,
                new int[]{OfferwallStyle.getInstance().getColor("CAMPAIGN_DIALOG_BOTTOM_LAYOUT_BG_COLOR"), OfferwallStyle.getInstance().getColor("CAMPAIGN_DIALOG_BOTTOM_LAYOUT_BG_COLOR") });
        bottomLayoutBackground.setShape(GradientDrawable.RECTANGLE);
        bottomLayoutBackground.setCornerRadii(new float[]{0, 0, 0, 0, radius, radius, radius, radius});
        bottomLayoutBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        positiveButtonBackground = new GradientDrawable(
                orientation,
                new int[]{OfferwallStyle.getInstance().getColor("CAMPAIGN_DIALOG_POSITIVE_BTN_BG_COLOR"), OfferwallStyle.getInstance().getColor("CAMPAIGN_DIALOG_POSITIVE_BTN_BG_COLOR") });
        positiveButtonBackground.setShape(GradientDrawable.RECTANGLE);
        // 29 is half of the 58 design-pixel button height, so the buttons get fully rounded pill
        // ends.
        positiveButtonBackground.setCornerRadius((int) (29.0*scaleHeight));
        positiveButtonBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        negativeButtonBackground = new GradientDrawable(
                orientation,
                new int[]{OfferwallStyle.getInstance().getColor("CAMPAIGN_DIALOG_NEGATIVE_BTN_BG_COLOR"), OfferwallStyle.getInstance().getColor("CAMPAIGN_DIALOG_NEGATIVE_BTN_BG_COLOR") });
        negativeButtonBackground.setShape(GradientDrawable.RECTANGLE);
        negativeButtonBackground.setCornerRadius((int) (29.0*scaleHeight));
        negativeButtonBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        negativeButtonBackground.setStroke(1 , Color.parseColor(OfferwallStyle.getInstance().getColorString("CAMPAIGN_DIALOG_NEGATIVE_BTN_LINE_COLOR")));
    }

    /**
     * Only stores its arguments; no views or drawables exist until the dialog is created.
     */
    public CampaignRewardDialog(Context context, int theme, Campaign campaign, OfferwallText pLabels, View.OnClickListener pClickListener, boolean pIsWideLayout) {
        super(context, theme);
        this.context = context;
        this.campaign = campaign;
        this.buttonLabels = pLabels;
        this.clickListener = pClickListener;
        this.isWideLayout = pIsWideLayout;
    }

    /**
     * Needs initDrawables to have run first, because it reads the scale fields and the shared
     * drawables. It returns the root that holds the header, body and button row in that order.
     */
    private View buildContentView() {
        final int campaignType;
        final String iconUrl;
        final String appTitle;
        final String appRewardString;
        final String campaignNoticeText;

        iconUrl = campaign.getIconUrl();
        appTitle = campaign.getTitle();
        appRewardString = campaign.getRewardText();
        // 앱 설명글
        campaignNoticeText = campaign.getDescription();
        campaignType = campaign.getCampaignType();

        // screen_content_layout;
        LinearLayout layoutRoot = new LinearLayout(context);
        layoutRoot.setOrientation(LinearLayout.VERTICAL);
        layoutRoot.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        layoutRoot.setGravity(Gravity.CENTER);

        // box_screen_content_layout
        LinearLayout layoutCampaignDetailTopContainer = new LinearLayout(context);
        int containerWidth;
        if (isWideLayout) {
            layoutCampaignDetailTopContainer.setLayoutParams(new LayoutParams((int) (974.0 * scaleWidth), (int) (180.0*scaleHeight)));
            // containerWidth is kept so the divider and the button row match the header width in
            // either layout.
            containerWidth = (int) (974.0 * scaleWidth);
        } else {
            layoutCampaignDetailTopContainer.setLayoutParams(new LayoutParams((int) (600.0 * scaleWidth), (int) (180.0*scaleHeight)));
            containerWidth = (int) (600.0 * scaleWidth);
        }
        layoutCampaignDetailTopContainer.setOrientation(LinearLayout.HORIZONTAL);
        layoutCampaignDetailTopContainer.setGravity(Gravity.CENTER_VERTICAL);
        layoutCampaignDetailTopContainer.setBackgroundDrawable(topLayoutBackground);

        // rl_screen_content_imgview_framelayout
        FrameLayout layoutCampaignImageFrame = new FrameLayout(context);
        // The frame is 170 wide. The 130 icon sits at left margin 25, so its center is 25 + 65 =
        // 90; the 74 overlay at left margin 53 has center 53 + 37 = 90, so the overlay is centered
        // on the icon.
        LayoutParams lpImageFrame = new LayoutParams((int)(170.0*scaleWidth), (int)(180.0*scaleHeight));
        lpImageFrame.rightMargin = (int) (25.0*scaleWidth);
        layoutCampaignImageFrame.setLayoutParams(lpImageFrame);

        // campaign icon
        CampaignImageView imageViewCampaign = new CampaignImageView(context, (int)(20.0*scaleWidth));
        FrameLayout.LayoutParams lpIcon = new FrameLayout.LayoutParams((int)(130.0*scaleWidth), (int)(130.0*scaleWidth));
        lpIcon.leftMargin = (int) (25.0*scaleWidth);
        lpIcon.gravity = Gravity.CENTER_VERTICAL;
        imageViewCampaign.setLayoutParams(lpIcon);
        layoutCampaignImageFrame.addView(imageViewCampaign);

        // play icon overlay
        ImageView imageViewDoubleStamp = new ImageView(context);
        FrameLayout.LayoutParams lpDoubleStamp = new FrameLayout.LayoutParams((int)(74.0*scaleWidth), (int)(74.0*scaleWidth));
        lpDoubleStamp.leftMargin = (int) (53.0*scaleWidth);
        lpDoubleStamp.gravity = Gravity.CENTER_VERTICAL;
        imageViewDoubleStamp.setLayoutParams(lpDoubleStamp);
        layoutCampaignImageFrame.addView(imageViewDoubleStamp);

        layoutCampaignDetailTopContainer.addView(layoutCampaignImageFrame);

        // title container
        LinearLayout layoutCampaignTitleContainer = new LinearLayout(context);
        // Zero width with weight 1 gives the title column whatever width the image frame leaves.
        layoutCampaignTitleContainer.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        layoutCampaignTitleContainer.setOrientation(LinearLayout.VERTICAL);
        layoutCampaignTitleContainer.setGravity(Gravity.CENTER_VERTICAL);

        TextView textViewCampaignTitle = new TextView(context);
        textViewCampaignTitle.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        textViewCampaignTitle.setSingleLine();
        layoutCampaignTitleContainer.addView(textViewCampaignTitle);

        // button_screen_content_layout
        TextView buttonCampaignType = new TextView(context);
        LinearLayout.LayoutParams lpCampaignTypeButton = new LinearLayout.LayoutParams((int) (110.0*scaleWidth), (int) (40.0*scaleHeight));
        lpCampaignTypeButton.topMargin = (int) (10.0*scaleHeight);
        buttonCampaignType.setLayoutParams(lpCampaignTypeButton);
        buttonCampaignType.setSingleLine();
        buttonCampaignType.setIncludeFontPadding(false);
        buttonCampaignType.setGravity(Gravity.CENTER);
        // The badge's text color, fill and label all come from TextStyler, keyed by the campaign
        // type.
        int textColor = TextStyler.getTypeTextColor(campaignType);
        int buttonBgColor = TextStyler.getTypeBackgroundColor(campaignType);
        String buttonText = TextStyler.getTypeLabel(buttonLabels, campaignType);
        GradientDrawable bgShape = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM ,
                new int[]{buttonBgColor, buttonBgColor});

        bgShape.setShape(GradientDrawable.RECTANGLE);
        bgShape.setCornerRadius( (int) (55.0*scaleHeight));
        bgShape.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        bgShape.setStroke(1, 0xfff1f3f5);
        buttonCampaignType.setBackgroundDrawable(bgShape);
        TextStyler.applyText(buttonCampaignType, buttonText, 23, 0, textColor, null, 0, 1, TextUtils.TruncateAt.END, false, scaleHeight);

        // A label longer than 9 characters drops from 23 to 18 design pixels. This step sits after
        // applyText so that this size is the one applied last.
        if(buttonText != null && buttonText.length() > 9){
            buttonCampaignType.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(18.0*scaleHeight));
        }
        layoutCampaignTitleContainer.addView(buttonCampaignType);
        layoutCampaignDetailTopContainer.addView(layoutCampaignTitleContainer);

        LinearLayout layoutCampaignDetailContentContainer = new LinearLayout(context);
        if (isWideLayout) {
            layoutCampaignDetailContentContainer.setLayoutParams(new LayoutParams((int) (974.0 * scaleWidth), LayoutParams.WRAP_CONTENT));
        } else {
            layoutCampaignDetailContentContainer.setLayoutParams(new LayoutParams((int) (600.0 * scaleWidth), LayoutParams.WRAP_CONTENT));
        }
        layoutCampaignDetailContentContainer.setOrientation(LinearLayout.VERTICAL);
        layoutCampaignDetailContentContainer.setBackgroundColor(Color.parseColor("#ffffff"));

        // banner image
        int heightBanner = (int) (scaleWidth * 600.0);
        heightBanner = scaleToDesign(heightBanner);

        ImageView imageViewCampaignBanner = new ImageView(context);
        LayoutParams lpBanner = new LayoutParams(LayoutParams.MATCH_PARENT, heightBanner);
        imageViewCampaignBanner.setLayoutParams(lpBanner);
        // The banner loads only in the narrow layout and only when the URL is longer than 4
        // characters. Otherwise it is GONE and takes no space.
        if (!isWideLayout &&  campaign.getBannerImageUrl() != null && campaign.getBannerImageUrl().length() > 4) {
            ImageDownloader.download(context, campaign.getBannerImageUrl(), imageViewCampaignBanner, 0, 0, null);
        } else {
            imageViewCampaignBanner.setVisibility(View.GONE);
        }
        layoutCampaignDetailContentContainer.addView(imageViewCampaignBanner);

        // layout_content_description
        LinearLayout descriptionContainer = new LinearLayout(context);
        descriptionContainer.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        descriptionContainer.setOrientation(LinearLayout.HORIZONTAL);
        descriptionContainer.setVerticalScrollBarEnabled(true);

        // textview_content_description
        TextView textViewDescription = new TextView(context);

        // The description has a fixed 173 design-pixel height and takes the width the reward badge
        // leaves. ScrollingMovementMethod lets longer text scroll inside that box instead of
        // growing the dialog.
        LinearLayout.LayoutParams lpDescription = new LinearLayout.LayoutParams(0, (int) (173.0*scaleHeight), 1);
        lpDescription.gravity = Gravity.TOP;
        lpDescription.leftMargin = (int) (34.0*scaleWidth);
        textViewDescription.setLayoutParams(lpDescription);
        textViewDescription.setMovementMethod(new ScrollingMovementMethod());
        TextStyler.applyText(textViewDescription, campaignNoticeText, 22, 0, Color.parseColor("#222c23"), null, 0, 0, TextUtils.TruncateAt.END, false, scaleHeight);
        textViewDescription.setPadding(0, (int) (25.0*scaleHeight), 0, (int) (25.0*scaleHeight));
        descriptionContainer.addView(textViewDescription);

        // textview_content_reward
        TextView textVewReward = new TextView(context);
        // The reward badge has a fixed 142x64 size to the right of the description. Its margins
        // separate it from the text and from the dialog edge.
        LinearLayout.LayoutParams lpRewardLabel = new LinearLayout.LayoutParams((int) (142.0*scaleWidth), (int) (64.0*scaleHeight));
        lpRewardLabel.topMargin = (int) (25.0*scaleHeight);
        lpRewardLabel.leftMargin = (int) (50.0*scaleWidth);
        lpRewardLabel.rightMargin = (int) (34.0*scaleWidth);
        lpRewardLabel.gravity = Gravity.TOP;
        textVewReward.setLayoutParams(lpRewardLabel);
        textVewReward.setGravity(Gravity.CENTER);
        descriptionContainer.addView(textVewReward);

        layoutCampaignDetailContentContainer.addView(descriptionContainer);

        ImageView line = new ImageView(context);
        // A 1-pixel divider between the body and the buttons, as wide as the header.
        line.setLayoutParams(new LinearLayout.LayoutParams(containerWidth, 1));
        line.setBackgroundColor(Color.parseColor("#ced4da"));

        layoutCampaignDetailContentContainer.addView(line);

        // layout_button_container
        LinearLayout buttonContainer = new LinearLayout(context);
        LinearLayout.LayoutParams lpButtonContainer = new LinearLayout.LayoutParams(containerWidth, LayoutParams.WRAP_CONTENT);
        buttonContainer.setGravity(Gravity.CENTER);
        buttonContainer.setLayoutParams(lpButtonContainer);
        buttonContainer.setOrientation(LinearLayout.HORIZONTAL);
        buttonContainer.setBackgroundDrawable(bottomLayoutBackground);

        TextView textViewPositive = new TextView(context);
        // Both buttons are 252 wide. Only the positive one has a right margin, which leaves a 28
        // design-pixel gap between them.
        final LinearLayout.LayoutParams lpPositiveButton = new LinearLayout.LayoutParams((int)(252.0*scaleWidth), (int)(58.0*scaleHeight));
        lpPositiveButton.gravity = Gravity.CENTER;
        lpPositiveButton.topMargin = (int) (21.0*scaleHeight);
        lpPositiveButton.bottomMargin = (int) (21.0*scaleHeight);
        lpPositiveButton.rightMargin = (int) (28.0*scaleWidth);
        textViewPositive.setLayoutParams(lpPositiveButton);
        textViewPositive.setGravity(Gravity.CENTER);
        TextStyler.applyText(textViewPositive, buttonLabels.positiveButtonText, 23, 0, Color.parseColor(OfferwallStyle.getInstance().getColorString("CAMPAIGN_DIALOG_POSITIVE_BTN_TEXT_COLOR")), null, 0, 1, TextUtils.TruncateAt.END, true, scaleHeight);
        textViewPositive.setBackgroundDrawable(positiveButtonBackground);
        // The dialog does not dismiss itself on this tap; any closing is left to the supplied
        // listener.
        textViewPositive.setOnClickListener(clickListener);
        buttonContainer.addView(textViewPositive);

        TextView textViewNegative = new TextView(context);
        final LinearLayout.LayoutParams lpNegativeButton = new LinearLayout.LayoutParams((int)(252.0*scaleWidth), (int)(58.0*scaleHeight));
        lpNegativeButton.gravity = Gravity.CENTER;
        lpNegativeButton.topMargin = (int) (21.0*scaleHeight);
        lpNegativeButton.bottomMargin = (int) (21.0*scaleHeight);
        textViewNegative.setLayoutParams(lpNegativeButton);
        textViewNegative.setGravity(Gravity.CENTER);
        TextStyler.applyText(textViewNegative, buttonLabels.negativeButtonText, 23, 0, Color.parseColor(OfferwallStyle.getInstance().getColorString("CAMPAIGN_DIALOG_NEGATIVE_BTN_TEXT_COLOR")), null, 0, 1, TextUtils.TruncateAt.END, true, scaleHeight);
        textViewNegative.setBackgroundDrawable(negativeButtonBackground);
        // The negative button only closes the dialog and never calls the caller's listener.
        textViewNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        buttonContainer.addView(textViewNegative);

        layoutRoot.addView(layoutCampaignDetailTopContainer);
        layoutRoot.addView(layoutCampaignDetailContentContainer);
        layoutRoot.addView(buttonContainer);

        // The play overlay is loaded only for campaign types 16, 26 and 27; for every other type
        // it is GONE.
        if(campaignType == 16 || campaignType == 26 || campaignType == 27) {
            imageViewDoubleStamp.setVisibility(View.VISIBLE);
            ImageLoader.loadImage(context, "com/igaworks/adpopcorn/res/ic_play.png", imageViewDoubleStamp, false);
        } else {
            imageViewDoubleStamp.setVisibility(View.GONE);
        }

        TextStyler.applyText(textViewCampaignTitle, appTitle, 30, 0, Color.parseColor(OfferwallStyle.getInstance().getColorString("CAMPAIGN_DIALOG_TITLE_TEXT_COLOR")), null, 0, 1, TextUtils.TruncateAt.END, true, scaleHeight);

        // Longer reward text gets a smaller size: 9 or more characters give 20, 7 or 8 give 24,
        // and anything shorter gives 28. For example, a 6-character reward stays at 28 and a
        // 7-character one drops to 24.
        int textSize = 28;
        if(appRewardString != null && appRewardString.length() >= 9){
            textSize = 20;
        }else if(appRewardString != null && appRewardString.length() >= 7){
            textSize = 24;
        }
        // A null or empty reward string hides the badge entirely.
        if(appRewardString == null || appRewardString.length() < 1){
            textVewReward.setVisibility(View.GONE);
        }
        TextStyler.applyText(textVewReward, appRewardString, textSize, 0, Color.parseColor(OfferwallStyle.getInstance().getColorString("CAMPAIGN_DIALOG_REWARD_VIEW_TEXT_COLOR")), null, 0, 1, TextUtils.TruncateAt.END, true, scaleHeight);

        textVewReward.setBackgroundDrawable(rewardViewBackground);
        ImageDownloader.initialize(context);

        // The icon is requested at 128 scaled pixels, slightly smaller than its 130 view.
        ImageDownloader.download(context, iconUrl, imageViewCampaign, (int)(128.0*scaleWidth), (int)(128.0*scaleWidth), null);

        return layoutRoot;
    }

    @Override
    public void onAttachedToWindow(){

        // The flag defaults to false, so the dialog shows over the lock screen only when the
        // preference was stored as true.
        ParticipationPrefs prefs = ParticipationPrefs.getInstance();
        boolean confirmUseFlagShowWhenLocked = prefs.getBoolean(context, "adpopcorn_sdk_flag", "use_flag_show_When_locked_sp", false);
        if(confirmUseFlagShowWhenLocked){
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh LayoutParams carries only the dim flag and an 0.85 dim amount, and it replaces
        // the window's attributes.
        WindowManager.LayoutParams lpWin = new WindowManager.LayoutParams();
        lpWin.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWin.dimAmount = (float) 0.85;
        getWindow().setAttributes(lpWin);

        // Must come before buildContentView, which reads the scale fields and the drawables set
        // here.
        initDrawables();
        this.setContentView(buildContentView());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Recycles everything under the decor view when the dialog stops, which releases resources
        // held by its image views.
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
    }
}
