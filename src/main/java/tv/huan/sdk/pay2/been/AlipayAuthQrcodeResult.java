/*
 * Public-field holder; respResult and errorInfo start empty, while sign and qrcodeUrl start null.
 */
package tv.huan.sdk.pay2.been;

public class AlipayAuthQrcodeResult {

    public boolean isSuccess;
    public String respResult = "";
    public String sign;
    public boolean signSuccess;

    public String qrcodeUrl; //二维码地址
    public String errorInfo = "";
}
