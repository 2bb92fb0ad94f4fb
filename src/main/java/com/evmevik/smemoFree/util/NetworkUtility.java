/*
 * Reports the device's network state and addresses through Android system services.
 * checkConnectionStatus and checkNetworkStatus probe the Wi-Fi, mobile and WiMAX entries one by
 * one in that priority order, while getConnectivityStatus and isOnline look only at the active
 * network. getIPAddress builds on checkConnectionStatus to choose a DNS lookup: a system-property
 * read on mobile, or the DHCP dns1 value on Wi-Fi. Every method is static, and none keeps state
 * between calls.
 */
package com.evmevik.smemoFree.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.evmevik.smemoFree.R;
import com.evmevik.smemoFree.debug.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;

public class NetworkUtility {

	public enum Network { NETWORK_NONE, NETWORK_MOBILE, NETWORK_WIFI, NETWORK_WIMAX };
	/**
	 * These int codes belong to this class and differ from the ConnectivityManager type constants;
	 * getConnectivityStatus translates the platform type into them.
	 */
	public static int TYPE_WIFI         = 1;
	public static int TYPE_MOBILE       = 2;
	public static int TYPE_NOT_CONNECTED= 0;

	public static final int INET4ADDRESS = 1;
	public static final int INET6ADDRESS = 2;

	/**
	 * Walks each interface and its addresses in enumeration order and returns the first
	 * non-loopback address of the family chosen by type, INET4ADDRESS or INET6ADDRESS. Returns
	 * null when no such address exists, when type is any other value, or when enumeration throws
	 * SocketException.
	 */
	public static String GetLocalIpAddress(int type) {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						if(type == INET4ADDRESS){
							if (inetAddress instanceof Inet4Address) {
								return inetAddress.getHostAddress().toString();
							}
						} else if(type == INET6ADDRESS){
							if (inetAddress instanceof Inet6Address) {
								return inetAddress.getHostAddress().toString();
							}
						}
					}
				}
			}
		} catch (SocketException ex) {
		}
		return null;
	}

	/**
	 * Reads net.dns1 to net.dns4 through SystemProperties.get by reflection, and reflection
	 * failures reach the caller. Returns the first non-empty value; if all four are empty, returns
	 * "".
	 */
	private static String getDnsAddress(Context context)
			throws ClassNotFoundException, NoSuchMethodException,
			IllegalAccessException, IllegalArgumentException,
			InvocationTargetException {

		ConnectivityManager systemService = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		@SuppressWarnings("rawtypes")
		Class aClass = Class.forName("android.os.SystemProperties");
		@SuppressWarnings("unchecked")
		Method method = aClass
				.getMethod("get", new Class[] { String.class });

		ArrayList<String> strArray = new ArrayList<String>();

		String[] dnsName = { "net.dns1", "net.dns2", "net.dns3", "net.dns4" };

		for (int i = 0; i < 4; i++) {
			String value = (String) method
					.invoke(null, new Object[] { dnsName[i] });

			Log.e("dns valuue", value);

			if (value != null && !"".equals(value) && !strArray.contains(value)) {
				strArray.add(value);
			}

		}
		return strArray.isEmpty() ? "" : strArray.get(0);
	}
	
	private static String getWifiDnsAddress(Context context) {
		Object as[] = new Object[4];
		WifiManager wifimanager =  (WifiManager)context
				.getSystemService(Context.WIFI_SERVICE);
		int gateway = wifimanager.getDhcpInfo().gateway;
		int dns = wifimanager.getDhcpInfo().dns1;
		as[0] = dns & 0xff;
		as[1] = dns >> 8 & 0xff;
		as[2] = dns >> 16 & 0xff;
		as[3] = dns >> 24 & 0xff;
		return String.format("%d.%d.%d.%d", as);
	}
	
	/**
	 * Asks for each transport's NetworkInfo separately instead of the active network, so a
	 * connected Wi-Fi link is reported even when another transport is also up.
	 */
	public static Network checkConnectionStatus(Context context){
		 ConnectivityManager connectivityManager
	     = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		 NetworkInfo mobileInfo
	         = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		 NetworkInfo wifiInfo
	         = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		 NetworkInfo wimaxInfo
	         = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
		 // The priority is Wi-Fi, then mobile, then WiMAX, and each must be both available and
		 // connected. mobileInfo and wimaxInfo are null-checked, because getNetworkInfo returns
		 // null for a type the device lacks.
		 if (wifiInfo.isAvailable() && wifiInfo.isConnected()) {
			 return Network.NETWORK_WIFI;
		 } else if (mobileInfo != null && mobileInfo.isAvailable() && mobileInfo.isConnected()) {
			 return Network.NETWORK_MOBILE;
		 } else if(wimaxInfo != null && wimaxInfo.isAvailable() && wimaxInfo.isConnected()){
			 return Network.NETWORK_WIMAX;
		 } else {
			 return Network.NETWORK_NONE;
		 }
	}

	/**
	 * Uses the same order as checkConnectionStatus but tests only isAvailable, so it can return
	 * NETWORK_WIFI for a Wi-Fi radio that is available yet not connected; use
	 * checkConnectionStatus when an actual link matters.
	 */
	public static Network checkNetworkStatus(Context context){
		ConnectivityManager connectivityManager
				= (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobileInfo
				= connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiInfo
				= connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo wimaxInfo
				= connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
		if (wifiInfo.isAvailable()) {
			return Network.NETWORK_WIFI;
		} else if (mobileInfo != null && mobileInfo.isAvailable()) {
			return Network.NETWORK_MOBILE;
		} else if(wimaxInfo != null && wimaxInfo.isAvailable()){
			return Network.NETWORK_WIMAX;
		} else {
			return Network.NETWORK_NONE;
		}
	}

	/**
	 * Maps only the active network: Wi-Fi gives TYPE_WIFI and mobile gives TYPE_MOBILE, while no
	 * active network or any other type, such as WiMAX or Ethernet, gives TYPE_NOT_CONNECTED.
	 */
	public static int getConnectivityStatus(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if (null != activeNetwork) {
			if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
				return TYPE_WIFI;

			if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
				return TYPE_MOBILE;
		}
		return TYPE_NOT_CONNECTED;
	}

	/**
	 * Turns the code from getConnectivityStatus into a localized label from the app's string
	 * resources.
	 */
	public static String getConnectivityStatusString(Context context) {
		int conn = getConnectivityStatus(context);
		String status = null;
		if (conn == NetworkUtility.TYPE_WIFI) {
			status = context.getString(R.string.network_status_wifi);
		} else if (conn == NetworkUtility.TYPE_MOBILE) {
			status = context.getString(R.string.network_status_mobile);
		} else if (conn == NetworkUtility.TYPE_NOT_CONNECTED) {
			status = context.getString(R.string.network_status_not_connected);
		}
		return status;
	}

	/**
	 * On mobile, returns the first DNS server from the net.dns properties; on Wi-Fi, the
	 * DHCP-supplied dns1 in dotted form. WiMAX, no connection, or a reflection failure on mobile
	 * all give an empty string.
	 */
	public static String getIPAddress(Context context) {
		NetworkUtility.Network networkStatus =NetworkUtility.checkConnectionStatus(context);
		if(networkStatus==null){
			return "";
		} else if(networkStatus.equals(Network.NETWORK_MOBILE)){
			try {
				// getDnsAddress runs twice, once for the log and once for the return value, so the
				// system properties are read twice.
				Log.e("GetLocalIpAddress()", ""+getDnsAddress(context));
				return getDnsAddress(context);
			} catch (ClassNotFoundException | NoSuchMethodException
					| IllegalAccessException | IllegalArgumentException
					| InvocationTargetException e) {
				e.printStackTrace();
			}
		} else if(networkStatus.equals(Network.NETWORK_WIFI)){
			return getWifiDnsAddress(context);
		}
		return "";
	}
	
	/**
	 * A network that is still connecting counts as online, so a true result does not mean traffic
	 * can flow yet.
	 */
	public static boolean isOnline(Context context) {
		
	      ConnectivityManager cm = (ConnectivityManager) context
	            .getSystemService(Context.CONNECTIVITY_SERVICE);
	      NetworkInfo netInfo = cm.getActiveNetworkInfo();
	      
	      if (netInfo != null && netInfo.isConnectedOrConnecting())
	      {
	         return true;
	      }
	      return false;
	}
}
