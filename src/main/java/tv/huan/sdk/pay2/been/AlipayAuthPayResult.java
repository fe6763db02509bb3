/*
 * Mutable public-field holder; respResult and errorInfo start empty, sign null.
 */
package tv.huan.sdk.pay2.been;

public class AlipayAuthPayResult {

    public boolean isSuccess;
    public String respResult = "";
    public String sign;
    public boolean signSuccess;

    public String errorInfo = "";
}
