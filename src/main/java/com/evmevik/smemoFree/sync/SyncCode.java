/*
 * Static helpers that sync memos, folders and schedules with a server and apply the results to
 * local databases. Nearly every public method follows one pattern: it builds RequestParams through
 * ApiUtils, posts them to an ApiUri endpoint through NetworkClient, and reports a result string
 * from the asynchronous response handler. Most handlers treat a result_code of "0" as success and
 * fall back to RESULT_FALSE on a null body or a JSON error. Download paths write into MemoDB,
 * FolderDB or ScheduleDB, and saveMemoMeta serves both memo download paths. Shared preferences and
 * SyncManager.syncScheduleTime carry sync timestamps between calls, so UpdateServer depends on
 * requestUpdateScheduleList having run first.
 */
package com.evmevik.smemoFree.sync;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import com.loopj.android.http.RequestParams;
import com.evmevik.smemoFree.common.Constants;
import com.evmevik.smemoFree.common.NotificationCenter;
import com.evmevik.smemoFree.crypto.MZCrypto;
import com.evmevik.smemoFree.data.MemoItem;
import com.evmevik.smemoFree.debug.Log;
import com.evmevik.smemoFree.network.ApiUri;
import com.evmevik.smemoFree.network.ApiUtils;
import com.evmevik.smemoFree.network.NetworkClient;
import com.evmevik.smemoFree.network.SMemoHttpResponseHandler;
import com.evmevik.smemoFree.provider.FolderDB;
import com.evmevik.smemoFree.provider.MemoDB;
import com.evmevik.smemoFree.provider.ScheduleDB;
import com.evmevik.smemoFree.schedule.ScheduleItem;
import com.evmevik.smemoFree.schedule.ScheduleManager;
import com.evmevik.smemoFree.schedule.ScheduleSyncItem;
import com.evmevik.smemoFree.session.AccessToken;
import com.evmevik.smemoFree.util.ArchiveUtil;
import com.evmevik.smemoFree.util.ColorUtil;
import com.evmevik.smemoFree.util.SharedPreferencesUtility;
import com.evmevik.smemoFree.util.TimeUtil;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members; each request method returns right after posting, and its outcome
 * arrives later through the listener passed in.
 */
public class SyncCode
{
	/**
	 * Result strings handed to SyncResultListener.onResult; requestSyncCheck also uses the literal
	 * "ERROR", which equals RESULT_ERROR.
	 */
	public static final String RESULT_TRUE = "TRUE";
	public static final String RESULT_FALSE = "FALSE";
	public static final String RESULT_ERROR = "ERROR";
	public static final String RESULT_ERROR_FILE = "ERROR_FILE";
	public static final String RESULT_ERROR_USER_KEY = "ERROR_USER_KEY";

	/**
	 * The caret is escaped so that String.split treats it as a literal separator rather than a
	 * regex start anchor.
	 */
	public static final String SPLIT_CHAR = "\\^";

    /**
     * Receives the result string, the server's result_msg text and the decrypted answer text from
     * requestSAIAnswer.
     */
    public interface SAIServiceListener {
        public void onResult(String result, String message, String answer);
    }

	/**
	 * Called once per request with one of the RESULT_* strings; every sender below accepts a null
	 * listener except where noted.
	 */
	public interface SyncResultListener 
	{
		public void onResult(String result);
	}
	
	/**
	 * Posts a memo body stream and its metadata to UPLOAD_MEMO, with mode passed through to the
	 * parameters, and reports TRUE only for result_code "0".
	 */
	public static void uploadMemo(String rtf_id, ByteArrayInputStream binary_param, String meta_param, String memo_time, 
								  String mode, final SyncResultListener callback)
	{
		RequestParams params = ApiUtils.getParamsUploadMemo(rtf_id, binary_param, meta_param, memo_time, mode);	
		Log.d("SyncProcess::uploadMemo params : " + params);
		
		NetworkClient.post(ApiUri.UPLOAD_MEMO.toUri(), params, new SMemoHttpResponseHandler()
		{
			@Override
			public void responseCallback(int statusCode, JSONObject json, Throwable error) 
			{
				// FALSE is the default, so a null body from a network failure, a non-zero code, or
				// a missing result_code key all end as FALSE.
				String result = RESULT_FALSE;
				try 
				{	
					Log.d("SyncProcess::UPLOAD_MEMO::json::" + json);
					if (json != null)
					{
						// getString throws JSONException when the key is absent; the catch below
						// logs it and leaves result as FALSE.
						String result_code = json.getString("result_code");
						if ("0".equals(result_code))
							result = RESULT_TRUE;
					}
				} 
				catch (JSONException e) 
				{
					Log.exception(e);
				}
				
				// The listener is called after every outcome, including the caught exception, so
				// callers always get exactly one answer.
				if(callback != null)
					callback.onResult(result);
			}
		});
	}
	
	/**
	 * Same flow as uploadMemo, but it posts to the HISTORY endpoint and passes a file argument
	 * instead of a mode.
	 */
	public static void uploadHistory(String rtf_id, ByteArrayInputStream binary_param, String meta_param, String memo_time, 
			  String file, final SyncResultListener callback)
	{
		// The tag-and-message form of Log.d is used here, unlike the single-string form in the
		// sibling methods.
		RequestParams params = ApiUtils.getParamsUploadHistory(rtf_id, binary_param, meta_param, memo_time, file);	
		Log.d("debug", "uploadHistory params : " + params);
		
		NetworkClient.post(ApiUri.HISTORY.toUri(), params, new SMemoHttpResponseHandler()
		{
			@Override
			public void responseCallback(int statusCode, JSONObject json, Throwable error) 
			{
				String result = RESULT_FALSE;
				try 
				{	
					Log.d("SyncProcess::HISTORY::json::" + json);
					if (json != null)
					{
						String result_code = json.getString("result_code");
						if ("0".equals(result_code))
							result = RESULT_TRUE;
					}
				} 
				catch (JSONException e) 
				{
					Log.exception(e);
				}
				
				if(callback != null)
					callback.onResult(result);
			}
		});
	}
	
	/**
	 * Uploads only the metadata string and memo time, with no body stream, and reports TRUE for
	 * result_code "0".
	 */
	public static void uploadMemoMeta(String rtf_id, String meta, String memo_time, final SyncResultListener callback)
	{
		RequestParams params = ApiUtils.getParamsUploadMemoMeta(rtf_id, meta, memo_time);	
		Log.d("SyncProcess::uploadMemoMeta params : " + params);
		
		NetworkClient.post(ApiUri.UPLOAD_MEMO_META.toUri(), params, new SMemoHttpResponseHandler()
		{
			@Override
			public void responseCallback(int statusCode, JSONObject json, Throwable error) 
			{
				String result = RESULT_FALSE;
				try 
				{	
					Log.d("SyncProcess::UPLOAD_MEMO_META::json::" + json);
					if (json != null)
					{
						String result_code = json.getString("result_code");
						
						if ("0".equals(result_code))
							result = RESULT_TRUE;
					}
				} 
				catch (JSONException e) 
				{
					Log.exception(e);
				}
				
				if(callback != null)
					callback.onResult(result);
			}
		});
	}
	
	/**
	 * Downloads a memo as metadata plus an encrypted, zipped body. It saves the metadata first,
	 * then decrypts the body with privateKey, unzips it and stores it as text for memo types "01"
	 * and "11".
	 */
	public static void downloadMemoFile(final String rtf_id, final MemoDB db, final String privateKey, final SyncResultListener callback)
	{
		RequestParams params = ApiUtils.getParamsDownloadMemo(rtf_id);
		Log.d("SyncProcess::downloadMemoFile params : " + params);
		
		NetworkClient.post(ApiUri.DOWNLOAD_MEMO.toUri(), params, new SMemoHttpResponseHandler()
		{
			@Override
			public void responseCallback(int statusCode, JSONObject json, Throwable error) 
			{
				String result = RESULT_FALSE;
				try 
				{	
					Log.d("SyncProcess::DOWNLOAD_MEMO::json::" + json);
					if (json != null)
					{
						String result_code = json.getString("result_code");
						if ("0".equals(result_code))
						{
							JSONObject json_data = json.getJSONObject("data");
							String memo_time = json_data.getString("memo_time");
							String meta_data = json_data.getString("meta_data");
							String meta_time = json_data.getString("meta_time");
							// meta_data arrives Base64 encoded and must be decoded before
							// BinaryParser can parse it inside saveMemoMeta.
							meta_data = MZCrypto.getBase64Decode(meta_data);

							// The metadata is saved before the lookup below, so a row that
							// saveMemoMeta has just inserted can be found and given its body.
							SyncCode.saveMemoMeta(db, rtf_id, meta_data);
							
							int memo_id = db.getMemoIdFromRtfID(rtf_id);
							MemoItem item = db.getDataFromMemoID(memo_id);
							 
							boolean success = true;
							
							// The body is decrypted with the caller's private key and then
							// unzipped. This runs whether or not a local memo exists, so a
							// decryption or unzip exception still ends in the generic catch with
							// FALSE.
							byte[] byte_memo_binary_data = getBinary();
							Log.e("SyncProcess::memoBinaryData::length:" + byte_memo_binary_data.length);
							byte[] byte_decrypted_data = MZCrypto.getDecBufferData(byte_memo_binary_data, privateKey);
							byte_decrypted_data = ArchiveUtil.unzipFromBuffer(byte_decrypted_data);
							
							// Only a found memo whose type is "01" or "11" gets its text written;
							// any other type skips the write and still reports TRUE.
							if (memo_id != -1)
							{
								if("01".equals(item.getMemoType()) || "11".equals(item.getMemoType()))
								{
									byte [] byte_string = null;
									// For RTX-extended memos the decrypted bytes are first
									// rendered as a hex string and then re-encoded; plain memos
									// use the decrypted bytes as they are.
									if(item.isRtxExtend())
									{
										String hexString = MZCrypto.byteArrayToHex(byte_decrypted_data);
										try
										{
											// Type "11" uses UTF-16 and every other type in this
											// branch uses euc-kr; the same choice is made again
											// when decoding below, so the two must stay in step.
											byte_string = hexString.getBytes("11".equals(item.getMemoType()) ? "UTF-16" : "euc-kr");
										}
										catch (Exception e)
										{
											Log.exception(e);
										}
									}
									else
									{
										byte_string = byte_decrypted_data;
									}
									
									String decoded = null;
									// A null byte_string for an extended memo means the
									// re-encoding failed and is reported as ERROR_FILE; for a
									// plain memo an empty string is stored instead.
									if(byte_string == null)
									{
										if(true == item.isRtxExtend())
										{
											// Clearing success stops the check after the branch
											// from overwriting ERROR_FILE with TRUE.
											success = false;
											result = RESULT_ERROR_FILE;
										}
										else
										{
											decoded = "";
										}
									}
									else
									{
										try 
										{
											decoded = new String(byte_string, "11".equals(item.getMemoType()) ? "UTF-16" : "euc-kr");
										} 
										catch (UnsupportedEncodingException e)
										{
											// An unknown charset leaves decoded null, so nothing
											// is written, and success false keeps the result at
											// FALSE.
											Log.exception(e);
											success = false;
										}
									}
									
									// The body is written with the end time, level, alert type,
									// type and RTF name taken from the row just read, so those
									// columns keep their current values.
									if (decoded != null)
										db.updateBinaryData(memo_id, null, decoded, -1, -1, item.getTimeMemoEnd(), -1, -1, item.getMemoLevel(), item.getTimeMemoAlertType(), item.getMemoType(), item.getRtfName(), true);
								}
							}				
							
							if(success)
								result = RESULT_TRUE;
						}
					}
				}
				catch (JSONException e)
				{
					Log.exception(e);
				}
				catch (Exception e)
				{
					// This broad catch covers failures in decryption, unzip, database access or an
					// item that could not be read; result keeps whatever value it had at that
					// point.
					Log.exception(e);
				}
				
				if(callback != null)
					callback.onResult(result);
			}
		}.setBinaryType(true));
	}
	
	/**
	 * Fetches only the metadata for one memo and stores it through saveMemoMeta, leaving the memo
	 * body untouched.
	 */
	public static void downloadMemoMeta(final String rtf_id, final MemoDB db, final SyncResultListener callback)
	{
		RequestParams params = ApiUtils.getParamsDownloadMemoMeta(rtf_id);	
		
		Log.d("SyncProcess::downloadMemoMeta params : " + params);		
		NetworkClient.post(ApiUri.DOWNLOAD_MEMO_META.toUri(), params, new SMemoHttpResponseHandler()
		{
			@Override
			public void responseCallback(int statusCode, JSONObject json, Throwable error) 
			{
				String result = RESULT_FALSE;
				try 
				{	
					Log.d("SyncProcess::DOWNLOAD_MEMO_META::json::" + json);
					if (json != null)
					{
						String result_code = json.getString("result_code");
						if ("0".equals(result_code))
						{
							// TRUE is set before data is read, and a JSONException further down is
							// only logged, so the reported TRUE stands.
							result = RESULT_TRUE;
							
							JSONObject json_data = json.getJSONObject("data");
							String meta_data = json_data.getString("meta_data");
							String meta_time = json_data.getString("meta_time");
							// The metadata is Base64 decoded here for the same reason as in
							// downloadMemoFile; saveMemoMeta silently skips a null result.
							meta_data = MZCrypto.getBase64Decode(meta_data);
							
							SyncCode.saveMemoMeta(db, rtf_id, meta_data);
						}
					}
				} 
				catch (JSONException e) 
				{
					Log.exception(e);
				}
				
				if(callback != null)
					callback.onResult(result);
			}
		});
	}
	
	/**
	 * Downloads one folder record, decodes it into FOLDER_* fields, then creates or updates the
	 * local folder and marks it as synced.
	 */
	public static void downloadFolder(final String folder_id, final FolderDB db, final SyncResultListener callback)
	{
		RequestParams params = ApiUtils.getParamsDownloadFolder(folder_id);
		Log.d("SyncProcess::downloadFolder::params : " + params);
		
		NetworkClient.post(ApiUri.DOWNLOAD_FOLDER.toUri(), params, new SMemoHttpResponseHandler()
		{
			@Override
			public void responseCallback(int statusCode, JSONObject json, Throwable error) 
			{
				String result = RESULT_FALSE;
				try 
				{	
					Log.d("SyncProcess::DOWNLOAD_FOLDER::json::" + json);
					if (json != null)
					{
						String result_code = json.getString("result_code");
						
						if ("0".equals(result_code))
						{
							JSONObject json_data = json.getJSONObject("data");
							
							if(json_data != null)
							{
								// folder_data is Base64 text that BinaryParser.folderDecode turns
								// into a JSON object keyed FOLDER_ID, FOLDER_NAME, FOLDER_COLOR
								// and so on.
								String folderData = json_data.getString("folder_data");
								long folder_time = Long.valueOf(json_data.getString("folder_time"));
								
								JSONObject json_folder_data = BinaryParser.folderDecode(MZCrypto.getBase64Decode(folderData));
								Log.d("SyncProcess::downloadFolder ::: folderDataObj : " + json_folder_data.toString());
								
								int folderId = json_folder_data.getInt("FOLDER_ID");
								String folder_name = json_folder_data.getString("FOLDER_NAME");
								int folderColor = json_folder_data.getInt("FOLDER_COLOR");
								int folderType = json_folder_data.getInt("FOLDER_TYPE");
								int folderIndex = json_folder_data.getInt("FOLDER_INDEX");
								long folderTimeStamp = json_folder_data.getLong("FOLDER_TIMESTAMP");
								
								if(folder_time == folderTimeStamp)
									folder_time = folderTimeStamp;
								
								// Existence is checked with the requested folder_id, which must be
								// a numeric string, while the write uses the FOLDER_ID decoded
								// from the payload.
								if(db.isExistedByFolderId(Integer.valueOf(folder_id)))
									db.updateFolderData(folderId, folder_name, folderColor, folderType, folderIndex, Long.toString(folder_time));
								else
									db.createData(folderId, folder_name, folderColor, folderType, folderIndex, Long.toString(folder_time));
								
								// The folder is marked as synced after either the create or the
								// update, so the local change state matches the server copy.
								db.confirmSynced(folderId, true);
							}
							
							result = RESULT_TRUE;
						}
					}
				} 
				catch (JSONException e) 
				{
					Log.exception(e);
				}
				
				if(callback != null)
					callback.onResult(result);
			}
		});
	}
	
	/**
	 * Uploads one folder payload with its timestamp and an action string, and reports TRUE for
	 * result_code "0".
	 */
	public static void uploadFolder(String folder_data, String folder_time, String action, final SyncResultListener callback)
	{
		RequestParams params = ApiUtils.getParamsUploadFolder(folder_data, folder_time, action);	
		Log.d("SyncProcess::uploadFolder params : " + params);
		
		NetworkClient.post(ApiUri.UPLOAD_FOLDER.toUri(), params, new SMemoHttpResponseHandler()
		{
			@Override
			public void responseCallback(int statusCode, JSONObject json, Throwable error) 
			{
				String result = RESULT_FALSE;
				try 
				{	
					Log.d("SyncProcess::UPLOAD_FOLDER::json::" + json);
					if (json != null)
					{
						String result_code = json.getString("result_code");
						
						if ("0".equals(result_code))
							result = RESULT_TRUE;
					}
				} 
				catch (JSONException e) 
				{
					Log.exception(e);
				}
				
				if(callback != null)
					callback.onResult(result);
			}
		});
	}
	
	/**
	 * Asks the server which folders and memos changed since the stored last sync timestamp. The
	 * entries from the response are sorted into the two caller-owned SparseArrays, keyed by
	 * action_code, which act as output parameters.
	 */
	public static void requestSyncList(final JSONObject request_action_param_meta, final SparseArray<ArrayList<String>> folder_action_list, final SparseArray<ArrayList<String>> memo_action_list, final SyncResultListener callback)
	{
		// Without a cached user key no request is sent, and the listener gets
		// RESULT_ERROR_USER_KEY at once.
		String userKey = AccessToken.createFromCache().getUserKey();			
		if(userKey.equals("") || userKey.equals(null))
		{
			Log.e("SyncProcess::================= userKey is null / Synchronize is unavailable ==============");
			
			if(callback != null)
				callback.onResult(RESULT_ERROR_USER_KEY);
			
			return;
		}
		
		// The previous timestamp is read before the request is sent; it is replaced below only if
		// the response carries sync_time.
		final String lastSyncStrFirst = SharedPreferencesUtility.get(SharedPreferencesUtility.TimeStamp.LAST_SYNC_TIMESTAMP);
		RequestParams params = ApiUtils.getParamsSendSyncList(lastSyncStrFirst, request_action_param_meta);
		Log.e("SyncProcess::requestSyncList : " + params.toString());
		
		NetworkClient.post(ApiUri.SEND_LIST.toUri(), params, new SMemoHttpResponseHandler()
		{
			@Override
			public void responseCallback(int statusCode, JSONObject json, Throwable error) 
			{
				String result = RESULT_FALSE;
				try 
				{
					Log.d("SyncProcess::SEND_LIST::json::" + json);
					if (json != null && json.has("result_code"))
					{
						String result_code = json.getString("result_code");
						if ("0".equals(result_code))
						{
							JSONObject json_data = json.getJSONObject("data");
							String syncTimeTmp = "";
							
							if(json_data.has("sync_time"))
							{
								syncTimeTmp = json_data.getString("sync_time");
								// The new sync time is stored as soon as the response arrives,
								// before the lists are processed, so a later JSON error still
								// advances it.
								SharedPreferencesUtility.set(SharedPreferencesUtility.TimeStamp.LAST_SYNC_TIMESTAMP, syncTimeTmp);
							}
							
							JSONArray folderListArr = json_data.getJSONArray("folder_list");
							JSONArray memoListArr = json_data.getJSONArray("memo_list");
							
							// totalCount is only logged; the decision below is based on the sizes
							// of the action lists.
							int totalCount = folderListArr.length() + memoListArr.length();
							Log.d("SyncProcess::syncTimeTmp::" + syncTimeTmp + " :: totalCount::" + totalCount);
							
							Log.d("SyncProcess::folderListArr::" + folderListArr.length() + "," + folderListArr.toString());
							if(folderListArr.length() > 0)
							{
								for(int i = 0; i < folderListArr.length(); i++)
								{
									JSONObject json_item = folderListArr.getJSONObject(i);
									addSyncIdToActionList(json_item, folder_action_list, memo_action_list);
								}
							}
							else
							{
								// An empty server list clears the caller's array. A non-empty list
								// appends to whatever the array already holds, so callers must
								// pass fresh arrays to avoid leftover ids.
								folder_action_list.clear();
							}
							
							Log.d("SyncProcess::memoListArr::" + memoListArr.length() + "," + memoListArr.toString());
							if(memoListArr.length() > 0)
							{
								for(int i = 0; i < memoListArr.length(); i++)
								{
									JSONObject json_item = memoListArr.getJSONObject(i);
									addSyncIdToActionList(json_item, folder_action_list, memo_action_list);
								}
							}
							else
							{
								memo_action_list.clear();
							}
							
							// TRUE here means there is work to do; a success code with both lists
							// empty reports FALSE.
							if(folder_action_list.size() > 0 || memo_action_list.size() > 0)
								result = RESULT_TRUE;
						}
					}
				} 
				catch (JSONException e)
				{
					Log.exception(e);
				}
				
				if(callback != null)
					callback.onResult(result);
			}
		});
	}	
	
	/**
	 * Adds one server entry to an action list. Entries with file_id go to the memo list and
	 * entries with folder_id go to the folder list; file_id is checked first, so an entry with
	 * both keys counts as a memo.
	 */
	private static void addSyncIdToActionList(JSONObject json, final SparseArray<ArrayList<String>> folder_action_list, final SparseArray<ArrayList<String>> memo_action_list)
	{
		// Null entries and entries with neither id key are ignored.
		if(json == null) 
			return;
		
		String id = null;
		int action_code = -1;
		SparseArray<ArrayList<String>> targetList = null;
		try
		{		
			if(json.has("file_id"))
			{
				targetList = memo_action_list;
				
				id = json.getString("file_id");
				action_code = json.getInt("action_code");
			}
			else if(json.has("folder_id"))
			{
				targetList = folder_action_list;
				
				id = json.getString("folder_id");
				action_code = json.getInt("action_code");
			}
			else
			{
				return;
			}
			
			if(action_code < Integer.valueOf("0") && action_code > Integer.valueOf("6"))
				return;
		} 
		catch (JSONException e)
		{
			// A missing action_code or id throws JSONException, and the entry is skipped without
			// touching either list.
			Log.exception(e);
			return;
		}
		
		// Each action code has its own list, created on first use. For example,
		// {"folder_id":"7","action_code":2} adds "7" to folder_action_list.get(2). A repeated id
		// is appended again.
		ArrayList<String> tempList = targetList.get(action_code);
		
		if(tempList == null)
			tempList = new ArrayList<String>();
		
		tempList.add(id);
		targetList.put(action_code, tempList);
	}
	
	/**
	 * Asks the server whether memos or schedules changed since the given times. It appends
	 * "memo_sync" and/or "sche_sync" to the caller's str_change_flag list and stores the
	 * client-to-server time gap.
	 */
	public static void requestSyncCheck(String memo_sync_time, String schedule_sync_time, String memo_modify, /*out*/final ArrayList<String> str_change_flag, final SyncResultListener callback)
	{
		String userKey = AccessToken.createFromCache().getUserKey();	
		if(userKey.equals("") || userKey.equals(null))
		{
			Log.e("SyncProcess::================= userKey is null / Synchronize is unavailable ==============");
			
			if(callback != null)
				callback.onResult(RESULT_ERROR_USER_KEY);
			
			return;
		}
		
		// memo_modify is passed through to ApiUtils as it is; its meaning is defined by the
		// request builder.
		RequestParams params = ApiUtils.getParamsCheckMemoSync(memo_sync_time, schedule_sync_time, memo_modify);
		Log.e("SyncProcess::requestSyncCheck : " + params.toString());
		
		NetworkClient.post(ApiUri.SYNC_CHECK_V2.toUri(), params, new SMemoHttpResponseHandler()
		{
			@Override
			public void responseCallback(int statusCode, JSONObject json, Throwable error) 
			{
				String result = RESULT_FALSE;
				try 
				{
					Log.d("SyncProcess::SYNC_CHECK::json::" + json);
					if (json != null)
					{
						String result_code = null;
						if(json.has("result_code"))
						{
							result_code = json.getString("result_code");
							if ("0".equals(result_code))
							{
								JSONObject json_data = json.getJSONObject("data");
								if(json_data != null)
								{
									if(json_data.has("server_time"))
									{
										// The server time and the current UTC time share the
										// yyMMddHHmmssSSS format, so TimeUtil.getTimeGap can
										// compare them; the gap is stored under TIMESTAMP_GAP for
										// other code to read.
										String toDay = TimeUtil.getUtcToday("yyMMddHHmmssSSS");
										String serverTime = json_data.getString("server_time");
										String timeGap = TimeUtil.getTimeGap(serverTime, toDay, "yyMMddHHmmssSSS");
										
										SharedPreferencesUtility.set(SharedPreferencesUtility.TimeStamp.TIMESTAMP_GAP, timeGap);
										Log.e("SyncProcess::serverTime::" + serverTime + ", toDay::" + toDay + ", timeGap::" + timeGap);
									}
									
									// memo_code and schedule_code are required. If either is
									// missing, the time gap has already been stored but the result
									// stays FALSE and no flags are added.
									String memo_code = json_data.getString("memo_code");
									String schedule_code = json_data.getString("schedule_code");
									
									// Only the string "1" sets a flag; any other value leaves the
									// list unchanged for that kind.
									if("1".equals(memo_code))
										str_change_flag.add("memo_sync");
									
									if("1".equals(schedule_code))
										str_change_flag.add("sche_sync");
									
									Log.e("SyncProcess::memoCode::" + memo_code + "::scheduleCode::" + schedule_code);
									
									result = RESULT_TRUE;
								}
							}
						}
					}
					else
					{
						// A null body is reported as ERROR rather than FALSE, which lets callers
						// tell a failed transport apart from a negative server answer.
						Log.d("SyncProcess::SYNC_CHECK::statusCode::" + statusCode + ", error::" + error);
						result = "ERROR";
					}
				} 
				catch (JSONException e)
				{
					Log.exception(e);
				}
				
				if(callback != null)
					callback.onResult(result);
			}
		});
	}
	
	/**
	 * Asks the server for a sync lock. result_code "0" gives TRUE, "9" gives ERROR and any other
	 * code gives FALSE.
	 */
	public static void requestLock(final SyncResultListener callback)
	{
		String userKey = AccessToken.createFromCache().getUserKey();			
		if(userKey.equals("") || userKey.equals(null))
		{
			Log.e("SyncProcess::================= userKey is null / Synchronize is unavailable ==============");
			
			if(callback != null)
				callback.onResult(RESULT_ERROR_USER_KEY);
			
			return;
		}
		
		RequestParams params = ApiUtils.getParamsLock();
		Log.e("SyncProcess::requestLock : " + params.toString());
		
		NetworkClient.post(ApiUri.LOCK.toUri(), params, new SMemoHttpResponseHandler()
		{
			@Override
			public void responseCallback(int statusCode, JSONObject json, Throwable error) 
			{
				String result = RESULT_FALSE;
				try 
				{
					Log.d("SyncProcess::LOCK::json::" + json);
					if (json != null && json.has("result_code"))
					{
						// requestLock is the only lock request that maps code "9" separately;
						// requestUnLock treats every non-zero code as FALSE.
						String result_code = json.getString("result_code");
						if ("0".equals(result_code))
							result = RESULT_TRUE;
						else if("9".equals(result_code))
							result = RESULT_ERROR;							
					}
				} 
				catch (JSONException e)
				{
					Log.exception(e);
				}
				
				if(callback != null)
					callback.onResult(result);
			}
		});
	}
	
	/**
	 * Releases the lock through the same LOCK endpoint; the unlock parameters from ApiUtils tell
	 * the two requests apart.
	 */
	public static void requestUnLock(final SyncResultListener callback)
	{
		String userKey = AccessToken.createFromCache().getUserKey();	
		if(userKey.equals("") || userKey.equals(null))
		{
			Log.e("SyncProcess::================= userKey is null / Synchronize is unavailable ==============");
			
			if(callback != null)
				callback.onResult(RESULT_ERROR_USER_KEY);
			
			return;
		}
		
		RequestParams params = ApiUtils.getParamsUnLock();
		Log.e("SyncProcess::requestUnLock : " + params.toString());
		
		NetworkClient.post(ApiUri.LOCK.toUri(), params, new SMemoHttpResponseHandler()
		{
			@Override
			public void responseCallback(int statusCode, JSONObject json, Throwable error) 
			{
				String result = RESULT_FALSE;
				try 
				{
					Log.d("SyncProcess::UnLock::json::" + json);
					if (json != null && json.has("result_code"))
					{
						String result_code = json.getString("result_code");
						if ("0".equals(result_code))
							result = RESULT_TRUE;					
					}
				} 
				catch (JSONException e)
				{
					Log.exception(e);
				}
				
				if(callback != null)
					callback.onResult(result);
			}
		});
	}

	/*
	 * common function
	 */
	private static void sendSyncCommand(Context context, String command)
	{
		// Broadcasts a sync command string as an extra on an intent with this action, so receivers
		// registered for that action can read it under the SYNC_COMMAND key.
		final String BROADCAST_ACTION = "com.evmevik.smemoFree.ACTION_SYNC";
		final String SYNC_COMMAND = "com.evmevik.smemoFree.SYNC_COMMAND";
		
		Intent intent = new Intent(BROADCAST_ACTION);
		intent.putExtra(SYNC_COMMAND, command);
		
		context.sendBroadcast(intent);
	}
	
	/**
	 * Decodes memo metadata, fills defaults for optional fields, and inserts or updates the memo
	 * row identified by the id part of RTF_NAME, always marking it as synced.
	 */
	public static void saveMemoMeta(MemoDB db, String rtf_id, String meta)
	{
		if(meta == null)
			return;
		
		try
		{
			// Required keys such as VIEW_STYLE, RC_WINDOW or MEMO_VER throw JSONException when
			// absent, which abandons the whole save and only logs the error.
			JSONObject json_meta_data = BinaryParser.memoDecode(meta);
			String rtf_name = json_meta_data.getString("RTF_NAME");
			// RTF_NAME is split on dots. For "A1B2.rtx" the id is "A1B2" and the extension "rtx";
			// a name without a dot gives one element, and nothing is saved.
			String[] arr = rtf_name.split("\\.");
			
			if(arr.length > 1)
			{
				String rtf_id_db = arr[0];
				String rtf_extend_db = arr[1];
				// Defaults used when the metadata has no value or a JSON null for the matching
				// key; isNull covers both the absent and the null case.
				String title = "";
				String reserved01 = "";
				int reserve02 = 0;
				String timeMemoAlertType = "00";
				String type = "11";
				int memoColor = ColorUtil.getMemoColor(0);
				int reserved04 = 0;
				int folderID = 1;
				String visible = "01";
				long timeMemoEnd = 0;
				
				if(!json_meta_data.isNull("TITLE"))
					title = json_meta_data.getString("TITLE");
				
				if(!json_meta_data.isNull("RESERVED01"))
					reserved01 = json_meta_data.getString("RESERVED01");
				
				if(!json_meta_data.isNull("RESERVE02"))
					reserve02 = json_meta_data.getInt("RESERVE02");
				
				if(!json_meta_data.isNull("MEMO_TYPE"))
					type = json_meta_data.getString("MEMO_TYPE");
				
				if(!json_meta_data.isNull("TIMEMEMO_ALERT_TYPE"))
					timeMemoAlertType = json_meta_data.getString("TIMEMEMO_ALERT_TYPE");
				
				if(!json_meta_data.isNull("RESERVED04"))
					reserved04 = json_meta_data.getInt("RESERVED04");
				
				if(!json_meta_data.isNull("MEMO_COLOR"))
					memoColor = json_meta_data.getInt("MEMO_COLOR");
				
				if(!json_meta_data.isNull("FOLDER_ID"))
					folderID = json_meta_data.getInt("FOLDER_ID");
				
				if(!json_meta_data.isNull("VISIBLE"))
					visible = json_meta_data.getString("VISIBLE");
				
				if(!json_meta_data.isNull("TIME_MEMO_END"))
					timeMemoEnd = json_meta_data.getLong("TIME_MEMO_END");
				
				ContentValues cv = new ContentValues();
				
				// Folder ids below 1 fall back to folder 1, the same value used when FOLDER_ID is
				// absent.
				if(folderID < 1)
					folderID = 1;

				int memo_ver = json_meta_data.getInt("MEMO_VER");
				long update_time = json_meta_data.getLong("UPDATE_TIME");
				String update_date = json_meta_data.getString("UPDATE_DATE");
				long memo_ts = 0;
				long memo_update_ts = 0;
				
				// Only metadata at or above Constants.MEMO_VER carries MEMO_TS and MEMO_UPDATE_TS;
				// older metadata keeps both at 0 and is stamped with the current version.
				if(memo_ver >= Constants.MEMO_VER)
				{
					memo_ts = json_meta_data.getLong("MEMO_TS");
					memo_update_ts = json_meta_data.getLong("MEMO_UPDATE_TS");
				}
				else
				{
					memo_ver = Constants.MEMO_VER;
				}
				
				// Zero timestamps fall back to UPDATE_TIME. For example, old metadata with
				// UPDATE_TIME 5000 gets MEMO_TS 5000 and MEMO_UPDATE_TS 5000.
				if(memo_ts == 0)
					memo_ts = update_time;
				
				if(memo_update_ts == 0)
					memo_update_ts = update_time;
				
				// Both values can still be zero only when UPDATE_TIME is also 0; then the update
				// timestamp is derived from the UPDATE_DATE string, and MEMO_TS stays 0.
				if(memo_ts == 0 && memo_update_ts == 0)
				{
					memo_update_ts = TimeUtil.getDisPlayFormat2TimeStamp(TimeUtil.getDateTimeSimpleDateFormat(update_date));
				}
				
				cv.put("FOLDER_ID", folderID);
				// IS_SYNC 1 marks the row as matching the server, since this data has just come
				// from it.
				cv.put("IS_SYNC", 1);
				cv.put("MEMO_VER", memo_ver);
				
				cv.put("VIEW_STYLE", json_meta_data.getInt("VIEW_STYLE"));
				cv.put("RC_WINDOW", json_meta_data.getString("RC_WINDOW"));
				cv.put("COL_TYPE", json_meta_data.getInt("COL_TYPE"));			
				
				cv.put("BK_COLOR", json_meta_data.getInt("BK_COLOR"));
				cv.put("TITLE_COLOR", json_meta_data.getInt("TITLE_COLOR"));	   		
				cv.put("EXTEND", json_meta_data.getInt("EXTEND"));
				cv.put("EXTEND_SIZE", json_meta_data.getString("EXTEND_SIZE"));
				
				cv.put("Z_POSITION", json_meta_data.getInt("Z_POSITION"));
				cv.put("RTF_NAME", json_meta_data.getString("RTF_NAME"));
				cv.put("FIRST_VISIBLE_LINE", json_meta_data.getInt("FIRST_VISIBLE_LINE"));
				
				cv.put("TITLE", title);
				cv.put("UPDATE_DATE", update_date);
				cv.put("AUTO_HEIGHT", json_meta_data.getString("AUTO_HEIGHT"));
				
				cv.put("MEMO_LEVEL", json_meta_data.getString("MEMO_LEVEL"));
				cv.put("LOCK_MOVE", json_meta_data.getString("LOCK_MOVE"));
				cv.put("READ_ONLY", json_meta_data.getString("READ_ONLY"));
				
				cv.put("TITLE_FONT", json_meta_data.getString("TITLE_FONT"));
				cv.put("UPDATE_TIME", update_time);
	
				cv.put("RESERVED01", reserved01);
				cv.put("RESERVE02", reserve02);
				cv.put("MEMO_TYPE", type);
				cv.put("TIMEMEMO_ALERT_TYPE", timeMemoAlertType);
				cv.put("RESERVED04", reserved04);
				cv.put("MEMO_COLOR", memoColor);
				// Only -1 skips the time-memo columns. The default end of 0 still writes an end of
				// 0 and sets the start to the current time in milliseconds.
				if(timeMemoEnd != -1) {
					cv.put("TIME_MEMO_START", new Date().getTime());
					cv.put("TIME_MEMO_END", timeMemoEnd);
				}
				cv.put("VISIBLE", visible);
				cv.put("MEMO_TS", memo_ts);
				cv.put("MEMO_UPDATE_TS", memo_update_ts);
				
				cv.put("BYTE_SYNC", json_meta_data.getString("BYTE_SYNC"));
				cv.put("BYTE_RESERVE", json_meta_data.getString("BYTE_RESERVE"));
				cv.put("MEMO_INDEX", json_meta_data.getInt("MEMO_INDEX"));
				
				// The lookup uses the id taken from RTF_NAME, not the rtf_id argument, so the
				// metadata decides which row is written.
				int memo_id = db.getMemoIdFromRtfID(rtf_id_db);
				
				// A new row gets an empty BINARYDATA; its body is filled in later, for example by
				// downloadMemoFile.
				if(memo_id == -1)
				{
					cv.put("RTF_ID", rtf_id_db);
					cv.put("RTF_EXTEND", rtf_extend_db);					
					cv.put("BINARYDATA", "");
					
					Log.d("MEMO DB INSERT", rtf_id_db + "/" + reserved01);							
					db.insertData(cv);
				}
				else
				{
					Log.d("MEMO DB UPDATE", rtf_id_db + "/" + reserved01 + "/" + memo_id);
					// An existing row is updated by MEMO_ID. RTF_ID is not put again, and
					// RTF_EXTEND is refreshed from the name.
					cv.put("MEMO_ID", memo_id);
					cv.put("RTF_EXTEND", rtf_extend_db);
					db.updateBinaryData(cv);
				}
			}
		} 
		catch (JSONException e) 
		{
			Log.exception(e);
		}
	}
	
	/**
	 * Sends a time-memo end time to the server in seconds. -1 sends 0, a past time sends nothing,
	 * and the response is only logged, with no callback.
	 */
	public static void setTimeMemo(String rtf_id, long timeMemoEnd)
    {
		// -1 stays in place as a "do not send" marker unless a branch below replaces it.
		long timeMemoEndSec = -1;
		
		if(timeMemoEnd == -1)
		{
			timeMemoEndSec = 0;
		}
		else if(timeMemoEnd < Calendar.getInstance().getTime().getTime())
		{
			return;
		}
		else
		{
			String str = Long.toString(timeMemoEnd);		
			// Seconds are taken as the first ten decimal digits of the millisecond value. For
			// example, 1700000000123 becomes 1700000000. Values with ten or fewer digits leave the
			// marker at -1, so nothing is sent.
			if(str.length() > 10)
				timeMemoEndSec = Long.parseLong(str.substring(0, 10));
		}
		
		if(timeMemoEndSec < 0)
			return;
		
		RequestParams params = ApiUtils.getParamsSetTimeMemo(rtf_id, timeMemoEndSec);	
		Log.d("SyncProcess::setTimeMemo params : " + params);
		
		NetworkClient.post(ApiUri.SET_TIMEMEMO.toUri(), params, new SMemoHttpResponseHandler() 
		{
			@Override
			public void responseCallback(int statusCode, JSONObject json, Throwable error) 
			{
				Log.d("SyncProcess::setTimeMemo::json::" + json);
			}
		});
    }

	/**
	 * Uploads a memo whose body is passed as a string, along with its meta, alarm time and memo
	 * time; the history flag selects the history endpoint. It reports TRUE for result_code "0".
	 */
	public static void postUploadMemo(boolean history, String rtfId, String rtfData, String meta, String alarmTime, String memoTime, final SyncResultListener callback)
	{
		RequestParams params = ApiUtils.getParamsPostUploadMemo(rtfId, rtfData, meta, alarmTime, memoTime);
		Log.d("SyncProcess::uploadMemo params : " + params);

		String url = ApiUri.POST_UPLOAD_MEMO.toUri();
		if(history) {
			url = ApiUri.POST_UPLOAD_HISTORY.toUri();
		}
		NetworkClient.post(url, params, new SMemoHttpResponseHandler()
		{
			@Override
			public void responseCallback(int statusCode, JSONObject json, Throwable error)
			{
				String result = RESULT_FALSE;
				try
				{
					if (json != null)
					{
						String result_code = json.getString("result_code");
						if ("0".equals(result_code))
							result = RESULT_TRUE;
					}
				}
				catch (JSONException e)
				{
					Log.exception(e);
				}

				if(callback != null)
					callback.onResult(result);
			}
		});
	}

    /**
     * 스마트메모 AI 질의응답 요청
     */
	public static void requestSAIAnswer(String prompt, String content, final SAIServiceListener callback)
	{
		// Sends a prompt and content to the AI endpoint and returns the server message and the
		// decrypted answer. Without a cached user key the listener gets RESULT_ERROR_USER_KEY with
		// empty strings.
		String userKey = AccessToken.createFromCache().getUserKey();
		if(userKey.equals("") || userKey.equals(null))
		{
			if(callback != null)
                callback.onResult(RESULT_ERROR_USER_KEY, "", "");
			return;
		}

		RequestParams params = ApiUtils.getParamsSaiAsk();
		// Both texts are turned into bytes with the platform default charset and encrypted to
		// Base64 by BinaryParser before being sent.
		params.put("prompt", BinaryParser.encryptScheduleKeyBase64String(prompt.getBytes()));
		params.put("content", BinaryParser.encryptScheduleKeyBase64String(content.getBytes()));
		// is_payment is sent as "1" or "0" according to the stored payment state.
		if(SharedPreferencesUtility.isPayment())
            params.put("is_payment", "1");
		else
            params.put("is_payment", "0");

		// This endpoint comes from ApiUri.toServer applied to a fixed string, rather than from an
		// ApiUri constant like the other requests.
		String url = ApiUri.toServer("https://ai.service.example:8080/ai/service");
		// A long timeout is set before posting. The handler restores the default as its first
		// step, so later requests go back to the normal timeout.
		NetworkClient.setLongTimeout();
		NetworkClient.post(url, params, new SMemoHttpResponseHandler() {

			@Override
			public void responseCallback(int statusCode, JSONObject json, Throwable error)
			{
				String result = RESULT_FALSE;
                String full_message = "";
                String answer_message = "";

                NetworkClient.setDefaultTimeout();
                try
				{
					Log.d("SyncProcess::LOCK::json::" + json);
					// result_msg is passed to the listener whatever the result code, and is empty
					// when absent.
					if (json != null && json.has("result_msg"))
                        full_message = json.getString("result_msg");
                    else
                        full_message = "";

					if (json != null && json.has("result_code"))
					{
						String result_code = json.getString("result_code");
						if ("0".equals(result_code))
						{
                            if (json.has("data")) {
                                JSONObject resultData = (JSONObject) json.get("data");
                                if(resultData.has("answer")) {
                                    // The answer is decrypted with the same schedule-key scheme
                                    // used for the request and decoded with the default charset.
                                    byte[] byteOrg = BinaryParser.decryptScheduleKeyBase64(resultData.getString("answer"));
                                    answer_message = new String(byteOrg);
                                }
                            }
							// TRUE is reported for code "0" even when data or answer is missing;
							// the answer is then an empty string.
							result = RESULT_TRUE;
						}
						else if("9".equals(result_code))
							result = RESULT_ERROR;
					}
				}
				catch (JSONException e)
				{
					// On a JSON error the listener gets ERROR, any message read so far and an
					// empty answer. The return skips the normal report below, so the listener is
					// called once.
					Log.exception(e);
					callback.onResult(RESULT_ERROR, full_message, "");
                    NetworkClient.setDefaultTimeout();
					return;
				}

				if(callback != null)
					callback.onResult(result, full_message, answer_message);
			}
		});
	}

	/**
	 * Three-way schedule merge. It reads server changes since lastTime and two local lists from
	 * ScheduleDB, then decides per idx which side is newer by update_timestamp. It applies
	 * server-side winners to the local database and fills the caller's uploadList and downloadList
	 * with items for a following UpdateServer call.
	 */
	public static void requestUpdateScheduleList(final List<ScheduleSyncItem> uploadList
			, final List<ScheduleSyncItem> downloadList
			, final ScheduleDB db
			, final String lastTime
			, final String lastTimeForServer
            , final long timeGapForCompare
            , final SyncResultListener callback)
	{
		// No request is sent without a user key, so neither output list is touched.
		String userKey = AccessToken.createFromCache().getUserKey();			
		if(userKey.equals("") || userKey.equals(null))
		{
			Log.e("SyncProcess::================= userKey is null / Synchronize is unavailable ==============");

			if(callback != null)
				callback.onResult(RESULT_ERROR_USER_KEY);

			return;
		}

		RequestParams params = ApiUtils.getParamsUpdateScheduleList(lastTime, lastTimeForServer);
		Log.e("SyncProcess::requestSyncCheck : " + params.toString());

		NetworkClient.post(ApiUri.UPDATE_SCHEDULE_LIST.toUri(), params, new SMemoHttpResponseHandler()
		{
			@Override
			public void responseCallback(int statusCode, JSONObject json, Throwable error)
			{
				String result = RESULT_FALSE;
                // Starts true so the callback fires by default; only the bulk-insert path clears
                // it, and that path passes the callback on instead.
                boolean isProcessEnd = true;
				try
				{
					Log.d("SyncProcess::SYNC_CHECK::json::" + json);
					if (json != null)
					{
						String result_code = null;
						if(json.has("result_code"))
						{
							result_code = json.getString("result_code");
							if ("0".equals(result_code))
							{
								// server_time becomes the new stored sync mark, and
								// server_sync_time is the server's last sync time, kept for the
								// rollback below.
								String serverTimeStr = json.getString("server_time");
								long serverTime = Long.parseLong(serverTimeStr);
								long lastSyncTime = Long.parseLong(json.getString("server_sync_time"));
                                long localLastSyncTime = Long.parseLong(lastTime);
								// The stored mark must be strictly newer than the last sync. For
								// example, with server_sync_time 500 and server_time 500, 501 is
								// stored.
								if( lastSyncTime >= serverTime) {
                                    serverTime = lastSyncTime + 1l; // 동일한 타임스템프의 처리를 위한
                                    serverTimeStr = String.valueOf(serverTime);
                                }

								SharedPreferencesUtility.set(SharedPreferencesUtility.TimeStamp.LAST_SCHEDULE_SYNC_TIMESTAMP, serverTimeStr);
								// UpdateServer sends this value, so it must be set here before
								// UpdateServer runs.
								SyncManager.syncScheduleTime = serverTime;

								// Server changes are keyed by idx so that both local loops can
								// match items in one lookup.
								HashMap<Long, ScheduleSyncItem> serverUpdateList = parseScheduleItems(json.has("updated_list") ? json.getJSONArray("updated_list") : null);

                                // Both local lists are selected with timeGapForCompare; the first
                                // feeds downloadList and the second feeds uploadList.
                                List<ScheduleSyncItem> listEx = db.GetScheduleDeleteList(timeGapForCompare);
                                List<ScheduleSyncItem> mzList = db.getScheduleUpdateList(timeGapForCompare);

                                // 1. 서버, 로컬 모두 존재 -> 최신본 or 로컬 큰 것에 신규 아이템 매핑
                                // 2. 서버에만 존재하면 로컬에 신규 추가
                                // 3. 로컬에만 존재하면 서버에 업데이트
                                List<ScheduleSyncItem> localUpdatedList = new ArrayList<ScheduleSyncItem>();
                                // Server items that must be applied locally, split by whether the
                                // server marked them deleted.
                                List<ScheduleSyncItem> localDeletedList = new ArrayList<ScheduleSyncItem>();
                                // For items in the first local list: a newer server copy is
                                // applied locally; a newer local copy puts the server's item into
                                // downloadList; equal stamps are applied locally only when newer
                                // than the last local sync. For example, local 100 and server 120
                                // applies the server copy.
                                for (ScheduleSyncItem localItem : listEx) {
                                    if(serverUpdateList.containsKey(localItem.idx)) {
                                        ScheduleSyncItem serverItem = serverUpdateList.get(localItem.idx);
                                        // used marks a matched server item so the final loop does
                                        // not apply it again as server-only.
                                        serverItem.used = true;
                                        //서버에 데이터 있는 경우
                                        if(serverItem.update_timestamp > localItem.update_timestamp) {
                                            // 서버 시간이 더 큰 경우, 서버에서 다운로드 로컬 반영
                                            if(serverItem.action_type == ScheduleSyncItem.SACTION_DELETE) {
                                                localDeletedList.add(serverItem);
                                            } else {
                                                localUpdatedList.add(serverItem);
                                            }
                                        } else if(serverItem.update_timestamp < localItem.update_timestamp) {
                                            // 로컬 시간이 더 큰 경우 서버에 업데이트
                                            downloadList.add(serverItem);
                                        } else {
                                            // 데이터 값 동일
                                            if(localLastSyncTime < serverItem.update_timestamp) {
                                                if(serverItem.action_type == ScheduleSyncItem.SACTION_DELETE)
                                                    localDeletedList.add(serverItem);
                                                else
                                                    localUpdatedList.add(serverItem);
                                            }
                                        }
                                    } else {
                                        // A local item with no server counterpart goes to
                                        // downloadList.
                                        downloadList.add(localItem);
                                    }
                                }

                                // Same comparison for the second local list, except that a newer
                                // or unmatched local item goes to uploadList.
                                for(ScheduleSyncItem localUpdateItem : mzList) {
                                    if(serverUpdateList.containsKey(localUpdateItem.idx)) {
                                        ScheduleSyncItem serverItem = serverUpdateList.get(localUpdateItem.idx);
                                        serverItem.used = true;
                                        //서버에 데이터 있는 경우
                                        if(serverItem.update_timestamp > localUpdateItem.update_timestamp) {
                                            // 서버 시간이 더 큰 경우, 서버에서 다운로드 로컬 반영
                                            if(serverItem.action_type == ScheduleSyncItem.SACTION_DELETE)
                                                localDeletedList.add(serverItem);
                                            else
                                                localUpdatedList.add(serverItem);
                                        } else if(serverItem.update_timestamp < localUpdateItem.update_timestamp) {
                                            // 로컬 시간이 더 큰 경우 서버에 업데이트 (deletedlist와 관련 없이 로컬 기준으로 서버에 업데이트)
                                            uploadList.add(localUpdateItem);
                                        } else {
                                            //로컬, 서버 모두 동일한 업데이트 데이터, 작업 시간은 최신으로
                                            if(localLastSyncTime < serverItem.update_timestamp) {
                                                if(serverItem.action_type == ScheduleSyncItem.SACTION_DELETE)
                                                    localDeletedList.add(serverItem);
                                                else
                                                    localUpdatedList.add(serverItem);
                                            }
                                        }
                                    } else {
                                        uploadList.add(localUpdateItem);
                                    }
                                }

                                //서버에만 데이터 있는 경우
                                for(Long itemKey : serverUpdateList.keySet()) {
                                    ScheduleSyncItem serverItem = serverUpdateList.get(itemKey);
                                    // Server items not matched by either loop exist only on the
                                    // server and are applied locally as they are.
                                    if(serverItem.used == false) {
                                        //로컬에 없는 데이터이므로 추가만 하면 된다.
                                        if(serverItem.action_type == ScheduleSyncItem.SACTION_DELETE)
                                            localDeletedList.add(serverItem);
                                        else
                                            localUpdatedList.add(serverItem);
                                    }
                                }

                                // Also decides whether a schedule reload notification is sent
                                // below.
                                boolean isNeedReloadSchedule = (localUpdatedList.size() > 0 || localDeletedList.size() > 0);


                                // 로컬 업데이트 -> 로컬 데이터 자체가 있는 것은 업데이트, 없는 것은 삽입
                                // 로컬 삭제 적용 -> 로컬 실제 삭제
                                if(isNeedReloadSchedule || listEx.size() > 0) {
                                    // Deletions run before inserts and updates, so an idx present
                                    // in both lists ends up written rather than removed.
                                    for (ScheduleSyncItem item : localDeletedList) {
                                        ScheduleManager.deleteSchedule(db, item.idx);
                                    }

                                    // When the local table is empty and more than 250 items
                                    // arrive, they are inserted in bulk and the callback is handed
                                    // to insertDatas, so this handler skips its own report.
                                    if(0 == db.getScheduleCount() && localUpdatedList.size() > 250) {
                                        isProcessEnd = false;
                                        db.insertDatas(localUpdatedList, callback);
                                    } else {
                                        isProcessEnd = true;
                                        for(ScheduleSyncItem serverItem : localUpdatedList) {
                                            // Each item is built with its server update_timestamp
                                            // and then updated if the idx already exists locally,
                                            // otherwise added.
                                            ScheduleItem schedule = serverItem.createScheduleItem(serverItem.update_timestamp);

                                            if(db.haveSchedule(serverItem.idx))
                                                ScheduleManager.updateSchedule(db, schedule);
                                            else
                                                ScheduleManager.addSchedule(db, schedule);
                                        }
                                    }
                                }

                                // 로컬 업데이트, 삭제 적용 끝
                                if(isNeedReloadSchedule) {
                                    // Listeners reload schedules only when local data actually
                                    // changed.
                                    NotificationCenter.notiReloadSchedule();
                                }

								SharedPreferencesUtility.set("is_local_schedule_changed", "false");

                                boolean isServerNeedSync = (uploadList.size() > 0 || downloadList.size() > 0);

                                if(!isNeedReloadSchedule && !isServerNeedSync) {
                                    // When nothing changed on either side, the stored mark rolls
                                    // back from the bumped server_time to server_sync_time. In the
                                    // example above, 500 is stored instead of 501.
                                    SharedPreferencesUtility.set(SharedPreferencesUtility.TimeStamp.LAST_SCHEDULE_SYNC_TIMESTAMP, String.valueOf(lastSyncTime));
                                    SyncManager.syncScheduleTime = lastSyncTime;
                                }

								result = RESULT_TRUE;
							}
						}
					} else {
                        // A null body reports ERROR without touching either list or the stored
                        // timestamps.
                        isProcessEnd = true;
                        Log.d("SyncProcess::SYNC_CHECK::statusCode::" + statusCode + ", error::" + error);
                        result = RESULT_ERROR;
					}
				}
				catch (JSONException e)
				{
					Log.exception(e);
                    result = RESULT_FALSE;
				}

                // Skipped only on the bulk-insert path, where insertDatas was given the callback.
                if(callback != null && isProcessEnd) {
                    callback.onResult(result);
                }
			}
		});
	}

    /**
     * Turns the server's updated_list into a map keyed by idx. A null array gives an empty map,
     * and a later entry with the same idx replaces an earlier one.
     */
    private static HashMap<Long, ScheduleSyncItem> parseScheduleItems(JSONArray serverUpdatedArr) {
        HashMap<Long, ScheduleSyncItem> serverUpdateList = new HashMap<>();
        if(serverUpdatedArr == null) {
            return serverUpdateList;
        }
        ScheduleSyncItem serverItem;
        try {
            for(int i=0; i<serverUpdatedArr.length(); i++) {
                JSONObject serverItemJson = serverUpdatedArr.getJSONObject(i);
                serverItem = new ScheduleSyncItem();
                // Numeric fields arrive as strings and are parsed here; a non-numeric value throws
                // NumberFormatException, which this method does not catch.
                serverItem.idx = Long.parseLong(serverItemJson.getString("idx"));
                serverItem.data = serverItemJson.getString("data");
                serverItem.message = serverItemJson.getString("message");
                serverItem.update_timestamp = Long.parseLong(serverItemJson.getString("update_timestamp"));

                // Any del_date above 0 marks the item as a deletion; 0 or below marks it as an
                // update.
                long delDate = Long.parseLong(serverItemJson.getString("del_date"));
                if(delDate > 0) {
                    serverItem.del_yn = true;
                    serverItem.action_type = ScheduleSyncItem.SACTION_DELETE;
                } else {
                    serverItem.del_yn = false;
                    serverItem.action_type = ScheduleSyncItem.SACTION_UPDATE;
                }
                serverUpdateList.put(serverItem.idx, serverItem);
            }
        } catch (JSONException e) {
            // A JSON error stops parsing, and the items parsed so far are still returned.
            Log.exception(e);
        }

        return serverUpdateList;
    }

	/**
	 * Pushes local schedule updates and deletions to the server using SyncManager.syncScheduleTime
	 * from the merge. It returns true when a request was sent or nothing needed sending, and false
	 * when no user key is cached.
	 */
	public static boolean UpdateServer( final List<ScheduleSyncItem> updateList
			, final List<ScheduleSyncItem> deleteList
			, final SyncResultListener callback) {
		// With both lists empty, TRUE is reported at once and no request is made; the listener is
		// called here without a null check.
		if(updateList.size() == 0 && deleteList.size() == 0) {
			callback.onResult(RESULT_TRUE);
			return true;
		}

		// The payload is built before the user-key check. Deletions carry only idx and
		// update_timestamp, while updates also carry data, message, push_time and reminder_time,
		// and every number is sent as a string.
		JSONArray deleteJsonList = new JSONArray();
		JSONArray updateJsonList = new JSONArray();
		JSONObject syncList = new JSONObject();
		JSONObject paramJson = new JSONObject();
		try {
			for(ScheduleSyncItem item : deleteList) {
				JSONObject itemJson = new JSONObject();
				itemJson.put("idx", String.valueOf(item.idx));
				itemJson.put("update_timestamp", String.valueOf(item.update_timestamp));
				deleteJsonList.put(itemJson);
			}

			for(ScheduleSyncItem item : updateList) {
				JSONObject itemJson = new JSONObject();
				itemJson.put("idx", String.valueOf(item.idx));
				itemJson.put("data", item.data);
				itemJson.put("message", item.message);
				itemJson.put("push_time", String.valueOf(item.push_time));
				itemJson.put("reminder_time", String.valueOf(item.reminder_time));
				itemJson.put("update_timestamp", String.valueOf(item.update_timestamp));
				updateJsonList.put(itemJson);
			}

			syncList.put("delete_list", deleteJsonList);
			syncList.put("update_list", updateJsonList);

			// The list is wrapped with result_code "0" in the same shape as the server's
			// responses.
			paramJson.put("result_code", "0");
			paramJson.put("sync_list", syncList);

		} catch (JSONException e) {
			Log.exception(e);
		}

		String userKey = AccessToken.createFromCache().getUserKey();
		if(userKey.equals("") || userKey.equals(null))
		{
			Log.e("SyncProcess::================= userKey is null / Synchronize is unavailable ==============");

			if(callback != null)
				callback.onResult(RESULT_ERROR_USER_KEY);

			return false;
		}

		// The local-changed flag is cleared before the request goes out, so it stays cleared even
		// if the upload later fails.
		SharedPreferencesUtility.setLocalScheduleChanged(false);

		// The sync time set by requestUpdateScheduleList is sent with the payload.
		RequestParams params = ApiUtils.getParamsScheduleUpdateServer(String.valueOf(SyncManager.syncScheduleTime), paramJson);
		NetworkClient.post(ApiUri.UPDATE_SCHEDULE_V2.toUri(), params, new SMemoHttpResponseHandler() {
			@Override
			public void responseCallback(int statusCode, JSONObject json, Throwable error) {
				String isSuccess = SyncCode.RESULT_FALSE;
				try
				{
					if (json != null)
					{
						if(json.has("result_code")) {
							String result_code = json.getString("result_code");
							if ("0".equals(result_code))
								isSuccess = RESULT_TRUE;
						}
					}
				}
				catch (JSONException e)
				{
					Log.exception(e);
				}

				if(callback != null)
					callback.onResult(isSuccess);
			}

		});

		// true here means the request was posted; the server outcome comes only through the
		// listener.
		return true;
	}
}
