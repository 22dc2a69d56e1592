/*
 * Carries the WeChat pay response errCode to Base observers unchanged.
 */
package com.minovo.sxhh.model;

public class WxPayCallBackMessage {
    private final int code;

    public WxPayCallBackMessage(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
