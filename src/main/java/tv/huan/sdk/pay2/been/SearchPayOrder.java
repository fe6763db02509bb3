/*
 * A single public string that defaults to empty.
 */
package tv.huan.sdk.pay2.been;

public class SearchPayOrder {

    public String payOrderNo = "";
}
