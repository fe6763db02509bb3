/*
 * Three public strings, all empty by default, with no success flag.
 */
package tv.huan.sdk.pay2.been;

public class IsSetPwdResult {
    public String respResult = "";

    public String errorInfo = "";
    public String giveHuanAmount = "";
}
