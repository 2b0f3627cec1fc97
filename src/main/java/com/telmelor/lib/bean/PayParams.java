/*
 * A plain holder for payment parameters with only getters and setters and no checks or defaults,
 * so every String stays null and money stays 0 until a setter is called.
 */
package com.telmelor.lib.bean;

/**
 * 游戏下单时传入的支付参数。可选字段为 null 时不发送。
 */
public class PayParams {
    // 金额，单位分，例如 600 为 6.00
    private int money;
    /**
     * The server, role and product fields are free text; nothing here checks them against each
     * other, for emptiness or for null.
     */
    private String serverID;
    private String roleID;
    private String roleName;
    private String productID;
    private String productDesc;
    private String productName;
    private String vip;
    private String country;
    private String currency;
    // 透传给服务器的扩展信息
    private String extension;
    private String payType;

    /**
     * Cents; for example, after setMoney(600) this returns 600, meaning 6.00.
     */
    public int getMoney() {
        return money;
    }

    /**
     * No range check: zero or negative amounts are stored as given.
     */
    public void setMoney(int money) {
        this.money = money;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getProductID() {
        return productID;
    }

    /**
     * The example passes product id gem_60 with money 600; the two are stored independently and
     * never cross-checked here.
     */
    public void setProductID(String productID) {
        this.productID = productID;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }
}
