package tv.huan.sdk.pay2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.sellania.paysdk.install.MyUsers;

import tv.huan.sdk.pay2.aidl.PayOrderStateRomoteCallback;
import tv.huan.sdk.pay2.aidl.PayRomoteCallback;
import tv.huan.sdk.pay2.aidl.RechargeRomoteCallback;
import tv.huan.sdk.pay2.aidl.RomoteInterface;
import tv.huan.sdk.pay2.aidl.UserAccountRomoteCallback;
import tv.huan.sdk.pay2.server.MainService;
import tv.huan.sdk.pay2.stub.AppStoreStub;
import tv.huan.sdk.pay2.stub.PayServerStub;
import tv.huan.sdk.pay2.stub.PaymentPluginService;

/**
 * Starts the app as a TV and a merchant app would, under Robolectric, against the stand-ins:
 * mvn -q test -Dtest=Start -Dstart=pay|recharge|legacy|state|account|demo [-Dparameter=…] [-Dkeys="DPAD_RIGHT ENTER 1 wait sms:13800138000"]
 * [-Dupdate=100|200: the app store holds a newer version of this app] [-Dalipay=buyer@example.com: the TV's account has that Alipay account bound before the start]; besides remote keys,
 * "bind" has the user confirm on the phone the Alipay binding of the TV's account.
 * After the start and each key it prints the top screen's class, visible texts and any new toast and saves
 * target/screens/NN.png; at the end it prints every callback the merchant received. The job
 * tests drive the app through the same methods.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	/**
	 * Request parameters are key=value pairs joined by &, the form a merchant app passes to pay.
	 */
	public static final String SAMPLE_PAY = "appSerialNo=A0001&appPayKey=merchantkey&productName=高清电影&productCount=1"
			+ "&productDescribe=一部高清电影&productPrice=12.00&orderType=01&signType=md5";
	public static final String SAMPLE_RECHARGE = "appPayKey=merchantkey&rechargeAmount=20&signType=md5";

	/** What the merchant's callbacks received, in order. */
	public static final List<String> callbacks = Collections.synchronizedList(new ArrayList<String>());

	/**
	 * Controllers in start order; the last one is the top screen.
	 */
	private static final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	/**
	 * Screens that this class stopped when they were covered. closeFinished uses the list to
	 * decide whether a screen needs pause and stop before destroy, and whether the screen below
	 * needs a restart.
	 */
	private static final List<ActivityController<? extends Activity>> stopped = new ArrayList<ActivityController<? extends Activity>>();
	/**
	 * Numbers the saved files 00.png, 01.png and so on. After 99 the names get three digits.
	 */
	private static int shot;
	/**
	 * The toast printed last. show prints a toast only when the latest one is a different object.
	 */
	private static Toast shownToast;
	private static Bitmap frame;
	private static Canvas canvas;

	@Test
	public void start() throws Exception {
		String start = System.getProperty("start", "pay");
		String parameter = System.getProperty("parameter");
		boot();
		// Bound before the app starts, as the -Dalipay option states.
		if (System.getProperty("alipay") != null) {
			PayServerStub.bindAlipay("10001", System.getProperty("alipay"));
		}
		if (System.getProperty("update") != null) {
			// -Dupdate=100|200: the app store holds a newer version of this app, which users may skip (100) or must take (200)
			AppStoreStub.publish("tv.huan.sdk.pay2", 2, "2.0", new byte[20000], System.getProperty("update"));
		}
		if (start.equals("demo")) {
			launch(new Intent(RuntimeEnvironment.getApplication(), com.torsazo.android.sdk.payment.MainActivity.class));
		} else if (start.equals("legacy")) {
			// the legacy recharge screen, started by intent; the merchant's callback waits under its tag
			MainService.rechargeRomoteCallbackList = new java.util.HashMap<String, RechargeRomoteCallback>();
			MainService.rechargeRomoteCallbackList.put("tag1", rechargeCallback());
			launch(new Intent(RuntimeEnvironment.getApplication(), tv.huan.sdk.pay2.view.RechargeActivity.class).putExtra("tag", "tag1")
					.putExtra("parameter", parameter != null ? parameter : SAMPLE_RECHARGE).putExtra("type", "recharge"));
		} else {
			RomoteInterface merchant = bindMainService();
			if (start.equals("pay")) {
				merchant.pay(payCallback(), "tag1", parameter != null ? parameter : SAMPLE_PAY);
			} else if (start.equals("recharge")) {
				merchant.recharge(rechargeCallback(), "tag1", parameter != null ? parameter : SAMPLE_RECHARGE);
			} else if (start.equals("state")) {
				System.out.println("payOrderState: " + merchant.payOrderState(parameter != null ? parameter : "orderNum=1"));
			} else if (start.equals("account")) {
				System.out.println("userAccount: " + merchant.userAccount(parameter != null ? parameter : ""));
			}
		}
		// The first wait is long so that start-up requests and screen changes finish before the
		// first printout.
		settle(8000);
		show();
		String keys = System.getProperty("keys", "").trim();
		// An empty property yields no keys. Splitting "" would yield one empty key.
		for (String key : keys.isEmpty() ? new String[0] : keys.split("\\s+")) {
			if (key.equals("wait")) {
				settle(5000);
			} else if (key.startsWith("sms:")) {
				// the user reads the SMS code the stand-in sent to that mobile number and types it
				for (char digit : PayServerStub.smsCode(key.substring(4)).toCharArray()) {
					key(String.valueOf(digit));
				}
				settle(3000);
			} else if (key.equals("bind")) {
				PayServerStub.bindAlipay("10001", System.getProperty("alipay", "buyer@alipay.test"));
				settle(5000);
			} else {
				key(key);
				settle(3000);
			}
			System.out.println("key " + key);
			show();
		}
		System.out.println("merchant callbacks: " + callbacks);
	}

	/** Starts the stand-ins, points the settings at them and gives the TV its identity. */
	public static void boot() throws Exception {
		PayServerStub.start();
		AppStoreStub.start();
		// a TV is worked with a remote, never in touch mode
		android.app.ActivityThread.currentActivityThread().getInstrumentation().setInTouchMode(false);
		// These lists are static and survive between tests in one JVM, so boot clears them.
		callbacks.clear();
		stack.clear();
		stopped.clear();
		ContentValues row = new ContentValues();
		// huanid 10001 is the account that the bindAlipay calls use.
		row.put("huanid", "10001");
		row.put("token", "tk10001");
		row.put("dum", "TV0001");
		row.put("devicemodel", "TV-MODEL");
		Application app = RuntimeEnvironment.getApplication();
		app.getContentResolver().insert(MyUsers.huanid.CONTENT_URI, row);
		// the payment plug-in app is installed, and its service answers the bind intent
		AppStoreStub.publish("com.torsazo.android", 2, "1.0", new byte[] { 1 });
		PackageInfo plugin = new PackageInfo();
		plugin.packageName = "com.torsazo.android";
		plugin.versionName = "1.0";
		shadowOf(app.getPackageManager()).installPackage(plugin);
		Intent bind = new Intent("com.torsazo.android.payment.ACCESS_PAYMENT").setPackage("com.torsazo.android");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.torsazo.android", "com.torsazo.android.payment.PaymentService"),
				Robolectric.setupService(PaymentPluginService.class).onBind(bind));
	}

	/** Binds MainService as a merchant app does. */
	public static RomoteInterface bindMainService() {
		MainService service = Robolectric.setupService(MainService.class);
		// For a local binder, asInterface returns the service's stub itself, so merchant calls run
		// in-process on the calling thread.
		return RomoteInterface.Stub.asInterface(service.onBind(new Intent()));
	}

	public static PayRomoteCallback payCallback() {
		return new PayRomoteCallback.Stub() {
			@Override
			public void callback(int state, String info) {
				callbacks.add("pay " + state + " " + info);
			}
		};
	}

	public static RechargeRomoteCallback rechargeCallback() {
		return new RechargeRomoteCallback.Stub() {
			@Override
			public void callback(int state, String info) {
				callbacks.add("recharge " + state + " " + info);
			}
		};
	}

	public static PayOrderStateRomoteCallback payOrderStateCallback() {
		return new PayOrderStateRomoteCallback.Stub() {
			@Override
			public void callback(int state, String info) {
				callbacks.add("payOrderState " + state + " " + info);
			}
		};
	}

	public static UserAccountRomoteCallback userAccountCallback() {
		return new UserAccountRomoteCallback.Stub() {
			@Override
			public void callback(int state, String info) {
				callbacks.add("userAccount " + state + " " + info);
			}
		};
	}

	/** Lets the app's threads and main looper run for about ms milliseconds, starting and closing screens as they ask. */
	public static void settle(long ms) {
		// Runs on wall-clock time. Each pass advances the main looper 50 ms and sleeps 50 ms, so
		// looper time and real time move together.
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			startRequested();
			closeFinished();
			frame();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// An interrupt ends the wait early.
				return;
			}
		}
	}

	/** Settles until the screen on top is of the given class, for at most ms milliseconds. */
	public static Activity settleUntil(Class<?> screen, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!screen.isInstance(top()) && System.currentTimeMillis() < end) {
			settle(100);
		}
		// Returns the top screen even when time ran out, so callers must check its class.
		return top();
	}

	/** Settles until the screen's texts contain the given text, for at most ms milliseconds, and asserts that they do. */
	public static void settleUntilShown(String text, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!texts().contains(text) && System.currentTimeMillis() < end) {
			settle(100);
		}
		assertTrue(texts(), texts().contains(text));
	}

	/** Another screen covers the top one for ms milliseconds (screen off, an overlay), then goes away. */
	public static void hideBriefly(long ms) {
		// A plain Activity covers the top screen, which is paused and stopped. After finish,
		// closeFinished restarts and resumes it.
		launch(new Intent(RuntimeEnvironment.getApplication(), Activity.class));
		settle(ms);
		top().finish();
		settle(500);
	}

	public static void launch(Intent intent) {
		// Starting an activity from the application context requires NEW_TASK.
		RuntimeEnvironment.getApplication().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		startRequested();
	}

	@SuppressWarnings("unchecked")
	private static void startRequested() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
			// Implicit intents, and classes not on the class path, belong to other apps and are
			// only printed.
			if (intent.getComponent() == null) {
				System.out.println("intent for another app: " + intent);
				continue;
			}
			Class<? extends Activity> cls;
			try {
				cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			} catch (ClassNotFoundException e) {
				System.out.println("intent for another app: " + intent);
				continue;
			}
			ActivityController<? extends Activity> top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
			// A repeat start of the top screen's class goes to newIntent instead of creating a
			// second instance.
			if (top != null && top.get().getClass() == cls && !top.get().isFinishing()) {
				top.newIntent(intent);
				continue;
			}
			// Lifecycle order follows a device: the old top pauses, the new screen is created and
			// resumed, then the old top stops. A finishing top is left to closeFinished.
			if (top != null && !top.get().isFinishing()) {
				top.pause();
			}
			stack.add(Robolectric.buildActivity(cls, intent).setup());
			if (top != null && !top.get().isFinishing()) {
				top.stop();
				stopped.add(top);
			}
		}
	}

	private static void closeFinished() {
		// Walks from the top down, so removing an entry does not shift entries not yet visited.
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = stack.get(i);
			if (!c.get().isFinishing()) {
				continue;
			}
			boolean wasTop = i == stack.size() - 1;
			// A screen not in stopped is still resumed, so it gets pause and stop first.
			if (!stopped.remove(c)) {
				c.pause().stop();
			}
			c.destroy();
			stack.remove(i);
			if (wasTop && !stack.isEmpty()) {
				ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
				// Only a screen this class stopped is restarted. One that is already finishing is
				// left to close.
				if (stopped.remove(below) && !below.get().isFinishing()) {
					below.restart().resume();
				}
			}
		}
	}

	/** The activity on top, or null when every screen has closed. */
	public static Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** The dialog shown last, if it is still showing over the top screen (another screen's dialogs are hidden with it). */
	public static Dialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			Context owner = shown.get(i).getContext();
			// Dialog contexts are usually wrappers; unwrapping them finds the owning activity.
			while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
				owner = ((ContextWrapper) owner).getBaseContext();
			}
			// A dialog with no owning activity counts as being over the top screen.
			if (shown.get(i).isShowing() && (!(owner instanceof Activity) || owner == top())) {
				return shown.get(i);
			}
		}
		return null;
	}

	/** Sends one remote key (DPAD_RIGHT, ENTER, BACK, 0-9 …) to the top window. */
	public static void key(String name) {
		// Names are KeyEvent constants without the prefix: "ENTER" becomes KEYCODE_ENTER and "1"
		// becomes KEYCODE_1.
		int code = KeyEvent.keyCodeFromString("KEYCODE_" + name);
		Dialog dialog = dialog();
		Window window = dialog != null ? dialog.getWindow() : top().getWindow();
		// A showing dialog gets the key instead of the screen under it. Both implement
		// Window.Callback.
		Window.Callback target = dialog != null ? dialog : top();
		// Only the down event decides whether the key was handled.
		boolean handled = target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		int direction = code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT
				: code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN : 0;
		View focused = window.getCurrentFocus();
		if (!handled && direction != 0 && focused != null) {
			// what the view root does with an arrow key that no view used
			View next = focused.focusSearch(direction);
			if (next != null) {
				next.requestFocus(direction);
			}
		} else if (!handled && direction != 0 && window.getDecorView().findFocus() == null) {
			// nothing has focus yet (views shown after the first layout): the view root gives it to the default view
			window.getDecorView().restoreDefaultFocus();
		}
	}

	/** The texts the top window shows. */
	public static String texts() {
		Dialog dialog = dialog();
		List<String> out = new ArrayList<String>();
		// top() is null once every screen has closed.
		if (top() != null) {
			collect(top().getWindow().getDecorView(), out);
		}
		if (dialog != null) {
			out.add("[dialog]");
			collect(dialog.getWindow().getDecorView(), out);
		}
		// The screen's texts come first, then "[dialog]" and the dialog's texts, all joined with "
		// | ".
		return String.join(" | ", out);
	}

	private static void collect(View v, List<String> out) {
		// isShown is false when the view or any ancestor is hidden, so hidden subtrees are skipped
		// whole.
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString().replace('\n', ' '));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** Draws the top window as the screen does each frame, which is also what runs view animations. */
	private static Bitmap frame() {
		Activity top = top();
		if (top == null) {
			return null;
		}
		Dialog dialog = dialog();
		View decor = top.getWindow().getDecorView();
		// Zero width means the window is not laid out yet, so there is nothing to draw.
		if (decor.getWidth() == 0) {
			return null;
		}
		if (frame == null || frame.getWidth() != decor.getWidth() || frame.getHeight() != decor.getHeight()) {
			// one bitmap for every frame: the native pixels of dropped ones are freed too late, and a long wait fills the memory
			frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			canvas = new Canvas(frame);
		}
		// Clearing to transparent keeps the previous frame from showing through.
		frame.eraseColor(0);
		decor.draw(canvas);
		if (dialog != null) {
			View d = dialog.getWindow().getDecorView();
			canvas.save();
			// Centres the dialog: an 800×600 dialog on a 1920×1080 screen is drawn at 560, 240.
			canvas.translate((decor.getWidth() - d.getWidth()) / 2f, (decor.getHeight() - d.getHeight()) / 2f);
			d.draw(canvas);
			canvas.restore();
		}
		return frame;
	}

	/** The text of the toast shown last, or null. */
	public static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		// Custom toasts carry their text in a toast_msg view. Plain ones fall back to the shadow's
		// text.
		TextView msg = toast.getView() == null ? null : (TextView) toast.getView().findViewById(R.id.toast_msg);
		return msg != null ? msg.getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	/** Prints the screen and saves it as target/screens/NN.png. */
	public static void show() throws Exception {
		Activity top = top();
		Dialog dialog = dialog();
		System.out.println("screen: " + (top == null ? "(closed)" : top.getClass().getSimpleName())
				+ (dialog == null ? "" : " + " + dialog.getClass().getSimpleName()));
		System.out.println("texts: " + texts());
		// Compared by identity, so a new toast with the same text is still printed.
		if (ShadowToast.getLatestToast() != shownToast) {
			shownToast = ShadowToast.getLatestToast();
			System.out.println("toast: " + toast());
		}
		Bitmap bitmap = frame();
		// Before the first layout there is nothing to save.
		if (bitmap == null) {
			return;
		}
		File dir = new File("target/screens");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, String.format("%02d.png", shot++)));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
