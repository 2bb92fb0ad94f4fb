/*
 * Runs a memo search screen inside MainActivity. Each edit of the search field resets the sort to
 * date-descending, asks the DataManager to search, and redraws a ListView. The ListAdapter fetches
 * rows on every call through getMemoSearchItemList(sortType), not from the list that getSearchMemo
 * returns, so the field sortType and the DataManager's search state together decide what is shown.
 * Choosing an entry in the SortLayout runs the same search again with the new sort. Tapping a row
 * opens the "memo" fragment after a 200 ms delay, first through a password dialog for locked
 * memos.
 */
package com.evmevik.smemoFree.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evmevik.smemoFree.R;
import com.evmevik.smemoFree.activity.MainActivity;
import com.evmevik.smemoFree.data.MemoItem;
import com.evmevik.smemoFree.data.MemoItemList;
import com.evmevik.smemoFree.data.SortItem;
import com.evmevik.smemoFree.data.SortType;
import com.evmevik.smemoFree.debug.Log;
import com.evmevik.smemoFree.layout.HoloCircularProgressBar;
import com.evmevik.smemoFree.layout.SortLayout;
import com.evmevik.smemoFree.provider.DataManager;
import com.evmevik.smemoFree.util.CommonUtility;
import com.evmevik.smemoFree.util.DialogUtility;
import com.evmevik.smemoFree.util.TimeUtil;

import java.util.ArrayList;

/**
 * Implements the ISMemoFragment hooks that MainActivity calls on this screen: back press, result
 * commands and keyboard events.
 */
public class SearchMemoFragment extends Fragment implements ISMemoFragment {
    private static final String TAG                         = "SearchMemoFragment";
    private ViewGroup       rootView                        = null;
    private DataManager     dataManager                     = null;
    private MainActivity    activity                        = null;
    private EditText        searchEditText                  = null;

    private Button          deleteButton                    = null;
    private SortLayout      sortLayout;
    private TextView        sortNameTextView;
    private View            sortBackground;
    private RelativeLayout  sortResultLayout;
    /**
     * The sort currently in force. It is written only by applySortItem, and every count and row
     * lookup passes it to the DataManager, so it must match the sort used in the last
     * getSearchMemo call.
     */
    private SortType        sortType;
    private ListView        resultListView                  = null;
    /**
     * When this is null, the next refreshResultList builds a new adapter and attaches it to the
     * list instead of only notifying the old one.
     */
    private ListAdapter     adapter                         = null;
    private TextView        noMatchTextView                 = null;

    /**
     * Handles a sort choice. It stores the chosen sort and label, runs the search again for the
     * current text, redraws the list, and then closes the panel together with its dimmed
     * background.
     */
    SortLayout.OnSortLayoutListener sortLayoutListener = new SortLayout.OnSortLayoutListener() {
        @Override
        public void onSelect(SortType sortType) {
            Log.d(TAG, "onSortLayoutListener" + sortType);
            applySortItem(sortLayout.getSortItem(sortType));

            // The parameter sortType hides the field of the same name, so
            // SearchMemoFragment.this.sortType is used to pass the value that applySortItem just
            // stored. The returned list is ignored because refreshResultList reads the results
            // through getMemoSearchItemList.
            dataManager.getSearchMemo(searchEditText.getText().toString(), SearchMemoFragment.this.sortType);
            refreshResultList();

            sortLayout.closeLayout();
            sortBackground.setVisibility(View.GONE);
        }
    };

    private TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any text change hides the result header and the open sort panel and forces
            // DATE_DESC. A new keyword therefore always starts in date-descending order, whatever
            // sort was picked before.
            sortResultLayout.setVisibility(View.GONE);
            sortLayout.closeLayout();
            sortBackground.setVisibility(View.GONE);
            applySortItem(sortLayout.getSortItem(SortType.DATE_DESC));

            // For a non-empty keyword, the header with the result count is shown only when the
            // search returns a non-null, non-empty list; otherwise the "no match" text appears.
            // For example, three hits show the header and hide the no-match text.
            if (s.length() > 0) {
                MemoItemList list = dataManager.getSearchMemo(s.toString(), sortType);
                if (list != null && list.getSize() != 0) {
                    Log.d(TAG, "mMemoSearchItemList.getSize() : " + list.getSize());
                    noMatchTextView.setVisibility(View.GONE);
                    sortResultLayout.setVisibility(View.VISIBLE);
                } else {
                    noMatchTextView.setVisibility(View.VISIBLE);
                }
                deleteButton.setEnabled(true);
            } else {
                // When the field is emptied, the stored results are cleared and the delete button
                // is disabled; the header stays hidden from the reset above.
                noMatchTextView.setVisibility(View.GONE);
                dataManager.clearMemoSearchItemList();
                deleteButton.setEnabled(false);
            }
            // Runs in both branches, so the count text and rows show either the new results or the
            // cleared list.
            refreshResultList();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Holds one row's view and looks up each child view only on the first call to its getter,
     * caching it afterwards. Text views get the shared typeface at that first lookup, so the
     * typeface is set once per row view, not on every bind.
     */
    private class ViewHolder {
        private View            itemView                    = null;
        private RelativeLayout  bgLayout                    = null;
        private RelativeLayout  textLayout                  = null;
        private TextView        timeTextView                = null;
        private TextView        folderNameTextView          = null;
        private TextView        titleTextView               = null;
        private TextView        contentTextView             = null;
        private TextView        multilineContentTextView    = null;
        private View            colorLine                   = null;
        private ImageView       moveFocusIcon               = null;
        private HoloCircularProgressBar progressBar         = null;
        private RelativeLayout  progressBarLayout           = null;
        private TextView        progressTimeTextView        = null;
        private TextView        progressTimeStrTextView     = null;
        private ImageView       progressEndIcon             = null;
        private CheckBox        checkBox                    = null;
        private RelativeLayout  dragLayout                  = null;
        private TextView        dragText                    = null;
        private ImageView       lockIcon                    = null;

        public ViewHolder(View base) {
            this.itemView = base;
        }

        public RelativeLayout getBgLayout() {
            // Lookups are lazy, so a child is searched for only when a bind actually asks for it.
            if (bgLayout == null) bgLayout = (RelativeLayout) itemView.findViewById(R.id.item_list_bg);
            return bgLayout;
        }

        public CheckBox getCheckBox() {
            if (checkBox == null) checkBox = (CheckBox) itemView.findViewById(R.id.item_list_checkbox);
            return checkBox;
        }

        public RelativeLayout getDragLayout() {
            if (dragLayout == null) dragLayout = (RelativeLayout) itemView.findViewById(R.id.item_list_drag_layout);
            return dragLayout;
        }

        public TextView getDragText() {
            if (dragText == null) {
                dragText = (TextView) itemView.findViewById(R.id.item_list_drag_text);
                // The typeface is set inside the null check, so it is applied only when the view
                // is first found.
                dragText.setTypeface(CommonUtility.getTypeface());
            }
            return dragText;
        }

        public TextView getFolderNameTextView() {
            if (folderNameTextView == null) {
                folderNameTextView = (TextView) itemView.findViewById(R.id.item_list_folder_name);
                folderNameTextView.setTypeface(CommonUtility.getTypeface());
            }
            return folderNameTextView;
        }

        public ImageView getLockIcon() {
            if (lockIcon == null) lockIcon = (ImageView) itemView.findViewById(R.id.item_list_lock_icon);
            return lockIcon;
        }

        public View getColorLine() {
            if (colorLine == null) colorLine = (View) itemView.findViewById(R.id.item_list_color_line);
            return colorLine;
        }

        public ImageView getMoveFocusIcon() {
            if (moveFocusIcon == null) {
                moveFocusIcon = (ImageView) itemView.findViewById(R.id.item_list_move_focus);
            }
            return moveFocusIcon;
        }

        public TextView getMultilineContentTextView() {
            if (multilineContentTextView == null) {
                multilineContentTextView = (TextView) itemView.findViewById(R.id.item_list_multiline_content_textview);
                multilineContentTextView.setTypeface(CommonUtility.getTypeface());
            }
            return multilineContentTextView;
        }

        public HoloCircularProgressBar getProgressBar() {
            if (progressBar == null) progressBar = (HoloCircularProgressBar) itemView.findViewById(R.id.item_list_progressbar);
            return progressBar;
        }

        public RelativeLayout getProgressBarLayout() {
            if (progressBarLayout == null) progressBarLayout = (RelativeLayout) itemView.findViewById(R.id.item_list_progressbar_layout);
            return progressBarLayout;
        }

        public ImageView getProgressEndIcon() {
            if (progressEndIcon == null) progressEndIcon = (ImageView) itemView.findViewById(R.id.item_list_progressbar_end);
            return progressEndIcon;
        }

        public TextView getProgressTimeStrTextView() {
            if (progressTimeStrTextView == null) {
                progressTimeStrTextView = (TextView) itemView.findViewById(R.id.item_list_progress_time_str);
                progressTimeStrTextView.setTypeface(CommonUtility.getTypeface());
            }
            return progressTimeStrTextView;
        }

        public TextView getProgressTimeTextView() {
            if (progressTimeTextView == null) {
                progressTimeTextView = (TextView) itemView.findViewById(R.id.item_list_progress_time);
                progressTimeTextView.setTypeface(CommonUtility.getTypeface());
            }
            return progressTimeTextView;
        }

        public RelativeLayout getTextLayout() {
            if (textLayout == null) textLayout = (RelativeLayout) itemView.findViewById(R.id.item_list_text_layout);
            return textLayout;
        }

        public TextView getContentTextView() {
            if (contentTextView == null) {
                contentTextView = (TextView) itemView.findViewById(R.id.item_list_content_textview);
                contentTextView.setTypeface(CommonUtility.getTypeface());
            }
            return contentTextView;
        }

        public TextView getTimeTextView() {
            if (timeTextView == null) {
                timeTextView = (TextView) itemView.findViewById(R.id.item_list_time_textview);
                timeTextView.setTypeface(CommonUtility.getTypeface());
            }
            return timeTextView;
        }

        public TextView getTitleTextView() {
            if (titleTextView == null) {
                titleTextView = (TextView) itemView.findViewById(R.id.item_list_title_textview);
                titleTextView.setTypeface(CommonUtility.getTypeface());
            }
            return titleTextView;
        }
    }

    /**
     * Opens the tapped memo. The keyboard is hidden first, and the adapter is dropped so the next
     * refreshResultList attaches a fresh one. The position is final because it is read later in
     * the delayed runnable.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            Log.d(TAG, "list click item position " + position);

            hideKeyboard();
            adapter = null;

            // The memo is looked up only when the runnable fires 200 ms later, so it is read from
            // the search results as they stand at that moment.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MemoItem memoItem = getSearchItem(position);
                    // Locked memos (isRtxExtend) go through the password dialog. Its listener
                    // takes the Bundle stored as the clicked view's tag and passes it to
                    // showFragment.
                    if (memoItem != null && memoItem.isRtxExtend()) {
                        DialogUtility.showInputPasswordDialog(getActivity(), memoItem, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Bundle bundle = (Bundle) v.getTag();
                                activity.showFragment("memo", bundle);
                            }
                        }, null);
                    } else {
                        // 패스워드가 없는 메모는 바로 다음화면을 노출함.
                        Bundle arguments = new Bundle();
                        // Unlocked memos open directly, with only the memo id passed as the
                        // "memo_id" argument.
                        arguments.putInt("memo_id", memoItem.getMemoId());
                        activity.showFragment("memo", arguments);
                    }
                }
            }, 200);
        }
    };

    /**
     * Handles taps on the star in a row's time text. The tag is the memo id as a string, set in
     * getView. The memo is found in the full memo list, not in the search results, and then
     * written back with its own fields.
     */
    private View.OnClickListener importantClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d(TAG, "[onClick] important icon Clicked");
            // The tag is always set as String.valueOf(memoId) in getView, so this cast and parse
            // match it.
            int id = Integer.valueOf((String) v.getTag());
            MemoItem item = dataManager.getMemoItemList().getItemByMemoId(id);

            String content;
            // Locked memos store their body as binary rich-text data, so that is what is written
            // back in place of the plain content.
            if (item.isRtxExtend()) {
                content = item.getRtxBinaryData();
            } else {
                content = item.getContentData();
            }

            dataManager.updateMemoDataNoTimeMemoMod(
                    id,
                    item.getTitle(),
                    content,
                    item.getMemoColor(),
                    item.getFolderId(),
                    item.getTimeMemo(),
                    -1L,
                    0L,
                    (item.getMemoLevel().equals("00")),
                    item.getTimeMemoAlertType(),
                    item.getMemoType(),
                    item.getRtfName()
            );
        }
    };

    /**
     * Keeps no copy of the data. getCount and getItem ask the DataManager through
     * getSearchResultCount and getSearchItem on every call, so notifyDataSetChanged after a new
     * search is enough to show the new rows. Item ids are just positions.
     */
    public class ListAdapter extends BaseAdapter {
        private Context context = null;

        ListAdapter (Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return getSearchResultCount();
        }

        @Override
        public MemoItem getItem(int position) {
            return getSearchItem(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A ViewHolder keeps references to children views to avoid unneccessary calls
            // to findViewById() on each row.
            // When convertView is not null, we can reuse it directly, there is no need
            // to reinflate it. We only inflate a new View when the convertView supplied
            // by ListView is null.
            ViewHolder holder;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflates with a null parent, so the row's root layout params are not taken from
                // the ListView.
                convertView = inflater.inflate(R.layout.item_list_liststyle, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Bind the data efficiently with the holder.
            MemoItem item = getItem(position);
            View colorLine = holder.getColorLine();
            TextView titleTextView = holder.getTitleTextView();
            TextView contentTextView = holder.getContentTextView();
            TextView multilineContentTextView = holder.getMultilineContentTextView();
            TextView timeTextView = holder.getTimeTextView();
            TextView folderNameTextView = holder.getFolderNameTextView();
            TextView progressTimeTextView = holder.getProgressTimeTextView();
            TextView progressTimeStrTextView = holder.getProgressTimeStrTextView();
            RelativeLayout progressBarLayout = holder.getProgressBarLayout();
            HoloCircularProgressBar progressBar = holder.getProgressBar();
            ImageView progressEndIcon = holder.getProgressEndIcon();
            ImageView moveFocusIcon = holder.getMoveFocusIcon();
            RelativeLayout bgLayout = holder.getBgLayout();
            ImageView lockIcon = holder.getLockIcon();

            CheckBox checkBox = holder.getCheckBox();

            // Reset on every bind, because a recycled row may still show the end icon from a memo
            // whose timer had run out.
            progressEndIcon.setVisibility(View.GONE);

            // The search list shows the folder name of each memo.
            folderNameTextView.setVisibility(View.VISIBLE);
            // Unlike other lists, each row here looks up its folder by the memo's folder id, to
            // show where the match came from.
            String folderName = dataManager.getFolderDataAll().getItemByFolderId(item.getFolderId()).getName();
            folderNameTextView.setText(folderName);

            RelativeLayout.LayoutParams timeTextViewParams = (RelativeLayout.LayoutParams) timeTextView.getLayoutParams();
            // The search layout uses its own bottom margin and drawable padding for the time text,
            // so they are set on every bind.
            timeTextViewParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.item_list_liststyle_memo_time_margin_bottom_search);
            timeTextView.setLayoutParams(timeTextViewParams);

            // Level "00" shows the unselected star and any other level shows the selected one.
            // Bounds must be set by hand because setCompoundDrawables, unlike its
            // WithIntrinsicBounds variant, uses the drawable's current bounds.
            Drawable top = getResources().getDrawable(item.getMemoLevel().equals("00") ? R.drawable.main_list_btn_star_nor : R.drawable.main_list_btn_star_sel03);

            top.setBounds(0, 0, top.getIntrinsicWidth(), top.getIntrinsicHeight());
            timeTextView.setCompoundDrawables(null, top, null, null);
            timeTextView.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.item_list_liststyle_memo_time_drawable_padding_search));

            // A memo color of 0 falls back to the default memo color resource.
            if (item.getMemoColor() != 0) {
                colorLine.setBackgroundColor(item.getMemoColor());
            } else {
                colorLine.setBackgroundColor(getResources().getColor(R.color.memo_color));
            }

            bgLayout.setBackgroundResource(R.drawable.bg_item_list);
            moveFocusIcon.setVisibility(View.GONE);

            String listDisplayContentData;
            String listLockedDisplayContentData;
            // Locked memos show a fixed lock string and the lock icon in place of their content,
            // so keyword highlighting applies to that string and never to the hidden body.
            if (item.isRtxExtend()) {
                lockIcon.setVisibility(View.VISIBLE);
                listLockedDisplayContentData = getString(R.string.lock_memo_display_string);
                listDisplayContentData = listLockedDisplayContentData;
            } else {
                lockIcon.setVisibility(View.GONE);
                listLockedDisplayContentData = item.getMainDisplayContentData();
                listDisplayContentData = listLockedDisplayContentData;
            }

            // Without a title, only the multiline content view is used. The text is highlighted
            // when it contains the keyword; otherwise it is shown plain.
            if (item.getTitle() == null || item.getTitle().equals("")) {
                titleTextView.setVisibility(View.GONE);
                multilineContentTextView.setVisibility(View.VISIBLE);
                contentTextView.setVisibility(View.GONE);
                String searchKeyword = searchEditText.getText().toString();
                CharSequence contentText = listDisplayContentData.contains(searchKeyword) ? highlightKeyword(listDisplayContentData) : listLockedDisplayContentData;
                multilineContentTextView.setText(contentText);
            } else {
                // With a title, the title is always passed through highlightKeyword. The
                // single-line content is hidden for locked memos, so the lock string is not shown
                // twice.
                titleTextView.setVisibility(View.VISIBLE);
                titleTextView.setText(highlightKeyword(item.getTitle()));
                multilineContentTextView.setVisibility(View.GONE);
                if (item.isRtxExtend()) {
                    contentTextView.setVisibility(View.GONE);
                } else {
                    contentTextView.setVisibility(View.VISIBLE);
                    contentTextView.setText(highlightKeyword(listDisplayContentData));
                }
            }

            timeTextView.setText(CommonUtility.getDisplayTime(item.getMemoUpdateTimeStamp()));

            // The star sits inside the time text, so this listener and the memo id tag make the
            // time view act as the importance toggle.
            timeTextView.setOnClickListener(importantClickListener);
            timeTextView.setTag(String.valueOf(item.getMemoId()));  // memo id read by the click listener

            progressBar.setProgressBackgroundColor(getResources().getColor(R.color.item_list_progressbar_bg));
            progressBar.setProgressColor(getResources().getColor(R.color.item_list_progressbar_bar));
            checkBox.setVisibility(View.GONE);
            // A timeMemo of 0 means the memo has no timer, so the whole progress area is hidden.
            if (item.getTimeMemo() == 0) {
                progressBarLayout.setVisibility(View.GONE);
            } else {
                progressBarLayout.setVisibility(View.VISIBLE);

                // The last character of the returned text goes to the second view and the rest to
                // the first. An empty string leaves both views with their previous text.
                String time = TimeUtil.getComparePastTimeFromNow(item.getTimeMemo());
                if (!time.isEmpty()) {
                    progressTimeTextView.setText(time.substring(0, time.length() - 1));
                    progressTimeStrTextView.setText(time.substring(time.length() - 1, time.length()));
                }

                // The timer span in minutes. For example, a start and end 3,600,000 ms apart give
                // 60. The value from getMinuteComparePastTimeFromNow is then turned into a filled
                // fraction: 15 of 60 gives 1 - 0.25 = 0.75. The 1.0f factor makes the division
                // floating point.
                long allTime = (item.getTimeMemoEnd() - item.getTimeMemoStart()) / 1000 / 60;
                long timeSeconds = TimeUtil.getMinuteComparePastTimeFromNow(item.getTimeMemo());

                // Once that value is not positive, the ring is hidden and the end icon is shown
                // instead.
                if (timeSeconds > 0) {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(1 - ((1.0f * timeSeconds) / allTime));
                } else {
                    progressBar.setVisibility(View.GONE);
                    progressEndIcon.setVisibility(View.VISIBLE);
                }
            }

            return convertView;
        }
    }

    /**
     * Uses the search field's window token, so the keyboard opened for that field is the one
     * closed.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
    }

    /**
     * Colors every case-sensitive occurrence of the current keyword. Each search restarts one
     * character after the previous match, so overlapping matches all count: "aa" in "aaa" gives
     * starts 0 and 1, and their spans overlap. Start indexes are kept as strings and parsed back
     * into ints.
     */
    private SpannableStringBuilder highlightKeyword(String content) {
        String keyword = searchEditText.getText().toString();
        ArrayList<String> highlightIndex = new ArrayList<String>();
        int searchIndex = -1;

        while ((searchIndex = content.indexOf(keyword, searchIndex + 1)) != -1) {
            highlightIndex.add(String.valueOf(searchIndex));
        }

        if (highlightIndex.size() > 0) {
            SpannableStringBuilder builder = new SpannableStringBuilder(content);
            for (int i = 0; i < highlightIndex.size(); i++) {
                int index = Integer.valueOf(highlightIndex.get(i));
                builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.item_list_search_point)), index, index + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            return builder;
        }

        // With no match, the content is still returned as an unstyled builder, so callers always
        // get a CharSequence.
        return new SpannableStringBuilder(content);
    }

    /**
     * Writes the result count into the header from the current search results, then either
     * attaches a new adapter when none exists or notifies the existing one and redraws its rows.
     */
    private void refreshResultList() {
        TextView resultTextView = (TextView) sortResultLayout.findViewById(R.id.main_search_sort_result_count);
        resultTextView.setText(String.format(getResources().getString(R.string.main_search_result), getSearchResultCount()));

        if (adapter == null) {
            adapter = new ListAdapter(activity);
            if (resultListView != null) resultListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
            if (resultListView != null) resultListView.invalidateViews();
        }
    }

    /**
     * Keeps the sort field and the visible sort label in step; every sort change in this class
     * goes through here.
     */
    private void applySortItem(SortItem sortItem) {
        sortType = sortItem.getSortType();
        sortNameTextView.setText(sortItem.getSortSelectName());
    }

    /**
     * After 500 ms, focuses the search field and forces the soft keyboard open; it runs once, at
     * the end of onCreateView.
     */
    private void showKeyboardDelayed() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // For Keyboard
                searchEditText.requestFocus();
                InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(searchEditText, InputMethodManager.SHOW_FORCED);
            }
        }, 500);
    }

    private void toggleSortLayout() {
        if (sortLayout.getIsOpen()) {
            sortLayout.closeLayout();
            sortBackground.setVisibility(View.GONE);
        } else {
            // Passes the current sort so the panel opens with the active choice; the background
            // view is shown with it to catch outside taps.
            sortLayout.openLayout(5, sortType);
            sortBackground.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null result list counts as 0 rows. The list is fetched twice, once for the null check and
     * once for the size.
     */
    private int getSearchResultCount() {
        return (dataManager.getMemoSearchItemList(sortType) == null) ? 0 : dataManager.getMemoSearchItemList(sortType).getSize();
    }

    /**
     * Returns null when there is no result list, which the item click checks before reading the
     * memo.
     */
    private MemoItem getSearchItem(int position) {
        return (dataManager.getMemoSearchItemList(sortType) == null) ? null : dataManager.getMemoSearchItemList(sortType).getItem(position);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the host to be MainActivity. The cast and the DataManager are kept for all the
        // listeners above, which run after this point.
        activity = (MainActivity) getActivity();
        dataManager = activity.getSMemoDataManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "[onCreateView]");

        // Every view that the text watcher and the sort listener use is looked up here, so those
        // handlers are only valid after onCreateView.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_searchmemo, container, false);
        noMatchTextView = (TextView) rootView.findViewById(R.id.main_search_result_no_match);
        noMatchTextView.setTypeface(CommonUtility.getTypeface());
        sortResultLayout = (RelativeLayout) rootView.findViewById(R.id.main_search_sort_result_layout);

        searchEditText = (EditText) rootView.findViewById(R.id.main_search_edittext);
        searchEditText.addTextChangedListener(searchTextWatcher);
        searchEditText.setTypeface(CommonUtility.getTypeface());

        deleteButton = (Button) rootView.findViewById(R.id.main_search_btn_delete);
        deleteButton.setEnabled(false);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text fires the watcher's empty branch, which clears the results and
                // disables this button again.
                searchEditText.setText(null);
            }
        });

        sortNameTextView = (TextView) rootView.findViewById(R.id.main_search_sort_textview);
        sortNameTextView.setTypeface(CommonUtility.getTypeface());

        resultListView = (ListView) rootView.findViewById(R.id.main_search_result_list);
        resultListView.setDivider(getResources().getDrawable(R.color.item_list_line));
        resultListView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.item_list_liststyle_line_height));
        resultListView.setOnItemClickListener(itemClickListener);
        resultListView.setFocusable(false);

        sortBackground = rootView.findViewById(R.id.main_search_sort_bg);
        // Consumes every touch so rows beneath the dim layer do not react, and closes an open sort
        // panel only when the finger lifts.
        sortBackground.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if (sortLayout.getIsOpen()) {
                        toggleSortLayout();
                    }
                }
                return true;
            }
        });

        sortLayout = (SortLayout) rootView.findViewById(R.id.main_search_sort);
        sortLayout.setInterface(sortLayoutListener);
        // Starts on DATE_DESC, the same sort the text watcher resets to.
        applySortItem(sortLayout.getSortItem(SortType.DATE_DESC));

        RelativeLayout sortLayoutTopBar = (RelativeLayout) rootView.findViewById(R.id.main_search_sort_layout);
        sortLayoutTopBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSortLayout();
            }
        });

        showKeyboardDelayed();

        return rootView;
    }

    @Override
    public void onResume() {
        // Re-enables touch on the activity when this screen returns. invalidateViews redraws the
        // rows so their timer progress and stars are rebound from current data.
        activity.setTouchDisable(false);
        if (resultListView != null) resultListView.invalidateViews();
        super.onResume();
    }

    @Override
    public void dismiss() {
    }

    @Override
    public boolean onBackPressed() {
        // Drops the search results on back, so the next search screen does not start from an old
        // list.
        dataManager.clearMemoSearchItemList();
        return false;
    }

    @Override
    public void onResult(String arg1, String arg2) {
        Log.e(TAG, arg1 + " ::::: " + arg2);
        // A data change reloads the memos and runs the search again, so the rows show what is stored.
        if (DataManager.EXTRA_COMMAND_REFRESH.equals(arg1)) {
            dataManager.loadDB();
            // The search is run again only for a non-empty field. An empty field keeps its cleared
            // result list, and the refresh still updates the count to match.
            if (searchEditText.length() > 0) dataManager.getSearchMemo(searchEditText.getText().toString(), sortType);
            refreshResultList();
        }
    }

    @Override
    public void onDetectorKeyboard(boolean opened) {
    }
}
