/*
 * Copies a popup's visibility flag, its text and two coordinate pairs into a new Bundle under keys
 * named like the parameters. No value is checked, so a null text is stored as null.
 */
package com.baidu.navi.bundle;

import android.os.Bundle;

public class PopupBundle {
	
	private static PopupBundle instance = null;

	public static PopupBundle getInstance() {
		if (instance == null) {
			instance = new PopupBundle();
		}
		
		return instance;
	}

	public Bundle buildPopupBundle(boolean bshow, String text, int srcx,
			int srcy, int ptX, int ptY) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("bshow", bshow);
		bundle.putString("text", text);
		bundle.putInt("srcx", srcx);
		bundle.putInt("srcy", srcy);
		bundle.putInt("ptX", ptX);
		bundle.putInt("ptY", ptY);

		return bundle;
	}
}
