/*
 * Tests Download against AppStoreStub: the version lookup for a published and an unknown package,
 * a full download that reports progress and then starts the installer, and the single failure
 * report for a file that does not exist. Each callback is recorded as "state:info" in the order it
 * arrives.
 */
package tv.huan.sdk.pay2.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tv.huan.sdk.pay2.stub.AppStoreStub;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	private Activity activity;
	private final List<String> reports = new ArrayList<String>();
	/**
	 * As the assertions read them, state 2 carries progress (for example "2:100"), state 3 marks
	 * the finish, and state 0 marks a failure.
	 */
	private final DownloadCallback callback = new DownloadCallback() {
		@Override
		public void callback(int state, String info) {
			reports.add(state + ":" + info);
		}
	};

	@Before
	public void setUp() throws Exception {
		AppStoreStub.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void newerVersionPublishedIsReported() throws Exception {
		// Version code 7 must be greater than the installed versionCode, and state "0000" means
		// the store knows the package.
		AppStoreStub.publish("tv.huan.sdk.pay2", 7, "2.0", new byte[] { 1, 2, 3 });
		AppDownloadInfo adi = new Download(activity, callback, "HuanPay2.apk", "tv.huan.sdk.pay2").getAppDownloadInfo();
		assertEquals("0000", adi.state);
		assertEquals("7", adi.apkvercode);
		assertEquals("2.0", adi.apkvername);
		int installed = activity.getPackageManager().getPackageInfo("tv.huan.sdk.pay2", 0).versionCode;
		assertTrue(Integer.parseInt(adi.apkvercode) > installed);
	}

	@Test
	public void unknownPackageReportsNone() {
		// For a package the store does not know, state is anything but "0000" and apkvercode is
		// empty.
		AppDownloadInfo adi = new Download(activity, callback, "x.apk", "com.example.unknown").getAppDownloadInfo();
		assertNotEquals("0000", adi.state);
		assertEquals("", adi.apkvercode);
	}

	@Test
	public void downloadReportsProgressThenStartsInstaller() throws Exception {
		// 20000 bytes of value 7, so that the downloaded file can be compared byte for byte with
		// what was published.
		byte[] apk = new byte[20000];
		Arrays.fill(apk, (byte) 7);
		AppStoreStub.publish("tv.huan.sdk.pay2", 8, "2.1", apk);
		// The reports are read straight after this call, so the whole download and the start of
		// the installer have finished by the time it returns.
		new Download(activity, callback, "HuanPay2.apk", "tv.huan.sdk.pay2").DownloadAndInstallFirstTime(null);
		assertTrue(reports.contains("2:100"));
		assertEquals("3:下载完成", reports.get(reports.size() - 1));
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installer intent's data path points at the downloaded file, whose bytes must equal
		// the published APK.
		assertTrue(Arrays.equals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath())));
	}

	@Test
	public void missingApkReportsFailure() {
		AppDownloadInfo adi = new AppDownloadInfo();
		// Builds the file address from the store's URL property by swapping its path for an APK
		// that was never published; exactly one report, with state 0, is expected.
		adi.fileurl = System.getProperty("huanpay.appstore.url").replace("/appDetailInterface", "/apk/none.apk");
		new Download(activity, callback, "HuanPay2.apk", "tv.huan.sdk.pay2").DownloadAndInstall(adi, null);
		assertEquals(1, reports.size());
		assertTrue(reports.get(0).startsWith("0:"));
	}
}
