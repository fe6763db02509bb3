/*
 * Builds user-action report records and hands them to an external statistics service by starting a
 * service intent aimed at its package. The single static instance is created when the class is
 * first used, and its constructor reads device info, the host's versionName, the user id and the
 * screen size once from HuanPay2Application.context, which must already hold an Activity by then.
 * Each send method joins a label and its arguments into one "label,{a,b,...}" string, with each
 * null or empty argument replaced by a single space. sendBroadCast then adds the cached device
 * fields and a priority.
 */
package tv.huan.sdk.pay2.useractions;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.text.SimpleDateFormat;
import java.util.Date;

import tv.huan.sdk.pay2.HuanPay2Application;
import tv.huan.sdk.pay2.server.DeviceInfo;

public class UserAcionManager {
	/**
	 * Created eagerly, so the constructor runs on first class access rather than on the first
	 * getInstance call.
	 */
	private static UserAcionManager mUserAcionManager = new UserAcionManager();
	final private String appName = "payment";
	private String source = "";
	private String devMac = "";
	private String sversion = "";
	private String devNum = "";
	private String devModel = "";
	private String huanID = "";
	private Activity mContext;
	private DeviceInfo mDeviceInfo;
	/**
	 * Sent as the "ver" extra on every report; this is separate from sversion, which is the host
	 * package's versionName.
	 */
	private String ver = "1.0.15";
	/**
	 * Formatted as "width*height" from two floats, so a 1920x1080 screen gives "1920.0*1080.0".
	 */
	private String pixels;

	public UserAcionManager() {
		mContext = HuanPay2Application.context;
		mDeviceInfo = DeviceInfo.getInstance(mContext);
		source = mDeviceInfo.TM;
		devMac = mDeviceInfo.mac;
		// A missing mac is replaced by a fixed placeholder, so the "mac" extra is never null or
		// empty.
		if (devMac == null || devMac.equals("")) {
			devMac = "000000";
		}
		try {
			// If the package lookup fails, sversion stays "" and reports still go out.
			sversion = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		devNum = mDeviceInfo.termUnitNo;
		devModel = mDeviceInfo.termUnitParam;
		huanID = HuanPay2Application.userId;
		pixels = displayInforW(mContext) + "*" + displayInforH(mContext);

	}

	/**
	 * Only changes the context used by startService; the device fields cached by the constructor
	 * are not re-read.
	 */
	public void setContext(Activity context) {
		this.mContext = context;
	}

	/**
	 * Always returns the same eager instance, but the public constructor can still build separate
	 * instances that re-read every value.
	 */
	public static UserAcionManager getInstance() {
		return mUserAcionManager;
	}

	/*
	 * 支付状态 ,paymentstatus: 起始时间 ,bootStartTime 死亡时间 ,bootEndTime
	 */
	public void sendPaymentstatusAction(String startTime, String endTime) {

		// For example, start "t1" with a null end gives "paymentstatus,{t1, }".
		String data = "paymentstatus" + "," + "{" + (TextUtils.isEmpty(startTime) ? " " : startTime) + ","
				+ (TextUtils.isEmpty(endTime) ? " " : endTime) + "}";
		sendBroadCast(data, 1);
	}

	/*
	 * 运营位 operation ,operationNum: operationDetail {operationName, OrderNo,
	 * operationStartime}
	 */
	public void sendOperationAction(String operationId, String operationName, String operationOrdno,
			String cashierStartTime)

	{
		// The field order in the braces is fixed: id, name, order number, start time, with a space
		// for each one that is missing.
		String data = "operation" + "," + "{" + (TextUtils.isEmpty(operationId) ? " " : operationId) + ","
				+ (TextUtils.isEmpty(operationName) ? " " : operationName) + ","
				+ (TextUtils.isEmpty(operationOrdno) ? " " : operationOrdno) + ","
				+ (TextUtils.isEmpty(cashierStartTime) ? " " : cashierStartTime) + "}";
		sendBroadCast(data, 1);
	}

	/*
	 * 点击运营位事件，operationcanal ,channelNum: channelName channelStartime {orderNo,
	 * channelNum, channelName, channelStartime}
	 */
	public void sendOperationCanalAction(String operationOrdno, String channelNum, String payNo,
			String channelStartTime) {
		String data = "operationcanal" + "," + "{" + (TextUtils.isEmpty(operationOrdno) ? " " : operationOrdno) + ","
				+ (TextUtils.isEmpty(channelNum) ? " " : channelNum) + "," + (TextUtils.isEmpty(payNo) ? " " : payNo)
				+ "," + (TextUtils.isEmpty(channelStartTime) ? " " : channelStartTime) + "}";
		sendBroadCast(data, 1);
	}

	/*
	 * ，在跳转的页面中点击各种功能进行事件统计， paymentcanal ,channelNum: channelName channelStartime {orderNo,
	 * channelNum, channelName, channelPageStartime,channelPageEndtime,
	 * channelPayResult}
	 */
	public void sendPaymentcanalAction(String payNo, String channelPageNum, String channelPageAction,
			String channelStartTime, String channelPageEndTime, String channelPayResult)

	{
		String data = "paymentcanal" + "," + "{" + (TextUtils.isEmpty(payNo) ? " " : payNo) + ","
				+ (TextUtils.isEmpty(channelPageNum) ? " " : channelPageNum) + ","
				+ (TextUtils.isEmpty(channelPageAction) ? " " : channelPageAction) + ","
				+ (TextUtils.isEmpty(channelStartTime) ? " " : channelStartTime) + ","
				+ (TextUtils.isEmpty(channelPageEndTime) ? " " : channelPageEndTime) + ","
				+ (TextUtils.isEmpty(channelPayResult) ? " " : channelPayResult) + "}";
		sendBroadCast(data, 1);
	}

	/*
	 * 记录异常日志，exception，记录异常信息和异常时间 {errormsg，nowtimey}
	 */
	public void sendHuanPayException(String exceptionString, String nowTime) {
		// Uses the label "errmsg" and priority 2; every other sender here uses priority 1.
		String data = "errmsg" + "," + "{" + (TextUtils.isEmpty(exceptionString) ? " " : exceptionString) + ","
				+ (TextUtils.isEmpty(nowTime) ? " " : nowTime) + "}";
		sendBroadCast(data, 2);
	}

	/**
	 * Despite its name, this starts a service. Every extra except data and priority comes from
	 * state cached at construction.
	 */
	private void sendBroadCast(String data, int priority) {
		Intent intent = new Intent();
		// 通过启动用户行为统计服务上报数据
		intent.setAction("com.htv.usractionmanager.UsrActionService_" + appName);
		intent.setPackage("com.htv.usractionmanager"); // 隐式 Service Intent 自 Android 5.0 起会抛出异常
		intent.putExtra("source", source);
		intent.putExtra("software", appName);
		intent.putExtra("deviceid", devNum);
		intent.putExtra("clienttype", devModel);
		intent.putExtra("mac", devMac);
		intent.putExtra("data", data);
		intent.putExtra("ver", ver);
		intent.putExtra("sversion", sversion);
		intent.putExtra("hversion", android.os.Build.VERSION.RELEASE);
		intent.putExtra("huanid", huanID);
		intent.putExtra("os", "android");
		intent.putExtra("resolution", pixels);
		intent.putExtra("entitytype", "一体机");
		intent.putExtra("priority", priority);

		// Runs on mContext, which setContext may have replaced after construction.
		mContext.startService(intent);
	}

	/**
	 * A new formatter is made on each call, so no formatter is shared between threads. The output
	 * uses the device's default time zone.
	 */
	public static String getFormatCurrentTime() {
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sDateFormat.format(new Date());

	}

	/**
	 * time is read as milliseconds since the epoch, as java.util.Date expects.
	 */
	public static String getFormatCurrentTime(long time) {
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sDateFormat.format(new Date(time));

	}

	/**
	 * Returns a float, which is why the resolution string carries ".0".
	 */
	public float displayInforW(Activity context) {
		DisplayMetrics metric = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(metric);
		return metric.widthPixels; // 屏幕的宽度
	}// 获取屏幕的分辨率的宽度

	public float displayInforH(Activity context) {
		DisplayMetrics metric = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(metric);
		return metric.heightPixels; // 屏幕的高度

	}// 获取屏幕的分辨率高度

}
