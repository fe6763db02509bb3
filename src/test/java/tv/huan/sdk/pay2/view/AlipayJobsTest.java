package tv.huan.sdk.pay2.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import tv.huan.sdk.pay2.R;
import tv.huan.sdk.pay2.Start;
import tv.huan.sdk.pay2.server.ConnectFactory;
import tv.huan.sdk.pay2.stub.PayServerStub;

/** Jobs 5 and 6: Alipay QR pay (channel 06), Alipay one-key pay (channel 08) and quick pay with a bound account. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlipayJobsTest {

	/** Starts a pay call, picks Alipay QR (06) on the channel list and closes its notice. */
	private static void openAlipayQrPage(String tag) throws Exception {
		Start.boot();
		Start.bindMainService().pay(Start.payCallback(), tag, Start.SAMPLE_PAY);
		assertTrue(Start.settleUntil(ChannelMainActivity.class, 15000) instanceof ChannelMainActivity);
		// Two steps right from the first channel reach Alipay QR (06).
		Start.key("DPAD_RIGHT");
		Start.key("DPAD_RIGHT");
		Start.key("ENTER");
		assertTrue(Start.settleUntil(Alipay.class, 10000) instanceof Alipay);
		Start.key("ENTER"); // 我知道了
	}

	private static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_msg)).getText().toString();
	}

	/** Job 5: the QR page polls the pay order and turns to the success pane once the user has paid on the phone. */
	@Test
	public void alipayQrPagePollsUntilPaid() throws Exception {
		openAlipayQrPage("p5");
		// Gives the page time to show its QR code and poll while still unpaid.
		Start.settle(4000);
		assertTrue(Start.texts(), Start.texts().contains("请用手机支付宝扫描"));
		// Counts every pending order on the stub. It is 1 only if earlier tests paid theirs.
		assertEquals(1, PayServerStub.markAllPaid());
		Start.settle(4000);
		assertTrue(Start.texts(), Start.texts().contains("支付成功！"));
		// The merchant callback comes only once success is shown.
		assertEquals("[pay 1 success]", Start.callbacks.toString());
	}

	/** Job 5: the QR code from the server, then the in-progress page; paying too early is refused, paying on the phone ends in success. */
	@Test
	public void alipayQrPayGoesThroughTheInProgressPage() throws Exception {
		Start.boot();
		Start.bindMainService().pay(Start.payCallback(), "a5", Start.SAMPLE_PAY);
		assertTrue(Start.settleUntil(ChannelMainActivity.class, 15000) instanceof ChannelMainActivity);
		Start.key("DPAD_RIGHT");
		Start.key("DPAD_RIGHT");
		Start.key("ENTER");
		assertTrue(Start.settleUntil(Alipay.class, 10000) instanceof Alipay);
		Start.settle(1500);
		ImageView qr = (ImageView) Start.top().findViewById(R.id.alipay_image);
		// The server's QR code is drawn as a 200 px wide bitmap.
		assertEquals(200, ((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth());
		Start.key("ENTER"); // 我知道了
		Start.key("BACK");
		// Back on the channel list, ENTER on the same channel opens the in-progress page, not the
		// QR page.
		assertTrue(Start.settleUntil(ChannelMainActivity.class, 5000) instanceof ChannelMainActivity);
		Start.key("ENTER");
		assertTrue(Start.settleUntil(AlipayPayChannelingActivity.class, 10000) instanceof AlipayPayChannelingActivity);
		assertTrue(Start.texts(), Start.texts().contains("正在进行中"));
		// the mistake: 完成支付 before paying on the phone
		Start.key("ENTER");
		Start.settle(2000);
		assertEquals("未完成支付", toast());
		assertTrue(Start.top() instanceof AlipayPayChannelingActivity);
		assertEquals(1, PayServerStub.markAllPaid());
		Start.key("ENTER");
		assertTrue(Start.settleUntil(Alipay.class, 10000) instanceof Alipay);
		Start.settle(1500);
		assertTrue(Start.texts(), Start.texts().contains("支付成功！"));
		assertEquals("[pay 1 success]", Start.callbacks.toString());
		Start.key("ENTER"); // 返回商户
		Start.settle(1500);
		// Going back to the merchant closes every pay screen.
		assertNull(Start.top());
	}

	/** Job 6, quick pay: a bound Alipay account is offered on the channel page and pays without a QR code. */
	@Test
	public void quickPayWithTheBoundAccount() throws Exception {
		Start.boot();
		// The binding key is validateType followed by accountID ("UA00" + "quick"), as in the pay
		// parameters below.
		PayServerStub.bindAlipay("UA00quick", "quick@alipay.test");
		Start.bindMainService().pay(Start.payCallback(), "q6", Start.SAMPLE_PAY + "&validateType=UA00&accountID=quick");
		assertTrue(Start.settleUntil(ChannelMainActivity.class, 15000) instanceof ChannelMainActivity);
		Start.settle(500);
		assertTrue(Start.texts(), Start.texts().contains("[dialog]") && Start.texts().contains("quick@alipay.test"));
		// the mistake: back on the quick-pay dialog, which keeps it open
		Start.key("BACK");
		Start.settle(500);
		assertTrue(Start.texts(), Start.texts().contains("quick@alipay.test"));
		Start.key("ENTER"); // 确认支付
		Start.settle(2500);
		assertTrue(Start.texts(), Start.texts().contains("交易正在处理中"));
		assertEquals(1, PayServerStub.markAllPaid());
		assertTrue(Start.settleUntil(AliapQuickPaySuccessActivity.class, 10000) instanceof AliapQuickPaySuccessActivity);
		// Quick pay calls the merchant back only after 返回商户, not on the success screen.
		assertEquals("[]", Start.callbacks.toString());
		Start.key("ENTER"); // 返回商户
		Start.settle(1500);
		assertEquals("[pay 1 success]", Start.callbacks.toString());
		assertNull(Start.top());
	}

	/** Job 6, one-key: unbinding on the channel page, binding again by QR code on the one-key page, then paying. */
	@Test
	public void oneKeyPayAfterUnbindingAndBindingAgain() throws Exception {
		Start.boot();
		PayServerStub.bindAlipay("UA00akey", "old@alipay.test");
		Start.bindMainService().pay(Start.payCallback(), "k6", Start.SAMPLE_PAY + "&validateType=UA00&accountID=akey");
		assertTrue(Start.settleUntil(ChannelMainActivity.class, 15000) instanceof ChannelMainActivity);
		Start.settle(500);
		Start.key("DPAD_RIGHT");
		Start.key("ENTER"); // 解除绑定
		Start.settle(1500);
		assertTrue(Start.texts(), Start.texts().contains("确认解绑"));
		Start.key("ENTER"); // 确认解绑
		Start.settle(2000);
		assertTrue(Start.texts(), Start.texts().contains("解除绑定成功"));
		Start.key("ENTER"); // 确定
		Start.settle(1500);
		assertNull(Start.texts(), Start.dialog());
		// Down to the second row (07 08 09), then right to one-key (08).
		Start.key("DPAD_DOWN");
		Start.key("DPAD_RIGHT");
		Start.key("ENTER");
		assertTrue(Start.settleUntil(AlipayAkeyActivity.class, 10000) instanceof AlipayAkeyActivity);
		Start.settle(1500);
		ImageView qr = (ImageView) Start.top().findViewById(R.id.ali_one_payment_imageView);
		assertEquals(200, ((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth());
		Start.key("ENTER"); // 我知道了
		// Binds the new account while the page polls. The 6 s settle lets a poll see it.
		PayServerStub.bindAlipay("UA00akey", "new@alipay.test");
		Start.settle(6000);
		assertTrue(Start.texts(), Start.texts().contains("new@alipay.test"));
		Start.key("ENTER"); // 支付
		Start.settle(2500);
		assertTrue(Start.texts(), Start.texts().contains("交易正在处理中"));
		assertEquals(1, PayServerStub.markAllPaid());
		Start.settle(5000);
		assertTrue(Start.texts(), Start.texts().contains("支付成功！"));
		assertEquals("[pay 1 success]", Start.callbacks.toString());
	}

	/** Job 5: the QR page, hidden for a moment while the user pays, polls again once it shows and turns to success. */
	@Test
	public void alipayQrPagePollsAgainAfterBeingHidden() throws Exception {
		openAlipayQrPage("h5");
		Start.settle(1000);
		Start.hideBriefly(4000);
		assertTrue(Start.top() instanceof Alipay);
		assertEquals(1, PayServerStub.markAllPaid());
		Start.settleUntilShown("支付成功！", 8000);
	}

	/** Job 6: the binding QR page, hidden for a moment, polls again once it shows and sees the binding. */
	@Test
	public void oneKeyBindingPollsAgainAfterBeingHidden() throws Exception {
		Start.boot();
		Start.bindMainService().pay(Start.payCallback(), "h6", Start.SAMPLE_PAY + "&validateType=UA00&accountID=hide");
		assertTrue(Start.settleUntil(ChannelMainActivity.class, 15000) instanceof ChannelMainActivity);
		Start.settle(500);
		Start.key("DPAD_DOWN");
		Start.key("DPAD_RIGHT");
		Start.key("ENTER");
		assertTrue(Start.settleUntil(AlipayAkeyActivity.class, 10000) instanceof AlipayAkeyActivity);
		Start.settle(1500);
		Start.key("ENTER"); // 我知道了
		Start.hideBriefly(4000);
		PayServerStub.bindAlipay("UA00hide", "hide@alipay.test");
		Start.settleUntilShown("hide@alipay.test", 8000);
		// the one-key pay order, paid so that none stays pending for later tests
		assertEquals(1, PayServerStub.markAllPaid());
	}

	/** Job 5: with the network down, 完成支付 on the in-progress page opens one fail page, not two. */
	@Test
	public void inProgressPageOfflineOpensOneFailPage() throws Exception {
		Start.boot();
		// Opened straight from an Intent with an order number of its own, so no pay server order
		// is needed.
		Start.launch(new Intent(RuntimeEnvironment.getApplication(), AlipayPayChannelingActivity.class).putExtra("payOrderNo", "P0")
				.putExtra("isAlipay", true));
		View decor = Start.settleUntil(AlipayPayChannelingActivity.class, 5000).getWindow().getDecorView();
		// Requests now fail, so 完成支付 ends on a fail page.
		ConnectFactory.URL = "http://127.0.0.1:1";
		Start.key("ENTER"); // 完成支付
		// the screen's frames and messages run here, not in Start.settle, which would take a second start of the fail page as a new intent to the first
		Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
		int fails = 0;
		// About 4 s of 50 ms idles and sleeps. Drawing the decor each round runs the frame
		// callbacks, and every started PayFailActivity is counted.
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			decor.draw(canvas);
			Thread.sleep(50);
			for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
				fails += next.getComponent().getClassName().equals(PayFailActivity.class.getName()) ? 1 : 0;
			}
		}
		// Called before the assertion so it runs even when the count is wrong.
		PayServerStub.start();
		assertEquals(1, fails);
	}

	/** Job 5: a new pay order sent to the QR page while it shows replaces the old one. */
	@Test
	public void alipayQrPageTakesANewOrder() throws Exception {
		openAlipayQrPage("n5");
		Start.settleUntilShown("12元", 3000);
		// A second start of the showing page with a new order; 30元 must replace 12元.
		Start.launch(new Intent(RuntimeEnvironment.getApplication(), Alipay.class).putExtra("isfrompay", true)
				.putExtra("payParameter", "payOrderNo=P30&payAmount=30&payUserInfo=qr30"));
		Start.settleUntilShown("30元", 3000);
		// the first QR pay order, paid so that none stays pending for later tests
		assertEquals(1, PayServerStub.markAllPaid());
	}
}
