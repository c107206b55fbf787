/*
 * Holds one game order as plain fields filled through setters. The int fields ratio, goodsCount
 * and price stay 0 until set, so an order built without setPrice prints price=0. toString gives
 * the order, product, price, role and server fields on one line.
 */
package com.wx.platform.model;

/**
 * An order from the game. price is in the smallest unit (650 = 6.50).
 */
public class WXPayInfo {

    private int ratio;
    private String orderId;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String serverId;
    private String serverName;
    private String productId;
    private String productName;
    private String productDesc;
    private int goodsCount;
    /**
     * Being an int in the smallest unit, the largest price is 2147483647, which is 21474836.47 in
     * the larger unit; a price of 600 stands for 6.00.
     */
    private int price;
    private String extraInfo;

    public int getRatio() {
        return ratio;
    }

    public void setRatio(int ratio) {
        this.ratio = ratio;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public void setGoodsCount(int goodsCount) {
        this.goodsCount = goodsCount;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    /**
     * String fields are joined by concatenation, so an unset one shows as "null"; productDesc is
     * not part of the text.
     */
    @Override
    public String toString() {
        return "WXPayInfo{orderId=" + orderId + ", productId=" + productId + ", productName=" + productName
                + ", price=" + price + ", ratio=" + ratio + ", goodsCount=" + goodsCount
                + ", roleId=" + roleId + ", roleName=" + roleName + ", roleLevel=" + roleLevel
                + ", serverId=" + serverId + ", serverName=" + serverName + ", extraInfo=" + extraInfo + "}";
    }
}
