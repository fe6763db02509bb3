/*
 * Plain field holder filled by the caller for a recharge request; it has no behaviour of its own.
 */
package tv.huan.sdk.pay2.been;

/**
 * 充值请求参数；所有字段默认为 ""。
 */
public class Recharge {
	public String appPayKey = "";      //支付校验密钥
	public String validateType = "";
	public String huanID = "";
	public String token = "";
	public String accountID = "";
	public String validateParam = "";
	public String termUnitNo = "";
	public String termUnitParam = "";
	public String payChannel = "";     //充值渠道
	public String rechargeAmount = ""; //充值金额
	public String signType = "";
	public String sign = "";           //签名

	// 签名字段使用,预留 rsa
	public String PUBLICKEY_STRING = "";
	public String PRIVATEKEY_STRING = "";
}
