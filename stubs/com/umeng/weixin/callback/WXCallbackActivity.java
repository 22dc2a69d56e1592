/* Stand-in for Umeng's WeChat callback: errCode extra 0 done, -2 cancelled, else failed; string extras the profile. */
package com.umeng.weixin.callback;

import android.app.Activity;
import android.os.Bundle;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class WXCallbackActivity extends Activity {
    private static SHARE_MEDIA platform;
    private static UMShareListener shareListener;
    private static UMAuthListener authListener;

    public static void waitFor(SHARE_MEDIA media, UMShareListener share, UMAuthListener auth) {
        platform = media;
        shareListener = share;
        authListener = auth;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int errCode = getIntent().getIntExtra("errCode", -1);
        Throwable error = new Throwable("errCode " + errCode);
        if (shareListener != null && errCode == 0) {
            shareListener.onResult(platform);
        } else if (shareListener != null && errCode == -2) {
            shareListener.onCancel(platform);
        } else if (shareListener != null) {
            shareListener.onError(platform, error);
        } else if (authListener != null && errCode == 0) {
            Map<String, String> profile = new HashMap<>();
            // Every string extra of the launching intent becomes the profile, rather than user
            // info fetched from WeChat as in Umeng, and the action passed on is always 0.
            for (String key : getIntent().getExtras().keySet()) {
                if (getIntent().getExtras().get(key) instanceof String) {
                    profile.put(key, getIntent().getStringExtra(key));
                }
            }
            authListener.onComplete(platform, 0, profile);
        } else if (authListener != null && errCode == -2) {
            authListener.onCancel(platform, 0);
        } else if (authListener != null) {
            authListener.onError(platform, 0, error);
        }
        waitFor(null, null, null);
        finish();
    }
}
