/*
 * Runs a download-and-install flow for one package at a time. install records the package name and
 * a UI Handler, shows a horizontal progress dialog, and then starts Download on a worker thread.
 * Download reports back through callback, which maps its state codes to dialog changes and to
 * Handler messages: what 1 for failure and 0 for success. A receiver for package add and replace
 * broadcasts is registered when the single instance is created; destory removes it and clears the
 * instance, so getInstance builds a fresh one. hasUpdate compares the installed versionCode with
 * the one Download returns.
 */
package com.sellania.paysdk.install;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.sellania.paysdk.config.StringUtils;

public class InstallManager implements DownloadCallback {

	private static InstallManager mInstallManager = null;
	private ProgressDialog progressDialog = null;
	public static String URL = "";
	
	private Context mContext = null;
	
	private Handler mHandler = null;
	
	/**
	 * Overwritten by each install call, and the worker thread reads it when the download starts.
	 */
	public String mPkgName = "";
	
	private Download mDownload = null;
	
	private AppInstalledReceiver mAppInstalledReceiver = new AppInstalledReceiver();
	
	static {
		URL = "http://interface.appstore.huan.tv/service/appstore/appDetailInterface";
	}
	
	private InstallManager(final Context context) {
		mContext = context;
		registerInstalledReceiver();
		// Built with this as its callback, so progress and results return through callback below.
		mDownload = Download.getInstance(mContext, this, null, null);
	}
	
	public synchronized static InstallManager getInstance(final Context context) {
		if (mInstallManager == null) {
			// Only the first context is kept; later calls ignore theirs until destory resets the
			// instance.
			mInstallManager = new InstallManager(context);
		}
		
		return mInstallManager;
	}
	
	public void install(final String pkgName,
					Handler handler) {
		mPkgName = pkgName;
		mHandler = handler;

		// handler must already be set, because showing the dialog is posted to it.
		showDownloadProgress();
	}
	

	public boolean onResume() {
		return true;
	}

	public void destory() {
		try {
			mDownload.destory();
			mContext.unregisterReceiver(mAppInstalledReceiver);
			mInstallManager = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getPkgName() {
		return mPkgName;
	}
	
	private void showDownloadProgress() {
		progressDialog = new ProgressDialog(mContext);

		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle(StringUtils.getInstallTitle());
		progressDialog.setProgress(0);

		// The dialog is shown on the Handler's thread, and startDownload then moves the blocking
		// work off that thread.
		mHandler.post(new Runnable() {
			public void run() {
				progressDialog.setMessage(StringUtils.getDownloading());
				progressDialog.show();
				
				startDownload();
			}
		});
	}

	private void changeDownloadProgress(final String info) {
		mHandler.post(new Runnable() {
			public void run() {
				// Posting lets the download thread call this, and the isShowing check drops
				// updates that arrive after dismissal.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.setMessage(info);
				}
			}
		});
	}
	
	private void dismissDownLoadProgress() {
		mHandler.post(new Runnable() {
			public void run() {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.setProgress(0);
					progressDialog.dismiss();
				}
			}
		});
	}

	private void startDownload() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				mDownload.DownloadAndInstall(progressDialog, mPkgName);
			}
		}).start();
	}

	@Override
	public void callback(final int state, final String info) {
		// Codes not listed here, such as 2, are ignored.
		switch (state) {
			case 0:
				dismissDownLoadProgress();
				// State 0 becomes message what 1 with the text as obj, and state 1 below becomes
				// what 0, so the numbers are swapped between the two.
				mHandler.sendMessage(Message.obtain(mHandler, 1, info));
				break;
			case 1:
				dismissDownLoadProgress();
				mHandler.sendMessage(Message.obtain(mHandler, 0, info));
				break;
			case 5:
				changeDownloadProgress(info);
				break;
			case 3:
				dismissDownLoadProgress();
				break;
		}
	}
	
	private void registerInstalledReceiver() {
		IntentFilter localIntentFilter = new IntentFilter();
		try {
			// If adding these throws, the catch blocks add the two standard package actions and
			// the package scheme.
			localIntentFilter.addAction("com.android.packageinstaller.PackageInstall");
			localIntentFilter.addAction("android.intent.action.PACKAGE_ADDED");
			localIntentFilter.addAction("android.intent.action.PACKAGE_REPLACED");
			localIntentFilter.addDataScheme("package");
		} catch (Exception e) {
			localIntentFilter.addAction("android.intent.action.PACKAGE_ADDED");
			localIntentFilter.addAction("android.intent.action.PACKAGE_REPLACED");
			localIntentFilter.addDataScheme("package");
		} catch (NoClassDefFoundError e) {
			localIntentFilter.addAction("android.intent.action.PACKAGE_ADDED");
			localIntentFilter.addAction("android.intent.action.PACKAGE_REPLACED");
			localIntentFilter.addDataScheme("package");
		}
		// Maximum priority asks to be delivered ahead of other receivers where broadcasts are
		// ordered.
		localIntentFilter.setPriority(Integer.MAX_VALUE);

		mContext.registerReceiver(mAppInstalledReceiver, localIntentFilter);
	}
	

	protected synchronized static InstallManager getInstance() {
		return mInstallManager;
	}
	
	/**
	 * Results go through callback with code 1 or 0, so they reach the Handler as a success or
	 * failure message.
	 */
	protected synchronized void installed(boolean isSuccess) {
		if (isSuccess) {
			callback(1, StringUtils.getInstallSuccess());
		} else {
			callback(0, StringUtils.getInstallFail());
		}
	}
	
	protected synchronized void replaced(boolean isSuccess) {
		if (isSuccess) {
			callback(1, StringUtils.getInstallSuccess());
		} else {
			callback(0, StringUtils.getInstallFail());
		}
	}

	protected synchronized void downloadSuccess() {
		callback(3, null);
	}

	public String getVersion(final String pkgName) {
		String versionCode = null;
		try {
			PackageInfo info = mContext .getPackageManager() .getPackageInfo(pkgName, 0);
			// Stays null when the lookup throws, which hasUpdate treats as not installed.
			versionCode = Integer.toString(info.versionCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return versionCode;
	}
	
	public boolean hasUpdate(final String pkgName) {
		final String versionCode = getVersion(pkgName);
        // not installed yet
        if (versionCode == null) {
        	return true;
        }

        AppDownloadInfo adi = mDownload.getDownloadURL(pkgName);
        boolean hasUpdate = true;
        // Only a reply with state "0000" is compared; a null or other reply reports no update.
        if( adi != null && adi.state.equals("0000")){
        	Log.e("GoLivePayManager", "UpgradeThread: versionCode="+versionCode + ", apkvercode="+adi.apkvercode);
            // An update is reported only when both codes are non-empty and differ as strings, e.g.
            // installed 12 and offered 13. A lower offered code also counts, since no numeric
            // order is checked.
            if ( !versionCode.isEmpty() && !adi.apkvercode.isEmpty()
            		&& !versionCode.equalsIgnoreCase(adi.apkvercode) ) {
            	
            } else {
            	hasUpdate = false;
            }
        }
        else{
        	Log.e("GoLivePayManager", "UpgradeThread: failed to download information");
        	hasUpdate = false;
        }
  
        return hasUpdate;
	}
}
