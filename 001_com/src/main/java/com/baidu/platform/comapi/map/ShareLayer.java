/*
 * Lazily created single ShareLayer of layer type 29 that holds a JSON string until clearJsonData
 * resets it to null; toBundle returns null, so it exports no Bundle.
 */
package com.baidu.platform.comapi.map;

import android.os.Bundle;

public class ShareLayer extends LayerBase {

	static ShareLayer instance = null;

	public ShareLayer(int type) {
		layerType = type;
	}

	public static LayerBase getInstance() {
		if (instance == null) {
			instance = new ShareLayer(29);
		}
		return instance;
	}

	String jsonData = null;

	@Override
    public void setJsonData(String strJson) {
		jsonData = strJson;
		return;
	}

	@Override
	public String getJsonData() {
		return this.jsonData;
	}

	@Override
	public Bundle toBundle() {
        return null;
	}
	
	@Override
	public void clearJsonData() {
		jsonData = null;
	}
	
}
