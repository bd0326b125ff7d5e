package com.lanrato.riversdk.core.purchase.model;

/**
 * Store-neutral result of a store operation on one purchase (e.g. a failed consume).
 */
public class PurchaseResult {
    private int code;
    private String msg;
    private boolean success;

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    @Override
    public String toString() {
        return "[PurchaseResult code=" + code + " msg=" + msg + " success=" + success + "]";
    }
}
