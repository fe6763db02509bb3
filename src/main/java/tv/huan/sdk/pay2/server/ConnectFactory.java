/*
 * Each public API method follows one pattern. It posts the parameter string to URL/<method>.action
 * and parses the XML reply with the matching XMLFactory method while holding XML_LOCK. For the
 * replies that carry a signature, it also sets signSuccess from SignFactory.confirmSign on the raw
 * XML. Network, HTTP-status and parse errors are caught, logged under the method name and returned
 * as null, except in payOrderState, which returns empty key-value text. Because post runs outside
 * the lock, requests can overlap while parsing stays serial. Every call blocks on network I/O, so
 * none may run on the Android main thread.
 */
package tv.huan.sdk.pay2.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;

import org.xml.sax.InputSource;

import tv.huan.sdk.pay2.Log;
import tv.huan.sdk.pay2.been.AlipayAuthPayResult;
import tv.huan.sdk.pay2.been.AlipayAuthQrcodeResult;
import tv.huan.sdk.pay2.been.AlipayAuthStatusResult;
import tv.huan.sdk.pay2.been.AlipayAuthquickPayResult;
import tv.huan.sdk.pay2.been.AlipayRevokeAuthResult;
import tv.huan.sdk.pay2.been.CreatePayOrderResult;
import tv.huan.sdk.pay2.been.GetPayChannelResult;
import tv.huan.sdk.pay2.been.HuanPayConfirmResult;
import tv.huan.sdk.pay2.been.InitHuanPayResult;
import tv.huan.sdk.pay2.been.InitPayResult;
import tv.huan.sdk.pay2.been.IsSetPwdResult;
import tv.huan.sdk.pay2.been.MobileVerifyCodeResult;
import tv.huan.sdk.pay2.been.PayChannelNotifyResult;
import tv.huan.sdk.pay2.been.PpPayResult;
import tv.huan.sdk.pay2.been.PpPayTokenResult;
import tv.huan.sdk.pay2.been.RechargeResult;
import tv.huan.sdk.pay2.been.ResQuaryPayOrder;
import tv.huan.sdk.pay2.been.ResetHuanPwdResult;
import tv.huan.sdk.pay2.been.SearchPayOrderDetailResult;
import tv.huan.sdk.pay2.been.SearchPayOrderResult;
import tv.huan.sdk.pay2.been.SetPayPasswordResult;
import tv.huan.sdk.pay2.been.SurePayPwdResult;
import tv.huan.sdk.pay2.been.SurePayYBPhoneResult;
import tv.huan.sdk.pay2.been.UserAccountInfo;
import tv.huan.sdk.pay2.been.YLpayResult;

/*
 * @description 与支付服务器通讯：POST 参数串到 URL/方法名.action，用 XMLFactory 解析返回的 XML，
 * 并用 SignFactory 校验返回数据的签名；任何失败都返回 null
 */
public class ConnectFactory {

	/** 支付服务器地址（末尾不带 /），取自系统属性 huanpay.server.url */
	public static String URL = System.getProperty("huanpay.server.url", "http://localhost/huanpay2");

	private static final String TAG = "ConnectFactory";

	/**
	 * Created eagerly, and the class keeps no per-instance state, so all callers share this one
	 * object.
	 */
	private static ConnectFactory mConnectFactory = new ConnectFactory();

	/** XMLFactory 共用一个解析器，同一时间只能解析一份 XML */
	private static final Object XML_LOCK = new Object();

	public static ConnectFactory getInstance() {
		return mConnectFactory;
	}

	private ConnectFactory() {}

	/** 下载图片（二维码），失败返回 null */
	public static byte[] getImage(String url) {
		// Unlike the API calls, this is a plain GET on the full URL given, without the base URL.
		// It uses a 15 s connect and 30 s read timeout, and a non-200 status or any I/O error
		// gives null.
		try {
			HttpURLConnection conn = (HttpURLConnection) new java.net.URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			return read(conn);
		} catch (Exception e) {
			Log.e(TAG, "getImage-->" + e);
			return null;
		}
	}

	/**
	 * Signed reply: a non-null result whose signSuccess is false means the XML parsed but its
	 * signature did not verify.
	 */
	public InitPayResult initPay(String parameter) {
		try {
			String xml = post("initPay", parameter);
			// The lock covers both parsing and the signature check; the HTTP post above runs
			// without it.
			synchronized (XML_LOCK) {
				// If the reply is not well-formed XML, the parse throws, and the catch below turns
				// that into null.
				InitPayResult result = XMLFactory.getInstance().parseInitPayRequest(source(xml));
				result.signSuccess = SignFactory.getInstance().confirmSign(xml);
				return result;
			}
		} catch (Exception e) {
			Log.e(TAG, "initPay-->" + e);
			return null;
		}
	}

	/**
	 * Unsigned reply: the parsed result is returned without a signature check.
	 */
	public InitHuanPayResult initHuanPay(String parameter) {
		try {
			String xml = post("initHuanPay", parameter);
			synchronized (XML_LOCK) {
				return XMLFactory.getInstance().parseInitHuanPayResult(source(xml));
			}
		} catch (Exception e) {
			Log.e(TAG, "initHuanPay-->" + e);
			return null;
		}
	}

	/**
	 * Signed like initPay; the caller checks signSuccess on the order result as well as checking
	 * it is not null.
	 */
	public CreatePayOrderResult createPayOrder(String parameter) {
		try {
			String xml = post("createPayOrder", parameter);
			synchronized (XML_LOCK) {
				CreatePayOrderResult result = XMLFactory.getInstance().parseCreatePayOrderRequest(source(xml));
				result.signSuccess = SignFactory.getInstance().confirmSign(xml);
				return result;
			}
		} catch (Exception e) {
			Log.e(TAG, "createPayOrder-->" + e);
			return null;
		}
	}

	/**
	 * Unsigned: the channel list is returned as parsed, with no signature check.
	 */
	public GetPayChannelResult getPayChannel(String parameter) {
		try {
			String xml = post("getPayChannel", parameter);
			synchronized (XML_LOCK) {
				return XMLFactory.getInstance().parseGetPayChannelResult(source(xml));
			}
		} catch (Exception e) {
			Log.e(TAG, "getPayChannel-->" + e);
			return null;
		}
	}

	/**
	 * Signed reply; signSuccess reflects the raw XML, not any field inside it.
	 */
	public RechargeResult recharge(String parameter) {
		try {
			String xml = post("recharge", parameter);
			synchronized (XML_LOCK) {
				RechargeResult result = XMLFactory.getInstance().parseRechargeResult(source(xml));
				result.signSuccess = SignFactory.getInstance().confirmSign(xml);
				return result;
			}
		} catch (Exception e) {
			Log.e(TAG, "recharge-->" + e);
			return null;
		}
	}

	/**
	 * Reports a channel payment result to the server; the reply is signed and checked.
	 */
	public PayChannelNotifyResult payChannelNotify(String parameter) {
		try {
			String xml = post("payChannelNotify", parameter);
			synchronized (XML_LOCK) {
				PayChannelNotifyResult result = XMLFactory.getInstance().parsePayChannelNotifyRequest(source(xml));
				result.signSuccess = SignFactory.getInstance().confirmSign(xml);
				return result;
			}
		} catch (Exception e) {
			Log.e(TAG, "payChannelNotify-->" + e);
			return null;
		}
	}

	/**
	 * Unsigned reply; a null result means the request or the parse failed, not that no password is
	 * set.
	 */
	public IsSetPwdResult isSetPwd(String parameter) {
		try {
			String xml = post("isSetPwd", parameter);
			synchronized (XML_LOCK) {
				return XMLFactory.getInstance().parseIsSetPwdResult(source(xml));
			}
		} catch (Exception e) {
			Log.e(TAG, "isSetPwd-->" + e);
			return null;
		}
	}

	/**
	 * Signed reply, checked the same way as initPay.
	 */
	public SetPayPasswordResult setPayPassword(String parameter) {
		try {
			String xml = post("setPayPassword", parameter);
			synchronized (XML_LOCK) {
				SetPayPasswordResult result = XMLFactory.getInstance().parseSetPayPasswordResult(source(xml));
				result.signSuccess = SignFactory.getInstance().confirmSign(xml);
				return result;
			}
		} catch (Exception e) {
			Log.e(TAG, "setPayPassword-->" + e);
			return null;
		}
	}

	/**
	 * Unsigned reply, returned as parsed.
	 */
	public MobileVerifyCodeResult mobileVerifyCode(String parameter) {
		try {
			String xml = post("mobileVerifyCode", parameter);
			synchronized (XML_LOCK) {
				return XMLFactory.getInstance().parseMobileVerifyCodeResult(source(xml));
			}
		} catch (Exception e) {
			Log.e(TAG, "mobileVerifyCode-->" + e);
			return null;
		}
	}

	/**
	 * The server action has the same name as the method, so the URL ends in
	 * surePayPwdResult.action.
	 */
	public SurePayPwdResult surePayPwdResult(String parameter) {
		try {
			String xml = post("surePayPwdResult", parameter);
			synchronized (XML_LOCK) {
				SurePayPwdResult result = XMLFactory.getInstance().surePayPwdResult(source(xml));
				result.signSuccess = SignFactory.getInstance().confirmSign(xml);
				return result;
			}
		} catch (Exception e) {
			Log.e(TAG, "surePayPwdResult-->" + e);
			return null;
		}
	}

	/**
	 * Signed reply, checked the same way as initPay.
	 */
	public HuanPayConfirmResult huanPayConfirm(String parameter) {
		try {
			String xml = post("huanPayConfirm", parameter);
			synchronized (XML_LOCK) {
				HuanPayConfirmResult result = XMLFactory.getInstance().parseHuanPayConfirmRequest(source(xml));
				result.signSuccess = SignFactory.getInstance().confirmSign(xml);
				return result;
			}
		} catch (Exception e) {
			Log.e(TAG, "huanPayConfirm-->" + e);
			return null;
		}
	}

	/**
	 * The action name is sent exactly as written, capital R included.
	 */
	public ResetHuanPwdResult ResetHuanPwd(String parameter) {
		try {
			String xml = post("ResetHuanPwd", parameter);
			synchronized (XML_LOCK) {
				ResetHuanPwdResult result = XMLFactory.getInstance().parseResetHuanPwdResult(source(xml));
				result.signSuccess = SignFactory.getInstance().confirmSign(xml);
				return result;
			}
		} catch (Exception e) {
			Log.e(TAG, "ResetHuanPwd-->" + e);
			return null;
		}
	}

	/**
	 * Signed reply, checked the same way as initPay.
	 */
	public SearchPayOrderResult searchPayOrder(String parameter) {
		try {
			String xml = post("searchPayOrder", parameter);
			synchronized (XML_LOCK) {
				SearchPayOrderResult result = XMLFactory.getInstance().parseSearchPayOrderResult(source(xml));
				result.signSuccess = SignFactory.getInstance().confirmSign(xml);
				return result;
			}
		} catch (Exception e) {
			Log.e(TAG, "searchPayOrder-->" + e);
			return null;
		}
	}

	/**
	 * Signed reply; same pattern as searchPayOrder, with a detail parser.
	 */
	public SearchPayOrderDetailResult searchPayOrderDetail(String parameter) {
		try {
			String xml = post("searchPayOrderDetail", parameter);
			synchronized (XML_LOCK) {
				SearchPayOrderDetailResult result = XMLFactory.getInstance().parseSearchPayOrderDetailResult(source(xml));
				result.signSuccess = SignFactory.getInstance().confirmSign(xml);
				return result;
			}
		} catch (Exception e) {
			Log.e(TAG, "searchPayOrderDetail-->" + e);
			return null;
		}
	}

	/**
	 * The action name YLPay is sent with its capitals, and the signed reply is checked.
	 */
	public YLpayResult YLPay(String parameter) {
		try {
			String xml = post("YLPay", parameter);
			synchronized (XML_LOCK) {
				YLpayResult result = XMLFactory.getInstance().parseYLpayResult(source(xml));
				result.signSuccess = SignFactory.getInstance().confirmSign(xml);
				return result;
			}
		} catch (Exception e) {
			Log.e(TAG, "YLPay-->" + e);
			return null;
		}
	}

	/**
	 * The method and action are named YBPhonePayConfirm, while the parser and result type are
	 * named SurePayYBPhone.
	 */
	public SurePayYBPhoneResult YBPhonePayConfirm(String parameter) {
		try {
			String xml = post("YBPhonePayConfirm", parameter);
			synchronized (XML_LOCK) {
				SurePayYBPhoneResult result = XMLFactory.getInstance().surePayYBPhoneResult(source(xml));
				result.signSuccess = SignFactory.getInstance().confirmSign(xml);
				return result;
			}
		} catch (Exception e) {
			Log.e(TAG, "YBPhonePayConfirm-->" + e);
			return null;
		}
	}

	/**
	 * Unsigned reply, returned as parsed.
	 */
	public PpPayTokenResult ppPayToken(String parameter) {
		try {
			String xml = post("ppPayToken", parameter);
			synchronized (XML_LOCK) {
				return XMLFactory.getInstance().parsePpPayTokenRequest(source(xml));
			}
		} catch (Exception e) {
			Log.e(TAG, "ppPayToken-->" + e);
			return null;
		}
	}

	/**
	 * Signed reply, checked the same way as initPay.
	 */
	public PpPayResult ppPay(String parameter) {
		try {
			String xml = post("ppPay", parameter);
			synchronized (XML_LOCK) {
				PpPayResult result = XMLFactory.getInstance().parsePpPayRequest(source(xml));
				result.signSuccess = SignFactory.getInstance().confirmSign(xml);
				return result;
			}
		} catch (Exception e) {
			Log.e(TAG, "ppPay-->" + e);
			return null;
		}
	}

	/**
	 * Unsigned status reply, returned as parsed.
	 */
	public AlipayAuthStatusResult alipayPayAction_authStatus(String parameter) {
		try {
			String xml = post("alipayPayAction_authStatus", parameter);
			synchronized (XML_LOCK) {
				return XMLFactory.getInstance().alipayAuthStatusResult(source(xml));
			}
		} catch (Exception e) {
			Log.e(TAG, "alipayPayAction_authStatus-->" + e);
			return null;
		}
	}

	/**
	 * Signed reply; the QR image itself is fetched separately, for example through getImage.
	 */
	public AlipayAuthQrcodeResult alipayPayAction_authQrcode(String parameter) {
		try {
			String xml = post("alipayPayAction_authQrcode", parameter);
			synchronized (XML_LOCK) {
				AlipayAuthQrcodeResult result = XMLFactory.getInstance().alipayAuthQrcodeResult(source(xml));
				result.signSuccess = SignFactory.getInstance().confirmSign(xml);
				return result;
			}
		} catch (Exception e) {
			Log.e(TAG, "alipayPayAction_authQrcode-->" + e);
			return null;
		}
	}

	/**
	 * Signed reply, checked the same way as initPay.
	 */
	public AlipayRevokeAuthResult alipayPayAction_RevokeAuth(String parameter) {
		try {
			String xml = post("alipayPayAction_RevokeAuth", parameter);
			synchronized (XML_LOCK) {
				AlipayRevokeAuthResult result = XMLFactory.getInstance().alipayRevokeAuthResult(source(xml));
				result.signSuccess = SignFactory.getInstance().confirmSign(xml);
				return result;
			}
		} catch (Exception e) {
			Log.e(TAG, "alipayPayAction_RevokeAuth-->" + e);
			return null;
		}
	}

	/**
	 * Signed reply, checked the same way as initPay.
	 */
	public AlipayAuthPayResult alipayPayAction_AuthPay(String parameter) {
		try {
			String xml = post("alipayPayAction_AuthPay", parameter);
			synchronized (XML_LOCK) {
				AlipayAuthPayResult result = XMLFactory.getInstance().alipayAuthPayResult(source(xml));
				result.signSuccess = SignFactory.getInstance().confirmSign(xml);
				return result;
			}
		} catch (Exception e) {
			Log.e(TAG, "alipayPayAction_AuthPay-->" + e);
			return null;
		}
	}

	/**
	 * Signed reply, checked the same way as initPay.
	 */
	public AlipayAuthquickPayResult alipayPayAction_QuickPay(String parameter) {
		try {
			String xml = post("alipayPayAction_QuickPay", parameter);
			synchronized (XML_LOCK) {
				AlipayAuthquickPayResult result = XMLFactory.getInstance().alipayAuthquickPayResult(source(xml));
				result.signSuccess = SignFactory.getInstance().confirmSign(xml);
				return result;
			}
		} catch (Exception e) {
			Log.e(TAG, "alipayPayAction_QuickPay-->" + e);
			return null;
		}
	}

	/** 查询订单状态，返回 orderNum=…&queryCode=… */
	public String payOrderState(String parameter) {
		// On success, orderNum "A1" and queryCode "0" give "orderNum=A1&queryCode=0", and a null
		// field shows as the text "null". On any failure the same keys come back with empty
		// values, so callers never receive null.
		try {
			String xml = post("payOrderState", parameter);
			synchronized (XML_LOCK) {
				ResQuaryPayOrder result = XMLFactory.getInstance().parsePayOrderState(source(xml));
				return "orderNum=" + result.orderNum + "&queryCode=" + result.queryCode;
			}
		} catch (Exception e) {
			Log.e(TAG, "payOrderState-->" + e);
			return "orderNum=&queryCode=";
		}
	}

	/**
	 * Unsigned reply, returned as parsed.
	 */
	public UserAccountInfo userAccount(String parameter) {
		try {
			String xml = post("userAccount", parameter);
			synchronized (XML_LOCK) {
				return XMLFactory.getInstance().parseUserAccount(source(xml));
			}
		} catch (Exception e) {
			Log.e(TAG, "userAccount-->" + e);
			return null;
		}
	}

	/**
	 * The reply is already decoded text, so the parser reads characters and ignores any encoding
	 * declared in the XML.
	 */
	private static InputSource source(String xml) {
		return new InputSource(new StringReader(xml));
	}

	private static String post(String method, String parameter) throws IOException {
		// For example, method "initPay" posts to URL + "/initPay.action".
		HttpURLConnection conn = (HttpURLConnection) new java.net.URL(URL + "/" + method + ".action").openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		// doOutput must be set before getOutputStream, or opening the body stream throws.
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream os = conn.getOutputStream();
		// The parameter string is sent as the body without changes, so the caller must already
		// have URL-encoded its values. The bytes are UTF-8, matching the charset in the header.
		os.write(parameter.getBytes("UTF-8"));
		os.close();
		// Reply bytes are decoded as UTF-8 whatever charset the server declares.
		return new String(read(conn), "UTF-8");
	}

	/** 读取应答内容，非 200 时抛出 IOException */
	private static byte[] read(HttpURLConnection conn) throws IOException {
		try {
			// getResponseCode sends the request if it has not gone yet. Any status other than 200,
			// including other 2xx codes, fails with the code in the message.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// Copies the body in 4 KB chunks until end of stream, so the whole reply is held in
			// memory.
			while ((n = is.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			is.close();
			return bos.toByteArray();
		} finally {
			// Runs after success and after every exception, releasing the connection after each
			// call.
			conn.disconnect();
		}
	}
}
