/*
 * Keeps the app's home-screen widgets in step with their stored settings and draws them. A static
 * SparseArray caches WidgetItem rows from WidgetDB, keyed by widget id. The cache is loaded lazily
 * when null or empty, edited together with the database on add and remove, and rebuilt after memo
 * link ids are reset. The update methods read that cache, pick a layout from the widget type and
 * the cached login token, and push RemoteViews with click PendingIntents to AppWidgetManager. The
 * IS_USE_WIDGET preference is set to "true" when a new row is created, and set back to "false"
 * when a batch removal empties the cache.
 */
package com.evmevik.smemoFree.util;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.SparseArray;
import android.view.View;
import android.widget.RemoteViews;

import com.evmevik.smemoFree.R;
import com.evmevik.smemoFree.activity.IntroActivity;
import com.evmevik.smemoFree.activity.MainActivity;
import com.evmevik.smemoFree.activity.QuickAddMemoActivity;
import com.evmevik.smemoFree.activity.WidgetConfigureTypeActivity;
import com.evmevik.smemoFree.activity.WidgetMemoSelectListActivity;
import com.evmevik.smemoFree.data.MemoItem;
import com.evmevik.smemoFree.data.WidgetItem;
import com.evmevik.smemoFree.data.WidgetType;
import com.evmevik.smemoFree.debug.Log;
import com.evmevik.smemoFree.provider.MemoDB;
import com.evmevik.smemoFree.provider.WidgetDB;
import com.evmevik.smemoFree.receiver.SMemoWidgetType1BlueProvider;
import com.evmevik.smemoFree.receiver.SMemoWidgetType2Provider;
import com.evmevik.smemoFree.receiver.SMemoWidgetType3Provider;
import com.evmevik.smemoFree.service.SMemoWidgetService;
import com.evmevik.smemoFree.session.AccessToken;

public class WidgetUtil {
    /**
     * Extra key that carries the widget id into the quick-add and memo-select activities.
     */
    public static final String EXTRA_WIDGET_ID = "com.evmevik.smemoFree.activity.EXTRA_WIDGET_ID";

    /**
     * Boolean extra put on the quick-add intent by widgets that are not type 2 (see
     * updateAppWidget).
     */
    public static final String EXTRA_IMPORTANT = "com.evmevik.smemoFree.activity.EXTRA_IMPORTANT";

    /**
     * Method name that RemoteViews.setInt invokes on the target ImageView, so the int passed with
     * it must be a drawable resource id.
     */
    static final String SET_IMAGE_RESOURCE = "setImageResource";
    /**
     * In-memory copy of WidgetDB rows keyed by widget id; a null or empty cache is treated as not
     * yet loaded.
     */
    private static SparseArray<WidgetItem> widgetList = new SparseArray<WidgetItem>();

    public static WidgetItem getWidgetItem(Context c, int appWidgetId) {
        Log.e("mWidgetList::" + (widgetList != null ? widgetList.size() : 0) + ", " + widgetList);
        // A null or empty cache is refilled from WidgetDB, so while the table has no rows every
        // call queries the database again.
        if( widgetList == null || ( widgetList != null && widgetList.size() == 0 ) ){
            widgetList = new WidgetDB(c).getWidgetDataAll();
        }

        // An id of -1 only triggers the load above; updateAppWidgetAll calls it this way to warm
        // the cache.
        if (appWidgetId == -1) {
            return null;
        }
        return widgetList != null ? widgetList.get(appWidgetId) : null;
    }

    /**
     * Updates the row when its widget id is already stored, otherwise inserts it and records that
     * a widget is in use.
     */
    private static void saveWidget(Context context, WidgetItem item) {
        WidgetDB db = new WidgetDB(context);
        if( db.isExistWidgetId(item.getWidgetId()) ){
            db.updateData(item);
        }else {
            SparseArray<WidgetItem> widgetList =  db.getWidgetDataAll();
            SharedPreferencesUtility.Command cmd = SharedPreferencesUtility.Command.IS_USE_WIDGET;
            String isUse = SharedPreferencesUtility.get(cmd);
            if( ( widgetList == null || widgetList.size() == 0 ) && isUse != null ) if( "true".equals(isUse) )isUse = "false";

            db.createData(item);
            // Every new row sets IS_USE_WIDGET to "true", whatever it held before.
            SharedPreferencesUtility.set(cmd, "true");
        }

        // When the cache is empty it is reloaded after the write, so the loaded data already
        // contains the new row.
        if( widgetList == null || ( widgetList != null && widgetList.size() == 0 ) ){
            widgetList = db.getWidgetDataAll();
        }

    }

    public static void addWidget(Context context, final int appWidgetId, WidgetItem item) {
        if( item == null )return;
        saveWidget(context, item);
        // SparseArray.append falls back to put when the key is not the largest, so an existing
        // entry for this id is replaced by the passed item.
        widgetList.append(appWidgetId, item);
    }

    public static void removeWidget(Context context, int appWidgetId) {
        WidgetDB db = new WidgetDB(context);
        // Single-id removal drops the row and cache entry but leaves IS_USE_WIDGET unchanged,
        // unlike the array overload.
        db.removeData(appWidgetId);
        widgetList.remove(appWidgetId);
    }

    public static void resetRtfId(Context context, String rtfID ){
        resetRtfId(context, rtfID, true);
    }

    /**
     * Clears the stored memo link for widgets that point at rtfID, then rebuilds the cache from
     * the database. A null context returns without doing anything.
     */
    public static void resetRtfId(Context context, String rtfID, boolean isUpdate ){
        if( context == null )return;
        WidgetDB db = new WidgetDB(context);
        db.resetRTFID(rtfID);
        if( widgetList != null ) {
            widgetList.clear();
            widgetList = null;
        }
        // The cache is reloaded wholesale rather than edited, so every cached item reflects the
        // reset.
        widgetList = db.getWidgetDataAll();
        // Redraws every widget unless the caller passes false, for example to batch several
        // resets.
        if( isUpdate )updateAppWidgetAll(context);
    }

    /**
     * Checks the system's list of ids bound to the type 1 provider, not the cache, so it also sees
     * widgets that have no stored row.
     */
    public static boolean isExistType1Widget(Context context, int appWidgetId ){
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] type1WidgetIds = appWidgetManager.getAppWidgetIds(
                new ComponentName(context, SMemoWidgetType1BlueProvider.class));

        Log.d( type1WidgetIds.length + "before mWidgetList" );
        for( int i : type1WidgetIds ){
            if( appWidgetId == i ) return true;
        }
        return false;
    }

    public static void removeWidget(Context mContext, int[] appWidgetIds) {
        WidgetDB db = new WidgetDB(mContext);
        for (int q = 0; q < appWidgetIds.length; q++) {
            // Ids with no cached item are skipped entirely, so their database rows, if any, are
            // not removed here.
            WidgetItem item = getWidgetItem(mContext, appWidgetIds[q]);
            if( item != null ){

                // Picks the tracker label for the widget's type; any type other than 2 or 3 counts
                // as type 1.
                if( item.getWidgetType() == WidgetType.WIDGET_TYPE2 ){
                    CommonUtility.TrackerLabel.WIDGET_TYPE2.value();
                }else if( item.getWidgetType() == WidgetType.WIDGET_TYPE3 ) {
                    CommonUtility.TrackerLabel.WIDGET_TYPE3.value();
                }else{
                    CommonUtility.TrackerLabel.WIDGET_TYPE1.value();
                }

                // Removing from the cache first is harmless: if it empties, the next getWidgetItem
                // reloads from a database that no longer has the removed rows.
                widgetList.remove(appWidgetIds[q]);
                db.removeData(appWidgetIds[q]);
            }
        }

        Log.e("removeWidget mWidgetList::" + (widgetList != null ? widgetList.size() : 0) + ", " + widgetList);
        SharedPreferencesUtility.Command cmd = SharedPreferencesUtility.Command.IS_USE_WIDGET;
        String isUse = SharedPreferencesUtility.get(cmd);
        // Only a stored "true" is flipped to "false", and only once no cached widget remains.
        if( ( widgetList == null || widgetList.size() == 0 ) && isUse != null && "true".equals(isUse) ){
            SharedPreferencesUtility.set(cmd, "false");
        }
    }

    public static void resetRtfIdAll(Context context){
        WidgetDB db = new WidgetDB(context);
        db.resetAllRTFID();
        if( widgetList != null ) {
            widgetList.clear();
            widgetList = null;
        }
        widgetList = db.getWidgetDataAll();
        updateAppWidgetAll(context);
    }

    /**
     * Redraws every widget, choosing the type 1 renderer or the list renderer per item.
     */
    public static void updateAppWidgetAll(Context context){

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        // With an empty cache, every id the system has bound to each provider is looked up. A
        // missing row is created with that provider's type, so a stray type 2 widget with id 7
        // becomes WidgetItem(7, WIDGET_TYPE2). On this path each widget is drawn in its loop and
        // again by the loop at the end.
        if( widgetList == null || ( widgetList != null && widgetList.size() == 0 ) ) {
            getWidgetItem(context, -1);

            int[] type1WidgetIds = appWidgetManager.getAppWidgetIds(
                    new ComponentName(context, SMemoWidgetType1BlueProvider.class));

            for (int appWidgetId : type1WidgetIds) {

                WidgetItem item = WidgetUtil.getWidgetItem(context, appWidgetId);
                if (item == null) {
                    WidgetUtil.addWidget(context, appWidgetId, new WidgetItem(appWidgetId, WidgetType.WIDGET_TYPE1));
                }
                WidgetUtil.updateWidgetType1(context, appWidgetManager, appWidgetId);

            }

            int[] type2WidgetIds = appWidgetManager.getAppWidgetIds(
                    new ComponentName(context, SMemoWidgetType2Provider.class));

            for (int appWidgetId : type2WidgetIds) {

                WidgetItem item = WidgetUtil.getWidgetItem(context, appWidgetId);
                if (item == null) {
                    WidgetUtil.addWidget(context, appWidgetId, new WidgetItem(appWidgetId, WidgetType.WIDGET_TYPE2));
                }
                WidgetUtil.updateAppWidget(context, appWidgetManager, appWidgetId);

            }

            int[] type3WidgetIds = appWidgetManager.getAppWidgetIds(
                    new ComponentName(context, SMemoWidgetType3Provider.class));

            Log.d("updateAppWidgetAll :::::::::::::::::::::: " + type2WidgetIds.length + ",,,," + type3WidgetIds.length);
            for (int appWidgetId : type3WidgetIds) {
                WidgetItem item = WidgetUtil.getWidgetItem(context, appWidgetId);
                if (item == null) {
                    WidgetUtil.addWidget(context, appWidgetId, new WidgetItem(appWidgetId, WidgetType.WIDGET_TYPE3));
                }
                WidgetUtil.updateAppWidget(context, appWidgetManager, appWidgetId);

            }
        }

        // Draws from the cache, so widgets the system knows about but the cache lacks are only
        // covered by the branch above.
        for( int i = 0; i < widgetList.size(); i++ ){
            int appWidgetId = widgetList.keyAt(i);
            WidgetItem item = widgetList.get(appWidgetId);

            if( item != null ){
                if( item.getWidgetType() == WidgetType.WIDGET_TYPE1 ){
                    updateWidgetType1(context, appWidgetManager, item.getWidgetId());
                }else updateAppWidget(context, appWidgetManager, item.getWidgetId());
            }

        }
    }


    /**
     * Builds the list-style layout for type 2 and type 3 widgets. The layout depends on whether a
     * login token is cached and, when logged in, on the linked memo (type 2) or the important-memo
     * list (type 3).
     */
    public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        WidgetItem item = getWidgetItem(context, appWidgetId);

        Log.e("appWidgetId::" + appWidgetId + ", item::" + item + ", getMemoRTFid::" + (item != null ? item.getMemoRTFid() : "") );

        if( item != null ){
            RemoteViews views = null;

            if( item.getWidgetType() == WidgetType.WIDGET_TYPE2 ){
                views = new RemoteViews(context.getPackageName(), R.layout.layout_widget_type2);
            }else if( item.getWidgetType() == WidgetType.WIDGET_TYPE3 ){
                views = new RemoteViews(context.getPackageName(), R.layout.layout_widget_type3);
            }

            // All three content areas start hidden so each branch below reveals only its own.
            views.setViewVisibility(R.id.widget_message_list, View.GONE);
            views.setViewVisibility(R.id.notice_layout, View.GONE);
            views.setViewVisibility(R.id.empty_layout, View.GONE);

            // An empty or missing cached access token is treated as logged out.
            String state = AccessToken.createFromCache().getAccessTokenString();
            Intent intent;

            if (state == null || state.isEmpty() ) {
                views.setViewVisibility(R.id.notice_layout, View.VISIBLE);
                if( item.getWidgetType() == WidgetType.WIDGET_TYPE2 ) {
                    views.setTextViewText(R.id.tv_noti_msg_1, context.getText(R.string.widget_logout_msg1_type2 ));
                }else{
                    views.setTextViewText(R.id.tv_noti_msg_1, context.getText(R.string.widget_logout_msg1));
                }
                views.setTextColor(R.id.tv_noti_msg_1, context.getResources().getColor(item.getTitleColorResId()));
                views.setTextViewText(R.id.tv_noti_msg_2, context.getText(R.string.widget_logout_msg2));
                views.setTextColor(R.id.tv_noti_msg_2, context.getResources().getColor(item.getNoticeColorResId()));
                // Request code is the widget id, so each widget gets its own PendingIntent;
                // intents that differ only in extras would otherwise match.
                PendingIntent pi = PendingIntent.getActivity(context, appWidgetId, new Intent(context, IntroActivity.class), PendingIntent.FLAG_MUTABLE);
                views.setOnClickPendingIntent(R.id.notice_layout, pi);

                // Logged-out type 2 shows the logo instead of a title; other types send the search
                // button to the intro screen too.
                if( item.getWidgetType() == WidgetType.WIDGET_TYPE2 ) {
                    views.setViewVisibility(R.id.widget_title, View.GONE);
                    views.setViewVisibility(R.id.widget_logo, View.VISIBLE);
                }else{
                    views.setOnClickPendingIntent(R.id.btn_search, pi);
                }
                // When logged out, the new-memo button also opens the intro screen.
                intent = new Intent(context, IntroActivity.class);
            } else {

                // Logged in, the new-memo button opens quick add, tagged with this widget's id.
                intent = new Intent(context, QuickAddMemoActivity.class);
                intent.setAction("com.evmevik.smemoFree.activity.ACTION_QUICK_ADD_MEMO");
                intent.putExtra(WidgetUtil.EXTRA_WIDGET_ID, appWidgetId);

                if( item.getWidgetType() == WidgetType.WIDGET_TYPE2 ) {
                    MemoDB db = new MemoDB(context);
                    // Resolves the widget's stored RTF id to a memo id and then to the memo
                    // itself; no match leaves memoItem null.
                    MemoItem memoItem = db.getDataFromMemoID(db.getMemoIdFromRtfID(item.getMemoRTFid()));
                    views.setViewVisibility(R.id.widget_logo, View.GONE);
                    views.setViewVisibility(R.id.widget_title, View.VISIBLE);

                    if( memoItem != null ) {
                        String title = memoItem.getTitle();
                        // A linked memo with a blank title falls back to the logo instead of an
                        // empty title.
                        if (title == null || title.isEmpty()) {
                            views.setViewVisibility(R.id.widget_title, View.GONE);
                            views.setViewVisibility(R.id.widget_logo, View.VISIBLE);
                        } else {
                            views.setTextViewText(R.id.widget_title, title);
                        }
                    }else{
                        // With no linked memo, the widget prompts the user to pick one through the
                        // empty layout.
                        views.setTextViewText(R.id.widget_title, context.getText(R.string.widget_select_memo_title));
                        views.setViewVisibility(R.id.empty_layout, View.VISIBLE);
                    }

                    views.setEmptyView(R.id.widget_message_list, R.id.empty_layout);
                    views.setInt(R.id.iv_empty_icon, WidgetUtil.SET_IMAGE_RESOURCE, item.getEmptyIconResId());

                    // Tapping the empty area opens the memo picker for this widget id.
                    Intent i = new Intent(context, WidgetMemoSelectListActivity.class);
                    i.putExtra(EXTRA_WIDGET_ID, appWidgetId);
                    views.setOnClickPendingIntent(R.id.empty_layout, PendingIntent.getActivity(context, appWidgetId, i, PendingIntent.FLAG_MUTABLE));
                }else {
                    // Quick add from type 3 widgets is flagged as important.
                    intent.putExtra(EXTRA_IMPORTANT, true);
                    // When the list has no rows, the notice area shows the no-important-memo
                    // messages instead.
                    views.setEmptyView(R.id.widget_message_list, R.id.notice_layout);
                    views.setTextViewText(R.id.tv_noti_msg_1, context.getText(R.string.widget_no_Important_memo_msg1));
                    views.setTextColor(R.id.tv_noti_msg_1, context.getResources().getColor(item.getTitleColorResId()));
                    views.setTextViewText(R.id.tv_noti_msg_2, context.getText(R.string.widget_no_Important_memo_msg2));
                    views.setTextColor(R.id.tv_noti_msg_2, context.getResources().getColor(item.getNoticeColorResId()));

                    PendingIntent pi = PendingIntent.getActivity(context, appWidgetId, new Intent(context, IntroActivity.class), PendingIntent.FLAG_MUTABLE);
                    views.setOnClickPendingIntent(R.id.tv_noti_msg_2, pi);
                    // The search button opens MainActivity with an empty "search" extra.
                    Intent i = new Intent(context, MainActivity.class);
                    i.putExtra("search", "");
                    views.setOnClickPendingIntent(R.id.btn_search, PendingIntent.getActivity(context, appWidgetId, i, PendingIntent.FLAG_MUTABLE));
                }

                views.setViewVisibility(R.id.widget_message_list, View.VISIBLE);
                // Bind the memo list to SMemoWidgetService, keyed by the widget id
                Intent serviceIntent = new Intent(context, SMemoWidgetService.class);
                // For widget 42 the data becomes content:42. Intents that differ only in extras
                // compare equal, so without this data every widget could share one list factory.
                serviceIntent.setData(Uri.fromParts("content", String.valueOf(appWidgetId), null));
                views.setRemoteAdapter(R.id.widget_message_list, serviceIntent);

                // Template for list item taps; it must be mutable so each row's fill-in intent can
                // be merged into it.
                views.setPendingIntentTemplate(R.id.widget_message_list,
                        PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), PendingIntent.FLAG_MUTABLE));

                // Asks the remote adapter to reload its rows so the list matches current data.
                appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_message_list);
            }

            // Styling applies in both login states: background image and alpha, title color and
            // icon resources all come from the widget item.
            views.setInt(R.id.widget_bg, SET_IMAGE_RESOURCE, item.getBgResId());
            views.setInt(R.id.widget_bg, "setImageAlpha", item.getAlpha());
            views.setTextColor(R.id.widget_title, context.getResources().getColor(item.getTitleColorResId()));
            views.setInt(R.id.btn_new, SET_IMAGE_RESOURCE, item.getPenIconResId());
            views.setInt(R.id.btn_set, SET_IMAGE_RESOURCE, item.getSetIconResId());
            views.setInt(R.id.widget_logo, SET_IMAGE_RESOURCE, item.getLogoIconResId());

            // The logo opens the intro screen in every state.
            PendingIntent pi = PendingIntent.getActivity(context, appWidgetId, new Intent(context, IntroActivity.class), PendingIntent.FLAG_MUTABLE);
            views.setOnClickPendingIntent(R.id.widget_logo, pi);

            // Only type 3 layouts get the search icon replaced.
            if( item.getWidgetType() == WidgetType.WIDGET_TYPE3 )
                views.setInt(R.id.btn_search, SET_IMAGE_RESOURCE, item.getSearchIconResId());

            // The settings button reopens the configure screen for this widget; CLEAR_TOP and
            // SINGLE_TOP reuse an instance already on top rather than stacking another.
            Intent configIntent = new Intent(context, WidgetConfigureTypeActivity.class);
            configIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
            configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            configIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            views.setOnClickPendingIntent(R.id.btn_set, PendingIntent.getActivity(context, appWidgetId, configIntent, PendingIntent.FLAG_MUTABLE));

            // Target is the intro screen when logged out and quick add when logged in, as chosen
            // above.
            views.setOnClickPendingIntent(R.id.btn_new, PendingIntent.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_MUTABLE));

            appWidgetManager.updateAppWidget(appWidgetId, views);
        }

    }


    /**
     * Draws the compact type 1 widget: a tinted background, a quick-add area, and logo and
     * settings buttons. It has no list.
     */
    public static void updateWidgetType1(final Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        WidgetItem item = getWidgetItem(context, appWidgetId);
        Log.e("appWidgetId::" + appWidgetId + ", item::" + item);
        if( item != null ){

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.layout_widget_type1);

            Log.e(item.getWidgetType() + ", item::" + item.getColorIndex());
            // For type 1 the background id is read as a color and applied as a tint, not as an
            // image resource as in updateAppWidget.
            views.setInt(R.id.widget_bg, "setColorFilter", context.getResources().getColor(item.getBgResId()));
            views.setInt(R.id.widget_bg, "setImageAlpha", item.getAlpha());

            Intent intent = new Intent(context, QuickAddMemoActivity.class);
            intent.setAction("com.evmevik.smemoFree.activity.ACTION_QUICK_ADD_MEMO");
            intent.putExtra(WidgetUtil.EXTRA_WIDGET_ID, appWidgetId);
            // Built before the login check so the quick area can use it when a token exists.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_MUTABLE);

            views.setTextColor(R.id.widget_title, context.getResources().getColor(item.getTitleColorResId()));
            views.setInt(R.id.btn_new, SET_IMAGE_RESOURCE, item.getPenIconResId());
            views.setInt(R.id.btn_set, SET_IMAGE_RESOURCE, item.getSetIconResId());
            views.setInt(R.id.widget_logo, SET_IMAGE_RESOURCE, item.getLogoIconResId());

            PendingIntent pi = PendingIntent.getActivity(context, appWidgetId, new Intent(context, IntroActivity.class), PendingIntent.FLAG_MUTABLE);
            views.setOnClickPendingIntent(R.id.widget_logo, pi);
            String state = AccessToken.createFromCache().getAccessTokenString();
            // Logged out, the quick area opens the intro screen instead of quick add.
            if (state == null || state.isEmpty() ) {
                views.setOnClickPendingIntent(R.id.view_quick, pi);
            }else{
                views.setOnClickPendingIntent(R.id.view_quick, pendingIntent);
            }

            Intent configIntent = new Intent(context, WidgetConfigureTypeActivity.class);
            configIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
            configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            configIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            views.setOnClickPendingIntent(R.id.btn_set, PendingIntent.getActivity(context, appWidgetId, configIntent, PendingIntent.FLAG_MUTABLE));

            // Pushes the finished views to this widget only; nothing is drawn when the cache has
            // no item for the id.
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }

    }

}
