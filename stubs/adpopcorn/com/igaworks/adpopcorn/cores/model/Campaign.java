package com.igaworks.adpopcorn.cores.model;

/**
 * Stand-in for the ad SDK: one offerwall campaign. The fields are protected so that the code
 * that makes a campaign (a subclass) can fill them; the views only read them.
 */
public class Campaign {
    protected String id;
    protected String title;
    protected String description;
    protected String iconUrl;
    protected String bannerImageUrl;
    protected String packageName;
    protected String reward;
    protected String rewardText;
    protected String schedule;
    protected String condition;
    protected int type;
    protected int campaignType;
    protected int badgeType;
    protected int comingSoonType;
    protected boolean comingSoon;
    protected boolean highlighted;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getBannerImageUrl() {
        return bannerImageUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getReward() {
        return reward;
    }

    public String getRewardText() {
        return rewardText;
    }

    public String getSchedule() {
        return schedule;
    }

    public String getCondition() {
        return condition;
    }

    public int getType() {
        return type;
    }

    public int getCampaignType() {
        return campaignType;
    }

    public int getBadgeType() {
        return badgeType;
    }

    public int getComingSoonType() {
        return comingSoonType;
    }

    public boolean isComingSoon() {
        return comingSoon;
    }

    public boolean isHighlighted() {
        return highlighted;
    }
}
