/*
 * Shorthand for building RelativeLayout params from a width and a height.
 */
package com.minovo.sxhh.factory;

import android.widget.RelativeLayout;

public class Factory {
    public static RelativeLayout.LayoutParams createRLParams(int width, int height) {
        return new RelativeLayout.LayoutParams(width, height);
    }
}
