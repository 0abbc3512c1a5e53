/*
 * Packs an update type, an assist type and a speed into a new Bundle under fixed keys. One shared
 * instance is created on the first getInstance call.
 */
package com.baidu.navi.bundle;

import android.os.Bundle;

public class AssistInfoBundle {
	
	private static AssistInfoBundle instance = null;
	
	public static AssistInfoBundle getInstance() {
		if (instance == null) {
			instance = new AssistInfoBundle();
		}
		
		return instance;
	}
	
	public Bundle buildAssistBundle(int nUpdateType, int nAssistType, int nSpeed) {
		Bundle bundle = new Bundle();
		bundle.putInt("updatetype", nUpdateType);
		bundle.putInt("assisttype", nAssistType);
		bundle.putInt("speed", nSpeed);
		
		return bundle;
	}
}
