/*
 * Wraps a JNIMsgCenter and its handle. create() must run first, and the other methods forward that
 * handle. Unlike most methods here, queryInterface and release report true no matter what native
 * code returns.
 */
package com.baidu.platform.comjni.map.msgcenter;

public class MsgCenterWrapper {
	private int handle = 0;
	private JNIMsgCenter msgCenter = null;

	public MsgCenterWrapper() {
		msgCenter = new JNIMsgCenter();
	}

	public int create() {
		handle = msgCenter.Create();
		return handle;
	}

	/**
	 * Discards the native int result and returns true, so callers get no failure signal.
	 */
	public boolean queryInterface() {
		msgCenter.QueryInterface(handle);
		return true;
	}

	/**
	 * Same as queryInterface: the native result is dropped, and handle keeps its old value.
	 */
	public boolean release() {

		msgCenter.Release(handle);
		return true;
	}

	public boolean startup() {
		return msgCenter.MSGCStartup(handle);
	}

	public boolean setCenterParam(String jsonData) {
		return msgCenter.SetCenterParam(handle, jsonData);
	}

	public String getCenterParam(String jsonInput) {
		return msgCenter.GetCenterParam(handle, jsonInput);
	}

	public boolean regMsgCenter(String jsonData) {
		return msgCenter.RegMsgCenter(handle, jsonData);
	}

	public boolean fetchAccessToken() {
		return msgCenter.FetchAccessToken(handle);
	}

	public boolean cancelRequest() {
		return msgCenter.CancelRequest(handle);
	}
}
