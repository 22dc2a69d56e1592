/*
 * Starts an Alipay payment. setDataMap must come first, with the order string under "data" and a
 * Handler under "mHandler". toPay then runs the blocking PayTask on a new thread and sends the raw
 * result string back as message 0 through that Handler.
 */
package com.minovo.sxhh.Ipay.alipay;

import android.app.Activity;
import android.os.Handler;

import com.alipay.sdk.app.PayTask;
import com.minovo.sxhh.Ipay.wxpay.IPay;

import java.util.Map;

public class AliPay implements IPay {
    private final Activity activity;
    private Map<String, Object> dataMap;

    public AliPay(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void setDataMap(Map<String, Object> dataMap) {
        this.dataMap = dataMap;
    }

    @Override
    public void toPay() {
        String orderInfo = String.valueOf(dataMap.get("data"));
        Handler handler = (Handler) dataMap.get("mHandler");
        new Thread(() -> handler.sendMessage(handler.obtainMessage(0, new PayTask(activity).pay(orderInfo, true)))).start();
    }
}
