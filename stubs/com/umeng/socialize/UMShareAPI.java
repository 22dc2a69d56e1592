/* Stand-in for Umeng login: waits for WeChat, whose answer comes through WXEntryActivity. */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.weixin.callback.WXCallbackActivity;

public class UMShareAPI {
    public static UMShareAPI get(Context context) {
        return new UMShareAPI();
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        WXCallbackActivity.waitFor(platform, null, listener);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // WeChat answers through WXEntryActivity.
    }
}
