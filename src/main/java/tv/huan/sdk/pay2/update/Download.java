/*
 * Looks up upgrade details for one package over HTTP and checks the reply. It then streams the
 * file to app storage and opens the system package installer. Results reach the DownloadCallback
 * as state codes: 0 on each failure path, 2 for each new whole percent, 3 once the file is
 * complete. The Activity supplies the storage directory and starts the installer.
 */
package tv.huan.sdk.pay2.update;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.xml.sax.InputSource;

import tv.huan.sdk.pay2.Log;

/**
 * 向应用商店查询 pkgName 的升级信息，下载安装包并调起系统安装界面。
 * 应用商店地址取系统属性 huanpay.appstore.url。
 */
public class Download {

	/**
	 * Default endpoint, used only when the system property is unset.
	 */
	private static final String APPSTORE_URL = "http://interface.appstore.huan.tv/service/appstore/appDetailInterface";

	private Activity mActivity;
	private DownloadCallback mDownloadCallback;
	private String fileName;
	private String pkgName;

	public Download(Activity activity, DownloadCallback downloadCallback, String fileName, String pkgName) {
		mActivity = activity;
		mDownloadCallback = downloadCallback;
		this.fileName = fileName;
		this.pkgName = pkgName;
	}

	/**
	 * 查询升级信息；网络或解析失败时返回 null。应用商店没有这个包时 state 不是 "0000"。
	 */
	public AppDownloadInfo getAppDownloadInfo() {
		InputStream is = null;
		try {
			// The package name is URL-encoded so characters such as spaces or & cannot break the
			// query string.
			URL url = new URL(System.getProperty("huanpay.appstore.url", APPSTORE_URL)
					+ "?packagename=" + URLEncoder.encode(pkgName, "UTF-8"));
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			is = conn.getInputStream();
			return XMLFactory.getInstance().parseAppDetailResponse(new InputSource(is));
		} catch (Exception e) {
			Log.e("Download", "getAppDownloadInfo " + e);
			// Any failure, whether connecting, reading or parsing, collapses into null. Callers
			// must check for null before reading state.
			return null;
		} finally {
			// Close errors are swallowed so they cannot replace the returned result.
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 首次安装：先查询下载地址，再下载安装。
	 */
	public void DownloadAndInstallFirstTime(ProgressDialog progressDialog) {
		AppDownloadInfo adi = getAppDownloadInfo();
		// Only state "0000" counts as found. A null result or any other state ends here with a
		// state-0 message and no download.
		if (adi == null || !adi.state.equals("0000")) {
			mDownloadCallback.callback(0, "获取安装包信息失败，请稍后再试");
			return;
		}
		DownloadAndInstall(adi, progressDialog);
	}

	/**
	 * 把 fileurl 下载到 fileName，进度以 0-100 报告，完成后调起系统安装界面。
	 */
	public void DownloadAndInstall(AppDownloadInfo adi, ProgressDialog progressDialog) {
		File file;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(adi.fileurl).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			// A non-200 reply ends the attempt before any file is created.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				mDownloadCallback.callback(0, "下载安装包失败，请稍后再试");
				return;
			}
			// This is -1 when the server sends no length. A length of 0 or less turns off both
			// progress reports and the completeness check below.
			long fileSize = conn.getContentLength();
			// This is null when external storage is unavailable, so the app-private internal
			// directory is used instead.
			File dir = mActivity.getExternalFilesDir(null);
			if (dir == null) {
				dir = mActivity.getFilesDir();
			}
			file = new File(dir, fileName);
			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			long downloaded = 0;
			int lastPercent = -1;
			int numread;
			while ((numread = is.read(buf)) != -1) {
				fos.write(buf, 0, numread);
				downloaded += numread;
				// Progress is reported only when the whole percent changes. For example, with
				// fileSize 200000, the first 8192 bytes give 819200/200000 = 4, and 16384 bytes
				// give 8. The multiplication is done in long arithmetic.
				if (fileSize > 0 && downloaded * 100 / fileSize != lastPercent) {
					lastPercent = (int) (downloaded * 100 / fileSize);
					mDownloadCallback.callback(2, String.valueOf(lastPercent));
					if (progressDialog != null) {
						progressDialog.setProgress(lastPercent);
					}
				}
			}
			fos.close();
			is.close();
			// A stream that ends early is treated as a failure, so a partial file never reaches
			// the installer.
			if (fileSize > 0 && downloaded != fileSize) {
				mDownloadCallback.callback(0, "安装包下载不完整，请稍后再试");
				return;
			}
		} catch (Exception e) {
			Log.e("Download", "DownloadAndInstall " + e);
			mDownloadCallback.callback(0, "下载安装包失败，请稍后再试");
			return;
		}
		// Reached only after the file was fully written without an exception.
		mDownloadCallback.callback(3, "下载完成");
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			// Needed so the installer can start as its own task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mActivity.startActivity(intent);
		} catch (Exception e) {
			Log.e("Download", "install " + e);
			mDownloadCallback.callback(0, "无法打开安装程序");
		}
	}
}
