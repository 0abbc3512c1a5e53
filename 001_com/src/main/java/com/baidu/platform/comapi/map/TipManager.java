/*
 * Lazily created single layer instance whose showTips first makes the layer visible and then
 * refreshes it.
 */
package com.baidu.platform.comapi.map;

public class TipManager extends LayerBase {
    private static TipManager instance;

    public static synchronized TipManager getInstance() {
        if (instance == null) {
            instance = new TipManager();
        }
        return instance;
    }

    /** 显示已设置的提示数据 */
    public void showTips() {
        setVisible(true);
        refresh();
    }
}
