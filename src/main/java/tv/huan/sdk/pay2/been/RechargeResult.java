/*
 * Public-field holder whose six strings all default to empty and whose two flags default to false.
 */
package tv.huan.sdk.pay2.been;

public class RechargeResult {
    public boolean isSuccess;
    public boolean signSuccess;

    public String respResult = "";
    public String payOrderNo = "";
    public String payAmount = "";
    public String errorInfo = "";
    public String sign = "";
    public String payUserInfo = "";
}
