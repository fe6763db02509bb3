package tv.huan.sdk.pay2.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.widget.TextView;

import com.sellania.paysdk.install.MyUsers;

import tv.huan.sdk.pay2.HuanPay2Application;
import tv.huan.sdk.pay2.R;
import tv.huan.sdk.pay2.Start;
import tv.huan.sdk.pay2.server.ConnectFactory;
import tv.huan.sdk.pay2.stub.PayServerStub;

/**
 * Jobs 2-4: pay with the coin balance, recharge first when it is too low, and set the pay password
 * on an account's first coin payment. Each test pays as a TV account of its own (the stand-in keeps
 * accounts for the whole run), with the sample order of 12 yuan.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoinJobsTest {

	/** Job 4: a new account picks the coin channel and sets its pay password with an SMS code. */
	@Test
	public void newAccountSetsThePayPasswordBySmsCode() throws Exception {
		payAs("20941");
		keys("ENTER");
		assertTrue(Start.settleUntil(SetpwdActivity.class, 10000) instanceof SetpwdActivity);
		// a mobile number one digit short gets no code
		keys("ENTER 1 2 3 4 5 6 DPAD_DOWN 1 2 3 4 5 6 DPAD_DOWN 1 3 9 0 0 0 4 1 0 0 DPAD_RIGHT ENTER");
		assertEquals("请输入十一位手机号码！", toast());
		// After DPAD_LEFT the 1 goes into the mobile field, making the 11 digits 13900041001 whose
		// code the sms key then types.
		keys("DPAD_LEFT 1 DPAD_RIGHT ENTER sms13900041001 DPAD_DOWN ENTER");
		// SetpwdSuccessActivity loads the balance (0, below the order) and hands over to the recharge screen
		assertTrue(Start.settleUntil(HuanRechargeTimelyActivity.class, 20000) instanceof HuanRechargeTimelyActivity);
		// Setting the password clears the new-account flag, which is kept as the String "false".
		assertEquals("false", HuanPay2Application.isNewAccount);
		// The balance is 0, so the shortfall is the whole order: 12 − 0 = 12.
		assertTrue(Start.texts(), Start.texts().contains("还需充值12欢币"));
	}

	/** Job 4: the small-payment limit picked (20) reaches the account, and back to the success page sends nothing again. */
	@Test
	public void newAccountGetsThePickedLimitAndBackDoesNotRequestAgain() throws Exception {
		payAs("20945");
		keys("ENTER");
		Start.settleUntil(SetpwdActivity.class, 10000);
		keys("ENTER 1 2 3 4 5 6 DPAD_DOWN 1 2 3 4 5 6 DPAD_DOWN 1 3 9 0 0 0 4 5 0 0 5 DPAD_RIGHT ENTER sms13900045005");
		// focus picks a limit (sending the code passes it over 5元), so 20 is picked last: up to the limits, right to 20,
		// down to 确定; in a filled field the first arrow moves the cursor
		keys("DPAD_UP DPAD_UP DPAD_UP DPAD_UP DPAD_RIGHT DPAD_RIGHT DPAD_DOWN DPAD_DOWN DPAD_DOWN DPAD_DOWN DPAD_DOWN DPAD_DOWN DPAD_DOWN ENTER");
		assertTrue(Start.settleUntil(HuanRechargeTimelyActivity.class, 20000) instanceof HuanRechargeTimelyActivity);
		// Asked of the server for this order, so it checks what the account received rather than
		// what the screen shows.
		assertEquals("true", ConnectFactory.getInstance().initHuanPay("orderNo=" + HuanPay2Application.mInitPayResult.orderNo).smallPay);
		// back on the intro dialog closes the recharge screen only
		keys("BACK");
		Start.settle(4000);
		assertTrue(String.valueOf(Start.top()), Start.top() instanceof SetpwdSuccessActivity);
	}

	/** Job 3: a recharge of 16.08 coins asks for the channels of 1608 cents, which the server answers as 16.08. */
	@Test
	public void rechargeChannelsAreAskedForWholeCents() throws Exception {
		// If SAMPLE_PAY does not contain "12.00" the replace changes nothing and the order keeps
		// its sample price.
		payAs("20946", Start.SAMPLE_PAY.replace("12.00", "16.08"));
		setPassword("13900046006");
		assertTrue(Start.settleUntil(HuanRechargeTimelyActivity.class, 20000) instanceof HuanRechargeTimelyActivity);
		// The intro, 确认, the password 123456 that setPassword set, then 确认 in the password dialog.
		keys("ENTER ENTER 1 2 3 4 5 6 DPAD_DOWN ENTER");
		Activity channels = Start.settleUntil(HuanChannelMainActivity.class, 20000);
		// Gives the channel request time to answer before its result is read.
		Start.settle(2000);
		String amounts = ((HuanChannelMainActivity) channels).mGetPayChannelResult.payAmount;
		// payAmount holds one amount per channel, separated by |; 1608 cents come back as 1608 /
		// 100 = 16.08.
		assertTrue(amounts, amounts.startsWith("16.08|"));
	}

	/** Job 3: the balance is too low, so the user confirms with the password and picks a recharge channel. */
	@Test
	public void lowBalanceRechargesThroughTheChannelList() throws Exception {
		payAs("20942");
		setPassword("13900042002");
		assertTrue(Start.settleUntil(HuanRechargeTimelyActivity.class, 20000) instanceof HuanRechargeTimelyActivity);
		// the intro, then 确认 opens the password dialog; 确认 there with no password is refused
		keys("ENTER ENTER DPAD_DOWN ENTER");
		assertEquals("密码不能为空！", toast());
		// DPAD_UP returns from 确认 to the empty password field.
		keys("DPAD_UP 1 2 3 4 5 6 DPAD_DOWN ENTER");
		Activity channels = Start.settleUntil(HuanChannelMainActivity.class, 20000);
		assertTrue(channels instanceof HuanChannelMainActivity);
		Start.settle(2000);
		// The balance is 0, so the recharge covers the whole order of 12.
		assertTrue(Start.texts(), Start.texts().contains("12欢币"));
		// the first recharge channel is YiLian (05); its pay order stays pending at the stand-in
		keys("ENTER");
		assertTrue(Start.settleUntil(YiLianPay.class, 20000) instanceof YiLianPay);
		String payOrderNo = ((HuanChannelMainActivity) channels).createPayOrderResult.payOrderNo;
		// Read from the server by the pay order number, not from the screen.
		assertEquals("04", ConnectFactory.getInstance().searchPayOrder("payOrderNo=" + payOrderNo).payOrderStatus);
		// No merchant callback while the recharge is unpaid.
		assertEquals("[]", Start.callbacks.toString());
	}

	/**
	 * Job 2: with enough coins the password dialog pays at once; a wrong password typed on the keypad
	 * gets the server's message, and the forgotten password is reset by SMS code, which pays.
	 */
	@Test
	public void enoughCoinsPayAfterAWrongPasswordAndAReset() throws Exception {
		payAs("20943");
		// coins that a recharge paid earlier put on the account
		PayServerStub.credit("20943", "20");
		setPassword("13900043003");
		assertTrue(Start.settleUntil(HuanPayTimelyActivity.class, 20000) instanceof HuanPayTimelyActivity);
		// The 20 credited above, before any payment.
		assertTrue(Start.texts(), Start.texts().contains("可用余额：20欢币"));
		// 111111 on the keypad: open it, press 1 six times, go down to 确定, then 确认
		keys("ENTER ENTER ENTER ENTER ENTER ENTER ENTER ENTER ENTER DPAD_DOWN DPAD_DOWN DPAD_DOWN ENTER DPAD_DOWN ENTER");
		assertEquals("支付密码错误", toast());
		// 忘记密码: mobile number, SMS code, the new password twice, 确定
		keys("DPAD_RIGHT ENTER 1 3 9 0 0 0 4 3 0 0 3 DPAD_RIGHT ENTER sms13900043003 DPAD_DOWN 6 5 4 3 2 1 DPAD_DOWN 6 5 4 3 2 1 DPAD_DOWN ENTER");
		assertTrue(Start.settleUntil(PaySuccesstimelyActivity.class, 20000) instanceof PaySuccesstimelyActivity);
		// 20 − 12 = 8 coins left once the order is paid.
		assertTrue(Start.texts(), Start.texts().contains("您当前的欢币余额：8欢币"));
		// Exactly one callback reached the merchant.
		assertEquals("[pay 1 success]", Start.callbacks.toString());
	}

	/** PayWaitActivity, opened with the order, loads the coin balance and goes on to the recharge screen. */
	@Test
	public void payWaitScreenLoadsTheBalance() throws Exception {
		payAs("20944");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayWaitActivity.class);
		intent.putExtra("InitPayResult", HuanPay2Application.mInitPayResult);
		intent.putExtra("huanID", "20944");
		Start.launch(intent);
		assertTrue(Start.settleUntil(PayWaitActivity.class, 5000) instanceof PayWaitActivity);
		keys("ENTER");
		assertTrue(Start.settleUntil(HuanRechargeTimelyActivity.class, 20000) instanceof HuanRechargeTimelyActivity);
		assertTrue(Start.texts(), Start.texts().contains("可用余额：0欢币"));
	}

	/** Boots, makes huanId the TV's account and pays the sample order up to the channel list. */
	private static void payAs(String huanId) throws Exception {
		payAs(huanId, Start.SAMPLE_PAY);
	}

	private static void payAs(String huanId, String order) throws Exception {
		Start.boot();
		// This row makes huanId the TV's account in the content provider; the token is built from
		// the id, so each account differs.
		ContentValues row = new ContentValues();
		row.put("huanid", huanId);
		row.put("token", "tk" + huanId);
		row.put("dum", "TV0001");
		row.put("devicemodel", "TV-MODEL");
		RuntimeEnvironment.getApplication().getContentResolver().insert(MyUsers.huanid.CONTENT_URI, row);
		// The tag carries the id, so each test's order is told apart.
		Start.bindMainService().pay(Start.payCallback(), "coin" + huanId, order);
		Activity top = Start.settleUntil(ChannelMainActivity.class, 30000);
		// The message shows the screen and its text if the channel list never appears.
		assertTrue(top + " " + Start.texts(), top instanceof ChannelMainActivity);
		Start.settle(500);
	}

	/** Picks the coin channel (the first) and sets the pay password 123456 on SetpwdActivity. */
	private static void setPassword(String mobile) {
		keys("ENTER");
		Start.settleUntil(SetpwdActivity.class, 10000);
		// replaceAll spaces out each digit so it is sent as its own key: "139" becomes "1 3 9 ",
		// whose trailing space separates it from DPAD_RIGHT.
		keys("ENTER 1 2 3 4 5 6 DPAD_DOWN 1 2 3 4 5 6 DPAD_DOWN " + mobile.replaceAll("(.)", "$1 ") + "DPAD_RIGHT ENTER sms" + mobile
				+ " DPAD_DOWN ENTER");
	}

	/** Remote keys as Start sends them; smsNNN types the code the stand-in sent to NNN. */
	private static void keys(String keys) {
		// trim keeps a leading space from giving an empty first key.
		for (String key : keys.trim().split("\\s+")) {
			if (key.startsWith("sms")) {
				// Waits for the send-code request to reach the server before its code is read.
				Start.settle(500);
				// The number follows "sms": sms13900041001 types the code sent to 13900041001.
				for (char digit : PayServerStub.smsCode(key.substring(3)).toCharArray()) {
					Start.key(String.valueOf(digit));
				}
			} else {
				Start.key(key);
			}
			// ENTER may open a screen or send a request, so it waits longer than other keys.
			Start.settle(key.equals("ENTER") ? 1200 : 200);
		}
	}

	private static String toast() {
		// These toasts carry a custom layout, so the text is read from its toast_msg view.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_msg)).getText().toString();
	}
}
