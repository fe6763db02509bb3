/*
 * Request holder; requestType and payType are final constants, and the other strings start empty.
 */
package tv.huan.sdk.pay2.been;

public class GetPayChannel {

    //  客户端类型
    public String clientType = "";
    //  固定值：requestType=3，payType=huan
    public final String requestType="3";
    public final String payType = "huan";

    //  支付通道(不同运营商的支付方式)
    public String paymentType = "";

    //  预充值金额
    public String payAmount = "";
}
