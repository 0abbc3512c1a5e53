/*
 * Caches string values in files under a json_cache directory on external storage, one file per
 * key, named by HashUtil.hash(key) and holding the value Base64-encoded. saveCache writes only
 * when storage is mounted and enough space is reported, and it overwrites an existing file only
 * once that file is older than an hour. loadCacheWithinMinutes reads and decodes a file,
 * optionally only if the file is younger than a given age. clearCache and clearExpired delete
 * files in the directory. One lazily created instance is shared through getInstance.
 */
package com.baidu.components.uploadpic.util;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 文件缓存类
 * 
 */
public class FileCache {
	public static FileCache instance;

	private static String TAG = "FileCacheHelper";

	/** 缓存根目录 */
	private String cacheDir = "";
	/** 默认文件过期时间 */
	private long expireMillis = 1000 * 60 * 60;

	private FileCache() {
		// The directory is fixed at construction from StoragePaths.baseDir, so a later
		// setBaseDirectory call does not move the cache of an instance already created.
		cacheDir = StoragePaths.baseDir + StoragePaths.PATH_SUFFIX + "/json_cache/";
	}

	public static FileCache getInstance() {
		if (null == instance) {
			instance = new FileCache();
		}
		return instance;
	}

	/**
	 * 存储缓存。
	 * 
	 * @param key
	 *            存储内容的键值，可以是url
	 * @param value
	 *            要存储的内容
	 */
	public void saveCache(String key, String value) {
		String state = Environment.getExternalStorageState();
		// 检查是否具备读写条件
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// When the reported available size is below 10, nothing is written and only an error
			// is logged.
			if (CommonUtils.getAvailableSdcardSize() < 10) {
				DebugLog.error(TAG, "sdcard is less 50m");
			} else {
				String fileName = HashUtil.hash(key);// 文件名使用key的哈希code
				String newValue = Base64Codec.encode(value.getBytes());
				File fDir = new File(cacheDir);
				if (!fDir.exists()) {
					fDir.mkdirs();
				}
				File f = new File(cacheDir + fileName);
				try {
					// With expireMillis at one hour, a file written 30 minutes ago is kept and the
					// new value is dropped; a file written 2 hours ago is overwritten.
					if (f.exists() == true && (System.currentTimeMillis() - f.lastModified()) > expireMillis) {
						writeFile(f, newValue);
					} else if (f.exists() == true){
						DebugLog.error(TAG, cacheDir + "file is exists");
					} else {
						f.createNewFile();
						writeFile(f, newValue);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void writeFile(File f, String value) {
		try {
			FileWriter fr = new FileWriter(f);
			fr.write(value);			
			fr.flush();
			fr.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 加载缓存
	 * 
	 * @param key
	 *            存储内容的键值，可以是url
	 * @return 返回缓存内容，若没有缓存则返回空字符串
	 */
	public String loadCache(String key) {
		return loadCacheWithinMinutes(key, -1);
	}

	/**
	 * 加载缓存
	 * 
	 * @param key
	 *            存储内容的键值，可以是url
	 * @param minnute
	 *            存活时间，大于此存活时间的cache，不返回。-1：不判断存活时间，直接返回任意时刻的cache。
	 * @return 返回cache文件覆盖的内容。若出现异常或没有文件、cache过期，则返回空字符串
	 */
	public String loadCacheWithinMinutes(String key, int minnute) {
		StringBuffer result = new StringBuffer();
		String fileName = HashUtil.hash(key);// 文件名使用key的哈希code
		String filePath = cacheDir + fileName;
		File f = new File(filePath);
		if (f.exists()) {
			boolean onLineCache = false;
			boolean offLineCache = false;

			// For example, minnute 5 reads the file only if it was modified less than 300000 ms
			// ago; -1 skips the age check entirely.
			if (minnute != -1 && (System.currentTimeMillis() - f.lastModified()) < minnute * 1000 * 60) {
				onLineCache = true;
			}
			if (minnute == -1) {
				offLineCache = true;
			}

			if (onLineCache || offLineCache) {
				try {
					FileReader fr = new FileReader(f);
					BufferedReader br = new BufferedReader(fr);
					String s = null;
					while ((s = br.readLine()) != null) {
						result.append(s);
					}
					br.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// readLine drops line breaks, so the Base64 text is joined into a single line before it is
		// decoded.
		String resultInfo = result.toString();
		String newValue = new String(Base64Codec.decode(resultInfo));
		return newValue;
	}

	/**
	 * 清空缓存文件夹
	 * 
	 * @return 若成功，则返回true
	 */
	public boolean clearCache() {
		File fDir = new File(cacheDir);
		if (fDir.exists()) {
			String[] files = fDir.list();
			for (String fileItemName : files) {
				File f = new File(cacheDir + fileItemName);
				f.delete();
			}
			// Returns true whether or not the directory existed; individual delete results are not
			// checked.
			return true;
		}
		return true;
	}

	/**
	 * 删除超过指定天数的缓存
	 * 
	 * @param day
	 *            天数
	 * @return 若成功，则返回true
	 */
	public boolean clearExpired(int day) {
		File fDir = new File(cacheDir);
		if (fDir.exists()) {
			String[] files = fDir.list();
			for (String fileItemName : files) {
				File f = new File(cacheDir + fileItemName);
				// The 24L makes the day-to-millis product a long, so 30 days (2592000000 ms) does
				// not overflow int.
				if ((System.currentTimeMillis() - f.lastModified()) > (day * 24L * 60 * 60 * 1000)) {
					f.delete();
				}
			}
			return true;
		}
		return true;
	}

}
