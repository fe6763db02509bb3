/*
 * Holds the provider authority and the URI of the devicetoken table, which SqlCommon queries by
 * column.
 */
package com.sellania.paysdk.install;

import android.net.Uri;

public class MyUsers {

	public static final String AUTHORITY = "com.sellania.paysdk.install.MyContentProvider";

	/**
	 * devicetoken 表；MyContentProvider 的 insert/update 只接受以它结尾的 URI
	 */
	public static final class huanid {
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/devicetoken");
	}
}
