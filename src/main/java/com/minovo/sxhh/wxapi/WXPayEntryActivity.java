/*
 * Receives the WeChat pay result. onCreate hands its Intent to the SDK with this activity as
 * handler. onResp forwards the errCode to Base observers as "WX_PAY_SUCESS" whatever the outcome,
 * then finishes.
 */
package com.minovo.sxhh.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.minovo.sxhh.base.Base;
import com.minovo.sxhh.model.WxPayCallBackMessage;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, null, false).handleIntent(getIntent(), this);
    }

    @Override
    public void onResp(BaseResp resp) {
        Base.notifyObservers("WX_PAY_SUCESS", new WxPayCallBackMessage(resp.errCode));
        finish();
    }
}
