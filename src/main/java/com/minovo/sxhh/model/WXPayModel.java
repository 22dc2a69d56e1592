/*
 * Public fields mirror the JSON pay keys; "package" is a Java keyword, so JSONField maps it onto
 * packageValue.
 */
package com.minovo.sxhh.model;

import com.alibaba.fastjson.annotation.JSONField;

public class WXPayModel {
    public String appid;
    public String partnerid;
    public String prepayid;
    @JSONField(name = "package")
    public String packageValue;
    public String noncestr;
    public String timestamp;
    public String sign;
}
