/*
 * Shows a camera preview while a LivePusher streams. Callers fill a RequestBuilder, whose params
 * map travels in the Intent as a Serializable extra. onCreate reads orientation, camera facing and
 * the RTMP URL from it and hands the whole map to startPush. The SurfaceHolder callbacks attach
 * and stop the preview. end() stops the push, broadcasts "Alive_Video_End" to Base observers and
 * finishes; onDestroy releases the camera.
 */
package com.minovo.sxhh.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Button;
import android.widget.FrameLayout;

import com.alivc.live.LivePusher;
import com.minovo.sxhh.base.Base;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;

public class LiveCameraActivity extends Activity implements SurfaceHolder.Callback {
    private final LivePusher pusher = new LivePusher();
    private Camera camera;

    /**
     * Fluent builder in which each setter stores a boxed value under a fixed key. onCreate unboxes
     * "portrait" and "cameraFacing", so both must be set, or unboxing throws a
     * NullPointerException.
     */
    public static class RequestBuilder implements Serializable {
        /**
         * Values are only Integer, String and Boolean, so the whole builder serializes into the
         * Intent.
         */
        final HashMap<String, Object> params = new HashMap<>();

        private RequestBuilder set(String key, Object value) {
            params.put(key, value);
            return this;
        }

        public RequestBuilder bestBitrate(int bestBitrate) { return set("bestBitrate", bestBitrate); }
        public RequestBuilder cameraFacing(int cameraFacing) { return set("cameraFacing", cameraFacing); }
        public RequestBuilder dx(int dx) { return set("dx", dx); }
        public RequestBuilder dy(int dy) { return set("dy", dy); }
        public RequestBuilder site(int site) { return set("site", site); }
        public RequestBuilder rtmpUrl(String rtmpUrl) { return set("rtmpUrl", rtmpUrl); }
        public RequestBuilder videoResolution(int videoResolution) { return set("videoResolution", videoResolution); }
        public RequestBuilder portrait(boolean portrait) { return set("portrait", portrait); }
        public RequestBuilder watermarkUrl(String watermarkUrl) { return set("watermarkUrl", watermarkUrl); }
        public RequestBuilder minBitrate(int minBitrate) { return set("minBitrate", minBitrate); }
        public RequestBuilder maxBitrate(int maxBitrate) { return set("maxBitrate", maxBitrate); }
        public RequestBuilder frameRate(int frameRate) { return set("frameRate", frameRate); }
        public RequestBuilder initBitrate(int initBitrate) { return set("initBitrate", initBitrate); }
    }

    public static void startActivity(Context context, RequestBuilder builder) {
        // The builder itself is the extra; onCreate reads it back with
        // getSerializableExtra("request").
        context.startActivity(new Intent(context, LiveCameraActivity.class).putExtra("request", builder));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HashMap<String, Object> params = ((RequestBuilder) getIntent().getSerializableExtra("request")).params;
        setRequestedOrientation((Boolean) params.get("portrait")
                ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // The camera is opened before the SurfaceView exists, so surfaceCreated can attach it at
        // once.
        camera = openCamera((Integer) params.get("cameraFacing"));

        SurfaceView preview = new SurfaceView(this);
        preview.getHolder().addCallback(this);
        setContentView(preview);
        Button end = new Button(this);
        end.setText("结束直播");
        end.setOnClickListener(v -> end());
        // -2 is WRAP_CONTENT. The button sits bottom-centre over the preview as the second child
        // of the content frame.
        addContentView(end, new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        pusher.startPush((String) params.get("rtmpUrl"), params);
    }

    /**
     * Returns the first camera whose facing matches (CameraInfo.CAMERA_FACING_FRONT is 1).
     * Otherwise it falls back to Camera.open(), which opens the first back camera or returns null
     * when there is none.
     */
    private static Camera openCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return Camera.open(i);
            }
        }
        return Camera.open();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            // If the preview cannot attach, the whole broadcast is ended.
            end();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The preview stops with the surface; the camera itself stays open until onDestroy.
        camera.stopPreview();
    }

    @Override
    public void onBackPressed() {
        // Back goes through end() so the push stops and observers hear of it, rather than only
        // finishing.
        end();
    }

    /**
     * The push stops first, then observers get the event, then the activity finishes.
     */
    private void end() {
        pusher.stopPush();
        Base.notifyObservers("Alive_Video_End", null);
        finish();
    }

    @Override
    protected void onDestroy() {
        // The release happens here whatever path closed the activity.
        camera.release();
        super.onDestroy();
    }
}
