/*
 * Static helpers for the payment SDK: comparisons and money arithmetic on decimal strings, a
 * timestamp, a network check, and a family of parsers that each turn an "&"-separated "key=value"
 * string into one request object. Every parser follows the same path: split on "&", split each
 * piece at the first "=", skip pieces with no "=", and copy the value into the field for each
 * recognised key. Unknown keys are ignored, and a repeated key keeps its last value. Fields whose
 * key is absent keep whatever the object starts with. No state is shared between calls.
 */
package tv.huan.sdk.pay2.server;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.math.BigDecimal;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import tv.huan.sdk.pay2.Log;
import tv.huan.sdk.pay2.been.CreatePayOrder;
import tv.huan.sdk.pay2.been.GetPayChannel;
import tv.huan.sdk.pay2.been.HuanPayConfirm;
import tv.huan.sdk.pay2.been.PayInfo;
import tv.huan.sdk.pay2.been.PhoneParameterResult;
import tv.huan.sdk.pay2.been.PpPayInfo;
import tv.huan.sdk.pay2.been.Recharge;
import tv.huan.sdk.pay2.been.ResetPwd;
import tv.huan.sdk.pay2.been.SetPassword;
import tv.huan.sdk.pay2.been.YLPay;

/**
 * 各种工具类
 */
public class HuanPayTools {

	/**
	 * These are the exact, case-sensitive signType values the parsers accept; any other value
	 * leaves the signType field unchanged.
	 */
	private static final String MD5 = "md5";
	private static final String MD5N = "md5n";

	/**
	 * 按浮点数比较两个数值的大小
	 * 
	 * @param updateVersionName
	 * @param currentVersionName
	 * @return
	 */
	public static boolean sizeComparison(String updateVersionName, String currentVersionName) {

		Log.print("sizeComparison-->" + updateVersionName + "---" + currentVersionName);

		// Compares as floats, not as dotted versions: "1.10" vs "1.9" gives 1.1 - 1.9 < 0, so
		// false; a value such as "1.2.3" or null throws from parseFloat.
		float updateVersion = Float.parseFloat(updateVersionName);
		float currentVersion = Float.parseFloat(currentVersionName);

		float s;
		// 判断updateName 是否大于等于 currentName
		s = updateVersion - currentVersion;
		// Equal values count as true, so the answer means "update is at least current".
		return s >= 0 ? true : false;
	}

	/**
	 * 用于计算 总金额（a）- 剩余金额（b）；
	 * 
	 * @param a
	 * @param b
	 * @return
	 */
	public static String subtract(String a, String b) {

		Log.print("sizeComparison-->" + a + "---" + b);

		// Both strings must be plain decimal numbers; anything else throws NumberFormatException,
		// which this method does not catch.
		BigDecimal aBD = new BigDecimal(a);
		BigDecimal bBD = new BigDecimal(b);
		BigDecimal difference = aBD.subtract(bBD);

		// 保留2位小数 四舍五入
		difference = difference.setScale(2, BigDecimal.ROUND_HALF_UP);
		// The result is rounded half-up to cents and then passed through double, so trailing zeros
		// drop: "10.00" minus "3.456" is 6.544, rounded to 6.54, returned as "6.54"; "10.00" minus
		// "3.00" returns "7.0".
		return difference.doubleValue() + "";

	}

	/**
	 * 用于将分换算为元
	 * 
	 * @param fen
	 * @return yuan 保留2位小数
	 */
	public static String divide100(String fen) {

		BigDecimal fenB = new BigDecimal(fen);
		BigDecimal hundred = new BigDecimal(100);
		// Dividing by 100 always gives a terminating decimal, so this divide without a scale does
		// not throw ArithmeticException.
		fenB = fenB.divide(hundred);

		// 保留2位小数 四舍五入
		fenB = fenB.setScale(2, BigDecimal.ROUND_HALF_UP);
		// Example: "1999" gives 19.99 and "19.99"; "150" gives 1.50, then "1.5" after doubleValue;
		// "12.345" gives 0.12345, rounded to "0.12".
		return fenB.doubleValue() + "";

	}

	/**
	 * 将获取 数据表示为 PayInfo 对象
	 * 
	 * @param parameter
	 * @return
	 */
	public static PayInfo parsePayInfo(String parameter) {

		// A null parameter throws NullPointerException here, outside the try below.
		String[] strs = parameter.split("&");
		PayInfo shop = new PayInfo();
		// The try wraps the whole loop, so a failure stops parsing at that pair: fields set before
		// it are kept, later pairs are not read, and the partly filled object is still returned.
		try {
			for (String s : strs) {
				// Limit 2 splits only at the first "=", so a value such as "a=b" stays whole; a
				// piece with no "=" gives a single element and is skipped.
				String[] pps = s.split("=", 2);
				if (pps.length < 2) {
					continue;
				}
				if (pps[0].equals("appSerialNo")) {
					shop.appSerialNo = pps[1];
				} else if (pps[0].equals("appPayKey")) {
					shop.appPayKey = pps[1];
				} else if (pps[0].equals("productName")) {
					shop.productName = pps[1];
				} else if (pps[0].equals("productCount")) {
					shop.productCount = pps[1];
				} else if (pps[0].equals("productDescribe")) {
					shop.productDescribe = pps[1];
				} else if (pps[0].equals("productPrice")) {
					shop.productPrice = pps[1];// 价格
				} else if (pps[0].equals("orderType")) {
					shop.orderType = pps[1];
				} else if (pps[0].equals("paymentType")) {
					shop.paymentType = pps[1];
				} else if (pps[0].equals("productDetailURL")) {
					shop.productDetailURL = pps[1];
					// Only productDetailURL, noticeUrl and extension are URL-decoded as UTF-8; a
					// malformed "%" escape makes URLDecoder throw IllegalArgumentException, which
					// the catch below handles. Other values are stored as received.
					shop.productDetailURL = URLDecoder.decode(shop.productDetailURL, "UTF-8");
				} else if (pps[0].equals("noticeUrl")) {
					shop.noticeUrl = pps[1];
					shop.noticeUrl = URLDecoder.decode(shop.noticeUrl, "UTF-8");
				} else if (pps[0].equals("extension")) {
					shop.extension = pps[1];
					shop.extension = URLDecoder.decode(shop.extension, "UTF-8");
				} else if (pps[0].equals("signType")) {// 加密方式
					// A value such as "MD5" matches neither branch, so signType keeps its prior
					// value.
					if (pps[1].equals(MD5N)) {
						shop.signType = MD5N;
					} else if (pps[1].equals(MD5)) {
						shop.signType = MD5;
					}
				} else if (pps[0].equals("publicKey")) {
					shop.PUBLICKEY_STRING = pps[1];// 公钥
				} else if (pps[0].equals("privateKey")) {
					shop.PRIVATEKEY_STRING = pps[1];// 私钥
				} else if (pps[0].equals("validateType")) {
					shop.validateType = pps[1];// 登录方式
				} else if (pps[0].equals("accountID")) {
					shop.accountID = pps[1];// 帐号
				} else if (pps[0].equals("validateParam")) {
					shop.validateParam = pps[1];// 密码 或 验证码
				} else if (pps[0].equals("termUnitParam")) {
					shop.termUnitParam = pps[1];
				} else if (pps[0].equals("termUnitNo")) {
					shop.termUnitNo = pps[1];
				}
			}
		} catch (Exception e) {
			// The exception is logged by message only and not rethrown, so callers receive the
			// object as parsed so far.
			Log.e("＝＝＝＝>huanpay2", e.getMessage());
		}
		return shop;
	}

	public static SetPassword parseSetPayPassword(String parameter) {

		// Unlike parsePayInfo, this and the parsers below neither URL-decode values nor catch
		// exceptions; a null parameter throws NullPointerException to the caller.
		String[] strs = parameter.split("&");
		SetPassword setPassword = new SetPassword();
		for (String s : strs) {
			String[] pps = s.split("=", 2);
			if (pps.length < 2) {
				continue;
			}
			if (pps[0].equals("validateType")) {
				setPassword.validateType = pps[1];// 登录方式
			} else if (pps[0].equals("accountID")) {
				setPassword.accountID = pps[1];// 帐号
			} else if (pps[0].equals("huanPWD")) {
				setPassword.huanPWD = pps[1];// 密码 或 验证码
			} else if (pps[0].equals("mobileNo")) {
				setPassword.mobileNo = pps[1];
			} else if (pps[0].equals("smallPay")) {
				setPassword.smallPay = pps[1];
			} else if (pps[0].equals("mobileMask")) {
				setPassword.mobileMask = pps[1];
			}

		}
		return setPassword;
	}

	/**
	 * Reads orderNo, payChannel and payOrderType only; parseCreatePayOrderNum below reads the same
	 * keys plus huanAmount into the same CreatePayOrder type.
	 */
	public static CreatePayOrder parsePpCreatePayOrderNum(String parameter) {

		String[] strs = parameter.split("&");
		CreatePayOrder shop = new CreatePayOrder();
		for (String s : strs) {
			String[] pps = s.split("=", 2);
			if (pps.length < 2) {
				continue;
			}
			if (pps[0].equals("orderNo")) {
				shop.orderNo = pps[1];// 订单号
			} else if (pps[0].equals("payChannel")) {
				shop.payChannel = pps[1];
			} else if (pps[0].equals("payOrderType")) {
				shop.payOrderType = pps[1];

			}

		}
		return shop;
	}

	/**
	 * 创建订单
	 * 
	 * @param parameter
	 * @return
	 */
	public static CreatePayOrder parseCreatePayOrderNum(String parameter) {

		String[] strs = parameter.split("&");
		CreatePayOrder shop = new CreatePayOrder();
		for (String s : strs) {
			String[] pps = s.split("=", 2);
			if (pps.length < 2) {
				continue;
			}
			if (pps[0].equals("orderNo")) {
				shop.orderNo = pps[1];// 订单号
			} else if (pps[0].equals("payChannel")) {
				shop.payChannel = pps[1];
			} else if (pps[0].equals("payOrderType")) {
				shop.payOrderType = pps[1];
			} else if (pps[0].equals("huanAmount")) {
				shop.huanAmount = pps[1];
			}

		}
		return shop;
	}

	public static YLPay parseYiLianPay(String parameter) {

		String[] strs = parameter.split("&");
		YLPay shop = new YLPay();
		for (String s : strs) {
			String[] pps = s.split("=", 2);
			if (pps.length < 2) {
				continue;
			}
			// YLPay also has orderNo and sign fields, but this parser sets neither, so they stay
			// at their initial empty strings.
			if (pps[0].equals("payOrderNo")) {
				shop.payOrderNo = pps[1];
			} else if (pps[0].equals("mobileNo")) {
				shop.mobileNo = pps[1];
			} else if (pps[0].equals("bankCardNo")) {
				shop.bankCardNo = pps[1];
			} else if (pps[0].equals("idCardNo")) {
				shop.idCardNo = pps[1];
			}

		}
		return shop;
	}

	/**
	 * pp卡渠道 返回：
	 * 
	 * @param parameter
	 * @return
	 */
	public static PpPayInfo parsePpPayInfo(String parameter) {

		String[] strs = parameter.split("&");
		PpPayInfo shop = new PpPayInfo();
		for (String s : strs) {
			String[] pps = s.split("=", 2);
			if (pps.length < 2) {
				continue;
			}
			if (pps[0].equals("payOrderNo")) {
				shop.payOrderNo = pps[1];// 订单号
			} else if (pps[0].equals("mobileNo")) {
				shop.mobileNo = pps[1];
			} else if (pps[0].equals("mobileMask")) {
				shop.mobileMask = pps[1];

			}

		}
		return shop;
	}

	/**
	 * 话费卡渠道 返回
	 * 
	 * @param parameter
	 * @return
	 */
	public static PhoneParameterResult parsePhoneCardPayInfo(String parameter) {

		String[] strs = parameter.split("&");
		PhoneParameterResult shop = new PhoneParameterResult();
		for (String s : strs) {
			String[] pps = s.split("=", 2);
			if (pps.length < 2) {
				continue;
			}
			if (pps[0].equals("payOrderNo")) {
				shop.payOrderNo = pps[1];
			} else if (pps[0].equals("cardType")) {
				shop.cardType = pps[1];
			} else if (pps[0].equals("cardAmount")) {
				shop.cardAmount = pps[1];
			} else if (pps[0].equals("cardNumber")) {
				shop.cardNumber = pps[1];
			} else if (pps[0].equals("cardPwd")) {
				shop.cardPwd = pps[1];
			}
		}
		return shop;

	}

	/**
	 * 即时渠道支付 及时 返回
	 * 
	 * @param parameter
	 * @return
	 */
	public static HuanPayConfirm parsePayTimelyInfo(String parameter) {

		String[] strs = parameter.split("&");
		HuanPayConfirm huanPayConfirm = new HuanPayConfirm();
		for (String s : strs) {
			String[] pps = s.split("=", 2);
			if (pps.length < 2) {
				continue;
			}
			if (pps[0].equals("orderNo")) {
				huanPayConfirm.orderNo = pps[1];// 订单号
			} else if (pps[0].equals("huanPWD")) {
				huanPayConfirm.huanPWD = pps[1];
			}

		}
		return huanPayConfirm;
	}

	public static ResetPwd parseResetPwdInfo(String parameter) {

		String[] strs = parameter.split("&");
		ResetPwd resetPwd = new ResetPwd();
		for (String s : strs) {
			String[] pps = s.split("=", 2);
			if (pps.length < 2) {
				continue;
			}
			// Reads the same account and mobile keys as parseSetPayPassword, but not smallPay.
			if (pps[0].equals("validateType")) {
				resetPwd.validateType = pps[1];// 登录方式
			} else if (pps[0].equals("accountID")) {
				resetPwd.accountID = pps[1];// 帐号
			} else if (pps[0].equals("huanPWD")) {
				resetPwd.huanPWD = pps[1];// 密码 或 验证码
			} else if (pps[0].equals("mobileNo")) {
				resetPwd.mobileNo = pps[1];
			} else if (pps[0].equals("mobileMask")) {
				resetPwd.mobileMask = pps[1];
			}

		}
		return resetPwd;
	}

	public static GetPayChannel parseGetPayChannel(String parameter) {

		String[] strs = parameter.split("&");
		GetPayChannel getPayChannel = new GetPayChannel();
		for (String s : strs) {
			String[] pps = s.split("=", 2);
			if (pps.length < 2) {
				continue;
			}
			// The incoming key is rechargeAmount, but the value is stored in the payAmount field.
			if (pps[0].equals("rechargeAmount")) {
				getPayChannel.payAmount = pps[1];// 支付金额
			} else if (pps[0].equals("paymentType")) {
				getPayChannel.paymentType = pps[1];
			} else if (pps[0].equals("clientType")) {
				getPayChannel.clientType = pps[1];
			}
		}
		return getPayChannel;
	}

	public static Recharge parseRecharge(String parameter) {

		String[] strs = parameter.split("&");
		Recharge shop = new Recharge();
		for (String s : strs) {
			String[] pps = s.split("=", 2);
			if (pps.length < 2) {
				continue;
			}
			if (pps[0].equals("appPayKey")) {
				shop.appPayKey = pps[1];// appPayKey
			} else if (pps[0].equals("rechargeAmount")) {
				shop.rechargeAmount = pps[1];// 价格
			} else if (pps[0].equals("signType")) {// 加密方式
				// Only "md5n" is accepted here; "md5", which parsePayInfo accepts, leaves signType
				// unchanged.
				if (pps[1].equals(MD5N)) {
					shop.signType = MD5N;
				}
			} else if (pps[0].equals("publicKey")) {
				shop.PUBLICKEY_STRING = pps[1];// 公钥
			} else if (pps[0].equals("privateKey")) {
				shop.PRIVATEKEY_STRING = pps[1];// 私钥
			} else if (pps[0].equals("validateType")) {
				shop.validateType = pps[1];// 登录方式
			} else if (pps[0].equals("accountID")) {
				shop.accountID = pps[1];// 帐号
			} else if (pps[0].equals("validateParam")) {
				shop.validateParam = pps[1];// 密码 或 验证码
			} else if (pps[0].equals("termUnitParam")) {
				// Unlike parsePayInfo, termUnitNo and the product keys are not read here.
				shop.termUnitParam = pps[1];

			}

		}
		return shop;
	}

	/**
	 * 获取当前时间，格式为yyyyMMddHHmmss
	 * 
	 * @return
	 */
	public static String getCurrentTime() {

		// A new formatter per call means no SimpleDateFormat, which is not thread-safe, is shared
		// across callers; the result is 14 digits, year to second, in the device's default time
		// zone.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		Date curDate = new Date(System.currentTimeMillis());
		return formatter.format(curDate);
	}

	/**
	 * 用来判断网络是否已连接.
	 * 
	 * @param context
	 * @return 是否已连接.
	 */
	public static boolean isConnect(Context context) {
		// 获取连接管理器对象
		try {
			// Any exception, such as one from a null context, is swallowed and the method falls
			// through to false.
			ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null) {
				NetworkInfo info = connectivity.getActiveNetworkInfo();
				if (info != null && info.isConnected()) {

					// Requires both isConnected() and the CONNECTED state; a network that is still
					// connecting returns false.
					if (info.getState() == NetworkInfo.State.CONNECTED) {
						// 当前网络是连接的
						return true;

					}
				}
			}
		} catch (Exception e) {
		}

		return false;
	}
}
