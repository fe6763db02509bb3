package tv.huan.sdk.pay2.aidl;

import tv.huan.sdk.pay2.aidl.RechargeRomoteCallback;
import tv.huan.sdk.pay2.aidl.PayRomoteCallback;
import tv.huan.sdk.pay2.aidl.PayOrderStateRomoteCallback;
import tv.huan.sdk.pay2.aidl.UserAccountRomoteCallback;

// 商户应用绑定 MainService 后调用的接口
interface RomoteInterface {
	void recharge(RechargeRomoteCallback rechargeRomoteCallback, String tag, String parameter);
	void pay(PayRomoteCallback payRomoteCallback, String tag, String parameter);
	String payOrderState(String parameter);
	void payOrderStateCallBack(PayOrderStateRomoteCallback payOrderStateRomoteCallback, String tag, String parameter);
	String userAccount(String parameter);
	void userAccountCallBack(UserAccountRomoteCallback userAccountRomoteCallBack, String tag, String parameter);
}
