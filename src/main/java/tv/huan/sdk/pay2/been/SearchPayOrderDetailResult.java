/*
 * Public-field holder; payUserInfo and sign start null, and the other three strings start empty.
 */
package tv.huan.sdk.pay2.been;

public class SearchPayOrderDetailResult {

    public boolean isSuccess;
    public boolean signSuccess;

    public String respResult = "";
    public String payUserInfo;    //唤币、加密数据等有用信息.
    public String payAmount = "";
    public String errorInfo = "";
    public String sign;
}
