/*
 * Renders a view, attached or not, into a new ARGB_8888 bitmap of exactly width by height. It
 * forces an exact measure and lays the view out at the origin before drawing. Both sizes must be
 * positive, or createBitmap throws.
 */
package com.minovo.sxhh.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class View2Bitmap {
    public static Bitmap getBitmapFromView(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
