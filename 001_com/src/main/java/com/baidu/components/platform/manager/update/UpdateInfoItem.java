package com.baidu.components.platform.manager.update;

/** One package entry of the update info list. */
public class UpdateInfoItem {
	public String id;
	public String oem;
	public String version;
	public String file;
	public String fileSize;
	public String timestamp;
	public String md5sum;
	public String desc;
	public String force;
	public String updateModel;
}
