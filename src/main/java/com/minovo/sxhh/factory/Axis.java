/*
 * Scales design pixels from a 750-wide layout to the screen width: on a 1080 px screen, 88 becomes
 * 126.
 */
package com.minovo.sxhh.factory;

import android.content.res.Resources;

public class Axis {
    public static final int DESIGN_WIDTH = 750;

    public static int scaleX(int x) {
        return x * Resources.getSystem().getDisplayMetrics().widthPixels / DESIGN_WIDTH;
    }
}
