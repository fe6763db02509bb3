/*
 * Sends ConnectFactory's requests to PayServerStub, which is started before each test, and checks
 * the parsed replies. The main test walks one order through initPay, createPayOrder,
 * searchPayOrder and initHuanPay, and sees its status change once the stub marks it paid. The
 * other tests cover parsing of merchant strings, a reply whose signature does not verify, a signed
 * error reply for an order without a price, and what comes back when no server answers.
 * ConnectFactory is a singleton and URL is a static field, so the test that changes URL restores
 * it in finally.
 */
package tv.huan.sdk.pay2.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.URLDecoder;
import java.net.URLEncoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.huan.sdk.pay2.been.CreatePayOrder;
import tv.huan.sdk.pay2.been.CreatePayOrderResult;
import tv.huan.sdk.pay2.been.InitPayResult;
import tv.huan.sdk.pay2.been.PayInfo;
import tv.huan.sdk.pay2.been.SearchPayOrderResult;
import tv.huan.sdk.pay2.stub.PayServerStub;

@RunWith(RobolectricTestRunner.class)
public class ConnectFactoryTest {

	/**
	 * Every test shares this one instance, so changing ConnectFactory.URL affects all of its
	 * calls.
	 */
	private ConnectFactory cf = ConnectFactory.getInstance();

	@Before
	public void setUp() {
		PayServerStub.start();
	}

	/** initPay as InitMainActivity sends it: merchant string parsed, signed (md5n), values URL-encoded */
	private InitPayResult initPay(String merchant) throws Exception {
		// signInitPay fills info.sign, which is then sent with the other fields; only productName
		// is URL-encoded in the request, since it holds non-ASCII text.
		PayInfo info = HuanPayTools.parsePayInfo(merchant);
		info.date = HuanPayTools.getCurrentTime();
		SignFactory.getInstance().signInitPay(info);
		return cf.initPay("appSerialNo=" + info.appSerialNo + "&validateType=" + info.validateType + "&accountID="
				+ info.accountID + "&appPayKey=" + info.appPayKey + "&productName=" + URLEncoder.encode(info.productName, "UTF-8")
				+ "&productPrice=" + info.productPrice + "&date=" + info.date + "&noticeType=http&signType=md5n&sign=" + info.sign);
	}

	@Test
	public void initPayCreatePayOrderAndSearchPayOrder() throws Exception {
		// With a price of 12.5 the reply echoes orderAmount 12.5, and for this account it reports
		// isNewAccount "true" with a balance of 0.
		InitPayResult init = initPay("appSerialNo=S1&appPayKey=K1&productName=电影&productPrice=12.5&signType=md5n&validateType=UA00&accountID=tester");
		assertTrue(init.signSuccess);
		assertTrue(init.isSuccess);
		assertEquals("12.5", init.orderAmount);
		assertEquals("true", init.isNewAccount);
		assertEquals("0", init.accountBalance);

		// payChannel 06 and payOrderType 03 go both into the order that is signed and into the
		// request, which has the sign appended.
		CreatePayOrder order = HuanPayTools.parsePpCreatePayOrderNum("orderNo=" + init.orderNo + "&payChannel=06&payOrderType=03");
		SignFactory.getInstance().signPpCreatePayOrderNum(order);
		CreatePayOrderResult created = cf.createPayOrder("orderNo=" + order.orderNo + "&payChannel=06&payOrderType=03&sign=" + order.sign);
		assertTrue(created.signSuccess);
		assertTrue(created.isSuccess);
		assertEquals("12.5", created.payAmount);
		// payUserInfo comes back URL-encoded; once it is decoded it is the address of an image,
		// and the 'P' at index 1 belongs to the PNG signature bytes.
		byte[] qr = ConnectFactory.getImage(URLDecoder.decode(created.payUserInfo, "UTF-8"));
		assertEquals('P', qr[1]);

		// The status is "04" before payment and "02" after markPaid, and initHuanPay then reports
		// the order as orderCompleted.
		SearchPayOrderResult state = cf.searchPayOrder("payOrderNo=" + created.payOrderNo);
		assertTrue(state.signSuccess);
		assertEquals("04", state.payOrderStatus);
		assertTrue(PayServerStub.markPaid(created.payOrderNo));
		assertEquals("02", cf.searchPayOrder("payOrderNo=" + created.payOrderNo).payOrderStatus);
		assertEquals("orderCompleted", cf.initHuanPay("orderNo=" + init.orderNo).respResult);
	}

	@Test
	public void merchantValuesAreDecodedAndKeepTheirEqualsSigns() {
		// Values are percent-decoded, and each is split off at its first '=' only, so
		// "extension=k%3Dv" gives "k=v" and "publicKey=MFww==" keeps both trailing '=' signs.
		PayInfo info = HuanPayTools.parsePayInfo("noticeUrl=http%3A%2F%2Fshop.test%2Fn%3Fa%3D1&extension=k%3Dv&publicKey=MFww==");
		assertEquals("http://shop.test/n?a=1", info.noticeUrl);
		assertEquals("k=v", info.extension);
		assertEquals("MFww==", info.PUBLICKEY_STRING);
	}

	@Test
	public void replyWithWrongSignIsNotTrusted() {
		// badSign is a static flag on the stub, so it is cleared in finally and later tests get
		// correctly signed replies again.
		PayServerStub.badSign = true;
		try {
			SearchPayOrderResult result = cf.searchPayOrder("payOrderNo=none");
			assertNotNull(result);
			assertFalse(result.signSuccess);
		} finally {
			PayServerStub.badSign = false;
		}
	}

	@Test
	public void orderWithoutPriceGivesSignedErrorReply() throws Exception {
		// Without productPrice the reply still verifies (signSuccess is true), but isSuccess is
		// false and errorInfo names the missing parameter.
		InitPayResult init = initPay("appSerialNo=S2&appPayKey=K1&productName=电影&signType=md5n&validateType=UA00&accountID=tester");
		assertTrue(init.signSuccess);
		assertFalse(init.isSuccess);
		assertEquals("缺少参数productPrice", init.errorInfo);
	}

	@Test
	public void unreachableServerGivesNull() {
		String url = ConnectFactory.URL;
		// Nothing listens on port 1 of the loopback address, so the connection fails.
		// searchPayOrder then returns null, while payOrderState returns a string whose values are
		// empty.
		ConnectFactory.URL = "http://127.0.0.1:1";
		try {
			assertNull(cf.searchPayOrder("payOrderNo=P1"));
			assertEquals("orderNum=&queryCode=", cf.payOrderState("orderNo=O1"));
		} finally {
			ConnectFactory.URL = url;
		}
	}
}
