/*
 * Application subclass whose static fields serve as shared state for the payment screens. onCreate
 * only stores the application context; every other field is written and read by other classes.
 * Because the fields are static, they last as long as the process and keep the values from an
 * earlier payment or recharge until they are overwritten.
 */
package tv.huan.sdk.pay2;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import tv.huan.sdk.pay2.been.GetPayChannel;
import tv.huan.sdk.pay2.been.GetPayChannelResult;
import tv.huan.sdk.pay2.been.InitHuanPayResult;
import tv.huan.sdk.pay2.been.InitPayResult;
import tv.huan.sdk.pay2.been.PayInfo;
import tv.huan.sdk.pay2.been.Recharge;

/**
 * 支付进程的全局状态：各页面之间通过这些静态字段传递订单、账户和界面参数。
 */
public class HuanPay2Application extends Application {

	public static Context appContext;
	public static Activity context;

	// 需要在退出支付或充值时一并关闭的页面
	public static List<Activity> activeActivityList = new ArrayList<Activity>();
	/**
	 * Like activeActivityList, these are plain ArrayLists with no synchronisation, so they should
	 * be touched only from the UI thread.
	 */
	public static List<Activity> exitPayActivityList = new ArrayList<Activity>();
	public static List<Activity> exitRechargeActivityList = new ArrayList<Activity>();

	// 回调给商户的结果码
	public static int success = 1;
	/**
	 * success and fail are not final, so any code in the process can change the result codes it
	 * reports.
	 */
	public static int fail = 2;

	// 按钮尺寸(dp)与屏幕密度
	public static int button_width = 150;
	public static int button_height = 40;
	/**
	 * Copied once from button_width when the class is initialised; later changes to button_width
	 * do not change it.
	 */
	public static int new_button_width = button_width;
	/**
	 * Stays 1.0, so dp and pixels are equal, until another class assigns the real screen density.
	 */
	public static float density = 1.0f;

	public static String payorRecharge; // 当前流程：支付或充值
	public static String payTag;
	public static String ver_code;

	public static String userId;
	public static String huanID;
	public static String accountID;
	public static String validateType;
	public static String appPayKey;
	public static String accountBalance;
	public static String isNewAccount;
	public static String orderNo;
	public static String productName;
	public static String rechargeAmount;
	public static String rechargeInfo;

	public static boolean isRechargeClick;
	public static boolean isHuanPaySetPwd;

	public static PayInfo mPayInfo;
	public static Recharge mRecharge;
	public static InitPayResult mInitPayResult;
	public static InitHuanPayResult mInitHuanPayResult;
	public static GetPayChannel mGetPayChannel;
	public static GetPayChannelResult mGetPayChannelResult;

	@Override
	public void onCreate() {
		super.onCreate();
		// The application context stays valid after the Activity held in context is destroyed.
		appContext = getApplicationContext();
	}
}
