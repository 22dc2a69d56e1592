/* Replacement photo picker: the system's image picker; picked images copied to files. */
package com.yanzhenjie.album;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okio.BufferedSink;
import okio.Okio;

public class Album {
    private static Context context;

    public static void startAlbum(Activity activity, int requestCode, int limit, int toolbarColor, int statusBarColor) {
        context = activity.getApplicationContext();
        // toolbarColor and statusBarColor are ignored, and limit only turns multiple picking on
        // when above 1, so the system picker does not cap the count as Album's limit does.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, limit > 1);
        activity.startActivityForResult(intent, requestCode);
    }

    public static List<String> parseResult(Intent data) {
        ClipData clip = data.getClipData();
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < (clip == null ? 1 : clip.getItemCount()); i++) {
            Uri uri = clip == null ? data.getData() : clip.getItemAt(i).getUri();
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                File file = File.createTempFile("album", ".jpg", context.getCacheDir());
                try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
                    sink.writeAll(Okio.source(in));
                }
                paths.add(file.getPath());
            } catch (IOException e) {
                Log.e("Album", "can't read " + uri, e);
            }
        }
        return paths;
    }
}
