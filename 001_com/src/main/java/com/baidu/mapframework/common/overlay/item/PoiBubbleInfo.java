/*
 * Immutable event asking for a POI bubble at a GeoPoint with a title, a description, an offset, a
 * MapMode and a flag for its button. Every field is set once by the seven-argument constructor and
 * read through getters only.
 */
package com.baidu.mapframework.common.overlay.item;

import com.baidu.mapframework.common.mapview.MapMode;
import com.baidu.platform.comapi.geo.GeoPoint;

/** 显示一个 POI 气泡；displayTime 毫秒，大于 0 时延时显示 */
public class PoiBubbleInfo extends BaseOverlayItem implements Selectable {
    private final GeoPoint geoPoint;
    private final String title;
    private final String desc;
    private final int offset;
    private final MapMode type;
    private final boolean showButton;
    /**
     * Milliseconds; for example, 500 shows the bubble half a second after the event.
     */
    private final long displayTime;

    public PoiBubbleInfo(GeoPoint geoPoint, String title, String desc, int offset, MapMode type, boolean showButton) {
        // The six-argument form passes displayTime 0, so the bubble is shown with no delay.
        this(geoPoint, title, desc, offset, type, showButton, 0);
    }

    public PoiBubbleInfo(GeoPoint geoPoint, String title, String desc, int offset, MapMode type, boolean showButton,
            long displayTime) {
        this.geoPoint = geoPoint;
        this.title = title;
        this.desc = desc;
        this.offset = offset;
        this.type = type;
        this.showButton = showButton;
        this.displayTime = displayTime;
    }

    public GeoPoint getGeoPoint() {
        return geoPoint;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public int getOffset() {
        return offset;
    }

    public MapMode getType() {
        return type;
    }

    public boolean isShowButton() {
        return showButton;
    }

    public long getDisplayTime() {
        return displayTime;
    }
}
