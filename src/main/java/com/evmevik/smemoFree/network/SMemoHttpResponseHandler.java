/*
 * Adapts loopj callbacks into one responseCallback that receives the status code, the body parsed
 * to a JSONObject (null if missing or not parseable) and the error, which is null on success.
 * After setBinaryType(true), a successful body is split into a JSON part and a binary payload, and
 * getBinary() returns the payload.
 */
package com.evmevik.smemoFree.network;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.evmevik.smemoFree.debug.Log;
import com.evmevik.smemoFree.util.MZValidator;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public abstract class SMemoHttpResponseHandler extends AsyncHttpResponseHandler {

	boolean binaryType = false;
	byte[] binary = null;
		
	abstract public void responseCallback(int statusCode, JSONObject responseBody, Throwable error);

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {	
		responseCallback(statusCode, ApiUtils.getJsonObjectFromByteArray(responseBody), error);
		
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		
		// Binary responses: 4-byte JSON length, then the JSON, then the binary payload
		if(binaryType){
			// A missing body or one shorter than 4 bytes gives -1. Because length < 0 is tested
			// first, responseBody.length is never read on null. For example, a 110-byte body with
			// prefix 30 gives JSON bytes 4 to 33 and binary bytes 34 to 109, a 76-byte payload.
			int length = (responseBody != null && responseBody.length >= 4) ? MZValidator.byte2Int(responseBody) : -1;
			if(length < 0 || length > responseBody.length - 4){
				binary = null;
				responseBody = null;
			}else{
				int binaryLength = responseBody.length - length - 4;
				
				Log.e("responseBody:length:" + responseBody.length + ", length::" + length + ", binaryLength:" + binaryLength);
				Log.e( "length:" + length + ", binaryLength:" + binaryLength );
				byte[] json = new byte[length];
				binary = new byte[binaryLength];
				System.arraycopy(responseBody, 4, json, 0, length);
				System.arraycopy(responseBody, length+4, binary, 0, binaryLength);
				responseBody = json;
			}
		}
		
		responseCallback(statusCode, ApiUtils.getJsonObjectFromByteArray(responseBody), null);
	}

	public byte[] getBinary() {
		return binary;
	}

	public SMemoHttpResponseHandler setBinaryType(boolean binaryType) {
		this.binaryType = binaryType;
		return this ;
	}
	
	
	
}
