/*
 * Holds constant bundle keys and an action string shared between callers and this component;
 * ChoosePhotoFragment reads the session, place type, shop id and quit keys from them.
 */
package com.baidu.components.uploadpic.util;

public class IntentKeys {
	/**
	 * Intent Key版本号
	 */
	public static final int VERSION = 1;

	/**
	 * 跳转登陆页面的action
	 */
	public static final String ACTION_LOGIN = "com.baidu.BaiduMap.action.LOGIN";

	/**
	 * [外部传]当前组件所在包名，请在intent bundle中以该key传值.
	 */
	public static final String KEY_PACKAGE_NAME = "component_packagename";

	/**
	 * [外部传]商家ID，非空字符串，请在intent bundle中以该key传值
	 */
	public static final String KEY_SHOP_ID = "shop_id";

	/**
	 * 子账号信息的key
	 */
	public static final String KEY_USER_ID = "user_id";

	/**
	 * bduss（session参数）的key
	 */
	public static final String KEY_BDUSS = "bduss";

	/**
	 * [外部传]place type，地理实体无一级分类信息，需要外部传递
	 */
	public static final String KEY_PLACE_TYPE = "place_type";

	/**
	 * 返回页面时bundle中该key为true则退出组件
	 */
	public static final String KEY_QUIT = "quit";
}
