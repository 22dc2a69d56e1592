/*
 * Builds a poster. The constructor downloads the image at imgUrl with OkHttp and, on the network
 * thread, encodes link as a QR bitmap. On the main thread both bitmaps are added, with the code
 * bottom-right, and the listener gets the poster size in design pixels. Any download, decode or
 * encode failure goes to onFaile instead. The listener is read only when a result arrives, so it
 * must be set right after construction.
 */
package com.minovo.sxhh.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.minovo.sxhh.factory.Axis;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class QRView extends FrameLayout {
    /**
     * Serves as both the encoded bitmap's pixel size and the overlay's design size.
     */
    private static final int QR_SIZE = 200;

    /**
     * Results are posted here because views can only be added on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnCompleteListener onCompleteListener;

    public interface OnCompleteListener {
        /** width and height in design pixels */
        void onComplete(QRView view, int width, int height);

        void onFaile(String msg);
    }

    public QRView(Context context, String imgUrl, String link) {
        super(context);
        new OkHttpClient().newCall(new Request.Builder().url(imgUrl).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                // An unsuccessful status and an undecodable body both end as a null image.
                Bitmap image = response.isSuccessful() ? BitmapFactory.decodeStream(response.body().byteStream()) : null;
                response.close();
                if (image == null) {
                    fail("no image at " + imgUrl);
                    return;
                }
                try {
                    Bitmap code = createQRCode(link);
                    handler.post(() -> show(image, code));
                } catch (WriterException e) {
                    fail(e.getMessage());
                }
            }
        });
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        onCompleteListener = listener;
    }

    private void fail(String msg) {
        handler.post(() -> onCompleteListener.onFaile(msg));
    }

    private void show(Bitmap image, Bitmap code) {
        ImageView background = new ImageView(getContext());
        background.setImageBitmap(image);
        addView(background);
        ImageView qrCode = new ImageView(getContext());
        qrCode.setImageBitmap(code);
        LayoutParams params = new LayoutParams(Axis.scaleX(QR_SIZE), Axis.scaleX(QR_SIZE), Gravity.BOTTOM | Gravity.RIGHT);
        params.setMargins(0, 0, Axis.scaleX(30), Axis.scaleX(30));
        addView(qrCode, params);
        // The height keeps the image's aspect ratio at width 750: a 1080x1920 image gives
        // 750*1920/1080 = 1333.
        onCompleteListener.onComplete(this, Axis.DESIGN_WIDTH, Axis.DESIGN_WIDTH * image.getHeight() / image.getWidth());
    }

    private static Bitmap createQRCode(String text) throws WriterException {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
        int[] pixels = new int[QR_SIZE * QR_SIZE];
        for (int i = 0; i < pixels.length; i++) {
            // Row-major fill: index i maps to x = i % 200 and y = i / 200, so i = 401 is x 1, y 2.
            pixels[i] = matrix.get(i % QR_SIZE, i / QR_SIZE) ? Color.BLACK : Color.WHITE;
        }
        return Bitmap.createBitmap(pixels, QR_SIZE, QR_SIZE, Bitmap.Config.ARGB_8888);
    }
}
