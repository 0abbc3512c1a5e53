/*
 * Chooses the storage base path and cache locations at startup and answers questions about
 * storage, build flags and device state. initStorage must run first: it calls selectStoragePath to
 * set basePath from a saved choice or the detected storage list. It then sets cachePath,
 * internalCachePath and four cache limits by SD card state, passes them to DeviceInfo, and records
 * whether the package is a system app. getBasePath returns null until basePath is set, and the
 * other storage queries read that same static path. The remaining helpers wrap the package,
 * location and telephony services.
 */
package com.baidu.mapframework.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.LocationManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;

import com.baidu.BaiduMap.fute.R;
import com.baidu.mapframework.device.DeviceCapabilities;
import com.baidu.platform.comapi.util.DeviceInfo;
import com.baidu.platform.comapi.util.SdcardState;

import java.io.File;
import java.io.IOException;

/**
 * 提供存储设备相关方法
 */
public class StorageUtils {

	static final String APP_DIR_NAME = "BaiduMap";
	static final String PACKAGE_NAME = "com.baidu.BaiduMap.fute";
	@SuppressLint("SdCardPath")
	static final String DEFAULT_SDCARD_PATH = "/sdcard/";
	/**
	 * Byte sizes, e.g. 20 * 1024 * 1024 = 20,971,520; the _ALT constants hold the same numbers as
	 * their plain counterparts.
	 */
	static final int SIZE_20MB = 20 * 1024 * 1024; // 20M
	static final int SIZE_50MB = 50 * 1024 * 1024; // 50M
	static final int SIZE_5MB = 5 * 1024 * 1024; // 5M
	static final int SIZE_50MB_ALT = 50 * 1024 * 1024; // 50M
	static final int SIZE_10MB = 10 * 1024 * 1024; // 10M
	static final int SIZE_10MB_ALT = 10 * 1024 * 1024; // 10M
	static final int SIZE_5MB_ALT = 5 * 1024 * 1024; // 5M
	static final int SIZE_10MB_ALT2 = 10 * 1024 * 1024; // 10M
	
	/**
	 * Set by detectSystemApp to "1", "0" or empty; stays null if that method returns early or the
	 * package lookup throws.
	 */
	private static String SYSTEM_APP_FLAG;

	/**
	 * Root for app data, set by selectStoragePath and read by getBasePath, getAppDir and the
	 * StatFs queries.
	 */
	static String basePath;

	static String cachePath;
	static String internalCachePath;
	static int cacheLimitPrimary;
	static int cacheLimitSecondary;
	static int cacheLimitTertiary;
	static int cacheLimitQuaternary;
	static String[] storagePaths;
	static String[] externalStoragePaths;
	static String[] internalStoragePaths;
	
	//单sd卡
	public static final int STORAGE_MODE_FIRST = 1;
	//双sd卡
	public static final int STORAGE_MODE_SECOND = 2;
	public static final int STORAGE_MODE_THIRD = 3;
	
	/**
	 * Percent threshold that getLowSpaceWarning compares against getFreeSpacePercent.
	 */
	private static final double MIN_FREE_SPACE_PERCENT = 10;	// 可用空间百分比小于该值时给出提示
	
	// 文件路径分隔符
	public static final String FILE_SEPARATOR = System.getProperty("file.separator");

	public static void initStorage(Context ctx) {
		selectStoragePath(ctx);
		// 状态为0时使用sd卡作为缓存
		if (SdcardState.getState() == 0) {
			// The cache goes to the card's app folder, the internal cache dir becomes a second
			// cache, and the limits are 20, 50, 5 and 50 MB.
			cachePath = getSdCardCacheDir();
			internalCachePath = ctx.getCacheDir().getAbsolutePath();
			cacheLimitPrimary = SIZE_20MB;
			cacheLimitSecondary = SIZE_50MB;
			cacheLimitTertiary = SIZE_5MB;
			cacheLimitQuaternary = SIZE_50MB_ALT;
		} else {
			// Without a usable card the app cache dir is the only cache, the second path is empty,
			// and the limits are 10, 10, 5 and 10 MB.
			cachePath = ctx.getCacheDir().getAbsolutePath();
			internalCachePath = "";
			cacheLimitPrimary = SIZE_10MB;
			cacheLimitSecondary = SIZE_10MB_ALT;
			cacheLimitTertiary = SIZE_5MB_ALT;
			cacheLimitQuaternary = SIZE_10MB_ALT2;
		}
		
		// Runs after both branches so DeviceInfo receives the same paths this class returns.
		DeviceInfo.getInstance().setSdcardPath(basePath);
		DeviceInfo.getInstance().setOutputCache(cachePath);
		DeviceInfo.getInstance().setOutputSecondCache(internalCachePath);
		detectSystemApp(ctx);
	}

	/**
	 * 选择合适的存储卡路径
	 * 
	 * @param ctx
	 */
	private static void selectStoragePath(Context ctx) {
	    // StorageCards fills its static arrays here, and the fields below point to those same
	    // arrays.
	    StorageCards.detect(ctx);
		storagePaths = StorageCards.paths;
		externalStoragePaths = StorageCards.externalPaths;
		internalStoragePaths = StorageCards.internalPaths;
		
		//用户已选择sd卡？
		if (ctx != null && ctx.getResources() != null && ctx.getResources().getInteger(R.integer.sdCardMode) == STORAGE_MODE_FIRST) {
			// A saved choice is used only in sdCardMode 1 and only if a test file can be created
			// there; otherwise the detection below decides.
			SharedPreferences sp = ctx.getSharedPreferences("map_pref", Context.MODE_PRIVATE);
			if (sp.contains("selected_sdcard")) {
				basePath = sp.getString("selected_sdcard", DEFAULT_SDCARD_PATH);
				if (isWritableDir(basePath)) {
					return;
				}
			}
		}

		try{
			if (storagePaths != null && storagePaths.length > 0) {
				// Mode 1 or a single path takes the first entry, and mode 2 with two or more paths
				// takes the second; e.g. mode 2 with one path still takes the first. Anything else
				// falls back to the platform external storage directory.
				if (ctx.getResources().getInteger(R.integer.sdCardMode) == STORAGE_MODE_FIRST || storagePaths.length == 1)
					basePath = storagePaths[0];
				else if (ctx.getResources().getInteger(R.integer.sdCardMode) == STORAGE_MODE_SECOND && storagePaths.length > 1)
					basePath = storagePaths[1];
				else
					basePath = android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
			} else {
				basePath = android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
			}
		}catch (Exception e) {
			// Any exception here, such as a null ctx reaching getResources, falls back to the
			// platform external storage directory.
			basePath = android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
		}

		// Guards against an empty or blank entry coming from the storage list.
		if (basePath == null || basePath.trim().length() < 1) {
			basePath = android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
		}
	}

	public static void saveSelectedSdCard(Context ctx, String path) {
		SharedPreferences sp = ctx.getSharedPreferences("map_pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// A null or empty path removes the saved choice, so selectStoragePath returns to detection
		// on the next start.
		if (path == null || path.length() == 0) {
			editor.remove("selected_sdcard");
		} else {
			editor.putString("selected_sdcard", path);
		}
		// commit writes synchronously, so the choice is stored before this method returns.
		editor.commit();
	}

	public static String getAppDir()
	{
		String strPath = basePath;
		// Appends the app folder name to basePath and creates the folder if missing; the mkdirs
		// result is not checked.
		strPath += "/" + APP_DIR_NAME;

		if (strPath.length() != 0) {
			File fout = new File(strPath);
			if (!fout.exists()) {
				fout.mkdirs();
			}
		}
		return strPath;
	}

	private static String getSdCardCacheDir() {
		String strPath = "";
		// Stays empty when storage is not usable, so no folder is made and the caller gets an
		// empty cache path.
		if (isStorageUsable()) {
			strPath = getBasePath();
			strPath += "/" + APP_DIR_NAME;
			strPath += "/cache";
		}

		if (strPath.length() != 0) {
			File fout = new File(strPath);
			if (!fout.exists()) {
				fout.mkdirs();
			}
		}
		return strPath;
	}

	public static String getCachePath() {
		return cachePath;
	}
	
	public static String getInternalCachePath() {
		return internalCachePath;
	}

	public static int getCacheLimitPrimary() {
		return cacheLimitPrimary;
	}

	public static int getCacheLimitSecondary() {
		return cacheLimitSecondary;
	}

	public static int getCacheLimitTertiary() {
		return cacheLimitTertiary;
	}

	public static int getCacheLimitQuaternary() {
		return cacheLimitQuaternary;
	}
	
	private static void detectSystemApp(Context context){
		if(context == null){
			return;
		}
		Resources resources = context.getResources();
		if(resources == null){
			return;
		}
		
		// A false resource flag sets the flag to empty and skips the package lookup.
		boolean bCount = resources.getBoolean(R.bool.bCountAppInRom);
		if(!bCount){
			SYSTEM_APP_FLAG = "";
			return;
		}
		
		PackageManager packageManager = context.getPackageManager();
		ApplicationInfo applicationInfo;
		try {
			applicationInfo = packageManager.getApplicationInfo(PACKAGE_NAME, 0);
			// The installed package's FLAG_SYSTEM bit gives "1" when set and "0" otherwise.
			if((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
				SYSTEM_APP_FLAG = "1";
			} else {
				SYSTEM_APP_FLAG = "0";
			}
		} catch (Exception e) {
		}
	}
	
	public static String getSystemAppFlag(){
		return SYSTEM_APP_FLAG;
	}
	
	/**
	 * 是否开启推送服务
	 * @param context
	 * @return boolean
	 */
	public static boolean isPushServiceEnabled(Context context){
		return context.getResources().getBoolean(R.bool.enablePushService);
	}

	/**
	 * 是否为“内测”版本
	 */
	public static boolean isInternalBuild(){
		// Reads the same field as isInternalBuildFlag.
		return DeviceCapabilities.callTelephoneEnabled;
	}
	
	/**
	 * 是否为alpha版本
	 */
	public static boolean isAlphaBuild(){
		return DeviceCapabilities.voiceSearchEnabled;
	}
	
	/**
	 * 是否为内测版本
	 */
	public static boolean isInternalBuildFlag(){
		return DeviceCapabilities.callTelephoneEnabled;
	}
	
	/**
	 * 导航模块是否开启
	 */
	public static boolean isNaviEnabled(Context context){
		// True only when the device has GPS and the navigation resource flag is on.
		boolean flag = DeviceCapabilities.hasGps && context.getResources().getBoolean(R.bool.enableBaiduNavi);
		return flag;
	}
	
	/**
	 * 预览版？
	 */
	public static boolean isPreviewBuild(){
		return DeviceCapabilities.hasGps;
	}
	
	/**
	 * 获取SD卡的空闲空间百分比
	 */
	public static double getFreeSpacePercent() {
		StatFs stat = new StatFs(getBasePath());
		long availableBlocks = stat.getAvailableBlocks();
		long totalBlocks = stat.getBlockCount();
		// Available over total blocks as a percent, e.g. 250 of 1000 gives 25.0; a zero total
		// gives NaN or infinity, since the division is done in double.
		return (double) availableBlocks / totalBlocks * 100;
	}
	
	public static String getLowSpaceWarning() {
		String warning = null;
		// Returns null when free space is at least 10 percent; NaN also compares false and yields
		// null.
		if (getFreeSpacePercent() < MIN_FREE_SPACE_PERCENT) {
			warning = "You need to have more than " + MIN_FREE_SPACE_PERCENT + "% of free space on your SD card.";
		}
		return warning;
	}
	
	public static long getTotalSpace() {
		StatFs stat = new StatFs(getBasePath());
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		// Both factors are long, so e.g. 4096 * 1,000,000 blocks = 4,096,000,000 bytes does not
		// overflow.
		return (long) blockSize * totalBlocks;
	}
	
	public static long getAvailableSpace() {
		StatFs stat = new StatFs(getBasePath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return (long) blockSize * availableBlocks;
	}
	
	public static File getBasePathFile() {
		return new File(basePath);
	}
	
	public static String getExternalStorageState() {
		return Environment.getExternalStorageState();
	}
	
	public static String getBasePath() {
		String path = null;
		try {
			// new File(null) throws when basePath is unset, and catching it makes this method
			// return null instead.
			path = getBasePathFile().getAbsolutePath();
		} catch (Exception e) {
		}
		return path;
	}
	
	public static String getCurrentStoragePath() {
		return getBasePath();
	}

	public static boolean isStorageUsable() {
		boolean result = false;
		// A nonzero SD state means unusable without touching the disk; state 0 still needs a write
		// test.
		if (SdcardState.getState() != 0) {
			result = false;
		} else {
			result = isWritableDir(getBasePath());
		}
		return result;
	}
	
	public static boolean isWritableDir(String dirPath){
		boolean result = false;
		try {
			// Probes by creating and then deleting test.0 in the directory, after removing any
			// existing file of that name; a failed create or an IOException gives false.
			File testFile = new File(dirPath + "/test.0");
			if (testFile.exists()) {
				testFile.delete();
			}
			result = testFile.createNewFile();
			if (testFile.exists()) {
				testFile.delete();
			}
		} catch (IOException e) {
			result = false;
		}
		return result;
	}

	public static String getVersionName(Context context) {
		String texString = "";
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);
			texString = packageInfo.versionName;
		} catch (Exception e) {
		}

		return texString;
	}

	public static int getVersionCode(Context context) {
		int versionCode = 0;
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);
			versionCode = packageInfo.versionCode;
		} catch (Exception e) {
		}

		return versionCode;
	}

	public static int getSdkVersion() {
		// Build.VERSION.SDK is a string, so it is parsed into the integer API level.
		return Integer.parseInt(Build.VERSION.SDK);
	}

	public static boolean isGpsEnabled(Context context) {
		boolean gpsEnabled = false;
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		try {
			gpsEnabled = locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception e) {

		}
		return gpsEnabled;
	}

	public static boolean isInCall(Context context) {
		TelephonyManager tManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		boolean incall;
		// Ringing and off-hook both count as in a call; idle and any other state give false.
		switch (tManager.getCallState()) {
		case TelephonyManager.CALL_STATE_RINGING:
		case TelephonyManager.CALL_STATE_OFFHOOK:
			incall = true;
			break;
		default:
			incall = false;
		}
		return incall;
	}

}
