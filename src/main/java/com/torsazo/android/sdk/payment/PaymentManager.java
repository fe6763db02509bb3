/*
 * Keeps one shared PaymentManager that connects the host app to a remote payment service. It
 * tracks the connection state and passes every state change to registered PaymentManagerClient
 * listeners. getInstance must run first, because it stores the Application context and registers a
 * client. bind then starts the service binding, and the ServiceConnection callbacks move the state
 * to bound or back to unbound. Payments and service callbacks go through only while the state is
 * STATE_BOUND, and unbind resets everything. The class can also fetch a version XML to learn the
 * plugin APK address, then download that APK behind a progress dialog and open the system
 * installer.
 */
package com.torsazo.android.sdk.payment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.util.Xml;
import android.widget.Toast;

import com.torsazo.android.payment.IPaymentManagerService;
import com.torsazo.android.payment.IPaymentManagerServiceCallback;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 何为使用单例
 *	1.要讲的只有一条，保证app中的对象只有一个
 *	2.public PaymentManager mPaymentManager = PaymentManager.getInstance(getApplicationContext(), client);
 */
public class PaymentManager {

	private static final String TAG = "PaymentManager";

	/** 声明SDK版本 */
	public static final int VERSION_CODE_UNKNOWN 	= -1;

	/** 声明SDK的状态 */
	public static final int STATE_UNBOUND 			= 0;
	/**
	 * Set by bind once bindService has been accepted; it stays there until the service connection
	 * callback arrives.
	 */
	public static final int STATE_BINDING 			= 1;
	/**
	 * Set only by onServiceConnected; pay and the callback registration methods require this
	 * state.
	 */
	public static final int STATE_BOUND 			= 2;
	public static final int STATE_CONNECTION_LOST	= 3;
	/**
	 * Set by unbind. bind treats it like STATE_UNBOUND and binds the service again.
	 */
	public static final int STATE_DESTROYED 		= 4;

	/**
	 * Paired with an explicit package in bind so that the system resolves exactly one service.
	 */
	private static final String ACTION_ACCESS_PAYMENT = "com.torsazo.android.payment.ACCESS_PAYMENT";

	/** 声明静态内部类中的PaymentManager实例 */
	private static class PaymentManagerHolder {
		/**
		 * Class initialization of the holder creates the instance on the first getInstance call,
		 * and the JVM makes that thread-safe without explicit locking.
		 */
		public static final PaymentManager INSTANCE = new PaymentManager();
	}

	/** 下载支付插件用到的字段 */
	private int versionCode = VERSION_CODE_UNKNOWN;
	/**
	 * Filled from the Version element by getLatestVersion. It starts as "" and keeps its last
	 * value when a later fetch fails.
	 */
	String strversion = "";
	/**
	 * Holds the text of the ForcedVersion element from the last parsed version XML.
	 */
	String strForcedUpdate = "";
	/** 支付插件的下载链接*/
	private static String SUMA_PAY_APK_URL = "";
	/** 版本更新的结果*/
	protected static final int UPDATE_CLIENT 	= 5;
	/**
	 * Message codes that the handler maps to a dialog or a toast; DOWN_ERROR is posted by the
	 * download thread.
	 */
	protected static final int GET_UPDATEINFO_ERROR = 6;
	protected static final int DOWN_ERROR 		= 7;

	/** 用于绑定Service通信的普通字段 */
	private Context context;
	/**
	 * Set on every bind and cleared by unbind. The dialogs, toasts and installer launches all use
	 * it, so bind must run before any download method.
	 */
	private Activity currentActivityContext;
	/**
	 * Written only in the branch of getFileFromServer that runs when external storage is not
	 * mounted.
	 */
	private String downLoadApkPath;
	/**
	 * The host app's own package, captured once in initialize and sent with every pay call.
	 */
	private String packageName;
	/**
	 * Used in this class only as the monitor object for synchronized blocks; state, context and
	 * the service reference change inside those blocks.
	 */
	private final Lock lock = new ReentrantLock(true);
	private int state = STATE_UNBOUND;
	/**
	 * Guarded by its own monitor rather than by lock. add does not check for duplicates, so one
	 * client can be listed several times.
	 */
	private final ArrayList<PaymentManagerClient> paymentManagerClients = new ArrayList<PaymentManagerClient>();
	/**
	 * Each state notification runs on a pooled worker thread. Clients are therefore called
	 * asynchronously and off the caller's thread, with no fixed order between clients.
	 */
	private final ExecutorService executorService = Executors.newCachedThreadPool();
	/**
	 * Non-null from onServiceConnected until a disconnect or unbind.
	 */
	private IPaymentManagerService paymentManagerService;
	private boolean bindResult = false;
	
	/** 获取版本号码*/
	private int getVersionCode() {
		return versionCode;
	}

	/** set版本号码 */
	private void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	/** 得到版本号码*/
	private int getVerCode(Context context) {
		// Returns -1 when the payment app package is not installed.
		int verCode = VERSION_CODE_UNKNOWN;
		try {
			// Reads the version of the payment app package, not the host app's; versionCode itself
			// holds the host app's value.
			verCode = context.getPackageManager().getPackageInfo("com.torsazo.android", 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("msg", e.getMessage());
		}
		return verCode;
	}
	/** 得到版本名字*/
	public String getLocalVersion(Context context) {
		// Returns an empty string when the payment app package is not installed.
		String verName = "";
		try {
			verName = context.getPackageManager().getPackageInfo("com.torsazo.android", 0).versionName;
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			Log.e("msg", e.getMessage());
		}
		return verName;
	}

	/**
	 * Performs blocking network I/O on the calling thread. Besides returning the Version text, it
	 * updates strversion, SUMA_PAY_APK_URL and strForcedUpdate as side effects.
	 */
	public  String getLatestVersion(Context activity) {
		InputStream is = sendRequest("");
		// With no stream, the previously fetched version (initially "") is returned unchanged.
		if (is == null) {// 版本服务器不可达或未返回200
			return strversion;
		}
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(is, "UTF-8");
			int eventType;

			eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_TAG:
						// nextText reads the element's text content; for example,
						// <Version>2.1</Version> sets strversion to "2.1".
						if (parser.getName().equals("Version")) {
							try {
								strversion = parser.nextText();
								System.out.println("此时的version--->" +strversion);
							} catch (IOException e) {
								e.printStackTrace();
							}
						} else if (parser.getName().equals("Url")) {
							try {
								String strUrl = parser.nextText();
								System.out.println("此时的strUrl--->"+strUrl);
								// Static, so every use shares it: bind returns it on failure and
								// downloadAndInstallPaymentApk downloads from it.
								SUMA_PAY_APK_URL = strUrl;
							} catch (IOException e) {
								e.printStackTrace();
							}
						} else if (parser.getName().equals("ForcedVersion")) {
							try {
								strForcedUpdate = parser.nextText();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}

						break;
					default:
						break;
				}
				try {
					eventType = parser.next();
				} catch (IOException e) {
					e.printStackTrace();
					// On a read error the loop stops instead of retrying the same broken stream.
					eventType = XmlPullParser.END_DOCUMENT;// 读取失败，结束解析
				}
			}
		} catch (XmlPullParserException e1) {
			// On a parse error, any fields already assigned before the error keep their new
			// values.
			e1.printStackTrace();
		}

		return strversion;
	}

	/**连接版本服务器，返回版本信息xml的输入流*/
	private  static InputStream sendRequest(String body) {
		// Returns null on any exception or on any response code other than 200.
		InputStream xml = null;
		OutputStream outStream = null;

		try {
			byte[] data = body.getBytes();
			// The version address can be overridden with a system property; otherwise the built-in
			// default is used.
			URL url = new URL(System.getProperty("torsazo.version.url", "http://updates.example/android/Android-Version.xml"));

			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(15000); // 设置连接超时为15秒
			connection.setUseCaches(false);
			// The length is measured in bytes of the body; the empty body sent by getLatestVersion
			// gives 0.
			connection.setRequestProperty("Content-Length", String.valueOf(data.length)); // 发送的数据长度

			connection.setReadTimeout(30000);
			connection.setRequestMethod("POST");// 选择发送的数据方法为post数据
			connection.setDoOutput(true);
			connection.setDoInput(true);
			// The request body must be written and the stream closed before the response code is
			// read.
			outStream = connection.getOutputStream();
			outStream.write(data);
			outStream.flush();
			outStream.close();

			System.out.println("此时的responsecCode---》"+connection.getResponseCode());


			if (connection.getResponseCode() == 200) {
				xml = connection.getInputStream();

			}

		} catch (Exception e) {
			// 请求失败时返回 null
		} finally {
			// Closes the stream again on the error path; closing an already closed stream is
			// harmless.
			if (outStream != null) {
				try {
					outStream.flush();
					outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return xml;
	}

	/**
	 * Initialize this instance, add the specified client to the list of clients to notify of changes in the
	 * connection state.
	 *
	 * @param context the context
	 * @param paymentManagerClient the paymentManagerClient
	 * @throws IllegalArgumentException if context is null or not an Application.
	 * @throws IllegalStateException if context is already set to another context.
	 * */
	private void initialize(Context context, PaymentManagerClient paymentManagerClient)
			throws IllegalArgumentException, IllegalStateException {

		Log.v(TAG, "initialize(), context=" + context);
		Log.v(TAG, "initialize(), client=" + paymentManagerClient);
		// Checks run in a fixed order: null first, then the Application type, then a conflict with
		// an earlier context.
		if(context == null) {
			throw new IllegalArgumentException("context is null.");
		}

		if(!(context instanceof Application)) {
			throw new IllegalArgumentException("context must be an instance of ApplicationContext.");
		}

		// A repeated call with the same Application is allowed and only registers another client.
		if(this.context != null && this.context != context) {
			throw new IllegalStateException("context already set.");
		}
		synchronized (lock) {
			// The client is added on every call. Calling getInstance twice with the same client
			// lists it twice, and it then receives each event twice.
			boolean result = addPaymentManagerClient(paymentManagerClient);
			Log.v(TAG, "initialize(), result=" + result);
			// The context and the host package data are captured only on the first successful
			// call.
			if(this.context == null) {
				this.context = context;
				this.packageName = this.context.getPackageName();
				try {
					this.versionCode = this.context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
				} catch (Exception e) {
					// If the lookup fails, versionCode keeps its previous value.
					e.printStackTrace();
				}
			}
		}
	}

	//添加回调接口
	private boolean addPaymentManagerClient(PaymentManagerClient client) {
		boolean result = false;
		// A null client is ignored and reported as not added.
		if(client != null) {
			synchronized (paymentManagerClients) {
				System.out.println(paymentManagerClients.size());
				result = paymentManagerClients.add(client);
			}
		}
		return result;
	}

	//移除回调接口
	private boolean removePaymentManagerClient(PaymentManagerClient client) {
		boolean result = false;
		if(client != null) {
			synchronized (paymentManagerClients) {
				// Removes only the first matching entry, so a client added twice stays listed
				// once.
				result = paymentManagerClients.remove(client);
			}
		}
		return result;
	}

	//通知所有回调接口状态已变化
	private void postPaymentManagerStateChangedEvent(final int previousState, final int currentState) {
		// Only the iteration holds the list monitor. Client code runs later on the pool, so no
		// client runs while this monitor is held.
		synchronized (paymentManagerClients) {
			System.out.println("此时的size为--》"+paymentManagerClients.size());
			Iterator<PaymentManagerClient> it = paymentManagerClients.iterator();
			while(it.hasNext()) {
				final PaymentManagerClient client = it.next();
				executorService.execute(new Runnable() {
					@Override
					public void run() {
						client.onPaymentManagerStateChanged(previousState, currentState);
					}
				});
			}
		}
	}

	/**
	 *  绑定Service，建立SDK与Payment通道
	 * @param curActivityContext 当前的 Activity
	 */
	public String bind(Activity curActivityContext) throws IllegalStateException {
		// Returns "success" when the service is bound or binding. Otherwise it returns the plugin
		// APK address, which stays "" until getLatestVersion has parsed one.
		synchronized (lock) {
			currentActivityContext = curActivityContext;
			bindResult = false;
			// An existing BINDING or BOUND connection is reused without calling bindService again.
			// Any other state except UNBOUND and DESTROYED leaves bindResult false.
			if(state != STATE_UNBOUND && state != STATE_DESTROYED) {
				if(state == STATE_BOUND || state == STATE_BINDING) {
					bindResult = true;
				}
			} else {
				// 绑定远程服务（重点）
				Intent intent = new Intent(ACTION_ACCESS_PAYMENT);
				// context is the Application saved by getInstance, so getInstance must run before
				// bind.
				intent.setPackage("com.torsazo.android"); // Android 5.0 起服务 Intent 必须明确
				bindResult = context.bindService(intent, paymentManagerServiceConnection, Context.BIND_AUTO_CREATE);
				
				//服务绑定的结果
				Log.v(TAG, "bindPaymentManagerService(), result=" + bindResult);
			}

			// 还是检测，如果以前没有绑定到任何服务，现在绑定上了，那就成功啦～
			if(bindResult) {
				// From UNBOUND (0) the state becomes BINDING (1) and clients get (0, 1). A
				// repeated bind while still BINDING posts (1, 1).
				int previousState = state;
				if(state != STATE_BOUND) {
					state = STATE_BINDING;
					postPaymentManagerStateChangedEvent(previousState, state);
				}
				return "success";
			}else{
				return SUMA_PAY_APK_URL;
			}
		}
	}

	/**
	 * Copies the bundled asset into the SDK's files directory only when the file is missing, sets
	 * its permissions through chmod, and then opens the package installer on that path.
	 */
	private void install(Context context1) {
		Intent intent = new Intent();
		File file = null;
		InputStream is;
		String fl = "/data/data/com.torsazo.android.pay.sdk/files";
		String fd = "sumapay.apk";
		file = new File(fl, fd);
		        try {
		        	is = context1.getAssets().open("sumapay.apk");
		            // An existing file is reused as is, so an older copy is never replaced.
		            if(!file.exists()) 
		            { 
		            	file.createNewFile();
		            	FileOutputStream os = context1.openFileOutput(file.getName(),
		                        Context.MODE_WORLD_WRITEABLE);
		                byte buffer[] = new byte[512];
		                int count = 0;

		                // Copies the asset in 512-byte chunks until read returns 0 or -1.
		                while ((count = is.read(buffer)) > 0) {
		                    os.write(buffer, 0, count);
		                }
		                os.close();
		                is.close();
		                System.out.println("// sdfdsafsdafsadfdsafa");
		                Log.e("", "----------- has been copy to //");
		            }
		         else 
		         {
		        	 
		                Log.e("", "-----------cunzai ");
		         } 
		        
		        String perm = "666";//访问权限
		        try
		        {   

		        	
		            String command = "chmod " +perm +" " +
		

fl+"/"+fd;
		            Runtime runtime = Runtime.getRuntime();
		            runtime.exec(command);
		            
		        }
		        catch(IOException e)
		        {
		              e.printStackTrace();
		        }
		       } catch (Exception e) {
		        // Any exception is only logged; execution still falls through to the installer
		        // launch below.
		        Log.e("",e.toString());
		   } 

		       Log.e("","fl--"+file.getName()+"-dd---"+file.getAbsolutePath()+"-pa-"+file.getPath());
		       
		        intent.setAction(Intent.ACTION_VIEW);
		        
		        intent.setDataAndType(Uri.fromFile(file),
		                "application/vnd.android.package-archive");
		        
		        // NEW_TASK is needed because context1 may not be an Activity.
		        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        context1.startActivity(intent);
		
		
	}
	private CharSequence downloadAndInstall = "下载安装";
	private CharSequence cancelDownload = "取消下载";
	/**
	 * The positive button only logs, and the negative button closes the dialog. The dialog is
	 * built on currentActivityContext, so bind must have run.
	 */
	private void showUpdateOrDownDialog(String str) {
		AlertDialog.Builder builder = new AlertDialog.Builder(currentActivityContext);
		builder.setTitle("安装支付插件");
		builder.setMessage(str);
		// 当点确定按钮时只记录日志
		builder.setPositiveButton(downloadAndInstall, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Log.i(TAG, "下载apk,更新");
			}
		});
		// 当点取消按钮时关闭对话框
		builder.setNegativeButton(cancelDownload, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
					
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Returns the external storage root path when media is mounted.
	 */
	private String getSDPath() {
		File sdDir = null;
		// 判断sd卡是否存在
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			// 获取根目录
			sdDir = Environment.getExternalStorageDirectory();
		}
		return sdDir.toString();
	}

	/** 下载进度的窗口*/
	public void downloadAndInstallPaymentApk() {
		// Must be called on the UI thread because it shows the dialog. The worker thread downloads
		// from SUMA_PAY_APK_URL, waits 3 seconds, launches the installer and then dismisses the
		// dialog.
		final ProgressDialog pd;// 进度条对话框
		pd = new ProgressDialog(currentActivityContext);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在下载丰付支付插件");
		pd.show();
		new Thread() {
			@Override
			public void run() {
				try {
					File file = getFileFromServer(SUMA_PAY_APK_URL, pd);
					sleep(3000);
					installApk(file);
					pd.dismiss(); // 结束掉进度条对话框
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = DOWN_ERROR;
					// handler is bound to the looper of the thread that first constructed the
					// singleton, so that thread must have one.
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Saves to the external storage root when it is mounted. Otherwise it saves to the app's
	 * private data directory and runs chmod 644 so that the installer can read the file.
	 */
	private File getFileFromServer(String path, ProgressDialog pd) throws Exception {
		File file = null;
		// 如果相等的话表示当前的sdcard挂载在手机上并且是可用的
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(10000);
			// 获取到文件的大小
			pd.setMax(conn.getContentLength());
			InputStream is = conn.getInputStream();
			file = new File(Environment.getExternalStorageDirectory(), "com.torsazo.android.pay.apk");
			FileOutputStream fos = new FileOutputStream(file);
			BufferedInputStream bis = new BufferedInputStream(is);
			byte[] buffer = new byte[1024 * 10];
			int len;
			int total = 0;
			while ((len = bis.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
				total += len;
				// 获取当前下载量
				pd.setProgress(total);
			}
			fos.close();
			bis.close();
			is.close();
		} else {
			try {
				URL url = new URL(path);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(10000);
				// 获取到文件的大小
				pd.setMax(conn.getContentLength());

				InputStream is = conn.getInputStream();
				//获取 /data 所在的路径
				downLoadApkPath = Environment.getDataDirectory().getPath();
				
				//拼接出本应用的私有目录 /data/data/<包名>
				downLoadApkPath += "/data/";
				// With /data as the data directory and a package of com.example.app, the path
				// becomes /data/data/com.example.app.
				downLoadApkPath += currentActivityContext.getPackageName();
				
				file = new File(downLoadApkPath, "com.torsazo.android.pay.apk");
				FileOutputStream fos = new FileOutputStream(file);
				BufferedInputStream bis = new BufferedInputStream(is);
				byte[] buffer = new byte[1024 * 10];
				int len;
				int total = 0;
				while ((len = bis.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
					total += len;
					// 获取当前下载量
					pd.setProgress(total);
				}
				fos.close();
				bis.close();
				is.close();
				
				//安装apk的时候需要让安装程序可读：644
				downLoadApkPath = file.getAbsolutePath();
				
				String command="chmod 644 " + file.getAbsolutePath();  
	            Runtime runtime = Runtime.getRuntime();  
	            runtime.exec(command);
				
			} catch (IOException e) {
				e.printStackTrace();
				
				Toast.makeText(currentActivityContext, "获取系统权限失败！！！", 5).show();
			}
		}
		return file;
	}

	/** 安装apk */
	@SuppressLint("HandlerLeak")
	protected void installApk(File file) {
		Intent intent = new Intent();
		// 执行动作
		intent.setAction(Intent.ACTION_VIEW);
		// 执行的数据类型
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		currentActivityContext.startActivity(intent);
	}

	/** 异常处理 */
	Handler handler = new Handler() {
		@SuppressLint("ShowToast")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATE_CLIENT:
				showUpdateOrDownDialog("检测到新版本，请升级");
				break;
			case GET_UPDATEINFO_ERROR:
				Toast.makeText(currentActivityContext, "获取服务器更新信息失败", Toast.LENGTH_LONG).show();
				break;
			case DOWN_ERROR:
				// 下载apk失败
				Toast.makeText(currentActivityContext, "下载支付插件失败！！", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 获取 PaymentManager 的单例，并把 paymentManagerClient 加入状态变化的通知列表。
	 * 参数不合法时方法将抛出指定异常。
	 * 实例在第一次调用时创建，后续调用返回同一个实例。
	 *
	 * @param context the context
	 * @param paymentManagerClient the paymentManagerClient
	 * @return 提供的 PaymentManager 对象，不为 null。
	 * @throws IllegalArgumentException if context is null or not an Application.
	 * @throws IllegalStateException if context is already set to another context.
	 */
	public static PaymentManager getInstance(Context context, PaymentManagerClient paymentManagerClient)
			throws IllegalArgumentException, IllegalStateException {
		// initialize runs on every call, so each call can add the client again and can throw if
		// the context differs.
		PaymentManagerHolder.INSTANCE.initialize(context, paymentManagerClient);
		return PaymentManagerHolder.INSTANCE;
	}

	/** 实例化一个远程服务的对象paymentManagerService*/
	private final ServiceConnection paymentManagerServiceConnection = new ServiceConnection() {
		private static final String TAG = "ServiceConnectionImpl";

		/** 服务连接成功的回调方法 */
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.v(TAG, "onServiceConnected(), service connection has been established.");
			paymentManagerService = IPaymentManagerService.Stub.asInterface(service);

			//获取锁
			synchronized (lock) {
				Log.v(TAG, "onServiceConnected(), service connection has been established.");
				paymentManagerService = IPaymentManagerService.Stub.asInterface(service);
				// Moves the state to STATE_BOUND and notifies clients; for example, coming from
				// BINDING, clients receive (1, 2).
				int previousState = state;
				state = STATE_BOUND;
				System.out.println("走了一次");
				postPaymentManagerStateChangedEvent(previousState, state);
			}
		}

		/** 服务断开连接的回调方法 */
		@Override
		public void onServiceDisconnected(ComponentName name) {
			synchronized (lock) {
				Log.v(TAG, "onServiceDisconnected(), service connection has lost.");
				// Dropping to STATE_UNBOUND makes the next bind call bindService again. With
				// BIND_AUTO_CREATE, Android may also reconnect on its own and call
				// onServiceConnected.
				paymentManagerService = null;
				int previousState = state;
				state = STATE_UNBOUND;
				postPaymentManagerStateChangedEvent(previousState, state);
			}
		}
	};

	/**
	 * 监听支付
	 */
	public boolean registerPaymentManagerServiceCallback(IPaymentManagerServiceCallback callback) {
		synchronized (lock) {
			Log.v(TAG, "registerPaymentManagerServiceCallback(), callback=" + callback);
			Log.v(TAG, "registerPaymentManagerServiceCallback(), state=" + state);  //需要的是2
			System.out.println("此时的state--->"+state);
			if(state == STATE_BOUND) {
				try {

					// A fixed SDK identifier passed as the first argument of the remote
					// registration.
					String flag_SDK = "TorsaZoLefuPaymentSDK";
					System.out.println("发送之前时的callback为---->"+callback);
					// Returns the service's answer. A RemoteException or a state other than BOUND
					// yields false.
					return paymentManagerService.registerCallback(flag_SDK, callback);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			return false;
		}
	}

	/** 取消指定的回调*/
	public boolean unregisterPaymentManagerServiceCallback(IPaymentManagerServiceCallback callback) {
		synchronized (lock) {
			if(state == STATE_BOUND) {
				try {
					// Only reaches the service while bound; otherwise, or on RemoteException, it
					// returns false.
					return paymentManagerService.unregisterCallback(callback);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			return false;
		}
	}


	/**
	 * @param order 提交给支付服务的订单号（自己的）
	 * @param remark 标记
	 * @return 服务返回的结果；未绑定时为 -100，远程调用失败时为 -101
	 */
	public int pay(String order, String remark) {
		synchronized (lock) {
			// -100 means not bound and -101 means the remote call failed; any other value comes
			// from the service.
			int result = -100;  // 没进服务啊～ 让你没绑定，捣蛋是不是～
			System.out.println("进入SDk bind状态-----》"+state);
			if(state == STATE_BOUND) {
				try {
					System.out.println("此时进入sdk packageName   order   remark------》"+packageName+ " ; " + order + " ; " +remark);
					// Sends the host package captured in initialize together with the order and
					// the remark.
					result = paymentManagerService.pay(packageName, order, remark);
				} catch (RemoteException e) {
					e.printStackTrace();
					result = -101;  // 和服务在较真啊～
				}
			}
			return result;
		}
	}

	/**
	 * Unbind this instance, clean states, release resources, etc.
	 *
	 * @throws IllegalStateException if context has not been set or has already been set to null.
	 */
	public void unbind() throws IllegalStateException {
		// Throws if getInstance never ran or if unbind has already cleared the context.
		synchronized (lock) {
			if(context == null) {
				throw new IllegalStateException("context is null.");
			}
			// 先通知各 client 已销毁，再清空列表
			int previousState = state;
			state = STATE_DESTROYED;
			postPaymentManagerStateChangedEvent(previousState, state);
			System.out.println("此时的paymentclients的size为--->"+paymentManagerClients.size());
			for (int i=0 ; i< paymentManagerClients.size();i++){
				paymentManagerClients.remove(i);
			}
			// Clients must register again through getInstance to receive further events.
			paymentManagerClients.clear();
			System.out.println("11111此时的paymentclients的size为--->"+paymentManagerClients.size());
			// bind should have succeeded first, because Android's unbindService rejects a
			// connection that is not bound.
			context.unbindService(paymentManagerServiceConnection);
			paymentManagerService = null;
			packageName = null;
			versionCode = VERSION_CODE_UNKNOWN;
			// Clearing the context lets a later getInstance accept an Application again. The state
			// stays DESTROYED, which bind treats like UNBOUND.
			context = null;
			currentActivityContext = null;
		}
	}
}
