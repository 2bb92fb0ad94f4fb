/*
 * Stores memos in a single SQLite table and reads them back as MemoItem objects. A nested
 * SQLiteOpenHelper creates the table, and on a version change it drops the table and creates it
 * again. Each public method follows the same pattern: open a readable or writable database through
 * the helper, run one query or update, close the helper, and return. Read paths turn each cursor
 * row into a JSONObject through cursorToJson and wrap that in a MemoItem. Write paths build
 * ContentValues in which -1 or null means "leave this column unchanged", and most of them also set
 * IS_SYNC, which the unsynced queries then filter on.
 */
package com.evmevik.smemoFree.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.evmevik.smemoFree.common.Constants;
import com.evmevik.smemoFree.data.MemoItem;
import com.evmevik.smemoFree.data.MemoItemList;
import com.evmevik.smemoFree.debug.Log;
import com.evmevik.smemoFree.util.TimeUtil;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemoDB {
	private static final String tableName = "MEMO_ELEMENT";
	private static final String dbName = Constants.DB_NAME;
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs. onUpgrade
	 * drops MEMO_ELEMENT, so every stored memo is lost.
	 */
	private static final int dbVersion = 6;
	Context context;
	DatabaseHelper dbHelper;
	/**
	 * Reassigned by every method to the connection it just opened, so it only ever points at the
	 * handle from the most recent call.
	 */
	SQLiteDatabase database;
	ContentValues contentValues;

	public static final String KEY_MEMO_ID = "MEMO_ID";
	public static final String KEY_RTF_ID = "RTF_ID";
	public static final String KEY_RTF_EXTEND = "RTF_EXTEND";
	public static final String KEY_FOLDER_ID = "FOLDER_ID";
	public static final String KEY_IS_SYNC = "IS_SYNC";
	public static final String KEY_MEMO_VER = "MEMO_VER";
	public static final String KEY_VIEW_STYLE = "VIEW_STYLE";
	public static final String KEY_RC_WINDOW = "RC_WINDOW";
	public static final String KEY_COL_TYPE = "COL_TYPE";
	public static final String KEY_BK_COLOR = "BK_COLOR";
	public static final String KEY_TITLE_COLOR = "TITLE_COLOR";
	public static final String KEY_EXTEND = "EXTEND";
	public static final String KEY_EXTEND_SIZE = "EXTEND_SIZE";
	public static final String KEY_Z_POSITION = "Z_POSITION";
	public static final String KEY_RTF_NAME = "RTF_NAME";
	public static final String KEY_FIRST_VISIBLE_LINE = "FIRST_VISIBLE_LINE";
	public static final String KEY_TITLE = "TITLE";
	public static final String KEY_UPDATE_DATE = "UPDATE_DATE";
	public static final String KEY_AUTO_HEIGHT = "AUTO_HEIGHT";
	public static final String KEY_MEMO_LEVEL = "MEMO_LEVEL";
	public static final String KEY_LOCK_MOVE = "LOCK_MOVE";
	public static final String KEY_READ_ONLY = "READ_ONLY";
	public static final String KEY_TITLE_FONT = "TITLE_FONT";
	public static final String KEY_UPDATE_TIME = "UPDATE_TIME";
	public static final String KEY_RESERVED01 = "RESERVED01";
	public static final String KEY_RESERVE02 = "RESERVE02";
	public static final String KEY_MEMO_TYPE = "MEMO_TYPE";
	public static final String KEY_TIMEMEMO_ALERT_TYPE = "TIMEMEMO_ALERT_TYPE";
	public static final String KEY_RESERVED04 = "RESERVED04";
	public static final String KEY_BINARYDATA = "BINARYDATA";
	public static final String KEY_MEMO_COLOR = "MEMO_COLOR";
	public static final String KEY_TIME_MEMO_START = "TIME_MEMO_START";
	public static final String KEY_TIME_MEMO_END = "TIME_MEMO_END";
	public static final String KEY_VISIBLE = "VISIBLE";
	public static final String KEY_MEMO_TS = "MEMO_TS";
	public static final String KEY_MEMO_UPDATE_TS = "MEMO_UPDATE_TS";
	public static final String KEY_BYTE_SYNC = "BYTE_SYNC";
	public static final String KEY_BYTE_RESERVE = "BYTE_RESERVE";
	public static final String KEY_MEMO_INDEX = "MEMO_INDEX";

	/**
	 * These are the two values written to IS_SYNC. Every "unsynced" query and delete in this class
	 * tests for IS_SYNC = 0.
	 */
	public static final int SYNC_COMPLETED = 1;
	public static final int SYNC_YET = 0;

	/**
	 * Column order here fixes the positions that SELECT * returns. isExistedByRtfId and
	 * isExistedByMemoId read index 1, which is RTF_ID because MEMO_ID is the first column.
	 * MEMO_VER defaults to Constants.MEMO_VER, so rows inserted without it take the branch in
	 * cursorToJson that reads the newer timestamp columns.
	 */
	private static final String createTableSql = "CREATE TABLE " + tableName + " ( " + KEY_MEMO_ID
			+ " integer PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT(0), " + KEY_RTF_ID + " char(128), " + KEY_RTF_EXTEND
			+ " char(8) NOT NULL DEFAULT('stf'),  " + KEY_FOLDER_ID + " integer(4) NOT NULL DEFAULT(1),  "
			+ KEY_IS_SYNC + " integer(1) NOT NULL DEFAULT(0),  " + KEY_MEMO_VER + " integer(4) NOT NULL DEFAULT("
			+ Constants.MEMO_VER + "),  " + KEY_VIEW_STYLE + " integer(4) NOT NULL DEFAULT(0),  " + KEY_RC_WINDOW
			+ " text(32) NOT NULL DEFAULT('00000000000000000000000000000000'),  " + KEY_COL_TYPE
			+ " integer(4) NOT NULL DEFAULT(0),  " + KEY_BK_COLOR + " integer(4) NOT NULL DEFAULT(-11910870),  "
			+ KEY_TITLE_COLOR + " integer(4) NOT NULL DEFAULT(-13027014),  " + KEY_EXTEND
			+ " integer(4) NOT NULL DEFAULT(1),  " + KEY_EXTEND_SIZE + " text(16) NOT NULL DEFAULT('b400000064000000'),  "
			+ KEY_Z_POSITION + " integer(4) NOT NULL DEFAULT(0),  " + KEY_RTF_NAME + " text(256),  "
			+ KEY_FIRST_VISIBLE_LINE + " integer(4) NOT NULL DEFAULT(0),  " + KEY_TITLE + " text(128),  "
			+ KEY_UPDATE_DATE + " text(128),  " + KEY_AUTO_HEIGHT + " char(2) NOT NULL DEFAULT('00'),  "
			+ KEY_MEMO_LEVEL + " char(2) NOT NULL DEFAULT('00'),  " + KEY_LOCK_MOVE + " char(2) NOT NULL DEFAULT('00'),  "
			+ KEY_READ_ONLY + " char(2) NOT NULL DEFAULT('00'),  " + KEY_TITLE_FONT + " char(256),  " + KEY_UPDATE_TIME
			+ " BIGINT,  " + KEY_RESERVED01 + " text(256) NOT NULL DEFAULT(''),  " + KEY_RESERVE02
			+ " integer(4) NOT NULL DEFAULT(0), " + KEY_MEMO_TYPE + " char(2) NOT NULL DEFAULT('00'), "
			+ KEY_TIMEMEMO_ALERT_TYPE + " char(2) NOT NULL DEFAULT('00'),  " + KEY_RESERVED04
			+ " integer(4) NOT NULL DEFAULT(0),  " + KEY_BINARYDATA + " text," + "  " + KEY_MEMO_COLOR
			+ " integer NOT NULL DEFAULT(-16111485),"+
			KEY_TIME_MEMO_START + " BIGINT, " + KEY_TIME_MEMO_END + " BIGINT, " + KEY_VISIBLE + " integer(1) NOT NULL DEFAULT(1)" + ", " + KEY_MEMO_TS
			+ " BIGINT" + ", " + KEY_MEMO_UPDATE_TS + " BIGINT, " + KEY_BYTE_SYNC + " char(1) NOT NULL DEFAULT('0')"
			+ ", " + KEY_BYTE_RESERVE + " char(1) NOT NULL DEFAULT('0')" + ", "
			+ KEY_MEMO_INDEX + " integer(4) NOT NULL DEFAULT(0));";

	/**
	 * Opens the database named Constants.DB_NAME at version dbVersion. It gets the table built on
	 * first open and rebuilt whenever the stored version differs in the upgrade direction.
	 */
	class DatabaseHelper extends SQLiteOpenHelper {
		Context context;

		public DatabaseHelper(Context context) {
			super(context, dbName, null, dbVersion);
			this.context = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			String CREATE_TABLE_QUERY;
			CREATE_TABLE_QUERY = createTableSql;
			db.execSQL(CREATE_TABLE_QUERY);
			Log.e("MEMODB onCreate", "CREATE_TABLE_QUERY");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// No migration is done: the whole table is discarded and onCreate builds an empty one
			// from createTableSql.
			db.execSQL("DROP TABLE IF EXISTS MEMO_ELEMENT");
			Log.e("MEMODB onUpgrade", "DROP TABLE IF EXISTS MEMO_ELEMENT");
			onCreate(db);
		}
	}

	public MemoDB(Context context) {
		this.context = context;
		dbHelper = new DatabaseHelper(context);
	}

	/**
	 * Answers whether at least one row has IS_SYNC = 0. It counts by stepping through the cursor;
	 * on an empty result, moveToFirst leaves the cursor after the last row, so the loop never runs
	 * and count stays 0. Unlike getUnsynMemoData, no title, body or memo-type filter is applied. A
	 * SQLiteException is reported as false.
	 */
	public boolean isExistUnsyncMemo() {
		try {
			database = dbHelper.getReadableDatabase();
			String query;
			query = "SELECT * FROM " + tableName + " WHERE " + KEY_IS_SYNC + " = 0";
			Cursor cursor = database.rawQuery(query, null);
			cursor.moveToFirst();
			int count = 0;
			while (!cursor.isAfterLast()) {
				count++;
				cursor.moveToNext();
			}
			cursor.close();
			dbHelper.close();
			if (count > 0)
				return true;
			else
				return false;
		} catch (SQLiteException e) {
			return false;
		}

	}
	
	/**
	 * The caller supplies the full column set; any column left out takes its default from
	 * createTableSql. Any exception, not only SQLite ones, turns into -1.
	 */
	public int insertData(ContentValues contentValues) {
		try {
			long result;
			database = dbHelper.getWritableDatabase();
			result = database.insert(tableName, null, contentValues);
			dbHelper.close();
			Log.d("SAVE : result:" + result + "\nMEMO ID: " + contentValues.getAsString(KEY_RTF_ID));
			// The id returned is the row id from the insert, which is MEMO_ID, or -1 when the
			// insert fails.
			return (int) result;
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Deletes every row; a null where clause matches all rows. Returns true if no exception was
	 * thrown.
	 */
	public boolean removeAll() {
		try {
			database = dbHelper.getWritableDatabase();
			database.delete(tableName, null, null);
			dbHelper.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Returns true whenever the delete runs without throwing, even if no row had that MEMO_ID.
	 */
	public boolean removeData(int memo_id) {
		try {
			database = dbHelper.getWritableDatabase();
			database.delete(tableName, KEY_MEMO_ID + "=" + memo_id, null);
			dbHelper.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Removes every memo whose FOLDER_ID equals the argument. As with removeData, true does not
	 * mean any row was deleted.
	 */
	public boolean removeDataByFolderId(int memoFolderId) {
        try {
            database = dbHelper.getWritableDatabase();
            database.delete(tableName, KEY_FOLDER_ID + "=" + memoFolderId, null);
            dbHelper.close();
            return true;
        } catch (Exception e) {
            return false;
		}
	}

	/**
	 * Deletes every row still marked unsynced (IS_SYNC = 0), whatever its type or content. Errors
	 * are swallowed and the caller is not told.
	 */
	public void removeUnsyncQueue() {
		try {
			database = dbHelper.getWritableDatabase();
			database.delete(tableName, KEY_IS_SYNC + "=" + 0, null);
			dbHelper.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Lists memos of type '01' or '11' that have a non-empty TITLE or a non-empty BINARYDATA.
	 * getTotalCount, getMemoDataImportant and getUnsynMemoData repeat this same filter, so a
	 * change here must be matched there. Returns null on a SQLite or cursor-state error, so
	 * callers must tell null apart from an empty list.
	 */
	public MemoItemList getMemoDataAll() {
		try {
			database = dbHelper.getReadableDatabase();
			String query;
			query = "SELECT * FROM " + tableName + " WHERE ((" + KEY_TITLE + " IS NOT NULL AND " + KEY_TITLE + " != '') OR ("
					+ KEY_BINARYDATA + " IS NOT NULL AND " + KEY_BINARYDATA + " != '')) AND (" + KEY_MEMO_TYPE
					+ " = '01' OR " + KEY_MEMO_TYPE + " = '11')";
			Cursor cursor = database.rawQuery(query, null);
			cursor.moveToFirst();

			MemoItemList memoList = new MemoItemList();
			while (!cursor.isAfterLast()) {
				MemoItem memo = new MemoItem(cursorToJson(cursor));
				memoList.addMemoItem(memo);
				cursor.moveToNext();
			}
			cursor.close();
			dbHelper.close();
			return memoList;
		} catch (SQLiteException e) {
			return null;
		} catch (IllegalStateException e) {
			return null;
		}
	}

	/**
	 * Counts the rows that getMemoDataAll() would return; the query string must stay identical to
	 * that method's for the two to agree. getCount does not depend on the moveToFirst call. Errors
	 * yield 0.
	 */
	public int getTotalCount() {
		try {
			database = dbHelper.getReadableDatabase();
			String query = "SELECT * FROM " + tableName + " WHERE ((" + KEY_TITLE + " IS NOT NULL AND " + KEY_TITLE + " != '') OR ("+ KEY_BINARYDATA + " IS NOT NULL AND " + KEY_BINARYDATA + " != '')) AND (" + KEY_MEMO_TYPE + " = '01' OR " + KEY_MEMO_TYPE + " = '11')";
			Cursor cursor = database.rawQuery(query, null);
			cursor.moveToFirst();
			int count = cursor.getCount();
			cursor.close();
			dbHelper.close();
			return count;
		} catch (SQLiteException e) {
			return 0;
		} catch (IllegalStateException e) {
			return 0;
		}
	}

	/**
	 * Same filter as getMemoDataAll() with the extra condition MEMO_LEVEL = '02'. The level column
	 * is stored as a two-character string, so the comparison is against the text '02', not a
	 * number.
	 */
	public MemoItemList getMemoDataImportant() {
		try {
			database = dbHelper.getReadableDatabase();
			String query;
			query = "SELECT * FROM " + tableName + " WHERE (" + KEY_MEMO_TYPE + " = '01' OR " + KEY_MEMO_TYPE
					+ " = '11') AND " + KEY_MEMO_LEVEL + " = '02' AND ((" + KEY_TITLE + " IS NOT NULL AND " + KEY_TITLE
					+ " != '') OR (" + KEY_BINARYDATA + " IS NOT NULL AND " + KEY_BINARYDATA + " != ''))";
			Cursor cursor = database.rawQuery(query, null);
			cursor.moveToFirst();
			Log.e("count::" + cursor.getCount());
			MemoItemList memoList = new MemoItemList();
			while (!cursor.isAfterLast()) {
				MemoItem memo = new MemoItem(cursorToJson(cursor));
				memoList.addMemoItem(memo);
				cursor.moveToNext();
			}
			cursor.close();
			dbHelper.close();
			return memoList;
		} catch (SQLiteException e) {
			return null;
		} catch (IllegalStateException e) {
			return null;
		}
	}

	/**
	 * Returns the rows that getMemoDataAll() would return and that are also still unsynced
	 * (IS_SYNC = 0). Rows just touched by changeFolder or by updateBinaryData with isSync false
	 * show up here.
	 */
	public MemoItemList getUnsynMemoData() {
		try {
			database = dbHelper.getReadableDatabase();
			String query = "SELECT * FROM " + tableName + " WHERE " + KEY_IS_SYNC + " = 0" + " AND ((" + KEY_TITLE
					+ " IS NOT NULL AND " + KEY_TITLE + " != '') OR (" + KEY_BINARYDATA + " IS NOT NULL AND "
					+ KEY_BINARYDATA + " != '')) AND (" + KEY_MEMO_TYPE + " = '01' OR " + KEY_MEMO_TYPE + " = '11')";

			Cursor cursor = database.rawQuery(query, null);
			cursor.moveToFirst();
			MemoItemList memoList = new MemoItemList();
			while (!cursor.isAfterLast()) {
				MemoItem memo = new MemoItem(cursorToJson(cursor));
				memoList.addMemoItem(memo);
				cursor.moveToNext();
			}

			cursor.close();
			dbHelper.close();
			return memoList;
		} catch (SQLiteException e) {
			return null;
		} catch (IllegalStateException e) {
			return null;
		}
	}

	/**
	 * MEMO_ID is the primary key, so at most one row matches. The loop keeps the last row it sees,
	 * and result stays null when none matches.
	 */
	public MemoItem getDataFromMemoID(int memo_id) {
		try {
			database = dbHelper.getReadableDatabase();
			String query = "SELECT * FROM " + tableName + " WHERE " + KEY_MEMO_ID + " = " + memo_id;
			Cursor cursor = database.rawQuery(query, null);
			cursor.moveToFirst();

			MemoItem result = null;
			while (!cursor.isAfterLast()) {
				result = new MemoItem(cursorToJson(cursor));
				cursor.moveToNext();
			}
			cursor.close();
			dbHelper.close();
			return result;
		} catch (SQLiteException e) {
			return null;
		} catch (IllegalStateException e) {
			return null;
		}
	}

	/**
	 * Unlike the other list methods, this applies no memo-type and no title/body filter: every row
	 * in the folder is returned, including empty ones.
	 */
	public MemoItemList selectAllByFolder(int folder_id) {
		try {
			database = dbHelper.getReadableDatabase();
			String query = "SELECT * FROM " + tableName + " WHERE " + KEY_FOLDER_ID + " =" + folder_id;

			Cursor cursor = database.rawQuery(query, null);
			cursor.moveToFirst();
			MemoItemList list = new MemoItemList();
			while (!cursor.isAfterLast()) {
				MemoItem memo = new MemoItem(cursorToJson(cursor));
				list.addMemoItem(memo);
				cursor.moveToNext();
			}
			cursor.close();
			dbHelper.close();
			return list;
		} catch (SQLiteException e) {
			return null;
		} catch (IllegalStateException e) {
			return null;
		}
	}

	/**
	 * With false, only the memo-type filter '01'/'11' applies, so memos with empty TITLE and
	 * BINARYDATA are included. With true, every row is returned regardless of type.
	 */
	public MemoItemList getMemoDataAll(boolean isIincludeExternalMemo) {
		try {
			database = dbHelper.getReadableDatabase();
			String query;
			if (!isIincludeExternalMemo) {
				query = "SELECT * FROM "
						+ tableName + " WHERE (" + KEY_MEMO_TYPE + " = '01' OR " + KEY_MEMO_TYPE + " = '11')";
			} else {
				query = "SELECT * FROM " + tableName;
			}
			Cursor cursor = database.rawQuery(query, null);
			cursor.moveToFirst();

			MemoItemList memoList = new MemoItemList();
			while (!cursor.isAfterLast()) {
				MemoItem memo = new MemoItem(cursorToJson(cursor));
				memoList.addMemoItem(memo);
				cursor.moveToNext();
			}
			cursor.close();
			dbHelper.close();
			return memoList;
		} catch (SQLiteException e) {
			return null;
		} catch (IllegalStateException e) {
			return null;
		}
	}

	/**
	 * The RTF id is passed as a bound argument. String.valueOf on a null String gives the text
	 * "null", so a null rtfId matches only rows whose RTF_ID is literally that text, never SQL
	 * NULL. The JSON array only serves to count matching rows.
	 */
	public boolean isExistedByRtfId(String rtfId) {
		try {
			JSONArray memoDataList = new JSONArray();
			database = dbHelper.getReadableDatabase();
			String query;
			query = "SELECT * FROM " + tableName + " WHERE " + KEY_RTF_ID + " = ?";
			Cursor cursor = database.rawQuery(query, new String[] { String.valueOf(rtfId) });
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				JSONObject memoData = new JSONObject();
				try {
					memoData.put(KEY_RTF_ID, cursor.getString(1));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				memoDataList.put(memoData);
				cursor.moveToNext();
			}
			cursor.close();
			dbHelper.close();
			if (memoDataList.length() > 0) {
				return true;
			} else {
				return false;
			}
		} catch (SQLiteException e) {
			return false;
		} catch (IllegalStateException e) {
			return false;
		}
	}

	/**
	 * Sets IS_SYNC to 1 or 0 for one MEMO_ID. The number of rows updated is ignored, so true is
	 * returned even when the id does not exist.
	 */
	public boolean confirmSynced(int id, boolean is_sync) {
		try {
			database = dbHelper.getWritableDatabase();
			ContentValues contentValues = new ContentValues();
			contentValues.put(KEY_IS_SYNC, is_sync ? 1 : 0);
			database.update(tableName, contentValues, KEY_MEMO_ID + " = " + id, null);
			dbHelper.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * memoTs and updateTime use -1 to mean "leave as is". For example, (id, -1, 5000, true) writes
	 * UPDATE_TIME=5000 and IS_SYNC=1 and leaves MEMO_TS unchanged. IS_SYNC is written on every
	 * call.
	 */
	public boolean changeUpdateTimeStamp(int id, long memoTs, long updateTime, boolean is_sync) {
		try {
			database = dbHelper.getWritableDatabase();
			ContentValues contentValues = new ContentValues();

			if (updateTime != -1)
				contentValues.put(this.KEY_UPDATE_TIME, updateTime);
			if (memoTs != -1)
				contentValues.put(this.KEY_MEMO_TS, memoTs);

			contentValues.put(this.KEY_IS_SYNC, is_sync ? 1 : 0);
			database.update(tableName, contentValues, this.KEY_MEMO_ID + "=" + id, null);
			dbHelper.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Moving a memo always resets IS_SYNC to 0, so the moved memo is reported again by
	 * getUnsynMemoData and isExistUnsyncMemo.
	 */
	public boolean changeFolder(int MEMO_ID, int folder_id, long update_time) {
		try {
			database = dbHelper.getWritableDatabase();
			String memoIdStr = "MEMO_ID=" + MEMO_ID;
			ContentValues contentValues = new ContentValues();
			contentValues.put(KEY_FOLDER_ID, folder_id);
			contentValues.put(KEY_UPDATE_TIME, update_time);
			contentValues.put(KEY_IS_SYNC, 0);
			database.update(tableName, contentValues, memoIdStr, null);
			dbHelper.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Returns the first matching MEMO_ID, or -1 when none matches. The body is not wrapped in a
	 * try, so SQLite errors reach the caller.
	 */
	public int getMemoIdFromRtfID(String rtfId) {
		// There is no try around this body, so SQLite exceptions propagate to the caller. Only the
		// first row is used when several rows share the RTF id.
		JSONArray memoDataList = new JSONArray();
		database = dbHelper.getReadableDatabase();
		String query;
		query = "SELECT " + KEY_MEMO_ID + " FROM " + tableName + " WHERE " + KEY_RTF_ID + " = ?";
		Cursor cursor = database.rawQuery(query, new String[] { String.valueOf(rtfId) });
		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			JSONObject memoData = new JSONObject();
			try {
				memoData.put(KEY_MEMO_ID, cursor.getInt(0));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			memoDataList.put(memoData);
			cursor.moveToNext();
		}
		cursor.close();
		dbHelper.close();
		if (memoDataList.length() > 0) {
			try {
				JSONObject memoData = (JSONObject) memoDataList.get(0);
				return memoData.getInt(KEY_MEMO_ID);
			} catch (JSONException e) {
				e.printStackTrace();
				return -1;
			}
		} else
			return -1;
	}

	/**
	 * Returns the RTF_ID of the row with this MEMO_ID, or null when no row matches. If the column
	 * is SQL NULL, org.json's put with a null value leaves the key absent, so getString throws,
	 * and the catch also returns null. Database errors are not caught here.
	 */
	public String getRTFIdFromMemoID(int memoID) {
		JSONArray memoDataList = new JSONArray();
		database = dbHelper.getReadableDatabase();
		String query;
		query = "SELECT " + KEY_RTF_ID + " FROM " + tableName + " WHERE " + KEY_MEMO_ID + " = " + memoID;
		Cursor cursor = database.rawQuery(query, null);
		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			JSONObject memoData = new JSONObject();
			try {
				memoData.put(KEY_RTF_ID, cursor.getString(0));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			memoDataList.put(memoData);
			cursor.moveToNext();
		}
		cursor.close();
		dbHelper.close();
		if (memoDataList.length() > 0) {
			try {
				JSONObject memoData = (JSONObject) memoDataList.get(0);
				return memoData.getString(KEY_RTF_ID);
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		} else
			return null;
	}

	/**
	 * Returns true when a row with this MEMO_ID exists. Index 1 of SELECT * is RTF_ID, but the
	 * value read is only used to count rows.
	 */
	public boolean isExistedByMemoId(int id) {
		try {
			JSONArray memoDataList = new JSONArray();
			database = dbHelper.getReadableDatabase();
			String query;
			query = "SELECT * FROM " + tableName + " WHERE " + KEY_MEMO_ID + " = " + id;

			Cursor cursor = database.rawQuery(query, null);
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				JSONObject memoData = new JSONObject();
				try {
					memoData.put(KEY_MEMO_ID, cursor.getString(1));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				memoDataList.put(memoData);
				cursor.moveToNext();
			}
			cursor.close();
			dbHelper.close();
			if (memoDataList.length() > 0) {
				Log.d(Constants.DB_NAME, "exist check : EXISTED / " + query);
				return true;
			} else {
				return false;
			}
		} catch (SQLiteException e) {
			return false;
		} catch (IllegalStateException e) {
			return false;
		}
	}

	/**
	 * Copies every column of the cursor's current row into a JSONObject keyed by the KEY_
	 * constants; the cursor position is not moved. A String column that is SQL NULL leaves its key
	 * absent, because org.json removes a mapping when put is given null. If a JSONException or
	 * IllegalStateException occurs, the fields copied so far are returned.
	 */
	private JSONObject cursorToJson(Cursor cur) {
		if (cur == null)
			return new JSONObject();
		JSONObject memoData = new JSONObject();

		try {
			int memoVer = cur.getInt(cur.getColumnIndexOrThrow(KEY_MEMO_VER));

			memoData.put(KEY_MEMO_ID, cur.getInt(cur.getColumnIndexOrThrow(KEY_MEMO_ID)));
			memoData.put(KEY_RTF_ID, cur.getString(cur.getColumnIndexOrThrow(KEY_RTF_ID)));
			memoData.put(KEY_RTF_EXTEND, cur.getString(cur.getColumnIndexOrThrow(KEY_RTF_EXTEND)));
			memoData.put(KEY_FOLDER_ID, cur.getInt(cur.getColumnIndexOrThrow(KEY_FOLDER_ID)));
			memoData.put(KEY_IS_SYNC, cur.getInt(cur.getColumnIndexOrThrow(KEY_IS_SYNC)));
			memoData.put(KEY_MEMO_VER, memoVer);
			memoData.put(KEY_VIEW_STYLE, cur.getInt(cur.getColumnIndexOrThrow(KEY_VIEW_STYLE)));
			memoData.put(KEY_RC_WINDOW, cur.getString(cur.getColumnIndexOrThrow(KEY_RC_WINDOW)));
			memoData.put(KEY_COL_TYPE, cur.getInt(cur.getColumnIndexOrThrow(KEY_COL_TYPE)));
			memoData.put(KEY_BK_COLOR, cur.getInt(cur.getColumnIndexOrThrow(KEY_BK_COLOR)));
			memoData.put(KEY_TITLE_COLOR, cur.getInt(cur.getColumnIndexOrThrow(KEY_TITLE_COLOR)));
			memoData.put(KEY_EXTEND, cur.getInt(cur.getColumnIndexOrThrow(KEY_EXTEND)));
			memoData.put(KEY_EXTEND_SIZE, cur.getString(cur.getColumnIndexOrThrow(KEY_EXTEND_SIZE)));
			memoData.put(KEY_Z_POSITION, cur.getInt(cur.getColumnIndexOrThrow(KEY_Z_POSITION)));
			memoData.put(KEY_RTF_NAME, cur.getString(cur.getColumnIndexOrThrow(KEY_RTF_NAME)));
			memoData.put(KEY_FIRST_VISIBLE_LINE, cur.getInt(cur.getColumnIndexOrThrow(KEY_FIRST_VISIBLE_LINE)));
			memoData.put(KEY_TITLE, cur.getString(cur.getColumnIndexOrThrow(KEY_TITLE)));
			memoData.put(KEY_UPDATE_DATE, cur.getString(cur.getColumnIndexOrThrow(KEY_UPDATE_DATE)));
			memoData.put(KEY_AUTO_HEIGHT, cur.getString(cur.getColumnIndexOrThrow(KEY_AUTO_HEIGHT)));
			memoData.put(KEY_MEMO_LEVEL, cur.getString(cur.getColumnIndexOrThrow(KEY_MEMO_LEVEL)));
			memoData.put(KEY_LOCK_MOVE, cur.getString(cur.getColumnIndexOrThrow(KEY_LOCK_MOVE)));
			memoData.put(KEY_READ_ONLY, cur.getString(cur.getColumnIndexOrThrow(KEY_READ_ONLY)));
			memoData.put(KEY_TITLE_FONT, cur.getString(cur.getColumnIndexOrThrow(KEY_TITLE_FONT)));
			memoData.put(KEY_UPDATE_TIME, cur.getLong(cur.getColumnIndexOrThrow(KEY_UPDATE_TIME)));
			memoData.put(KEY_RESERVED01, cur.getString(cur.getColumnIndexOrThrow(KEY_RESERVED01)));
			memoData.put(KEY_RESERVE02, cur.getInt(cur.getColumnIndexOrThrow(KEY_RESERVE02)));
			memoData.put(KEY_MEMO_TYPE, cur.getString(cur.getColumnIndexOrThrow(KEY_MEMO_TYPE)));
			memoData.put(KEY_TIMEMEMO_ALERT_TYPE, cur.getString(cur.getColumnIndexOrThrow(KEY_TIMEMEMO_ALERT_TYPE)));
			memoData.put(KEY_RESERVED04, cur.getInt(cur.getColumnIndexOrThrow(KEY_RESERVED04)));
			memoData.put(KEY_BINARYDATA, cur.getString(cur.getColumnIndexOrThrow(KEY_BINARYDATA)));
			memoData.put(KEY_MEMO_COLOR, cur.getInt(cur.getColumnIndexOrThrow(KEY_MEMO_COLOR)));
			memoData.put(KEY_TIME_MEMO_START, cur.getLong(cur.getColumnIndexOrThrow(KEY_TIME_MEMO_START)));
			memoData.put(KEY_TIME_MEMO_END, cur.getLong(cur.getColumnIndexOrThrow(KEY_TIME_MEMO_END)));
			memoData.put(KEY_VISIBLE, cur.getInt(cur.getColumnIndexOrThrow(KEY_VISIBLE)));
			// Rows at or above Constants.MEMO_VER carry their own timestamp, sync, reserve and
			// index columns. Older rows are presented as current: MEMO_VER is overwritten with
			// Constants.MEMO_VER, both MEMO_TS and MEMO_UPDATE_TS are taken from UPDATE_TIME, and
			// the remaining three fields are set to 0. The stored row itself is not changed.
			if (memoVer >= Constants.MEMO_VER) {
				memoData.put(KEY_MEMO_TS, cur.getLong(cur.getColumnIndexOrThrow(KEY_MEMO_TS)));
				memoData.put(KEY_MEMO_UPDATE_TS, cur.getLong(cur.getColumnIndexOrThrow(KEY_MEMO_UPDATE_TS)));
				memoData.put(KEY_BYTE_SYNC, cur.getString(cur.getColumnIndexOrThrow(KEY_BYTE_SYNC)));
				memoData.put(KEY_BYTE_RESERVE, cur.getString(cur.getColumnIndexOrThrow(KEY_BYTE_RESERVE)));
				memoData.put(KEY_MEMO_INDEX, cur.getInt(cur.getColumnIndexOrThrow(KEY_MEMO_INDEX)));
			} else {
				memoData.put(KEY_MEMO_VER, Constants.MEMO_VER);
				memoData.put(KEY_MEMO_TS, cur.getLong(cur.getColumnIndexOrThrow(KEY_UPDATE_TIME)));
				memoData.put(KEY_MEMO_UPDATE_TS, cur.getLong(cur.getColumnIndexOrThrow(KEY_UPDATE_TIME)));
				memoData.put(KEY_BYTE_SYNC, 0);
				memoData.put(KEY_BYTE_RESERVE, 0);
				memoData.put(KEY_MEMO_INDEX, 0);
			}
		} catch (JSONException e) {
			Log.exception(e);
		} catch (IllegalStateException e) {
			Log.exception(e);
		}

		return memoData;
	}

	/**
	 * TIME_MEMO_START is stamped with the current wall-clock time in milliseconds, and md becomes
	 * TIME_MEMO_END. IS_SYNC is not changed here.
	 */
	public boolean setTimeMemo(int memoId, long md, String alertType) {
		try {
			database = dbHelper.getWritableDatabase();
			ContentValues contentValues = new ContentValues();
			contentValues.put(KEY_TIME_MEMO_START, new Date().getTime());
			contentValues.put(KEY_TIME_MEMO_END, md);
			contentValues.put(KEY_TIMEMEMO_ALERT_TYPE, alertType);
			database.update(tableName, contentValues, KEY_MEMO_ID + "=" + memoId, null);
			dbHelper.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Compares updateTime with the stored UPDATE_TIME of the first row having this RTF id. With
	 * isNewst true, it is true only when updateTime is more than 1,000,000 larger. With isNewst
	 * false, it is true only when it is more than 1,000,000 smaller. For example, updateTime
	 * 5,000,000 against a stored 3,500,000 gives a diff of 1,500,000, which is true for isNewst
	 * and false otherwise. Differences within ±1,000,000, in whatever units UPDATE_TIME holds,
	 * count as neither.
	 */
	public boolean isExistedLatestCheck(String rtfId, long updateTime, boolean isNewst) {
		JSONArray memoDataList = new JSONArray();
		database = dbHelper.getReadableDatabase();
		String query;
		query = "SELECT * FROM " + tableName + " WHERE " + KEY_RTF_ID + " = ?";

		Cursor cursor = database.rawQuery(query, new String[] { String.valueOf(rtfId) });
		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			JSONObject memoData = cursorToJson(cursor);
			memoDataList.put(memoData);
			cursor.moveToNext();
		}
		cursor.close();
		dbHelper.close();
		long dbTs = 0;
		try {
			// With no matching row, getJSONObject(0) throws a JSONException and the method returns
			// false. The long stored in the JSON is read back as a string and parsed.
			dbTs = Long.valueOf(memoDataList.getJSONObject(0).getString(KEY_UPDATE_TIME));
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}

		long diff = updateTime - dbTs;
		if (isNewst) {
			if (diff > 1000000)
				return true;
			else
				return false;
		} else {
			if (diff < -1000000L)
				return true;
			else
				return false;
		}
	}

	/**
	 * Writes readyFlag into IS_SYNC on every row; a null where clause matches all rows. Any
	 * exception is silently dropped.
	 */
	public void setSyncReadyAll(int readyFlag) {
		try {
			database = dbHelper.getWritableDatabase();
			ContentValues contentValues = new ContentValues();
			contentValues.put(KEY_IS_SYNC, readyFlag);
			database.update(tableName, contentValues, null, null);
			dbHelper.close();
		} catch (Exception e) {
		}
	}

	/**
	 * The row is chosen by the MEMO_ID inside values, so values must contain it. Every other key
	 * in values is written as given, and IS_SYNC is not touched unless the caller includes it.
	 */
	public boolean updateBinaryData(ContentValues values) {
		try {
			database = dbHelper.getWritableDatabase();
			database.update(tableName, values, KEY_MEMO_ID + "=" + values.getAsInteger(KEY_MEMO_ID), null);
			dbHelper.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Delegates to the full overload with isSync false, so every update made this way marks the
	 * memo as needing sync.
	 */
	public boolean updateBinaryData(int memoId, String title, String binaryData, int memoColor, int folderId,
			long timememoEndTime, long timeMemoTS, long updateTime, String strMemoLevel, String strTimeMemoAlatm,
			String memo_type, String rtfName) {
		return this.updateBinaryData(memoId, title, binaryData, memoColor, folderId, timememoEndTime, timeMemoTS,
				updateTime, strMemoLevel, strTimeMemoAlatm, memo_type, rtfName, false);
	}

	public boolean updateBinaryData(int memoId, String title, String binaryData, int memoColor, int folderId,
			long timememoEndTime, long memoTs, long updateTime, String strMemoLevel, String strTimeMemoAlatm,
			String memoType, String rtfName, boolean isSync) {
		// Arguments act as optional fields. A null String, -1 for memoColor, timememoEndTime,
		// memoTs or updateTime, and folderId of 0 or less each leave their columns unchanged.
		// IS_SYNC is always written.
		try {
			database = dbHelper.getWritableDatabase();
			ContentValues contentValues = new ContentValues();
			if (title != null)
				contentValues.put(KEY_TITLE, title);
			if (binaryData != null)
				contentValues.put(KEY_BINARYDATA, binaryData);
			// A single color value is written to all three color columns, so the title, background
			// and memo colors end up equal after this update.
			if (memoColor != -1) {
				contentValues.put(KEY_TITLE_COLOR, memoColor);
				contentValues.put(KEY_BK_COLOR, memoColor);
				contentValues.put(KEY_MEMO_COLOR, memoColor);
			}
			if (folderId > 0)
				contentValues.put(KEY_FOLDER_ID, folderId);
			// Setting an end time also restarts TIME_MEMO_START at the current time, the same as
			// setTimeMemo does.
			if (timememoEndTime != -1) {
				contentValues.put(KEY_TIME_MEMO_START, new Date().getTime());
				contentValues.put(KEY_TIME_MEMO_END, timememoEndTime);
			}
			if (strTimeMemoAlatm != null)
				contentValues.put(KEY_TIMEMEMO_ALERT_TYPE, strTimeMemoAlatm);
			if (strMemoLevel != null)
				contentValues.put(KEY_MEMO_LEVEL, strMemoLevel);
			if (memoType != null)
				contentValues.put(KEY_MEMO_TYPE, memoType);
			if (memoTs != -1)
				contentValues.put(KEY_MEMO_TS, memoTs);
			if (updateTime != -1)
				contentValues.put(KEY_UPDATE_TIME, updateTime);
			// This fallback runs after MEMO_TS was handled, so it feeds only MEMO_UPDATE_TS and
			// UPDATE_DATE. For example, memoTs -1 with updateTime 7000 writes UPDATE_TIME=7000,
			// MEMO_UPDATE_TS=7000, and the formatted date of 7000, and leaves MEMO_TS unchanged.
			// When both are -1, none of these columns change.
			if (memoTs == -1)
				memoTs = updateTime;
			if (memoTs != -1) {
				contentValues.put(KEY_MEMO_UPDATE_TS, memoTs);
				contentValues.put(KEY_UPDATE_DATE, TimeUtil.getDefaultTimeStamp(String.valueOf(memoTs)));
			}
			// The name is split on dots. For "abc.stf", RTF_ID becomes "abc" and RTF_EXTEND "stf",
			// and any further parts are ignored. A name with no dot makes rtf[1] throw; the catch
			// below turns that into false, and nothing is written.
			if (rtfName != null && !rtfName.isEmpty()) {
				String[] rtf = rtfName.split("\\.");
				contentValues.put(KEY_RTF_ID, rtf[0]);
				contentValues.put(KEY_RTF_EXTEND, rtf[1]);
				contentValues.put(KEY_RTF_NAME, rtfName);				
			}
			contentValues.put(this.KEY_IS_SYNC, isSync ? 1 : 0);
			database.update(tableName, contentValues, KEY_MEMO_ID + "=" + memoId, null);
			dbHelper.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
