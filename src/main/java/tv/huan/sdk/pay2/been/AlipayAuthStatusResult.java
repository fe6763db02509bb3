/*
 * Public-field holder without signature fields; authStatus starts null, the other strings empty.
 */
package tv.huan.sdk.pay2.been;

public class AlipayAuthStatusResult {

    public boolean isSuccess;
    public String respResult = "";

    public String authStatus;  // 支付宝快捷支付授权状态
    public String errorInfo = "";
}
