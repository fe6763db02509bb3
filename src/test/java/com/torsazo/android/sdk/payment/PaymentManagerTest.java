/*
 * Robolectric tests of PaymentManager against an in-process PaymentPluginService. setUp maps the
 * plug-in bind intent to that service's binder, so bind connects without a real app. The first
 * test binds, registers an event callback and pays. The second checks that an unreachable version
 * server does not crash, and that unbind reports STATE_DESTROYED to the client. The third drives
 * the demo MainActivity buttons against a published and installed plug-in. tearDown clears the
 * stub's paid flag so one test's setting does not carry into the next.
 */
package com.torsazo.android.sdk.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.Button;

import com.torsazo.android.payment.IPaymentManagerServiceCallback;
import com.torsazo.android.payment.PaymentEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import tv.huan.sdk.pay2.R;
import tv.huan.sdk.pay2.stub.AppStoreStub;
import tv.huan.sdk.pay2.stub.PaymentPluginService;

@RunWith(RobolectricTestRunner.class)
public class PaymentManagerTest {

	private Application app;

	@Before
	public void setUp() {
		// the outside payment app: its service answers the bind intent
		app = RuntimeEnvironment.getApplication();
		// Both the action and the package must match what PaymentManager binds with, or the shadow
		// returns no service.
		Intent intent = new Intent("com.torsazo.android.payment.ACCESS_PAYMENT").setPackage("com.torsazo.android");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName("com.torsazo.android", "com.torsazo.android.payment.PaymentService"),
				Robolectric.setupService(PaymentPluginService.class).onBind(intent));
	}

	@After
	public void tearDown() {
		// The demo test sets this flag to true. Resetting it keeps the other tests on the unpaid
		// path.
		PaymentPluginService.markPaid(false);
	}

	@Test
	public void bindRegisterPayReceivesUnpaidEvent() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Passing null means no state-change client is notified in this test.
		PaymentManager paymentManager = PaymentManager.getInstance(app, null);
		try {
			assertEquals("success", paymentManager.bind(activity));
			// Running the main looper delivers the service connection, which registration and pay
			// below depend on.
			shadowOf(Looper.getMainLooper()).idle();
			final List<PaymentEvent> events = new ArrayList<PaymentEvent>();
			assertTrue(paymentManager.registerPaymentManagerServiceCallback(new IPaymentManagerServiceCallback.Stub() {
				@Override
				public void onReceivePaymentEvent(PaymentEvent paymentEvent) {
					events.add(paymentEvent);
				}
			}));
			// The assertions expect exactly one event to have arrived by the time pay returns.
			assertEquals(0, paymentManager.pay("order-1", "remark"));
			assertEquals(1, events.size());
			assertEquals(0, events.get(0).getResult());
		} finally {
			// Runs even when an assertion fails, so the binding is always released.
			paymentManager.unbind();
		}
	}

	@Test
	public void unreachableVersionServerGivesNoVersionAndUnbindTellsTheClients() throws Exception {
		// Synchronized because state changes may be added from a thread other than the test's
		// while the test reads them.
		final List<Integer> states = Collections.synchronizedList(new ArrayList<Integer>());
		PaymentManager paymentManager = PaymentManager.getInstance(app, new PaymentManagerClient() {
			@Override
			public void onPaymentManagerStateChanged(int prevState, int newState) {
				states.add(newState);
			}
		});
		paymentManager.bind(Robolectric.buildActivity(Activity.class).setup().get());
		shadowOf(Looper.getMainLooper()).idle();
		// Port 1 on the loopback address normally has nothing listening, so the version fetch
		// fails quickly.
		System.setProperty("torsazo.version.url", "http://127.0.0.1:1/Android-Version.xml");
		try {
			assertNotNull(paymentManager.getLatestVersion(app));// no version file: no crash
		} finally {
			System.clearProperty("torsazo.version.url");
			paymentManager.unbind();
		}
		// Polls for at most about 50 × 20 ms, roughly 1 s, for the destroyed state to arrive.
		for (int i = 0; i < 50 && !states.contains(PaymentManager.STATE_DESTROYED); i++) {
			Thread.sleep(20);
		}
		assertTrue(states.toString(), states.contains(PaymentManager.STATE_DESTROYED));
	}

	@Test
	public void demoScreenButtonsBindAndPay() throws Exception {
		AppStoreStub.start();
		// Publishes version 2 ("1.0") of the plug-in package with a one-byte file.
		AppStoreStub.publish("com.torsazo.android", 2, "1.0", new byte[] { 1 });
		PackageInfo plugin = new PackageInfo();
		plugin.packageName = "com.torsazo.android";
		plugin.versionName = "1.0";
		// Installing the package lets the manager find the plug-in already present.
		shadowOf(app.getPackageManager()).installPackage(plugin);
		// Makes the stub report payments as paid, which the final loop waits for.
		PaymentPluginService.markPaid(true);

		// setup runs create, start and resume, and the bind happens during that lifecycle.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity demo = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
		// The toast is posted through the main looper, so it is checked only after idling.
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());

		((Button) demo.findViewById(R.string.success)).performClick();
		assertTrue(demo.order_global.startsWith("http"));
		PaymentManager before = demo.paymentManager;
		((Button) demo.findViewById(R.string.success_back)).performClick();
		// Reference comparison: the back button must keep the same PaymentManager instance, not
		// create a new one.
		assertTrue(before == demo.paymentManager);
		// Clears the previous toast, so the next assertion sees only the one this click produces.
		ShadowToast.reset();
		((Button) demo.findViewById(R.string.success_second)).performClick();
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());

		// the callback is registered on the SDK's own thread once bound
		Button pay = (Button) demo.findViewById(R.string.pay_order_confirm_huan_info);
		assertFalse(demo.paid);
		// Clicks up to 50 times at 100 ms intervals, about 5 s, until paid becomes true.
		for (int i = 0; i < 50 && !demo.paid; i++) {
			pay.performClick();
			Thread.sleep(100);
		}
		assertTrue(demo.paid);
		// Runs the rest of the lifecycle so the activity releases its binding.
		controller.pause().stop().destroy();
	}
}
