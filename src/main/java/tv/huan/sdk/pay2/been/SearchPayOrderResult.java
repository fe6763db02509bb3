/*
 * Public-field holder where respResult, payOrderStatus and errorInfo start empty; the remaining
 * five strings, including sign, start null.
 */
package tv.huan.sdk.pay2.been;

public class SearchPayOrderResult {

    public boolean isSuccess;
    public boolean signSuccess;

    public String respResult = "";
    public String payOrderStatus = "";
    public String errorInfo = "";
    public String payOrderErrorInfo;
    public String payChannelMsg;
    public String payChannelRemark;
    public String rechargeInfo;

    public String sign;
}
