/*
 * Answers questions about the optional TTS service package: whether it is installed, fully
 * downloaded, downloading, or left partly downloaded, and where its APK and temp file live on
 * external storage. getTtsState combines these checks into one integer state. The download checks
 * share DownloadManager's registry under TTS_SERVICE_URL and the ".tmp" naming that its download
 * threads use, so the paths here must match the save path passed when that download starts.
 */
package com.baidu.navi.tts.download;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import com.baidu.baidumaps.BaiduMapApplication;
import com.baidu.navi.tts.TTSPlayerManager;
import com.baidu.navi.util.NaviSettings;

import java.io.File;

/**
 * 
 * 文 件 名: TtsServiceUtils.java<br>           
 * <br>                                        
 * 功能描述: TTS服务包相关常量和工具类<br>        
 */
public class TtsServiceUtils {

	/** TTS服务包下载地址 */
	public static final String TTS_SERVICE_URL = "https://cdn.example/navi/TTSService2.apk";
	
	/**
	 * 检查当前系统中是否安装了TTS后台服务模块
	 * @return
	 */
	public static boolean isTtsServiceInstalled() {
		boolean result = false;
		Context context = BaiduMapApplication.getInstance();
    	try {
	    	PackageManager packageManager = context.getPackageManager();
			// The package lookup throws NameNotFoundException when the package is absent, and that
			// is caught below to leave the result false.
			PackageInfo info = packageManager.getPackageInfo("com.baidu.navonline.ttsservice", 0);
			if (info != null) {
				result = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
    	return result;
	}
	
	/**
	 * 
	 * TTS服务包是否已经下载完成
	 * @return true 代表已经存在了
	 */
	public static boolean isApkDownloaded() {
		boolean result = false;
		String apkPath = getApkPath();
		if (!TextUtils.isEmpty(apkPath)) {
			File apkFile = new File(apkPath);
			if (apkFile.exists()) {
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * 是否已经在下载TTS服务包了，有可能暂停在任何位置
	 * @return
	 */
	public static boolean isApkDownloading() {
		boolean result = false;
		DownloadManager manager = DownloadManager.getInstance();
		if (manager.containsTask(TTS_SERVICE_URL)) {
			result = true;	// 任务存在，已经在下载了
		}
		return result;
	}
	
	/**
	 * 获取TTS服务的安装状态
	 * @return
	 */
	public static int getTtsState() {
		// States 4 to 7 depend on which TTS engine is selected; 0 to 3 come from the download
		// checks, with 0 meaning nothing has been downloaded.
		int result = 0;
		if (isTtsServiceInstalled()) {
			/* 已经安装过了服务包 */
			boolean isLy = NaviSettings.isUseLyTts(BaiduMapApplication.getInstance());
			if (isLy) {
				/* 使用灵云 */
				boolean isActive = TTSPlayerManager.getInstance().isLyTtsActive();
				if (isActive) {
					result = 6;	// 已激活
				} else {
					result = 4;	// 激活中
				}
			} else {
				/* 使用易僖讯 */
				boolean isActive = TTSPlayerManager.getInstance().isEjTtsActive();
				if (isActive) {
					result = 5;	// 已激活
				} else {
					result = 7;	// 激活中
				}
			}
		} else {
			/* 未安装过服务包 */
			if (isApkDownloaded()) {
				result = 3;	// 已下载完成
			} else if (isApkDownloading()) {
				result = 2;	// 下载中
			} else if (isTempFileExisting()) {
				result = 1;	// 下载已暂停
			}
		}
		return result;
	}
	
	/**
	 * TTS服务包的临时下载文件路径存在，说明曾经下载过但是未完成
	 * @return true 表示临时文件存在
	 */
	public static boolean isTempFileExisting() {
		boolean result = false;
		String path = getTempApkPath();
		if (!TextUtils.isEmpty(path)) {
			File file = new File(path);
			result = file.exists();
		}
		return result;
	}
	
	/**
	 * 获取TTS服务包下载保存的完整路径，包含文件名
	 * @return
	 */
	public static String getApkPath() {
		// Returns null when external storage is not mounted, so every caller checks for an empty
		// path before building a File.
		String path = null;
	    if (Environment.MEDIA_MOUNTED.equals(Environment
	            .getExternalStorageState())) {
	        File sd = Environment.getExternalStorageDirectory();
	        String sdCardPath = sd.getAbsolutePath();
	        if (!TextUtils.isEmpty(sdCardPath)) {
	            path = sdCardPath + "/baidumap/nav/" + "ttsservice2.apk";
	        }
	    }
		return path;
	}
	
	/**
	 * 获取TTS服务包下载时保存的临时路径，包含文件名
	 * @return
	 */
	public static String getTempApkPath() {
		// Stays null when getApkPath does, and so avoids producing the string "null.tmp".
		String path = getApkPath();
		if (!TextUtils.isEmpty(path)) {
			path += ".tmp";
		}
		return path;
	}
	
	/**
	 * 根据路径获取文件下载的进度
	 * @param filePath 文件的本地路径，包括文件名
	 * @param fileSize 文件的总大小
	 * @return
	 */
	public static int getDownloadProgress(String filePath, long fileSize) {
		int progress = 0;
		if (!TextUtils.isEmpty(filePath)) {
			File file = new File(filePath);
			if (file.exists()) {
				long size = file.length();
				// Integer percent truncates; e.g. a 2500-byte file against a size of 10000 gives
				// 25.
				progress = (int)(size * 100 / fileSize);
			}
		}
		return progress;
	}
	
	/**
	 * 外部存储是否可用
	 * @return true 代表可用
	 */
	public static boolean isExternalStorageMounted () {
		boolean result = false;
		if (Environment.MEDIA_MOUNTED.equals(Environment
	            .getExternalStorageState())) {
			result = true;
		}
		return result;
	}
}
