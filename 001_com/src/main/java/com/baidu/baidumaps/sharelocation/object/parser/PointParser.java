package com.baidu.baidumaps.sharelocation.object.parser;

import com.baidu.baidumaps.sharelocation.object.response.DnsInfo;
import com.baidu.mapframework.util.json.BaseJsonParser;
import com.baidu.mapframework.util.json.ResponseModel;

import org.json.JSONException;
import org.json.JSONObject;

public class PointParser extends BaseJsonParser {

	@Override
	public ResponseModel parseModel(JSONObject jsonObject) throws JSONException {
		return parse(jsonObject);
	}

	/**
	 * Every key is optional; a missing key leaves that DnsInfo field at its default. ptx goes to
	 * x, pty to y, name to dnsAddress.
	 */
	public DnsInfo parse(JSONObject jsonObject) throws JSONException {
		DnsInfo dnsInfo = new DnsInfo();
		if (jsonObject.has("ptx")) {
			dnsInfo.x = jsonObject.getInt("ptx");
		}
		if (jsonObject.has("pty")) {
			dnsInfo.y = jsonObject.getInt("pty");
		}
		if (jsonObject.has("name")) {
			dnsInfo.dnsAddress = jsonObject.getString("name");
		}
		return dnsInfo;
	}
}
