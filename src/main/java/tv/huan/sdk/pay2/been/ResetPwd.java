/*
 * Six public string fields, none initialised, so all start null.
 */
package tv.huan.sdk.pay2.been;

public class ResetPwd {

    public String accountID;
    public String huanPWD;
    public String sign;

    public String validateType;
    public String mobileNo ;
    public String mobileMask ;
}
