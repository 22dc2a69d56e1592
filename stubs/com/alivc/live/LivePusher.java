/* Stand-in for the live-streaming SDK and its RTMP server: sends nothing, logs the push. */
package com.alivc.live;

import android.util.Log;

import java.util.Map;

public class LivePusher {
    private static final String TAG = "LivePusher";
    private String url;

    public void startPush(String url, Map<String, Object> settings) {
        this.url = url;
        Log.i(TAG, "push to " + url + " with " + settings);
    }

    public void stopPush() {
        Log.i(TAG, "stop push to " + url);
        url = null;
    }
}
