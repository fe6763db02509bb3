package tv.huan.sdk.pay2.aidl;

interface RechargeRomoteCallback {
	void callback(int state, String info);
}
