/*
 * Plain record of version details with public fields left at null or zero until something fills
 * them.
 */
package com.baidu.platform.comapi.result;

/**
 * 最新版本信息，由VersionUpdateManager.getVersionInfo填充
 */
public class VersionInfo {
	public String oem;
	public String version;
	public int timestamp;
	public String file;
	public int fragNum;
	public int fileSize;
	public String md5sum;
	public String desc;
	public int interval;
	public int force;
}
