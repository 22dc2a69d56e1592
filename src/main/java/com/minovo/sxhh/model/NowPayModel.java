/*
 * Parsed pay request; in the tests, type 1 goes with Alipay and type 2 with WeChat.
 */
package com.minovo.sxhh.model;

public class NowPayModel {
    private int type;
    private Object data;

    public int getType() {
        return type;
    }

    public Object getData() {
        return data;
    }
}
