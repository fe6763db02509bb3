/*
 * A boolean flag and two strings that default to empty.
 */
package tv.huan.sdk.pay2.been;

public class PpPayTokenResult {
    public boolean isSuccess;
    public String respResult = "";

    public String errorInfo = "";
}
