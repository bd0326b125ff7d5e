package com.lanrato.riversdk.global.webview.model;

/**
 * Answer to a page's bridge call, serialised to JSON in the server's envelope:
 * {"result": "1", "msg": ..., "data": ...}.
 */
public class JSParams {

    private String result;
    private String msg;
    private Object data;

    public void setResult(String result) {
        this.result = result;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
