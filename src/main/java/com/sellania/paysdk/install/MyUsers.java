package com.sellania.paysdk.install;

import android.net.Uri;

public class MyUsers {

	public static final String AUTHORITY = "com.sellania.paysdk.install.MyContentProvider";

	/**
	 * devicetoken 表；MyContentProvider 的 insert/update 以 URI 的最后一段作为表名
	 */
	public static final class huanid {
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/devicetoken");
	}
}
