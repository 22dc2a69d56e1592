/*
 * Wraps an OkHttp response body so that each read through source() reports the running byte total
 * to a listener. Content type and length are delegated to the wrapped body. The counting source is
 * built once and reused, so the total keeps growing across calls.
 */
package com.minovo.sxhh.net;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

public class ProgressResponseBody extends ResponseBody {
    private final ResponseBody body;
    private final ProgressResponseListener listener;
    private BufferedSource source;

    public interface ProgressResponseListener {
        void onResponseProgress(long bytesRead, long contentLength, boolean done);
    }

    public ProgressResponseBody(ResponseBody body, ProgressResponseListener listener) {
        this.body = body;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() {
        return body.contentLength();
    }

    @Override
    public BufferedSource source() {
        // Built lazily and cached; a fresh wrapper on each call would restart the count at zero.
        if (source == null) {
            source = Okio.buffer(new ForwardingSource(body.source()) {
                private long bytesRead;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long read = super.read(sink, byteCount);
                    // A read of -1 marks end of stream and adds nothing; that same call reports
                    // done=true with the final total.
                    bytesRead += read == -1 ? 0 : read;
                    // The listener runs on the reading thread for every chunk; contentLength is -1
                    // when the length is unknown.
                    listener.onResponseProgress(bytesRead, body.contentLength(), read == -1);
                    return read;
                }
            });
        }
        return source;
    }
}
