package tv.huan.sdk.pay2.been;

/**
 * Result of setting the pay password; text fields start empty, sign starts null.
 */
public class SetPayPasswordResult {
	public boolean isSuccess;// return code
	public String respResult = "";// value: success;fails
	public String errorInfo = "";// response error info
	public String sign;// digital signature
	public boolean signSuccess;// signSuccess true success false fails
}
