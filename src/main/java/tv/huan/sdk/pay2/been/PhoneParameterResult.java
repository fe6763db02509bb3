/*
 * Public-field holder of nine strings, all defaulting to empty, covering amounts, order numbers,
 * card details and a signature.
 */
package tv.huan.sdk.pay2.been;

public class PhoneParameterResult {
    public String payAmount = "";   //支付金额
    public String payUserInfo = ""; //运营商反馈的内容
    public String orderNo = "";
    public String payOrderNo = "";
    public String cardType = "";
    public String cardAmount = "";
    public String cardNumber = "";
    public String cardPwd = "";
    public String sign = "";
}
