/*
 * Lists every stored memo, sorted by MemoItemList.sort, so the user can pick one, and acts on the
 * pick in one of two modes chosen by the widget id extra. Without that extra, the chosen memo's
 * RTF id goes back to the caller as an activity result. With it, the memo is bound to that
 * widget's stored record and the widget on the home screen is redrawn. Either way the activity
 * then closes. The inner adapter builds each row from the memo and from folderDB, so folderDB has
 * to be opened before the list is shown.
 */
package com.evmevik.smemoFree.activity;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.evmevik.smemoFree.R;
import com.evmevik.smemoFree.data.FolderItem;
import com.evmevik.smemoFree.data.MemoItem;
import com.evmevik.smemoFree.data.MemoItemList;
import com.evmevik.smemoFree.data.WidgetItem;
import com.evmevik.smemoFree.provider.FolderDB;
import com.evmevik.smemoFree.provider.MemoDB;
import com.evmevik.smemoFree.util.CommonUtility;
import com.evmevik.smemoFree.util.WidgetUtil;

public class WidgetMemoSelectListActivity extends Activity {
    private static final String TAG = "WidgetMemoSelectListActivity";
    FolderDB folderDB;
    /**
     * -1 means picker mode, with no widget to update. An extra that itself holds -1 is treated the
     * same as a missing one, because -1 is also the default passed to getIntExtra.
     */
    int selectedWidgetId = -1;

    /**
     * Pads the root view by the system bar insets so content is not drawn under the status or
     * navigation bars. It returns the insets unconsumed, so child views still receive them.
     */
    private static WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat windowInsets) {
        Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(insets.left, insets.top, insets.right, insets.bottom);
        return windowInsets;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widget_memo_select_list);
        // Apply window insets for edge-to-edge display
        View rootView = findViewById(android.R.id.content);
        ViewCompat.setOnApplyWindowInsetsListener(rootView, WidgetMemoSelectListActivity::applyWindowInsets);

        // Must be assigned before the adapter draws any row, because getView looks up each memo's
        // folder through it.
        folderDB = new FolderDB(this);

        MemoDB memoDB = new MemoDB(this);
        // All memos are read in one pass here; the list does not reload while the activity stays
        // open.
        MemoItemList memos = memoDB.getMemoDataAll();
        memos.sort();

        if (getIntent().hasExtra("com.evmevik.smemoFree.activity.EXTRA_WIDGET_ID") == true) {
            selectedWidgetId = getIntent().getIntExtra("com.evmevik.smemoFree.activity.EXTRA_WIDGET_ID", -1);
        }

        MemoSelectAdapter adapter = new MemoSelectAdapter();
        ListView memoList = (ListView) findViewById(R.id.memo_list);
        memoList.setAdapter(adapter);
        memoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Yields the MemoItem itself, because the adapter's getItem returns MemoItem.
                MemoItem memo = (MemoItem) parent.getAdapter().getItem(position);

                // In picker mode the caller gets result code 10001 with the memo's RTF id under
                // the "RTF_ID" extra.
                if (selectedWidgetId == -1) {
                    Intent data = new Intent();
                    data.putExtra("RTF_ID", memo.getRtfId());
                    setResult(10001, data);
                } else {
                    // The widget record gets the new memo id only when one is found. addWidget is
                    // then called with whatever getWidgetItem returned.
                    WidgetItem widgetItem = WidgetUtil.getWidgetItem(getApplicationContext(), selectedWidgetId);
                    if (widgetItem != null) {
                        widgetItem.setMemoRTFid(memo.getRtfId());
                    }
                    WidgetUtil.addWidget(getApplicationContext(), selectedWidgetId, widgetItem);

                    // Redraws the widget right away so it shows the newly chosen memo without
                    // waiting for the next scheduled update.
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(WidgetMemoSelectListActivity.this);
                    WidgetUtil.updateAppWidget(WidgetMemoSelectListActivity.this, appWidgetManager, selectedWidgetId);
                }
                // In widget mode no result is set, so a caller waiting for a result gets the
                // platform default of RESULT_CANCELED.
                finish();
            }
        });

        // Until this runs getCount returns 0. Setting the items here, still inside onCreate, fills
        // the list before its first layout.
        adapter.setMemoItems(memos);

        View btn_cancel = findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without calling setResult, so a picker caller sees RESULT_CANCELED and no
                // RTF id.
                finish();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Shows the memo list with one row per memo. Row ids are positions, and getItem hands back the
     * MemoItem so the click handler can read its RTF id.
     */
    class MemoSelectAdapter extends BaseAdapter {
        MemoItemList memoItems;

        @Override
        public int getCount() {
            // A null list counts as empty, so the ListView can ask for the count before
            // setMemoItems has run.
            return memoItems == null ? 0 : memoItems.getSize();
        }

        @Override
        public MemoItem getItem(int i) {
            return memoItems.getItem(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        public void setMemoItems(MemoItemList memos) {
            memoItems = memos;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on every call and the recycled view is ignored, so no state
            // carries over between rows.
            view = inflater.inflate(R.layout.widget_select_list_item, null);

            MemoItem memo = getItem(i);

            View memoColorLine = view.findViewById(R.id.item_list_color_line);
            memoColorLine.setBackgroundColor(memo.getMemoColor());

            TextView memoContent = (TextView) view.findViewById(R.id.item_list_multiline_content_textview);

            String displayContent;

            // A memo with the rtx extension keeps its content hidden: it shows a fixed locked
            // string with the secret icon on its left. Other memos show their content and have any
            // compound drawable removed.
            if (memo.isRtxExtend()) {
                displayContent = getString(R.string.lock_memo_display_string);
                memoContent.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.main_icn_secret), null, null, null);
            } else {
                displayContent = memo.getMainDisplayContentData();
                memoContent.setCompoundDrawables(null, null, null, null);
            }

            // The title goes first and the content on a new line. For title "Shop" and content
            // "milk" the row reads "Shop\nmilk"; with empty or null content it reads just "Shop".
            // Without a title only the content is shown.
            if (memo.getTitle() != null && !memo.getTitle().isEmpty()) {
                if (displayContent == null || displayContent.isEmpty()) {
                    displayContent = new String();
                } else {
                    displayContent = "\n" + displayContent;
                }
                memoContent.setText(memo.getTitle() + displayContent);
            } else {
                memoContent.setText(displayContent);
            }

            // One folder database lookup per row drawn; when no folder matches, the name stays
            // null and only the time is shown.
            FolderItem folderItem = folderDB.getDataFromFolderID(memo.getFolderId());

            String folderName = null;
            if (folderItem != null) {
                folderName = folderItem.getName();
            }

            String displayTime = CommonUtility.getDisplayTime(memo.getMemoUpdateTimeStamp());
            // Adds the folder name as a second line under the time, for example "<time>\nWork".
            if (folderName != null) {
                displayTime = String.format("%s\n%s", displayTime, folderName);
            }

            TextView time = (TextView) view.findViewById(R.id.item_list_time_textview);
            time.setText(displayTime);

            return view;
        }
    }

}
