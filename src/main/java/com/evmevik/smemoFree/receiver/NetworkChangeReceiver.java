/*
 * Reacts to connectivity broadcasts by comparing the current connection with a flag saved by the
 * previous broadcast. A sync is requested when the device was offline last time, is online now,
 * the app's process is in the foreground, and SyncService reports the app process running. In that
 * case the receiver shows the connection status as a toast and broadcasts a sync command. Every
 * broadcast ends by saving the new flag, so each offline-to-online change triggers at most one
 * request.
 */
package com.evmevik.smemoFree.receiver;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.evmevik.smemoFree.R;
import com.evmevik.smemoFree.debug.Log;
import com.evmevik.smemoFree.sync.SyncService;
import com.evmevik.smemoFree.util.DUtil;
import com.evmevik.smemoFree.util.NetworkUtility;
import com.evmevik.smemoFree.util.SharedPreferencesUtility;

import java.util.List;

public class NetworkChangeReceiver extends BroadcastReceiver {

	/**
	 * 연결 체크 메소드
	 * true : 연결 , false : 미연결
	 */
	public boolean isConnected(Context context) {
		// A missing active network counts as disconnected, as does one that exists but is not
		// connected.
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected())
			return true;
		else 
			return false;
	}

	/**
	 * True only when a running process named exactly pkg has foreground importance; a background
	 * or cached process of the app gives false.
	 */
	@SuppressWarnings("deprecation")
	public boolean isRunningProcess(Context context, String pkg) {
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		List <RunningAppProcessInfo> appList = am.getRunningAppProcesses();
		for (RunningAppProcessInfo appTask: appList) {
			if (appTask.processName.equals(pkg) && appTask.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
		}

		return false;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// IS_DISABLE_NETWORK holds "true" after a broadcast that found no connection, so
		// pastReachable is true when the device was offline last time. A missing value counts as
		// false.
		String pastReachableStr = SharedPreferencesUtility.get(SharedPreferencesUtility.Command.IS_DISABLE_NETWORK);

		// transform String to boolean by pastReachableStr.equals("true")
		boolean pastReachable = (pastReachableStr != null && "true".equals(pastReachableStr.toString())) ? true : false;
		boolean reachable = isConnected(context);
		Log.d("check onReceiver ::::::::::::::::::::: " + "reachable : "+ reachable +" , " + "pastReachable : "+pastReachable);

		// Example: an offline broadcast stored "true"; the next one finds a network, so both flags
		// are true and, with the app in the foreground, a sync is requested.
		if (reachable && pastReachable &&
				isRunningProcess(context, context
						.getString(R.string.app_package_name))) {
			// E -> R
			String connectionStatus = NetworkUtility.getConnectivityStatusString(context);

			if( SyncService.isRunningProcess(context.getApplicationContext(),
					DUtil.getAppPackageName(context.getApplicationContext())) ) {
				Toast.makeText(context, connectionStatus, Toast.LENGTH_LONG).show();
				Intent syncIntent = new Intent("com.evmevik.smemoFree.ACTION_SYNC");
				syncIntent.putExtra("com.evmevik.smemoFree.SYNC_COMMAND", true);
				context.sendBroadcast(syncIntent);
			}
		}
		// Saved as the opposite of reachable ("true" when offline, "false" when online) and read
		// back by the next broadcast.
		SharedPreferencesUtility.set(SharedPreferencesUtility.Command.IS_DISABLE_NETWORK,
				reachable ? "false" : "true");
	}
}
