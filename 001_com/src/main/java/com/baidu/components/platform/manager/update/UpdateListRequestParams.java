/*
 * Builds the parameter map for the update list request, with fixed defaults for qt and category
 * and the OS version read once when the object is created.
 */
package com.baidu.components.platform.manager.update;

import com.baidu.platform.comapi.util.DeviceInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求更新信息列表参数类
 *
 */
public class UpdateListRequestParams {

	private String qt = "upv";

	private String key = "";

	private String category = "components";

	private String osv = "" + DeviceInfo.getInstance().getOsVersion();

	private String sv = "";

	/**
	 * Has no default, so channel stays null until setChannel is called.
	 */
	private String channel;

	/**
	 * Always sends all six keys, with category under "cate". There is no empty-key check here,
	 * unlike UpdateRequestParams, so an empty key is still sent.
	 */
	public Map<String, String> toParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("qt", qt);
		params.put("key", key);
		params.put("osv", osv);
		params.put("sv", sv);
		params.put("cate", category);
		params.put("channel", channel);
		return params;
	}

	public String getQt() {
		return qt;
	}

	public void setQt(String qt) {
		this.qt = qt;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String cate) {
		this.category = cate;
	}

	public String getOsv() {
		return osv;
	}

	public void setOsv(String osv) {
		this.osv = osv;
	}

	public String getSv() {
		return sv;
	}

	public void setSv(String sv) {
		this.sv = sv;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

}
