/*
 * Two public strings, both empty by default.
 */
package tv.huan.sdk.pay2.been;

public class ResQuaryPayOrder {
    public String orderNum = "";    //订单号
    public String queryCode = "";   //请求订单结果返回码
}
