/*
 * Handles Firebase Cloud Messaging for the app: data messages are routed by the text before "?" in
 * their msg value, or in parameter when msg is absent. The remaining text is read either as query
 * parameters or, for ads, as URL-encoded JSON. Depending on the route, it asks the running app to
 * sync through a broadcast or posts a memo, schedule or ad notification. Each show method builds a
 * PendingIntent to MainActivity and hands it to postNotification. onNewToken decides whether to
 * upload a new token and store it in the GCM_ID preference, and updatePushToken resends the stored
 * value on demand.
 */
package com.evmevik.smemoFree.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.evmevik.smemoFree.R;
import com.evmevik.smemoFree.activity.MainActivity;
import com.evmevik.smemoFree.data.gson.ADItem;
import com.evmevik.smemoFree.debug.Log;
import com.evmevik.smemoFree.network.ApiUri;
import com.evmevik.smemoFree.network.ApiUtils;
import com.evmevik.smemoFree.network.NetworkClient;
import com.evmevik.smemoFree.provider.MemoDB;
import com.evmevik.smemoFree.session.AccessToken;
import com.evmevik.smemoFree.sync.SyncService;
import com.evmevik.smemoFree.util.DUtil;
import com.evmevik.smemoFree.util.SharedPreferencesUtility;
import com.evmevik.smemoFree.util.StringUtil;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class SMemoPushService extends FirebaseMessagingService {
    /**
     * Set on every synchronize push before any Wi-Fi or process check, so it records the request
     * even when no broadcast follows.
     */
    public static boolean SyncPushAfterJobRequired = false;
    public static int lastDayOfYear = 0;

    /**
     * The push index serves as both request code and notification ID, so ads with different
     * indices stay separate; a null index maps to 0, and a non-numeric one makes Integer.valueOf
     * throw NumberFormatException.
     */
    private void showIndexNotification(String title, String content, String pushIdx) {

        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        if (pushIdx != null) {
            notificationIntent.putExtra("com.evmevik.smemoFree.activity.KEY_INDEX", pushIdx);
        }
        int notificationID = (pushIdx == null ? 0 : Integer.valueOf(pushIdx));
        // Without FLAG_UPDATE_CURRENT, a second push with the same index gets the PendingIntent
        // already registered, carrying the first push's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationID, notificationIntent, PendingIntent.FLAG_MUTABLE);

        // The title is also passed as ticker, which postNotification uses as the notification tag.
        postNotification(this, pendingIntent,
                title,
                title, content, notificationID,
                false, false, getString(R.string.notification_channelid_schedule));
    }

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT lets the latest schedule_idx overwrite the extras of
     * the previous schedule intent; with a fixed ticker tag and ID 0, a new schedule alert also
     * replaces the one on screen.
     */
    private void showScheduleNotification(String scheduleIdx, String title, String msg) {

        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("schedule_idx", scheduleIdx);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        postNotification(this, pendingIntent,
                getString(R.string.notification_schedule_ticker),
                title,
                msg, 0,
                false, false, getString(R.string.notification_channelid_schedule));
    }

    private void showMemoNotification(String rtfId, int memoIdx) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        MemoDB memoDB = new MemoDB(this);
        // The memo ID is resolved from the rtf ID, and the extra is attached only when that ID
        // maps to stored memo data; otherwise MainActivity opens without a memo_id.
        if (memoDB.getDataFromMemoID(memoDB.getMemoIdFromRtfID(rtfId)) != null) {
            intent.putExtra("memo_id", memoDB.getMemoIdFromRtfID(rtfId));
        }
        // memoIdx is both request code and notification ID, so alerts for different memos coexist,
        // while a repeat for the same memo replaces its notification and its intent extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, memoIdx, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        postNotification(this, pendingIntent,
                getString(R.string.notification_time_memo_ticker),
                getString(R.string.notification_time_memo_title),
                getString(R.string.notification_time_memo_msg), memoIdx,
                false, false, getString(R.string.notification_channelid_schedule));
    }


    /**
     * notify uses the ticker as tag and notificationId as ID, so a later call with the same pair
     * replaces the earlier notification.
     */
    private void postNotification(Context ctx, PendingIntent pdIntent, String ticker, String title, String content,
                                  int notificationId, boolean verbose, boolean defaults, String channelId) {

        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder b = new NotificationCompat.Builder(ctx, channelId);

        b.setAutoCancel(true)
                .setLargeIcon(((BitmapDrawable) ctx.getResources().getDrawable(R.mipmap.ic_launcher)).getBitmap())
                .setSmallIcon(R.drawable.ic_notification)
                .setColor(ctx.getResources().getColor(R.color.notification_bg))
                .setContentIntent(pdIntent)
                .setWhen(System.currentTimeMillis())
                .setTicker(ticker)
                .setAutoCancel(true)
                .setContentTitle(title);

        // verbose switches to an expandable BigTextStyle; each caller in this class passes false,
        // so the content shows as a single line.
        if (verbose) {
            b.setStyle(new NotificationCompat.BigTextStyle().bigText(content)).setContentText(content);
        } else {
            b.setContentText(content);
        }

        // Every caller here passes false, so sound and vibration follow the MEMO_NOTIFICATION_MODE
        // preference; SILENT keeps only lights, and a value matching no mode sets no defaults at
        // all.
        if (defaults) {
            b.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        } else {
            if (SharedPreferencesUtility.MemoNotification.SOUND_VIBRATOR.toString().equals(SharedPreferencesUtility.get(SharedPreferencesUtility.Command.MEMO_NOTIFICATION_MODE))) {
                b.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
            } else if (SharedPreferencesUtility.MemoNotification.VIBRATOR.toString().equals(SharedPreferencesUtility.get(SharedPreferencesUtility.Command.MEMO_NOTIFICATION_MODE))) {
                b.setDefaults(Notification.DEFAULT_VIBRATE);
            } else if (SharedPreferencesUtility.MemoNotification.SOUND.toString().equals(SharedPreferencesUtility.get(SharedPreferencesUtility.Command.MEMO_NOTIFICATION_MODE))) {
                b.setDefaults(Notification.DEFAULT_SOUND);
            } else if (SharedPreferencesUtility.MemoNotification.SILENT.toString().equals(SharedPreferencesUtility.get(SharedPreferencesUtility.Command.MEMO_NOTIFICATION_MODE))) {
                b.setDefaults(Notification.DEFAULT_LIGHTS);
            }
        }

        Notification n = b.build();
        notificationManager.notify(ticker, notificationId, n);   // tag, id
    }

    /**
     * Resends the stored GCM_ID with auth parameters and does nothing when none is stored; the
     * reply is parsed only to check that it is JSON, so the stored token is never changed here.
     */
    public static void updatePushToken() {

        String gcm_id = SharedPreferencesUtility.get(SharedPreferencesUtility.UserInfo.GCM_ID);
        if (gcm_id != null && gcm_id.length() != 0) {
            RequestParams params = new RequestParams();
            ApiUtils.MakeAuthParam(params);
            params.put("push_token", gcm_id);

            NetworkClient.post(ApiUri.UPDATE_PUSH_TOKEN.toUri(), params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    try {

                        final String result = new String(bytes, "UTF-8");
                        new JSONObject(result);

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    // Concatenating with an empty string turns a null throwable message into the
                    // text "null".
                    Log.i("UPDATE_PUSH_TOKEN >> onFailure >", "" + throwable.getMessage());
                }
            }, true, true);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        if (remoteMessage.getNotification() != null) {
            Log.d("remoteMessage.getNotification().getBody() : " + remoteMessage.getNotification().getBody());
        }
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            // Only data payloads are routed; a message with just a notification part stops after
            // the body is logged.
            Log.d("Message data payload: " + remoteMessage.getData());

            String msg = remoteMessage.getData().get("msg");

            // With neither msg nor parameter present, the method returns without acting.
            if (msg == null) {
                msg = remoteMessage.getData().get("parameter");
            }

            if (msg != null) {
                // The whole value is parsed as a relative URI, e.g. "synchronize?memo_sync=Y"
                // gives path synchronize and query memo_sync=Y, so getQueryParameter can read the
                // values after the command.
                Uri uri = Uri.parse(msg);

                // The question mark is escaped because split takes a regular expression; msgs[0]
                // is the command and msgs[1] the text between the first and any second "?".
                String[] msgs = msg.split("\\?");
                String host = msgs[0];

                if ("synchronize".equals(host)) { // "SYNC 명령
                    SyncPushAfterJobRequired = true;

                    String memo_sync = uri.getQueryParameter("memo_sync");
                    if (memo_sync != null) {
                        if ("Y".equals(memo_sync)) {
                            Log.i("memoSync requested");
                            String typeSync = SharedPreferencesUtility.get(SharedPreferencesUtility.Command.TYPE_SYNC);
                            // AUTO allows sync on any connection and WIFI requires a connected
                            // Wi-Fi network; any other stored value, including none, skips the
                            // network check.
                            if (!SharedPreferencesUtility.TypeSync.AUTO.toString().equals(typeSync)) {
                                if (SharedPreferencesUtility.TypeSync.WIFI.toString().equals(typeSync)) {
                                    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                                    final Network[] networks = cm.getAllNetworks();
                                    NetworkInfo wifiNetInfo = null;
                                    if (networks != null) {
                                        // When several Wi-Fi networks are listed, the last one
                                        // found decides whether the check passes.
                                        for (Network net : networks) {
                                            if (net != null) {
                                                NetworkInfo info = cm.getNetworkInfo(net);
                                                if (info != null) {
                                                    if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                                                        wifiNetInfo = info;
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    if (wifiNetInfo == null || !wifiNetInfo.isConnected()) {
                                        return;
                                    }
                                }
                            }

                            // The broadcast is sent only while isRunningProcess returns true for
                            // the package; otherwise the push ends after setting the flag above.
                            if (!SyncService.isRunningProcess(getApplicationContext(), "com.evmevik.smemoFree")) {
                                return;
                            }

                            Intent broadcastIntent = new Intent("com.evmevik.smemoFree.ACTION_SYNC");
                            broadcastIntent.putExtra("com.evmevik.smemoFree.SYNC_COMMAND", true);
                            sendBroadcast(broadcastIntent);
                        }
                    }
                } else if ("memo_time_alert".equals(host)) { // "시간설정 메모 알람 동작
                    if (uri.isHierarchical()) {
                        String memo_time_alert = uri.getQueryParameter("memo_time_alert");
                        if (memo_time_alert != null) {
                            if ("Y".equals(memo_time_alert)) {
                                // parseInt throws NumberFormatException when idx is missing or not
                                // a number, which ends handling of this push.
                                int idx = Integer.parseInt(uri.getQueryParameter("idx"));
                                String fileId = uri.getQueryParameter("file_id");
                                String userKey = uri.getQueryParameter("user_key");
                                Log.i(idx + "timememo requested " + fileId + " / " + userKey);

                                // The alert is shown only when the push's user_key equals the
                                // cached access token's key and IS_MEMO_NOTIFICATION holds the
                                // string "true".
                                String user_key = AccessToken.createFromCache().getUserKey();
                                if (user_key.equals(userKey)) {
                                    String isAllowMemoNotification = SharedPreferencesUtility.get(SharedPreferencesUtility.Command.IS_MEMO_NOTIFICATION);
                                    if ("true".equals(isAllowMemoNotification)) {
                                        showMemoNotification(fileId, idx);
                                    }
                                }
                            }
                        }
                    }
                } else if ("schedule_alert".equals(host)) { // "캘린더 일정 들어올 때 Push 받아서 노티하기
                    if (uri.isHierarchical()) {
                        String push_memo_idx = uri.getQueryParameter("schedule_idx");
                        if (push_memo_idx != null) {

                            // Schedule alerts need isPayment() to return true and a user_key
                            // matching the cached token's key.
                            if (SharedPreferencesUtility.isPayment()) {

                                String user_key = uri.getQueryParameter("user_key");
                                String mukey = AccessToken.createFromCache().getUserKey();
                                if (mukey.equals(user_key)) {

                                    // Title and body come from the message's notification part, so
                                    // a schedule_alert push must carry one alongside its data.
                                    showScheduleNotification(push_memo_idx, remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
                                }
                            }
                        }
                    }
                } else if ("admemo".equals(host)) { // "일정 서버 광고 데이터 리스트 Push 받아서 처리하기
                    try {
                        // Spaces are stripped only in this log line; the parsed text keeps them.
                        Log.i("msg= " + URLDecoder.decode(msgs[1], "UTF-8").replaceAll(" ", ""));

                        // The text after "?" is URL-decoded and read as ADItem JSON, so an admemo
                        // push needs a part after "?", as in admemo?<url-encoded JSON>.
                        final String result = URLDecoder.decode(msgs[1], "UTF-8").toString();

                        // Unlike sync, the ad notification is posted only when isRunningProcess
                        // returns false for the app's package.
                        if (!SyncService.isRunningProcess(getApplicationContext(), DUtil.getAppPackageName(getApplicationContext()))) {
                            Gson gson = new Gson();
                            ADItem item = gson.fromJson(result, ADItem.class);
                            showIndexNotification(item.getAps().getAlert().getTitle(), item.getAps().getAlert().getBody(), item.getAps().getPush_idx());
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                return;
            }
        }
    }

    @Override
    public void onDeletedMessages() {
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        Log.d("====================onNewToken====================");
        Log.d("newToken : " + token);
        final String newToken = token;
        String oldToken = SharedPreferencesUtility.get(SharedPreferencesUtility.UserInfo.GCM_ID);
        String accessToken = SharedPreferencesUtility.get(SharedPreferencesUtility.UserInfo.ACCESS_TOKEN);

        // The server is called only when the new token, the stored token and the access token are
        // all non-empty and the two tokens differ; identical tokens cause no work.
        if (!StringUtil.isEmpty(newToken) && !StringUtil.isEmpty(oldToken) && !StringUtil.isEmpty(accessToken)) {
            if (!newToken.equals(oldToken)) {
                RequestParams params = new RequestParams();
                ApiUtils.MakeAuthParam(params);
                params.put("push_token", newToken);

                NetworkClient.post(ApiUri.UPDATE_PUSH_TOKEN.toUri(), params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        try {

                            final String result = new String(bytes, "UTF-8");
                            JSONObject json = new JSONObject(result);
                            Log.i("UPDATE_PUSH_TOKEN >>", "" + result);
                            if (json.getBoolean("result")) {
                                // The token is stored only after the server answers with result
                                // true, so on failure the old value stays and a later onNewToken
                                // still sees a difference.
                                SharedPreferencesUtility.set(SharedPreferencesUtility.UserInfo.GCM_ID, newToken);
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        Log.i("UPDATE_PUSH_TOKEN >> onFailure >", "" + throwable.getMessage());
                    }
                }, true, true);

            }
        } else {
            // When any of the three is empty, for example before a token was ever stored or
            // without an access token, the new token is stored locally without contacting the
            // server.
            SharedPreferencesUtility.set(SharedPreferencesUtility.UserInfo.GCM_ID, newToken);
        }
    }
}
