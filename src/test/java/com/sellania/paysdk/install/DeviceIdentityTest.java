/*
 * Robolectric tests that write identity rows through the content provider at
 * MyUsers.huanid.CONTENT_URI. After each insert, update or delete, they call
 * DeviceInfo.getInstance again to see what it now reports. Each test also queries or changes the
 * provider directly to check row counts and stored values.
 */
package com.sellania.paysdk.install;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.huan.sdk.pay2.server.DeviceInfo;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdentityTest {

	private Context context = RuntimeEnvironment.getApplication();
	private ContentResolver resolver = context.getContentResolver();

	/**
	 * The dum column is built from the id, so "10086" gives "DN-10086", which the first test
	 * expects as termUnitNo.
	 */
	private void insert(String huanid, String token) {
		ContentValues values = new ContentValues();
		values.put("activeflag", "1");
		values.put("dum", "DN-" + huanid);
		values.put("devicemodel", "TV-A1");
		values.put("token", token);
		values.put("huanid", huanid);
		resolver.insert(MyUsers.huanid.CONTENT_URI, values);
	}

	@Test
	public void insertedRowIsTheDeviceIdentity() {
		insert("10086", "tok-1");

		// Called fresh after the change, so the values reflect the provider's current rows.
		DeviceInfo info = DeviceInfo.getInstance(context);
		assertEquals("10086", info.huanID);
		assertEquals("tok-1", info.token);
		assertEquals("DN-10086", info.termUnitNo);
		assertEquals("TV-A1", info.termUnitParam);
		// This value is not in the inserted row, so the expected "TCL" comes from DeviceInfo
		// itself.
		assertEquals("TCL", info.TM);

		Cursor c = resolver.query(MyUsers.huanid.CONTENT_URI, new String[] { "token" }, "huanid=?", new String[] { "10086" }, null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("tok-1", c.getString(0));
		c.close();
	}

	@Test
	public void updateChangesOnlyTheSelectedRow() {
		insert("10086", "tok-1");
		ContentValues values = new ContentValues();
		values.put("token", "tok-2");

		// The update count must be exactly 1, so only the row matching the selection changes.
		assertEquals(1, resolver.update(MyUsers.huanid.CONTENT_URI, values, "huanid=?", new String[] { "10086" }));
		assertEquals("tok-2", DeviceInfo.getInstance(context).token);
		Cursor c = resolver.query(MyUsers.huanid.CONTENT_URI, new String[] { "token" }, "huanid=?", new String[] { "000" }, null);
		c.moveToFirst();
		assertEquals("000", c.getString(0));
		c.close();
	}

	@Test
	public void deletedIdentityIsNoLongerReported() {
		insert("10086", "tok-1");
		assertEquals("10086", DeviceInfo.getInstance(context).huanID);

		// Pins what DeviceInfo reports once rows go away: "000" after deleting by huanid, then ""
		// after a delete with no selection.
		assertEquals(1, resolver.delete(MyUsers.huanid.CONTENT_URI, "huanid=?", new String[] { "10086" }));
		assertEquals("000", DeviceInfo.getInstance(context).huanID);

		assertEquals(1, resolver.delete(MyUsers.huanid.CONTENT_URI, null, null));
		assertEquals("", DeviceInfo.getInstance(context).huanID);
	}
}
