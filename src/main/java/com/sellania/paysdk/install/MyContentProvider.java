/*
 * Serves a single SQLite table of device token fields through the ContentProvider interface. The
 * helper creates the table with ten text columns and one seeded row. On any version change it
 * drops and recreates the table, losing stored rows. insert and update accept only URIs whose last
 * path segment is the table name, while query and delete use the table whatever the URI.
 */
package com.sellania.paysdk.install;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

public class MyContentProvider extends ContentProvider {

	private static final String TABLE_NAME = "devicetoken";//表名
	private static final String TAG = "MyContentProvider";
	/**
	 * Static and reassigned by each write call, so all instances share whichever database handle
	 * was opened last.
	 */
	private static SQLiteDatabase sqlDB;
	private DatabaseHelper dbHelper;

	private static final String DATABASE_NAME = "MyUsers.db";//数据库
	private static final int DATABASE_VERSION = 1;


	private static class DatabaseHelper extends SQLiteOpenHelper{
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}
		@Override
		public void onCreate(SQLiteDatabase db) {

			db.execSQL("Create table "+TABLE_NAME+"(activeflag text,deviceid text,dum text,devicemodel text,activekey text,didtoken text,token text,huanid text,license_type text,license_data text"+");");

			// Seeds one row so that readers find a row before anything has been inserted.
			db.execSQL("insert into devicetoken values('0','000','000','000','000','000','000','000','000','000');");
			Log.i("我进入创建数据库的过程中", "HAH ");

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME);
			onCreate(db);

		}
	}
	public boolean onCreate() {
		dbHelper = new DatabaseHelper(getContext());
		// Always true, since the helper was just constructed; the database itself opens on the
		// first call that needs it.
		return dbHelper != null;
	}
	public int delete(Uri uri, String selection, String[] selectionArgs) {

		sqlDB = dbHelper.getWritableDatabase();
		return sqlDB.delete(TABLE_NAME, selection, selectionArgs);
	}

	public String getType(Uri uri) {

		return null;
	}
	public Uri insert(Uri uri, ContentValues values) {
		String suri =uri.toString();
		suri=suri.substring(suri.lastIndexOf("/")+1);
		Log.i("suri", suri);
		if (!TABLE_NAME.equals(suri))//只有 devicetoken 一张表
			throw new IllegalArgumentException("Unknown URI " + uri);

		sqlDB = dbHelper.getWritableDatabase();
		// insert returns -1 on failure, which fails the check below and leads to the SQLException.
		long rowId = sqlDB.insert(TABLE_NAME, "", values);
		if (rowId > 0) {
			// The row URI is built on MyUsers.huanid.CONTENT_URI, not on the caller's URI, and
			// observers of that row URI are notified.
			Uri rowUri = ContentUris.appendId(MyUsers.huanid.CONTENT_URI.buildUpon(), rowId).build();

			getContext().getContentResolver().notifyChange(rowUri, null);
			return rowUri;
		}

		throw new SQLException("Failed to insert row into " + uri);
	}
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		qb.setTables(TABLE_NAME);

		Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);

		// Registering the request URI lets this cursor learn of changes notified on it.
		c.setNotificationUri(getContext().getContentResolver(), uri);

		return c;
	}
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		String suri =uri.toString();

		suri=suri.substring(suri.lastIndexOf("/")+1);
		if (!TABLE_NAME.equals(suri))
			throw new IllegalArgumentException("Unknown URI " + uri);
		sqlDB = dbHelper.getWritableDatabase();

		return sqlDB.update(TABLE_NAME, values, selection, selectionArgs);
	}
}
