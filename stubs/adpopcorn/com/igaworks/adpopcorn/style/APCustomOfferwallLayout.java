package com.igaworks.adpopcorn.style;

/**
 * Stand-in for the ad SDK: a host's custom offerwall row layout and the ids of its views. A
 * layoutResId of 0 (the default) keeps the built-in row; an id of 0 means the row lacks that view.
 */
public class APCustomOfferwallLayout {
    public static int layoutResId = 0;
    public static int height = 0;
    public static int backgroundLayoutResId = 0;
    public static int campaignIconIvResId = 0;
    public static int videoIconIvResId = 0;
    public static int titleTvResId = 0;
    public static int scheduleTvResId = 0;
    public static int rewardTvResId = 0;
    public static int badgeIconIvResId = 0;
    public static int partiTypeTvResId = 0;
    public static int conditionTvResId = 0;
}
