/*
 * Public-field holder; all eight strings default to empty rather than null, and both flags default
 * to false.
 */
package tv.huan.sdk.pay2.been;

public class CreatePayOrderResult {
    public boolean isSuccess;
    public boolean signSuccess;

    public String respResult = "";
    public String payOrderNo = "";
    public String orderNo = "";
    public String payAmount = "";
    public String errorInfo = "";
    public String sign = "";
    public String payUserInfo = "";
    public String waitPayMsg = "";  // 待支付的内容(显示的)

}
