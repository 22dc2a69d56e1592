/*
 * Declares fields for a WeChat pay request and an order-result map keyed by strings.
 */
package com.minovo.sxhh.wxminishare;

import android.app.Activity;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.util.Map;

public class WXMiniShare {

    PayReq req;
    Map<String,String> resultunifiedorder;
    /**
     * Static, so every instance shares this one API handle.
     */
    private static IWXAPI msgApi;

    public WXMiniShare(Activity act) {
    }
}
