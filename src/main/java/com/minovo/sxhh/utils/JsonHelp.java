/*
 * fastjson wrappers. Parsing also writes non-public fields, so models with private fields and only
 * getters still get filled.
 */
package com.minovo.sxhh.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;

public class JsonHelp {
    public static <T> T json2Bean(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz, Feature.SupportNonPublicField);
    }

    public static String toJson(Object object) {
        return JSON.toJSONString(object);
    }
}
