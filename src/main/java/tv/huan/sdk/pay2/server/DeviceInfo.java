/*
 * getInstance builds a new object on every call. It copies each non-null value from the UserAuth
 * returned by HuanUserAuth.getdevicesinfo over the "" defaults. It then sets mac from the first
 * network interface that is up, is not loopback and has a six-byte hardware address.
 */
package tv.huan.sdk.pay2.server;

import android.content.Context;

import com.sellania.paysdk.install.HuanUserAuth;
import com.sellania.paysdk.install.UserAuth;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 设备身份：由 HuanUserAuth 读出（先 TCL 的 devicetoken 表，再长虹、天和天风、模拟器文件），
 * mac 取自网卡。每次调用都重新读取，另一应用改过的记录也能读到；缺少的值为 ""。
 */
public class DeviceInfo {

	public String huanID = "";
	public String token = "";
	public String termUnitNo = "";
	public String termUnitParam = "";
	public String TM = "";
	public String mac = "";

	public static DeviceInfo getInstance(Context context) {
		DeviceInfo info = new DeviceInfo();
		// HuanUserAuth 不读取 version
		UserAuth userAuth = HuanUserAuth.getdevicesinfo(context, "");
		if (userAuth.getHuanId() != null) {
			info.huanID = userAuth.getHuanId();
		}
		if (userAuth.getHuanToken() != null) {
			info.token = userAuth.getHuanToken();
		}
		if (userAuth.getDeviceNum() != null) {
			info.termUnitNo = userAuth.getDeviceNum();
		}
		if (userAuth.getDevModel() != null) {
			info.termUnitParam = userAuth.getDevModel();
		}
		if (userAuth.getTM() != null) {
			info.TM = userAuth.getTM();
		}
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				byte[] address = ni.getHardwareAddress();
				// The length check skips interfaces with no hardware address or one of another
				// size. The break below keeps the first match in enumeration order.
				if (!ni.isLoopback() && ni.isUp() && address != null && address.length == 6) {
					StringBuilder sb = new StringBuilder();
					for (byte b : address) {
						// %02x on a byte prints its unsigned value as two lower-case hex digits,
						// so -1 becomes "ff". A colon is added before every byte except the first.
						sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b));
					}
					info.mac = sb.toString();
					break;
				}
			}
		} catch (Exception e) {
			// A failure while listing interfaces leaves mac as "" but keeps the identity values
			// already copied.
			e.printStackTrace();
		}
		return info;
	}
}
