/*
 * Pulls the resultStatus and memo values out of an Alipay result string by regex, once, in the
 * constructor; the getters return the stored values.
 */
package com.minovo.sxhh.Ipay.alipay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Alipay's result string: resultStatus={...};memo={...};result={...}
 */
public class PayResult {
    private final String resultStatus;
    private final String memo;

    public PayResult(String rawResult) {
        resultStatus = valueOf(rawResult, "resultStatus");
        memo = valueOf(rawResult, "memo");
    }

    private static String valueOf(String rawResult, String key) {
        // The lazy group ends at the first "}" that is followed by ";" or the end of the string,
        // so memo={a;b} yields "a;b". Null input matches nothing and gives null.
        Matcher matcher = Pattern.compile(key + "=\\{(.*?)\\}(;|$)").matcher(rawResult == null ? "" : rawResult);
        return matcher.find() ? matcher.group(1) : null;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }
}
