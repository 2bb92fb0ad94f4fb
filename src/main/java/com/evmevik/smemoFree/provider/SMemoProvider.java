/*
 * Exposes a single SQLite table of user records (email, nickname, password, phone number) through
 * a ContentProvider addressed by AUTHORITY. Each operation maps the URI's first path segment to
 * the table through getTable, rejects any other name, then runs on the helper's writable database.
 * Inserts, updates and deletes that change rows notify observers of the URI, and query registers
 * its cursor on that URI so those observers are refreshed.
 */
package com.evmevik.smemoFree.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class SMemoProvider extends ContentProvider {

	private static final String DATABASE_NAME = "SMemo.db";
	/**
	 * Raising this version makes onUpgrade drop and recreate userinfo, losing the stored rows.
	 */
	private static final int DATABASE_VERSION = 2;
	static final String AUTHORITY = "com.evmevik.smemoFree.data.Provider";

	// UserInfoTable
	private static final String USER_INFO_TABLE = "userinfo";

	// User Info데이터 베이스 구분 키
	public static final String KEY_USER_INFO_EMAIL = "email";
	public static final String KEY_USER_INFO_NICKNAME = "nickname";
	public static final String KEY_USER_INFO_PASSWORD = "password";
	public static final String KEY_USER_INFO_PHONENUMBER = "phonenumber";

	/**
	 * email is the primary key, so a second insert with the same email fails and insert returns
	 * null.
	 */
	private static final String CREATE_USER_INFO_TABLE = "CREATE TABLE "
			+ USER_INFO_TABLE + " ("
			+ KEY_USER_INFO_EMAIL + " TEXT PRIMARY KEY, "
			+ KEY_USER_INFO_NICKNAME + " TEXT NOT NULL,"
			+ KEY_USER_INFO_PASSWORD + " TEXT NOT NULL,"
			+ KEY_USER_INFO_PHONENUMBER+ " TEXT NOT NULL"
			+ ");";

	// 테이블명과 uri 매칭
	public static final Uri CONTENT_USER_INFO_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + USER_INFO_TABLE);

	private SQLiteOpenHelper dbHelper;

	// 컬럼 색인
	public static final int COLUMN_USER_INFO_EMAIL = 0;
	/**
	 * Positions match the column order in CREATE_USER_INFO_TABLE, which holds for cursors queried
	 * with a null projection.
	 */
	public static final int COLUMN_USER_INFO_NICKNAME = 1;
	public static final int COLUMN_USER_INFO_PASSWORD = 2;
	public static final int COLUMN_USER_INFO_PHONENUMBER = 3;

	

	private class UserInfoDbHelper extends SQLiteOpenHelper {

		private Context context;

		UserInfoDbHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			this.context = context;
		}

		// 테이블 생성
		private void createTable(SQLiteDatabase db) {
			db.execSQL(CREATE_USER_INFO_TABLE);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			createTable(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			if (newVersion > oldVersion) {
				db.execSQL("DROP TABLE IF EXISTS " + USER_INFO_TABLE);
				createTable(db);
			}
		}

	}

	private String getTable(Uri uri) {
		String table = uri.getPathSegments().get(0);
		if (!USER_INFO_TABLE.equals(table))
			throw new IllegalArgumentException("Unknown URI " + uri);
		return table;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = dbHelper.getWritableDatabase().delete(
				getTable(uri), selection, selectionArgs);
		if (count > 0)
			getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// uri의 첫 번째 경로를 통해 테이블 선택
		long id = dbHelper.getWritableDatabase().insert(
				getTable(uri), null, values);

		// SQLiteDatabase.insert returns -1 on failure, so an id of 0 or less means no row was
		// added; nothing is notified and null is returned.
		if (id <= 0)
			return null;

		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public boolean onCreate() {
		dbHelper = new UserInfoDbHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		String table = getTable(uri);

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(table);
		
		// Reads go through the writable database, whose first access creates or upgrades the file
		// through the helper.
		Cursor c = qb.query(dbHelper.getWritableDatabase(),
				projection, selection, selectionArgs, null, null, sortOrder);
		
		// 등록된 어댑터의 갱신을 위한 처리
		if (c != null) {
			c.setNotificationUri(getContext().getContentResolver(), uri);
		}

		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int count = dbHelper.getWritableDatabase().update(
				getTable(uri), values, selection, selectionArgs);
		if (count > 0)
			getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

}
