/*
 * Sends a WeChat payment request. toPay parses the JSON string under "data" into WXPayModel and
 * copies its fields into a PayReq. It then creates an IWXAPI, registers the app id and sends the
 * request. The IWXAPI is kept in a static field so DestroyWx can detach it later.
 */
package com.minovo.sxhh.Ipay.wxpay;

import android.app.Activity;

import com.minovo.sxhh.model.WXPayModel;
import com.minovo.sxhh.utils.JsonHelp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Map;

public class WXPay implements IPay {
    /**
     * Static so DestroyWx can reach it without an instance; each toPay call replaces it.
     */
    private static IWXAPI msgApi;
    private final Activity activity;
    private Map<String, Object> dataMap;

    public WXPay(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void setDataMap(Map<String, Object> dataMap) {
        this.dataMap = dataMap;
    }

    @Override
    public void toPay() {
        WXPayModel model = JsonHelp.json2Bean((String) dataMap.get("data"), WXPayModel.class);
        PayReq req = new PayReq();
        req.appId = model.appid;
        req.partnerId = model.partnerid;
        req.prepayId = model.prepayid;
        req.packageValue = model.packageValue;
        req.nonceStr = model.noncestr;
        req.timeStamp = model.timestamp;
        req.sign = model.sign;
        msgApi = WXAPIFactory.createWXAPI(activity, null, false);
        msgApi.registerApp(req.appId);
        msgApi.sendReq(req);
    }

    /**
     * Does nothing when no request was sent or the API was already detached.
     */
    public static void DestroyWx() {
        if (msgApi != null) {
            msgApi.detach();
            msgApi = null;
        }
    }
}
