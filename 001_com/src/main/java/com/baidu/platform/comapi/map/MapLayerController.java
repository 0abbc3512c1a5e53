/*
 * Shared layer object, created lazily under the class lock, that also holds a highlight mode, a
 * detail mode and a detail item. The setters only store these values. toBundle packs them under
 * the keys highlight, detailMode and detailItem, replacing the base class's null.
 */
package com.baidu.platform.comapi.map;

import android.os.Bundle;

public class MapLayerController extends LayerBase {
    private static MapLayerController instance;

    public static synchronized MapLayerController getInstance() {
        if (instance == null) {
            instance = new MapLayerController();
        }
        return instance;
    }

    private int highlightMode;
    private int detailMode;
    private String detailItem;

    public void setHighlightMode(int mode) {
        highlightMode = mode;
    }

    public void setDetailMode(int mode) {
        detailMode = mode;
    }

    public void setDetailItem(String item) {
        detailItem = item;
    }

    @Override
    public Bundle toBundle() {
        Bundle b = new Bundle();
        b.putInt("highlight", highlightMode);
        b.putInt("detailMode", detailMode);
        // A detailItem that was never set is stored as null under its key.
        b.putString("detailItem", detailItem);
        return b;
    }
}
