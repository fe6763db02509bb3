/*
 * Public-field holder; all six strings start empty and both boolean flags start false.
 */
package tv.huan.sdk.pay2.been;

public class HuanPayConfirmResult {
    public boolean isSuccess;
    public boolean signSuccess;

    public String respResult = "";
    public String accountBalance = "";
    public String huanAmount = "";  //本次订单支付
    public String smallPay = "";
    public String errorInfo = "";
    public String sign = "";
}
