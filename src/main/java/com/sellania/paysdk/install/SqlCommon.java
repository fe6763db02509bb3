/*
 * Each public getter passes one column name to getColumn. getColumn asks the provider for only
 * that column and returns the value from the newest row, or null.
 */
package com.sellania.paysdk.install;

import android.content.ContentResolver;
import android.database.Cursor;

/**
 * 读取 MyContentProvider 的 devicetoken 表，取最新插入的一行
 */
public class SqlCommon {

	public String getDum(ContentResolver resolver) {
		return getColumn(resolver, "dum");
	}

	public String getActiveKey(ContentResolver resolver) {
		return getColumn(resolver, "activekey");
	}

	public String getDidtoken(ContentResolver resolver) {
		return getColumn(resolver, "didtoken");
	}

	public String getToken(ContentResolver resolver) {
		return getColumn(resolver, "token");
	}

	public String getHuanid(ContentResolver resolver) {
		return getColumn(resolver, "huanid");
	}

	public String getDeviceModel(ContentResolver resolver) {
		return getColumn(resolver, "devicemodel");
	}

	private String getColumn(ContentResolver resolver, String column) {
		String value = null;
		// No selection is given, so every row matches. Sorting by rowid descending puts the most
		// recently inserted row first.
		Cursor cursor = resolver.query(MyUsers.huanid.CONTENT_URI, new String[] { column }, null, null, "rowid desc");
		// A null cursor and an empty table both leave value null. The cursor is closed whenever
		// one was returned.
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				value = cursor.getString(0);
			}
			cursor.close();
		}
		return value;
	}
}
