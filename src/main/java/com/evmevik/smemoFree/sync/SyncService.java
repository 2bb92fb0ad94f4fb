/*
 * Runs memo sync as an Android service and passes the outcome on to a bound client and to the app
 * widgets. A sync starts when a start intent or an ACTION_SYNC broadcast carries
 * EXTRA_SYNC_COMMAND set to true. Both paths call startSync, which hands the work to SyncManager.
 * SyncManager reports back through mSyncManagerCallback. That callback forwards the result to the
 * one OnSyncServiceCallback a client set after binding through SyncBinder, then refreshes all
 * widgets. onCreate registers the receivers and the manager callback, and onDestroy undoes each of
 * them.
 */
package com.evmevik.smemoFree.sync;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.evmevik.smemoFree.R;
import com.evmevik.smemoFree.activity.MainActivity;
import com.evmevik.smemoFree.debug.Log;
import com.evmevik.smemoFree.receiver.NetworkChangeReceiver;
import com.evmevik.smemoFree.util.WidgetUtil;

import java.util.List;

public class SyncService extends Service {
    
    /**
     * Broadcast action handled by mSyncCmdReceiver; only an intent whose EXTRA_SYNC_COMMAND is
     * true actually starts a sync.
     */
    public final static String ACTION_SYNC = "com.evmevik.smemoFree.ACTION_SYNC";
    /**
     * Boolean extra read by both onStartCommand and mSyncCmdReceiver; if it is absent or false, no
     * sync is started.
     */
    public final static String EXTRA_SYNC_COMMAND = "com.evmevik.smemoFree.SYNC_COMMAND";

    private String tag = "SyncService";
    /**
     * The single client listener; a later setOnSyncServiceCallback replaces it, and when it is
     * null, results only refresh widgets.
     */
    private OnSyncServiceCallback mCallback;
    
    /**
     * Obtained in onCreate and, if still null, again in startSync; its callback is cleared in
     * onDestroy.
     */
    private SyncManager mSyncManager;
    
    private final IBinder mBinder = new SyncBinder();
    // Syncs when the network comes back; a manifest receiver no longer gets this broadcast.
    private final NetworkChangeReceiver mNetworkReceiver = new NetworkChangeReceiver();
    
    
    /**
     * Registers the notification channel whose id comes from
     * R.string.default_notification_channel_id, at default importance.
     */
    private void setupNotificationChannel(){
        NotificationCompat.Builder nbuilder = null;
        
        nbuilder = new NotificationCompat.Builder(this, "smemo sync");
        
        nbuilder.setSmallIcon(R.drawable.ic_notification);
        nbuilder.setContentTitle("SMemo");
        nbuilder.setContentText("SMemo foreground service");
        
        Intent notificationItent = new Intent(this, MainActivity.class);
        PendingIntent pendingItent = PendingIntent.getActivity(this, 0, notificationItent, PendingIntent.FLAG_MUTABLE);
        
        
        nbuilder.setContentIntent(pendingItent);
        
        NotificationManager noti = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel chan = new NotificationChannel(getString(R.string.default_notification_channel_id), "기본 채널", NotificationManager.IMPORTANCE_DEFAULT);
        noti.createNotificationChannel(chan);
    }
    
    /**
     * Returns true only when the running-process list holds an entry whose name equals name
     * exactly and whose importance is IMPORTANCE_FOREGROUND. A matching process in the background,
     * or a null list, gives false.
     */
    public static boolean isRunningProcess(Context context, String name) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procList = manager.getRunningAppProcesses();
        if (procList == null)
            return false;

        for (ActivityManager.RunningAppProcessInfo i : procList) {
            if (i.processName.equals(name) && i.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {

                return true;
            }
        }
        return false;
    }
   
    // 중요한 부분입니다.
    // SyncService 와 액티비티가 통신할 다리를 만들어주는 부분입니다.
    public class SyncBinder extends Binder {

        public SyncService getService() { // 서비스 객체를 리턴

            return SyncService.this;

        }

    }
    
    
    @Override
    public IBinder onBind(Intent intent) {
        // Every bind gets the same SyncBinder, so all bound clients reach this one service
        // instance.
        return mBinder;
    }
    
    
    @Override
    public void onCreate() {
        Log.d("SyncProcess::onCreate================");
        // Attaching mSyncManagerCallback here routes every later sync result through this service
        // to the client and the widgets.
        mSyncManager = SyncManager.getInstance(this);
        mSyncManager.setOnSyncActionCallback(mSyncManagerCallback);
        
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_SYNC);
        // RECEIVER_EXPORTED lets ACTION_SYNC broadcasts sent from outside this app reach
        // mSyncCmdReceiver; the connectivity receiver is registered as not exported.
        registerReceiver(mSyncCmdReceiver, filter, RECEIVER_EXPORTED);
        registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), RECEIVER_NOT_EXPORTED);
        setupNotificationChannel();
    }
    
    @Override
    public void onDestroy() {
        Log.d("SyncProcess::onDestroy==================================");
        // Both receivers registered in onCreate must be unregistered here; one left registered
        // after the service is destroyed is leaked.
        unregisterReceiver(mSyncCmdReceiver);
        unregisterReceiver(mNetworkReceiver);
        // Detaching the callback stops SyncManager from calling into this destroyed service and
        // its stale client.
        if (mSyncManager != null) mSyncManager.setOnSyncActionCallback(null);
        super.onDestroy();
    }
    
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("SyncProcess::>>>>>>>>>>>>>>>>>>>>>>>>>>> SyncService : onStartCommand");
        
        if(intent != null) {
            String action = intent.getAction();
        }
        Log.e("SyncProcess::intent::" + intent);
        // A sticky restart can deliver a null intent, hence the null check. An intent without the
        // extra starts or keeps the service running without syncing.
        if (intent != null && intent.hasExtra(EXTRA_SYNC_COMMAND)) {
            boolean syncCommand = intent.getBooleanExtra(EXTRA_SYNC_COMMAND, false);
            Log.e("SyncProcess::EXTRA_SYNC_COMMAND::" + syncCommand);
            if (syncCommand) {
                startSync();
            }
        }
        
        // START_STICKY asks the system to recreate the service after it is killed, without
        // redelivering the original intent.
        return START_STICKY;
    }
    
    
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        
        // Refreshes every widget when the user removes the app's task.
        WidgetUtil.updateAppWidgetAll(getApplicationContext());
        
    }
    public void setOnSyncServiceCallback(OnSyncServiceCallback callback){
        this.mCallback = callback;
    }

   
    /**
     * If the manager is null, this fetches it and attaches the callback first, so results are
     * still relayed. The sync itself runs through SyncManager.startSyncOnThread.
     */
    public void startSync() { 
        
        Log.e("SyncProcess::mSyncManager::" + mSyncManager);
        if (mSyncManager == null) {
            mSyncManager = SyncManager.getInstance(this);
            mSyncManager.setOnSyncActionCallback(mSyncManagerCallback);
        }
        mSyncManager.startSyncOnThread();
        
    }
    
    
    /**
     * Implemented by bound clients: onSyncComplete carries SyncManager's success flag, while
     * onSyncFail signals failure without one.
     */
    public interface OnSyncServiceCallback{
        void onSyncComplete(boolean success);
        void onSyncFail();
    }
    
    // Relays sync results to the registered callback and refreshes widgets.
    private SyncManager.OnSyncManagerCallback mSyncManagerCallback = new SyncManager.OnSyncManagerCallback() {
        @Override
        public void onSyncFail() {
            if (SyncService.this.mCallback != null) mCallback.onSyncFail();
            // Widgets are refreshed on both outcomes, even when no client is bound.
            WidgetUtil.updateAppWidgetAll(getApplicationContext());
        }
        @Override
        public void onSyncComplete(boolean success) {
            Log.d("SyncService ::: onSyncComplete::" + mCallback);
            if (SyncService.this.mCallback != null) mCallback.onSyncComplete(success);
            WidgetUtil.updateAppWidgetAll(getApplicationContext());
        }
        
    };
    
    
    BroadcastReceiver mSyncCmdReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("SyncProcess::mSyncCmdReceiver::intent::" + intent);
            // Ignores any other action. A missing EXTRA_SYNC_COMMAND reads as false, so such a
            // broadcast starts nothing.
            if (intent == null || !ACTION_SYNC.equals(intent.getAction())) return;
            boolean syncCommand = intent.getBooleanExtra(EXTRA_SYNC_COMMAND, false);
            Log.e("SyncProcess::EXTRA_SYNC_COMMAND::" + syncCommand);
            if (syncCommand) {
                startSync();
            }
        }
    };
}
