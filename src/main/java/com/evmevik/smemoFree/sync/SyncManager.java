/*
 * Synchronizes local folders, memos and schedules with a server as a chain of Handler messages.
 * startSyncOnThread posts startSync, which asks the server whether anything changed. A positive
 * answer leads to taking a server lock, with delayed retries, and fetching per-action ID queues.
 * NEXT_ACTION then drains those queues one item at a time, folders before memos, and runs the
 * schedule exchange and the unlock after them. Each asynchronous step sends the next message code
 * from its result callback, so the steps run one after another. The singleton's flags, queues,
 * nextTimeStamp and schedule lists are shared between the steps and are reset when SYNC_COMPLETE
 * or SYNC_FAIL is handled.
 */
package com.evmevik.smemoFree.sync;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

import com.evmevik.smemoFree.R;
import com.evmevik.smemoFree.SecureConstants;
import com.evmevik.smemoFree.common.NotificationCenter;
import com.evmevik.smemoFree.crypto.MZCrypto;
import com.evmevik.smemoFree.data.DeleteItem;
import com.evmevik.smemoFree.data.FolderItem;
import com.evmevik.smemoFree.data.FolderItemList;
import com.evmevik.smemoFree.data.MemoItem;
import com.evmevik.smemoFree.data.MemoItemList;
import com.evmevik.smemoFree.debug.Log;
import com.evmevik.smemoFree.provider.FolderDB;
import com.evmevik.smemoFree.provider.MemoDB;
import com.evmevik.smemoFree.provider.ScheduleDB;
import com.evmevik.smemoFree.schedule.ScheduleSyncItem;
import com.evmevik.smemoFree.session.AccessToken;
import com.evmevik.smemoFree.session.Session;
import com.evmevik.smemoFree.sync.SyncCode.SyncResultListener;
import com.evmevik.smemoFree.util.ArchiveUtil;
import com.evmevik.smemoFree.util.ColorUtil;
import com.evmevik.smemoFree.util.CommonUtility;
import com.evmevik.smemoFree.util.SharedPreferencesUtility;
import com.evmevik.smemoFree.util.SharedPreferencesUtility.Command;
import com.evmevik.smemoFree.util.SharedPreferencesUtility.TimeStamp;
import com.evmevik.smemoFree.util.TimeUtil;
import com.evmevik.smemoFree.util.WidgetUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncManager {

	private static String TAG = "SyncManager";
	
	/**
	 * Message codes for the handler, numbered 1 to 8 in this order: LOCK_RETRY=1, GET_LIST=2,
	 * NEXT_ACTION=3, UNLOCK=4, SYNC_COMPLETE=5, SYNC_FAIL=6, SCHEDULE_LIST=7, SCHEDULE_UPDATE=8.
	 * Each value is the step that the handler runs next; remove() must list every one of them to
	 * cancel pending work.
	 */
	private static int LOCK_RETRY = 1;
	private static int GET_LIST = LOCK_RETRY + 1;
	private static int NEXT_ACTION = GET_LIST + 1;
	private static int UNLOCK = NEXT_ACTION + 1;
	private static int SYNC_COMPLETE = UNLOCK + 1;
	private static int SYNC_FAIL = SYNC_COMPLETE + 1;
	private static int SCHEDULE_LIST = SYNC_FAIL + 1;
	private static int SCHEDULE_UPDATE = SCHEDULE_LIST + 1;

	/**
	 * Single shared instance created by getInstance and cleared by remove(); every sync step
	 * mutates state on this object.
	 */
	private static SyncManager instance;
	private FolderDB folderDb;
	private MemoDB memoDb;
	private ScheduleDB scheduleDb;
	private Context context;
	/**
	 * AES key derived from the cached user key, computed once by getAesKey and reset by remove()
	 * so a later sign-in derives it again.
	 */
	private String cachedAesKey;

	private OnSyncManagerCallback callback;
	
	public byte[] files;
	
	private static final int MAX_LOCK_RETRY		= 10;
	public static final String EXTRA_SYNC_COMMAND = "com.evmevik.smemoFree.SYNC_COMMAND";
	public static final String EXTRA_SYNC_UPLOAD_FOLDER = "com.evmevik.smemoFree.UPLOAD_FOLDER";
	public static final String ACTION_SYNC = "com.evmevik.smemoFree.ACTION_SYNC";
	
	/**
	 * Filled by requestUpdateScheduleList in requestScheduleList and then consumed by UpdateServer
	 * in updateScheduleServer; both lists are cleared before each fetch so items from an earlier
	 * run are not resent.
	 */
	final List<ScheduleSyncItem> localScheduleItems = new ArrayList<ScheduleSyncItem>();
	final List<ScheduleSyncItem> remoteScheduleItems = new ArrayList<ScheduleSyncItem>();
	/**
	 * Restored together with LAST_SCHEDULE_SYNC_TIMESTAMP when the schedule upload does not return
	 * TRUE.
	 */
	public static long syncScheduleTime;
	/**
	 * Schedule timestamp captured at the start of requestScheduleList, kept as the rollback value
	 * for updateScheduleServer.
	 */
	String lastScheduleTimeStamp = "0";
	
	private static int syncRound = 0;
	
	private boolean syncInProgress = false;
	private boolean memoSyncNeeded = false;
	private boolean scheduleSyncNeeded = false;
	ArrayList<String> syncTypes = new ArrayList<String>();
	
	/**
	 * Action code to list of IDs, filled by SyncCode.requestSyncList. SparseArray keeps its keys
	 * sorted, so keyAt(0) always yields the lowest pending code: for example, uploads (0) run
	 * before downloads (3), which run before deletes (5).
	 */
	SparseArray<ArrayList<String>> memoActionQueue = new SparseArray<ArrayList<String>>();
	SparseArray<ArrayList<String>> folderActionQueue = new SparseArray<ArrayList<String>>();
	/**
	 * Attempts made in the current lock phase; the LOCK_RETRY handler passes the value and then
	 * increments it, and getLock stops at MAX_LOCK_RETRY.
	 */
	int lockRetryCount = 0;
	boolean syncHasError = false;
	boolean syncStarted = false;//서버에서 result == true(몇개의 행동이 있을때) 일때 상태 변수
	/**
	 * Timestamp taken from LAST_SYNC_TIMESTAMP when the action list arrives. Every upload in the
	 * same run stamps its item with this one value, and Long.valueOf requires it to be numeric and
	 * non-null while actions run.
	 */
	String nextTimeStamp;
	
	private SMemoSyncListener smemoSyncListener = null;
	private SecureConstants secureConstants = new SecureConstants();
	
	//listener interface
	public interface SMemoSyncListener {
		void onResult(String code, String Log);
	}
	
	//Synchronize End Callback interface
	public interface OnSyncManagerCallback{
		void onSyncComplete(boolean syncStarted);
		void onSyncFail();
	}
	
	/**
	 * Opens the folder, memo and schedule database helpers with the given context; the placeholder
	 * argument is not stored.
	 */
	private SyncManager(Context context, SyncPlaceholder placeholder) {
		this.context = context;
		this.folderDb = new FolderDB(context);
		this.memoDb = new MemoDB(context);
		this.scheduleDb = new ScheduleDB(context);
	}
	
	/**
	 * Entry point of one run. It returns silently when there is no user key or a run is already
	 * active. The check request passes sync="1" when any unsynced memo or folder, or any pending
	 * delete record, exists locally; otherwise it passes "0".
	 */
	private void startSync(){
		String regNo = AccessToken.createFromCache().getUserKey();
		
		Log.e("SyncProcess::startSync::regNO::"+regNo);
		if(regNo == null || regNo.equals("")){
			return;
		}
		
		Log.d("SyncProcess::START_SYNC===========================================");
		
		if(syncInProgress)
			return;

		syncInProgress = true;
		
		syncHasError = false;
		
		memoSyncNeeded = false;
		// A pending local schedule change only counts on a paid account; the server reply can
		// still set it further down.
		scheduleSyncNeeded =  SharedPreferencesUtility.isLocalScheduleChanged();
		if(!SharedPreferencesUtility.isPayment()){
			scheduleSyncNeeded = false;
		}
		String timeStamp = SharedPreferencesUtility.get(TimeStamp.LAST_SYNC_TIMESTAMP);
		// With no stored sync timestamp the run starts from "0" and marks IS_SYNC_RTX, so the
		// override below is skipped.
		if (timeStamp == null){//동기화 기록이 없으면 0부터 시작
			timeStamp = "0";
			SharedPreferencesUtility.set(Command.IS_SYNC_RTX, "true");
		}
		
		// The restore value is saved before the IS_SYNC_RTX override, so it holds the timestamp as
		// it was read, not the forced "1".
		SharedPreferencesUtility.set(TimeStamp.RESTORE_SYNC_TIMESTAMP, timeStamp);
		
		// A stored timestamp without the IS_SYNC_RTX flag is replaced once by "1". For example, a
		// stored "1500" with no flag makes the request use "1", persists "1" and sets the flag, so
		// later runs keep the stored value.
		if(SharedPreferencesUtility.get(Command.IS_SYNC_RTX) == null){
			SharedPreferencesUtility.set(TimeStamp.LAST_SYNC_TIMESTAMP, "1");
			SharedPreferencesUtility.set(Command.IS_SYNC_RTX, "true");
			timeStamp = "1";
		}
		String scheduleTimeStamp;
		scheduleTimeStamp = SharedPreferencesUtility.get(TimeStamp.LAST_SCHEDULE_SYNC_TIMESTAMP , "0");
		
		
		Log.e("SyncProcess::UnsyncMemo::"+memoDb.isExistUnsyncMemo()+", UnsyncFolder::"+folderDb.isExistUnsyncFolder()
				+", Delete Folder::"+((CommonUtility.getDeleteData(true) != null)) + 
				", Delete Memo::"+((CommonUtility.getDeleteData(false) != null)));
		
		String sync = "0";
		if(memoDb.isExistUnsyncMemo() || folderDb.isExistUnsyncFolder() 
				|| ((CommonUtility.getDeleteData(true) != null)) 
				|| ((CommonUtility.getDeleteData(false) != null))){
			sync = "1";
		}
		
		// syncTypes is handed to the check and read in the callback for "sche_sync" and
		// "memo_sync". TRUE with some needed work starts the lock phase; ERROR ends as SYNC_FAIL;
		// every other outcome, including TRUE with nothing to do, ends as SYNC_COMPLETE.
		SyncCode.requestSyncCheck(timeStamp, scheduleTimeStamp, sync, syncTypes, new SyncResultListener() {
			
			@Override
			public void onResult(String result) {
				if("TRUE".equals(result)){
					if(syncTypes.size() > 0 || scheduleSyncNeeded){
						if(syncTypes.contains("sche_sync")){
							scheduleSyncNeeded = true;
						}
						
						if(syncTypes.contains("memo_sync")){
							memoSyncNeeded = true;
						}
						
						if(scheduleSyncNeeded || memoSyncNeeded){
							
							// The retry counter is reset here so that each run gets the full
							// MAX_LOCK_RETRY attempts.
							lockRetryCount = 0;
							handler.sendEmptyMessage(LOCK_RETRY);
							
							return;
						}
						
					}
				}else if("ERROR".equals(result)){
					handler.sendEmptyMessage(SYNC_FAIL);
					
					return;
				}
				
				handler.sendEmptyMessage(SYNC_COMPLETE);
			}
		});
	}
	
	/**
	 * Returns "" when the binary keys cannot be loaded. Otherwise it encrypts a fixed byte string
	 * with the memo key, Base64-encodes it, and returns the SHA-256 key of the cached user key
	 * followed by that text.
	 */
	public static String MakeUserToken() {
		String token ="";
    	
		if (false == BinaryParser.ensureKeysLoaded()) {
            return token;
        }
    	
    	byte[] b = BinaryParser.encryptWithMemoKey("example_token".getBytes());
    	
		token = MZCrypto.getBase64Encode(b);
		String hashedToken = MZCrypto.makeSha256Key(AccessToken.createFromCache().getUserKey() + token);
		
    	return hashedToken;
	}
	
	/**
	 * Lazily creates the singleton. A later call returns the existing instance whatever context it
	 * passes, and a null context before the first creation returns null.
	 */
	public static SyncManager getInstance(Context context){
		
		if(instance != null) return instance;
		
		if (context != null){
			instance = new SyncManager(context, new SyncPlaceholder());
		}
		
		return instance;
	}
	
	/**
	 * When no user key is cached, it closes the session and returns a key derived from that empty
	 * or null value without caching it, so the next call tries again.
	 */
	private String getAesKey(){
		if(cachedAesKey == null){
			String userKey = AccessToken.createFromCache().getUserKey();
			Log.e("AccessToken.createFromCache().getUserKey() :::::::::::: "+ userKey);
			if(userKey != null && !userKey.isEmpty()){
				cachedAesKey = secureConstants.getAESKey(userKey);
			}else{
				Session.getInstance(context).close();
				return secureConstants.getAESKey(userKey);
			}
		}
		return cachedAesKey;
	}
	
	/**
	 * Builds the folder part of the sync-list request in two entry shapes: unsynced folders as
	 * folder_id plus folder_time, and pending deletions as folder_id plus del_time. A
	 * JSONException stops building and returns the entries added so far.
	 */
	private JSONArray buildFolderSyncArray(){
		JSONArray folderArray = new JSONArray();
		try {
			
			FolderItemList unSyncFolders = folderDb.getUnsynFolderData();
			if(unSyncFolders != null){
				for(FolderItem item : unSyncFolders){
					JSONObject folderObject = new JSONObject();
					folderObject.put("folder_id", item.getID());
					folderObject.put("folder_time", item.getTimestamp());
				
					folderArray.put(folderObject);
				}
			}
			
			
			ArrayList<DeleteItem> unSyncFolderDeleteList = CommonUtility.getDeleteData(true);
			if(unSyncFolderDeleteList != null){
				for(DeleteItem folderItem : unSyncFolderDeleteList){
					JSONObject folderDeleteObject = new JSONObject();
					folderDeleteObject.put("folder_id", folderItem.getID());
					folderDeleteObject.put("del_time", folderItem.getDeleteTime());
					
					folderArray.put(folderDeleteObject);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return folderArray;
	}
	
	/**
	 * Builds the memo part in the same way: unsynced memos as file_id, memo_time and meta_time,
	 * and pending deletions as file_id and del_time.
	 */
	private JSONArray buildMemoSyncArray(){
		JSONArray memoArray = new JSONArray();
		try {
			
			MemoItemList unSyncMemos = memoDb.getUnsynMemoData();
			if(unSyncMemos != null){
				for(MemoItem item : unSyncMemos){
					JSONObject memoObject = new JSONObject();
					memoObject.put("file_id", item.getRtfId());
					memoObject.put("memo_time", item.getMemoTimeStamp());
					memoObject.put("meta_time", item.getUpdateTime());
					
					memoArray.put(memoObject);
				}
			}
			
			
			ArrayList<DeleteItem> unSyncMemoDeleteList = CommonUtility.getDeleteData(false);
			if(unSyncMemoDeleteList != null){
				for(DeleteItem memoItem : unSyncMemoDeleteList){
					JSONObject memoDeleteObject = new JSONObject();
					memoDeleteObject.put("file_id", memoItem.getID());
					memoDeleteObject.put("del_time", memoItem.getDeleteTime());
					
					memoArray.put(memoDeleteObject);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return memoArray;
	} 
	
	/**
	 * Same derivation as MakeUserToken, but it hashes the given rtfID instead of the user key; it
	 * returns "" for a null ID or when the keys cannot be loaded.
	 */
	private String hashWithToken(String rtfID){
		
		if(rtfID == null) return "";
		
		if(false == BinaryParser.ensureKeysLoaded()){
			return "";
		}
		
		byte[] b = BinaryParser.encryptWithMemoKey("example_token".getBytes());
		String hashedRegNo = MZCrypto.makeSha256Key(rtfID+MZCrypto.getBase64Encode(b));
		return hashedRegNo;
	}
	
	/**
	 * Takes the first ID off the list, so repeated NEXT_ACTION calls shorten it until
	 * processFolderQueue sees it empty. A "FALSE" result only flags the error, and the chain
	 * continues either way.
	 */
	void downloadFolder(ArrayList<String> folderIDs){
		
		String folderID = folderIDs.remove(0);
		Log.e("SyncProcess::================== FOLDER DOWNLOAD ==============\nFOLDERID : "+folderID);
		if(folderID != null && folderID.isEmpty() == false){
			SyncCode.downloadFolder(folderID, folderDb, new SyncResultListener() {
				
				@Override
				public void onResult(String result) {
					Log.d("SyncProcess::downloadFolder::result::"+result);
					if("FALSE".equals(result)){
						syncHasError = true;
					}
					handler.sendEmptyMessage(NEXT_ACTION);
				}
			});
		}else handler.sendEmptyMessage(NEXT_ACTION);
	}
	
	/**
	 * Stamps the folder with the run's nextTimeStamp before building its metadata, so the server
	 * receives the new time. The local row is updated to that time only after a TRUE result, which
	 * leaves a failed folder still unsynced for the next run.
	 */
	void uploadFolder(ArrayList<String> folderIDs){
		final String folderID = folderIDs.remove(0);
		Log.e("SyncProcess::================== FOLDER UPLOAD ==============\nFOLDERID : "+folderID);
		if(folderID != null && folderID.isEmpty() == false){
			
			final FolderItem item = folderDb.getDataFromFolderID(Integer.valueOf(folderID));
			long folderTimeStamp = item.getTimestamp();
			final long nextTime = Long.valueOf(nextTimeStamp);
			item.setTimestamp(nextTime);
			Log.e("SyncProcess::folderTimeStamp::"+folderTimeStamp+", nextTimeStamp::"+nextTime);
			
			SyncCode.uploadFolder(String.valueOf(item.getID()), BinaryParser.getFolderMetaData2Base64(item.toJSONObject()), 
					String.valueOf(item.getTimestamp()), new SyncResultListener() {
				
				@Override
				public void onResult(String result) {
					Log.d("SyncProcess::uploadFolder::result::"+result);
					if("TRUE".equals(result)){
						folderDb.updateTimeStamp(Integer.valueOf(folderID), nextTime, true);
					}else if("FALSE".equals(result)){
						syncHasError = true;
					}
					handler.sendEmptyMessage(NEXT_ACTION);
				}
			});
			
		}else handler.sendEmptyMessage(NEXT_ACTION);
	}
	
	/**
	 * Encodes the memo text as UTF-16 for memo type "11" and as euc-kr otherwise. It zips the
	 * bytes under the entry name "rtfId.extension" and encrypts them with the AES key.
	 */
	void uploadHistoryMemo(ArrayList<String> memoIDs){
		final String rtfId = memoIDs.remove(0);
		
		if(rtfId != null && rtfId.isEmpty() == false){
			Log.e("SyncProcess::================== HISTORY UPLOAD ==============\nFILEID : "+rtfId);
			 try {
				int memoID = memoDb.getMemoIdFromRtfID(rtfId);
				MemoItem item = memoDb.getDataFromMemoID(memoID);
				byte[] source = item.getBinaryData().getBytes("11".equals(item.getMemoType()) ? "UTF-16" : "euc-kr");
				String key = rtfId+"."+item.getRtfExtend();
				byte[] value = MZCrypto.getEncBufferData(ArchiveUtil.zipFromBuffer(key, source), getAesKey());
				
				// The POST variant sends the encrypted bytes as Base64, while uploadHistory
				// streams them raw. On TRUE, both remove the local memo, reset widgets showing it
				// and clear its delete record.
				if(SharedPreferencesUtility.isPostUpload()){
					SyncCode.postUploadMemo(true, rtfId, MZCrypto.getBase64Encode(value), String.valueOf(item.getMemoTimeStamp()), 
							BinaryParser.getMemoMetaData2Base64(item.toJSONObject()), String.valueOf(item.getUpdateTime()), 
							new SyncResultListener() {
								
								@Override
								public void onResult(String result) {
									if("TRUE".equals(result)){
										int memoID = memoDb.getMemoIdFromRtfID(rtfId);
										memoDb.removeData(memoID);
										WidgetUtil.resetRtfId(context, rtfId);
										
										CommonUtility.setDeleteMemo(false, rtfId, "");
									}else if("FALSE".equals(result)){
										syncHasError = true;
									}
									handler.sendEmptyMessage(NEXT_ACTION);
								}
							});	
				}else{
					SyncCode.uploadHistory(rtfId, new ByteArrayInputStream(value), String.valueOf(item.getMemoTimeStamp()), 
							BinaryParser.getMemoMetaData2Base64(item.toJSONObject()), String.valueOf(item.getUpdateTime()), new SyncResultListener() {
								
								@Override
								public void onResult(String result) {
									
									if("TRUE".equals(result)){
										int memoID = memoDb.getMemoIdFromRtfID(rtfId);
										memoDb.removeData(memoID);
										WidgetUtil.resetRtfId(context, rtfId);
										
										CommonUtility.setDeleteMemo(false, rtfId, "");
									}else if("FALSE".equals(result)){
										syncHasError = true;
									}
									
									handler.sendEmptyMessage(NEXT_ACTION);
								}
							});	
				}
				// The success path returns here so that NEXT_ACTION is sent only from the
				// callback. An encoding or zip exception falls through to the send below, which
				// skips this item without flagging an error.
				return;
						
			} catch (UnsupportedEncodingException e) {
				Log.exception(e);
			} catch (IOException e) {
				Log.exception(e);
			}
		}
		handler.sendEmptyMessage(NEXT_ACTION);
	}
	
	/**
	 * Dispatches one step for the given memo action code. When its ID list is empty, or the code
	 * is not 0 to 6, the key is removed from the queue and NEXT_ACTION moves on to the next code.
	 */
	void processMemoQueue(int memoActionCode){
		
		Log.e("SyncProcess::memoActionCode::"+memoActionCode);
		ArrayList<String> memoIDs = memoActionQueue.get(memoActionCode);
		if(memoIDs != null){
			Log.e("SyncProcess::memoIDs::size::"+memoIDs.size());
			if(memoIDs.size() > 0){
				switch (String.valueOf(memoActionCode)) {
					case "0"://upload
						uploadMemo(memoIDs);
						return;
					case "1"://metaupload
						uploadMemoMeta(memoIDs);
						return;
					case "2"://memoUpload				
						uploadHistoryMemo(memoIDs);
						return;
					case "3"://download
						downloadMemoFile(memoIDs);
						return;
					case "4"://metadownload
						downloadMemoMeta(memoIDs);
						return;
					
					case "5"://delete
						deleteMemos(memoIDs);
						return;
					case "6":
						deleteMemoHistory(memoIDs);
						return;
					
					default: break;
				}
			}
			
			memoActionQueue.remove(memoActionCode);
			handler.sendEmptyMessage(NEXT_ACTION);
		}
	}
	
	/**
	 * Runs synchronously and sends a single NEXT_ACTION after the loop. For each ID it removes the
	 * local memo if one exists, resets widgets, and clears the delete record only when the removal
	 * succeeded.
	 */
	void deleteMemos(ArrayList<String> memoIDs){
		
		if(memoIDs != null){
			for(int i = 0; i < memoIDs.size(); i++){
				
				String rtfId = memoIDs.remove(0);
				Log.e("SyncProcess::================== MEMO DELETE ==============\nFILEID : "+rtfId);
				if(rtfId != null && rtfId.isEmpty() == false){
					
					boolean result;
					
					if(memoDb.isExistedByRtfId(rtfId)){
						int memoId = memoDb.getMemoIdFromRtfID(rtfId);
						if(memoId != -1){
							result = memoDb.removeData(memoId);
							
							WidgetUtil.resetRtfId(context, rtfId);
							
							if(result == false){
								syncHasError = true;
									
							}else{
								CommonUtility.setDeleteMemo(false, rtfId, "");
							}
							
						}
						
					}
					
					result = memoIDs.remove(rtfId);
					
				}
			}
			handler.sendEmptyMessage(NEXT_ACTION);
		}
	}
	
	/**
	 * Clears the local delete records for the IDs taken from the list, then continues the chain.
	 */
	void deleteMemoHistory(ArrayList<String> memoIDs){
		
		if(memoIDs != null){
			for(int i = 0; i < memoIDs.size(); i++){
				
				String rtfId = memoIDs.remove(0);
				Log.e("SyncProcess::================== MEMO DELETE HISTORY ==============\nFILEID : "+rtfId);
				if(rtfId != null && rtfId.isEmpty() == false){
					CommonUtility.setDeleteMemo(false, rtfId, "");
				}
				
				
			}
			handler.sendEmptyMessage(NEXT_ACTION);
		}
	}
	
	/**
	 * Downloads and decrypts one memo with the AES key. A "FALSE" result flags the error and
	 * continues at once; other results go on to the folder check below.
	 */
	void downloadMemoFile(ArrayList<String> memoIDs){
		
		final String rtfId = memoIDs.remove(0);
		Log.e("SyncProcess::================== MEMO DOWNLOAD ==============\nFILEID : "+rtfId);
		SyncCode.downloadMemoFile(rtfId, memoDb, getAesKey(), new SyncResultListener() {
			
			@Override
			public void onResult(String result) {
				if("FALSE".equals(result)){
					syncHasError = true;
					handler.sendEmptyMessage(NEXT_ACTION);
					return;
				}
			
				
				int memoID = memoDb.getMemoIdFromRtfID(rtfId);
				if(-1 != memoID){
					MemoItem item = memoDb.getDataFromMemoID(memoID);
					
					// Memos filed under folder 100 need that folder to exist locally. It is
					// created after the highest existing index: indices 0, 2 and 5 give index 6,
					// and an empty folder table gives index 1.
					if(100 == item.getFolderId() && false == folderDb.isExistedByFolderId(100)){
						FolderItemList itemList = folderDb.getFolderDataAll();
						int maxIndex = 0;
						for (FolderItem folderItem : itemList) {
							if(maxIndex <= folderItem.getIndex()){
								maxIndex = folderItem.getIndex();
							}
						}
						// 100번 폴더가 없으면 마지막 순서로 생성
						folderDb.createData(100, context.getString(R.string.folder_letter),
															ColorUtil.getFolderColor(6), 0, maxIndex + 1, TimeUtil.getCurrentTimeStamp());
					}
				}
				
				if("FALSE".equals(result)){
					syncHasError = true;
				}else if("ERROR_FILE".equals(result)){
					int memoId = memoDb.getMemoIdFromRtfID(rtfId);
					memoDb.removeData(memoId);
					WidgetUtil.resetRtfId(context, rtfId);
				}
				handler.sendEmptyMessage(NEXT_ACTION);
			}
		});
	}
	
	/**
	 * Fetches only the metadata of one memo, then applies the same check for a missing folder 100
	 * as downloadMemoFile.
	 */
	void downloadMemoMeta(ArrayList<String> memoIDs){
		final String rtfId = memoIDs.remove(0);
		Log.e("SyncProcess::================== META DOWNLOAD ==============\nFILEID : "+rtfId);
		SyncCode.downloadMemoMeta(rtfId, memoDb, new SyncResultListener() {
			
			@Override
			public void onResult(String result) {
				
				int memoID = memoDb.getMemoIdFromRtfID(rtfId);
				if(-1 != memoID){
					MemoItem item = memoDb.getDataFromMemoID(memoID);
					
					if(100 == item.getFolderId() && false == folderDb.isExistedByFolderId(100)){
						FolderItemList itemList = folderDb.getFolderDataAll();
						int maxIndex = 0;
						for (FolderItem folderItem : itemList) {
							if(maxIndex <= folderItem.getIndex()){
								maxIndex = folderItem.getIndex();
							}
						}
						// 100번 폴더가 없으면 마지막 순서로 생성
						folderDb.createData(100, context.getString(R.string.folder_letter),
															ColorUtil.getFolderColor(6), 0, maxIndex + 1, TimeUtil.getCurrentTimeStamp());
					}
				}
				
				if("FALSE".equals(result)){
					syncHasError = true;
				}
				handler.sendEmptyMessage(NEXT_ACTION);
			}
		});
	}
	
	/**
	 * Stamps both the update time and the memo time with nextTimeStamp before encoding the
	 * metadata. On TRUE it stores nextTime as the update time but passes -1L for the other time,
	 * whereas uploadMemo stores nextTime for both.
	 */
	void uploadMemoMeta(ArrayList<String> memoIDs){
		
		final String rtfId = memoIDs.remove(0);
		Log.e("SyncProcess::================== META UPLOAD ==============\nFILEID : "+rtfId);
		
		if(rtfId != null && rtfId.isEmpty() == false){
			
			int id = memoDb.getMemoIdFromRtfID(rtfId);
			final MemoItem memo = memoDb.getDataFromMemoID(id);
			final long timeMemoEnd = memo.getTimeMemoEnd();
			long memoTimeStamp = memo.getUpdateTime();
			final long nextTime = Long.valueOf(nextTimeStamp);
			
			Log.e("SyncProcess::memoTimeStamp::"+memoTimeStamp+", nextTimeStamp::"+nextTime);
			memo.setUpdateTime(nextTime);
			memo.setMemoTimeStamp(nextTime);
			
			SyncCode.uploadMemoMeta(rtfId, BinaryParser.getMemoMetaData2Base64(memo.toJSONObject()), 
					String.valueOf(memo.getUpdateTime()), new SyncResultListener() {
						
						@Override
						public void onResult(String result) {
							if("TRUE".equals(result)){
								memoDb.changeUpdateTimeStamp(memo.getMemoId(), -1L, nextTime, true);
								SyncCode.setTimeMemo(rtfId, timeMemoEnd);
							}else if("FALSE".equals(result)){
								syncHasError = true;
							}
							handler.sendEmptyMessage(NEXT_ACTION);
						}
					});
		}else handler.sendEmptyMessage(NEXT_ACTION);
	}
	
	/**
	 * Sends the full memo. rtx memos send their stored hex data decoded to bytes; other memos send
	 * their text, encoded as in uploadHistoryMemo, then zipped and encrypted. The local timestamps
	 * change only after a TRUE result.
	 */
	void uploadMemo(ArrayList<String> memoIDs){
		final String rtfId = memoIDs.remove(0);
		Log.e("SyncProcess::================== MEMO UPLOAD ==============\nFILEID : "+rtfId);
		if(rtfId != null && rtfId.isEmpty() == false){
			
			try {
				int id = memoDb.getMemoIdFromRtfID(rtfId);
				final MemoItem memo = memoDb.getDataFromMemoID(id);
				final long timeMemoEnd = memo.getTimeMemoEnd();
				long memoTimeStamp = memo.getMemoTimeStamp();
				final long nextTime = Long.valueOf(nextTimeStamp);
				
				Log.e("SyncProcess::memoTimeStamp::"+memoTimeStamp+", nextTimeStamp::"+nextTime);
				memo.setUpdateTime(nextTime);
				memo.setMemoTimeStamp(nextTime);
				byte[] source = null;
				
				if(memo.isRtxExtend()){
					//rtx인경우 바이너리 데이터를 보낸다.
					source = MZCrypto.hexToByteArray(memo.getRtxBinaryData());
				}else{
					source = memo.getBinaryData().getBytes("11".equals(memo.getMemoType()) ? "UTF-16" : "euc-kr");	
				}
				
				String key = rtfId+"."+memo.getRtfExtend();
				byte[] value = MZCrypto.getEncBufferData(ArchiveUtil.zipFromBuffer(key, source), getAesKey());
				
				if(SharedPreferencesUtility.isPostUpload()){
					SyncCode.postUploadMemo(false, rtfId, MZCrypto.getBase64Encode(value), String.valueOf(memo.getMemoTimeStamp()), 
							BinaryParser.getMemoMetaData2Base64(memo.toJSONObject()), String.valueOf(memo.getUpdateTime()), 
							new SyncResultListener() {
								
								@Override
								public void onResult(String result) {
									if("TRUE".equals(result)){
										memoDb.changeUpdateTimeStamp(memo.getMemoId(), nextTime, nextTime, true);
										SyncCode.setTimeMemo(rtfId, timeMemoEnd);
									}else if("FALSE".equals(result)){
										syncHasError = true;
									}
									handler.sendEmptyMessage(NEXT_ACTION);
								}
							});
				}else{
					SyncCode.uploadMemo(rtfId, new ByteArrayInputStream(value), String.valueOf(memo.getMemoTimeStamp()), 
							BinaryParser.getMemoMetaData2Base64(memo.toJSONObject()), String.valueOf(memo.getUpdateTime()), 
							new SyncResultListener() {
								
								@Override
								public void onResult(String result) {
									Log.d("SyncProcess::uploadMemo::result::"+result);
									if("TRUE".equals(result)){
										memoDb.changeUpdateTimeStamp(memo.getMemoId(), nextTime, nextTime, true);
										SyncCode.setTimeMemo(rtfId, timeMemoEnd);
									}else if("FALSE".equals(result)){
										syncHasError = true;
									}
									handler.sendEmptyMessage(NEXT_ACTION);
								}
					});
				}
				return;
				
			} catch (UnsupportedEncodingException e) {
				Log.exception(e);
			} catch (IOException e) {
				Log.exception(e);
			}
		}
		handler.sendEmptyMessage(NEXT_ACTION);
	}
	
	/**
	 * Skipped straight to UNLOCK on unpaid accounts or without a user key. Long.parseLong requires
	 * the stored schedule timestamp to be numeric.
	 */
	void requestScheduleList(){
		if(!SharedPreferencesUtility.isPayment()){
			handler.sendEmptyMessage(UNLOCK);
			return;
		}
		String regNo = AccessToken.createFromCache().getUserKey();
		if(regNo == null || regNo.equals("")){
			handler.sendEmptyMessage(UNLOCK);
			return;
		}
		String timeStamp = SharedPreferencesUtility.get(TimeStamp.LAST_SCHEDULE_SYNC_TIMESTAMP , "0");
		lastScheduleTimeStamp = timeStamp;
		final long serverTime = Long.parseLong(timeStamp);
		
		localScheduleItems.clear();
		remoteScheduleItems.clear();
		
		// TRUE with items on either side leads to SCHEDULE_UPDATE; TRUE with nothing to exchange,
		// or an unknown result, unlocks normally. ERROR releases the server lock first and then
		// ends the run as SYNC_FAIL.
		SyncCode.requestUpdateScheduleList(localScheduleItems, remoteScheduleItems, scheduleDb, timeStamp, "1", serverTime, new SyncResultListener() {
			
			@Override
			public void onResult(String result) {
				
				
				if("TRUE".equals(result)){
					if(remoteScheduleItems.size() > 0 || localScheduleItems.size() > 0){
						//서버에 데이터 업로드 및 다운로드
						handler.sendEmptyMessage(SCHEDULE_UPDATE);
					}else{
						handler.sendEmptyMessage(UNLOCK);
					}
				}
				else if("ERROR".equals(result)){
					SyncCode.requestUnLock(new SyncResultListener() {
						
						@Override
						public void onResult(String unlockResult) {
							handler.sendEmptyMessage(SYNC_FAIL);
						}
					});
				}else{
					handler.sendEmptyMessage(UNLOCK);
				}
			}

		});
	}
	
	/**
	 * Sends both schedule lists. A result other than TRUE rolls the stored schedule timestamp back
	 * to lastScheduleTimeStamp, so the next run fetches from the same point. The run continues to
	 * UNLOCK either way.
	 */
	void updateScheduleServer(){
		String regNo = AccessToken.createFromCache().getUserKey();
		SyncCode.UpdateServer(localScheduleItems, remoteScheduleItems, new SyncResultListener() {

			@Override
			public void onResult(String result) {
				if(!"TRUE".equals(result)){
					// sync 실패 시 rollback
					SharedPreferencesUtility.set(TimeStamp.LAST_SCHEDULE_SYNC_TIMESTAMP, lastScheduleTimeStamp);
					syncScheduleTime = Long.parseLong(lastScheduleTimeStamp);
				}
				handler.sendEmptyMessage(UNLOCK);
			}
			
		});
	}
	
	/**
	 * With MAX_LOCK_RETRY at 10, attempts 0 to 9 are made; count 10 ends the run as SYNC_COMPLETE
	 * without syncing. A held lock waits 300 ms after attempts 0 to 3 and 700 ms after attempts 4
	 * to 9.
	 */
	public void getLock(final int retryCount){
		
		if(retryCount >= MAX_LOCK_RETRY){
			Log.e("SyncProcess:retryCount::"+retryCount);
			handler.sendEmptyMessage(SYNC_COMPLETE);
			return;
		}

		SyncCode.requestLock(new SyncResultListener() {
			
			@Override
			public void onResult(String result){
				
				Log.d("SyncProcess::Lock::result::"+result);
				
				// After the lock, memo work goes first through GET_LIST; schedule work then
				// follows from NEXT_ACTION once the queues are empty.
				if("TRUE".equals(result)){
					
					if(memoSyncNeeded){
						handler.sendEmptyMessage(GET_LIST);		
					}else if(scheduleSyncNeeded){
						handler.sendEmptyMessage(SCHEDULE_LIST);
					}else{
						handler.sendEmptyMessage(SYNC_COMPLETE);
					}					
				}else if("FALSE".equals(result)){
					int delay;
					if(retryCount > 9)
						delay = 100;
					else if(retryCount > 3)
						delay = 700;
					else
						delay = 300;
					handler.sendEmptyMessageDelayed(LOCK_RETRY, delay);
				}else if("ERROR".equals(result)){
					// An ERROR reply closes the user session, and no handler message is sent from
					// this branch.
					Session.getInstance(context).close();
				}else{
					handler.sendEmptyMessage(SYNC_COMPLETE);
				}
			}
		});
	}

	 /**
	  * 동기화 진행 중인지 여부
	  */
	public boolean isSyncInProgress(){
		return syncInProgress;
	}

	/**
	 * 싱크 매니저 종료
	 */
	public void remove(){
		// Cancels every pending step of the chain before the singleton and cached key are dropped,
		// so a queued message cannot act on the discarded instance.
		handler.removeMessages(LOCK_RETRY);
		handler.removeMessages(GET_LIST);
		handler.removeMessages(NEXT_ACTION);
		handler.removeMessages(UNLOCK);
		handler.removeMessages(SYNC_COMPLETE);
		handler.removeMessages(SYNC_FAIL);
		handler.removeMessages(SCHEDULE_LIST);
		handler.removeMessages(SCHEDULE_UPDATE);
		
		instance = null;
		cachedAesKey= null;
	}

	/**
	 * Sends memo_list and folder_list to the server, which fills folderActionQueue and
	 * memoActionQueue. Any result other than TRUE skips to UNLOCK.
	 */
	public void requestSyncList(){
		JSONObject syncObject = new JSONObject();
		try {
			syncObject.put("memo_list", buildMemoSyncArray());
			syncObject.put("folder_list", buildFolderSyncArray());
		} catch (JSONException e) {
			Log.exception(e);
		}
		
		SyncCode.requestSyncList(syncObject, folderActionQueue, memoActionQueue, new SyncResultListener() {
			
			@Override
			public void onResult(String result) {
				
				Log.d("SyncProcess::SyncList::result::"+result);
				if("TRUE".equals(result)){
					Log.d("SyncProcess::SYNC_ACTION_START===========================================");
					// syncStarted reports to the completion callback that the server actually
					// assigned actions in this run.
					syncStarted = true;
					nextTimeStamp = SharedPreferencesUtility.get(TimeStamp.LAST_SYNC_TIMESTAMP, "0");
					// nextTime <-- 이것은 폴더 싱크가 끝나고 메모 싱크 할때 이 시간이
					// 사용된다 같은 -Action의 경우에는 동일한 값을 사용하여야 한다			
					handler.sendEmptyMessage(NEXT_ACTION);
				}else if("FALSE".equals(result)){
					handler.sendEmptyMessage(UNLOCK);
				}else{
					handler.sendEmptyMessage(UNLOCK);
				}
			}
		});
	}
	
	/**
	 * 싱크 매니저 인터페이스 설정
	 * @param syncListener
	 */
	public void setInterface(SMemoSyncListener syncListener){
		smemoSyncListener = syncListener;
	}
	
	/**
	 * 동기화 종료 인터페이스 등록
	 * @param callback - 동기화 종료 핸들러
	 */
	public void setOnSyncActionCallback(OnSyncManagerCallback callback){
		this.callback = callback;
	}
	
	/**
	 * 싱크 쓰레드 시작
	 */
	public void startSyncOnThread(){
		// The Handler is bound to the calling thread's Looper, so this must be called from a
		// thread that has one. startSync then runs on that thread about 100 ms later.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				startSync();
			}
		}, 100);
	}
	
	/**
	 * 싱크 작업 종료
	 */
	public void unLock(){
		// The counts are only logged; the try block keeps a database failure from stopping the
		// unlock request.
		Log.e("SyncProcess::unLock::");
		try {
			
			Log.e("SyncProcess::Folder::Size::"+folderDb.getFolderDataAll().getSize());
			Log.e("SyncProcess::Memo::Size::"+memoDb.getMemoDataAll().getSize());
		} catch (Exception e) {
			Log.exception(e);
		}
		
		SyncCode.requestUnLock(new SyncResultListener() {
			
			@Override
			public void onResult(String result) {
				Log.e("SyncProcess::unLock::result::"+result);
				if("TRUE".equals(result)){
					
				}else if("FALSE".equals(result)){
					
				}else{

				}
				// Every unlock result, including failure, ends the run as SYNC_COMPLETE.
				handler.sendEmptyMessage(SYNC_COMPLETE);
			}
		});
	}
	
	/**
	 * Same dispatch as processMemoQueue, for folder action codes 0, 3, 5 and 6 only.
	 */
	void processFolderQueue(int folderActionCode){
		
		Log.e("SyncProcess::folderActionCode::"+folderActionCode);
		ArrayList<String> folderIDs = folderActionQueue.get(folderActionCode);
		if(folderIDs != null){
			Log.e("SyncProcess::folderIDs::size::"+folderIDs.size());
			if(folderIDs.size() > 0){
				switch (String.valueOf(folderActionCode)) {
					case "0"://upload
						uploadFolder(folderIDs);
						return;
					case "3"://download
						downloadFolder(folderIDs);
						return;
					case "5"://delete
						deleteFolders(folderIDs);
						return;
					case "6":
						deleteFolderHistory(folderIDs);
						return;
					
					default: break;
				}
			}
			
			folderActionQueue.remove(folderActionCode);
			handler.sendEmptyMessage(NEXT_ACTION);
		}
	}
	
	/**
	 * The target folder for orphaned memos is chosen once before the loop, and -1 from
	 * getUniqueFolderId becomes folder 0. Memos in each removed folder move there with their
	 * update time unchanged.
	 */
	void deleteFolders(ArrayList<String> folderIDs){
		
		if(folderIDs != null){
			int newFolderId = folderDb.getUniqueFolderId();
			if(newFolderId == -1){
				newFolderId = 0;
			}
			for(int i = 0; i < folderIDs.size(); i++){
				
				String folderID = folderIDs.remove(0);
				Log.e("SyncProcess::================== FOLDER DELETE ==============\nFOLDERID : "+folderID);
				if(folderID != null && folderID.isEmpty() == false){
					int id = Integer.valueOf(folderID);
					boolean result;
					
					if(folderDb.isExistedByFolderId(id)){
						result = folderDb.removeData(id);
						if(result == false){
							syncHasError = true;
							
						}else{
							CommonUtility.setDeleteFolder(false, folderID, "");
						}
						
						// 삭제된 폴더의 메모를 다른 폴더로 옮긴다
						MemoItemList memoList = memoDb.selectAllByFolder(id);
						if(null != memoList && memoList.getSize() > 0){
							for (MemoItem memoItem : memoList) {
								if(null != memoItem){
									memoDb.changeFolder(memoItem.getMemoId(), newFolderId, memoItem.getUpdateTime());
								}
							}
						}
					
					}
					
				}
			}
			handler.sendEmptyMessage(NEXT_ACTION);
		}
	}
	
	/**
	 * Clears local folder delete records for the IDs taken from the list, then continues the
	 * chain.
	 */
	void deleteFolderHistory(ArrayList<String> folderIDs){
		
		if(folderIDs != null){
			for(int i = 0; i < folderIDs.size(); i++){
				
				String folderID = folderIDs.remove(0);
				Log.e("SyncProcess::================== FOLDER DELETE HISTORY ==============\nFOLDERID : "+folderID);
				if(folderID != null && folderID.isEmpty() == false){
					CommonUtility.setDeleteFolder(false, folderID, "");
				}
				
				
			}
			handler.sendEmptyMessage(NEXT_ACTION);
		}
	}
	
	
	/**
	 * Created with the manager, so handleMessage runs on the Looper of the thread that built the
	 * singleton. It is the single dispatcher through which every step of a run passes.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Folder actions drain fully before any memo action, and both queues drain before the
			// schedule exchange; only then is the server lock released.
			if(msg.what == NEXT_ACTION){
				if(folderActionQueue.size() > 0){
					Log.e("SyncProcess::FolderSyncAction::size::"+folderActionQueue.size());
					int folderActionCode = folderActionQueue.keyAt(0);
					processFolderQueue(folderActionCode);	
				}else if(memoActionQueue.size() > 0){
					Log.e("SyncProcess::MemoSyncAction::size::"+memoActionQueue.size());
					int memoActionCode = memoActionQueue.keyAt(0);
					processMemoQueue(memoActionCode);
				}else if(scheduleSyncNeeded){
					handler.sendEmptyMessage(SCHEDULE_LIST);
				}
				else{
					handler.sendEmptyMessage(UNLOCK);	
				}
			}else if (msg.what == LOCK_RETRY){
				Log.d("SyncProcess::LOCK===========================================");
				Log.d("SyncProcess::Lock::Try::Count::"+lockRetryCount+"::MaxCount::"+MAX_LOCK_RETRY);
				// The post-increment passes the current attempt number and counts it, so the next
				// LOCK_RETRY reports one more attempt.
				getLock(lockRetryCount++);
			}else if (msg.what == GET_LIST){
				Log.d("SyncProcess::GET_LIST===========================================");
				requestSyncList();
				
			}else if(msg.what == SCHEDULE_LIST){
				requestScheduleList();
				
			}else if(msg.what == SCHEDULE_UPDATE){
				updateScheduleServer();
			}
			else if (msg.what == UNLOCK){
				Log.d("SyncProcess::UNLOCK===========================================");
				unLock();
			}else if (msg.what == SYNC_COMPLETE || msg.what == SYNC_FAIL){
				
				Log.d("SyncProcess::SYNC_COMPLETE//SYNC_END===========================================");
				
				// Resets all per-run state so the next startSync begins clean. syncStarted is
				// reset only after it has been passed to the callback.
				syncInProgress = false;
				syncHasError = false;
				lockRetryCount = 0;
				memoActionQueue.clear();
				folderActionQueue.clear();
				syncTypes.clear();
				nextTimeStamp = null;
				
				if(callback != null){
					if(msg.what == SYNC_FAIL)
						callback.onSyncFail();
					else
						callback.onSyncComplete(syncStarted);
				}
					
				syncStarted = false;
					
				if(msg.what == SYNC_COMPLETE){
					NotificationCenter.notiSyncSuccess();
				}
				else if(msg.what == SYNC_FAIL){
					NotificationCenter.notiSyncFail();
				}
			}
		};
	};
	

}
