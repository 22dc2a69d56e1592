/* Stand-in for the WeChat SDK and app: WeChat answers a PayReq unpaid (-2) unless a test sets payErrCode. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {
    public static int payErrCode = -2;

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            private Context owner = context;

            @Override
            public boolean registerApp(String id) {
                return owner != null;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (owner == null || !(req instanceof PayReq)) {
                    return false;
                }
                PayReq pay = (PayReq) req;
                owner.startActivity(new Intent().setPackage("com.tencent.mm").putExtra("appId", pay.appId)
                        .putExtra("partnerId", pay.partnerId).putExtra("prepayId", pay.prepayId)
                        .putExtra("packageValue", pay.packageValue).putExtra("nonceStr", pay.nonceStr)
                        .putExtra("timeStamp", pay.timeStamp).putExtra("sign", pay.sign));
                // Unlike the WeChat SDK, where WeChat itself opens WXPayEntryActivity once the
                // user has paid or backed out, this stub opens it at once with payErrCode,
                // straight after starting WeChat.
                owner.startActivity(new Intent().setClassName(owner, owner.getPackageName() + ".wxapi.WXPayEntryActivity")
                        .putExtra("errCode", payErrCode));
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (!intent.hasExtra("errCode")) {
                    return false;
                }
                BaseResp resp = new BaseResp();
                resp.errCode = intent.getIntExtra("errCode", 0);
                handler.onResp(resp);
                return true;
            }

            @Override
            public void detach() {
                owner = null;
            }
        };
    }
}
