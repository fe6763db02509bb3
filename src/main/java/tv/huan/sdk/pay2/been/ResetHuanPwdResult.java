/*
 * Public-field holder; sign starts null, while respResult and errorInfo start empty.
 */
package tv.huan.sdk.pay2.been;

public class ResetHuanPwdResult {

    public boolean isSuccess;
    public String sign;
    public boolean signSuccess;

    public String respResult = "";
    public String errorInfo = "";
}
