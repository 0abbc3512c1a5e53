/*
 * Keeps an ordered list of device info items and calls init on each one with the same context.
 * Items are initialised in the order they were added.
 */
package com.baidu.platform.comapi.util.device;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备信息收集器：登记各项信息，init时逐项读取
 */
public class DeviceInfoCollector {
    /** 一项设备信息 */
    public interface Item {
        void init(Context context);
    }

    private final List<Item> items = new ArrayList<Item>();

    /**
     * Returns this so that adds can be chained; duplicates are not filtered, so an item added
     * twice is initialised twice.
     */
    public DeviceInfoCollector add(Item item) {
        items.add(item);
        return this;
    }

    public void init(Context context) {
        for (Item item : items) {
            item.init(context);
        }
    }
}
