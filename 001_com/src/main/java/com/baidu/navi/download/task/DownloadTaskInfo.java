/*
 * Holds one map download task's identity, sizes, progress and state for display, and turns them
 * into tip text with a colour. The build methods read state, hasUpdate, progress, totalSize and
 * updateSize and write stateTip, sizeTip and their colours, so they must be called again after
 * those fields change.
 */
package com.baidu.navi.download.task;

import com.baidu.navi.download.controller.NavOffResController;

/**
 * 下载的地图信息
 */
public class DownloadTaskInfo {

    // 颜色常量
    public static final int COLOR_RED = 0xFFF10000;
    public static final int COLOR_BLUE = 0xFF2392CE;
    public static final int COLOR_GRAY = 0xFF3B3B3B;

    // 下载状态常量
    public static final int STATE_NONE = -1;
    /**
     * Values for the state field, which is separate from status; buildStateTip maps each value to
     * text, and STATE_NONE or any other value gives an empty tip.
     */
    public static final int STATE_DOWNLOADING = 1;
    public static final int STATE_WAITING = 2;
    public static final int STATE_PAUSED = 3;
    public static final int STATE_DOWNLOADED = 4;
    public static final int STATE_DATA_ERROR = 5;
    public static final int STATE_NETWORK_ERROR = 6;
    public static final int STATE_CARD_ERROR = 7;
    public static final int STATE_NON_WIFI = 8;
    /**
     * Shows the same text and colour as STATE_PAUSED.
     */
    public static final int STATE_PAUSED_ALT = 9;

    /** 城市名字 */
    public String name;

    /** 任务ID */
    public int taskId;

    /** 下载flag */
    public int downloadFlag;

    /** 下载状态 */
    public int status;

    /** 上一次状态 */
    public int lastStatus;

    /** pending状态 */
    public int pendingFlag;
    
    /** 下载过程中的暂停次数 */
    public int retryCount;

    /** 状态信息 */
    public String stateTip;

    /** 状态颜色 */
    public int stateTipColor;

    /** 大小信息 */
    public String sizeTip;

    /** 大小颜色 */
    public int sizeTipColor;

    /** 总大小 */
    public long totalSize;

    /** 是否有更新包 */
    public int hasUpdate;

    /** 更新包大小 **/
    public long updateSize;

    /** 本地存储路径 */
    public String localPath;

    /** 下载地址 */
    public String url;

    /** 进度，0 - 100 */
    public int progress;

    /** 状态 */
    public int state;

    public DownloadTaskInfo() {
    }

    /**
     * Copies the same fields as copyFrom except localPath; neither copies url, and a null rhs
     * leaves every field at its default.
     */
    public DownloadTaskInfo(DownloadTaskInfo rhs) {
        if (null != rhs) {
            name = rhs.name;
            taskId = rhs.taskId;
            downloadFlag = rhs.downloadFlag;
            status = rhs.status;
            lastStatus = rhs.lastStatus;
            retryCount = rhs.retryCount;
            pendingFlag = rhs.pendingFlag;

            totalSize = rhs.totalSize;
            hasUpdate = rhs.hasUpdate;
            updateSize = rhs.updateSize;
            progress = rhs.progress;

            state = rhs.state;
            stateTip = rhs.stateTip;
            stateTipColor = rhs.stateTipColor;

            sizeTip = rhs.sizeTip;
            sizeTipColor = rhs.sizeTipColor;
        }
    }

    /**
     * Overwrites this object in place, so existing references see the change; a null rhs leaves it
     * unchanged.
     */
    public void copyFrom(DownloadTaskInfo rhs) {
        if (null != rhs) {
            name = rhs.name;
            localPath = rhs.localPath;
            taskId = rhs.taskId;
            downloadFlag = rhs.downloadFlag;
            status = rhs.status;
            lastStatus = rhs.lastStatus;
            retryCount = rhs.retryCount;
            pendingFlag = rhs.pendingFlag;

            totalSize = rhs.totalSize;
            hasUpdate = rhs.hasUpdate;
            updateSize = rhs.updateSize;
            progress = rhs.progress;
            state = rhs.state;
            stateTip = rhs.stateTip;
            stateTipColor = rhs.stateTipColor;

            sizeTip = rhs.sizeTip;
            sizeTipColor = rhs.sizeTipColor;
        }
    }

    /**
     * Example: hasUpdate 1 with state STATE_DOWNLOADING shows updateSize in blue; once state is
     * STATE_DOWNLOADED, the total size is shown in gray even if hasUpdate is still set.
     */
    public void buildSizeTip() {
        sizeTipColor = COLOR_GRAY;
        if (0 == hasUpdate || STATE_DOWNLOADED == state) {
            String sizeStr = NavOffResController.formatSize(totalSize);
            sizeTip = "(" + sizeStr + ")";
        } else {
            String sizeStr = NavOffResController.formatSize(updateSize);
            sizeTip = "(有更新包-" + sizeStr + ")";
            sizeTipColor = COLOR_BLUE;
        }
    }

    public void buildStateTip() {
        stateTipColor = COLOR_GRAY;
        // The colour starts as gray and each case may override it.
        switch (state) {
            case STATE_DOWNLOADED:
                // A downloaded task with an update shows the update size in blue, matching the
                // text buildSizeTip builds.
                if (0 == hasUpdate) {
                    stateTip = "已下载";
                } else {
                    String sizeStr = NavOffResController.formatSize(updateSize);
                    stateTip = "(有更新包-" + sizeStr + ")";
                    stateTipColor = COLOR_BLUE;
                }

                break;
            case STATE_DOWNLOADING:
                // Example: progress 42 gives the downloading label followed by "42%"; progress is
                // printed as stored, with no clamping to 0 - 100.
                stateTip = "正在下载 " + String.format("%d", progress) + "%";
                stateTipColor = COLOR_BLUE;

                break;
            case STATE_PAUSED:
                stateTip = "已暂停 " + String.format("%d", progress) + "%";
                stateTipColor = COLOR_RED;

                break;
            case STATE_DATA_ERROR:
                stateTip = "数据异常";
                stateTipColor = COLOR_RED;

                break;
            case STATE_NETWORK_ERROR:
                stateTip = "网络异常，已暂停";
                stateTipColor = COLOR_RED;

                break;
            case STATE_WAITING:
                stateTip = "等待下载 " + String.format("%d", progress) + "%";
                stateTipColor = COLOR_BLUE;

                break;
            case STATE_CARD_ERROR:
                stateTip = "卡异常，已暂停";
                stateTipColor = COLOR_RED;

                break;

            case STATE_NON_WIFI:
                stateTip = "非Wi-Fi，已暂停";
                stateTipColor = COLOR_RED;

                break;
            case STATE_PAUSED_ALT:
                stateTip = "已暂停 " + String.format("%d", progress) + "%";
                stateTipColor = COLOR_RED;

                break;
            // Covers STATE_NONE and unknown values; the colour stays gray.
            default:
                stateTip = "";
        }
    }

}
