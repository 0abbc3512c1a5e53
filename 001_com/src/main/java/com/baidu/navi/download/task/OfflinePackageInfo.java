/*
 * Holds one province entry of the parsed update config.
 */
package com.baidu.navi.download.task;

public class OfflinePackageInfo {

    /** 省或直辖市名 */
    public String provinceName;
    
    /** 包名 */
    public String packageName;
    
    /** 包的大小 */
    public long packageSize;

}
