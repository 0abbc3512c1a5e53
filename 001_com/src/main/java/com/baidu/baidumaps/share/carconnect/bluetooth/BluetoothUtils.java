/*
 * Static helpers for the Bluetooth car-connect code: build a sample PoiInfo with its coordinates
 * scaled to integers, pick hands-free devices out of a bonded set, close a stream while only
 * logging a failure, and swap a device address stored in SharedPreferences. The methods keep no
 * state of their own and work only on their arguments.
 */
package com.baidu.baidumaps.share.carconnect.bluetooth;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.SharedPreferences;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Set;

/**
 * 蓝牙通用工具类
 * 
 */
public class BluetoothUtils {

	/**
	 * 创建测试消息PoiInfo
	 * @return PoiInfo
	 */
	public static PoiInfo createTestMessage() {
		PoiInfo info = new PoiInfo();
        info.setName("testuser");
        info.setAddress("test");
        info.setPhone("123456");
        double latitude = 40.040576;
        double longitude = 116.300206;
        // Each degree value is scaled by 921600 and cast to long, which drops the fraction. For
        // example, 40.040576 becomes 36901394.84 and then 36901394.
        long latMC = (long) (921600.0 * latitude);
        long lonMC = (long) (921600.0 * longitude);
        String latitudeMC = CoordFormatter.format(latMC);
        String longitudeMC = CoordFormatter.format(lonMC);
        info.setLatitude(latitudeMC);
        info.setLongitude(longitudeMC);
        info.setDescription("description");
        info.setSenderName("testuser");
		return info;
    }


	/**
	 * 通过蓝牙Class判断给定的BluetoothDevice是不是一个免提设备.
	 */
	public static boolean isPhoneDevice(final BluetoothDevice device) {
		boolean result = false;
		if(null != device) {
			// getDeviceClass returns the full major-plus-minor class, so only a device that
			// reports exactly the hands-free audio class matches. A null device gives false.
			int majorDeviceClass = device.getBluetoothClass().getDeviceClass();
			int handsfreeDeviceClass = BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE;
			result = handsfreeDeviceClass == majorDeviceClass;
		}
		return result;
	}


	/**
	 * 从所给的全部蓝牙中找出是免提的设备列表
	 */
	public static ArrayList<BluetoothDevice> filterPhoneDevices(final Set<BluetoothDevice> bondedDevices) {
		final ArrayList<BluetoothDevice> result = new ArrayList<BluetoothDevice>();
		// bondedDevices must not be null. The result keeps the set's iteration order.
		for(BluetoothDevice device : bondedDevices) {
			if(isPhoneDevice(device)) {
				result.add(device);
			}
		}
		return result;
	}

	
	/**
	 * 安静的关闭一个流不抛出异常.
	 * @param closeable
	 */
	public static void closeQuietly(final Closeable closeable) {
		if(null != closeable) {
			try {
				closeable.close();
			} catch (IOException e) {
				// The IOException is logged and swallowed, so callers never see a close failure.
				BtLog.error(e.toString());
			}
		}
	}
	
	/**
	 * 用新的蓝牙地址替换掉 老的蓝牙地址
	 * @param pref
	 * @param newMac
	 * @return 老的蓝牙地址 
	 */
	public static String swapStoredMac(final SharedPreferences pref, final String newMac) {
		final String key = "mac";
		// This returns "" when no address has been stored yet.
		final String oldMac = pref.getString(key, "");
		// A null or empty newMac leaves the stored address unchanged, but the old address is still
		// returned. commit writes synchronously.
		if(null != newMac && !"".equals(newMac)) {
			pref.edit().putString(key, newMac).commit();
		}
		return oldMac;
	}
}
