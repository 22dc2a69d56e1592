/* Stand-in for the Pgyer update SDK. */
package com.pgyersdk.update;

public interface UpdateManagerListener {
    void onUpdateAvailable(String json);

    void onNoUpdateAvailable();
}
