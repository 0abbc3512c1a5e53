/*
 * Lazily builds one shared converter that wraps a native location module and turns float
 * coordinates of a named coordinate type into integer Points. getInstance creates the instance and
 * initialises the native handle. convert either passes Mercator input through or has the native
 * call fill a Bundle with x and y. release frees the handle and clears the shared instance, so the
 * next getInstance builds a fresh one.
 */
package com.baidu.platform.comapi.coord;

import android.os.Bundle;

import com.baidu.platform.comapi.geo.Point;

/**
 * 坐标转换
 */
public class NativeCoordConverter {
    private static NativeCoordConverter instance = null;
    private com.baidu.platform.comjni.base.location.NativeLocation nativeConverter = null;

    private NativeCoordConverter() {
    }

    public static NativeCoordConverter getInstance() {
        if (instance == null) {
            instance = new NativeCoordConverter();
            // The initNative result is not checked; if init fails, the returned instance has no
            // handle and every convert call returns null.
            instance.initNative();
        }

        return instance;
    }

    private boolean initNative() {
        if (nativeConverter == null) {
            nativeConverter = new com.baidu.platform.comjni.base.location.NativeLocation();
            // A zero return from init counts as failure, so the handle is dropped.
            if (0 == nativeConverter.init()) {
                nativeConverter = null;
                return false;
            }
        }

        return true;
    }

    public void release() {
        if (nativeConverter != null) {
        	nativeConverter.release();
        	nativeConverter = null;
            // The shared instance is cleared only when a native handle existed.
            instance = null;
        }
    }


    /**
     * 坐标转换
     *
     * @param x         原始坐标
     * @param y         原始坐标
     * @param coordType bd09、gcj
     * @return Point
     */
    public Point convert(float x, float y, String coordType) {
        if (null == nativeConverter) {
            return null;
        }

        if (coordType == null) {
            return null;
        }

        // An empty type defaults to bd09ll.
        if (coordType.equals("")) {
            coordType = CoordType.COORD_BD09LL;
        }

        if (!coordType.equals(CoordType.COORD_BD09LL)
                && !coordType.equals(CoordType.COORD_BD09MC) 
                && !coordType.equals(CoordType.COORD_GCJ02)
                && !coordType.equals(CoordType.COORD_WGS84)) {
            return null;
        }
        
        // bd09mc input skips the native call and is only truncated to int, e.g. (12958.7, 4825.3)
        // becomes (12958, 4825).
        if(CoordType.COORD_BD09MC.equals(coordType)){
        	return new Point((int) x, (int) y);
        }

        Bundle bundle = new Bundle();
        nativeConverter.convert(x, y, bundle, coordType);
        // An empty Bundle means the native side produced no result.
        if (bundle.isEmpty()) {
            return null;
        }

        return new Point((int) bundle.getDouble("x"), (int) bundle.getDouble("y"));
    }
}
