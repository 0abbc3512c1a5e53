package com.baidu.navi.download.task;

import java.util.ArrayList;

/**
 * 离线地图包更新信息，这些信息从网络和本地获取
 */
public class OfflineUpdateConfig {
    
    /** 版本号名字 */
    public String versionName;
    
    /** 版本号 */
    public int versionCode;
    
    /** 相关地图包信息 */
    public ArrayList<OfflinePackageInfo> packages;

}
