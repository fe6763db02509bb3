/*
 * Public-field holder where only respResult defaults to empty; the other four strings start null.
 */
package tv.huan.sdk.pay2.been;

public class PayChannelNotifyResult {

    public boolean isSuccess;
    public boolean signSuccess;

    public String respResult = "";
    public String appSerialNo;  //商户订单
    public String accountBalance;
    public String errorInfo;
    public String sign;
}
