/*
 * Gathers location, city and device values for promotion H5 pages. buildBundle maps each requested
 * KEY_ constant to one getter and stores the result under the name the caller gives. Location and
 * city go in as ints, the device fields as Strings. Every getter reads live from the location
 * manager, the app preferences or DeviceInfo on each call, so nothing is cached here.
 */
package com.baidu.baidumaps.promote;

import android.os.Bundle;

import com.baidu.mapframework.common.prefs.AppPrefs;
import com.baidu.mapframework.location.LocationListener2;
import com.baidu.mapframework.location.LocationManager2;
import com.baidu.platform.comapi.util.DeviceInfo;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class PromoteInfo {

	// 活动H5参数固定开始
	public static final int KEY_LOC_X = 0;
	/**
	 * Has the value 0, the same as KEY_LOC_X, so it selects the same x-coordinate case in
	 * buildBundle.
	 */
	public static final int KEY_LOC_X_ALT = 0;
	public static final int KEY_LOC_Y = 1;
	public static final int KEY_CITY_ID = 2;
	public static final int KEY_DEVICE = 3;
	public static final int KEY_OS = 4;
	public static final int KEY_MODEL = 5;
	public static final int KEY_VERSION = 6;
	// 活动H5参数固定结束

	/**
	 * @param indexMap
	 *            key是生活成本活动参数常量，value为想求的key的字符串
	 * @return 按参数常量填好的Bundle
	 */
	public static Bundle buildBundle(Map<Integer, String> indexMap) {
		Bundle bundle = new Bundle();
		// Only keys present in the map are written. A key outside 0 to 6 falls to default and is
		// skipped, and an empty map gives an empty Bundle.
		Set<Integer> indexSet = indexMap.keySet();
		Iterator<Integer> it = indexSet.iterator();
		while (it.hasNext()) {
			// Unboxing the Integer key means a null key in the map throws NullPointerException
			// here.
			int key = it.next();
			switch (key) {
			case KEY_LOC_X:
				bundle.putInt(indexMap.get(key), getLocX());
				break;
			case KEY_LOC_Y:
				bundle.putInt(indexMap.get(key), getLocY());
				break;
			case KEY_CITY_ID:
				bundle.putInt(indexMap.get(key), getCityId());
				break;
			case KEY_DEVICE:
				bundle.putString(indexMap.get(key), getDeviceCuid());
				break;
			case KEY_OS:
				bundle.putString(indexMap.get(key), getOsName());
				break;
			case KEY_MODEL:
				bundle.putString(indexMap.get(key), getDeviceModel());
				break;
			case KEY_VERSION:
				bundle.putString(indexMap.get(key), getAppVersion());
				break;
			default:
				break;
			}
		}
		return bundle;
	}

	/**
	 * 取得当前定位的x坐标值
	 * 
	 * @return x坐标值，无定位时为0
	 */
	public static int getLocX() {
		if (LocationManager2.getInstance().isLocationAvailable()) {
			// The cast truncates the coordinate toward zero, so 12958160.7 becomes 12958160.
			return (int) LocationManager2.getInstance()
					.getLocation((LocationListener2.CoordType) null).longitude;
		} else {
			return 0;
		}
	}

	/**
	 * 取得当前定位的y坐标值
	 * 
	 * @return y坐标值，无定位时为0
	 */
	public static int getLocY() {
		if (LocationManager2.getInstance().isLocationAvailable()) {
			return (int) LocationManager2.getInstance()
					.getLocation((LocationListener2.CoordType) null).latitude;
		} else {
			return 0;
		}
	}

	/**
	 * 取得最后一次记忆的城市id
	 * 
	 * @return 城市id，为1时返回0
	 */
	public static int getCityId() {
		int defaultCityId = AppPrefs.getInstance().getLastLocCityId();
		// A stored city id of 1 is reported as 0; any other id, such as 131, passes through
		// unchanged.
		if (defaultCityId == 1) {
			defaultCityId = 0;
		}
		return defaultCityId;
	}

	/**
	 * 取得操作系统版本
	 * 
	 * @return 操作系统版本
	 */
	public static String getDeviceCuid() {
		// Returns DeviceInfo's OS version, the same value that getDeviceModel returns.
		return DeviceInfo.getInstance().getOsVersion();
	}

	/**
	 * 取得设备型号
	 * 
	 * @return 设备型号
	 */
	public static String getOsName() {
		// Returns DeviceInfo's model string from getMbModel.
		return DeviceInfo.getInstance().getMbModel();
	}

	/**
	 * 取得操作系统版本
	 * 
	 * @return 操作系统版本
	 */
	public static String getDeviceModel() {
		return DeviceInfo.getInstance().getOsVersion();
	}

	/**
	 * 取得 APP 版本
	 * 
	 * @return APP 版本
	 */
	public static String getAppVersion() {
		return DeviceInfo.getInstance().getSoftVersion();
	}
}
