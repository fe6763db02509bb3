package tv.huan.sdk.pay2.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.content.Intent;
import android.net.Uri;
import android.widget.GridView;

import com.sellania.paysdk.GoLivePayManager;

import tv.huan.sdk.pay2.R;
import tv.huan.sdk.pay2.Start;
import tv.huan.sdk.pay2.stub.PayServerStub;

/**
 * Jobs 7-10: PP, YiLian, phone card and GoLive payment, each picked on the channel list with the
 * remote (channels 00 05 06 / 07 08 09 on the first page, 10 on the second), each with one
 * harmless mistake the screen catches; the paid endings come from marking the order paid at the
 * stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChannelJobsTest {

	@After
	public void unpaid() {
		// The plug-in's paid flag is static, so it is cleared for the next test.
		GoLivePayManager.setPaid(false);
	}

	@Test
	public void ppPayWithSmsCode() throws Exception {
		channel(PpPayTokenActivity.class, "DPAD_DOWN", "ENTER");
		Start.key("ENTER"); // 我知道了
		Start.settle(500);
		// With only 10 digits, no SMS is sent, which smsCode's null checks.
		type("1380013800"); // one digit short
		Start.key("DPAD_RIGHT");
		Start.key("ENTER");
		Start.settle(1000);
		assertEquals("手机号码输入错误！", Start.toast());
		assertNull(PayServerStub.smsCode("1380013800"));
		// Back in the number field the digits remain; one more makes the 11-digit 13800138000.
		Start.key("DPAD_LEFT");
		type("0");
		Start.key("DPAD_RIGHT");
		Start.key("ENTER");
		Start.settle(1500);
		// Types the code the stub sent, as read on the phone.
		type(PayServerStub.smsCode("13800138000"));
		Start.key("DPAD_DOWN");
		Start.key("ENTER");
		Start.settle(1000);
		assertTrue(Start.texts(), Start.texts().contains("交易正在处理中"));
		assertTrue(PayServerStub.markPaid(payOrderNo()));
		Start.settleUntilShown("支付成功！", 10000);
		assertTrue(Start.texts(), Start.texts().contains("支付账号：13800138000"));
		assertEquals("[pay 1 success]", Start.callbacks.toString());
	}

	@Test
	public void yiLianPayAfterTheConfirmDialog() throws Exception {
		channel(YiLianPay.class, "DPAD_RIGHT", "ENTER");
		Start.key("ENTER"); // 我知道了
		Start.settle(500);
		type("110101199003070011");
		Start.key("DPAD_DOWN");
		type("622202123456789"); // 15 digits, a bank card has 16 to 19
		Start.key("DPAD_DOWN");
		type("13800138000");
		Start.key("DPAD_DOWN");
		Start.settle(500);
		YiLianPay screen = (YiLianPay) Start.top();
		// An invalid card number keeps focus in the mobile field.
		assertTrue("下一步 stays out of reach", screen.findViewById(R.id.yilian_pay_mobileNo_DigitsEditText).hasFocus());
		assertTrue(Start.texts(), Start.texts().contains("银行卡号有误"));
		Start.key("DPAD_UP"); // the first moves the cursor to the start of the number
		Start.key("DPAD_UP");
		assertTrue(screen.findViewById(R.id.yilian_pay_bankCardNo_DigitsEditText).hasFocus());
		type("0");
		Start.key("DPAD_DOWN");
		Start.key("DPAD_DOWN"); // the cursor back to the end of the number
		Start.key("DPAD_DOWN");
		Start.key("ENTER");
		Start.settle(1000);
		// The added 0 is at the end, giving the 16-digit card shown.
		assertTrue(Start.texts(), Start.texts().contains("[dialog] | 请确认您的信息 | 身份证号： | 110101199003070011 | 银行卡号： | 6222021234567890"));
		Start.key("ENTER");
		// 8000 is the tail of 13800138000.
		Start.settleUntilShown("您尾号8000的手机将收到银联", 10000);
		assertTrue(PayServerStub.markPaid(payOrderNo()));
		Start.settleUntilShown("支付成功！", 10000);
		Start.settle(500);
		assertEquals("[pay 1 success]", Start.callbacks.toString());
	}

	/** Picks the phone card channel (09), 移动充值卡 and the 20元 card, up to the card number page. */
	private static void phoneCardNumberPage() throws Exception {
		channel(PhoneRechargeActivity.class, "DPAD_DOWN", "DPAD_RIGHT", "DPAD_RIGHT", "ENTER");
		Start.key("ENTER"); // 我知道了
		Start.settle(500);
		Start.key("ENTER"); // 移动充值卡
		GridView amounts = (GridView) Start.settleUntil(PhoneRechargeTwoActivity.class, 5000).findViewById(R.id.phone_recharge_two_gridview);
		// On a TV the grid starts on 20元, the smallest card for 12元. Under Robolectric a view not
		// yet attached counts as in touch mode (config_defaultInTouchMode), so the setSelection in
		// onResume is put off and the grid starts on 10元.
		if (amounts.getSelectedItemPosition() == 0) {
			Start.key("DPAD_RIGHT");
		}
		Start.key("ENTER");
		assertTrue(Start.settleUntil(PhoneRechargeThreeActivity.class, 5000) instanceof PhoneRechargeThreeActivity);
	}

	@Test
	public void phoneCardPaysWithCardNumberAndPassword() throws Exception {
		phoneCardNumberPage();
		type("12345678901234567");
		Start.key("DPAD_DOWN");
		// The second step passes the empty password field to the pay button.
		Start.key("DPAD_DOWN"); // no password typed
		Start.key("ENTER");
		Start.settle(1000);
		assertEquals("充值卡密码不能为空", Start.toast());
		Start.key("DPAD_UP");
		type("112233445566778899");
		Start.key("DPAD_DOWN");
		Start.key("ENTER");
		Start.settle(1000);
		assertTrue(Start.texts(), Start.texts().contains("交易正在处理中"));
		assertTrue(PayServerStub.markPaid(Start.top().getIntent().getStringExtra("payOrderNo")));
		assertTrue(Start.settleUntil(PhoneRechargeSuccessActivity.class, 10000) instanceof PhoneRechargeSuccessActivity);
		// A 20元 card paying 12元 leaves 8元.
		assertTrue(Start.texts(), Start.texts().contains("本次支付金额：12元 | 充值卡卡号：12345678901234567，卡内余额：8元"));
		assertEquals("[pay 1 success]", Start.callbacks.toString());
	}

	/** A new pay order sent to the YiLian page while it shows replaces the old one. */
	@Test
	public void yiLianPageTakesANewOrder() throws Exception {
		channel(YiLianPay.class, "DPAD_RIGHT", "ENTER");
		Start.key("ENTER"); // 我知道了
		Start.settleUntilShown("12元", 3000);
		String first = payOrderNo();
		Start.launch(new Intent(RuntimeEnvironment.getApplication(), YiLianPay.class).putExtra("isfrompay", true)
				.putExtra("payParameter", "payOrderNo=P30&orderNo=O30&payAmount=30&payUserInfo=13800138000|6222021234567890|110101199003070011"));
		Start.settleUntilShown("30元", 3000);
		// the first pay order, paid so that none stays pending for later tests
		assertTrue(PayServerStub.markPaid(first));
	}

	/** YiLian's page for a pay order whose user info lacks the ID card number asks for the details. */
	@Test
	public void yiLianPageWithoutTheIdCardNumber() throws Exception {
		// No keys: this only opens the channel list before the direct launch.
		channel(ChannelMainActivity.class);
		// The ID card part after the last "|" is empty.
		Start.launch(new Intent(RuntimeEnvironment.getApplication(), YiLianPay.class).putExtra("isfrompay", true)
				.putExtra("payParameter", "payOrderNo=P31&orderNo=O31&payAmount=12&payUserInfo=13800138000|6222021234567890|"));
		assertTrue(Start.settleUntil(YiLianPay.class, 5000) instanceof YiLianPay);
		Start.settleUntilShown("12元", 3000);
	}

	/** The phone card's wait dialog, hidden for a moment while the order is paid, polls again once the screen shows. */
	@Test
	public void phoneCardPollsAgainAfterBeingHidden() throws Exception {
		phoneCardNumberPage();
		type("12345678901234567");
		Start.key("DPAD_DOWN");
		type("112233445566778899");
		Start.key("DPAD_DOWN");
		Start.key("ENTER");
		Start.settleUntilShown("交易正在处理中", 3000);
		String payOrderNo = Start.top().getIntent().getStringExtra("payOrderNo");
		Start.hideBriefly(6000); // longer than a poll's wait
		assertTrue(PayServerStub.markPaid(payOrderNo));
		assertTrue(Start.settleUntil(PhoneRechargeSuccessActivity.class, 10000) instanceof PhoneRechargeSuccessActivity);
	}

	@Test
	public void goLiveUnpaidThenPaid() throws Exception {
		channel(GoLivePayActivity.class, "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT", "ENTER");
		Start.key("ENTER"); // 确认, but the user does not pay in the plug-in
		Start.settleUntilShown("支付失败！原因： 用户未完成支付", 5000);
		Start.key("ENTER"); // 返回
		assertTrue(Start.settleUntil(ChannelMainActivity.class, 5000) instanceof ChannelMainActivity);
		// Leaving the fail page reports code 2 to the merchant; the later success is appended
		// after it.
		assertEquals("[pay 2 支付失败！]", Start.callbacks.toString());
		Start.key("ENTER");
		assertTrue(Start.settleUntil(GoLivePayActivity.class, 10000) instanceof GoLivePayActivity);
		// Paid before the second 确认, so the plug-in now reports success.
		GoLivePayManager.setPaid(true);
		Start.settle(500);
		Start.key("ENTER");
		Start.settleUntilShown("支付成功！", 5000);
		Start.key("ENTER"); // 返回商户
		Start.settle(1000);
		assertNull(Start.top());
		assertEquals("[pay 2 支付失败！, pay 1 success]", Start.callbacks.toString());
	}

	/** Starts a pay call and picks a channel on the channel list with the given keys. */
	private static void channel(Class<?> screen, String... keys) throws Exception {
		Start.boot();
		Start.bindMainService().pay(Start.payCallback(), "t", Start.SAMPLE_PAY);
		assertTrue(Start.settleUntil(ChannelMainActivity.class, 15000) instanceof ChannelMainActivity);
		Start.settle(300);
		for (String key : keys) {
			Start.key(key);
			Start.settle(300);
		}
		// On failure, the message names the screen reached instead.
		assertTrue(Start.settleUntil(screen, 10000).getClass().getSimpleName(), screen.isInstance(Start.top()));
		Start.settle(300);
	}

	/** Types digits with the remote's number keys. */
	private static void type(String digits) {
		for (char digit : digits.toCharArray()) {
			Start.key(String.valueOf(digit));
		}
		Start.settle(200);
	}

	/** The pay order the channel screen was opened with. */
	private static String payOrderNo() {
		// The "?" turns the key=value string into a query so getQueryParameter can parse it, e.g.
		// "?payOrderNo=P30&orderNo=O30" gives P30.
		return Uri.parse("?" + Start.top().getIntent().getStringExtra("payParameter")).getQueryParameter("payOrderNo");
	}
}
