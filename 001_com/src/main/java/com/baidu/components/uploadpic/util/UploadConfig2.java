package com.baidu.components.uploadpic.util;

import android.content.Context;

import com.baidu.components.uploadpic.action.ActionCallback;
import com.baidu.components.uploadpic.action.ActionParams;
import com.baidu.components.uploadpic.model.BaseModel;
import com.baidu.net.HttpRequestTask;
import com.baidu.net.SdkClient;

/**
 * Process-wide static state for the component. ChoosePhotoFragment clears and refills it whenever
 * the page is created fresh.
 */
public class UploadConfig2 {
	/**
	 * 上下文
	 */
	public static Context context;
	
	/**
	 * 百度账号
	 */
	public static String bduss = "";
	
	/**
	 * 餐饮类型
	 */
	public static final String PLACE_CATER = "cater";
	
	public static String sessionData;
	
	/**
	 * 商家id
	 */
	public static String shopId = "";
	
	/**
	 * shopId类型
	 */
	public static String placeType = "";
	
	/**
	 * 网络请求
	 */
	public static SdkClient sdkClient;
	
	/**
	 * 空回调
	 */
	public static ActionCallback emptyCallback = new ActionCallback<BaseModel>() {

		// Ignores every result. Used for requests whose reply does not matter, such as stat
		// reports.
		@Override
		public void onActionResult(BaseModel model, ActionParams status,
				HttpRequestTask adapter) {
		}
	};
	
	
	/**
	 * 缺省id
	 */
	public static int defaultId = android.R.id.primary;
	
	/**
	 * 请求成功
	 */
	public static final String CODE_100 = "100";
	
	/**
	 * 请求重新登录
	 */
	public static final String CODE_150 = "150";
	
	/**
	 * 错误码153
	 */	
	public static final String CODE_153 = "153";
	
	/**
	 * 请求失败
	 */
	public static final String CODE_99999 = "99999";
	
	/**
	 * 版本
	 */
	public static final String VERSION_NAME = "1.0.0.0"; 
	
	/**
	 * 清理
	 */
	public static void clear(){
		// Strings are reset to "" rather than null, while context and sdkClient become null.
		// sessionData stays null until the first clear.
		UploadConfig2.context = null;
		UploadConfig2.sdkClient = null;
		
		UploadConfig2.shopId = "";
		UploadConfig2.placeType = "";
		UploadConfig2.bduss = "";
		UploadConfig2.sessionData = "";
	}
}
