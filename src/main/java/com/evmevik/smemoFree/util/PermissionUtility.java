/*
 * Checks and requests Android runtime permissions through one lazily created shared instance that
 * holds the Context given on first use. requestPermission either reports the outcome through the
 * registered PermissionListener or opens the system dialog, keeping a shared-preferences flag
 * under the caller's enum key once a rationale was due.
 */
package com.evmevik.smemoFree.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.evmevik.smemoFree.debug.Log;

public class PermissionUtility
{
	public final static String TAG = "PermissionUtility";
	public final static String PERMISSION_READ_PHONE_STATE = "android.permission.READ_PHONE_STATE";
	public final static String PERMISSION_WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";

	public final static int REQUEST_READ_PHONE_STATE = 0x00000002;
	public final static int REQUEST_WRITE_EXTERNAL_STORAGE = 0x00000001;

	private static PermissionUtility instance;

	private Context context;
	private PermissionListener listener = null;

	/**
	 * Returns true when the permission is not granted and false when it is; the instance method
	 * below behaves the same with the stored context.
	 */
	public static boolean checkPermission(Context context, String permission) {
		if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		return false;
	}

	public boolean checkPermission(String permission)
	{
		if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		return false;
	}

	public PermissionUtility(Context context)
	{
		this.context = context;
	}

	/**
	 * Later calls return the first instance and ignore their context argument until destroy()
	 * clears it.
	 */
	public static PermissionUtility getInstance(Context context)
	{
		if(instance != null)
		{
			return instance;
		}

		instance = new PermissionUtility(context);
		return instance;
	}

	/**
	 * context must be an Activity, since it is cast to one here and in requestPermission.
	 */
	public boolean checkShowRequestPermission(String permission)
	{
		if (ActivityCompat.shouldShowRequestPermissionRationale( (Activity) context, permission))
		{
			return true;
		}
		return false;
	}

	public void destroy()
	{
		instance = null;
	}

	/**
	 * When granted, the listener hears true at once. Otherwise, if a rationale is due, the command
	 * flag is set to "true" and the dialog opens; if not, an existing flag makes the listener hear
	 * false without a dialog, and a missing flag opens the dialog. The dialog's answer arrives
	 * through the Activity, not this listener.
	 */
	public void requestPermission(String permission, int requestCode, Enum command)
	{
		int hasPermission = ContextCompat.checkSelfPermission(context, permission);
		if (hasPermission != PackageManager.PERMISSION_GRANTED)
		{
			Log.d("debug", "checkPermission");
			if (ActivityCompat.shouldShowRequestPermissionRationale( (Activity)context,permission))
			{
				SharedPreferencesUtility.set(command, "true");
				ActivityCompat.requestPermissions((Activity) context,
						new String[]{permission}, requestCode);

			}
			else
			{
				String dismissed = SharedPreferencesUtility.get(command);
				if(dismissed != null)
				{
					if(listener != null)
					{
						listener.onResult(permission, false);
					}
				}
				else
				{
					ActivityCompat.requestPermissions((Activity) context,
							new String[]{permission}, requestCode);
				}
			}
		}
		else
		{
			if(listener != null)
			{
				listener.onResult(permission, true);
			}
		}
	}

	public void setInterface(PermissionListener listener)
	{
		this.listener = listener;
	}


	public interface PermissionListener
	{
		void onResult(String permission, boolean result);
	}

}
