/*
 * Refreshes the AR popups on the handler's thread from the scene's projected objects. Message
 * -4092 only marks the overlay initialized. Any other message walks the scene from node 1, pairing
 * node i with popup i-1, and may refresh each GeoObject first. It then hides popups whose object
 * is off screen, fills and places the rest up to PopupManager.MAX_VISIBLE, and finally highlights
 * the selected popup.
 */
package com.baidu.ar.gui;

import android.os.Handler;
import android.os.Message;

import com.baidu.ar.geo.GeoObject;
import com.baidu.ar.scene.Scene;
import com.baidu.ar.system.ArSettings;
import com.baidu.baidumaps.ar.ArDataHolder;

import java.util.ArrayList;

public class PopupHandler extends Handler {

    ArOverlay overlay;

    PopupHandler(ArOverlay guiSetup) {
        super();
        overlay = guiSetup;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == -4092) {
            overlay.initialized = true;
            return;
        }

        Scene world = overlay.setup.scene;
        // Node 0 is never paired with a popup. The popup list must hold at least size-1 entries,
        // and every node from index 1 on must be a GeoObject.
        if (world.size > 1) {
            ArrayList<PopupView> list = overlay.popupManager.popups;

            int ishow = 0;

            if (ArSettings.needRefresh) {
                // 刷新gule效果
                for (int i = 1; i < world.size; ++i) {
                    GeoObject temp = (GeoObject) world.get(i);
                    temp.refresh();

                }
            }

            // ishow counts the popups shown so far, so the limit keeps the first five visible
            // objects in scene order, not the nearest ones.
            for (int i = 1; i < world.size; ++i) {
                // 最多显示PopupManager.MAX_VISIBLE个气泡框
                PopupView guiPopupObj = list.get(i - 1);
                final int AR_SHOW_POI_NUM = PopupManager.MAX_VISIBLE;
                if (ishow >= AR_SHOW_POI_NUM) {
                    guiPopupObj.setVisible(false);
                    continue;
                }

                // A z outside 0 to 1 is treated as outside the view volume, and x and y must lie
                // within the screen, edges included.
                GeoObject temp = (GeoObject) world.get(i);

                // 判断当前poi是否在屏幕范围内
                if (temp.screenPos.z > 1 || temp.screenPos.z < 0) {
                    // 深度大于1或小于0超出视景体，不在屏幕内
                    guiPopupObj.setVisible(false);
                } else {
                    if (temp.screenPos.x < 0
                            || temp.screenPos.x > ArDataHolder.getScreenWidth()
                            || temp.screenPos.y < 0
                            || temp.screenPos.y > ArDataHolder
                            .getScreenHeight()) {
                        // x,y坐标超出屏幕
                        guiPopupObj.setVisible(false);
                    } else {
                        // The popup id becomes the content view's id, which PopupManager's click
                        // listener uses as an index into its popup list, so popupId must be a
                        // valid index.
                        if (guiPopupObj.boundId == -1) {
                            // 气泡上显示POI名
                            guiPopupObj.setName(temp.getName());
                            // 气泡上显示tag
                            guiPopupObj.setPoi(temp.isPoi(),
                                    temp.getPoiIndex());
                            // 气泡id用作点击时的列表下标
                            guiPopupObj.setId(temp.popupId);
                        }
                        // The distance label shows the distance in metres, truncated to an int.
                        guiPopupObj.setMeter((int) temp.distance);
                        // The popup is shown before it is placed; setPosition centres it with its
                        // measured size, which is zero until the view has been measured.
                        guiPopupObj.setVisible(true);
                        guiPopupObj.updateAngle(temp.screenPos);
                        guiPopupObj.updatePosition(temp.screenPos);
                        ishow++;
                    }
                }
            }
            // Cleared only after a pass over a scene with more than one node, so a pending refresh
            // waits for such a pass.
            ArSettings.needRefresh = false;
        }
        // 高亮所选bubble
        overlay.popupManager.highlightSelected();
    }
}
