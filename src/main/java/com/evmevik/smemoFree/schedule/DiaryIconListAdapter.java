/*
 * Adapts a fixed 36-entry grid of diary icons, translating between list positions and icon numbers
 * and highlighting one entry. Positions 0–5 hold icons 60–65 and positions 6–35 hold lifestyle
 * icons 30–59. getSelectionPosition turns a tapped position into an icon number.
 * setIconToIndexPosition turns a stored icon number back into a position and writes it to
 * selectPosition, so rows built after that call show the new highlight.
 */
package com.evmevik.smemoFree.schedule;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evmevik.smemoFree.R;

public class DiaryIconListAdapter extends BaseAdapter {
    /**
     * Highlighted list position; 5 is the slot of icon 65, which equals ICON_DIARY_DEFAULT.
     */
    public int selectPosition = 5;

    @Override
    public int getCount() {
        // Six diary icons plus thirty lifestyle icons.
        return 36;
    }

    @Override
    public Object getItem(int i) {
        // No item objects or ids are provided; a position is turned into an icon number with
        // getSelectionPosition.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Positions 0-5 give icon_64_60 to icon_64_65, and 6-35 give icon_64_30 to icon_64_59. Any
     * other value falls back to icon_64_65.
     */
    int getIconResource(int i) {
        // Adding 12 jumps over cases 6 to 17, so position 6 lands on case 18 and position 35 on
        // case 47.
        if (i >= 6) i += 12;
        switch (i) {
            case 0: return R.drawable.icon_64_60;
            case 1: return R.drawable.icon_64_61;
            case 2: return R.drawable.icon_64_62;
            case 3: return R.drawable.icon_64_63;
            case 4: return R.drawable.icon_64_64;
            case 5: return R.drawable.icon_64_65;
            case 6: return R.drawable.icon_64_66;
            case 7: return R.drawable.icon_64_67;
            case 8: return R.drawable.icon_64_68;
            case 9: return R.drawable.icon_64_69;
            case 10: return R.drawable.icon_64_70;
            case 11: return R.drawable.icon_64_71;
            case 12: return R.drawable.icon_64_72;
            case 13: return R.drawable.icon_64_73;
            case 14: return R.drawable.icon_64_74;
            case 15: return R.drawable.icon_64_75;
            case 16: return R.drawable.icon_64_76;
            case 17: return R.drawable.icon_64_77;
            case 18: return R.drawable.icon_64_30;
            case 19: return R.drawable.icon_64_31;
            case 20: return R.drawable.icon_64_32;
            case 21: return R.drawable.icon_64_33;
            case 22: return R.drawable.icon_64_34;
            case 23: return R.drawable.icon_64_35;
            case 24: return R.drawable.icon_64_36;
            case 25: return R.drawable.icon_64_37;
            case 26: return R.drawable.icon_64_38;
            case 27: return R.drawable.icon_64_39;
            case 28: return R.drawable.icon_64_40;
            case 29: return R.drawable.icon_64_41;
            case 30: return R.drawable.icon_64_42;
            case 31: return R.drawable.icon_64_43;
            case 32: return R.drawable.icon_64_44;
            case 33: return R.drawable.icon_64_45;
            case 34: return R.drawable.icon_64_46;
            case 35: return R.drawable.icon_64_47;
            case 36: return R.drawable.icon_64_48;
            case 37: return R.drawable.icon_64_49;
            case 38: return R.drawable.icon_64_50;
            case 39: return R.drawable.icon_64_51;
            case 40: return R.drawable.icon_64_52;
            case 41: return R.drawable.icon_64_53;
            case 42: return R.drawable.icon_64_54;
            case 43: return R.drawable.icon_64_55;
            case 44: return R.drawable.icon_64_56;
            case 45: return R.drawable.icon_64_57;
            case 46: return R.drawable.icon_64_58;
            case 47: return R.drawable.icon_64_59;
        }
        return R.drawable.icon_64_65;
    }

    public int getSelectionPosition(int position) {
        // List position to icon number: 0–4 give 60–64, 6–35 give position + 24 (e.g. 18 gives
        // 42), and position 5 or any out-of-range value falls through to 65.
        switch (position) {
            case 0: return 60;
            case 1: return 61;
            case 2: return 62;
            case 3: return 63;
            case 4: return 64;
            case 6: return 30;
            case 7: return 31;
            case 8: return 32;
            case 9: return 33;
            case 10: return 34;
            case 11: return 35;
            case 12: return 36;
            case 13: return 37;
            case 14: return 38;
            case 15: return 39;
            case 16: return 40;
            case 17: return 41;
            case 18: return 42;
            case 19: return 43;
            case 20: return 44;
            case 21: return 45;
            case 22: return 46;
            case 23: return 47;
            case 24: return 48;
            case 25: return 49;
            case 26: return 50;
            case 27: return 51;
            case 28: return 52;
            case 29: return 53;
            case 30: return 54;
            case 31: return 55;
            case 32: return 56;
            case 33: return 57;
            case 34: return 58;
            case 35: return 59;
        }
        return 65;
    }

    /**
     * Inverse of getSelectionPosition that also stores its result in selectPosition: icon 42 gives
     * position 18, icon 60 gives 0, and any icon outside 30–65 selects position 5.
     */
    public int setIconToIndexPosition(int i) {
        switch (i) {
            case 30:selectPosition=6;break;
            case 31:selectPosition=7;break;
            case 32:selectPosition=8;break;
            case 33:selectPosition=9;break;
            case 34:selectPosition=10;break;
            case 35:selectPosition=11;break;
            case 36:selectPosition=12;break;
            case 37:selectPosition=13;break;
            case 38:selectPosition=14;break;
            case 39:selectPosition=15;break;
            case 40:selectPosition=16;break;
            case 41:selectPosition=17;break;
            case 42:selectPosition=18;break;
            case 43:selectPosition=19;break;
            case 44:selectPosition=20;break;
            case 45:selectPosition=21;break;
            case 46:selectPosition=22;break;
            case 47:selectPosition=23;break;
            case 48:selectPosition=24;break;
            case 49:selectPosition=25;break;
            case 50:selectPosition=26;break;
            case 51:selectPosition=27;break;
            case 52:selectPosition=28;break;
            case 53:selectPosition=29;break;
            case 54:selectPosition=30;break;
            case 55:selectPosition=31;break;
            case 56:selectPosition=32;break;
            case 57:selectPosition=33;break;
            case 58:selectPosition=34;break;
            case 59:selectPosition=35;break;
            case 60: selectPosition= 0; break;
            case 61: selectPosition= 1; break;
            case 62: selectPosition= 2; break;
            case 63: selectPosition= 3; break;
            case 64: selectPosition= 4; break;
            case 65: selectPosition= 5 ; break;
            default: selectPosition=5;break;
        }
        return selectPosition;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Context context = parent.getContext();
        View view;

        // Reuses a recycled row when the list supplies one, inflating the layout only otherwise.
        if (convertView == null) {
            final LayoutInflater inflator =
                    (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflator.inflate(R.layout.diaryicon_list, parent, false);
        } else {
            view = convertView;
        }
        // Both branches set a background because a recycled row may still carry the highlight of
        // the item it showed before.
        if(position == selectPosition)
            view.setBackgroundColor(Color.LTGRAY);
        else
            view.setBackgroundColor(Color.TRANSPARENT);

        // set icon
        ImageView imageView = (ImageView) view.findViewById(R.id.icon);
        imageView.setImageResource(getIconResource(position));

        return view;
    }
}
