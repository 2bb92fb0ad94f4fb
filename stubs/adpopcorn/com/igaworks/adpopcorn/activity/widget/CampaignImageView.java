package com.igaworks.adpopcorn.activity.widget;

import android.content.Context;

import com.igaworks.adpopcorn.activity.view.CampaignIconView;

/**
 * Stand-in for the ad SDK: the rounded campaign icon of the campaign dialog.
 */
public class CampaignImageView extends CampaignIconView {
    public CampaignImageView(Context context, int radius) {
        super(context, radius);
    }
}
