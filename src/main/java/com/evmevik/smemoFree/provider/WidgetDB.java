/*
 * Stores one row per home-screen widget in a local SQLite table, keyed by widget id and holding
 * its type, color index, alpha, memo id and font size. The inner helper creates the table. It
 * upgrades version 1 databases by adding the font size column and then cleaning up type-1 rows.
 * Each data method opens the database through the helper, runs one query, insert, update or
 * delete, and on success closes the helper again, so no connection stays open between calls.
 * Caught failures become a false or null result instead of an exception.
 */
package com.evmevik.smemoFree.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.SparseArray;

import com.evmevik.smemoFree.common.Constants;
import com.evmevik.smemoFree.data.WidgetItem;
import com.evmevik.smemoFree.data.WidgetType;
import com.evmevik.smemoFree.debug.Log;
import com.evmevik.smemoFree.util.WidgetUtil;

import java.util.Date;

public class WidgetDB {
	public static final String KEY_WIDGET_ID   = "WIDGET_ID";
	public static final String KEY_WIDGET_TYPE = "WIDGET_TYPE";
	public static final String KEY_WIDGET_COLOR = "WIDGET_COLOR";
	public static final String KEY_WIDGET_ALPHA = "WIDGET_ALPHA";
	public static final String KEY_WIDGET_MEMO = "WIDGET_MEMO";
	public static final String KEY_WIDGET_FONT_SIZE = "WIDGET_FONT_SIZE";

	private static final String TABLE_NAME   = "WIDGET_ELEMENT";
	private static final int    DATABASE_VERSION = 2;
	/**
	 * Column order here fixes the cursor indexes used below: 0 id, 1 type, 2 color, 3 alpha, 4
	 * memo, 5 font size. The id is the primary key, so each widget id has at most one row.
	 */
	private static final String CREATE_TABLE_SQL =
			"CREATE TABLE " + TABLE_NAME + " (" +
					KEY_WIDGET_ID + " integer PRIMARY KEY NOT NULL DEFAULT(1)," +
							KEY_WIDGET_TYPE + " text(16) NOT NULL," +
							KEY_WIDGET_COLOR + " integer NOT NULL DEFAULT(0)," +
							KEY_WIDGET_ALPHA + " integer NOT NULL DEFAULT(179)," +
							KEY_WIDGET_MEMO + " text(64) NOT NULL," +
							KEY_WIDGET_FONT_SIZE +" integer NOT NULL DEFAULT(0)" +
							");";

	private static final String DATABASE_NAME = Constants.WIDGET_DB_NAME;

	Context context;
	DatabaseHelper helper;
	/**
	 * Reassigned by every data method from the helper and only valid until that method closes the
	 * helper.
	 */
	SQLiteDatabase database;
	class DatabaseHelper extends SQLiteOpenHelper {
		Context context;

		public DatabaseHelper(Context context){
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			this.context = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_TABLE_SQL);
		}

		/**
		 * Runs when the stored version is below DATABASE_VERSION (2). On the version 1 path, ALTER
		 * appends the column last, so it lands at index 5 as getWidgetDataAll expects, and
		 * existing rows read 0. Any other old version loses all rows, because the table is dropped
		 * and recreated empty.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Version 1 tables get the font size column added instead of being dropped
			if(oldVersion <= 1){
				try {
					db.beginTransaction();
					db.execSQL("ALTER TABLE " + TABLE_NAME
							+ " ADD COLUMN " + KEY_WIDGET_FONT_SIZE
							+ " integer NOT NULL DEFAULT(0)");
					db.setTransactionSuccessful();
					// The cleanup runs before endTransaction, so its updates and deletes belong to
					// the same transaction as the ALTER.
					cleanupType1Widgets(db, context);
				} catch(IllegalStateException ex){
				} finally {
				    // The finally block ends the transaction on every path, including when ALTER
				    // throws an SQL error that the IllegalStateException catch does not handle.
				    db.endTransaction();
                }
			} else {
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
				onCreate(db);
			}
		}
	}

	public WidgetDB(Context context) {
		this.context = context;
		helper = new DatabaseHelper(context);
	}

	/**
	 * Resets color and alpha of type-1 widgets that still exist and deletes the rows of the others.
	 *
	 * @param db
	 * @param context
	 * @return True if all widget cleaned up successfully, otherwise, false
	 */
	private boolean cleanupType1Widgets(SQLiteDatabase db, Context context){
		// Any exception stops the loop at that row and makes the method return false.
		try {
			// Reads through the db handle passed in by onUpgrade, so the work joins the open
			// upgrade transaction.
			Cursor cursor = db.rawQuery("SELECT * FROM "+TABLE_NAME, null);
			for(cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()){
				if(cursor.getString(1).equals(WidgetType.WIDGET_TYPE1.toString())){
					int widgetId = cursor.getInt(0);
					if(WidgetUtil.isExistType1Widget(context, widgetId)){
						ContentValues values = new ContentValues();
						// A surviving type-1 widget is forced to color index 2 and fully opaque
						// alpha 255, instead of the column default of 179.
						values.put(KEY_WIDGET_COLOR, 2);
						values.put(KEY_WIDGET_ALPHA, 255);
						db.update(TABLE_NAME, values, KEY_WIDGET_ID+"="+widgetId, null);
					} else {
						// Rows whose type-1 widget WidgetUtil no longer finds are deleted
						// outright.
						db.delete(TABLE_NAME, KEY_WIDGET_ID+"="+widgetId, null);
					}
				}
			}
			cursor.close();

			return true;
		}
		catch (Exception e) {return false;}
	}

	public boolean updateData(WidgetItem item){
		return updateData(item.getWidgetId(),
				item.getWidgetType(),
				item.getColorIndex(),
				item.getAlpha(),
				item.getMemoRTFid(), item.getFontSize());
	}

	/**
	 * Overwrites every column except the id in the row whose id equals widgetId. The result is
	 * true whenever no exception is thrown, even if no row matched and nothing changed.
	 */
	public boolean updateData(int widgetId,
			WidgetType widgetType,
			int colorIndex,
			int alpha,
			String rtfId, int fontSize){
		try {
			database = helper.getWritableDatabase();

			Date dt = new Date();
			ContentValues values = new ContentValues();
			values.put(KEY_WIDGET_TYPE, widgetType.toString());
			values.put(KEY_WIDGET_COLOR, colorIndex);
			values.put(KEY_WIDGET_ALPHA, alpha);
			values.put(KEY_WIDGET_MEMO, rtfId);
			values.put(KEY_WIDGET_FONT_SIZE, fontSize);
			int ret = database.update(TABLE_NAME, values, KEY_WIDGET_ID+"="+widgetId, null);
			helper.close();

			Log.d("updateData::_widgetId::"+widgetId
					+" / _widgetType : "+widgetType
					+" / _widgetColor : "+colorIndex
					+" / _widgetAlpha : "+alpha
					+" / _memoRTFId : "+rtfId);

			return true;
		}
		catch (Exception e) {
			return false;
		}
	}

	public boolean createData(WidgetItem item){
		return createData(item.getWidgetId(),
				item.getWidgetType(),
				item.getColorIndex(),
				item.getAlpha(),
				item.getMemoRTFid(), item.getFontSize());
	}

	/**
	 * Inserts a new row with the given id. SQLiteDatabase.insert returns -1 instead of throwing on
	 * a constraint failure, so a duplicate widgetId or a null rtfId (memo is NOT NULL) gives
	 * false. A null widgetType throws at toString and is caught, which also gives false.
	 */
	public boolean createData(int widgetId,
			WidgetType widgetType,
			int colorIndex,
			int alpha,
			String rtfId, int fontSize){
		try {
			ContentValues values = new ContentValues();
			values.put(KEY_WIDGET_ID, widgetId);
			values.put(KEY_WIDGET_TYPE, widgetType.toString());
			values.put(KEY_WIDGET_COLOR, colorIndex);
			values.put(KEY_WIDGET_ALPHA, alpha);
			values.put(KEY_WIDGET_MEMO, rtfId);
			values.put(KEY_WIDGET_FONT_SIZE, fontSize);

			database = helper.getWritableDatabase();
			long ret = database.insert(TABLE_NAME, null, values);
			helper.close();

			Log.d("createData::SAVE :: "+ret
					+ ", _widgetType:"+widgetType
					+" / _widgetColor : "+colorIndex
					+" / _widgetAlpha : "+alpha
					+" / _memoRTFId : "+rtfId);

			return ret != -1;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Loads every row ordered by ascending widget id, so SparseArray.append, which is cheapest for
	 * increasing keys, keeps the array sorted. An empty table yields an empty array, while an
	 * SQLiteException yields null, so callers must handle both.
	 */
	public SparseArray<WidgetItem> getWidgetDataAll(){
		try {
			database = helper.getReadableDatabase();
			Cursor cursor = database.rawQuery("SELECT * FROM "+TABLE_NAME+" ORDER BY "+KEY_WIDGET_ID+" ASC", null);
			cursor.moveToFirst();
			SparseArray<WidgetItem> widgetList = new SparseArray<WidgetItem>();
			Log.d("results::"+cursor.getCount()+", "+cursor);
			while (!cursor.isAfterLast()) {
				WidgetItem item = new WidgetItem(cursor.getInt(0), cursor.getString(1));
				item.setColorIndex(cursor.getInt(2));
				item.setAlpha(cursor.getInt(3));
				item.setMemoRTFid(cursor.getString(4));
				item.setFontSize(cursor.getInt(5));

				Log.d("getWidgetDataAll:: "+widgetList.size()
						+ "::"+item.getWidgetId()
						+ ", _widgetType:"+item.getWidgetType()
						+" / _widgetColor : "+item.getColorIndex()
						+" / _widgetAlpha : "+item.getAlpha()
						+" / _memoRTFId : "+item.getMemoRTFid()
						+" / _fontSize : "+item.getFontSize());

				widgetList.append(item.getWidgetId(), item);
				cursor.moveToNext();
			}
			Log.d("widgetList::widgetList::"+widgetList.size()+", "+widgetList);

			cursor.close();
			helper.close();

			return widgetList;
		} catch (SQLiteException e) {
			return null;
		}
	}

	/**
	 * Counts matching rows. Because the id is the primary key, the count is 0 or 1; for example,
	 * widgetId 42 with a stored row gives 1 and true. An SQLiteException also gives false, so
	 * false does not prove that the row is absent.
	 */
	public boolean isExistWidgetId(int widgetId) {
		try {
			database = helper.getReadableDatabase();
			String query = "SELECT * FROM "+TABLE_NAME + " WHERE "+KEY_WIDGET_ID+" = "+widgetId;
			Cursor cursor = database.rawQuery(query, null);
			int count = 0;
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				count++;
				cursor.moveToNext();
			}
			cursor.close();
			helper.close();

			return count > 0? true : false;
		} catch (SQLiteException e) {
			return false;
		}
	}

	/**
	 * A null where clause deletes every row but keeps the table.
	 */
	public boolean removeAll(){
		try {
			database = helper.getWritableDatabase();
			database.delete(TABLE_NAME, null, null);
			helper.close();
		}
		catch (Exception e) {return false;}
		return true;
	}

	/**
	 * Deleting an id that has no row still returns true.
	 */
	public boolean removeData(int widgetId) {
		try {
			database = helper.getWritableDatabase();
			database.delete(TABLE_NAME, KEY_WIDGET_ID+"="+widgetId, null);
			helper.close();
		}
		catch (Exception e) {return false;}
		return true;
	}

	/**
	 * Sets the memo column to an empty string in each row where it is not already empty, and keeps
	 * the widget rows themselves.
	 */
	public boolean resetAllRTFID() {
		try {
			database = helper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(KEY_WIDGET_MEMO, "");

			database.update(TABLE_NAME, values, KEY_WIDGET_MEMO+"!=''", null);
			database = helper.getWritableDatabase();
			helper.close();
		}
		catch (Exception e) {e.printStackTrace();return false;}
		return true;
	}

	/**
	 * Works like resetAllRTFID but only on rows whose memo equals rtfId. The value is passed as a
	 * bound argument so its text is not parsed as SQL, and several widgets sharing that id are all
	 * cleared.
	 */
	public boolean resetRTFID(String rtfId) {
		try {
			database = helper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(KEY_WIDGET_MEMO, "");

			database.update(TABLE_NAME, values, KEY_WIDGET_MEMO+"=?", new String[]{rtfId});
			database = helper.getWritableDatabase();
			helper.close();
		}
		catch (Exception e) {return false;}
		return true;
	}

}
