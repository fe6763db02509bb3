/*
 * Public-field holder of product, payment, account, terminal and key strings, all defaulting to
 * empty; noticeType is final and always "http".
 */
package tv.huan.sdk.pay2.been;

public class PayInfo {
    public String appSerialNo = "";       //资源编号
    public String productName = "";       //商品名称
    public String productCount = "";      //商品数量
    public String productDescribe = "";   //商品描述
    public String productPrice = "";      //商品价格 单位：人民币（元）
    public String productDetailURL = "";  //商品地址
    public String orderType = "";         //流水类型（二级资源类型）
    public String paymentType = "";       //支付方式
    public String date = "";              //下单时间
    public final String noticeType = "http";    //通知类型
    public String noticeUrl = "";         //通知地址
    public String extension = "";         //扩展参数

    /**
     * signType, sign and the key fields are plain strings; nothing in this class computes or
     * checks a signature.
     */
    public String signType = "";

    public String sign = "";              //签名

    public String validateType = "";
    public String accountID = "";
    public String validateParam = "";
    public String huanID = "";
    public String token = "";
    public String termUnitNo = "";
    public String termUnitParam = "";

    public String appPayKey = "";  //支付校验密钥

    // 支付签名字段使用,预留 rsa
    public String PUBLICKEY_STRING = "";
    public String PRIVATEKEY_STRING = "";
}
