/*
 * Pairs an amount string with a name; both start null.
 */
package tv.huan.sdk.pay2.been;

public class PayChannelListItem {
    public String amount;
    public String name;
}
