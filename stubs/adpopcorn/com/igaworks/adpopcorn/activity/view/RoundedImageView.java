package com.igaworks.adpopcorn.activity.view;

import android.content.Context;

/**
 * Stand-in for the ad SDK: the rounded icon of a list row. It is a CampaignIconView, since the
 * list adapter reads the icon RewardItemView builds as one.
 */
public class RoundedImageView extends CampaignIconView {
    public RoundedImageView(Context context, int radius) {
        super(context, radius);
    }
}
