/*
 * Shows either server notices or FAQs as an expandable list in which each entry's title is a group
 * and its HTML body is that group's only child. onCreateView picks the mode from the group and
 * child position arguments, shows a progress view and starts the request; replies arrive through
 * onResult under the tags "notice", "faq" or "type_info". In FAQ mode the type list comes first,
 * which requests the first type's FAQs and builds a type selector in the title bar; picking a type
 * requests that type's FAQs. Each list reply replaces the shared notices field, which
 * NoticeAdapter reads directly, and refreshes the adapter.
 */
package com.evmevik.smemoFree.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evmevik.smemoFree.R;
import com.evmevik.smemoFree.activity.MainActivity;
import com.evmevik.smemoFree.data.FAQType;
import com.evmevik.smemoFree.debug.Log;
import com.evmevik.smemoFree.layout.ListLayout;
import com.evmevik.smemoFree.layout.TitleLayout;
import com.evmevik.smemoFree.util.CommonUtility;
import com.evmevik.smemoFree.util.DialogUtility;
import com.evmevik.smemoFree.util.SMemoServerInterface;
import com.evmevik.smemoFree.util.TimeUtil;
import com.evmevik.smemoFree.util.URLImageParser;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailSettingExpandableListFragment extends Fragment implements ISMemoFragment {

    public static final String KEY_GROUP_POSITION = "group_position";
    public static final String KEY_CHILD_POSITION = "child_position";
    private static final String TAG = "DetailSettingExpandableListFragment";
    private MainActivity mainActivity = null;
    private ExpandableListView listView;
    private NoticeAdapter adapter;
    private ViewGroup rootLayout;
    private TitleLayout titleLayout;
    private SMemoServerInterface serverInterface;
    private boolean isNotice;
    private View dimView;
    private ArrayList<FAQType> faqTypes;
    private ArrayList<NoticeItem> notices;
    private View progressView = null;
    private Dialog dialog = null;

    /**
     * The adapter starts empty, because getGroupCount returns 0 while notices is null, and fills
     * when onResult calls notifyDataSetChanged.
     */
    private void setupAdapter() {

        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setDivider(getResources().getDrawable(R.color.item_setting_list_line));
        listView
                .setDividerHeight(getResources().getDimensionPixelSize(R.dimen.item_setting_line_height));
        listView.setAdapter(adapter = new NoticeAdapter(mainActivity));
        adapter.notifyDataSetChanged();
    }

    // Colors every occurrence of subtext in fulltext; null if there is none
    private SpannableStringBuilder highlightDates(String fulltext, String subtext) {
        // Match positions are gathered first and turned into spans only if at least one was found.
        ArrayList<String> indexes = new ArrayList<String>();
        int index = -1;
        // Each search starts one past the previous match, so overlapping matches count: "aaa" with
        // "aa" gives 0 and 1, and "ab ab" with "ab" gives 0 and 3.
        while ((index = fulltext.indexOf(subtext, index + 1)) != -1) {
            indexes.add(String.valueOf(index));
        }

        if (indexes.size() > 0) {
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(fulltext);

            for (int i = 0; i < indexes.size(); i++) {

                int position = Integer.valueOf(indexes.get(i));
                // Each match gets its own color span covering exactly the matched characters,
                // exclusive on both ends.
                spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(
                        R.color.item_notice_date_text)), position, position + subtext.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            return spannableStringBuilder;
        }

        return null;
    }

    /**
     * Reads faqTypes.get(0), so it needs a non-empty type list; onResult calls it only after
     * parsing "type_info".
     */
    private void setupTypeSelector() {
        final TextView btnText = (TextView) titleLayout.getBtnTextView();
        btnText.setVisibility(View.VISIBLE);
        Drawable drawable = getResources().getDrawable(R.drawable.main_search_btn_arrow_pres);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        btnText.setCompoundDrawables(drawable, null, null, null);
        btnText.setCompoundDrawablePadding(getResources().getDimensionPixelSize(
                R.dimen.title_btn_right_text_drawable_padding_left));

        final ListLayout listLayout = new ListLayout(mainActivity);
        // The same params place both the dim overlay and the type list below the title bar,
        // filling the rest of the screen.
        final LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.BELOW, R.id.setting_title);
        listLayout.setLayoutParams(params);

        dimView = new View(mainActivity);
        dimView.setLayoutParams(params);
        dimView.setBackgroundColor(getResources().getColor(R.color.main_sort_bg));
        // On release, a tap on the overlay closes an open list; returning true consumes every
        // touch so the screen under the overlay never receives it.
        dimView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (listLayout.getIsOpen()) {
                        listLayout.closeLayout();
                        dimView.setVisibility(View.GONE);
                    }
                }
                return true;
            }
        });

        // Choosing a type closes the list, shows the type name on the title button and requests
        // that type's FAQs, whose reply refreshes the list through onResult.
        listLayout.setInterface(new ListLayout.OnListLayoutListener() {

            @Override
            public void onSelect(int index) {

                listLayout.closeLayout();
                dimView.setVisibility(View.GONE);
                btnText.setText(faqTypes.get(index).getType());
                serverInterface.faq(faqTypes.get(index).getKey());
            }
        });

        titleLayout.setBtnTextViewClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The overlay and list are added only when the list is not already the last child,
                // so they end up drawn above the rest of the screen.
                if (rootLayout.getChildAt(rootLayout.getChildCount() - 1) != listLayout) {
                    Log.d(TAG, "ififififif#######################################");
                    rootLayout.addView(dimView);
                    rootLayout.addView(listLayout);
                }
                Log.d(TAG, "else###########################################");
                // The title button toggles the list, showing or hiding the overlay along with it.
                if (!listLayout.getIsOpen()) {
                    dimView.setVisibility(View.VISIBLE);
                    listLayout.openLayout(2, faqTypes);
                } else {
                    dimView.setVisibility(View.GONE);
                    listLayout.closeLayout();
                }
            }
        });

        // The initial label matches the first type, whose FAQs onResult has already requested.
        btnText.setText(faqTypes.get(0).getType());
    }

    @Override
    public boolean onBackPressed() {

        // While the overlay is visible, back closes every ListLayout child and hides the overlay;
        // it returns true, consuming the press, only if such a list was found, and otherwise false
        // so the activity handles it.
        if (dimView != null && dimView.getVisibility() == View.VISIBLE) {

            boolean isOpen = false;
            for (int i = 0; i < rootLayout.getChildCount(); i++) {

                if (rootLayout.getChildAt(i) instanceof ListLayout) {

                    ((ListLayout) rootLayout.getChildAt(i)).closeLayout();
                    isOpen = true;
                }
            }

            dimView.setVisibility(View.GONE);
            return isOpen;
        }

        return false;
    }

    @Override
    public void onResult(String tag, String result) {
        Log.d(TAG, "onResult" + tag);
        // "type_info" carries the FAQ categories as key/value pairs under "type_list".
        if (tag.equals("type_info")) {
            try {

                JSONObject responseObject = new JSONObject(result);
                // A false "result" just removes the progress view and leaves the list empty.
                if (responseObject.getBoolean("result")) {

                    faqTypes = new ArrayList<FAQType>();
                    JSONArray typeArray = responseObject.getJSONArray("type_list");
                    for (int i = 0; i < typeArray.length(); i++) {
                        JSONObject typeObject = typeArray.getJSONObject(i);
                        faqTypes.add(new FAQType(typeObject.getString("key"), typeObject.getString("value")));
                        Log.d(TAG, "key" + typeObject.getString("key") + ", data : " + typeObject.getString("value"));
                    }

                    // The progress view stays up here; it is removed when the FAQ list reply
                    // arrives.
                    serverInterface.faq(faqTypes.get(0).getKey());
                    setupTypeSelector();
                } else if (progressView != null) {
                    rootLayout.removeView(progressView);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                if (progressView != null)
                    rootLayout.removeView(progressView);
            }
        } else if (tag.equals("notice") || tag.equals("faq")) {

            try {

                // The progress view is removed before parsing, so a malformed list reply still
                // clears it.
                if (progressView != null)
                    rootLayout.removeView(progressView);

                JSONObject responseObject = new JSONObject(result);
                if (responseObject.getBoolean("result")) {

                    JSONArray noticeArray = responseObject.getJSONArray("board");
                    if (notices != null)
                        notices.clear();

                    // Each reply builds a fresh list in the order of the "board" array, with
                    // "regdt" parsed into a Date.
                    notices = new ArrayList<NoticeItem>();
                    for (int i = 0; i < noticeArray.length(); i++) {
                        JSONObject noticeObject = noticeArray.getJSONObject(i);
                        notices.add(new NoticeItem(noticeObject.getString("idx"), noticeObject
                                .getString("type"), noticeObject.getString("title"), noticeObject
                                .getString("content"), noticeObject.getString("image_path"),
                                TimeUtil.getDateTimeSimpleDateFormat(noticeObject.getString("regdt"))));
                    }
                    // The adapter's override also collapses every group after the refresh.
                    adapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = (MainActivity) this.getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "[onCreateView] ");
        // Arguments must be present here, and the child position also indexes the setting_support
        // title array.
        int groupPosition = getArguments().getInt(DetailSettingExpandableListFragment.KEY_GROUP_POSITION);
        int childPosition = getArguments().getInt(DetailSettingExpandableListFragment.KEY_CHILD_POSITION);
        // Only group 2 with child 0 selects notice mode; every other position shows FAQs.
        isNotice = (groupPosition == 2 && childPosition == 0) ? true : false;

        rootLayout = (ViewGroup) inflater.inflate(R.layout.fragment_setting, container, false);
        rootLayout.setBackgroundColor(getResources().getColor(R.color.item_setting_separator_bg));
        String[] supportTitles = getResources().getStringArray(R.array.setting_support);

        titleLayout = (TitleLayout) rootLayout.findViewById(R.id.setting_title);
        titleLayout.setTitle(TitleLayout.TITLE.SETTING);
        titleLayout.setTitleText(supportTitles[childPosition]);
        titleLayout.setBackClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mainActivity.onBackPressed();
            }
        });

        listView = (ExpandableListView) rootLayout.findViewById(R.id.setting_list);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) listView.getLayoutParams();
        layoutParams.topMargin = getResources().getDimensionPixelSize(
                R.dimen.item_setting_detail_list_margin_top);
        listView.setLayoutParams(layoutParams);

        serverInterface = mainActivity.getSMemoServerInterface();

        // The progress view covers the screen until a reply removes it.
        progressView = DialogUtility.showCustomProgressView(mainActivity, rootLayout);

        // Notice mode requests the board directly; FAQ mode first asks for the "faq" type list.
        if (isNotice)
            serverInterface.notice();
        else
            serverInterface.typeNotice("faq");

        setupAdapter();

        return rootLayout;
    }

    @Override
    public void onResume() {
        mainActivity.setTouchDisable(false);
        super.onResume();
    }

    @Override
    public void dismiss() {

    }

    @Override
    public void onDetectorKeyboard(boolean isKeyboard) {

    }

    /**
     * Holds an inflated child row and looks up its TextView on first use, setting the typeface
     * only once.
     */
    class NoticeContentHolder {

        private View view;
        private TextView textView = null;

        public NoticeContentHolder(View v) {

            view = v;
        }

        public TextView getTextView() {

            if (textView == null) {
                textView = (TextView) view.findViewById(R.id.item_notice_textview);
                textView.setTypeface(CommonUtility.getTypeface());
            }

            return textView;
        }
    }

    /**
     * Holds an inflated group row and looks up its title and date views lazily, setting each
     * typeface once.
     */
    class NoticeHeaderHolder {

        private View view;
        private TextView titleView = null;
        private TextView textView = null;
        private TextView dateView = null;

        public NoticeHeaderHolder(View v) {

            view = v;
        }

        public TextView getDateView() {

            if (dateView == null) {
                dateView = (TextView) view.findViewById(R.id.item_notice_date);
                dateView.setTypeface(CommonUtility.getTypeface());
            }

            return dateView;
        }

        public TextView getTitleView() {

             if (titleView == null) {
                titleView = (TextView) view.findViewById(R.id.item_notice_title);
                titleView.setTypeface(CommonUtility.getTypeface());
            }

            return titleView;
        }
    }

    /**
     * One board entry parsed from a reply; only content, date, title and type are read back.
     */
    private class NoticeItem {

        private String idx;
        private String type;
        private String title;
        private String content;
        private String imagePath;
        private Date date;

        public NoticeItem(String idx, String type, String title, String content, String imagePath, Date date) {

            this.idx = idx;
            this.type = type;
            this.title = title;
            this.content = content;
            this.imagePath = imagePath;
            this.date = date;
        }

        public String getContent() {
            return content;
        }

        public Date getDate() {
            return date;
        }

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }
    }

    /**
     * One group per entry in notices, each with exactly one child holding that entry's HTML
     * content.
     */
    private class NoticeAdapter extends BaseExpandableListAdapter {

        private Context context;

        public NoticeAdapter(Context _context) {

            context = _context;
        }

        @Override
        public String getChild(int groupPosition, int childPosition) {

            // Each group has a single child, so the content is found by group position alone.
            return notices.get(groupPosition).getContent();
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {

            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, final int childPosition, boolean isLastChild,
                                 View v, ViewGroup parent) {

            NoticeContentHolder holder;
            View wrapperLayout;
            if (v == null) {

                // Rows are inflated without a parent and reused through the holder stored in their
                // tag.
                wrapperLayout = (RelativeLayout) ((LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                        R.layout.item_detail_setting_notice, null);

                holder = new NoticeContentHolder(wrapperLayout);
                wrapperLayout.setTag(holder);
            } else {
                wrapperLayout = v;
                holder = (NoticeContentHolder) wrapperLayout.getTag();
            }

            TextView textView = holder.getTextView();
            // The image getter is bound to this TextView, so images in the HTML load through
            // URLImageParser into the same view.
            URLImageParser p = new URLImageParser(textView, mainActivity);
            Spannable html = (Spannable) Html.fromHtml(getChild(groupPosition, childPosition), 0, p, null);
            textView.setText(html);

            return wrapperLayout;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return 1;
        }

        @Override
        public NoticeItem getGroup(int groupPosition) {

            return notices == null ? null : notices.get(groupPosition);
        }

        @Override
        public int getGroupCount() {

            return notices == null ? 0 : notices.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View v, ViewGroup parent) {

            NoticeHeaderHolder holder;
            View wrapperLayout;
            if (v == null) {

                wrapperLayout = (RelativeLayout) ((LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                        R.layout.item_detail_setting_notice_separator, null);

                holder = new NoticeHeaderHolder(wrapperLayout);
                wrapperLayout.setTag(holder);
            } else {
                wrapperLayout = v;
                holder = (NoticeHeaderHolder) wrapperLayout.getTag();
            }

            NoticeItem item = getGroup(groupPosition);
            final TextView titleView = holder.getTitleView();
            // The date row is always hidden; in notice mode the date is appended to the title
            // instead.
            holder.getDateView().setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = (LayoutParams) titleView.getLayoutParams();
            layoutParams.rightMargin = getResources().getDimensionPixelSize(
                    R.dimen.item_setting_padding_left_right);
            titleView.setLayoutParams(layoutParams);
            // Titles may wrap to at most two lines.
            titleView.setSingleLine(false);
            titleView.setMaxLines(2);
            if (isNotice) {

                // In notice mode the title reads "title date" with the date part colored; for a
                // title "Update" and a date "D" the text is "Update D" with the span over "D".
                String displayDate = TimeUtil.getDisplayDateFormat(item.getDate());
                titleView.setText(highlightDates(item.getTitle() + " " + displayDate,
                        displayDate));
            } else {
                titleView.setText(item.getTitle());
            }

            return wrapperLayout;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public void notifyDataSetChanged() {

            super.notifyDataSetChanged();
            for (int i = 0; i < this.getGroupCount(); i++) {
                if (listView != null)
                    listView.collapseGroup(i);
            }
        }
    }
}
