package tv.huan.sdk.pay2.been;

/**
 * Result of confirming by phone; sign starts empty rather than null.
 */
public class SurePayYBPhoneResult {

	public boolean isSuccess;// return code
	public String respResult = "";// value: success;fails
	public String errorInfo = "";// response error info
	public String sign = "";
	public boolean signSuccess;// signSuccess true success false fails
}
