/*
 * A game order that FuseSDK.payment pays; the amount is in yuan or in fen.
 */
package com.EldaLio.remote.bean;

/**
 * Plain mutable holder: every field starts null, and the setters accept any value. Nothing here
 * checks or converts them.
 */
public class PayOrderDao {
    private String orderId;
    private String roleId;
    /**
     * Kept as text exactly as it was set. The unit is not recorded, so any code that reads the
     * amount must already know which unit the caller used.
     */
    private String amount;
    private String level;
    private String serverId;
    private String subject;
    /**
     * productId and subject are carried as given, with no check against each other.
     */
    private String productId;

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

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }
}
