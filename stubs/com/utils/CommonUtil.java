/* Replacement camera check: whether the camera opens. */
package com.utils;

import android.hardware.Camera;

public class CommonUtil {
    public static boolean isCameraCanUse() {
        try {
            Camera camera = Camera.getNumberOfCameras() > 0 ? Camera.open() : null;
            if (camera == null) {
                return false;
            }
            camera.release();
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
