/*
 * One file entry from a version record: name, version, type.
 */
package com.baidu.platform.comapi.engine;

public class FileVersion {
	public int type;
	public String fileName; 
	public String version;
}
