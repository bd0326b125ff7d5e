/*
 * Immutable value object for one purchase request: all nine fields are set once by the constructor
 * and exposed only through getters. It is Serializable so it can be put into intents and bundles.
 */
package com.lanrato.riversdk.core.purchase.model;

import java.io.Serializable;

/**
 * What the game asks to buy: the role and server it is for, the product, the game's own order id
 * and remark, and the purchase type (1 one-time item, 2 subscription). Travels in intents and
 * bundles, hence Serializable.
 */
public class PurchaseInfo implements Serializable {
    /**
     * Fixed so that a serialized instance still matches this class after compatible changes to it.
     */
    private static final long serialVersionUID = 1L;

    private String roleId;
    private String roleName;
    private String roleLevel;
    private String serverId;
    private String productId;
    private String cpOrderId;
    private String cpProductId;
    private String remark;
    private int purchaseType;

    /**
     * Nine positional arguments, with eight Strings in a row: swapping two of them, such as
     * productId and cpOrderId, still compiles, so callers must keep this order.
     */
    public PurchaseInfo(String roleId, String roleName, String roleLevel, String serverId, String productId,
                        String cpOrderId, String cpProductId, String remark, int purchaseType) {
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.serverId = serverId;
        this.productId = productId;
        this.cpOrderId = cpOrderId;
        this.cpProductId = cpProductId;
        this.remark = remark;
        this.purchaseType = purchaseType;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public String getProductId() {
        return productId;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public String getCpProductId() {
        return cpProductId;
    }

    public String getRemark() {
        return remark;
    }

    public int getPurchaseType() {
        return purchaseType;
    }

    @Override
    public String toString() {
        // Lists every field, remark included, for log output.
        return "[PurchaseInfo roleId=" + roleId + " roleName=" + roleName + " roleLevel=" + roleLevel
                + " serverId=" + serverId + " productId=" + productId + " cpOrderId=" + cpOrderId
                + " cpProductId=" + cpProductId + " remark=" + remark + " purchaseType=" + purchaseType + "]";
    }
}
