package com.lanrato.riversdk.core.purchase.model;

/**
 * What the server answered for a delivered purchase: the product delivered.
 */
public class DeliverInfo {
    private String productId;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }
}
