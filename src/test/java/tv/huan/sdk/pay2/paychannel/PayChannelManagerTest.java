/*
 * Checks how PayChannelManager reports pay calls through PayChannelCallbackListener, with the
 * payment plugin answered in-process by PaymentPluginService. setUp registers the plugin's binder
 * for the access intent, so binding can succeed, and builds an activity. Each test creates the
 * manager with a main-looper handler, idles the looper, calls pay and compares the recorded
 * callback lines. tearDown destroys the manager and clears the plugin's paid flag, so no test sees
 * state left by another.
 */
package tv.huan.sdk.pay2.paychannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import tv.huan.sdk.pay2.been.PayChannelNotify;
import tv.huan.sdk.pay2.listener.PayChannelCallbackListener;
import tv.huan.sdk.pay2.stub.AppStoreStub;
import tv.huan.sdk.pay2.stub.PaymentPluginService;

@RunWith(RobolectricTestRunner.class)
public class PayChannelManagerTest {

	private static final String ACTION = "com.torsazo.android.payment.ACCESS_PAYMENT";

	private Application app;
	private Activity activity;
	private PayChannelManager manager;
	/**
	 * Holds one line per callback, in the order they arrive; comparing the whole list, as in
	 * "[payFail 04 P100 0]", checks both which callback fired and that it fired only once.
	 */
	private final List<String> results = new ArrayList<String>();
	private final PayChannelCallbackListener listener = new PayChannelCallbackListener() {
		@Override
		public void paySuccess(String channel, PayChannelNotify notify) {
			results.add("paySuccess " + channel + " " + notify.payOrderNo + " " + notify.payResult);
		}

		@Override
		public void payFail(String channel, PayChannelNotify notify) {
			results.add("payFail " + channel + " " + notify.payOrderNo + " " + notify.payResult);
		}
	};

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Robolectric matches bindService calls against this intent, so the manager reaches the
		// plugin's binder only if it binds with this same action and package.
		Intent intent = new Intent(ACTION).setPackage("com.torsazo.android");
		// The binder from the plugin's onBind is what bindService hands back, so the plugin
		// answers inside the test's process.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName("com.torsazo.android", "com.torsazo.android.payment.PaymentService"),
				Robolectric.setupService(PaymentPluginService.class).onBind(intent));
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		// manager stays null when a test fails before creating it, hence the guard.
		if (manager != null) {
			manager.destroy();
		}
		// The paid flag is static on the plugin, so it is cleared after every test, whichever way
		// the test set it.
		PaymentPluginService.markPaid(false);
	}

	@Test
	public void unpaidOrderGoesToPayFail() {
		manager = new PayChannelManager(activity, new Handler(Looper.getMainLooper()), listener);
		// Runs the work queued on the main thread, such as the service connection, before pay is
		// called.
		shadowOf(Looper.getMainLooper()).idle();
		// The pay parameter is a query-style string; with the plugin unpaid, the call ends in
		// payFail with payResult 0.
		manager.pay("04", "payOrderNo=P100&payAmount=1000&payUserInfo=&accountID=A1");
		assertEquals("[payFail 04 P100 0]", results.toString());
	}

	@Test
	public void orderMarkedPaidGoesToPaySuccess() {
		// Set before the manager binds, so the plugin reports the order as paid and payResult
		// comes back as 1.
		PaymentPluginService.markPaid(true);
		manager = new PayChannelManager(activity, new Handler(Looper.getMainLooper()), listener);
		shadowOf(Looper.getMainLooper()).idle();
		manager.pay("05", "payOrderNo=P200&payAmount=500&payUserInfo=&accountID=A1");
		assertEquals("[paySuccess 05 P200 1]", results.toString());
	}

	@Test
	public void pluginNotInstalledOffersDownloadAndInstall() throws Exception {
		// Makes bindService fail for the access action, as if the plugin were not installed, so
		// the manager shows the download offer instead.
		shadowOf(app).declareActionUnbindable(ACTION);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppStoreStub.start();
		AppStoreStub.publish("com.torsazo.android", 2, "1.0", new byte[] { 5, 6, 7 });
		manager = new PayChannelManager(activity, new Handler(Looper.getMainLooper()), listener);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(offer.isShowing());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent install = null;
		// Polls up to 100 times at 100 ms, about 10 s in all, idling the main looper each round so
		// that posted work runs, until the installer activity has been started.
		for (int i = 0; i < 100 && install == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			install = shadowOf(app).getNextStartedActivity();
		}
		assertNotNull(install);
		assertEquals("application/vnd.android.package-archive", install.getType());

		// The plugin was never bound in this test, so pay reports payFail with payResult -100.
		manager.pay("04", "payOrderNo=P300&payAmount=1000&payUserInfo=&accountID=A1");
		assertEquals("[payFail 04 P300 -100]", results.toString());
	}
}
