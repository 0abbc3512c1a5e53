/*
 * Declares native entry points for a message center that uses an int handle from Create.
 * Parameters and queries go across as JSON strings, and the remaining calls return booleans.
 */
package com.baidu.platform.comjni.map.msgcenter;

public class JNIMsgCenter {

	public native int Create();

	public native int QueryInterface(int handle);

	public native int Release(int handle);

	public native boolean MSGCStartup(int handle);

	public native boolean SetCenterParam(int handle, String jsonData);

	public native String GetCenterParam(int handle, String jsonInput);

	public native boolean RegMsgCenter(int handle, String jsonData);

	public native boolean FetchAccessToken(int handle);

	public native boolean CancelRequest(int handle);
}
