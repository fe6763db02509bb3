/*
 * Holds two public strings, assigned from the two constructor arguments.
 */
package tv.huan.sdk.pay2.been;

public class SearchOrder {
	public String orderNo;
    public String accountID;

	public SearchOrder(String orderNo, String accountID) {
		this.orderNo = orderNo;
		this.accountID = accountID;
	}
}
