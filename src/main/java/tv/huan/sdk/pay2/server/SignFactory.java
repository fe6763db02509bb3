/*
 * Builds the signed strings for the pay SDK's requests and checks the signature on responses. Each
 * sign method takes a request object, appends its set fields as name=value pairs joined by '&' in
 * a fixed order, and stores a digest of that string back into the object's sign field; some
 * variants return the digest instead. Most digests come from MD5Encrypt.encodeByCustom keyed with
 * requestKey, while signInitPay and signRecharge pick the method from the object's signType.
 * confirmSign works the other way, cutting the data and sign elements out of a response XML and
 * comparing them using responseKey. All callers share the one instance from getInstance.
 */
package tv.huan.sdk.pay2.server;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import tv.huan.org.framework.httpCall.security.signature.Signature;
import tv.huan.sdk.pay2.Log;
import tv.huan.sdk.pay2.been.CreatePayOrder;
import tv.huan.sdk.pay2.been.HuanPayConfirm;
import tv.huan.sdk.pay2.been.PayInfo;
import tv.huan.sdk.pay2.been.PhoneParameterResult;
import tv.huan.sdk.pay2.been.PpPayInfo;
import tv.huan.sdk.pay2.been.Recharge;
import tv.huan.sdk.pay2.been.ResetPwd;
import tv.huan.sdk.pay2.been.SetPassword;
import tv.huan.sdk.pay2.been.YLPay;

/*
 * @description 创建摘要  
 */
public class SignFactory {

	/**
	 * Created when the class loads; with the private constructor, getInstance hands every caller
	 * this same object, so the strPsw field below is shared across callers.
	 */
	private static SignFactory mSignFactory = new SignFactory();
	public String sign,accountID,huanPWD,mobileNo,mobileMask,validateType;
	
	/**
	 * Holds the last result of signPsw; signRevokeAuth and the Alipay methods declare their own
	 * local of the same name and leave this field untouched.
	 */
	private String strPsw;
	
	/**
	 * Key passed to encodeByCustom for outgoing request strings and hashed into the md5 path of
	 * signInitPay; responseKey is used only by confirmSign when checking replies.
	 */
	private final String requestKey = "huanTVAndroidPayRequest";
	private final String responseKey = "huanTVAndroidPayResponse";
	
	/**
	 * Values of a request's signType that select the digest path; they are matched
	 * case-sensitively with equals.
	 */
	private final String MD5N = "md5n";
	private final String MD5 = "md5";
	
	private MD5Encrypt mD5Encrypt = MD5Encrypt.getInstance();
	
	public static SignFactory getInstance(){
		return mSignFactory;
	}

	private SignFactory(){}
	
	/**
	 * Hashes a password with MD5Encrypt.encode and no key; if the encoding is unsupported the
	 * stack trace is printed and an empty string is returned instead of a digest.
	 */
	public String signPWD(String pwd){
		try {
			return mD5Encrypt.encode(pwd);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "";
	}
	/*
	 * 初始化支付
	 */
	public void signInitPay(PayInfo mPayInfo){
		if(mPayInfo == null)
			return;
		// Each field that passes its null/empty check is appended in this fixed order, the first
		// without a leading '&'; the resulting string is exactly what gets signed, so reordering
		// or renaming a pair changes the signature. For example appSerialNo=A1, productPrice=100
		// and signType=md5n give appSerialNo=A1&productPrice=100&signType=md5n.
		StringBuffer sb = new StringBuffer();
		if(mPayInfo.appSerialNo != null && mPayInfo.appSerialNo != "")
			sb.append("appSerialNo="+mPayInfo.appSerialNo);
		if(mPayInfo.validateType != null && mPayInfo.validateType != "")
			sb.append("&validateType="+mPayInfo.validateType);
		if(mPayInfo.huanID != null && mPayInfo.huanID != "")
			sb.append("&huanID="+mPayInfo.huanID);
		if(mPayInfo.token != null && mPayInfo.token != "")
			sb.append("&token="+mPayInfo.token);
		if(mPayInfo.accountID != null && mPayInfo.accountID != "")
			sb.append("&accountID="+mPayInfo.accountID);
		if(mPayInfo.validateParam != null && mPayInfo.validateParam != "")
			sb.append("&validateParam="+mPayInfo.validateParam);
		if(mPayInfo.termUnitNo != null && mPayInfo.termUnitNo != "")
			sb.append("&termUnitNo="+mPayInfo.termUnitNo);
		if(mPayInfo.termUnitParam != null && mPayInfo.termUnitParam != "")
			sb.append("&termUnitParam="+mPayInfo.termUnitParam);
		if(mPayInfo.appPayKey != null && mPayInfo.appPayKey != "")
			sb.append("&appPayKey="+mPayInfo.appPayKey);
		if(mPayInfo.productName != null && mPayInfo.productName != "")
			sb.append("&productName="+mPayInfo.productName);
		if(mPayInfo.productCount != null && mPayInfo.productCount != "")
			sb.append("&productCount="+mPayInfo.productCount);
		if(mPayInfo.productDescribe != null && mPayInfo.productDescribe != "")
			sb.append("&productDescribe="+mPayInfo.productDescribe);
		if(mPayInfo.productPrice != null && mPayInfo.productPrice != "")
			sb.append("&productPrice="+mPayInfo.productPrice);
		if(mPayInfo.orderType != null && mPayInfo.orderType != "")
			sb.append("&orderType="+mPayInfo.orderType);
		if(mPayInfo.paymentType != null && mPayInfo.paymentType != "")
			sb.append("&paymentType="+mPayInfo.paymentType);
		if(mPayInfo.date != null && mPayInfo.date != "")
			sb.append("&date="+mPayInfo.date);
		if(mPayInfo.productDetailURL != null && mPayInfo.productDetailURL != "")
			sb.append("&productDetailURL="+mPayInfo.productDetailURL);
		if(mPayInfo.noticeUrl != null && mPayInfo.noticeUrl != "")
			sb.append("&noticeUrl="+mPayInfo.noticeUrl);
		if(mPayInfo.noticeType != null && mPayInfo.noticeType != "")
			sb.append("&noticeType="+mPayInfo.noticeType);
		if(mPayInfo.extension != null && mPayInfo.extension != "")
			sb.append("&extension="+mPayInfo.extension);
		// signType is itself part of the signed string, and is also printed on its own to the log.
		if(mPayInfo.signType != null && mPayInfo.signType != ""){
			sb.append("&signType="+mPayInfo.signType);
			Log.print("&signType="+mPayInfo.signType);
		}
		Log.print("sign-->"+sb.toString());
		// md5n feeds the string and requestKey to encodeByCustom; md5 appends the hex MD5 of
		// requestKey to the string and encodes the concatenation; any other value signs with the
		// Signature object set up from the key strings carried on the PayInfo. On any exception
		// sign keeps its previous value and only a log line records the failure.
		try {
			if(mPayInfo.signType.equals(MD5N))
				mPayInfo.sign = mD5Encrypt.encodeByCustom(sb.toString(), requestKey);//md5n
			else if(mPayInfo.signType.equals(MD5))
				mPayInfo.sign = mD5Encrypt.encode(sb.toString()+MD5Encrypt.DigestUtils.md5Hex(requestKey));//md5
			else{
				Signature signature = Signature.getInstance();
				signature.setPublicKey(mPayInfo.PUBLICKEY_STRING);
				signature.setPrivateKey(mPayInfo.PRIVATEKEY_STRING);
				mPayInfo.sign = signature.sign(sb.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.print("sign-->error");
		}
	}
	/**
	 * Keyed digest of a password, stored in the shared strPsw field and returned; on an encoding
	 * failure the value left by the previous call is returned.
	 */
	public String signPsw(String psw){
		try {
			strPsw = mD5Encrypt.encodeByCustom(psw.toString(), requestKey);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return strPsw;
	}
	/*
	 * 设置一键支付密码
	 */
	public void signSetPassword(SetPassword setPassword){
		if(setPassword == null)
			return;
		StringBuffer sb = new StringBuffer();
		// validateType leads the string when present, so whether accountID gets a leading '&'
		// depends on it: validateType=1 with accountID=7 gives validateType=1&accountID=7, and
		// accountID alone gives accountID=7.
		if(setPassword.validateType != null && setPassword.validateType != ""){
			sb.append("validateType="+setPassword.validateType);
			if(setPassword.accountID != null && setPassword.accountID != "")
				sb.append("&accountID="+setPassword.accountID);
		}else{
			if(setPassword.accountID != null && setPassword.accountID != "")
				sb.append("accountID="+setPassword.accountID);
		}
		
		// The plain password on the object is replaced by its signPWD hash before signing, so the
		// caller later sends the hashed value; calling this method twice on one object hashes the
		// already hashed password.
		setPassword.huanPWD = signPWD(setPassword.huanPWD.toString());
		if(setPassword.huanPWD != null && setPassword.huanPWD != "")
			sb.append("&huanPWD="+setPassword.huanPWD);
		if(setPassword.mobileNo != null && setPassword.mobileNo != "")
			sb.append("&mobileNo="+setPassword.mobileNo);
		if(setPassword.mobileMask != null && setPassword.mobileMask != "")
			sb.append("&mobileMask="+setPassword.mobileMask);
		if(setPassword.smallPay != null && setPassword.smallPay != "")
			sb.append("&smallPay="+setPassword.smallPay);
		try {
			// There is no signType choice here; the string is signed with encodeByCustom and
			// requestKey.
			setPassword.sign = mD5Encrypt.encodeByCustom(sb.toString(), requestKey);
		} catch (Exception e) {
			e.printStackTrace();
			Log.print("sign-->error");
		}
	}
	/*
	 * 鹏鹏渠道支付接口---创建订单
	 */
	public void signPpCreatePayOrderNum(CreatePayOrder mCreatePayOrder){
		// Signs orderNo, payChannel and payOrderType in that order; it differs from
		// signCreatePayOrderNum only in leaving out huanAmount.
		if(mCreatePayOrder == null)
			return;
		StringBuffer sb = new StringBuffer();
		if(mCreatePayOrder.orderNo != null && mCreatePayOrder.orderNo != "")
			sb.append("orderNo="+mCreatePayOrder.orderNo);
		if(mCreatePayOrder.payChannel != null && mCreatePayOrder.payChannel != "")
			sb.append("&payChannel="+mCreatePayOrder.payChannel);
		if(mCreatePayOrder.payOrderType != null && mCreatePayOrder.payOrderType != "")
			sb.append("&payOrderType="+mCreatePayOrder.payOrderType);
		Log.print("sign-->"+sb.toString());
		try {
			mCreatePayOrder.sign = mD5Encrypt.encodeByCustom(sb.toString(), requestKey);
		} catch (Exception e) {
			e.printStackTrace();
			Log.print("sign-->error");
		}
	}
	/*
	 * 创建支付订单
	 */
	public void signCreatePayOrderNum(CreatePayOrder mCreatePayOrder){
		if(mCreatePayOrder == null)
			return;
		StringBuffer sb = new StringBuffer();
		if(mCreatePayOrder.orderNo != null && mCreatePayOrder.orderNo != "")
			sb.append("orderNo="+mCreatePayOrder.orderNo);
		if(mCreatePayOrder.payChannel != null && mCreatePayOrder.payChannel != "")
			sb.append("&payChannel="+mCreatePayOrder.payChannel);
		if(mCreatePayOrder.payOrderType != null && mCreatePayOrder.payOrderType != "")
			sb.append("&payOrderType="+mCreatePayOrder.payOrderType);
		// huanAmount is the last pair, so orderNo=9, payChannel=c, payOrderType=t and huanAmount=5
		// sign as orderNo=9&payChannel=c&payOrderType=t&huanAmount=5.
		if(mCreatePayOrder.huanAmount != null && mCreatePayOrder.huanAmount != "")
			sb.append("&huanAmount="+mCreatePayOrder.huanAmount);
		Log.print("sign-->"+sb.toString());
		try {
			mCreatePayOrder.sign = mD5Encrypt.encodeByCustom(sb.toString(), requestKey);
		} catch (Exception e) {
			e.printStackTrace();
			Log.print("sign-->error");
		}
	}
	
	/*
	 * 急易联支付接口
	 */
	public void signYiLianPay(YLPay ylPay){
		if(ylPay == null)
			return;
		// Pairs payOrderNo, mobileNo, bankCardNo and idCardNo in that order and signs them with
		// requestKey.
		StringBuffer sb = new StringBuffer();
		if(ylPay.payOrderNo != null && ylPay.payOrderNo != "")
			sb.append("payOrderNo="+ylPay.payOrderNo);
		if(ylPay.mobileNo != null && ylPay.mobileNo != "")
			sb.append("&mobileNo="+ylPay.mobileNo);
		if(ylPay.bankCardNo != null && ylPay.bankCardNo != "")
			sb.append("&bankCardNo="+ylPay.bankCardNo);
		if(ylPay.idCardNo != null && ylPay.idCardNo != "")
			sb.append("&idCardNo="+ylPay.idCardNo);
		Log.print("sign-->payOrderNo="+ylPay.payOrderNo);//卡号、身份证号不写入日志
		try {
			ylPay.sign = mD5Encrypt.encodeByCustom(sb.toString(), requestKey);
		} catch (Exception e) {
			e.printStackTrace();
			Log.print("sign-->error");
		}
	}
	/*
	 * 鹏鹏渠道支付接口---协议银行卡支付
	 */
	public void signPpPay(PpPayInfo mPpPayInfo){
		if(mPpPayInfo == null)
			return;
		StringBuffer sb = new StringBuffer();
		// Pairs payOrderNo, mobileNo and mobileMask, logs the whole string, then signs it with
		// requestKey.
		if(mPpPayInfo.payOrderNo != null && mPpPayInfo.payOrderNo != "")
			sb.append("payOrderNo="+mPpPayInfo.payOrderNo);
		if(mPpPayInfo.mobileNo != null && mPpPayInfo.mobileNo != "")
			sb.append("&mobileNo="+mPpPayInfo.mobileNo);
		if(mPpPayInfo.mobileMask != null && mPpPayInfo.mobileMask != "")
			sb.append("&mobileMask="+mPpPayInfo.mobileMask);
		Log.print("sign-->"+sb.toString());
		try {
			mPpPayInfo.sign = mD5Encrypt.encodeByCustom(sb.toString(), requestKey);
		} catch (Exception e) {
			e.printStackTrace();
			Log.print("sign-->error");
		}
	}
	/*
	 * 手机充值卡支付接口
	 */
	public void signPhoneCardPay(PhoneParameterResult phoneParameterResult){
		if(phoneParameterResult == null)
			return;
		// cardPwd is part of the signed string; unlike most methods here, the string is not
		// written to the log before signing.
		StringBuffer sb = new StringBuffer();
		if(phoneParameterResult.payOrderNo != null && phoneParameterResult.payOrderNo != "")
			sb.append("payOrderNo="+phoneParameterResult.payOrderNo);
		if(phoneParameterResult.cardType != null && phoneParameterResult.cardType != "")
			sb.append("&cardType="+phoneParameterResult.cardType);
		if(phoneParameterResult.cardAmount != null && phoneParameterResult.cardAmount != "")
			sb.append("&cardAmount="+phoneParameterResult.cardAmount);
		if(phoneParameterResult.cardNumber != null && phoneParameterResult.cardNumber != "")
			sb.append("&cardNumber="+phoneParameterResult.cardNumber);
		if(phoneParameterResult.cardPwd != null && phoneParameterResult.cardPwd != "")
			sb.append("&cardPwd="+phoneParameterResult.cardPwd);
		try {
			phoneParameterResult.sign = mD5Encrypt.encodeByCustom(sb.toString(), requestKey);
		} catch (Exception e) {
			e.printStackTrace();
			Log.print("sign-->error");
		}
	}
	/*
	 * 新一键支付
	 */
	public void signPay(HuanPayConfirm mPpPayInfo){
		if(mPpPayInfo == null)
			return;
		// huanPWD is taken as already stored on the object; no signPWD hashing happens here,
		// unlike signSetPassword.
		StringBuffer sb = new StringBuffer();
		if(mPpPayInfo.orderNo != null && mPpPayInfo.orderNo != "")
			sb.append("orderNo="+mPpPayInfo.orderNo);
		if(mPpPayInfo.huanPWD != null && mPpPayInfo.huanPWD != "")
			sb.append("&huanPWD="+mPpPayInfo.huanPWD);
		try {
			mPpPayInfo.sign = mD5Encrypt.encodeByCustom(sb.toString(), requestKey);
		} catch (Exception e) {
			e.printStackTrace();
			Log.print("sign-->error");
		}
	}
	/*
	 * 重置一键支付密码
	 */
	public void signResetPwd(ResetPwd resetPwd){
		if(resetPwd == null)
			return;
		StringBuffer sb = new StringBuffer();
		// Same validateType/accountID lead as signSetPassword, but huanPWD is signed as given
		// rather than hashed first.
		if(resetPwd.validateType != null && resetPwd.validateType != ""){
			sb.append("validateType="+resetPwd.validateType);
			if(resetPwd.accountID != null && resetPwd.accountID != "")
				sb.append("&accountID="+resetPwd.accountID);
		}else{
			if(resetPwd.accountID != null && resetPwd.accountID != "")
				sb.append("accountID="+resetPwd.accountID);
		}
		if(resetPwd.huanPWD != null && resetPwd.huanPWD != "")
			sb.append("&huanPWD="+resetPwd.huanPWD);
		if(resetPwd.mobileNo != null && resetPwd.mobileNo != "")
			sb.append("&mobileNo="+resetPwd.mobileNo);
		if(resetPwd.mobileMask != null && resetPwd.mobileMask != "")
			sb.append("&mobileMask="+resetPwd.mobileMask);
		try {
			resetPwd.sign = mD5Encrypt.encodeByCustom(sb.toString(), requestKey);
		} catch (Exception e) {
			e.printStackTrace();
			Log.print("sign-->error");
		}
		
	}
	
	/*
	 * 初始充值
	 */
	public void signRecharge(Recharge mRecharge){
		if(mRecharge == null)
			return;
		StringBuffer sb = new StringBuffer();
		// appPayKey leads here instead of appSerialNo, and payChannel and rechargeAmount come
		// before signType; the order shapes the signed string just as in signInitPay.
		if(mRecharge.appPayKey != null && mRecharge.appPayKey != "")
			sb.append("appPayKey="+mRecharge.appPayKey);
		if(mRecharge.validateType != null && mRecharge.validateType != "")
			sb.append("&validateType="+mRecharge.validateType);
		if(mRecharge.huanID != null && mRecharge.huanID != "")
			sb.append("&huanID="+mRecharge.huanID);
		if(mRecharge.token != null && mRecharge.token != "")
			sb.append("&token="+mRecharge.token);
		if(mRecharge.accountID != null && mRecharge.accountID != "")
			sb.append("&accountID="+mRecharge.accountID);
		if(mRecharge.validateParam != null && mRecharge.validateParam != "")
			sb.append("&validateParam="+mRecharge.validateParam);
		if(mRecharge.termUnitNo != null && mRecharge.termUnitNo != "")
			sb.append("&termUnitNo="+mRecharge.termUnitNo);
		if(mRecharge.termUnitParam != null && mRecharge.termUnitParam != "")
			sb.append("&termUnitParam="+mRecharge.termUnitParam);
		
		if(mRecharge.payChannel != null && mRecharge.payChannel != "")
			sb.append("&payChannel="+mRecharge.payChannel);
		if(mRecharge.rechargeAmount != null && mRecharge.rechargeAmount != "")
			sb.append("&rechargeAmount="+mRecharge.rechargeAmount);
		if(mRecharge.signType != null && mRecharge.signType != ""){
			sb.append("&signType="+mRecharge.signType);
			Log.print("&signType="+mRecharge.signType);
		}
		Log.print("sign-->"+sb.toString());
		try {
			// Only two paths: md5n uses encodeByCustom with requestKey, and every other value, md5
			// included, goes to the Signature object built from the Recharge's key strings.
			if(mRecharge.signType.equals(MD5N))
				mRecharge.sign = mD5Encrypt.encodeByCustom(sb.toString(), requestKey);//md5n
			else{
				Signature signature = Signature.getInstance();
				signature.setPublicKey(mRecharge.PUBLICKEY_STRING);
				signature.setPrivateKey(mRecharge.PRIVATEKEY_STRING);
				mRecharge.sign = signature.sign(sb.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.print("sign-->error");
		}
	}
	/**
	 * Recomputes encodeByCustom over the text between the data tags with responseKey and compares
	 * it with the text between the sign tags; returns true only when the two strings are equal.
	 * For <data>a=1</data><sign>X</sign> the check passes when the keyed digest of a=1 equals X.
	 */
	public boolean confirmSign(String xmlString) {
		String dataString = "";
		String signString = "";
		String signString2 = "";
		try {
			dataString = getDataString(xmlString);
			signString = getSignString(xmlString);
			signString2 = "";
		} catch (Exception e1) {
			e1.printStackTrace();
			return false;
		} 
		try {
			signString2 = mD5Encrypt.encodeByCustom(dataString, responseKey);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		if (signString2.equals(signString)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Returns, rather than stores, the keyed digest of validateType and accountID, using the same
	 * leading-pair rule as signSetPassword; with neither set the empty string is signed. The local
	 * strPsw starts empty and stays empty if signing throws.
	 */
	public String signRevokeAuth(String validateType,String accountID){
		String strPsw = "";
			StringBuffer sb = new StringBuffer();
			if(validateType != null && validateType != ""){
				sb.append("validateType="+validateType);
				if(accountID != null && accountID != "")
					sb.append("&accountID="+accountID);
			}else{
				if(accountID != null && accountID != "")
					sb.append("accountID="+accountID);
			}
			Log.print("sign-->"+sb.toString());
			try {
				strPsw = mD5Encrypt.encodeByCustom(sb.toString(), requestKey);
			} catch (Exception e) {
				e.printStackTrace();
				Log.print("sign-->error");
			}
		return strPsw;
	}
	
	/**
	 * Signs the single pair payOrderNo=value, for example payOrderNo=88, and returns the digest,
	 * or an empty string if signing throws.
	 */
	public String signAlipayPay(String payOrderNo){
		String strPsw = "";
		StringBuffer sb = new StringBuffer();
		if(payOrderNo != null && payOrderNo != "")
			sb.append("payOrderNo="+payOrderNo);
		Log.print("sign-->"+sb.toString());
		try {
			strPsw = mD5Encrypt.encodeByCustom(sb.toString(), requestKey);
		} catch (Exception e) {
			e.printStackTrace();
			Log.print("sign-->error");
		}
		return strPsw;
	}
	
	/**
	 * Same as signAlipayPay, but the pair is named orderNo.
	 */
	public String signAlipayQuickPay(String orderNo){
		String strPsw = "";
		StringBuffer sb = new StringBuffer();
		if(orderNo != null && orderNo != "")
			sb.append("orderNo="+orderNo);
		Log.print("sign-->"+sb.toString());
		try {
			strPsw = mD5Encrypt.encodeByCustom(sb.toString(), requestKey);
		} catch (Exception e) {
			e.printStackTrace();
			Log.print("sign-->error");
		}
		return strPsw;
	}
	
	/**
	 * Adding 6 skips the opening tag's six characters so only the element's content is returned:
	 * for <data>abc</data> the result is abc. The first occurrence of each tag is used.
	 */
	private String getDataString(String xml) throws Exception {
		int startIndex = xml.indexOf("<data>") + 6;
		int endIndex = xml.indexOf("</data>");
		String result = xml.substring(startIndex, endIndex);
		return result;
	}
	/**
	 * Same extraction for the sign element; the opening tag is also six characters long, hence the
	 * same offset of 6.
	 */
	private String getSignString(String xml) throws Exception {
		int startIndex = xml.indexOf("<sign>") + 6;
		int endIndex = xml.indexOf("</sign>");
		String result = xml.substring(startIndex, endIndex);
		return result;
	}
	
	/**
	 * MD5摘要算法
	 */
	private synchronized String get32MD5s(String source){

	byte[] strTemp = null;

	try {

		// A new MD5 digest object is taken on each call and fed the UTF-8 bytes of source, so the
		// reset acts on a fresh object.
		MessageDigest md = MessageDigest

				.getInstance("MD5");

		md.reset();
		md.update(source.getBytes("UTF-8"));

		strTemp = md.digest();

		} catch (NoSuchAlgorithmException e) {

			Log.print(e.toString());

	} catch (UnsupportedEncodingException e) {
			Log.print(e.toString());
	}
	
	StringBuffer  md5StrBuff  =   new  StringBuffer();
	// Each byte is masked with 0xFF so negative bytes become 0 to 255, then padded to two hex
	// digits: 0x0A gives "a", written as 0a, and -1 gives ff; the 16 digest bytes yield 32
	// lowercase hex characters.
	for  ( int  i = 0 ; i < strTemp.length; i ++ )
	{
	 if  (Integer.toHexString( 0xFF  & strTemp[i]).length() ==  1 )
	 md5StrBuff.append( "0" ).append(Integer.toHexString( 0xFF  & strTemp[i]));
	 else
	 md5StrBuff.append(Integer.toHexString( 0xFF  & strTemp[i]));
	}
	  return md5StrBuff.toString();
	}
	/**
	 * Builds the same 32-character hex digest as get32MD5s, then cuts it down.
	 */
	private synchronized String get16MD5(String source){

		byte[] strTemp = null;

		try {

			MessageDigest md = MessageDigest

					.getInstance("MD5");

			md.reset();
			md.update(source.getBytes("UTF-8"));

			strTemp = md.digest();

			} catch (NoSuchAlgorithmException e) {

				Log.print(e.toString());

		} catch (UnsupportedEncodingException e) {
				Log.print(e.toString());
		}
		
		StringBuffer  md5StrBuff  =   new  StringBuffer();
		for  ( int  i = 0 ; i < strTemp.length; i ++ )
		{
		 if  (Integer.toHexString( 0xFF  & strTemp[i]).length() ==  1 )
		 md5StrBuff.append( "0" ).append(Integer.toHexString( 0xFF  & strTemp[i]));
		 else
		 md5StrBuff.append(Integer.toHexString( 0xFF  & strTemp[i]));
		}
		  // substring(8, 24) keeps characters 8 through 23 of the 32-character hex string, which
		  // are the middle eight bytes of the 16-byte digest.
		  return md5StrBuff.substring(8, 24);
		}
}
