/*
 * Drives the whole SDK through the Start harness: it boots the SDK, binds the main service as a
 * merchant would, and presses remote keys on the screens. Order-state and account queries are
 * checked both as direct return values and through their callbacks. The update dialog is checked
 * at the start of a pay or recharge when AppStoreStub publishes a newer version, for installing,
 * ignoring and closing a mandatory update. The user-action report intents sent while a payment
 * opens are also checked against the device fields.
 */
package tv.huan.sdk.pay2.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ProgressBar;

import tv.huan.sdk.pay2.R;
import tv.huan.sdk.pay2.Start;
import tv.huan.sdk.pay2.aidl.RomoteInterface;
import tv.huan.sdk.pay2.stub.AppStoreStub;
import tv.huan.sdk.pay2.view.ChannelMainActivity;

/**
 * Job 13: order state and account queries; job 14: the update dialog at the start of a payment;
 * job 15: user-action reports. (Job 16, the device identity, is DeviceIdentityTest.)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QueriesJobsTest {

	@After
	public void tearDown() {
		// the store's version is the installed one again, so later payments in this sandbox see no update
		AppStoreStub.publish("tv.huan.sdk.pay2", 1, "1.0", new byte[] { 1 });
	}

	@Test
	public void orderStateAndAccountAnswerInBothForms() throws Exception {
		Start.boot();
		RomoteInterface merchant = Start.bindMainService();
		// Replacing A0001 with J13 gives the order its own appSerialNo, so payOrderState can look
		// it up below.
		merchant.pay(Start.payCallback(), "t13", Start.SAMPLE_PAY.replace("A0001", "J13"));
		// The channel screen shows only after the order exists, so waiting for it (up to 15 s)
		// makes sure the query has an order to find.
		assertTrue(Start.settleUntil(ChannelMainActivity.class, 15000) instanceof ChannelMainActivity);

		String state = merchant.payOrderState("appSerialNo=J13");
		// A created but unpaid order answers queryCode 04, and its orderNum is HO followed by
		// digits.
		assertTrue(state, state.matches("orderNum=HO\\d+&queryCode=04"));
		// an empty parameter names no order
		assertEquals("orderNum=&queryCode=05", merchant.payOrderState(""));
		// with an empty parameter the account is this TV's (DeviceInfo huanID)
		String account = merchant.userAccount("");
		// The balance pattern accepts either a whole number or a decimal.
		assertTrue(account, account.matches("huanID=10001&accountBalance=\\d+(\\.\\d+)?&rmbToHuan=1"));

		// The callback forms report through Start.callbacks after settle; the order-state callback
		// must carry exactly the string that the direct call returned, and for an explicit
		// accountID that ID becomes the huanID.
		merchant.payOrderStateCallBack(Start.payOrderStateCallback(), "s13", "appSerialNo=J13");
		merchant.userAccountCallBack(Start.userAccountCallback(), "u13", "validateType=UA00&accountID=job13");
		Start.settle(1500);
		assertTrue(Start.callbacks.contains("payOrderState 1 " + state));
		assertTrue(Start.callbacks.toString(), Start.callbacks.contains("userAccount 1 huanID=job13&accountBalance=0&rmbToHuan=1"));
	}

	@Test
	public void upgradeDownloadsTheNewerVersionAndOpensTheInstaller() throws Exception {
		Start.boot();
		// Version code 2 is newer than the version 1 that tearDown restores, so the pay or
		// recharge opens the update dialog.
		AppStoreStub.publish("tv.huan.sdk.pay2", 2, "2.0", new byte[20000]);
		Start.bindMainService().recharge(Start.rechargeCallback(), "t14", Start.SAMPLE_RECHARGE);
		Start.settle(2000);
		assertTrue(Start.texts(), Start.texts().contains("[dialog] | 发现新版本 | 新版本 2.0"));
		// ENTER picks the focused, default button, which starts the download.
		Start.key("ENTER");
		// the installer is another app's screen: looked at before Start.settle would take it
		Intent install = null;
		// Polls up to 100 times at 50 ms, about 5 s; peekNextStartedActivity leaves the intent in
		// the queue, whereas getNextStartedActivity would remove it.
		for (int i = 0; i < 100 && install == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			install = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		}
		assertNotNull(install);
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The progress bar ends at 100 once the whole 20000-byte file has been fetched.
		assertEquals(100, ((ProgressBar) ShadowDialog.getLatestDialog().findViewById(R.id.layout_id_update_dialog_progressbar)).getProgress());
		// The merchant's recharge callback gets exactly one result, code 3, which names the
		// update.
		assertEquals("[recharge 3 update huanPay]", Start.callbacks.toString());
	}

	@Test
	public void ignoredVersionIsSavedAndTheRechargeGoesOn() throws Exception {
		Start.boot();
		AppStoreStub.publish("tv.huan.sdk.pay2", 2, "2.0", new byte[] { 1 });
		Start.bindMainService().recharge(Start.rechargeCallback(), "t14b", "appPayKey=k&signType=md5n");
		Start.settle(2000);
		// DPAD_RIGHT moves the focus to the dialog's second button, the ignore choice, and ENTER
		// picks it.
		Start.key("DPAD_RIGHT");
		Start.key("ENTER");
		Start.settle(1000);
		// the amount screen, with the dialog gone
		assertTrue(Start.texts(), Start.texts().startsWith("欢币充值 | 请输入充值金额（元）："));
		assertNull(Start.dialog());
		// The ignored version code, "2", is stored in the update_info preferences under the
		// package name.
		assertEquals("2", RuntimeEnvironment.getApplication().getSharedPreferences("update_info", Context.MODE_PRIVATE)
				.getString("tv.huan.sdk.pay2", ""));
	}

	@Test
	public void closingAMandatoryUpgradeEndsThePayment() throws Exception {
		Start.boot();
		// With the extra argument the dialog offers only upgrading or closing the payment, as the
		// next assertion checks.
		AppStoreStub.publish("tv.huan.sdk.pay2", 2, "2.0", new byte[] { 1 }, "200");
		Start.bindMainService().pay(Start.payCallback(), "t14c", Start.SAMPLE_PAY);
		Start.settle(2000);
		assertTrue(Start.texts(), Start.texts().contains("立即升级 | 关闭支付"));
		Start.key("DPAD_RIGHT");
		Start.key("ENTER");
		Start.settle(1500);
		// Closing leaves no activity on top and the dialog no longer showing.
		assertNull(Start.top());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void reportsLeaveAsStatisticsServiceIntentsWithTheDeviceFields() throws Exception {
		Start.boot();
		Start.bindMainService().pay(Start.payCallback(), "t15", Start.SAMPLE_PAY);
		assertTrue(Start.settleUntil(ChannelMainActivity.class, 15000) instanceof ChannelMainActivity);
		List<String> data = new ArrayList<String>();
		Intent report;
		// Drains every started service intent; each one must be a report carrying the device
		// fields, and the data strings are kept in the order they were sent.
		while ((report = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			assertEquals("com.htv.usractionmanager.UsrActionService_payment", report.getAction());
			assertEquals("com.htv.usractionmanager", report.getPackage());
			assertEquals("TV0001", report.getStringExtra("deviceid"));
			assertEquals("TV-MODEL", report.getStringExtra("clienttype"));
			assertEquals("TCL", report.getStringExtra("source"));
			data.add(report.getStringExtra("data"));
		}
		// The first report is the payment status; the second is an operation carrying the merchant
		// key, the product name and an order number starting with HO.
		assertTrue(data.toString(), data.get(0).startsWith("paymentstatus,{"));
		assertTrue(data.toString(), data.get(1).startsWith("operation,{merchantkey,高清电影,HO"));
	}
}
