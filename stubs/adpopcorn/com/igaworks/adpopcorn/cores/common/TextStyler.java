package com.igaworks.adpopcorn.cores.common;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.TextView;

import com.igaworks.adpopcorn.style.OfferwallStyle;

/**
 * Stand-in for the ad SDK: styles text views, and gives the badge label and colours of a
 * campaign type. Types 16, 26 and 27 are video campaigns (the callers show a play icon for them).
 */
public class TextStyler {
    /**
     * Sets text (HTML when it holds a closing tag), size in design units times scale, colour and
     * style. A background colour of 0 and a maxLines of 0 leave those properties alone.
     */
    public static void apply(TextView view, String text, int size, int style, int color, Typeface typeface,
                             int backgroundColor, int maxLines, TextUtils.TruncateAt ellipsize, boolean bold, double scale) {
        view.setText(text != null && text.contains("</") ? Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY) : text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (size * scale));
        view.setTextColor(color);
        view.setTypeface(typeface, bold ? Typeface.BOLD : style);
        if (backgroundColor != 0) {
            view.setBackgroundColor(backgroundColor);
        }
        if (maxLines > 0) {
            view.setMaxLines(maxLines);
            view.setEllipsize(ellipsize);
        }
    }

    public static void applyText(TextView view, String text, int size, int style, int color, Typeface typeface,
                                 int backgroundColor, int maxLines, TextUtils.TruncateAt ellipsize, boolean bold, double scale) {
        apply(view, text, size, style, color, typeface, backgroundColor, maxLines, ellipsize, bold, scale);
    }

    public static void applyStyle(TextView view, String text, int size, int style, int color, Typeface typeface,
                                  int backgroundColor, int maxLines, TextUtils.TruncateAt ellipsize, boolean bold, double scale) {
        apply(view, text, size, style, color, typeface, backgroundColor, maxLines, ellipsize, bold, scale);
    }

    private static boolean isVideo(int type) {
        return type == 16 || type == 26 || type == 27;
    }

    public static int getTypeTextColor(int type) {
        return OfferwallStyle.getInstance().getColor(isVideo(type) ? "OFFERWALL_THEME_COLOR" : "OTHER_TYPE_BADGE_COLOR");
    }

    public static int getTypeBackgroundColor(int type) {
        return Color.WHITE;
    }

    public static String getTypeLabel(OfferwallText texts, int type) {
        return isVideo(type) ? texts.videoTypeLabel : texts.otherTypeLabel;
    }

    public static String getTypeName(OfferwallText texts, int type) {
        return getTypeLabel(texts, type);
    }

    public static int getPriceTextColor(int type) {
        return getTypeTextColor(type);
    }

    public static int getPriceBackgroundColor(int type) {
        return getTypeBackgroundColor(type);
    }

    public static String getPriceText(OfferwallText texts, int type) {
        return getTypeLabel(texts, type);
    }
}
