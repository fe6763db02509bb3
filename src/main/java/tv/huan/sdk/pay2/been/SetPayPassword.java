/*
 * Three public strings, none initialised, so each starts null.
 */
package tv.huan.sdk.pay2.been;

public class SetPayPassword {

    public String accountID;
    public String huanPWD;
    public String email;
}
