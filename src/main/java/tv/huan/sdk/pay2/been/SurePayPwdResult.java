package tv.huan.sdk.pay2.been;

/**
 * confirm pay password returns this result
 */
public class SurePayPwdResult {
	/**
	 * Unlike the other results, this one has no sign field.
	 */
	public boolean isSuccess;// return code 
	public String  respResult="";// value: success;fails 
	public String  errorInfo="";// response error info 
	public boolean signSuccess;// signSuccess true success false fails
}
