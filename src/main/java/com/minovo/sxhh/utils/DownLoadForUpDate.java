/*
 * Downloads an update file with OkHttp into the public Downloads folder as sxhh_update.apk.
 * Progress goes through ProgressResponseBody on the network thread. Success with the file, or
 * failure with a message, is posted to the main thread.
 */
package com.minovo.sxhh.utils;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.minovo.sxhh.net.ProgressResponseBody;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSink;
import okio.Okio;

public class DownLoadForUpDate {
    /**
     * Main-looper handler, so callbacks run on the UI thread, where dialogs can be updated.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface DownLoadCallBack {
        void onsuccess(File file);

        void onfaile(String errMsg);
    }

    public void downLoadFile(String url, ProgressResponseBody.ProgressResponseListener listener, DownLoadCallBack callBack) {
        new OkHttpClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.post(() -> callBack.onfaile(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                File file = new File(dir, "sxhh_update.apk");
                // Try-with-resources closes the wrapped body on both the success and the error
                // path.
                try (ResponseBody body = new ProgressResponseBody(response.body(), listener)) {
                    // A non-2xx status becomes an IOException and takes the same failure path as a
                    // network error; a 404 gives the message "HTTP 404".
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // The folder may not exist yet; mkdirs returns false when it already does, and
                    // that result is ignored.
                    dir.mkdirs();
                    try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
                        sink.writeAll(body.source());
                    }
                } catch (IOException e) {
                    // Reuses onFailure so write errors are posted like network errors. The return
                    // keeps success from also being posted.
                    onFailure(call, e);
                    return;
                }
                handler.post(() -> callBack.onsuccess(file));
            }
        });
    }
}
