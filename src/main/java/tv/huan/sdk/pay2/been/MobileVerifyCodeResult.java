/*
 * Minimal holder: a boolean flag plus two strings that default to empty.
 */
package tv.huan.sdk.pay2.been;

public class MobileVerifyCodeResult {
    public boolean isSuccess;
    public String respResult = "";

    public String errorInfo = "";
}
