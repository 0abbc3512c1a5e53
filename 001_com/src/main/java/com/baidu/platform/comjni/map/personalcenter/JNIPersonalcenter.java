/*
 * Declares instance native calls for personal-center requests. Create returns an int handle that
 * each other method takes first. GetPersonalResult returns a String selected by resultType.
 */
package com.baidu.platform.comjni.map.personalcenter;

import android.os.Bundle;

public class JNIPersonalcenter
{
  public native int Create();

  public native int QueryInterface(int handle);

  public native int Release(int handle);

  public native boolean ReqCommonPlace(int handle, Bundle params);

  public native String GetPersonalResult(int handle, int resultType);

  public native boolean ReqThemeMapHotList(int handle, Bundle params);

  public native boolean ReqThemeMapMyList(int handle, Bundle params);

  public native boolean ReqThemeMapDetails(int handle, Bundle params);

  public native boolean CancelCommonPlaceRequest(int handle);
}
