/*
 * Stand-in for the Huan payment server that tv.huan.sdk.pay2.server.ConnectFactory talks to:
 * every request ConnectFactory sends (POST URL/<method>.action), the QR images it fetches with
 * getImage, and the GoLive plug-in's notify_url. HTTP on 127.0.0.1, free port. Accounts, orders,
 * pay orders and SMS codes are kept in memory and computed from the requests; request signatures
 * are checked and replies are signed with the project's own MD5Encrypt, as SignFactory.confirmSign
 * expects. Billing: balances start at 0 and pay orders stay pending ("04") until a test calls
 * markPaid / markAllPaid (or the GoLive plug-in calls /goLivePayResultAction.action).
 */
package tv.huan.sdk.pay2.stub;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import tv.huan.sdk.pay2.server.ConnectFactory;
import tv.huan.sdk.pay2.server.MD5Encrypt;

public class PayServerStub {

	private static final String REQUEST_KEY = "huanTVAndroidPayRequest";
	private static final String RESPONSE_KEY = "huanTVAndroidPayResponse";
	private static final String PAY_CHANNELS = "00|05|06|07|08|09|10";
	private static final String RECHARGE_CHANNELS = "04|05|06|07|08|09|10";

	/** true: every reply carries a wrong sign (confirmSign fails) */
	public static boolean badSign;

	private static HttpServer server;
	private static String base;
	private static int seq = 1000;
	private static final Random random = new Random();
	private static final Map<String, Account> accounts = new HashMap<String, Account>();
	private static final Map<String, Order> orders = new LinkedHashMap<String, Order>();
	private static final Map<String, PayOrder> payOrders = new LinkedHashMap<String, PayOrder>();
	private static final Map<String, String> smsCodes = new HashMap<String, String>();

	static class Account {
		String key, pwd, mobile, alipay, authStatus = "INIT", ylInfo = "";
		BigDecimal balance = BigDecimal.ZERO, smallPay = BigDecimal.ZERO;
	}

	static class Order {
		String orderNo, appSerialNo;
		Account account;
		BigDecimal amount;
		boolean paid;
	}

	static class PayOrder {
		String payOrderNo, channel, type, status = "04", remark = "", rechargeInfo = "";
		Order order;
		Account account;
		BigDecimal amount;
	}

	/** Starts the server once; returns its base URL and points huanpay.server.url / ConnectFactory.URL at it. */
	public static synchronized String start() {
		if (server == null) {
			try {
				server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			server.createContext("/", new HttpHandler() {
				@Override
				public void handle(HttpExchange exchange) throws IOException {
					serve(exchange);
				}
			});
			server.start();
			base = "http://127.0.0.1:" + server.getAddress().getPort();
		}
		System.setProperty("huanpay.server.url", base);
		ConnectFactory.URL = base;
		return base;
	}

	/** Marks a pending pay order paid (status "02") and books it; false if unknown or not pending. */
	public static synchronized boolean markPaid(String payOrderNo) {
		PayOrder po = payOrders.get(payOrderNo);
		if (po == null || !po.status.equals("04")) {
			return false;
		}
		po.status = "02";
		if (po.type.equals("03")) {
			po.order.paid = true;
		} else {
			po.account.balance = po.account.balance.add(po.amount);
			if (po.type.equals("recharge")) {
				po.rechargeInfo = fmt(po.amount) + "|0|" + fmt(po.account.balance);
			} else if (!po.order.paid && po.account.balance.compareTo(po.order.amount) >= 0) {
				// 充值后余额足够，直接用欢币完成订单
				po.account.balance = po.account.balance.subtract(po.order.amount);
				po.order.paid = true;
			}
		}
		return true;
	}

	/** Marks every pending pay order paid; returns how many. */
	public static synchronized int markAllPaid() {
		int n = 0;
		for (String payOrderNo : payOrders.keySet().toArray(new String[0])) {
			if (markPaid(payOrderNo)) {
				n++;
			}
		}
		return n;
	}

	/** The user confirms the Alipay binding on the phone: accountKey = validateType + accountID (device: huanID). */
	public static synchronized void bindAlipay(String accountKey, String alipayAccount) {
		Account a = account(accountKey);
		a.alipay = alipayAccount;
		a.authStatus = "COMPLATE_AUTH";
	}

	/** Puts coins on an account (as a paid recharge would). */
	public static synchronized void credit(String accountKey, String amount) {
		Account a = account(accountKey);
		a.balance = a.balance.add(new BigDecimal(amount));
	}

	/** The last SMS code sent to mobileNo, or null. */
	public static synchronized String smsCode(String mobileNo) {
		return smsCodes.get(mobileNo);
	}

	private static void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body = null;
		String type = "text/xml; charset=UTF-8";
		try {
			Map<String, String> p = params(exchange.getRequestURI().getRawQuery());
			p.putAll(params(new String(readAll(exchange.getRequestBody()), "UTF-8")));
			synchronized (PayServerStub.class) {
				if (path.equals("/qrcode.png")) {
					body = qrcode(p);
					type = "image/png";
				} else if (path.equals("/goLivePayResultAction.action")) {
					body = (markPaid(v(p, "trade_no")) ? "success" : "fail").getBytes("UTF-8");
					type = "text/plain; charset=UTF-8";
				} else if (path.endsWith(".action")) {
					String data = reply(path.substring(1, path.length() - 7), p);
					if (data != null) {
						String sign = MD5Encrypt.getInstance().encodeByCustom(badSign ? data + " " : data, RESPONSE_KEY);
						body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><huanpay><data>" + data + "</data><sign>" + sign
								+ "</sign></huanpay>").getBytes("UTF-8");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
			return;
		}
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(200, body.length);
			OutputStream os = exchange.getResponseBody();
			os.write(body);
			os.close();
		}
		exchange.close();
	}

	/** The <data> content for one request, or null for an unknown method. */
	private static String reply(String method, Map<String, String> p) throws Exception {
		MD5Encrypt md5 = MD5Encrypt.getInstance();
		Account a;
		Order o;
		PayOrder po;
		BigDecimal amount;
		switch (method) {
		case "initPay": {
			String signType = v(p, "signType");
			String b = base(p, "appSerialNo", "validateType", "huanID", "token", "accountID", "validateParam", "termUnitNo",
					"termUnitParam", "appPayKey", "productName", "productCount", "productDescribe", "productPrice", "orderType",
					"paymentType", "date", "productDetailURL", "noticeUrl", "noticeType", "extension", "signType");
			// RSA 签名需要商户公钥，替身不持有，不校验
			if (signType.equals("md5n") && !md5.encodeByCustom(b, REQUEST_KEY).equals(v(p, "sign"))
					|| signType.equals("md5") && !md5.encode(b + MD5Encrypt.DigestUtils.md5Hex(REQUEST_KEY)).equals(v(p, "sign"))) {
				return signError(b);
			}
			for (String key : new String[] { "appPayKey", "productName", "productPrice" }) {
				if (v(p, key).equals("")) {
					return fail("缺少参数" + key);
				}
			}
			amount = money(v(p, "productPrice"));
			if (amount == null) {
				return fail("商品价格错误");
			}
			if (!v(p, "productCount").equals("")) {
				BigDecimal count = money(v(p, "productCount"));
				if (count == null) {
					return fail("商品数量错误");
				}
				amount = amount.multiply(count);
			}
			if ((a = account(p)) == null) {
				return fail("缺少用户信息");
			}
			o = new Order();
			o.orderNo = "HO" + (++seq);
			o.appSerialNo = v(p, "appSerialNo");
			o.account = a;
			o.amount = amount;
			orders.put(o.orderNo, o);
			String payAmount = String.join("|", Collections.nCopies(PAY_CHANNELS.split("\\|").length, fmt(amount)));
			return ok("orderNo", o.orderNo, "paymentType", PAY_CHANNELS, "payAmount", payAmount, "orderAmount", fmt(amount),
					"accountBalance", fmt(a.balance), "huanAmount", fmt(amount), "isNewAccount", String.valueOf(a.pwd == null),
					"giveHuanAmount", "0", "payUserInfo", a.alipay == null ? "" : a.alipay, "orderType", v(p, "orderType"),
					"smallPay", smallPay(a, amount));
		}
		case "initHuanPay":
			if ((o = orders.get(v(p, "orderNo"))) == null) {
				return fail("订单不存在");
			}
			if (o.paid) {
				return xml("orderCompleted", "订单已经支付");
			}
			amount = o.amount.subtract(o.account.balance);
			return ok("orderAmount", fmt(o.amount), "accountBalance", fmt(o.account.balance), "huanAmount", fmt(o.amount),
					"rechargeHuanAmount", amount.signum() > 0 ? fmt(amount) : "", "rmbToHb", "1", "smallPay", smallPay(o.account, o.amount));
		case "createPayOrder":
			if (!signed(p, "orderNo", "payChannel", "payOrderType", "huanAmount")) {
				return signError(null);
			}
			if ((o = orders.get(v(p, "orderNo"))) == null) {
				return fail("订单不存在");
			}
			if (o.paid) {
				return xml("orderCompleted", "订单已经完成");
			}
			for (PayOrder each : payOrders.values()) {
				// 该订单的支付宝扫码付款已在进行中：不再出新的二维码，请用户在手机上付完
				if (each.order == o && each.channel.equals("06") && v(p, "payChannel").equals("06") && each.status.equals("04")) {
					return xml("waitPay", "", "payOrderNo", each.payOrderNo, "payAmount", fmt(each.amount), "waitPayMsg",
							"该订单的支付宝付款正在进行中，请在手机上完成付款后按“完成支付”");
				}
			}
			amount = v(p, "payOrderType").equals("02") ? money(v(p, "huanAmount")) : o.amount;
			if (amount == null) {
				return fail("充值金额错误");
			}
			po = newPayOrder(v(p, "payChannel"), v(p, "payOrderType").equals("02") ? "02" : "03", o, o.account, amount);
			if (po == null) {
				return fail("不支持的支付渠道");
			}
			return ok("payOrderNo", po.payOrderNo, "payAmount", fmt(amount), "payUserInfo", payUserInfo(po), "waitPayMsg", "");
		case "getPayChannel":
			if ((amount = money(v(p, "payAmount"))) == null) {
				return fail("金额错误");
			}
			return ok("paymentType", RECHARGE_CHANNELS, "payAmount",
					String.join("|", Collections.nCopies(RECHARGE_CHANNELS.split("\\|").length, fmt(amount.movePointLeft(2)))));
		case "recharge":
			if (v(p, "signType").equals("md5n") && !signed(p, "appPayKey", "validateType", "huanID", "token", "accountID",
					"validateParam", "termUnitNo", "termUnitParam", "payChannel", "rechargeAmount", "signType")) {
				return signError(null);
			}
			if ((a = account(p)) == null) {
				return fail("缺少用户信息");
			}
			if ((amount = money(v(p, "rechargeAmount"))) == null) {
				return fail("充值金额错误");
			}
			// rechargeAmount 以分为单位（与 getPayChannel 的 payAmount 相同）
			amount = amount.movePointLeft(2);
			if ((po = newPayOrder(v(p, "payChannel"), "recharge", null, a, amount)) == null) {
				return fail("不支持的支付渠道");
			}
			return ok("payOrderNo", po.payOrderNo, "payAmount", fmt(amount), "payUserInfo", payUserInfo(po));
		case "payChannelNotify":
			if ((po = payOrders.get(v(p, "payOrderNo"))) == null) {
				return fail("支付订单不存在");
			}
			return ok("appSerialNo", po.order == null ? "" : po.order.appSerialNo, "accountBalance", fmt(po.account.balance));
		case "isSetPwd":
			if ((a = account(p)) == null) {
				return fail("缺少用户信息");
			}
			return a.pwd == null ? xml("false", "", "giveHuanAmount", "0") : ok("giveHuanAmount", "0");
		case "setPayPassword":
			if (!signed(p, "validateType", "accountID", "huanPWD", "mobileNo", "mobileMask", "smallPay")) {
				return signError(null);
			}
			if ((a = account(p)) == null) {
				return fail("缺少用户信息");
			}
			if (!codeOk(v(p, "mobileNo"), v(p, "mobileMask"))) {
				return fail("验证码错误");
			}
			if (a.pwd != null) {
				return xml("pwdExist", "支付密码已经存在");
			}
			a.pwd = v(p, "huanPWD");
			a.mobile = v(p, "mobileNo");
			a.smallPay = v(p, "smallPay").matches("\\d+") ? new BigDecimal(v(p, "smallPay")) : BigDecimal.ZERO;
			return ok();
		case "mobileVerifyCode":
			return sendCode(v(p, "mobileNo"));
		case "surePayPwdResult":
			if (!signed(p, "orderNo", "huanPWD")) {
				return signError(null);
			}
			if ((o = orders.get(v(p, "orderNo"))) == null) {
				return fail("订单不存在");
			}
			return pwdOk(o, v(p, "huanPWD")) ? ok() : xml("pwdError", "支付密码错误");
		case "huanPayConfirm":
			if (!signed(p, "orderNo", "huanPWD")) {
				return signError(null);
			}
			if ((o = orders.get(v(p, "orderNo"))) == null) {
				return fail("订单不存在");
			}
			if (o.paid) {
				return xml("orderCompleted", "订单已经完成");
			}
			if (!pwdOk(o, v(p, "huanPWD"))) {
				return xml("pwdError", "支付密码错误");
			}
			if (o.account.balance.compareTo(o.amount) < 0) {
				return xml("huanNotEnough", "欢币余额不足");
			}
			o.account.balance = o.account.balance.subtract(o.amount);
			o.paid = true;
			return ok("accountBalance", fmt(o.account.balance), "huanAmount", fmt(o.amount), "smallPay", smallPay(o.account, o.amount));
		case "ResetHuanPwd":
			if (!signed(p, "validateType", "accountID", "huanPWD", "mobileNo", "mobileMask")) {
				return signError(null);
			}
			if ((a = account(p)) == null) {
				return fail("缺少用户信息");
			}
			if (!codeOk(v(p, "mobileNo"), v(p, "mobileMask"))) {
				return fail("验证码错误");
			}
			if (a.mobile != null && !a.mobile.equals(v(p, "mobileNo"))) {
				return fail("手机号码与预留号码不一致");
			}
			a.pwd = v(p, "huanPWD");
			a.mobile = v(p, "mobileNo");
			return ok();
		case "searchPayOrder":
			if ((po = payOrders.get(v(p, "payOrderNo"))) == null) {
				return fail("支付订单不存在");
			}
			return ok("payOrderStatus", po.status, "payOrderErrorInfo", "", "payChannelMsg", "", "payChannelRemark", po.remark,
					"rechargeInfo", po.rechargeInfo);
		case "searchPayOrderDetail":
			if ((po = payOrders.get(v(p, "payOrderNo"))) == null) {
				return fail("支付订单不存在");
			}
			if (po.status.equals("02") || po.order != null && po.order.paid) {
				return xml("orderCompleted", "订单已经完成");
			}
			return ok("payUserInfo", alipayInfo(po.account), "payAmount", fmt(po.amount));
		case "YLPay":
			if (!signed(p, "payOrderNo", "mobileNo", "bankCardNo", "idCardNo")) {
				return signError(null);
			}
			if ((po = payOrders.get(v(p, "payOrderNo"))) == null) {
				return fail("支付订单不存在");
			}
			if (!v(p, "mobileNo").matches("\\d{11}") || v(p, "bankCardNo").equals("")) {
				return fail("手机号码或银行卡号错误");
			}
			po.account.ylInfo = v(p, "mobileNo") + "|" + v(p, "bankCardNo") + "|" + v(p, "idCardNo");
			return ok("payOrderNo", po.payOrderNo);
		case "YBPhonePayConfirm": {
			if (!signed(p, "payOrderNo", "cardType", "cardAmount", "cardNumber", "cardPwd")) {
				return signError(null);
			}
			if ((po = payOrders.get(v(p, "payOrderNo"))) == null) {
				return fail("支付订单不存在");
			}
			if (v(p, "cardNumber").equals("") || v(p, "cardPwd").equals("")) {
				return fail("请输入充值卡卡号和密码");
			}
			BigDecimal card = money(v(p, "cardAmount"));
			if (card == null || card.compareTo(po.amount) < 0) {
				return fail("充值卡面额不足");
			}
			po.remark = fmt(po.amount) + "|" + v(p, "cardNumber") + "|" + fmt(card.subtract(po.amount));
			return ok();
		}
		case "ppPayToken":
			if (payOrders.get(v(p, "payOrderNo")) == null) {
				return fail("支付订单不存在");
			}
			return sendCode(v(p, "mobileNo"));
		case "ppPay":
			if (!signed(p, "payOrderNo", "mobileNo", "mobileMask")) {
				return signError(null);
			}
			if (payOrders.get(v(p, "payOrderNo")) == null) {
				return fail("支付订单不存在");
			}
			return codeOk(v(p, "mobileNo"), v(p, "mobileMask")) ? ok() : fail("验证码错误");
		case "alipayPayAction_authStatus":
			if ((a = account(p)) == null) {
				return fail("缺少用户信息");
			}
			return ok("authStatus", a.authStatus);
		case "alipayPayAction_authQrcode":
		case "alipayPayAction_RevokeAuth":
			if (!signed(p, "validateType", "accountID")) {
				return signError(null);
			}
			if ((a = account(p)) == null) {
				return fail("缺少用户信息");
			}
			if (method.equals("alipayPayAction_RevokeAuth")) {
				a.alipay = null;
				a.authStatus = "CANCLEAUTH";
			}
			return ok("qrcodeUrl", enc(bindQr(a)));
		case "alipayPayAction_AuthPay":
			if (!signed(p, "payOrderNo")) {
				return signError(null);
			}
			if ((po = payOrders.get(v(p, "payOrderNo"))) == null) {
				return fail("支付订单不存在");
			}
			if (po.status.equals("02") || po.order != null && po.order.paid) {
				return xml("orderCompleted", "订单已经完成");
			}
			return po.account.alipay == null ? fail("未绑定支付宝账户") : ok();
		case "alipayPayAction_QuickPay":
			if (!signed(p, "orderNo")) {
				return signError(null);
			}
			if ((o = orders.get(v(p, "orderNo"))) == null) {
				return fail("订单不存在");
			}
			if (o.paid) {
				return xml("orderCompleted", "订单已经完成");
			}
			if (o.account.alipay == null) {
				return fail("未绑定支付宝账户");
			}
			return ok("payOrderNo", newPayOrder("08", "03", o, o.account, o.amount).payOrderNo);
		case "payOrderState":
			// 按本平台订单号，或按商户流水号（取最近一笔）
			o = orders.get(v(p, "orderNo"));
			for (Order each : orders.values()) {
				if (!v(p, "appSerialNo").equals("") && each.appSerialNo.equals(v(p, "appSerialNo"))) {
					o = each;
				}
			}
			return o == null ? ok("orderNum", "", "queryCode", "05") : ok("orderNum", o.orderNo, "queryCode", o.paid ? "02" : "04");
		case "userAccount":
			if ((a = account(p)) == null) {
				return ok("huanID", "", "accountBalance", "", "rmbToHuan", "1");
			}
			return ok("huanID", v(p, "accountID").equals("") ? v(p, "huanID") : v(p, "accountID"), "accountBalance", fmt(a.balance),
					"rmbToHuan", "1");
		default:
			return null;
		}
	}

	private static PayOrder newPayOrder(String channel, String type, Order order, Account account, BigDecimal amount) {
		// 04 只出现在充值渠道列表里
		if (!channel.matches("0[5-9]|10") && !(channel.equals("04") && type.equals("recharge"))) {
			return null;
		}
		PayOrder po = new PayOrder();
		po.payOrderNo = "PO" + (++seq);
		po.channel = channel;
		po.type = type;
		po.order = order;
		po.account = account;
		po.amount = amount;
		payOrders.put(po.payOrderNo, po);
		return po;
	}

	/** payUserInfo of a new pay order, per channel */
	private static String payUserInfo(PayOrder po) throws IOException {
		if (po.channel.equals("05")) {
			return po.account.ylInfo;
		} else if (po.channel.equals("06")) {
			return enc(base + "/qrcode.png?payOrderNo=" + po.payOrderNo);
		} else if (po.channel.equals("08")) {
			return alipayInfo(po.account);
		}
		return "";
	}

	private static String alipayInfo(Account a) throws IOException {
		return a.alipay != null ? "true|" + enc(a.alipay) : "false|" + enc(bindQr(a));
	}

	private static String bindQr(Account a) throws IOException {
		return base + "/qrcode.png?bind=" + enc(a.key);
	}

	private static Account account(Map<String, String> p) {
		String id = v(p, "accountID").equals("") ? v(p, "huanID") : v(p, "accountID");
		return id.equals("") ? null : account(v(p, "validateType") + id);
	}

	private static Account account(String key) {
		Account a = accounts.get(key);
		if (a == null) {
			a = new Account();
			a.key = key;
			accounts.put(key, a);
		}
		return a;
	}

	private static String sendCode(String mobileNo) {
		if (!mobileNo.matches("\\d{11}")) {
			return fail("手机号码格式错误");
		}
		String code = String.valueOf(100000 + random.nextInt(900000));
		smsCodes.put(mobileNo, code);
		// No SMS is sent in this stub. The six-digit code is kept as the last one for that number,
		// read back through smsCode, and printed to standard output. The payment server's
		// verification-code request delivers the code to the phone instead.
		System.out.println("PayServerStub: 短信验证码 " + mobileNo + " -> " + code);
		return ok();
	}

	private static boolean codeOk(String mobileNo, String code) {
		return !code.equals("") && code.equals(smsCodes.get(mobileNo));
	}

	private static boolean pwdOk(Order o, String huanPWD) throws IOException {
		return o.account.pwd != null && (o.account.pwd.equals(huanPWD)
				|| smallPay(o.account, o.amount).equals("true") && MD5Encrypt.getInstance().encode(o.orderNo).equals(huanPWD));
	}

	/** "true": the amount is within the account's password-free limit */
	private static String smallPay(Account a, BigDecimal amount) {
		return String.valueOf(a.pwd != null && a.smallPay.signum() > 0 && amount.compareTo(a.smallPay) <= 0);
	}

	/** SignFactory's signed base: non-empty values in order, "&" before every key but a leading validateType's */
	private static String base(Map<String, String> p, String... keys) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < keys.length; i++) {
			if (!v(p, keys[i]).equals("")) {
				if (sb.length() > 0 || i > 0 && !keys[0].equals("validateType")) {
					sb.append('&');
				}
				sb.append(keys[i]).append('=').append(v(p, keys[i]));
			}
		}
		return sb.toString();
	}

	private static boolean signed(Map<String, String> p, String... keys) throws IOException {
		String b = base(p, keys);
		if (MD5Encrypt.getInstance().encodeByCustom(b, REQUEST_KEY).equals(v(p, "sign"))) {
			return true;
		}
		System.out.println("PayServerStub: 请求签名错误, base=" + b);
		return false;
	}

	private static String signError(String b) {
		if (b != null) {
			System.out.println("PayServerStub: 请求签名错误, base=" + b);
		}
		return fail("请求签名错误");
	}

	private static String ok(String... fields) {
		return xml("success", "", fields);
	}

	private static String fail(String errorInfo) {
		return xml("fail", errorInfo);
	}

	private static String xml(String respResult, String errorInfo, String... fields) {
		StringBuilder sb = new StringBuilder("<respResult>" + respResult + "</respResult><errorInfo>" + esc(errorInfo) + "</errorInfo>");
		for (int i = 0; i < fields.length; i += 2) {
			sb.append('<').append(fields[i]).append('>').append(esc(fields[i + 1])).append("</").append(fields[i]).append('>');
		}
		return sb.toString();
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String v(Map<String, String> p, String key) {
		String value = p.get(key);
		return value == null ? "" : value;
	}

	/** A positive amount, or null */
	private static BigDecimal money(String s) {
		try {
			BigDecimal b = new BigDecimal(s);
			return b.signum() > 0 ? b : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static String fmt(BigDecimal b) {
		return b.stripTrailingZeros().toPlainString();
	}

	private static String enc(String s) throws IOException {
		return URLEncoder.encode(s, "UTF-8");
	}

	private static Map<String, String> params(String s) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		if (s != null) {
			for (String pair : s.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0) {
					p.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
				}
			}
		}
		return p;
	}

	private static byte[] readAll(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = is.read(buf)) != -1) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}

	/** A 25x25-module black and white picture drawn from the MD5 of what the QR code stands for; null if unknown */
	private static byte[] qrcode(Map<String, String> p) throws IOException {
		String what = p.containsKey("payOrderNo") ? (payOrders.containsKey(v(p, "payOrderNo")) ? "pay:" + v(p, "payOrderNo") : null)
				: (accounts.containsKey(v(p, "bind")) ? "bind:" + v(p, "bind") : null);
		if (what == null) {
			return null;
		}
		String hex = "";
		for (int i = 0; i < 5; i++) {
			hex += MD5Encrypt.DigestUtils.md5Hex(what + i);
		}
		// The picture is not a scannable QR code, unlike the images the payment server serves. It
		// has no finder patterns and no encoded data. Each 8x8-pixel block is one of 625 bits
		// taken from five concatenated MD5 hex strings. For example, pixel (17, 9) gives bit 1*25
		// + 2 = 27, which is bit 3 of hex digit 6.
		BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_BYTE_BINARY);
		for (int y = 0; y < 200; y++) {
			for (int x = 0; x < 200; x++) {
				int bit = (y / 8) * 25 + x / 8;
				image.setRGB(x, y, (Character.digit(hex.charAt(bit / 4), 16) >> (bit % 4) & 1) == 1 ? 0x000000 : 0xFFFFFF);
			}
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ImageIO.write(image, "png", bos);
		return bos.toByteArray();
	}
}
