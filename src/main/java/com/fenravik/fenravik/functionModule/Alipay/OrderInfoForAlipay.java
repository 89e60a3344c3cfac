/*
 * Plain holder for one order's subject, body text, price and order number.
 */
package com.fenravik.fenravik.functionModule.Alipay;

public class OrderInfoForAlipay {

    /**
     * 商户名
     */
    public String subject;
    /**
     * 商品详细
     */
    public String body;
    /**
     * 订单价格
     */
    public float price;
    /**
     * 订单号
     */
    public String order_no;

}
