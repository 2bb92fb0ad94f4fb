/*
 * Stores memo folders in one SQLite table, MEMO_FOLDER, and offers inserts, updates, lookups and
 * deletions that each open the database through the helper and close it again before returning.
 * Writes that change a folder's name, color, type or index also reset IS_SYNC to SYNC_YET. That
 * lets getUnsynFolderData and isExistUnsyncFolder pick out rows awaiting sync, while confirmSynced
 * and the three-argument updateTimeStamp mark them done. When a default folder is inserted or
 * updated, the current default found by getUniqueFolderId is first demoted through
 * clearDefaultFolder. Most methods catch failures and report them as false, null, 0 or -1 instead
 * of throwing.
 */
package com.evmevik.smemoFree.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.evmevik.smemoFree.common.Constants;
import com.evmevik.smemoFree.data.FolderItem;
import com.evmevik.smemoFree.data.FolderItemList;
import com.evmevik.smemoFree.debug.Log;
import com.evmevik.smemoFree.util.TimeUtil;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FolderDB {

	/**
	 * Column names of MEMO_FOLDER, which cursorToJson also uses as JSON keys. Their order in
	 * CREATE_TABLE_SQL fixes the positions 0 to 6 that every cursor reader in this class indexes
	 * by number.
	 */
	public static final String KEY_FOLDER_ID = "FOLDER_ID";
	public static final String KEY_FOLDER_NAME = "FOLDER_NAME";
	public static final String KEY_FOLDER_COLOR = "FOLDER_COLOR";
	public static final String KEY_FOLDER_TYPE = "FOLDER_TYPE";
	public static final String KEY_FOLDER_INDEX = "FOLDER_INDEX";
	public static final String KEY_FOLDER_TIMESTAMP = "FOLDER_TIMESTAMP";
	public static final String KEY_IS_SYNC="IS_SYNC";
	
	/**
	 * Values stored in IS_SYNC: SYNC_YET marks a row changed locally and not yet confirmed,
	 * SYNC_COMPLETED a row confirmed through confirmSynced, updateTimeStamp or setSyncReadyAll.
	 */
	public static final int SYNC_YET = 0;
	public static final int SYNC_COMPLETED = 1;

	/**
	 * Raising this version makes onUpgrade drop and recreate MEMO_FOLDER, discarding every stored
	 * folder.
	 */
	private static final int DATABASE_VERSION = 5;
	/**
	 * Every insert in this class supplies FOLDER_ID explicitly: insertData from
	 * TimeUtil.generatorFolderId, createData from its caller.
	 */
	private static final String CREATE_TABLE_SQL ="CREATE TABLE " + "MEMO_FOLDER" + " ("
			+ KEY_FOLDER_ID + " integer PRIMARY KEY NOT NULL DEFAULT(1),"
			+ KEY_FOLDER_NAME + " text(128) NOT NULL,"
			+ KEY_FOLDER_COLOR + " integer NOT NULL,"
			+ KEY_FOLDER_TYPE + " integer NOT NULL DEFAULT(0),"
			+ KEY_FOLDER_INDEX + " integer NOT NULL DEFAULT(0), " 
			+ KEY_FOLDER_TIMESTAMP + " BIGINT, "
			+ KEY_IS_SYNC + " integer(1) NOT NULL DEFAULT(0)"
			+ ");";
	
	private static final String DATABASE_NAME = Constants.FOLDER_DB_NAME;
	
	/**
	 * FOLDER_TYPE values. The list readers compare column 3 with the literal 1, which matches
	 * FOLDER_TYPE_DEFAULT.
	 */
	private static final int FOLDER_TYPE_NORMAL = 0;
	private static final int FOLDER_TYPE_DEFAULT = 1;
	
	/**
	 * database is reassigned by each method and holds only the latest handle; each method closes
	 * the helper before returning, so no handle is reused across calls.
	 */
	FolderDbHelper dbHelper;
	Context context;
	SQLiteDatabase database;
	@SuppressWarnings("unused")
	ContentValues contentValues;

	/**
	 * Only builds the helper; the database file is opened on the first getReadableDatabase or
	 * getWritableDatabase call.
	 */
	public FolderDB(Context context) {
		this.context = context;
		dbHelper = new FolderDbHelper(context);
	}

	/**
	 * Demotes the given folder to a normal one, refreshes its timestamp and marks it unsynced so
	 * the demotion is synced too. Callers pass getUniqueFolderId(), which yields 1 when no default
	 * exists, so folder 1 is the one updated in that case. An id matching no row updates nothing
	 * and still returns true.
	 */
	private boolean clearDefaultFolder(int _folderId) {
		try {
			database = dbHelper.getWritableDatabase();
			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_FOLDER_TYPE, FOLDER_TYPE_NORMAL);
			initialValues.put(KEY_FOLDER_TIMESTAMP, TimeUtil.getCurrentTimeStamp());
			initialValues.put(KEY_IS_SYNC, FolderDB.SYNC_YET);
			database.update("MEMO_FOLDER", initialValues, KEY_FOLDER_ID + "=" + _folderId, null);
			database = dbHelper.getWritableDatabase();
			dbHelper.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Stamps the new row with the current time; the six-argument overload does the insert.
	 */
	public boolean createData(int _folderId, String _folderName,
			int _folderColor, int _folderType, int _index) {
		return createData(_folderId, _folderName, _folderColor, _folderType,
				_index, TimeUtil.getCurrentTimeStamp());
	}

	/**
	 * Stamps the row with the current time; the six-argument overload does the update.
	 */
	public boolean updateFolderData(int _folderId, String _folderName,
			int _folderColor, int _folderType, int _index) {
		return updateFolderData(_folderId, _folderName, _folderColor, _folderType,
				_index, TimeUtil.getCurrentTimeStamp());
	}

	/**
	 * Opens Constants.FOLDER_DB_NAME. onCreate runs when the file has no schema yet, onUpgrade
	 * when DATABASE_VERSION is above the stored version.
	 */
	class FolderDbHelper extends SQLiteOpenHelper {
		Context context;
		public FolderDbHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			this.context = context;
		}
		// DB 생성
		@Override
		public void onCreate(SQLiteDatabase _db) {
			_db.execSQL(CREATE_TABLE_SQL);
		}

		@Override
		public void onUpgrade(SQLiteDatabase _db, int oldVersion, int newVersion) {
			// Any upgrade drops the whole table, so folders stored under an older version are
			// lost, not migrated.
			_db.execSQL("DROP TABLE IF EXISTS " + "MEMO_FOLDER");
			onCreate(_db);
		}
	}

	/**
	 * Copies the current cursor row into a JSON object keyed by column name. Columns are read by
	 * position, so the cursor must come from SELECT * on MEMO_FOLDER and sit on a row. A
	 * JSONException stops filling and the partial object is returned.
	 */
	private JSONObject cursorToJson(Cursor mCursor) {
		JSONObject jObj = new JSONObject();
		try {
			jObj.put(KEY_FOLDER_ID, mCursor.getInt(0));
			jObj.put(KEY_FOLDER_NAME, mCursor.getString(1));
			jObj.put(KEY_FOLDER_COLOR, mCursor.getInt(2));
			jObj.put(KEY_FOLDER_TYPE, mCursor.getInt(3));
			jObj.put(KEY_FOLDER_INDEX, mCursor.getInt(4));
			jObj.put(KEY_FOLDER_TIMESTAMP, mCursor.getLong(5));
			jObj.put(KEY_IS_SYNC,mCursor.getInt(6));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jObj;
	}

	/**
	 * 폴더 UPDATE를 완료했음을 SET함
	 * 
	 * @param _folderId
	 * @param isSynced
	 * @return
	 */
	public boolean confirmSynced(int _folderId, boolean isSynced) {
		try {
			database = dbHelper.getWritableDatabase();
			ContentValues initialValues = new ContentValues();
			// Sets only IS_SYNC and leaves the timestamp untouched, so a sync confirmation does
			// not itself look like a new local change.
			initialValues.put(KEY_IS_SYNC, isSynced?FolderDB.SYNC_COMPLETED:FolderDB.SYNC_YET);
			database.update("MEMO_FOLDER", initialValues, KEY_FOLDER_ID
					+ " = " + _folderId, null);
			Log.d("FOLDER SYNCED UPDATE", _folderId + " / UPDATE REQ : "+ FolderDB.SYNC_COMPLETED);
			dbHelper.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Inserts a row with a caller-chosen id and timestamp, always as unsynced.
	 * SQLiteDatabase.insert reports failure, such as an id that already exists, as -1 instead of
	 * throwing, and that becomes a false result.
	 */
	public boolean createData(int _folderId, String _folderName,
			int _folderColor, int _folderType, int _index,
			String _timestamp) {
		try {
			// A new default folder first demotes the current one; the demotion's own result is
			// ignored.
			if (_folderType == FOLDER_TYPE_DEFAULT)
				clearDefaultFolder(getUniqueFolderId());

			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_FOLDER_ID, _folderId);
			initialValues.put(KEY_FOLDER_NAME, _folderName);
			initialValues.put(KEY_FOLDER_COLOR, _folderColor);
			initialValues.put(KEY_FOLDER_TYPE, _folderType);
			initialValues.put(KEY_FOLDER_INDEX, _index);
			initialValues.put(KEY_FOLDER_TIMESTAMP, _timestamp);
			initialValues.put(KEY_IS_SYNC, FolderDB.SYNC_YET);
			database = dbHelper.getWritableDatabase();
			long _folderId1 = database.insert("MEMO_FOLDER", null, initialValues);
			dbHelper.close();
			Log.d("_folderId insertData::SAVE :: "+_folderId1+", folderName:"+_folderName+" / timestamp : "
					+ Long.parseLong(_timestamp));
			return _folderId1 != -1;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Overwrites every column except FOLDER_ID on the matching row and marks it unsynced. The
	 * update count is not checked, so an id with no row still returns true.
	 */
	public boolean updateFolderData(int _folderId, String _folderName,
			int _folderColor, int _folderType, int _index,
			String _timestamp) {
		try {
			// If the folder being updated is itself the current default, it is demoted first and
			// then set back to default by the update below.
			if (_folderType == FOLDER_TYPE_DEFAULT)
				clearDefaultFolder(getUniqueFolderId());

			database = dbHelper.getWritableDatabase();
			Date date = new Date();

			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_FOLDER_NAME, _folderName);
			initialValues.put(KEY_FOLDER_COLOR, _folderColor);
			initialValues.put(KEY_FOLDER_TYPE, _folderType);
			initialValues.put(KEY_FOLDER_INDEX, _index);
			initialValues.put(KEY_FOLDER_TIMESTAMP, _timestamp);
			initialValues.put(KEY_IS_SYNC, FolderDB.SYNC_YET);
			database.update("MEMO_FOLDER", initialValues,
					KEY_FOLDER_ID + "=" + _folderId, null);
			database = dbHelper.getWritableDatabase();
			dbHelper.close();
			Log.d("_folderId updateFolderData::" + _folderId + " / SAVE : "
					+ _folderName+" / timestamp : "
					+ _timestamp);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Changes only the timestamp; IS_SYNC keeps whatever value it had.
	 */
	public boolean updateTimeStamp(int _folderId, long timeStamp) {
		try {
			Log.d("_folderId SAVE before", _folderId + " / timeStamp : "
					+ timeStamp);

			database = dbHelper.getWritableDatabase();
			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_FOLDER_TIMESTAMP, timeStamp);
			database.update("MEMO_FOLDER", initialValues, KEY_FOLDER_ID + "="
					+ _folderId, null);
			database = dbHelper.getWritableDatabase();
			dbHelper.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	/**
	 * Like the two-argument form but also sets IS_SYNC, so a synced timestamp is recorded in one
	 * update.
	 */
	public boolean updateTimeStamp(int _folderId, long timeStamp, boolean isSynced) {
		try {
			Log.d("_folderId SAVE before", _folderId + " / timeStamp : "
					+ timeStamp);

			database = dbHelper.getWritableDatabase();
			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_FOLDER_TIMESTAMP, timeStamp);
			initialValues.put(KEY_IS_SYNC, isSynced?FolderDB.SYNC_COMPLETED:FolderDB.SYNC_YET);
			database.update("MEMO_FOLDER", initialValues, KEY_FOLDER_ID + "="
					+ _folderId, null);
			database = dbHelper.getWritableDatabase();
			dbHelper.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 폴더 ID가 일치하는 LIST ITEM 한건 찾음
	 * 
	 * @param _folderId
	 * @return
	 */
	public FolderItem getDataFromFolderID(int _folderId) {
		try {
			FolderItem mFolderItem = null;
			JSONArray categoryList = new JSONArray();
			database = dbHelper.getReadableDatabase();
			// The id is compared as a quoted string; SQLite's integer affinity on FOLDER_ID
			// converts it, so '5' matches 5. FOLDER_ID is the primary key, so the loop sees at
			// most one row, and null is returned when none matches.
			String sql = "SELECT * FROM " + "MEMO_FOLDER" + " WHERE "
					+ KEY_FOLDER_ID + " = '" + _folderId
					+ "' ORDER BY FOLDER_INDEX ASC";

			Cursor mCursor = database.rawQuery(sql, null);
			mCursor.moveToFirst();
			while (mCursor.isAfterLast() == false) {
				mFolderItem = new FolderItem(mCursor.getInt(0),
						mCursor.getString(1), mCursor.getInt(2),
						mCursor.getInt(3), mCursor.getInt(4), mCursor.getLong(5), mCursor.getInt(6));
				mCursor.moveToNext();
			}
			mCursor.close();
			dbHelper.close();
			return mFolderItem;
		} catch (SQLiteException e) {
			return null;
		}
	}

	/**
	 * Loads every folder ordered by FOLDER_INDEX and records the type-1 row as the list's default.
	 * If several rows have type 1, the last one in index order wins.
	 */
	public FolderItemList getFolderDataAll() {
		try {
			database = dbHelper.getReadableDatabase();
			String sql = "SELECT * FROM " + "MEMO_FOLDER"
					+ " ORDER BY FOLDER_INDEX ASC";
			Cursor mCursor = database.rawQuery(sql, null);
			mCursor.moveToFirst();
			FolderItemList mFolderItemList = new FolderItemList();

			while (mCursor.isAfterLast() == false) {
				// An id of 0 or less is read as 1. Example: a row stored with FOLDER_ID 0 appears
				// in the list with id 1.
				int folderId = mCursor.getInt(0)>0?mCursor.getInt(0):1; 
				mFolderItemList.addFolderItem(new FolderItem(folderId, mCursor.getString(1), mCursor
								.getInt(2), mCursor.getInt(3), mCursor.getInt(4), mCursor.getLong(5), mCursor.getInt(6)));

				if (mCursor.getInt(3) == 1)
					mFolderItemList.setDefaultFolderID(folderId);
				mCursor.moveToNext();
			}
			mCursor.close();
			dbHelper.close();
			return mFolderItemList;
		} catch (SQLiteException e) {
			return null;
		}
	}

	/**
	 * Same as getFolderDataAll but ordered by FOLDER_ID, so among several type-1 rows the one with
	 * the highest id becomes the default.
	 */
	public FolderItemList getFolderDataAllById() {
		try {
			database = dbHelper.getReadableDatabase();
			String sql = "SELECT * FROM " + "MEMO_FOLDER"
					+ " ORDER BY FOLDER_ID ASC";
			Cursor mCursor = database.rawQuery(sql, null);
			mCursor.moveToFirst();
			FolderItemList mFolderItemList = new FolderItemList();

			while (mCursor.isAfterLast() == false) {
				int folderId = mCursor.getInt(0)>0?mCursor.getInt(0):1; 
				mFolderItemList.addFolderItem(new FolderItem(folderId, mCursor.getString(1), mCursor
								.getInt(2), mCursor.getInt(3), mCursor.getInt(4), mCursor.getLong(5), mCursor.getInt(6)));

				if (mCursor.getInt(3) == 1)
					mFolderItemList.setDefaultFolderID(folderId);
				mCursor.moveToNext();
			}
			mCursor.close();
			dbHelper.close();
			return mFolderItemList;
		} catch (SQLiteException e) {
			return null;
		}
	}
	
	/**
	 * 동기화 하지 않은 폴더 레코드를 가져옴
	 * 
	 * @return
	 */
	public FolderItemList getUnsynFolderData() {
		try {
			database = dbHelper.getReadableDatabase();
			// Reads only rows with IS_SYNC = SYNC_YET. setDefaultFolderID is called only if the
			// default folder is itself among these unsynced rows.
			String sql = "SELECT * FROM " + "MEMO_FOLDER"
					+ " WHERE " + KEY_IS_SYNC + " = "+FolderDB.SYNC_YET+ " ORDER BY FOLDER_INDEX ASC";
			Cursor mCursor = database.rawQuery(sql, null);
			mCursor.moveToFirst();
			FolderItemList mFolderItemList = new FolderItemList();

			while (mCursor.isAfterLast() == false) {
				int folderId = mCursor.getInt(0)>0?mCursor.getInt(0):1; 
				mFolderItemList.addFolderItem(new FolderItem(folderId, mCursor.getString(1), mCursor
								.getInt(2), mCursor.getInt(3), mCursor.getInt(4), mCursor.getLong(5), mCursor.getInt(6)));

				if (mCursor.getInt(3) == 1)
					mFolderItemList.setDefaultFolderID(folderId);
				mCursor.moveToNext();
			}
			mCursor.close();
			dbHelper.close();
			return mFolderItemList;
		} catch (SQLiteException e) {
			return null;
		}
	}

	/**
	 * Counts by fetching all rows; the ORDER BY has no effect on the count. A SQLiteException
	 * returns 0, the same value as an empty table.
	 */
	public int getTotalCount() {
		try {
			database = dbHelper.getReadableDatabase();
			String sql = "SELECT * FROM " + "MEMO_FOLDER"
					+ " ORDER BY FOLDER_INDEX ASC";
			Cursor mCursor = database.rawQuery(sql, null);
			mCursor.moveToFirst();
			int count = mCursor.getCount();
			mCursor.close();
			dbHelper.close();
			return count;
		} catch (SQLiteException e) {
			return 0;
		}
	}

	/**
	 * 기본폴더의 아이디를 찾아 오기 위함
	 * 
	 * @return
	 */
	public int getUniqueFolderId() {
		try {
			JSONArray idResult = new JSONArray();
			database = dbHelper.getReadableDatabase();
			// Collects the ids of every default-type row and returns the first one the query
			// yields. With no default row it returns 1; it returns -1 if the query throws a
			// SQLiteException or the id cannot be read back from JSON.
			String sql = "SELECT " + KEY_FOLDER_ID + " FROM "
					+ "MEMO_FOLDER" + " WHERE " + KEY_FOLDER_TYPE + " = "
					+ FOLDER_TYPE_DEFAULT;
			Cursor mCursor = database.rawQuery(sql, null);
			mCursor.moveToFirst();

			while (mCursor.isAfterLast() == false) {
				JSONObject jObj = new JSONObject();
				try {
					jObj.put(KEY_FOLDER_ID, mCursor.getInt(0));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				idResult.put(jObj);
				mCursor.moveToNext();
			}
			mCursor.close();
			dbHelper.close();

			if (idResult.length() > 0) {
				try {
					return idResult.getJSONObject(0).getInt(KEY_FOLDER_ID);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				return 1;
			}
		} catch (SQLiteException e) {

		}
		return -1;
	}

	/**
	 * 테이블 INSERT
	 * 
	 * @param _folderName
	 * @param _folderColor
	 * @param _folderType
	 * @param _index
	 * @return
	 */
	public boolean insertData(String _folderName, int _folderColor,
			int _folderType, int _index) {
		try {
			/**
			 * 새 폴더가 기본폴더이면 기존 기본폴더를 일반 폴더로 바꿈
			 */

			if (_folderType == FOLDER_TYPE_DEFAULT)
				clearDefaultFolder(getUniqueFolderId());

			/**
			 * 정상적인 진행
			 */
			ContentValues initialValues = new ContentValues();

			// Draws ids from TimeUtil.generatorFolderId until one is not already present, and the
			// loop ends only when an unused id turns up. Each probe opens and closes the database
			// through isExistedByFolderId.
			int generatorFolderId = -1;
			while (true) {
				generatorFolderId = TimeUtil.generatorFolderId();
				if (!isExistedByFolderId(generatorFolderId))
					break;
			}

			initialValues.put(KEY_FOLDER_ID, generatorFolderId);
			initialValues.put(KEY_FOLDER_NAME, _folderName);
			initialValues.put(KEY_FOLDER_COLOR, _folderColor);
			initialValues.put(KEY_FOLDER_TYPE, _folderType);
			initialValues.put(KEY_FOLDER_INDEX, _index);
			initialValues.put(KEY_FOLDER_TIMESTAMP,
					TimeUtil.getCurrentTimeStamp());
			initialValues.put(KEY_IS_SYNC, FolderDB.SYNC_YET);
			database = dbHelper.getWritableDatabase();
			database.insert("MEMO_FOLDER", null, initialValues);
			dbHelper.close();
			Log.d("_folderId insertData", "SAVE : " + _folderName+" / timestamp : "
					+ Long.parseLong(TimeUtil.getCurrentTimeStamp()));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Walks the unsynced rows to count them; any count above zero means at least one folder still
	 * needs syncing. A query failure reads as false.
	 */
	public boolean isExistUnsyncFolder(){
		try {
			database = dbHelper.getReadableDatabase();
			String sql = "SELECT * FROM " + "MEMO_FOLDER"+" WHERE "+ KEY_IS_SYNC+" = "+FolderDB.SYNC_YET;
			Cursor mCursor = database.rawQuery(sql, null);
			mCursor.moveToFirst();
			int cnt = 0;
			while (mCursor.isAfterLast() == false) {
				cnt++;
				mCursor.moveToNext();
			}
			mCursor.close();
			dbHelper.close();
			if(cnt>0) return true;
			else return false;
		} catch (SQLiteException e) {
			return false;
		}
	}
	
	
	/**
	 * Returns true when a row with the id exists; the JSON array only serves as a row counter. A
	 * SQLiteException falls through to false, so a failed lookup reads as absent, which insertData
	 * treats as a free id.
	 */
	public boolean isExistedByFolderId(int _folderId) {
		try {
			JSONArray categoryList = new JSONArray();
			database = dbHelper.getReadableDatabase();
			String sql = "SELECT * FROM " + "MEMO_FOLDER" + " WHERE "
					+ KEY_FOLDER_ID + " = '" + _folderId + "'";
			Cursor mCursor = database.rawQuery(sql, null);
			mCursor.moveToFirst();
			while (mCursor.isAfterLast() == false) {
				JSONObject jObj = new JSONObject();
				try {
					jObj.put(KEY_FOLDER_ID, mCursor.getInt(0));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				categoryList.put(jObj);
				mCursor.moveToNext();
			}
			mCursor.close();
			dbHelper.close();
			if (categoryList.length() > 0) {
				return true;
			} else {
				return false;
			}
		} catch (SQLiteException e) {
		}
		return false;
	}

	/**
	 * TABLE Remove all
	 */
	public boolean removeAll() {
		// Deletes every row but keeps the table itself.
		try {
			database = dbHelper.getWritableDatabase();
			database.delete("MEMO_FOLDER", null, null);
			dbHelper.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Delete single record
	 */
	public boolean removeData(int _id) {
		try {
			database = dbHelper.getWritableDatabase();
			// Deletes by id; an unknown id deletes nothing and still returns true.
			database.delete("MEMO_FOLDER", KEY_FOLDER_ID + "=" + _id, null);

			dbHelper.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * 성공하지 못한 큐를 지워줌
	 */
	public void removeUnsyncQueue() {
		// Deletes every row whose IS_SYNC is SYNC_YET, including folders created or edited locally
		// and not yet confirmed. Errors are swallowed.
		try {
			database = dbHelper.getWritableDatabase();
			database.delete("MEMO_FOLDER", KEY_IS_SYNC + "=" + FolderDB.SYNC_YET, null);
			dbHelper.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Moving a folder counts as a change: the timestamp is refreshed and the row is marked
	 * unsynced.
	 */
	public boolean setFolderIndex(int _folderId, int index) {
		try {
			Log.d("_folderId SAVE before", _folderId + " / Index : " + index);


			database = dbHelper.getWritableDatabase();
			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_FOLDER_INDEX, index);
			initialValues.put(KEY_FOLDER_TIMESTAMP, TimeUtil.getCurrentTimeStamp());
			initialValues.put(KEY_IS_SYNC,FolderDB.SYNC_YET);
			database.update("MEMO_FOLDER", initialValues, KEY_FOLDER_ID + "="
					+ _folderId, null);
			database = dbHelper.getWritableDatabase();
			dbHelper.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	/**
	 * Writes the given value into IS_SYNC of every row without checking it. SYNC_YET makes
	 * getUnsynFolderData return all folders, and SYNC_COMPLETED marks all of them done.
	 */
	public void setSyncReadyAll(int isSync){
		try {
			database = dbHelper.getWritableDatabase();
			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_IS_SYNC,isSync);
			database.update("MEMO_FOLDER", initialValues, null, null);
			dbHelper.close();
		} catch (Exception e) {
		}
	}
}
