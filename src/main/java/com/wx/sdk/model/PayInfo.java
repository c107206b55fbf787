/*
 * Holds the payment request values the game fills in: CP order, money, productName, role and
 * server ids and waresid. All are strings behind plain getters and setters that neither check nor
 * convert, so any field never set stays null.
 */
package com.wx.sdk.model;

/**
 * 游戏支付参数
 */
public class PayInfo {

    private String order;//CP订单号
    /**
     * Kept as a String, so "6" and "6.00" pass through exactly as given.
     */
    private String money;//金额(元)
    private String productName;
    /**
     * The names here are lower-case (roleid, rolename, serverid), unlike RoleData's roleId and
     * roleName.
     */
    private String roleid;
    private String rolename;
    private String serverid;
    private String waresid;//商品id

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getRoleid() {
        return roleid;
    }

    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }

    public String getRolename() {
        return rolename;
    }

    public void setRolename(String rolename) {
        this.rolename = rolename;
    }

    public String getServerid() {
        return serverid;
    }

    public void setServerid(String serverid) {
        this.serverid = serverid;
    }

    public String getWaresid() {
        return waresid;
    }

    public void setWaresid(String waresid) {
        this.waresid = waresid;
    }
}
