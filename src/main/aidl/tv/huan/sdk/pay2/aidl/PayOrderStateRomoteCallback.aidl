package tv.huan.sdk.pay2.aidl;

interface PayOrderStateRomoteCallback {
	void callback(int state, String info);
}
