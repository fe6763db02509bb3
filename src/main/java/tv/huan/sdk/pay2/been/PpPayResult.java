/*
 * Two flags and two strings; the strings default to empty.
 */
package tv.huan.sdk.pay2.been;

public class PpPayResult {
    public boolean isSuccess;
    public boolean signSuccess;

    public String respResult = "";
    public String errorInfo = "";
}
