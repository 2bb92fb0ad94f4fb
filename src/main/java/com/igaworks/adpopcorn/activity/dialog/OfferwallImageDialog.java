/*
 * Shows a full-width promotional dialog: a theme-colored strip, the campaign banner, a reward row,
 * a tinted pin image, empty filler and a close icon stacked top to bottom. Taps on the banner and
 * on the reward row go to the caller's listener, while taps on the pin, the filler, the close icon
 * or the bare root dismiss the dialog. onCreate dims the window and calls initScale before
 * buildContentView, since every size uses the stored scale factors. The lock-screen flag and the
 * recycling on stop work as they do in the campaign reward dialog.
 */
package com.igaworks.adpopcorn.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.igaworks.adpopcorn.activity.list.RewardItemView;
import com.igaworks.adpopcorn.cores.ImageLoader;
import com.igaworks.adpopcorn.cores.ParticipationPrefs;
import com.igaworks.adpopcorn.cores.common.DeviceScale;
import com.igaworks.adpopcorn.cores.common.ImageDownloader;
import com.igaworks.adpopcorn.cores.model.Campaign;
import com.igaworks.adpopcorn.style.OfferwallStyle;
import com.igaworks.util.RecycleUtils;

public class OfferwallImageDialog extends Dialog
{
    private Context context;
    private Campaign campaign;
    /**
     * The raw screen width in pixels. It sets the banner height, while the layout widths
     * themselves are MATCH_PARENT.
     */
    private int screenWidth;
    /**
     * Chooses a small 17 or a large 111 design-pixel gap above the colored strip.
     */
    private boolean hasTopMargin = false;
    private View.OnClickListener clickListener;
    private double scaleWidth;
    private double scaleHeight;

    // converts a width into an image height using the 720x376 design ratio
    private int scaleToDesign(int pIntSize) {
        return (int) (pIntSize / 720.0 * 376.0);
    }

    /**
     * Must run before buildContentView, because both scale fields are 0.0 until set here.
     */
    private void initScale() {
        scaleWidth = DeviceScale.getWidthScale();
        scaleHeight = DeviceScale.getHeightScale();
    }

	/**
	 * Only stores its arguments; the views are built in onCreate.
	 */
	public OfferwallImageDialog(Context context, int theme, int screenWidth, Campaign pCam, boolean pHasTopMargin, View.OnClickListener pListener) {
		super(context, theme);
		this.context = context;
		this.campaign = pCam;
		this.screenWidth = screenWidth;
        this.hasTopMargin = pHasTopMargin;
        this.clickListener = pListener;
	}

    private View buildContentView() {
        // The 34 subtracted matches the horizontal padding: 11 on each side of the root plus 6 on
        // each side of the image. With a 1080 screen and scaleWidth 1.5, mW = 1080 - 51 = 1029,
        // and the height becomes 1029 / 720 * 376 = 537.
        final int mW = screenWidth - (int)(34.0*scaleWidth);

        int h = scaleToDesign(mW);
        final int imageHeight = h;

        // dialog_root_offerwall_root
        LinearLayout layoutRoot = new LinearLayout(context);
        LinearLayout.LayoutParams lpRoot = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutRoot.setOrientation(LinearLayout.VERTICAL);
        layoutRoot.setLayoutParams(lpRoot);
        layoutRoot.setGravity(Gravity.TOP|Gravity.CENTER);
        layoutRoot.setOrientation(LinearLayout.VERTICAL);
        layoutRoot.setPadding((int)(11.0*scaleWidth), 0, (int)(11.0*scaleWidth), 0);
        // Children with their own click listeners consume their taps, so only the root's padding
        // and any other uncovered area reach this handler.
        layoutRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // top pad view
        View viewTopPad = new View(context);
        LinearLayout.LayoutParams lpTopPad = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)(6.0*scaleHeight));
        double topMargin;
        if (hasTopMargin) {
            topMargin = 17.0;
        } else {
            topMargin = 111.0;
        }
        lpTopPad.topMargin = (int) (topMargin*scaleHeight);
        viewTopPad.setLayoutParams(lpTopPad);
        viewTopPad.setBackgroundColor(Color.parseColor(OfferwallStyle.getInstance().getColorString("OFFERWALL_THEME_COLOR")));

        layoutRoot.addView(viewTopPad);

        // dialog_point_image
        final ImageView rewardCampaignImageView = new ImageView(context);
        LinearLayout.LayoutParams lpImageView = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, imageHeight);
        rewardCampaignImageView.setLayoutParams(lpImageView);
        // The bitmap and the theme background are set only when the download returns a non-null
        // bitmap; on failure the banner area stays blank.
        ImageDownloader.download(context, this.campaign.getBannerImageUrl(), rewardCampaignImageView, 0, 0, new ImageDownloader.OnDownloadListener() {
	        @Override
	        public void onDownloaded(Bitmap bitmap) {
		        if(bitmap != null){
			        rewardCampaignImageView.setImageBitmap(bitmap);
			        rewardCampaignImageView.setBackgroundColor(Color.parseColor(OfferwallStyle.getInstance().getColorString("OFFERWALL_THEME_COLOR")));
		        }
	        }
        });
        rewardCampaignImageView.setPadding((int)(6.0*scaleWidth), 0, (int)(6.0*scaleWidth), 0);
        layoutRoot.addView(rewardCampaignImageView);
        rewardCampaignImageView.setOnClickListener(clickListener);

        // layout_campaign_reward
        FrameLayout layoutCampaignReward = new FrameLayout(context);
        layoutCampaignReward.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        layoutCampaignReward.setBackgroundColor(Color.parseColor(OfferwallStyle.getInstance().getColorString("OFFERWALL_THEME_COLOR")));
        layoutCampaignReward.setPadding((int)(6.0*scaleWidth), 0, (int)(6.0*scaleWidth), 0);
        layoutCampaignReward.setOnClickListener(clickListener);
        // The reward row is filled from the campaign and placed on a theme-colored frame. The
        // frame's padding matches the banner's padding so the two line up.
        RewardItemView rewardBannerLayout = RewardItemView.createWithMargin(context, 0);

        rewardBannerLayout.bindReward(rewardBannerLayout, context, this.campaign, true);

        layoutCampaignReward.addView(rewardBannerLayout);
        layoutRoot.addView(layoutCampaignReward);

        // image_offerwall_banner_hint_round
        ImageView imageOfferwallPin = new ImageView(context);
        LinearLayout.LayoutParams lpOfferwallPin = new LinearLayout.LayoutParams((int)(255.0*scaleWidth), (int)(255.0*scaleWidth));
        lpOfferwallPin.topMargin = (int) (36.0*scaleHeight);
        lpOfferwallPin.gravity = Gravity.CENTER;
        imageOfferwallPin.setLayoutParams(lpOfferwallPin);
        ImageLoader.loadImage(context, "com/igaworks/adpopcorn/res/ic_pick.png", imageOfferwallPin, false);
        // MULTIPLY tints the pin image with the theme color.
        imageOfferwallPin.setColorFilter(OfferwallStyle.getInstance().getColor("OFFERWALL_THEME_COLOR"), PorterDuff.Mode.MULTIPLY);
        layoutRoot.addView(imageOfferwallPin);
        imageOfferwallPin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // clear
        View imageClearSpace = new View(context);
        // Zero height with weight 1 makes this filler take all the space left over, which pushes
        // the close icon to the bottom of the screen.
        LinearLayout.LayoutParams lpClearSpace = new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, 0, 1);
        imageClearSpace.setLayoutParams(lpClearSpace);
        imageClearSpace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        layoutRoot.addView(imageClearSpace);

        ImageView imageViewCloseButton = new ImageView(context);
        LinearLayout.LayoutParams lpCloseButton = new LinearLayout.LayoutParams((int)(28.0*scaleWidth), (int)(28.0*scaleWidth));
        // The close icon sits at the right, 35 design pixels in from the right and bottom edges.
        lpCloseButton.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        lpCloseButton.bottomMargin = (int) (35.0*scaleHeight);
        lpCloseButton.rightMargin = (int) (35.0*scaleWidth);
        imageViewCloseButton.setLayoutParams(lpCloseButton);
        ImageLoader.loadImage(context, "com/igaworks/adpopcorn/res/ic_close.png", imageViewCloseButton, false);
        imageViewCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        layoutRoot.addView(imageViewCloseButton);

        return layoutRoot;
    }

    @Override
    public void onAttachedToWindow(){

        ParticipationPrefs prefs = ParticipationPrefs.getInstance();
        boolean confirmUseFlagShowWhenLocked = prefs.getBoolean(context, "adpopcorn_sdk_flag", "use_flag_show_When_locked_sp", false);
        if(confirmUseFlagShowWhenLocked){
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        WindowManager.LayoutParams lpWin = new WindowManager.LayoutParams();
        lpWin.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        // Dims the content behind the dialog to 0.85, using fresh window attributes that carry
        // only this flag.
        lpWin.dimAmount = (float) 0.85;
        getWindow().setAttributes(lpWin);

        initScale();
        this.setContentView(buildContentView());
	}

	@Override
	protected void onStop() {
		super.onStop();
		RecycleUtils.recursiveRecycle(getWindow().getDecorView());
	}
}
