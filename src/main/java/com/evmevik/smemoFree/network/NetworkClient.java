/*
 * Wraps one shared AsyncHttpClient, so the timeouts and the Authorization header set by one call
 * stay on the client for every later call. The post methods rebuild that header from the stored
 * device, push and access tokens before sending. The get methods send with whatever header the
 * last post left. After setLongTimeout, the long limits remain until setDefaultTimeout is called.
 */
package com.evmevik.smemoFree.network;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.evmevik.smemoFree.session.AccessToken;
import com.evmevik.smemoFree.util.CommonUtility;
import com.evmevik.smemoFree.util.SharedPreferencesUtility;
import com.evmevik.smemoFree.util.StringUtil;

public class NetworkClient {

	private static final String serverUrl = CommonUtility.SERVER_URL;

	private static AsyncHttpClient client = new AsyncHttpClient();
	
	static{
		// Sets a 4000 ms timeout and up to 2 retries with a 3000 ms retry interval;
		// setDefaultTimeout restores exactly these values.
		client.setTimeout(4000);
		client.setMaxRetriesAndTimeout(2, 3000);
	}
	
	public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.get(url, params, responseHandler);
	}

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		String deviceToken = SharedPreferencesUtility.get(SharedPreferencesUtility.UserInfo.DEVICE_TOKEN);
		String accessToken = AccessToken.createFromCache().getAccessTokenString();
		
		// The header is set only when both tokens are non-empty, for example
		// device_token='d1',access_token='a1'. Otherwise it is removed, so a header left by an
		// earlier call is not sent.
		if(!StringUtil.isNullOrEmpty(deviceToken) && !StringUtil.isNullOrEmpty(accessToken)) {
			String authParam = "device_token='" + deviceToken + "'" +  
					",access_token='"+ accessToken + "'";
			client.addHeader("Authorization", authParam);
		} else {
			client.removeHeader("Authorization");
		}
		client.post(url, params, responseHandler);
	}
	
	
	
	/**
	 * Sends a POST when isGetMethod is false and, unlike post(), leaves the shared Authorization
	 * header as it is.
	 */
	public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler, boolean isGetMethod) {
		if(isGetMethod){
			client.get(url, params, responseHandler);
		}else{
			client.post(url, params, responseHandler);
		}
	}
	
	public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler, boolean isPushToken
			, boolean isAccessToken) {
		String deviceToken = SharedPreferencesUtility.get(SharedPreferencesUtility.UserInfo.DEVICE_TOKEN);
		String pushToken = SharedPreferencesUtility.get(SharedPreferencesUtility.UserInfo.GCM_ID);
		String accessToken = AccessToken.createFromCache().getAccessTokenString();
		
		// The header is always added here; a null device token becomes device_token='null' through
		// string concatenation.
		String authParam = "device_token='" + deviceToken + "'";
		if(isPushToken){
			authParam += ",push_token='"+ pushToken + "'";
		}
		if(isAccessToken){
			authParam += ",access_token='"+ accessToken + "'";
		}
		client.addHeader("Authorization", authParam);
		
		client.post(url, params, responseHandler);
	}
	

	private static String buildUrl(String relativePath) {
		return serverUrl + relativePath;
	}
	
	public static void setDefaultTimeout(){
		client.setTimeout(4000);
		client.setMaxRetriesAndTimeout(2, 3000);
	}
	
	public static void setLongTimeout(){
		// Raises both limits to 120000 ms for every later request on the shared client.
		client.setTimeout(120000);
		client.setMaxRetriesAndTimeout(2, 120000);
	}
}
