/*
 * Public-field holder; every string starts empty and isSuccess starts false.
 */
package tv.huan.sdk.pay2.been;

public class GetPayChannelResult {
    public boolean isSuccess;
    public String respResult = "";

    public String paymentType = "";  // 服务器返回的可以支付的通道
    public String payAmount = "";  //支付金额,做校验
    public String errorInfo = "";
}
