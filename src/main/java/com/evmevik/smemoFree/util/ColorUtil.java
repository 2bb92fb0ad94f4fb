/*
 * Maps between palette positions and Android color ints for memos and folders, and from folder
 * colors to drawable resources. Palette entries are stored as 24-bit RGB values. getColorHex
 * formats them as #RRGGBB, and Color.parseColor turns that into an opaque ARGB int. Reverse
 * lookups compare the given int with those opaque values, so a color must carry full alpha to
 * match. Index-based methods do no range check.
 */
package com.evmevik.smemoFree.util;

import android.graphics.Color;

import com.evmevik.smemoFree.R;

public class ColorUtil {
    
    private static final int MEMO_COLOR_0 = 0xFD6A7A;
    private static final int MEMO_COLOR_1 = 0xFFD65C;
    private static final int MEMO_COLOR_2 = 0xFFBB44;
    private static final int MEMO_COLOR_3 = 0xB1EA7F;
    private static final int MEMO_COLOR_4 = 0xB7EFCA;
    private static final int MEMO_COLOR_5 = 0xA9DEDD;
    private static final int MEMO_COLOR_6 = 0xCEC1ED;
    private static final int MEMO_COLOR_7 = 0xDFDFDF;
    
    private static final int FOLDER_COLOR_0 = 0xFF6F51;
    private static final int FOLDER_COLOR_1 = 0xFFC84B;
    private static final int FOLDER_COLOR_2 = 0xCADD47;
    private static final int FOLDER_COLOR_3 = 0x11C1AE;
    private static final int FOLDER_COLOR_4 = 0x80A0E8;
    private static final int FOLDER_COLOR_5 = 0xBCACFF;
    private static final int FOLDER_COLOR_6 = 0x8D7BFD;
    
    /**
     * Seven folder colors; position i here lines up with position i in FOLDER_DRAWABLES,
     * FOLDER_RES and FOLDER_WRITE_DRAWABLES.
     */
    private static final int[] FOLDER_COLORS =
    {
        FOLDER_COLOR_0, FOLDER_COLOR_1, FOLDER_COLOR_2, FOLDER_COLOR_3,
        FOLDER_COLOR_4, FOLDER_COLOR_5, FOLDER_COLOR_6
    };

    private static final int[] FOLDER_DRAWABLES =
    {
        R.drawable.btn_item_menu_folder_0,
        R.drawable.btn_item_menu_folder_1,
        R.drawable.btn_item_menu_folder_2,
        R.drawable.btn_item_menu_folder_3,
        R.drawable.btn_item_menu_folder_4,
        R.drawable.btn_item_menu_folder_5,
        R.drawable.btn_item_menu_folder_6
    };

    private static final int[] FOLDER_RES =
    {
        R.drawable.main_fold_btn_foleder02_nor,
        R.drawable.main_fold_btn_foleder03_nor,
        R.drawable.main_fold_btn_foleder04_nor,
        R.drawable.main_fold_btn_foleder05_nor,
        R.drawable.main_fold_btn_foleder06_nor,
        R.drawable.main_fold_btn_foleder07_nor,
        R.drawable.main_fold_btn_foleder08_nor
    };
    
    private static final int[] FOLDER_WRITE_DRAWABLES =
    {
        R.drawable.write_foleder01,
        R.drawable.write_foleder02,
        R.drawable.write_foleder03,
        R.drawable.write_foleder04,
        R.drawable.write_foleder05,
        R.drawable.write_foleder06,
        R.drawable.write_foleder07
    };

    /**
     * Eight memo colors, one more than the folder palette, so valid memo indices run from 0 to 7.
     */
    private static final int[] MEMO_COLORS =
    {
        MEMO_COLOR_0,
        MEMO_COLOR_1,
        MEMO_COLOR_2,
        MEMO_COLOR_3,
        MEMO_COLOR_4, 
        MEMO_COLOR_5,
        MEMO_COLOR_6, 
        MEMO_COLOR_7
    };
    
    public ColorUtil() {}
    
    /**
     * Packs 8-bit channels into an opaque ARGB int; e.g. (0x12, 0x34, 0x56) gives 0xFF123456. Bits
     * above the low eight of each argument are masked off.
     */
    public int getIntFromColor(int Red, int Green, int Blue){
        Red = (Red << 16) & 0x00FF0000; //Shift red 16-bits and mask out other stuff
        Green = (Green << 8) & 0x0000FF00; //Shift Green 8-bits and mask out other stuff
        Blue = Blue & 0x000000FF; //Mask out anything not blue.

        return 0xFF000000 | Red | Green | Blue; //0xFF000000 for 100% Alpha. Bitwise OR everything together.
    }
    
    /**
     * Drops any alpha or higher bits and zero-pads to six digits; e.g. 0xFF0000FF becomes
     * "#0000FF".
     */
    public static String getColorHex(long colorCode) {
        colorCode = colorCode & 0xFFFFFF;
        return String.format("#%06X", colorCode);
    }

    /**
     * Same masking and padding as getColorHex, without the leading '#'.
     */
    public static String getColorPlainHex(long colorCode){
        colorCode = colorCode & 0xFFFFFF;
        return String.format("%06X", colorCode);
    }

    /**
     * code must be 0 to 6; e.g. 4 gives "#80A0E8", which parses to 0xFF80A0E8. Any other value
     * throws ArrayIndexOutOfBoundsException.
     */
    public static int getFolderColor(int code) {
        return Color.parseColor(getColorHex(FOLDER_COLORS[code]));
    }

    public static int getFolderColorCount() {
        return FOLDER_COLORS.length;
    }

    /**
     * An unknown color falls back to 0, the same result as a match on the first folder color.
     */
    public static int getFolderColorIndex(int color) {
        for (int i = 0; i < FOLDER_COLORS.length; i++) {
            if (color == ColorUtil.getFolderColor(i)) return i;
        }
        return 0;
    }

    /**
     * Same search as getFolderColorIndex; returns the matching FOLDER_DRAWABLES entry, or the
     * first one when nothing matches.
     */
    public static int getFolderDrawable(int color) {
        for (int i = 0; i < FOLDER_COLORS.length; i++) {
            if (color == ColorUtil.getFolderColor(i)) return FOLDER_DRAWABLES[i];
        }
        return FOLDER_DRAWABLES[0];
    }
    
    /**
     * index must be 0 to 6, as for the other folder tables.
     */
    public static int getFolderRes(int index) {
        return FOLDER_RES[index];
    }
    public static int getFolderWRes(int index){
        return FOLDER_WRITE_DRAWABLES[index];
    }
    
    public static int getMemoColor(int code) {
        return Color.parseColor(getColorHex(MEMO_COLORS[code]));
    }

    public static int getMemoColorCount() {
        return MEMO_COLORS.length;
    }

    /**
     * Unlike the folder lookup, a miss returns -1, so callers must check the result before using
     * it as an index.
     */
    public static int getMemoColorIndex(int color) {
        for (int i = 0; i < MEMO_COLORS.length; i++) {
            if (color == ColorUtil.getMemoColor(i)) return i; 
        }
        return -1;
    }
}
