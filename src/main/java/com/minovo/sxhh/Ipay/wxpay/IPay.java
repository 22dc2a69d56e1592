/*
 * Contract shared by the payment channels: call setDataMap before toPay.
 */
package com.minovo.sxhh.Ipay.wxpay;

import java.util.Map;

public interface IPay {
    void setDataMap(Map<String, Object> dataMap);

    void toPay();
}
