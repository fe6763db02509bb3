/*
 * Activity that drives a payment plugin through a PaymentManager. On creation it obtains the
 * manager, passing the pmc state listener, then binds; four buttons let the user set the order,
 * obtain the manager again, bind again and pay. When the manager reports a state change, pmc
 * registers the mCallback binder stub and sets callbackRegistered, which the pay button needs
 * before it sends order_global. Binding triggers a download and install of the plugin when binding
 * fails or a newer version exists. onDestroy unbinds and drops the manager.
 */
package com.torsazo.android.sdk.payment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.torsazo.android.payment.IPaymentManagerServiceCallback;
import com.torsazo.android.payment.PaymentEvent;

import java.io.File;

import tv.huan.sdk.pay2.R;

public class MainActivity extends Activity {
	/**
	 * The context passed to bind, getLatestVersion and startActivity.
	 */
	private Activity currentActivityContext;
	PaymentManager paymentManager;
	/**
	 * Order request handed to pay; it stays empty until the first button sets it.
	 */
	String order_global = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alipay_wait);
		currentActivityContext = this;
		
		// 现在初始化出来paymentClient对象。
		getInstance();
		
		// Runs after getInstance so it sees the new manager; if getInstance threw, paymentManager
		// stays null and bind does nothing.
		bind();
		
		Button button1 = (Button) findViewById(R.string.success);
		button1.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 产品1的再次统计订单。
				productOneAgainOrder();
			}
		});
		
		
		// Replaces paymentManager with whatever getInstance returns; the previous manager is not
		// unbound here.
		Button button2 = (Button) findViewById(R.string.success_back);
		button2.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				//从新初始化一个paymentClient
				getInstance();
			}
		});
		
		Button bindPayBtn = (Button) findViewById(R.string.success_second);
		bindPayBtn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				bind();
			}
		});
		
		Button payBtn = (Button) findViewById(R.string.pay_order_confirm_huan_info);
		payBtn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is cleared before paying, so each successful registration allows one
				// payment until a later state change registers again.
				if(callbackRegistered){
					callbackRegistered = false;
					payment();	
				}else{
					Toast.makeText(getApplicationContext(), "没有邦定成功", Toast.LENGTH_SHORT).show();
				}

			}
		});
	}	
	
	/**
	 * Set only by pmc after a successful registration and cleared by the pay button.
	 */
	private boolean callbackRegistered = false;
	/**
	 * On every state change, whatever the two values, it registers mCallback with the current
	 * manager.
	 */
	PaymentManagerClient pmc = new PaymentManagerClient() {
		@Override
		public void onPaymentManagerStateChanged(int previousState, int currentState) {
			System.out.println("执行到了这里");
			boolean registered = false;
			try {
				System.out.println("previouState--->"+previousState);
				System.out.println("currentState--->"+currentState);
				System.out.println("此时的payment---->"+paymentManager.hashCode());
				System.out.println("此时的mCallback---->"+mCallback.hashCode());
				
				// Any exception, such as a null paymentManager, leaves registered false, so paying
				// stays blocked.
				registered = paymentManager.registerPaymentManagerServiceCallback(mCallback);
				

			} catch (Exception ex) {
				ex.printStackTrace();
			}
			if (registered) {
				System.out.println("为真");
				callbackRegistered = true;
			}else{
				System.out.println("为假");
			}
			
		}
	};

	boolean paid = false;
		
	/**
	 * Binder stub through which the payment service reports results once registered.
	 */
	IPaymentManagerServiceCallback mCallback = new IPaymentManagerServiceCallback.Stub() {
		@Override
		public void onReceivePaymentEvent(PaymentEvent paymentEvent) throws RemoteException {
			System.out.println("此时的paymentevent--->"+paymentEvent.getResult());
			System.out.println("此时的paymenteventString--->"+paymentEvent.resultString);

			// Only a result of 1 marks the order paid.
			if (paymentEvent.getResult() == 1) {
				paid = true;
				String resultString = paymentEvent.resultString;
				System.out.println(resultString);
			} else {
				String errorMessage = paymentEvent.errorMessage;
			}

		}
	};
	

	public void productOneAgainOrder() {
		// Only stores the request; paying happens later through the pay button.
		order_global = "http://www.sumapay.com/payhtv/TvpayNewNouser_start?requestId=4026c3b13d3e97b9013d3e999ef10006&tradeProcess=APPSTORE&totalBizType=BIZ00800&totalPrice=0.01&backurl=http://203.0.113.49:8080/AppStore-Server/admin/app_server!paySuccess.action&returnurl=http://203.0.113.49:8080/AppStore-Server/admin/app_server!payFalse.action&noticeurl=http://203.0.113.49:8080/AppStore-Server/admin/app_server!paySuccess.action&description=true&mersignature=MERCHANT_SIGNATURE&isNouser=1&userIdIdentity=4026c3b13d32e98c013d332914a50013&productId=4026c3b03bb14e8e013bb1519f30000a&productName=Aiwi\ufffd\ufffd\ufffd\ufffd\ufffd\u03f7\ufffd\u037b\ufffd\ufffd\ufffd&fund=0.01&merAcct=TVAndroid&bizType=BIZ00800&productNumber=1"; 
	}

	public void getInstance() {
		try {
			// On an exception the previous paymentManager value is kept.
			paymentManager  = PaymentManager.getInstance(getApplicationContext(), pmc);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	public void bind() {
		try {
			if (paymentManager != null) {
				// If bind throws, bindResult stays empty rather than "success", so the plugin
				// download is triggered; version stays empty as well.
				String bindResult = "";
				String version = "";
				try{
					bindResult = paymentManager.bind(currentActivityContext);
					version = paymentManager.getLatestVersion(currentActivityContext);
				}catch(Exception ex){
					ex.printStackTrace();
				}
				// For example "2.1" gives 2.1f and "" gives 0f. A non-numeric string throws
				// NumberFormatException, which the outer catch prints.
				Float latestVersionValue = version.length() > 0 ? Float.parseFloat(version) : 0f;// 取不到版本时按 0 处理
				if(!bindResult.equals("success")){
					// 下载
					paymentManager.downloadAndInstallPaymentApk();
				}else{
					System.out.println("当前插件的版本为---->"+paymentManager.getLocalVersion(MainActivity.this));
					// With a latest version of 2.1 against a local "2.0", 2.1 > 2.0, so the plugin
					// is downloaded again; an equal or newer local version shows the success
					// toast.
					if(latestVersionValue>Float.parseFloat(paymentManager.getLocalVersion(MainActivity.this))){
						// 下载
						System.out.println("此时的版本号为--->"+latestVersionValue);
						paymentManager.downloadAndInstallPaymentApk();
					}else{
						 Toast.makeText(currentActivityContext, "绑定成功", Toast.LENGTH_SHORT).show();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 安装应用的方法
	protected void installApk(File file) {
		// The view action with the package-archive MIME type hands the file to the system package
		// installer.
		Intent intent = new Intent();
		// 执行动作
		intent.setAction(Intent.ACTION_VIEW);
		// 执行的数据类型
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		currentActivityContext.startActivity(intent);
	}

	/**
	 * Installs aa.apk from the external storage root, off the UI thread.
	 */
	class MyInstallApkThread extends Thread {
		@Override
		public void run() {
			super.run();
			try {

				File file = new File(getSDPath() + "/", "aa.apk");
				installApk(file);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 得到下载的地址
	public String getSDPath() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		// sdDir is set only when storage is mounted.
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory(); // 获取跟目录
		}
		return sdDir.toString();
	}

	public void payment() {
		try {
			// Does nothing when no manager exists; errors from pay are printed, not shown to the
			// user.
			if (paymentManager != null) {
				paymentManager.pay(order_global, "remark");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads this app's versionName from PackageManager, returning "" when the lookup fails.
	 */
	public String getVersion() {
		String versionName = "";
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			
			versionName = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers a failed getInstance; clearing the field makes later payment calls
		// skip the manager.
		if(paymentManager!=null){
			paymentManager.unbind();
			paymentManager = null;
		}	
	}
}
