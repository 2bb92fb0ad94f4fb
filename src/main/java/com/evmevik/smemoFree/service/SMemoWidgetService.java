/*
 * Supplies the rows of a home-screen collection widget for one widget id. onGetViewFactory builds
 * a WidgetRemoteViewsFactory from the request intent. The factory's constructor and
 * onDataSetChanged look up the widget's WidgetItem and load data from MemoDB: a single memo for
 * WIDGET_TYPE2, or the important-memo list sorted by SortType.IMPORTANT for WIDGET_TYPE3. getCount
 * caps the list at ten rows, and getViewAt builds each row's RemoteViews from the loaded memo,
 * styled with the widget's icon, color and font settings, plus a fill-in intent carrying the memo
 * id. Any other type, or a missing WidgetItem, yields zero rows.
 */
package com.evmevik.smemoFree.service;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.evmevik.smemoFree.R;
import com.evmevik.smemoFree.data.MemoItem;
import com.evmevik.smemoFree.data.MemoItemList;
import com.evmevik.smemoFree.data.SortType;
import com.evmevik.smemoFree.data.WidgetItem;
import com.evmevik.smemoFree.data.WidgetType;
import com.evmevik.smemoFree.debug.Log;
import com.evmevik.smemoFree.provider.MemoDB;
import com.evmevik.smemoFree.util.WidgetUtil;

public class SMemoWidgetService extends RemoteViewsService {
    /**
     * Key under which getViewAt stores the clicked memo's id in each row's fill-in intent.
     */
    public static final String EXTRA_MEMO_ID = "memo_id";

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        Log.e("onGetViewFactory::" + intent);
        return new WidgetRemoteViewsFactory(intent);
    }

    private class WidgetRemoteViewsFactory implements RemoteViewsFactory {
        /**
         * Upper bound on rows for the list type; getCount clamps to it, so 14 important memos show
         * only the first 10 after sorting.
         */
        final int maxItemCount = 10;
        /**
         * When null, getCount reports zero rows and no memo data is loaded.
         */
        WidgetItem widgetItem;
        /**
         * Filled only for WIDGET_TYPE3 and indexed by row position.
         */
        MemoItemList memoItemList;
        /**
         * Filled only for WIDGET_TYPE2; it is returned for every position.
         */
        MemoItem memoItem;

        WidgetRemoteViewsFactory(Intent intent) {
            // The intent must carry data whose scheme-specific part is a decimal integer,
            // otherwise the parse below throws.
            int widgetID;
            // the widget id is carried in the intent's data URI
            widgetID = Integer.valueOf(intent.getData().getSchemeSpecificPart());

            // If this lookup returns null, both memo fields stay null and the widget shows
            // nothing.
            widgetItem = WidgetUtil.getWidgetItem(getApplicationContext(), widgetID);

            Log.e("widgetID::" + widgetID + ", mWidgetItem::" + widgetItem);

            if (widgetItem != null) {
                MemoDB db = new MemoDB(getApplicationContext());

                switch (widgetItem.getWidgetType()) {
                case WIDGET_TYPE2: {
                    // The stored RTF id is first mapped to a memo id, then that memo row is
                    // fetched; a null or empty id leaves memoItem null, so the widget shows no
                    // row.
                    String memoRtfId = widgetItem.getMemoRTFid();

                    if (memoRtfId != null && !memoRtfId.isEmpty())
                        memoItem = db.getDataFromMemoID(db.getMemoIdFromRtfID(memoRtfId));
                    else
                        memoItem = null;

                    Log.e("memoRtfId::" + memoRtfId + ", mItem::" + memoItem);
                    break;
                }

                case WIDGET_TYPE3:
                    // Rows index into this sorted order, and the same sort is repeated on every
                    // refresh.
                    memoItemList = db.getMemoDataImportant();
                    memoItemList.sort(SortType.IMPORTANT);
                    break;

                default:
                    break;
                }
            }
        }

        @Override
        public int getCount() {
            // No settings means no rows, and getMemoItemAt is never reached.
            if (widgetItem == null)
                return 0;

            if (widgetItem.getWidgetType() == WidgetType.WIDGET_TYPE3) {
                // Example: 3 important memos give 3 rows, and 25 give maxItemCount, which is 10.
                if (memoItemList != null)
                    return memoItemList.getSize() > maxItemCount ? maxItemCount
                            : memoItemList.getSize();

                return 0;
            }
            else {
                // Every non-list type shows at most one row, and only once a memo has been loaded.
                if (memoItem != null)
                    return 1;
            }

            return 0;
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the item id.
            return position;
        }

        /**
         * Returns the list entry at the position for WIDGET_TYPE3, otherwise the single memo
         * whatever the position. It dereferences widgetItem directly and relies on getCount
         * returning zero while widgetItem is null.
         */
        public MemoItem getMemoItemAt(int position) {
            if (widgetItem.getWidgetType() == WidgetType.WIDGET_TYPE3) {
                if (memoItemList != null)
                    return memoItemList.getItem(position);

                return null;
            }
            else
                return memoItem;
        }

        @Override
        public RemoteViews getLoadingView() {
            // Returning null makes the host use its default loading view.
            return null;
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public RemoteViews getViewAt(int position) {
            // Stays null when no memo exists for the position, and null is returned.
            RemoteViews rv = null;
            MemoItem item = getMemoItemAt(position);

            if (item != null) {
                Log.e("getViewAt::" + position + ", " + widgetItem.getWidgetType() + ", "
                        + widgetItem.getWidgetId());

                // The host merges these extras (the memo id and the widget type name) into the
                // collection's click template when the row is tapped.
                Intent intent_put = new Intent();
                Bundle extras = new Bundle();
                extras.putInt(EXTRA_MEMO_ID, item.getMemoId());
                extras.putString("formWidget", widgetItem.getWidgetType().toString());
                intent_put.putExtras(extras);

                // For this type getMemoItemAt returned memoItem, so item and memoItem are the same
                // object. When isRtxExtend is true, the lock_memo_display_string text replaces the
                // content.
                if (widgetItem.getWidgetType() == WidgetType.WIDGET_TYPE2) {
                    rv = new RemoteViews(getPackageName(), R.layout.widget_type2_list_item);
                    rv.setTextViewText(
                            R.id.widget_memo_message,
                            item.isRtxExtend() ? getString(R.string.lock_memo_display_string)
                                    : memoItem.getContentData());
                    rv.setOnClickFillInIntent(R.id.widget_memo_message, intent_put);
                }
                else {
                    // List rows show the widget's icon with top and bottom padding taken from the
                    // fontSizePadding dimension.
                    rv = new RemoteViews(getPackageName(), R.layout.widget_type3_list_item);
                    rv.setInt(R.id.widget_memo_icon, "setImageResource",
                            widgetItem.getListIconResId());
                    int dimen = getResources().getDimensionPixelSize(
                            widgetItem.getFontSizePadding());
                    rv.setViewPadding(R.id.widget_memo_icon, 0, dimen, 0, dimen);

                    // Both visibilities are set explicitly on every row, so the outcome depends
                    // only on this memo's title.
                    rv.setViewVisibility(R.id.widget_memo_title, View.GONE);
                    rv.setViewVisibility(R.id.widget_memo_message, View.VISIBLE);

                    // A titled row shows the title in the widget's color and size and caps the
                    // message at 3 lines; if isRtxExtend is true, the message is hidden and only
                    // the title remains. An untitled row gets 4 message lines instead.
                    if (item.getTitle() != null && !item.getTitle().isEmpty()) {
                        rv.setViewVisibility(R.id.widget_memo_title, View.VISIBLE);
                        rv.setTextViewText(R.id.widget_memo_title, item.getTitle());
                        rv.setTextColor(R.id.widget_memo_title, getApplicationContext()
                                .getResources().getColor(widgetItem.getTitleColorResId()));
                        rv.setTextViewTextSize(
                                R.id.widget_memo_title,
                                TypedValue.COMPLEX_UNIT_PX,
                                getResources().getDimensionPixelSize(widgetItem.getFontSizeDimen()));

                        rv.setInt(R.id.widget_memo_message, "setMaxLines", 3);
                        rv.setViewVisibility(R.id.widget_memo_message,
                                item.isRtxExtend() ? View.GONE : View.VISIBLE);

                    }
                    else
                        rv.setInt(R.id.widget_memo_message, "setMaxLines", 4);

                    rv.setTextViewText(
                            R.id.widget_memo_message,
                            item.isRtxExtend() ? getString(R.string.lock_memo_display_string)
                                    : item.getContentData());
                    // Here the whole list item is the click target, whereas the single-memo layout
                    // attaches the click to the message view.
                    rv.setOnClickFillInIntent(R.id.widget_memo_list_item, intent_put);
                }

                // Both layouts color the message with the title color resource. The size is read
                // in pixels and applied with COMPLEX_UNIT_PX, so it is not rescaled.
                rv.setTextColor(
                        R.id.widget_memo_message,
                        getApplicationContext().getResources().getColor(
                                widgetItem.getTitleColorResId()));
                rv.setTextViewTextSize(
                        R.id.widget_memo_message,
                        TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimensionPixelSize(widgetItem.getFontSizeDimen()));
            }

            return rv;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public void onCreate() {
        }

        @Override
        public void onDataSetChanged() {
            Log.e();
            // Re-reads the settings by the stored widget id and repeats the constructor's loading.
            // If the settings lookup returns null, widgetItem stays null on later refreshes,
            // because this branch is then skipped.
            if (widgetItem != null) {
                widgetItem = WidgetUtil.getWidgetItem(getApplicationContext(),
                        widgetItem.getWidgetId());

                if (widgetItem != null) {
                    MemoDB db = new MemoDB(getApplicationContext());

                    switch (widgetItem.getWidgetType()) {
                    case WIDGET_TYPE2: {
                        String memoRtfId = widgetItem.getMemoRTFid();

                        if (memoRtfId != null && !memoRtfId.isEmpty())
                            memoItem = db.getDataFromMemoID(db.getMemoIdFromRtfID(memoRtfId));
                        else
                            memoItem = null;

                        Log.e("memoRtfId::" + memoRtfId + ", mItem::" + memoItem);
                        break;
                    }

                    case WIDGET_TYPE3:
                        memoItemList = db.getMemoDataImportant();
                        memoItemList.sort(SortType.IMPORTANT);
                        break;

                    default:
                        break;
                    }
                }
            }
        }

        @Override
        public void onDestroy() {
        }
    }
}
