/* Stand-in for the Pgyer update server: fetches the release JSON from the system property pgyer.update.url. */
package com.pgyersdk.update;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class PgyUpdateManager {
    public static void register(Activity activity, UpdateManagerListener listener) {
        Handler handler = new Handler(Looper.getMainLooper());
        String url = System.getProperty("pgyer.update.url");
        // With the pgyer.update.url property unset, this stub reports no update at once, where the
        // Pgyer SDK would ask its own server.
        if (url == null) {
            handler.post(listener::onNoUpdateAvailable);
            return;
        }
        new OkHttpClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.post(listener::onNoUpdateAvailable);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String json = response.body().string();
                if (!response.isSuccessful()) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                handler.post(() -> listener.onUpdateAvailable(json));
            }
        });
    }
}
