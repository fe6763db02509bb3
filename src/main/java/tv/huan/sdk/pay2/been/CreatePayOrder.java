/*
 * Public-field holder; only sign has a default, the empty string.
 */
package tv.huan.sdk.pay2.been;

public class CreatePayOrder {

    public String orderNo;
    public String payChannel;
    public String payOrderType;
    public String huanAmount; //唤币额度
    public String sign = "";

}
