/*
 * Mutable holder for one nav_grid_map_info row, which DownloadDbManager builds from cursors and
 * updates by id.
 */
package com.baidu.navi.download.task;

/**
 * download information that nav needs
 */
public class NavDownloadInfo {

    /**
     * Row key used by the update methods; getNavInfo returns 0 here together with a null url when
     * nothing is stored.
     */
    public int id;
    public int ratio;
    public int downState;
    public String url;
    public String filePath;

    /**
     * Argument order matches NAV_COLUMNS, which cursorToNavInfos reads by index.
     */
    public NavDownloadInfo(int id, int ratio, int downState, String url,
            String filePath) {
        super();
        this.id = id;
        this.ratio = ratio;
        this.downState = downState;
        this.url = url;
        this.filePath = filePath;
    }

    public int getId() {
        return id;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getRatio() {
        return ratio;
    }

    public int getDownState() {
        return downState;
    }

    public String getUrl() {
        return url;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setRatio(int ratio) {
        this.ratio = ratio;
    }

    public void setDownState(int downState) {
        this.downState = downState;
    }

    @Override
    public String toString() {
        return new StringBuilder("NavDownloadInfo[").append("id=").append(id)
                .append(", state=").append(downState).append(", ratio=")
                .append(ratio).append(", path=").append(filePath).append("]")
                .toString();
    }
}
