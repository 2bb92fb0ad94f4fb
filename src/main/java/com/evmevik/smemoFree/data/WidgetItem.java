/*
 * Describes one home-screen widget's settings (id, layout type, alpha, colour index, memo id, font
 * size) and turns them into Android resource ids for its background, icons, title and text. Most
 * getters branch first on colorIndex 0 to 4 and then on widgetType. Indices outside that range
 * fall back to the index-2 choices or to white variants, depending on the getter. Settings persist
 * as a JSONObject: toJSONObject writes the six keys below, and readFromJSon or createWidgetItem
 * reads them back, so both sides must keep the same keys.
 */
package com.evmevik.smemoFree.data;

import com.evmevik.smemoFree.R;

import org.json.JSONException;
import org.json.JSONObject;

public class WidgetItem {
    private int widgetId;
    private WidgetType widgetType;
    private int alpha = 179;
    /**
     * Selects the palette: the getters handle 0 to 4 and map any other value to a fallback.
     */
    private int colorIndex = 0;
    private String memoRTFid = "";
    /**
     * 0 is small, 1 is medium and any other value is large, as read by getFontSizeDimen and
     * getFontSizePadding.
     */
    private int fontSize = 1;

    /**
     * Keys shared by toJSONObject and readFromJSon; changing one makes items stored under the old
     * key fail to parse.
     */
    private static final String ID_KEY = "widgetId";
    private static final String TYPE_KEY = "widgetType";
    private static final String ALPHA_KEY = "widgetAlpha";
    private static final String COLOR_KEY = "widgetColor";
    private static final String MEMO_ID_KEY = "widgetMemoId";
    private static final String FONT_SIZE_KEY = "widgetFontSize";

    /**
     * Copies every field, so later setter calls on the copy leave the source untouched; the memo
     * id String is shared, but Strings are immutable.
     */
    public WidgetItem(WidgetItem widgetItem) {
        this.widgetId = widgetItem.widgetId;
        this.widgetType = widgetItem.getWidgetType();
        this.alpha = widgetItem.getAlpha();
        this.colorIndex = widgetItem.getColorIndex();
        this.memoRTFid = widgetItem.getMemoRTFid();
        this.fontSize = widgetItem.getFontSize();
    }

    /**
     * WIDGET_TYPE1 starts at colour index 2; every other type, null included, keeps the field
     * default 0.
     */
    public WidgetItem(int widgetId, WidgetType type) {
        this.widgetId = widgetId;
        this.widgetType = type;

        if (type == WidgetType.WIDGET_TYPE1) {
            colorIndex = 2;
        }
    }

    /**
     * Parses the type by enum name, so an unknown name makes valueOf throw
     * IllegalArgumentException; unlike the WidgetType constructor, this one leaves colorIndex at 0
     * even for WIDGET_TYPE1.
     */
    public WidgetItem(int widgetId, String typeStr) {
        this.widgetId = widgetId;
        this.widgetType = WidgetType.valueOf(typeStr);
    }

    /**
     * Builds an item from stored JSON, starting from placeholder id -1 and a null type.
     */
    public static WidgetItem createWidgetItem(JSONObject jsonObject) {
        // The cast selects the WidgetType overload, because a bare null would match both
        // two-argument constructors.
        WidgetItem widgetItem = new WidgetItem(-1, (WidgetType) null);
        // The boolean result is not checked: if a key is missing, fields read before it keep their
        // new values and the rest keep the placeholders.
        widgetItem.readFromJSon(jsonObject);
        return widgetItem;
    }

    public int getAlpha() {
        return alpha;
    }

    /**
     * TYPE1 gets a plain colour resource, TYPE2 the _s drawable and any other type the full
     * drawable; for example, colorIndex 3 with WIDGET_TYPE2 returns bg_list_red_s.
     */
    public int getBgResId() {
        if (colorIndex == 0) {
            if (widgetType == WidgetType.WIDGET_TYPE1) {
                return R.color.widget_color_0;
            } else if (widgetType == WidgetType.WIDGET_TYPE2) {
                return R.drawable.bg_list_black_s;
            }
            return R.drawable.bg_list_black;

        } else if (colorIndex == 1) {
            if (widgetType == WidgetType.WIDGET_TYPE1) {
                return R.color.widget_color_1;
            } else if (widgetType == WidgetType.WIDGET_TYPE2) {
                return R.drawable.bg_list_white_s;
            }
            return R.drawable.bg_list_white;

        } else if (colorIndex == 2) {
            if (widgetType == WidgetType.WIDGET_TYPE1) {
                return R.color.widget_color_2;
            } else if (widgetType == WidgetType.WIDGET_TYPE2) {
                return R.drawable.bg_list_blue_s;
            }
            return R.drawable.bg_list_blue;

        } else if (colorIndex == 3) {
            if (widgetType == WidgetType.WIDGET_TYPE1) {
                return R.color.widget_color_3;
            } else if (widgetType == WidgetType.WIDGET_TYPE2) {
                return R.drawable.bg_list_red_s;
            }
            return R.drawable.bg_list_red;

        } else if (colorIndex == 4) {
            if (widgetType == WidgetType.WIDGET_TYPE1) {
                return R.color.widget_color_4;
            } else if (widgetType == WidgetType.WIDGET_TYPE2) {
                return R.drawable.bg_list_yellow_s;
            }
            return R.drawable.bg_list_yellow;
        }

        // Indices outside 0 to 4 reuse the index-2 blue choices, which match the TYPE1 constructor
        // default; colorIndex 9 with WIDGET_TYPE3 gives bg_list_blue.
        if (widgetType == WidgetType.WIDGET_TYPE1) {
            return R.color.widget_color_2;
        } else if (widgetType == WidgetType.WIDGET_TYPE2) {
            return R.drawable.bg_list_blue_s;
        }
        return R.drawable.bg_list_blue;
    }

    public int getColorIndex() {
        return colorIndex;
    }

    /**
     * Indices 1 and 4 get the dark plus icon and every other index gets the white one, whatever
     * the type; the list and search icons below use the same split.
     */
    public int getEmptyIconResId() {

        if (colorIndex == 1 || colorIndex == 4) {
            return R.drawable.btn_plus_dark;
        }

        return R.drawable.btn_plus_white;
    }

    public int getFontSize() {
        return fontSize;
    }

    /**
     * fontSize 0 maps to the small dimen, 1 to medium, and anything else, negatives included, to
     * large; getFontSizePadding uses the same split, so text size and padding stay paired.
     */
    public int getFontSizeDimen() {
        int dimenId;

        if (fontSize == 0) {
            dimenId = R.dimen.widget_font_size_s;

        } else if (fontSize == 1) {
            dimenId = R.dimen.widget_font_size_m;

        } else {

            dimenId = R.dimen.widget_font_size_l;
        }
        return dimenId;
    }

    public int getFontSizePadding() {
        int resId;

        if (fontSize == 0) {
            resId = R.dimen.widget_font_size_s_padding;

        } else if (fontSize == 1) {
            resId = R.dimen.widget_font_size_m_padding;

        } else {
            resId = R.dimen.widget_font_size_l_padding;
        }

        return resId;
    }

    public int getListIconResId() {
        int resId;

        if (colorIndex == 1 || colorIndex == 4) {
            resId = R.drawable.icon_list_dark;

        } else {
            resId = R.drawable.icon_list_white;
        }

        return resId;
    }

    /**
     * TYPE1 gets an icon logo per colour, TYPE2 an sm logo and other types a t logo, dark on
     * indices 1 and 4 and white otherwise; for example, colorIndex 0 with TYPE1 gives
     * logo_icon_dark.
     */
    public int getLogoIconResId() {
        int resId;

        if (colorIndex == 0) {
            if (widgetType == WidgetType.WIDGET_TYPE1) {
                resId = R.drawable.logo_icon_dark;
            } else if (widgetType == WidgetType.WIDGET_TYPE2) {
                resId = R.drawable.logo_sm_white;
            } else {
                resId = R.drawable.logo_t_white;
            }

        } else if (colorIndex == 1) {
            if (widgetType == WidgetType.WIDGET_TYPE1) {
                resId = R.drawable.logo_icon_white;
            } else if (widgetType == WidgetType.WIDGET_TYPE2) {
                resId = R.drawable.logo_sm_dark;
            } else {
                resId = R.drawable.logo_t_dark;
            }

        } else if (colorIndex == 2) {
            if (widgetType == WidgetType.WIDGET_TYPE1) {
                resId = R.drawable.logo_icon_blue;
            } else if (widgetType == WidgetType.WIDGET_TYPE2) {
                resId = R.drawable.logo_sm_white;
            } else {
                resId = R.drawable.logo_t_white;
            }

        } else if (colorIndex == 3) {
            if (widgetType == WidgetType.WIDGET_TYPE1) {
                resId = R.drawable.logo_icon_red;
            } else if (widgetType == WidgetType.WIDGET_TYPE2) {
                resId = R.drawable.logo_sm_white;
            } else {
                resId = R.drawable.logo_t_white;
            }

        } else if (colorIndex == 4) {
            if (widgetType == WidgetType.WIDGET_TYPE1) {
                resId = R.drawable.logo_icon_yellow;
            } else if (widgetType == WidgetType.WIDGET_TYPE2) {
                resId = R.drawable.logo_sm_dark;
            } else {
                resId = R.drawable.logo_t_dark;
            }

        } else {
            // For out-of-range indices there is no TYPE1 icon branch, so TYPE1 gets logo_t_white
            // just as TYPE3 does.
            if (widgetType == WidgetType.WIDGET_TYPE2) {
                resId = R.drawable.logo_sm_white;
            } else {
                resId = R.drawable.logo_t_white;
            }
        }

        return resId;
    }

    public String getMemoRTFid() {
        return memoRTFid;
    }

    /**
     * The link colour is black on indices 2 and 3 and blue on all others, with no dependence on
     * type.
     */
    public int getNoticeColorResId() {
        if (colorIndex == 2 || colorIndex == 3) {
            return R.color.widget_link_color_black;

        } else {
            return R.color.widget_link_color_blue;
        }
    }

    /**
     * TYPE1 gets a pen that suits its palette: dark on 0, white on 1, coloured on 2 to 4. Other
     * types get white, except dark on indices 1 and 4; for example, index 3 gives btn_pen_red for
     * TYPE1 and btn_pen_white for TYPE2.
     */
    public int getPenIconResId() {
        int resId = 0;

        if (colorIndex == 0) {
            if (widgetType == WidgetType.WIDGET_TYPE1) {
                resId = R.drawable.btn_pen_dark;
            } else {
                resId = R.drawable.btn_pen_white;
            }
        } else if (colorIndex == 1) {
            if (widgetType == WidgetType.WIDGET_TYPE1) {
                resId = R.drawable.btn_pen_white;
            } else {
                resId = R.drawable.btn_pen_dark;
            }

        } else if (colorIndex == 2) {
            if (widgetType == WidgetType.WIDGET_TYPE1) {
                resId = R.drawable.btn_pen_blue;
            } else {
                resId = R.drawable.btn_pen_white;
            }

        } else if (colorIndex == 3) {
            if (widgetType == WidgetType.WIDGET_TYPE1) {
                resId = R.drawable.btn_pen_red;
            } else {
                resId = R.drawable.btn_pen_white;
            }

        } else if (colorIndex == 4) {
            if (widgetType == WidgetType.WIDGET_TYPE1) {
                resId = R.drawable.btn_pen_yellow;
            } else {
                resId = R.drawable.btn_pen_dark;
            }

        } else {
            // An out-of-range index gives white for every type, not the index-2 fallback that
            // getBgResId uses.
            resId =  R.drawable.btn_pen_white;
        }

        return resId;
    }

    public int getSearchIconResId() {
        int resId;

        if (colorIndex == 1 || colorIndex == 4) {
            resId =  R.drawable.btn_search_dark;

        } else {
            resId = R.drawable.btn_search_white;
        }

        return resId;
    }

    /**
     * Uses the same index-and-type table as getPenIconResId, but picks the settings-button
     * drawables.
     */
    public int getSetIconResId() {
        int resId = 0;

        if (colorIndex == 0) {
            if (widgetType == WidgetType.WIDGET_TYPE1) {
                resId = R.drawable.btn_set_dark;
            } else {
                resId = R.drawable.btn_set_white;
            }
        } else if (colorIndex == 1) {
            if (widgetType == WidgetType.WIDGET_TYPE1) {
                resId = R.drawable.btn_set_white;
            } else {
                resId = R.drawable.btn_set_dark;
            }

        } else if (colorIndex == 2) {
            if (widgetType == WidgetType.WIDGET_TYPE1) {
                resId = R.drawable.btn_set_blue;
            } else {
                resId = R.drawable.btn_set_white;
            }

        } else if (colorIndex == 3) {
            if (widgetType == WidgetType.WIDGET_TYPE1) {
                resId = R.drawable.btn_set_red;
            } else {
                resId = R.drawable.btn_set_white;
            }

        } else if (colorIndex == 4) {
            if (widgetType == WidgetType.WIDGET_TYPE1) {
                resId = R.drawable.btn_set_yellow;
            } else {
                resId = R.drawable.btn_set_dark;
            }

        } else {
            resId =  R.drawable.btn_set_white;
        }

        return resId;
    }

    /**
     * TYPE1 titles reuse the widget_color_N of its background; other types get black on indices 1
     * and 4 and white otherwise. Every branch overwrites the initial value.
     */
    public int getTitleColorResId() {
        int colorResId = R.color.widget_title_color_white;

        if (colorIndex == 0) {
            if (widgetType == WidgetType.WIDGET_TYPE1) {
                colorResId = R.color.widget_color_0;
            } else {
                colorResId = R.color.widget_title_color_white;
            }

        } else if (colorIndex == 1) {
            if (widgetType == WidgetType.WIDGET_TYPE1) {
                colorResId = R.color.widget_color_1;
            } else {
                colorResId = R.color.widget_title_color_black;
            }

        } else if (colorIndex == 2) {
            if (widgetType == WidgetType.WIDGET_TYPE1) {
                colorResId = R.color.widget_color_2;
            } else {
                colorResId = R.color.widget_title_color_white;
            }

        } else if (colorIndex == 3) {
            if (widgetType == WidgetType.WIDGET_TYPE1) {
                colorResId = R.color.widget_color_3;
            } else {
                colorResId = R.color.widget_title_color_white;
            }

        } else if (colorIndex == 4) {
            if (widgetType == WidgetType.WIDGET_TYPE1) {
                colorResId = R.color.widget_color_4;
            } else {
                colorResId = R.color.widget_title_color_black;
            }

        } else {
            if (widgetType == WidgetType.WIDGET_TYPE1) {
                colorResId = R.color.widget_color_2;
            } else {
                colorResId = R.color.widget_title_color_white;
            }
        }

        return colorResId;
    }

    public int getWidgetId() {
        return widgetId;
    }

    public WidgetType getWidgetType() {
        return widgetType;
    }

    /**
     * Overwrites fields in key order and returns false on the first JSONException, leaving earlier
     * fields updated and later ones unchanged; an IllegalArgumentException from valueOf is not
     * caught and reaches the caller.
     */
    public boolean readFromJSon(JSONObject jsonObject) {
        try {
            this.widgetId = jsonObject.getInt(ID_KEY);
            // The type is stored by enum name, so renaming a WidgetType constant stops saved items
            // from parsing.
            this.widgetType = WidgetType.valueOf(jsonObject.getString(TYPE_KEY));
            this.alpha = jsonObject.getInt(ALPHA_KEY);
            this.colorIndex = jsonObject.getInt(COLOR_KEY);
            this.memoRTFid = jsonObject.getString(MEMO_ID_KEY);
            this.fontSize = jsonObject.getInt(FONT_SIZE_KEY);

        } catch (JSONException e) {
            return false;
        }

        return true;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    /**
     * Stored without a range check; the getters map values outside 0 to 4 to their fallbacks.
     */
    public void setColorIndex(int colorIndex) {
        this.colorIndex = colorIndex;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public void setMemoRTFid(String memoRTFid) {
        this.memoRTFid = memoRTFid;
    }

    /**
     * Returns null rather than a partly filled object if any put throws JSONException.
     */
    public JSONObject toJSONObject() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put(ID_KEY, this.widgetId);
            // The enum object is stored as is; readFromJSon gets its name back through getString
            // and passes that name to valueOf.
            jsonObject.put(TYPE_KEY, this.widgetType);
            jsonObject.put(ALPHA_KEY, this.alpha);
            jsonObject.put(COLOR_KEY, this.colorIndex);
            jsonObject.put(MEMO_ID_KEY, this.memoRTFid);
            jsonObject.put(FONT_SIZE_KEY, this.fontSize);

        } catch (JSONException e) {
            jsonObject = null;
        }

        return jsonObject;
    }
}
