/*
 * On each broadcast, builds a high-importance notification channel from three string resources
 * (id, name and description) and registers it with the notification manager; it posts no
 * notification itself.
 */
package com.evmevik.smemoFree.schedule;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evmevik.smemoFree.R;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		String channelId = context.getString(R.string.notification_channelid_schedule);
		String chName = context.getString(R.string.notification_channel_name_schedule);
		String chDesc = context.getString(R.string.notification_channel_desc_schedule);
		NotificationChannel channel=new NotificationChannel(channelId,chName, NotificationManager.IMPORTANCE_HIGH);
		channel.setDescription(chDesc);
		// Registering an id that already exists does not create a second channel; Android only
		// updates its name and description, so repeated broadcasts are harmless.
		nm.createNotificationChannel(channel);
	}
}
