/*
 * Public-field holder with the same fields as AlipayAuthQrcodeResult; sign and qrcodeUrl start
 * null.
 */
package tv.huan.sdk.pay2.been;

public class AlipayRevokeAuthResult {

    public boolean isSuccess;
    public String respResult = "";
    public String sign;
    public boolean signSuccess;

    public String qrcodeUrl; //二维码地址
    public String errorInfo = "";
}
