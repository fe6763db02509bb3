package tv.huan.sdk.pay2.been;

/**
 * All values are kept as strings, and MainService joins them into a key=value reply.
 */
public class UserAccountInfo {

	public String huanID;// huanID It is a unique identity account
	public String accountBalance;// huanID Amount
	public String rmbToHuan;// conversion rate from rmb (renminbi) to huan
}
