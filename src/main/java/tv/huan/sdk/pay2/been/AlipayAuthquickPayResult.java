/*
 * Public-field holder; payOrderNo, respResult and errorInfo start as empty strings, sign as null.
 */
package tv.huan.sdk.pay2.been;

public class AlipayAuthquickPayResult {

    public boolean isSuccess;
    public String respResult = "";
    public String sign;
    public boolean signSuccess;

    public String payOrderNo = "";
    public String errorInfo = "";
}
