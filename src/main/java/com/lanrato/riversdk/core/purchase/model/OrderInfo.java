package com.lanrato.riversdk.core.purchase.model;

/**
 * The SDK order created by the server for one purchase: the order id handed to the store and the
 * product it is for.
 */
public class OrderInfo {
    private String orderId;
    private String productId;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }
}
