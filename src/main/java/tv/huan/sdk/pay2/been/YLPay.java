package tv.huan.sdk.pay2.been;

/**
 * YiLian pay parameters
 */
public class YLPay {

	public String payOrderNo="";//Payment order number
	/**
	 * parseYiLianPay never fills orderNo or sign, so both keep their empty defaults.
	 */
	public String orderNo = "";
	public String mobileNo="";// phone number
	public String bankCardNo="";// bank card number
	public String idCardNo="";// ID card number
	public String sign="";//digital signature 
	

}
