/*
 * Drives recharge flows on Robolectric. Three tests call recharge on the bound main service, and
 * three start the legacy RechargeActivity by intent. Each test checks the screens that settle on
 * top, the toasts and the merchant callbacks in Start.callbacks. Tests turn on a paid flag through
 * static calls on PaymentPluginService and GoLivePayManager, so tearDown clears both after every
 * test to keep a payment from carrying into the next one.
 */
package tv.huan.sdk.pay2.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.widget.TextView;

import com.sellania.paysdk.GoLivePayManager;

import tv.huan.sdk.pay2.R;
import tv.huan.sdk.pay2.Start;
import tv.huan.sdk.pay2.aidl.RechargeRomoteCallback;
import tv.huan.sdk.pay2.server.MainService;
import tv.huan.sdk.pay2.stub.PayServerStub;
import tv.huan.sdk.pay2.stub.PaymentPluginService;

/** Job 11: a merchant's recharge call; job 12: the legacy RechargeActivity through the payment plug-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RechargeJobsTest {

	@After
	public void tearDown() {
		PaymentPluginService.markPaid(false);
		GoLivePayManager.setPaid(false);
	}

	/**
	 * The newer screens show their message in the custom layout's toast_msg view; the legacy
	 * screen's toast is read with getTextOfLatestToast instead.
	 */
	private static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_msg)).getText().toString();
	}

	/** Starts RechargeActivity by intent, with the merchant's recharge callback kept under the tag. */
	private static void startLegacy(String tag, String parameter) {
		// A new map on each call drops callbacks left from earlier starts, so the entry under this
		// tag is the only one the activity can find.
		MainService.rechargeRomoteCallbackList = new HashMap<String, RechargeRomoteCallback>();
		MainService.rechargeRomoteCallbackList.put(tag, Start.rechargeCallback());
		// The parameter may carry rechargeAmount in cents, for example 1000, which the screen
		// shows as 10.0 yuan; without it the screen asks for an amount.
		Start.launch(new Intent(RuntimeEnvironment.getApplication(), RechargeActivity.class).putExtra("tag", tag)
				.putExtra("parameter", parameter).putExtra("type", "recharge"));
	}

	@Test
	public void rechargeChosenOnTheAmountScreenEndsOnTheSuccessPageOncePaid() throws Exception {
		Start.boot();
		// a merchant account of its own, so the balance starts at 0
		Start.bindMainService().recharge(Start.rechargeCallback(), "r11", "appPayKey=k&validateType=UA00&accountID=job11&signType=md5n");
		assertTrue(Start.settleUntil(RechargeUpdateActivity.class, 10000) instanceof RechargeUpdateActivity);
		Start.settle(500);
		// the first arrow key gives the screen its focus, on the amount box
		Start.key("DPAD_UP");
		// an amount of 0 is refused on the spot
		for (String key : new String[] { "0", "DPAD_DOWN", "ENTER" }) {
			Start.key(key);
			Start.settle(300);
		}
		assertEquals("请输入正确的充值金额", toast());
		// the 200 check box
		for (String key : new String[] { "DPAD_RIGHT", "DPAD_RIGHT", "ENTER", "DPAD_DOWN", "ENTER" }) {
			// Each key gets 300 ms to settle, so its focus move or click lands before the next key
			// is sent.
			Start.key(key);
			Start.settle(300);
		}
		assertTrue(Start.settleUntil(RechargeChannelActivity.class, 10000) instanceof RechargeChannelActivity);
		assertTrue(Start.texts(), Start.texts().contains("200.0欢币"));
		// channel 05 (YiLian) comes first, then 06, the Alipay QR code
		Start.key("DPAD_RIGHT");
		Start.key("ENTER");
		assertTrue(Start.settleUntil(Alipay.class, 10000) instanceof Alipay);
		Start.settle(1000);
		Start.key("ENTER");
		// Marks the pending pay orders as paid and returns how many there were; the test expects
		// exactly one, the Alipay order it just created.
		assertEquals(1, PayServerStub.markAllPaid());
		assertTrue(Start.settleUntil(RechargeGiveSuccessActivity.class, 15000) instanceof RechargeGiveSuccessActivity);
		assertTrue(Start.texts(), Start.texts().contains("充值成功！您已成功充值200个欢币 | 您当前的欢币余额：200欢币"));
		assertEquals("[recharge 1 success]", Start.callbacks.toString());
	}

	@Test
	public void goLiveRechargeChecksItsOwnPayOrderOncePaid() throws Exception {
		Start.boot();
		// Unlike the first test, this parameter string leads straight to the channel screen, with
		// no amount screen in between.
		Start.bindMainService().recharge(Start.rechargeCallback(), "r11c", Start.SAMPLE_RECHARGE);
		assertTrue(Start.settleUntil(RechargeChannelActivity.class, 10000) instanceof RechargeChannelActivity);
		Start.settle(500);
		// GoLive is the fifth tile
		Start.key("DPAD_DOWN");
		Start.key("DPAD_RIGHT");
		Start.key("ENTER");
		assertTrue(Start.settleUntil(GoLivePayActivity.class, 10000) instanceof GoLivePayActivity);
		// Set before 确认 is pressed, so the plug-in's background thread finds paid, posts to the
		// notify_url in its parameters and then answers state 1.
		GoLivePayManager.setPaid(true);
		Start.settle(500);
		Start.key("ENTER"); // 确认
		// The answer comes from another thread, so this waits up to 5 s for the success text to
		// show.
		Start.settleUntilShown("支付成功！", 5000);
		Start.key("ENTER"); // 返回商户
		Start.settle(1000);
		assertEquals("[recharge 1 success]", Start.callbacks.toString());
	}

	@Test
	public void refusedRechargeEndsOnTheFailPageAndTellsTheMerchant() throws Exception {
		Start.boot();
		// An amount of 0 is refused, and the merchant should hear code 2 with 金额错误 once the fail
		// page is left.
		Start.bindMainService().recharge(Start.rechargeCallback(), "r11b", "appPayKey=k&rechargeAmount=0&signType=md5n");
		assertTrue(Start.settleUntil(PayFailActivity.class, 15000) instanceof PayFailActivity);
		Start.key("ENTER");
		Start.settle(1500);
		assertEquals("[recharge 2 金额错误]", Start.callbacks.toString());
	}

	@Test
	public void legacyRechargeScreenPaidThroughThePlugin() throws Exception {
		Start.boot();
		// No rechargeAmount here, so the screen opens on the amount box.
		startLegacy("r12", "appPayKey=k&signType=md5n");
		Start.settle(3000);
		assertTrue(Start.texts(), Start.texts().startsWith("请输入充值金额"));
		Start.key("0");
		Start.key("DPAD_DOWN");
		Start.key("DPAD_DOWN");
		Start.key("ENTER");
		Start.settle(300);
		assertEquals("请输入正确的充值金额", ShadowToast.getTextOfLatestToast());
		// Two ups go back to the amount box, DEL removes the 0, and 20 is typed.
		Start.key("DPAD_UP");
		Start.key("DPAD_UP");
		Start.key("DEL");
		Start.key("2");
		Start.key("0");
		Start.key("DPAD_DOWN");
		Start.key("DPAD_DOWN");
		Start.key("ENTER");
		Start.settle(3000);
		assertEquals("充值金额：20.0元，请选择支付方式 | 20 | 20 | 20", Start.texts());
		// Set before the channel is picked, so the plug-in answers paid; the screen then closes
		// itself and the merchant gets code 1.
		PaymentPluginService.markPaid(true);
		Start.key("DPAD_RIGHT");
		Start.key("ENTER");
		Start.settle(3000);
		assertNull(Start.top());
		assertEquals("[recharge 1 success]", Start.callbacks.toString());
	}

	@Test
	public void legacyRechargeScreenSendsWholeCentsAndTakesANewRequest() throws Exception {
		Start.boot();
		startLegacy("r12c", "appPayKey=k&signType=md5n");
		Start.settle(3000);
		// 0.29 yuan goes out as 29 cents, which the channel list shows back as 0.29
		for (String key : new String[] { "0", "PERIOD", "2", "9", "DPAD_DOWN", "DPAD_DOWN", "ENTER" }) {
			Start.key(key);
		}
		Start.settle(3000);
		assertEquals("充值金额：0.29元，请选择支付方式 | 0.29 | 0.29 | 0.29", Start.texts());
		// the merchant starts the screen again, with an amount of its own
		startLegacy("r12c", "appPayKey=k&rechargeAmount=1000&signType=md5n");
		Start.settle(3000);
		// 1000 cents shows as 10.0 yuan, so the second start's own amount replaces the 0.29 typed
		// before.
		assertEquals("充值金额：10.0元，请选择支付方式 | 10 | 10 | 10", Start.texts());
		// leaving the screen lets go of the plug-in
		Start.key("BACK");
		Start.settle(500);
		assertNull(Start.top());
	}

	@Test
	public void unpaidPluginAnswerEndsOnTheFailPageAndTellsTheMerchant() throws Exception {
		Start.boot();
		// The plug-in is left unpaid, so ENTER on the first channel gets the 订单未支付 answer.
		startLegacy("r12b", "appPayKey=k&rechargeAmount=1000&signType=md5n");
		Start.settle(3000);
		Start.key("ENTER");
		assertTrue(Start.settleUntil(PayFailActivity.class, 10000) instanceof PayFailActivity);
		assertTrue(Start.texts(), Start.texts().contains("订单未支付"));
		Start.key("ENTER");
		Start.settle(1500);
		// ENTER on the fail page returns to RechargeActivity instead of closing it, yet the
		// merchant has already been told code 2.
		assertTrue(Start.top() instanceof RechargeActivity);
		assertTrue(Start.callbacks.toString(), Start.callbacks.toString().startsWith("[recharge 2 订单未支付"));
		// leaving the screen lets go of the plug-in
		Start.key("BACK");
		Start.settle(500);
		assertNull(Start.top());
	}
}
