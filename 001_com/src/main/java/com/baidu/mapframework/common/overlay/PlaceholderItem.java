package com.baidu.mapframework.common.overlay;

/** 定位跟随状态已变，定位按钮据此刷新 */
public class PlaceholderItem {
}
