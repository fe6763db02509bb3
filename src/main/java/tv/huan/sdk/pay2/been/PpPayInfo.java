/*
 * Four public strings, each defaulting to empty rather than null.
 */
package tv.huan.sdk.pay2.been;

public class PpPayInfo {
    public String sign = "";
    public String payOrderNo = "";
    public String mobileNo = "";
    public String mobileMask = "";
}
