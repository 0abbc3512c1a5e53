/*
 * Receives the same success flag that MapController passes to MapCaptureListener after a capture.
 */
package com.baidu.platform.comapi.map;

public interface MapControllerListener {
    void onResult(boolean isSuccess);
}
