/*
 * MapController reports through onCapture whether both the pixel copy and the PNG write succeeded.
 */
package com.baidu.platform.comapi.map;

/** 地图截图结果 */
public interface MapCaptureListener {
    void onCapture(boolean isCapOk);
}
