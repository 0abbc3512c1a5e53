/*
 * Builds the parameter map for one component version check and adds device details taken from
 * DeviceInfo when the object is created. Callers set the key, channel, category and current
 * version (sv), and the remaining fields keep fixed or device defaults. ComponentUpdateController
 * wraps the resulting map in HttpRequestParams.
 */
package com.baidu.components.platform.manager.update;

import com.baidu.platform.comapi.util.DeviceInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求组件更新参数类
 *
 */
public class UpdateRequestParams {

	private String qt = "upv";

	private String key = "";

	private String osv = "" + DeviceInfo.getInstance().getOsVersion();

	private String sv = "";

	private String category = "";

	private String channel = "";

	private String customer1 = "";

	private String customer2 = "";

	private String customer3 = "";

	private String customer4 = "";

	private String customer5 = "";

	/**
	 * Device fields are read once at construction, so a long-lived instance keeps the values from
	 * that moment.
	 */
	private String mb = DeviceInfo.getInstance().getMbModel();

	/**
	 * os reads the same getOsVersion value as osv and is sent under its own key.
	 */
	private String os = DeviceInfo.getInstance().getOsVersion();

	private String deviceId = DeviceInfo.getInstance().getCuid();

	private String resid = "";

	/**
	 * Prefixing with "" turns the value into a String.
	 */
	private String ver = "" + DeviceInfo.getInstance().getSoftVersionCode();

	/**
	 * Sent as "width,height"; for example, 1080 and 1920 give "1080,1920".
	 */
	private String screen = "" + DeviceInfo.getInstance().getScreenWidth()
			+ "," + DeviceInfo.getInstance().getScreenHeight();

	/**
	 * Uses the same "width,height" form with the dp sizes.
	 */
	private String dpi = "" + DeviceInfo.getInstance().getScreenWidthDp()
			+ "," + DeviceInfo.getInstance().getScreenHeightDp();

	public Map<String, String> toParams() {
		Map<String, String> params = new HashMap<String, String>();
		// With a null or empty key the map comes back empty, so the check request goes out without
		// parameters.
		if (key == null || key.length() == 0) {
			return params;
		}

		// Every other field is sent even when empty. The customer fields use underscored keys such
		// as customer_1, and category goes out as "cate".
		params.put("qt", qt);
		params.put("key", key);
		params.put("osv", osv);
		params.put("sv", sv);
		params.put("cate", category);
		params.put("channel", channel);
		params.put("customer_1", customer1);
		params.put("customer_2", customer2);
		params.put("customer_3", customer3);
		params.put("customer_4", customer4);
		params.put("customer_5", customer5);
		params.put("mb", mb);
		params.put("os", os);
		params.put("resid", resid);
		params.put("ver", ver);
		params.put("screen", screen);
		params.put("dpi", dpi);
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

	public String getCustomer1() {
		return customer1;
	}

	public void setCustomer1(String customer1) {
		this.customer1 = customer1;
	}

	public String getCustomer2() {
		return customer2;
	}

	public void setCustomer2(String customer2) {
		this.customer2 = customer2;
	}

	public String getCustomer3() {
		return customer3;
	}

	public void setCustomer3(String customer3) {
		this.customer3 = customer3;
	}

	public String getCustomer4() {
		return customer4;
	}

	public void setCustomer4(String customer4) {
		this.customer4 = customer4;
	}

	public String getCustomer5() {
		return customer5;
	}

	public void setCustomer5(String customer5) {
		this.customer5 = customer5;
	}

	public String getMb() {
		return mb;
	}

	public void setMb(String mb) {
		this.mb = mb;
	}

	public String getOs() {
		return os;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public String getResid() {
		return resid;
	}

	public void setResid(String resid) {
		this.resid = resid;
	}

	public String getVer() {
		return ver;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}

	public String getScreen() {
		return screen;
	}

	public void setScreen(String screen) {
		this.screen = screen;
	}

	public String getDpi() {
		return dpi;
	}

	public void setDpi(String dpi) {
		this.dpi = dpi;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String cate) {
		this.category = cate;
	}

}
