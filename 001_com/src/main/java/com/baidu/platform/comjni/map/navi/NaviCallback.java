/*
 * Callback that JNINavi forwards text-to-speech and storage-path requests to.
 */
package com.baidu.platform.comjni.map.navi;

public interface NaviCallback {
	public abstract int playTtsText(String speech, boolean preempt);

	public abstract void setPlayModeSync();

	public abstract void setPlayModeAsync();

	public abstract String getSdcardPath();

	public abstract int getTtsState();
}
