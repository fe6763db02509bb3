/*
 * Three public string fields with no defaults, so each starts null.
 */
package tv.huan.sdk.pay2.been;

public class PayChannelNotify {
    public String payOrderNo;
    public String payResult;
    public String errorInfo;
}
