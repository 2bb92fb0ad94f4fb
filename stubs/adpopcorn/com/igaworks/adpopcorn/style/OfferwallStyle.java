package com.igaworks.adpopcorn.style;

import android.graphics.Color;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the ad SDK: the offerwall's style values by key, from a plain map of defaults.
 * Colours are "#rrggbb" strings; getInt and getColor give them as colour ints.
 */
public class OfferwallStyle {
    private static final OfferwallStyle instance = new OfferwallStyle();
    private final Map<String, Object> values = new HashMap<String, Object>();

    public static OfferwallStyle getInstance() {
        return instance;
    }

    private OfferwallStyle() {
        String theme = "#4c6ef5";
        values.put("OFFERWALL_THEME_COLOR", theme);
        values.put("OTHER_TYPE_BADGE_COLOR", "#868e96");
        values.put("REWARD_VIEW_LINE_COLOR", theme);
        values.put("REWARD_VIEW_TEXT_COLOR", theme);
        values.put("REWARD_VIEW_CHECKED_TEXT_COLOR", "#ffffff");
        values.put("COMING_SOON_BADGE_LINE_COLOR", "#adb5bd");
        values.put("COMING_SOON_BADGE_TEXT_COLOR", "#868e96");
        values.put("CAMPAIGN_DIALOG_TOP_LAYOUT_BG_COLOR", "#f8f9fa");
        values.put("CAMPAIGN_DIALOG_BOTTOM_LAYOUT_BG_COLOR", "#ffffff");
        values.put("CAMPAIGN_DIALOG_TITLE_TEXT_COLOR", "#212529");
        values.put("CAMPAIGN_DIALOG_REWARD_VIEW_LINE_COLOR", theme);
        values.put("CAMPAIGN_DIALOG_REWARD_VIEW_TEXT_COLOR", theme);
        values.put("CAMPAIGN_DIALOG_POSITIVE_BTN_BG_COLOR", theme);
        values.put("CAMPAIGN_DIALOG_POSITIVE_BTN_TEXT_COLOR", "#ffffff");
        values.put("CAMPAIGN_DIALOG_NEGATIVE_BTN_BG_COLOR", "#ffffff");
        values.put("CAMPAIGN_DIALOG_NEGATIVE_BTN_LINE_COLOR", "#ced4da");
        values.put("CAMPAIGN_DIALOG_NEGATIVE_BTN_TEXT_COLOR", "#495057");
        values.put("COMMON_DIALOG_POSITIVE_BTN_BG_COLOR", theme);
        values.put("COMMON_DIALOG_POSITIVE_BTN_TEXT_COLOR", "#ffffff");
        values.put("TOP_BAR_BG_COLOR", theme);
        values.put("TOP_BAR_TEXT_COLOR", "#ffffff");
        values.put("TOP_BAR_HEIGHT", 56);
        values.put("TOP_BAR_TEXT_SIZE_DP", 18);
        values.put("TOP_BAR_TEXT_BOLD", true);
        values.put("TOP_BAR_SHADOW", false);
        // -100: no custom close image, the bundled icon is used
        values.put("TOP_BAR_CLOSE_BTN_RESOURCE_ID", -100);
        values.put("TOP_BAR_CLOSE_BTN_RESOURCE_WIDTH", 28);
        values.put("TOP_BAR_CLOSE_BTN_RESOURCE_HEIGHT", 28);
    }

    public int getInt(String key) {
        Object value = values.get(key);
        return value instanceof String ? Color.parseColor((String) value) : (Integer) value;
    }

    public int getColor(String key) {
        return getInt(key);
    }

    public String getString(String key) {
        return String.valueOf(values.get(key));
    }

    public String getColorString(String key) {
        return getString(key);
    }

    public String getColorCode(String key) {
        return getString(key);
    }

    public boolean getBoolean(String key) {
        return Boolean.TRUE.equals(values.get(key));
    }
}
