/*
 * Describes a menu entry by an id, a string id, a drawable id and a red-point flag. The id is
 * fixed at construction, while the other three can be changed through setters.
 */
package com.baidu.baidumaps.common.event;

public class MenuItem2 {

    private int id;

    private int stringId;
    private int drawableId;
    private boolean showRedPoint = false;

    /**
     * With this constructor the red point stays false; note that the id comes last, after the
     * string and drawable ids.
     */
    public MenuItem2(int strId, int drawableId, int id) {
        this.stringId = strId;
        this.drawableId = drawableId;
        this.id = id;
    }

    public MenuItem2(int stringId, int drawableId, boolean isShowRedPoint, int id) {
        this.stringId = stringId;
        this.drawableId = drawableId;
        this.showRedPoint = isShowRedPoint;
        this.id = id;
    }

    public int getStringId() {
        return stringId;
    }

    public void setStringId(int strId) {
        this.stringId = strId;
    }

    public int getDrawableId() {
        return drawableId;
    }

    public void setDrawableId(int drawableId) {
        this.drawableId = drawableId;
    }

    public boolean isShowRedPoint() {
        return showRedPoint;
    }

    public void setShowRedPoint(boolean isShowRedPoint) {
        this.showRedPoint = isShowRedPoint;
    }

    public int getId() {
        return id;
    }
}
