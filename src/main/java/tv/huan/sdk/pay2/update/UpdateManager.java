/*
 * Checks an installed package's version against update info from the server, shows a TV update
 * dialog, and downloads and installs the new APK. A caller first uses isShowUpdateDialog to get an
 * AppDownloadInfo with isUpdate set, then calls showUpdatedAlert, which stores that info and the
 * UpdateCallback and posts the dialog build to mHandler. The dialog's buttons send their ids to
 * mHandler_updateManager. An upgrade press turns the same dialog into a progress bar and starts
 * Download on a worker thread; an ignore or close press hands control back through UpdateCallback.
 * Download reports back through callback(), and each branch there posts its UI work to mHandler,
 * so the view fields filled in by showUpdatedAlert are touched only from that handler's thread.
 */
package tv.huan.sdk.pay2.update;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;

import tv.huan.sdk.pay2.HuanPay2Application;
import tv.huan.sdk.pay2.Log;
import tv.huan.sdk.pay2.R;
import tv.huan.sdk.pay2.server.MainService;
import tv.huan.sdk.pay2.view.CustomButton;

/**
 * 	升级管理器
 *
 */
public class UpdateManager implements DownloadCallback{
	
	/**
	 * 点击立即升级或者支持升级时发送的消息id
	 */
	public static final int CUSTOM_BUTTON_DOWNLOAD = 110;
	
	/**
	 * 版本不兼容时选择关闭TV支付时发送的消息id
	 */
	public static final int CUSTOM_BUTTON_BACK = 111;
	
	/**
	 * 版本不推荐使用 选择忽略时发送的消息id
	 */
	public static final int CUSTOM_BUTTON_CONTINUE = 112;

	/**
	 * Every constructor call overwrites this static reference with the newest instance.
	 */
	public static UpdateManager updateManagerInstance;
	private Activity mActivity;
	private Handler mHandler;//用来post到UI线程更新UI 
	private Handler mHandler_updateManager = null;//用来接收升级对话框发送消息的Handler
	private ProgressDialog progressDialog;//提示框
	private RelativeLayout mRelativeLayout_update = null;//升级对话框的布局
	private TextView mTextView_title = null;//升级对话框标题
	private TextView mTextView_content = null;//升级对话框内容描述
	private LinearLayout mLinearLayout_progressbar = null;//显示进度条的布局
	private UpdateProgressBar mUpdateProgressBar = null;//升级进度条
	private LinearLayout mLinearLayout_button = null;//按钮布局
	private View mView = null;
	private CustomButton mCustomButton;//按钮控件用来点击立即升级
	private CustomButton mCustomButton1;//按钮控件用来点击关闭支付
	private CustomButton mCustomButton2;//按钮控件用来点击忽略下次
	private Dialog mAlertDialog = null; //升级提示框
	private MyProgressDialog waitDialog;//等待提示框
	/**
	 * Set by showUpdatedAlert. The button handler reads apkvercode from it, and the key listener
	 * reads upgradetype.
	 */
	private AppDownloadInfo mAppDownloadInfo = null;//升级信息
	/**
	 * Set only by showUpdatedAlert, so the ignore and close buttons depend on that call having run
	 * first.
	 */
	private UpdateCallback mUpdateCallback;
	private String pkgName;//apk包
	private String fileName;//apk文件名
	
	/**
	 * 主要是为了监听升级对话框的按键
	 * @param activity
	 * @param handler
	 * @param pkgName
	 * @param fileName
	 */
	public UpdateManager(final Activity activity,Handler handler,String pkgName,String fileName) {
		mActivity = activity;
		mHandler = handler;
		this.pkgName = pkgName;
		this.fileName = fileName;
		updateManagerInstance = this;
		// Runs on the activity's main looper. The buttons built in showUpdatedAlert receive this
		// handler and are tagged with the matching CUSTOM_BUTTON ids.
		mHandler_updateManager = new Handler(mActivity.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == CUSTOM_BUTTON_DOWNLOAD) {
					//点击升级
					keepOrCloseDialog(mAlertDialog, true);
					showDownloadProgress();
					// isFirst is false, so the worker calls DownloadAndInstall with the server
					// info rather than the first-time install path.
					startDownload(false,mAppDownloadInfo);
					try {
						System.out.println("==========================>>update 回调");
						// Tells the remote client with code 3 through the callback registered
						// under payTag. payorRecharge decides whether the pay list or the recharge
						// list is used.
						if ("pay".equals(HuanPay2Application.payorRecharge)) {
							MainService.payRomoteCallbackList.get(HuanPay2Application.payTag).callback(3, "update huanPay");
						} else {
							MainService.rechargeRomoteCallbackList.get(HuanPay2Application.payTag).callback(3, "update huanPay");
						}
					} catch (RemoteException e) {
						e.printStackTrace();
					} 
				} else if (msg.what == CUSTOM_BUTTON_CONTINUE) {
					//忽略此次
					keepOrCloseDialog(mAlertDialog, false);
					UpdateSharedPreferences usp = new UpdateSharedPreferences(mActivity);
					// Stores the ignored version code under the package name. isShowUpdateDialog
					// then reports that same version as not an update.
					usp.setInfo(UpdateManager.this.pkgName, mAppDownloadInfo.apkvercode);
					mUpdateCallback.goon();
				} else if (msg.what == CUSTOM_BUTTON_BACK) {
					//关闭TV支付，客户端取消支付
					keepOrCloseDialog(mAlertDialog, false);
					mUpdateCallback.cancel();
				}
		}};
	}
	
	@SuppressWarnings({ "deprecation" })
	public boolean isShowInstallDialog() {
		boolean ishow = true;
		try {
			PackageManager pm = mActivity.getPackageManager();
			pm.getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
			ishow = false;//已安装则不显示
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return ishow;
	}
	
	/**
	 * Reads the installed version, fetches the server info through Download on the calling thread,
	 * and sets isUpdate. Example: installed 5, server "7", nothing stored gives true; if "7" was
	 * stored by an ignore press, it gives false.
	 */
	public AppDownloadInfo isShowUpdateDialog() {
		Log.print("isShowUpdateDialog");
		showWaitDialog();
		Download download = new Download(mActivity,this, fileName, pkgName);
		UpdateSharedPreferences usp = new UpdateSharedPreferences(mActivity);
		// Stays 0 when the package is missing, so any positive server version counts as newer.
		int cur_ver = 0;
		String name = "";
		try {
			cur_ver = mActivity.getPackageManager().getPackageInfo(pkgName, 0).versionCode;
			name = mActivity.getPackageManager().getPackageInfo(pkgName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		Log.print(pkgName+"  versionCode == "+cur_ver);
		Log.print(pkgName+"  versionName == "+name);
		dismissWaitDialog();
		AppDownloadInfo adi = download.getAppDownloadInfo();
		// isUpdate is computed only when the reply is non-null and its state is "0000"; otherwise
		// adi is returned as Download built it.
		if (adi != null && adi.state.equals("0000")) {
			int ser_ver = Integer.parseInt(adi.apkvercode);
			if (cur_ver < ser_ver 
					&& !adi.apkvercode.equals(usp.getInfo(pkgName))) {
				adi.isUpdate = true;
			} else {
				adi.isUpdate = false;
			}
		}
		return adi;
	}
	
	/**
	 * Posted to mHandler together with dismissWaitDialog, so the two run in call order and share
	 * the waitDialog field on that thread.
	 */
	private void showWaitDialog() {
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				waitDialog = new MyProgressDialog(mActivity);
				waitDialog.setIndeterminate(true);
				waitDialog.setCancelable(false);
				waitDialog.show();
			}
		});
	}
	
	private void dismissWaitDialog() {
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if (waitDialog != null) {
					waitDialog.dismiss();
				}
				waitDialog = null;
			}
		});
	}
	
	/**
	 * 显示下载进度条
	 */
	private void showDownloadProgress() {
		// Runs directly rather than posted, because its caller, mHandler_updateManager, is already
		// on the main looper. It reuses the upgrade dialog by hiding its text and buttons.
		mRelativeLayout_update.setBackgroundDrawable(null);
		mTextView_title.setVisibility(View.GONE);
		mTextView_content.setVisibility(View.GONE);
		mLinearLayout_button.setVisibility(View.GONE);
		mView.setVisibility(View.GONE);// 更换背景时候隐藏背景视图，防止显示背景重合
		mLinearLayout_progressbar.setVisibility(View.VISIBLE);// 显示进度条
	}
	
	/**
	 * 改变下载进度
	 * @param info
	 */
	private void changeDownloadProgress(final String info) {
		// info arrives as text. A value that does not parse as an integer is only logged, and the
		// bar keeps its previous progress.
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if (mUpdateProgressBar != null) {
					try {
						mUpdateProgressBar.setProgress(Integer.parseInt(info));
					} catch (Exception e) {
						Log.print("progress ==========>>>>>>>"+info);
					}
				}
			}
		});
	}
	
	public void dismissDownLoadProgress(){
		Log.print("dismissDownLoadProgress");
		// Closes the update dialog, which by then shows the progress bar, after a download failure
		// or success.
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if (mAlertDialog != null && mAlertDialog.isShowing()) {
					mAlertDialog.dismiss();
				}
			}
		});
	}
	
	/**
	 * 通过消息提示框显示信息
	 * @param info
	 */
	private void showToast(final String info) {
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(mActivity, info, Toast.LENGTH_LONG).show();
			}
		});
		
	}
	
	/**
	 * 开始下载
	 * @param isFirst
	 * @param appUpdateInfo
	 */
	private void startDownload(final boolean isFirst,final AppDownloadInfo appUpdateInfo) {
		// Runs the download off the UI thread. Download reports each step through callback() on
		// this instance.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Download download = new Download(mActivity,UpdateManager.this, fileName, pkgName);
				if (isFirst) {
					download.DownloadAndInstallFirstTime(progressDialog);
				} else {
					download.DownloadAndInstall(appUpdateInfo,progressDialog);
				}
			}
		}).start();
	}

	@Override
	public void callback(int state, String info) {
		switch (state) {
		case 0://下载或安装APK失败
			showToast(info);
			dismissDownLoadProgress();
			if (AppInstalledReceiver.appInstalledListener != null) {
				AppInstalledReceiver.appInstalledListener.appInstallFail(pkgName);
			}
			break;
		case 1:// 下载或安装APK正确提示信息
			showToast(info);
			break;
		case 2://更新下载进度信息
			changeDownloadProgress(info);
			break;
		case 3://下载且安装APK成功
			dismissDownLoadProgress();
			break;
		}
		
	}

	public void showUpdatedAlert(final AppDownloadInfo appUpdateInfo,UpdateCallback updateCallback) {
		// Assigned before posting, so the posted build and the button handler both see this call's
		// info and callback.
		mAppDownloadInfo = appUpdateInfo;
		mUpdateCallback = updateCallback;
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				mAlertDialog = new Dialog(mActivity);
				mAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				mAlertDialog.requestWindowFeature(Window.FEATURE_OPTIONS_PANEL);
				mAlertDialog.setContentView(R.layout.layout_update_dialog);
				Window window = mAlertDialog.getWindow();
				window.setBackgroundDrawableResource(R.color.transparent);  //用来设置对话框透明度
				WindowManager.LayoutParams wl = window.getAttributes();
				// This assignment replaces every existing window flag with keep-screen-on, and
				// dim-behind is added back two lines later.
				wl.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;// 设置常亮
				wl.alpha = 1.0f;
				window.setAttributes(wl);
				mAlertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				mAlertDialog.show();
				// Set after show(). It intercepts keys to move focus between the two buttons with
				// D-pad left and right.
				mAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						boolean ishandledKey = true;
						if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {//点击返回键 直接退出TV支付
							// Back does not just close the dialog; it kills the whole process.
							android.os.Process.killProcess(android.os.Process.myPid());
						} else {
							switch (event.getKeyCode()) {
							case KeyEvent.KEYCODE_DPAD_LEFT:// 向左移动
								// Left always moves focus to the upgrade button and deselects
								// whichever second button exists: mCustomButton1 for type "200",
								// mCustomButton2 otherwise.
								if (mAppDownloadInfo.upgradetype.equals("200")
										&& mCustomButton1 != null && mCustomButton1.hasFocus()) {
									mCustomButton1.setSelected(false);
								} else if (mCustomButton2 != null && mCustomButton2.hasFocus()) {
									mCustomButton2.setSelected(false);
								}
								mCustomButton.setSelected(true);
								mCustomButton.setFocusable(true);
								mCustomButton.requestFocus();
								break;
							case KeyEvent.KEYCODE_DPAD_RIGHT:
								// Right acts only while the upgrade button has focus, and moves to
								// the second button that matches the upgrade type.
								if (mCustomButton.hasFocus()) {//while focus the button
									mCustomButton.setSelected(false);
									if (mAppDownloadInfo.upgradetype.equals("200")) {
										mCustomButton1.setSelected(true);
										mCustomButton1.setFocusable(true);
										mCustomButton1.requestFocus();
									} else {
										mCustomButton2.setSelected(true);
										mCustomButton2.setFocusable(true);
										mCustomButton2.requestFocus();
									}
								}
								break;
							default:
								// Unlisted keys return false, so the dialog's default handling
								// still receives them.
								ishandledKey = false;
								break;
							}
						}
						return ishandledKey;
					}
				});
				// Looked up after setContentView and show(). showDownloadProgress and
				// changeDownloadProgress later depend on these fields being set.
				mRelativeLayout_update = (RelativeLayout)mAlertDialog.findViewById(R.id.layout_id_update_dialog);
				mTextView_title = (TextView)mRelativeLayout_update.findViewById(R.id.layout_id_update_dialog_title);
				mTextView_content = (TextView)mRelativeLayout_update.findViewById(R.id.layout_id_update_dialog_content);
				mLinearLayout_progressbar = (LinearLayout)mRelativeLayout_update.findViewById(R.id.layout_id_update_dialog_progressbar_ll);
				mUpdateProgressBar = (UpdateProgressBar)mRelativeLayout_update.findViewById(R.id.layout_id_update_dialog_progressbar);
				mLinearLayout_button = (LinearLayout)mRelativeLayout_update.findViewById(R.id.layout_id_update_dialog_button);
				mView = mAlertDialog.findViewById(R.id.layout_id_update_dialog_bg);
				
				// The upgrade button is always added first, and it starts selected and focused.
				mCustomButton = new CustomButton(mActivity, mHandler_updateManager, "立即升级",
						HuanPay2Application.new_button_width, HuanPay2Application.button_height, 26, HuanPay2Application.density);
				mCustomButton.setTag(CUSTOM_BUTTON_DOWNLOAD);
				mLinearLayout_button.addView(mCustomButton);
				mCustomButton.setSelected(true);
				mCustomButton.setFocusable(true);
				mCustomButton.requestFocus();
				 
				// Type "200" adds a close-payment button (id BACK). Any other type adds an ignore
				// button (id CONTINUE) and says the current version still works.
				if (mAppDownloadInfo.upgradetype.equals("200")) {//判断是否强制升级
					mTextView_content.setText(mAppDownloadInfo.versionLog + "\n\n注意：当前版本已不可用，请立即升级!");
					mCustomButton1 = new CustomButton(mActivity, mHandler_updateManager, "关闭支付",
							HuanPay2Application.new_button_width, HuanPay2Application.button_height, 26, HuanPay2Application.density);
					mCustomButton1.setTag(CUSTOM_BUTTON_BACK);
					mLinearLayout_button.addView(mCustomButton1);
				} else {
					mCustomButton2 = new CustomButton(mActivity, mHandler_updateManager, "忽略",
							HuanPay2Application.new_button_width, HuanPay2Application.button_height, 26, HuanPay2Application.density);
					mCustomButton2.setTag(CUSTOM_BUTTON_CONTINUE);
					mLinearLayout_button.addView(mCustomButton2);
					mTextView_content.setText(mAppDownloadInfo.versionLog + "\n\n注意：当前版本仍然可用，选择忽略下次将不再提醒此新版本!");
				}
			}
		});
	}
	
	/**
	 * Sets the Dialog mShowing field by reflection: false makes dismiss ignore the call so the
	 * dialog stays open, true lets it close. Reflection failures are silently ignored (a plain
	 * Dialog's superclass has no such field). With isKeep false the dialog is then dismissed.
	 */
	public void keepOrCloseDialog(DialogInterface dialog,boolean isKeep) {
        try {
            Field field = dialog.getClass().getSuperclass().getDeclaredField(
                    "mShowing");
            field.setAccessible(true);
            if (isKeep) {
            	field.set(dialog, false);
	        } else {
	        	field.set(dialog, true);
	        }
        } catch (Exception e) {}
        if (!isKeep) {
        	dialog.dismiss();
        }
    }

}
