/*
 * Builds the parameter sets for the sync server's requests and turns raw response bytes into JSON.
 * Every builder starts from the same five authentication fields, added by MakeAuthParam for loopj
 * RequestParams or by MakeHashMapParam for a plain map, and then adds the fields for its own call.
 * The auth values are read from the cached AccessToken, SyncManager and SharedPreferencesUtility
 * when the builder runs, so they must already be stored. SMemoHttpResponseHandler uses
 * getJsonObjectFromByteArray to build the JSONObject it passes to callbacks.
 */
package com.evmevik.smemoFree.network;

import com.loopj.android.http.RequestParams;
import com.evmevik.smemoFree.session.AccessToken;
import com.evmevik.smemoFree.sync.SyncManager;
import com.evmevik.smemoFree.util.SharedPreferencesUtility;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiUtils{



	/**
	 * Adds the user key, the user token, the fixed device_number "2", the stored device token as
	 * device_id and the stored confirm number. They are read fresh on each call, so a changed
	 * token or confirm number is picked up by the next request that is built.
	 */
	public static void MakeAuthParam(RequestParams params) {
		params.put("user_key", AccessToken.createFromCache().getUserKey());
		params.put("user_token", SyncManager.MakeUserToken());
		params.put("device_number", "2");
		params.put("device_id", SharedPreferencesUtility.get(SharedPreferencesUtility.UserInfo.DEVICE_TOKEN));
		params.put("confirm_number", SharedPreferencesUtility.get(SharedPreferencesUtility.Command.CONFIRM_NUMBER));		
	}
	
	/**
	 * Puts the same five keys and values as MakeAuthParam into a plain map; the two methods must
	 * change together when an auth field changes.
	 */
	public static void MakeHashMapParam(Map<String,Object> params) {
		params.put("user_key", AccessToken.createFromCache().getUserKey());
		params.put("user_token", SyncManager.MakeUserToken());
		params.put("device_number", "2");
		params.put("device_id", SharedPreferencesUtility.get(SharedPreferencesUtility.UserInfo.DEVICE_TOKEN));
		params.put("confirm_number", SharedPreferencesUtility.get(SharedPreferencesUtility.Command.CONFIRM_NUMBER));		
	}


	/**
	 * Returns null instead of throwing when the body is null, when decoding fails, or when the
	 * text is not a JSON object. For example, the body "[1,2]" makes the JSONObject constructor
	 * throw JSONException, and the result is null, so callers must check for null.
	 */
	public static JSONObject getJsonObjectFromByteArray(byte[] responseBody) {

		JSONObject json = null;

		if (responseBody != null) {
			try {

				String response = new String(responseBody, "UTF-8");

				json = new JSONObject(response);

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return json;
	}
	
	
	/**
	 * This is the only builder that returns a mutable HashMap rather than RequestParams; it holds
	 * the auth fields plus mobile_number and email as given.
	 */
	public static Map<String, Object> getParamsChangePhoneNumber(String mobileNumber, String email){
		
		Map<String, Object> params = new HashMap<String, Object>();
		
		MakeHashMapParam(params);
		
		params.put("mobile_number",mobileNumber); //국가번호 + 전화번호 , mobile_number, phone_number
		params.put("email",email); //이메일 , email, email
		
		return params;
	}
	
	/**
	 * Schedule and anniversary flags are fixed here. Only the two sync times and memo_modify vary
	 * per call.
	 */
	public static RequestParams getParamsCheckMemoSync(String memoSyncTime, String scheduleSyncTime, String memoModify){
		
		RequestParams params = new RequestParams();
		MakeAuthParam(params);
		
		params.put("sche_sync", "1");
		params.put("sche_sync_time", scheduleSyncTime);
		params.put("sche_modify", "0");
		params.put("anni_sync", "0");
		params.put("anni_sync_time", "0");
		params.put("anni_modify", "0");
		params.put("memo_sync", "1");
		params.put("memo_sync_time", memoSyncTime);
		params.put("memo_modify", memoModify);
		
		return params;
	}
	/**
	 * The folder and memo delete builders differ only in the id key, folder_id or file_id; both
	 * pass del_time through unchanged.
	 */
	public static RequestParams getParamsDeleteFolder(String folderId, String delTime){
		
		RequestParams params = new RequestParams();
		MakeAuthParam(params);
		
		params.put("folder_id", folderId);//폴더아이디
		params.put("del_time", delTime);
	
		return params;
	}
	public static RequestParams getParamsDeleteMemo(String fileId, String delTime){
		
		RequestParams params = new RequestParams();
		MakeAuthParam(params);
		
		params.put("file_id", fileId);
		params.put("del_time", delTime);
	
		return params;
	}
	public static RequestParams getParamsDownloadFolder(String folderId){
		
		RequestParams params = new RequestParams();
		MakeAuthParam(params);
		
		params.put("folder_id", folderId);//폴더아이디
		
		return params;
	}
	public static RequestParams getParamsDownloadMemo(String fileId){
		
		RequestParams params = new RequestParams();
		MakeAuthParam(params);
		
		params.put("file_id", fileId);//파일아이디
		
		return params;
	}
	/**
	 * Builds exactly the same parameters as getParamsDownloadMemo, so nothing in the parameters
	 * tells a meta download apart from a memo download.
	 */
	public static RequestParams getParamsDownloadMemoMeta(String fileId){
		
		return getParamsDownloadMemo(fileId);
	}
	/**
	 * sex is put as an int, which RequestParams sends as its decimal text, so 1 goes out as "1";
	 * birth and lunar are passed through unchanged.
	 */
	public static RequestParams getParamsFortune(String birth, int sex, String lunar){
		
		RequestParams params = new RequestParams();
		MakeAuthParam(params);
		
		params.put("birth",birth);	//생년월일(ex 19990101)
		params.put("sex",sex);		//성별(남0, 여1) 
		params.put("lunar",lunar);	//양력0, 음력1
		
		return params;
	}
	
	public static RequestParams getParamsGetNoticeSetup(){
		
		RequestParams params = new RequestParams();
		MakeAuthParam(params);
		
		return params;
	}
	/**
	 * Delegates to getParamsUploadMemo, so a history request carries the same fields, including
	 * the stream as the SYNC_FILE part. getParamsUploadHistory builds an identical set separately.
	 */
	public static RequestParams getParamsHistory(String fileId, ByteArrayInputStream data, String memoTime, String metaData, String metaTime){
		
		return getParamsUploadMemo(fileId, data, memoTime, metaData, metaTime);
	}
	
	/**
	 * Pairs unlock 0 with set_time 3, while getParamsUnLock sends unlock 1 with set_time 0; both
	 * ints are sent as decimal text.
	 */
	public static RequestParams getParamsLock() {
		RequestParams params = new RequestParams();
		MakeAuthParam(params);
		params.put("unlock", 0);
		params.put("set_time", 3);
		return params;
	}
	public static RequestParams getParamsNoticeSetup(String noticeSetup){
		
		RequestParams params = new RequestParams();
		MakeAuthParam(params);
		
		params.put("notice_setup", noticeSetup);//0  1
		
		return params;
	}
	
	/**
	 * Unlike getParamsUploadMemo, this sends the memo content as an ordinary text field,
	 * file_data, instead of a SYNC_FILE stream part. is_payment comes from
	 * SharedPreferencesUtility.isPayment() at build time.
	 */
	public static RequestParams getParamsPostUploadMemo(String fileId, String data, String memoTime, String metaData, String metaTime){
		
		RequestParams params = new RequestParams();
		MakeAuthParam(params);
		
		if(SharedPreferencesUtility.isPayment()){
			params.put("is_payment", "1");//구매유저이면1 아니면 0
		}else{
			params.put("is_payment", "0");//구매유저이면1 아니면 0
		}
		params.put("file_id", fileId);//파일아이디
		params.put("memo_time", memoTime);//최종수정시간
		params.put("meta_time", metaTime);//태그 수정한 시간 
		params.put("meta_data", metaData);//태그정보 json
		params.put("memo_type", "1");//메모타입(0메모장 , 1일반), 일반:1 안드로이드일때
		params.put("file_data", data);
		
		return params;		
	}
	public static RequestParams getParamsSaiAsk(){
		RequestParams params = new RequestParams();
		MakeAuthParam(params);
		
		params.put("is_login", "1");
		params.put("type", "0");
		
		return params;
	}
	
	/**
	 * updateList must be non-null, because its toString() text becomes update_list; for example,
	 * an object holding a=1 is sent as {"a":1}.
	 */
	public static RequestParams getParamsScheduleUpdateServer(String syncTimestamp, JSONObject updateList){
		
		RequestParams params = new RequestParams();
		MakeAuthParam(params);
		
		params.put("sync_timestamp", syncTimestamp);//yyyymmddhhmmss
		params.put("update_list",updateList.toString());
		
		return params;
	}
	/**
	 * syncList must be non-null for the same reason: its toString() text is the sync_list value.
	 */
	public static RequestParams getParamsSendSyncList(String syncTime, JSONObject syncList){
		
		RequestParams params = new RequestParams();
		MakeAuthParam(params);
		
		params.put("sync_time", syncTime);//yyyymmddhhmmss
		params.put("device_type","1");//1 하드코딩이다  //type 0 ios 1 android 2 nexus
		params.put("sync_list", syncList.toString());//동기화 하기 전에 검사해서 업로드 할 때 날려줄 하고 파라미터 
		
		return params;
	}
	
	/**
	 * alertTime is put as a long and sent as its decimal text.
	 */
	public static RequestParams getParamsSetTimeMemo(String fileId, long alertTime){
		
		RequestParams params = new RequestParams();
		MakeAuthParam(params);
		
		params.put("file_id", fileId);//파일아이디
		params.put("alert_time", alertTime);
	
		return params;
	}
	public static RequestParams getParamsUnLock() {
		RequestParams params = new RequestParams();
		MakeAuthParam(params);
		params.put("unlock", 1);
		params.put("set_time", 0);
		return params;
	}
	
	/**
	 * Unlike the upload builders, is_payment here comes from the caller as a string rather than
	 * from SharedPreferencesUtility.isPayment().
	 */
	public static RequestParams getParamsUpdateScheduleList(String syncTimestamp, String isPayment){
		
		RequestParams params = new RequestParams();
		MakeAuthParam(params);
		
		params.put("sync_timestamp", syncTimestamp);//yyyymmddhhmmss
		params.put("device_type","1");//1 하드코딩이다  //type 0 ios 1 android 2 nexus
		params.put("is_payment",isPayment);
		
		return params;
	}
	
	public static RequestParams getParamsUploadFolder(String folderId, String folderData, String folderTime){
		
		RequestParams params = new RequestParams();
		MakeAuthParam(params);
		
		params.put("folder_id", folderId);//폴더아이디
		params.put("folder_data",folderData);//폴더정보 json
		params.put("folder_time", folderTime);//최종수정시간
		
		return params;
	}
	public static RequestParams getParamsUploadHistory(String fileId, ByteArrayInputStream data, String memoTime, String metaData, String metaTime){
		
		RequestParams params = new RequestParams();
		MakeAuthParam(params);
		
		params.put("file_id", fileId);//파일아이디
		// Putting a stream with a name adds SYNC_FILE as a file part whose file name is fileId,
		// which makes this a multipart request.
		params.put("SYNC_FILE", data, fileId);
		params.put("memo_time", memoTime);//최종수정시간
		params.put("meta_data", metaData);//태그정보 json
		params.put("meta_time", metaTime);//태그 수정한 시간 
		params.put("memo_type", "1");//메모타입(0메모장 , 1일반), 일반:1 안드로이드일때
		
		if(SharedPreferencesUtility.isPayment()){
			params.put("is_payment", "1");//구매유저이면1 아니면 0
		}else{
			params.put("is_payment", "0");//구매유저이면1 아니면 0
		}
		
		return params;
		
	}
	/**
	 * Only a reference to the stream is stored here, so data must stay open and unread until the
	 * request is sent.
	 */
	public static RequestParams getParamsUploadMemo(String fileId, ByteArrayInputStream data, String memoTime, String metaData, String metaTime){
		
		RequestParams params = new RequestParams();
		MakeAuthParam(params);
		
		params.put("file_id", fileId);//파일아이디
		params.put("SYNC_FILE", data, fileId);
		params.put("memo_time", memoTime);//최종수정시간
		params.put("meta_data", metaData);//태그정보 json
		params.put("meta_time", metaTime);//태그 수정한 시간 
		params.put("memo_type", "1");//메모타입(0메모장 , 1일반), 일반:1 안드로이드일때
		
		if(SharedPreferencesUtility.isPayment()){
			params.put("is_payment", "1");//구매유저이면1 아니면 0
		}else{
			params.put("is_payment", "0");//구매유저이면1 아니면 0
		}
		
		return params;
		
	}
	/**
	 * Sends only the tag data and its time, without the memo content or the is_payment flag.
	 */
	public static RequestParams getParamsUploadMemoMeta(String fileId, String metaData, String metaTime){
		
		RequestParams params = new RequestParams();
		MakeAuthParam(params);
		
		params.put("file_id", fileId);//파일아이디
		params.put("meta_data", metaData);//태그정보 json
		params.put("meta_time", metaTime);//최종수정시간
		
		return params;
	}
	
}
