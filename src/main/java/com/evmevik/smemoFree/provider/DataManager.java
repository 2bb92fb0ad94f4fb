/*
 * Keeps in-memory folder and memo lists loaded from FolderDB and MemoDB, and routes every create,
 * update, move and delete through those two stores. Most mutating methods finish with refresh(),
 * which only broadcasts ACTION_CHANGE_DATA; the cached lists change only when loadDB() runs again
 * or when a method clears them in place. getInstance hands out one shared instance whose
 * constructor loads both lists at once. The filter and search methods build sublists from the
 * cached memo list by sort type. Memo updates are compared against the stored row first, so
 * nothing is written or broadcast when no tracked field changed.
 */
package com.evmevik.smemoFree.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evmevik.smemoFree.common.Constants;
import com.evmevik.smemoFree.data.FolderItem;
import com.evmevik.smemoFree.data.FolderItemList;
import com.evmevik.smemoFree.data.MemoItem;
import com.evmevik.smemoFree.data.MemoItemList;
import com.evmevik.smemoFree.data.SortType;
import com.evmevik.smemoFree.debug.Log;
import com.evmevik.smemoFree.sync.SyncCode;
import com.evmevik.smemoFree.util.ColorUtil;
import com.evmevik.smemoFree.util.CommonUtility;
import com.evmevik.smemoFree.util.SharedPreferencesUtility;
import com.evmevik.smemoFree.util.TimeUtil;
import com.evmevik.smemoFree.util.WidgetUtil;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 메모 및 폴더 데이터를 관리하는 클래스로, 데이터의 변화가 있을 경우는  해당 클래스의 데이터를 불러온 모든 곳에 적용되도록 하기 위해 BroadCastReceiver를 이용하도록 한다.
 * 
 *
 */
public class DataManager {
	/**
	 * Intent action sent by refresh(); the same intent carries EXTRA_COMMAND set to
	 * EXTRA_COMMAND_REFRESH, so a receiver can match on both.
	 */
	public final static String ACTION_CHANGE_DATA = "com.evmevik.smemoFree.ACTION_CHANGE_DATA";
	public final static String EXTRA_COMMAND = "com.evmevik.smemoFree.EXTRA_COMMAND";
	public final static String EXTRA_COMMAND_REFRESH = "com.evmevik.smemoFree.EXTRA_COMMAND_REFRESH";

	private static DataManager instance = null;

	/**
	 * The first call builds the shared instance with that call's context; later calls return it
	 * and ignore their context argument.
	 */
	public static DataManager getInstance(Context context) {
		if (instance != null) {
			return instance;
		}

		instance = new DataManager(context, new ProviderStub());
		return instance;
	}

	private Context context;
	private MemoDB memoDB;
	private FolderDB folderDB;
	private FolderItemList folderItemList;
	private MemoItemList memoItemList;
	/**
	 * Stays null until getSearchMemo runs and is set back to null by clearMemoSearchItemList;
	 * while null, getMemoSearchItemList returns null and both search-flag checks return false.
	 */
	private MemoItemList memoSearchItemList;

	/**
	 * @param context
	 *            Application Context
	 */
	public DataManager(Context context, ProviderStub stub) {
		this.context = context;
		this.folderDB = new FolderDB(this.context);
		this.memoDB = new MemoDB(this.context);
		folderItemList = new FolderItemList();
		memoItemList = new MemoItemList();

		loadDB();
	}

	public boolean changeMemoFolder(int memoId, int folderId, long timeStamp) {
		return memoDB.changeFolder(memoId, folderId, timeStamp);
	}

	/**
	 * Each memo gets its own current timestamp. The return value reflects only the last id, so an
	 * empty array returns false. One broadcast is sent after the loop, not one per memo.
	 */
	public boolean changeMemoFolder(ArrayList<Integer> memoIdArray, int folderId) {
		boolean result = false;
		for (int memoId : memoIdArray) {
			result = changeMemoFolder(memoId, folderId, Long.parseLong(TimeUtil.getCurrentTimeStamp()));
		}

		refresh();
		return result;
	}

	/**
	 * Broadcasts only when reorderFolder wrote new indices, that is, only when the position
	 * actually changed.
	 */
	public void changeFolderIndex(int folderId, int posIdx) {
		if (reorderFolder(folderId, posIdx)) {
			for (int i = 0; i < folderDB.getFolderDataAll().getSize(); i++) {
				Log.d("FOLDER INDEX", "name : " + folderDB.getFolderDataAll().getItem(i).getName() + "\n" + "index : " + folderDB.getFolderDataAll().getItem(i).getIndex());
			}

			refresh();
		}
	}

	public void clearMemoSearchItemList() {
		if (memoSearchItemList != null) {
			memoSearchItemList.clear();
			memoSearchItemList = null;
		}
	}

	/**
	 * 메모 데이터를 생성한다.
	 * 
	 * @param title
	 *            저장할 메모 제목
	 * @param binaryData
	 *            저장할 메모 내용
	 * @param memoColor
	 *            저장할 메모 색상
	 * @param folderId
	 *            저장할 메모의 폴더 ID
	 * @param timeMemoEnd
	 *            저장할 메모의 타임메모 시간(종료 시간)
	 * @param important
	 *            저장할 메모의 중요도
	 * @param rtxExtend
	 *            저장할 메모의 확장자
	 * 
	 * @return MemoDB insertData
	 */
	public int createMemoData(String title, String binaryData, int memoColor, int folderId, long timeMemoEnd, boolean important, boolean rtxExtend) {
		// One value feeds UPDATE_TIME, MEMO_TS and MEMO_UPDATE_TS, so a new memo starts with all
		// three equal.
		long now = Long.parseLong(TimeUtil.getCurrentTimeStamp());
		String rtfid = TimeUtil.getCurrentRTFId();
		// The extension picks the file suffix: an id "X" becomes RTF_NAME "X.rtx" or "X.stf".
		// isRtxExtend() is what the PASSWORD filters and the search content skip test.
		String rtfExtend = rtxExtend ? "rtx" : "stf";
		String rtfName = rtfid + "." + rtfExtend;
		// Only "00" counts as normal; the filters below treat any other level as important.
		String memoLevel = important ? "02" : "00";
		ContentValues initialValues = new ContentValues();

		initialValues.put("RTF_ID", rtfid);
		initialValues.put("RTF_EXTEND", rtfExtend);
		initialValues.put("FOLDER_ID", folderId);
		initialValues.put("IS_SYNC", 0);
		initialValues.put("MEMO_VER", Constants.MEMO_VER);
		initialValues.put("VIEW_STYLE", 0);
		initialValues.put("RC_WINDOW", "00000000000000000000000000000000");
		initialValues.put("COL_TYPE", 0);
		initialValues.put("EXTEND", 1);
		initialValues.put("EXTEND_SIZE", "b400000064000000");
		initialValues.put("Z_POSITION", 0);
		initialValues.put("RTF_NAME", rtfName);
		initialValues.put("FIRST_VISIBLE_LINE", 0);
		initialValues.put("TITLE", title);
		initialValues.put("UPDATE_DATE", TimeUtil.getCurrentSmemoDate());
		initialValues.put("AUTO_HEIGHT", "00");
		initialValues.put("MEMO_LEVEL", memoLevel);
		initialValues.put("LOCK_MOVE", "00");
		initialValues.put("READ_ONLY", "00");
		initialValues.put("TITLE_FONT", "");
		initialValues.put("UPDATE_TIME", now);
		initialValues.put("RESERVED01", "");
		initialValues.put("RESERVE02", 0);
		initialValues.put("MEMO_TYPE", "11");
		initialValues.put("TIMEMEMO_ALERT_TYPE", "01");
		initialValues.put("RESERVED04", 0);
		initialValues.put("BINARYDATA", binaryData);

		// A colour of -1 means none was chosen, and fixed default values are stored instead.
		if (memoColor != -1) {
			initialValues.put("MEMO_COLOR", memoColor);
			initialValues.put("BK_COLOR", memoColor);
			initialValues.put("TITLE_COLOR", memoColor);
		} else {
			initialValues.put("MEMO_COLOR", 0xC6C6C6);
			initialValues.put("BK_COLOR", 0xEDEDED);
			initialValues.put("TITLE_COLOR", 0xC6C6C6);
		}

		// A time memo is recorded only when an end is given; its start is the current epoch
		// milliseconds from Date, not a TimeUtil timestamp.
		if (timeMemoEnd != -1) {
			initialValues.put("TIME_MEMO_START", new Date().getTime());
			initialValues.put("TIME_MEMO_END", timeMemoEnd);
		}

		initialValues.put("VISIBLE", "01");
		initialValues.put("MEMO_TS", now);
		initialValues.put("MEMO_UPDATE_TS", now);
		initialValues.put("BYTE_SYNC", 0);
		initialValues.put("BYTE_RESERVE", 0);
		initialValues.put("MEMO_INDEX", 0);

		int id = memoDB.insertData(initialValues);

		// A failed insert returns -1 without broadcasting.
		if (id == -1) {
			return id;
		}

		refresh();
		return id;

	}

	public FolderItemList getFolderDataAll() {
		return folderItemList;
	}

	/**
	 * idx is a position in the cached list, not a folder id.
	 */
	public int getFolderID(int idx) {
		return folderItemList.getItem(idx).getID();
	}

	public boolean getIsExistImportantMemoSearchItemList() {
		if (memoSearchItemList != null && memoSearchItemList.getSize() > 0) {
			for (MemoItem item : memoSearchItemList) {
				if (!item.getMemoLevel().equals("00")) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean getIsExistTimeMemoSearchItemList() {
		if (memoSearchItemList != null && memoSearchItemList.getSize() > 0) {
			for (MemoItem item : memoSearchItemList) {
				if (item.getTimeMemo() > 0) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * memoItemList is null only when the last load got null from memoDB, so this retries the load.
	 */
	public MemoItemList getMemoItemList() {
		if (memoItemList == null) {
			loadDB();
		}

		return memoItemList;
	}

	/**
	 * The filter is chosen by the list's own sort type: TIME keeps memos with a time memo,
	 * IMPORTANT keeps levels other than "00", and PASSWORD keeps rtx memos. Filtered lists keep
	 * the input order and are not re-sorted. Any other sort type returns the cached field rather
	 * than the argument.
	 */
	public MemoItemList getMemoItemList(MemoItemList memoItemList, boolean isImportant) {
		if (memoItemList.getSortType() == SortType.TIME) {
			MemoItemList list = new MemoItemList();
			list.setSortType(SortType.TIME);

			for (MemoItem item : memoItemList) {
				if (item.getTimeMemo() > 0) {
					list.addMemoItem(item);
				}
			}

			return list;
		} else if (memoItemList.getSortType() == SortType.IMPORTANT) {
			MemoItemList list = new MemoItemList();
			list.setSortType(SortType.IMPORTANT);

			for (MemoItem item : memoItemList) {
				if (!item.getMemoLevel().equals("00")) {
					list.addMemoItem(item);
				}
			}

			return list;
		} else if (memoItemList.getSortType() == SortType.PASSWORD) {
			MemoItemList list = new MemoItemList();
			list.setSortType(SortType.PASSWORD);

			for (MemoItem item : memoItemList) {
				if (item.isRtxExtend()) {
					list.addMemoItem(item);
				}
			}

			return list;
		} else {
			return this.memoItemList;
		}
	}

	/**
	 * Same filters applied to the folder subset, which is already sorted. Unlike the overload
	 * above, these filtered lists do not get a sort type set.
	 */
	public MemoItemList getMemoItemListByFolderId(MemoItemList memoItemList, int folderId, boolean isImportant) {
		MemoItemList itemList = getMemoItemListByFolderId(memoItemList, folderId);

		if (memoItemList.getSortType() == SortType.TIME) {
			MemoItemList list = new MemoItemList();
			for (MemoItem item : itemList) {
				if (item.getTimeMemo() > 0) {
					list.addMemoItem(item);
				}
			}

			return list;
		} else if (memoItemList.getSortType() == SortType.IMPORTANT) {
			MemoItemList list = new MemoItemList();
			for (MemoItem item : itemList) {
				if (!item.getMemoLevel().equals("00")) {
					list.addMemoItem(item);
				}
			}

			return list;
		} else if (memoItemList.getSortType() == SortType.PASSWORD) {
			MemoItemList list = new MemoItemList();
			for (MemoItem item : itemList) {
				if (item.isRtxExtend()) {
					list.addMemoItem(item);
				}
			}

			return list;
		} else {
			return itemList;
		}
	}

	/**
	 * Builds a new list of the memos in that folder and sorts it by the input list's sort type.
	 */
	public MemoItemList getMemoItemListByFolderId(MemoItemList memoItemList, int folderId) {
		MemoItemList list = new MemoItemList();

		for (MemoItem item : memoItemList) {
			if (item.getFolderId() == folderId) {
				list.addMemoItem(item);
			}
		}

		list.sort(memoItemList.getSortType());
		return list;
	}

	/**
	 * Sorts the shared search list in place, so earlier references see the new order.
	 */
	public MemoItemList getMemoSearchItemList(SortType sortType) {
		if (memoSearchItemList == null) {
			return null;
		} else {
			memoSearchItemList.sort(sortType);
			return memoSearchItemList;
		}
	}

	/**
	 * The same list object is reused, so a list returned by an earlier search is overwritten. Both
	 * sides are upper-cased, which makes the match case-insensitive: " Meet " matches the title
	 * "meeting". An all-blank keyword becomes "", which every non-null title contains, so every
	 * memo passing the type filter matches.
	 */
	public MemoItemList getSearchMemo(String keyword, SortType type) {
		if (memoItemList == null) {
			return null;
		}

		if (memoSearchItemList != null) {
			memoSearchItemList.clear();
		} else {
			memoSearchItemList = new MemoItemList();
		}

		keyword = keyword.trim().toUpperCase();
		for (MemoItem item : memoItemList) {
			if (type == SortType.TIME && item.getTimeMemo() <= 0) {
				continue;
			}
			else if (type == SortType.IMPORTANT && item.getMemoLevel().equals("00")) {
				continue;
			}
			else if (type == SortType.PASSWORD && !item.isRtxExtend()) {
				continue;
			}

			if (item.getTitle() != null && item.getTitle().toUpperCase().contains(keyword)) {
				memoSearchItemList.addMemoItem(item);
			} else if (item.getContentData() != null && item.getContentData().toUpperCase().contains(keyword) && !item.isRtxExtend()) {
				memoSearchItemList.addMemoItem(item);
			}
		}

		memoSearchItemList.sort(type);
		return memoSearchItemList;
	}

	/**
	 * Runs only when the folder table is empty and creates three folders, ids 1 to 3, at index 0
	 * to 2. Creation stops at the first failure; after success it reloads the cache.
	 */
	public boolean initializeFolderData() {
		int size = (folderDB.getFolderDataAll() != null) ? folderDB.getFolderDataAll().getSize() : 0;
		if (size == 0) {
			Log.d("onResult", "======================== INITIALIZE_FOLDER DATA START ========================");
			if (folderDB.createData(1, "Basic", ColorUtil.getFolderColor(0), 1, 0, "0")) {
				if (folderDB.createData(2, "Work", ColorUtil.getFolderColor(1), 0, 1, "0")) {
					if (folderDB.createData(3, "Idea", ColorUtil.getFolderColor(2), 0, 2, "0")) {
						Log.d("initializeFolderData", "======================== INITIALIZE_FOLDER COMPLETED ========================\n" + folderDB.getFolderDataAll().toJSONArray());
						loadDB();
						return true;
					}
				}
			}
			Log.d("onResult", "======================== INITIALIZE_FOLDER Create Failed ========================");
		}

		return false;
	}

	/**
	 * Without a stored list, cnt stays 0. An empty list gives 1. Stored indices 0, 1 and 2 give 3,
	 * one past the largest. That value goes in as the last argument.
	 */
	public boolean insertFolderData(int fid, String name, int color, int index) {
		FolderItemList list = folderDB.getFolderDataAll();
		int cnt = 0;
		if (list != null) {
			for (FolderItem item : folderDB.getFolderDataAll()) {
				if (cnt <= item.getIndex()) {
					cnt = item.getIndex();
				}
			}
			++cnt;
		}

		boolean result = false;

		// -1 lets folderDB choose the id; any other fid is stored as given.
		if (fid == -1) {
			result = folderDB.insertData(name, color, index, cnt);
		} else {
			result = folderDB.createData(fid, name, color, index, cnt);
		}
		refresh();
		return result;
	}

	/**
	 * The selected folder id survives a reload only if that folder still exists in the database,
	 * otherwise it becomes -1; the sort type also survives, defaulting to DATE_DESC.
	 */
	public void loadDB() {
		int selectFolderId = -1;
		if (folderItemList != null) {
			if (folderDB.getFolderDataAll() != null) {
				if (folderDB.getFolderDataAll().getItemByFolderId(folderItemList.getSelectFolderID()) != null) {
					selectFolderId = folderItemList.getSelectFolderID();
				}
			}
		}

		SortType sortType = SortType.DATE_DESC;
		if (memoItemList != null) {
			sortType = memoItemList.getSortType();
		}

		folderItemList = folderDB.getFolderDataAll();
		if (folderItemList != null) {
			if (folderItemList.getSize() <= 0) {
				// initializeFolderData calls loadDB again. That nested call finds the new folders
				// and does not recurse further, and it has already replaced folderItemList by the
				// time the next line runs.
				initializeFolderData();
			}

			folderItemList.setSelectFolderID(selectFolderId);
			Log.d("debug", folderItemList.getSize() + "loadDB" + folderDB.getFolderDataAll().getSize());
		} else {
			Log.e("debug", "getFolderDataAll return null");
		}

		memoItemList = memoDB.getMemoDataAll();
		if (memoItemList != null) {
			memoItemList.sort(sortType);
		}
	}

	/** DataChange를 다른 곳에도 알려줌 */
	public void refresh() {
		// Only broadcasts; it does not itself reload the cached lists.
		Intent intent = new Intent();
		intent.setAction(ACTION_CHANGE_DATA);
		intent.putExtra(EXTRA_COMMAND, EXTRA_COMMAND_REFRESH);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		context.sendBroadcast(intent);
	}

	/**
	 * Empties both tables and the widget links, then clears the cached lists in place; nothing is
	 * broadcast.
	 */
	public void removeAll() {
		memoDB.removeAll();
		folderDB.removeAll();
		WidgetUtil.resetRtfIdAll(context);

		if (memoItemList != null) {
			memoItemList.clear();
		}

		if (folderItemList != null) {
			folderItemList.clear();
		}
	}

	/**
	 * Memos are fetched before their rows are deleted so their rtf ids are still available for
	 * widget reset and delete history. result is overwritten by the memo removal and reflects only
	 * the last folder.
	 */
	public boolean removeFolderData(ArrayList<Integer> folderIdArray) {
		boolean result = false;
		for (int folderId : folderIdArray) {
			result = folderDB.removeData(folderId);
			// Folder 별 히스토리
			if (result) {
				CommonUtility.setDeleteFolder(true, String.valueOf(folderId), TimeUtil.getCurrentTimeStamp());

				MemoItemList memoItemList = memoDB.selectAllByFolder(folderId);
				result = memoDB.removeDataByFolderId(folderId);

				for (MemoItem memoItem : memoItemList) {   // 위젯 삭제, Delete History
					WidgetUtil.resetRtfId(context, memoItem.getRtfId(), false);
					CommonUtility.setDeleteMemo(true, memoItem.getRtfId(), TimeUtil.getCurrentTimeStamp());
				}

				WidgetUtil.updateAppWidgetAll(context);
			}
		}

		refresh();
		return result;
	}

	public boolean removeMemoData(ArrayList<Integer> memoIdArray) {
		boolean result = false;
		for (int memoId : memoIdArray) {
			// The rtf id is read while the row still exists, before the removal.
			String rtfId = memoDB.getRTFIdFromMemoID(memoId);

			result = memoDB.removeData(memoId);
			if (result) {
				WidgetUtil.resetRtfId(context, rtfId);
				CommonUtility.setDeleteMemo(true, rtfId, TimeUtil.getCurrentTimeStamp());
			}

		}

		refresh();
		return result;
	}

	public boolean removeMemoData(int memoId) {
		String rtfId = memoDB.getRTFIdFromMemoID(memoId);

		boolean result = memoDB.removeData(memoId);
		if (result) {
			WidgetUtil.resetRtfId(context, rtfId);
			CommonUtility.setDeleteMemo(true, rtfId, TimeUtil.getCurrentTimeStamp());
		}

		refresh();
		return result;
	}

	/**
	 * Positions refer to the cached folderItemList, while indices are written to folderDB. Moving
	 * from position 3 to 1 adds one to the indices at positions 1 and 2, then gives the folder
	 * index 1; moving down subtracts one instead. The same position writes nothing and returns
	 * false.
	 */
	private boolean reorderFolder(int folderId, int posIdx) {
		int currentPosIdx = folderItemList.getPositionByFolderId(folderId);
		int index;

		if (posIdx < currentPosIdx) {
			for (int i = posIdx; i < currentPosIdx; ++i) {
				index = folderItemList.getItem(i).getIndex();

				folderDB.setFolderIndex(folderItemList.getItem(i).getID(), index + 1);
			}

			folderDB.setFolderIndex(folderId, posIdx);

			return true;
		} else if (posIdx > currentPosIdx) {
			for (int i = currentPosIdx + 1; i <= posIdx; ++i) {
				index = folderItemList.getItem(i).getIndex();

				folderDB.setFolderIndex(folderItemList.getItem(i).getID(), index - 1);
			}

			folderDB.setFolderIndex(folderId, posIdx);

			return true;
		}
		return false;
	}

	/**
	 * Persists the choice to preferences and re-sorts the cache; nothing happens when the list is
	 * null, and no broadcast is sent.
	 */
	public void sortData(SortType sortType) {
		if (memoItemList != null) {
			SharedPreferencesUtility.set(SharedPreferencesUtility.Command.SORT_TYPE, sortType.toString());
			memoItemList.sort(sortType);
		}
	}

	public void updateFolderData(int fid, String name, int color, int index, int isExtend) {
		folderDB.updateFolderData(fid, name, color, index, isExtend);
		refresh();
	}

	/**
	 * Returns false when no tracked field differs from the stored row.
	 */
	public boolean updateMemoData(int memoId, String title, String binaryData, int memoColor, int fId, long timeMemoEnd, long memoTS, long memoUpdateTS, boolean importantMemo, String rtfExtend, String memoType, String password) {
		String imSetting = importantMemo ? "02" : "00";
		return updateMemoInternal(memoId, title, binaryData, memoColor, fId, timeMemoEnd, memoTS, memoUpdateTS, imSetting, rtfExtend, memoType, true, password);
	}

	/**
	 * Passes false, so the stored time-memo columns are left unchanged.
	 */
	public void updateMemoDataNoTimeMemoMod(int memoId, String title, String binaryData, int memoColor, int fId, long timeMemoEnd, long memoTS, long memoUpdateTS, boolean importantMemo, String rtfExtend, String memoType, String password) {
		String imSetting = importantMemo ? "02" : "00";
		updateMemoInternal(memoId, title, binaryData, memoColor, fId, timeMemoEnd, memoTS, memoUpdateTS, imSetting, rtfExtend, memoType, false, password);
	}

	/**
	 * modifyBinary wins over modifyData because the content check runs last and overwrites the
	 * result.
	 */
	final int modifyNone = 0, modifyData = 1, modifyBinary = 2;
	/**
	 * If a JSON or null-pointer exception occurs, it is logged and the type reached so far is
	 * returned, which is modifyNone when the stored record cannot be read. A null BINARYDATA in
	 * the bundle is never counted as a content change.
	 */
	private int getModifyType(Bundle bundle) {
		int modifyType = modifyNone;
		try {
			// 저장된 데이터를 JSONObject로 변환해서 달라진 필드가 있나 체크한다.
			JSONObject beforeData = memoDB.getDataFromMemoID(bundle.getInt("MEMO_ID")).toJSONObject();

			String title = bundle.getString("TITLE");
			int color = bundle.getInt("MEMO_COLOR");
			int folderId = bundle.getInt("FOLDER_ID");
			long timeMemoEnd = bundle.getLong("TIME_MEMO_END");
			String binaryData = bundle.getString("BINARYDATA");
			// for time Memo
			long timeMemoEndData = Long.parseLong(beforeData.getString("TIME_MEMO_END"));
			// for memo name
			String titleData = beforeData.getString("TITLE");


			if (!bundle.getString("MEMO_LEVEL").equals(beforeData.getString("MEMO_LEVEL"))) {
				modifyType = modifyData;
			} else if ((title == null && titleData != null) || (title != null && !title.equals(titleData))
					|| (color != beforeData.getInt("MEMO_COLOR")) || (folderId != beforeData.getInt("FOLDER_ID"))) {
				modifyType = modifyData;
			} else if (timeMemoEnd != timeMemoEndData) {
				modifyType = modifyData;
			}

			if (binaryData != null && !binaryData.equals((beforeData.getString("BINARYDATA")))) {
				modifyType = modifyBinary;
			}
		} catch (JSONException e) {
			Log.exception(e);
		} catch (NullPointerException e) {
			Log.exception(e);
		}

		Log.d("isModifiedMemoData::" + bundle.toString() + " //// modifyType::" + modifyType);
		return modifyType;
	}


	private boolean updateMemoInternal(int memoId, String title, String binaryData, int memoColor, int fId, long timeMemoEnd, long memoTS, long memoUpdateTS, String imLevel, String rtfExtend, String memoType, boolean timeMemoModify, String password) {
		Bundle bundle = new Bundle();
		bundle.putInt("MEMO_ID", memoId);
		bundle.putString("TITLE", title);
		bundle.putString("BINARYDATA", binaryData);
		bundle.putInt("MEMO_COLOR", memoColor);
		bundle.putInt("FOLDER_ID", fId);
		bundle.putLong("TIME_MEMO_END", timeMemoEnd);
		bundle.putString("MEMO_LEVEL", imLevel);
		bundle.putString("MEMO_TYPE", memoType);

		// With modifyNone, the method returns before any write, sync change or broadcast.
		int modifyType = getModifyType(bundle);
		if (modifyType == modifyNone) {
			Log.d("isModifiedMemoData", "Data NOT Changed");
			return false;
		}

		// Stays -1 when only metadata changed; only a content change refreshes both timestamps.
		long nowMemoTs = -1;
		long nowMemoUpdateTs;

		if (modifyType == modifyBinary) {	// BinaryData가 변경된 경우에만 MemoTS를 새로 업데이트 한다.
			String now = TimeUtil.getCurrentTimeStamp();
			nowMemoTs = Long.parseLong(now);
			nowMemoUpdateTs = Long.parseLong(now);
		} else {
			nowMemoUpdateTs = Long.parseLong(TimeUtil.getCurrentTimeStamp());
		}

		// 기존 타임메모를 삭제 했을 시 싱크 정보의 타임메모를 초기화한다.
		if (timeMemoEnd == 0) {
			// An end of 0 from the caller counts as a cleared time memo only if the stored end
			// differs; the sync record for that rtf id is then set to -1.
			if (timeMemoEnd != memoDB.getDataFromMemoID(memoId).getTimeMemoEnd()) {
				String rtfid = memoDB.getDataFromMemoID(memoId).getRtfId();
				SyncCode.setTimeMemo(rtfid, -1);
			}
		}

		// -1 leaves the time-memo columns as stored when the caller does not change the time memo.
		this.memoDB.updateBinaryData(memoId, title, binaryData, memoColor, fId, timeMemoModify ? timeMemoEnd : -1, nowMemoTs, nowMemoUpdateTs, imLevel, rtfExtend, memoType, password);
		// Broadcast only after a write actually happened.
		refresh();
		return true;
	}

}
