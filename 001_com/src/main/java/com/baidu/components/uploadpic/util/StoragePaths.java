/*
 * Holds storage paths built on a base directory, initially the external storage directory, plus
 * helpers that name photo files. setBaseDirectory replaces the base and recomputes takePhotoDir
 * and cameraDir, so any path copied before the call keeps the old base. getCoverPath reads
 * takePhotoDir on each call and so follows the change.
 */
package com.baidu.components.uploadpic.util;

import android.os.Environment;

/**
 * 保存存储路径的工具类
 * 
 */
public class StoragePaths {
	/** PATH_SUFFIX组件后缀 */
	public static final String PATH_SUFFIX = "/BaiduShenBian_Map_Plugin";

	/** 基本路径，setBaseDirectory时会被修改 */
	public static String baseDir = Environment.getExternalStorageDirectory().getPath();

	/** 拍照缓存目录 */
	public static String takePhotoDir = baseDir + PATH_SUFFIX + "/takephoto_cache/";
	
	/** 相机目录 */
	public static String cameraDir = baseDir + "/DCIM/camera/";

	/**
	 * 用于组件内部的临时图片存储文件的前缀
	 * 存储位置为{@link #takePhotoDir}
	 */
	public static final String TAKEPHOTO_CACHE_NAME = "shenbian_takephoto_cache";

	/**
	 * 生成用户拍摄或相册中取出的图片名字
	 * @return 当前图片名字
	 */
	public static String newPhotoFileName() {
		// The name embeds the current time in milliseconds, so two calls within the same
		// millisecond return the same name.
		return "shenbian_photo_" + System.currentTimeMillis() + ".jpg";
	}

	/**
	 * 临时拍摄的图片文件名
	 * @return {@link #TAKEPHOTO_CACHE_NAME}.tmp
	 */
	public static String getTempFileName(){
		return TAKEPHOTO_CACHE_NAME + ".tmp";
	}

	/**
	 * 获取封面图片路径
	 * 
	 * @return {@link #takePhotoDir}cover.jpg
	 */
	public static String getCoverPath() {
		return takePhotoDir + "cover.jpg";
	}

	/**
	 * 动态设置路径,sd路径或应用内部文件路径
	 * 
	 * @param baseDirectory
	 *            路径基础路径
	 */
	public static void setBaseDirectory(String baseDirectory) {
		baseDir = baseDirectory;
		takePhotoDir = baseDir + PATH_SUFFIX + "/takephoto_cache/";
		cameraDir = baseDir + "/DCIM/camera/";
	}
}
