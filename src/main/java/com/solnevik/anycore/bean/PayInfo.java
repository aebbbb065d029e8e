/*
 * Serializable holder for one payment's fields, filled by AnyChannelInterface.pay and handed to
 * PayManager. Per the class comment, Gson writes it to the cashier page, so the snake_case field
 * names become the JSON keys. Most accessors follow the field names, but out_trade_no is read
 * through getOutTradeNo and access_token has only a setter.
 */
package com.solnevik.anycore.bean;

import java.io.Serializable;

/**
 * 支付信息，Gson 写给收银台页面
 */
public class PayInfo implements Serializable {
    private String out_trade_no;
    private int product_amount;
    private String server_id;
    private String role_id;
    private String role_name;
    private String product_id;
    private String access_token;
    /**
     * Set from the parsed totalFee text in AnyChannelInterface.pay; total_fee further down is a
     * separate field.
     */
    private int total_charge;
    private String product_desc;
    private String extend;
    private String notify_url;
    /**
     * AnyChannelInterface.pay does not set this, so after that path it stays 0.
     */
    private int total_fee;
    /**
     * AnyChannelInterface.pay does not set this either, so after that path it stays null.
     */
    private String pay_type;

    public String getOutTradeNo() {
        return out_trade_no;
    }

    public void setOut_trade_no(String out_trade_no) {
        this.out_trade_no = out_trade_no;
    }

    public int getProduct_amount() {
        return product_amount;
    }

    public void setProduct_amount(int product_amount) {
        this.product_amount = product_amount;
    }

    public String getServer_id() {
        return server_id;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public String getRole_id() {
        return role_id;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public String getRole_name() {
        return role_name;
    }

    public void setRole_name(String role_name) {
        this.role_name = role_name;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public int getTotal_charge() {
        return total_charge;
    }

    public void setTotal_charge(int total_charge) {
        this.total_charge = total_charge;
    }

    public String getProduct_desc() {
        return product_desc;
    }

    public void setProduct_desc(String product_desc) {
        this.product_desc = product_desc;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    public String getNotify_url() {
        return notify_url;
    }

    public void setNotify_url(String notify_url) {
        this.notify_url = notify_url;
    }

    public int getTotal_fee() {
        return total_fee;
    }

    public void setTotal_fee(int total_fee) {
        this.total_fee = total_fee;
    }

    public String getPay_type() {
        return pay_type;
    }

    public void setPay_type(String pay_type) {
        this.pay_type = pay_type;
    }
}
