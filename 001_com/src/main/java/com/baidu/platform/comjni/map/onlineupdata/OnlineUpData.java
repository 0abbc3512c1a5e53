/*
 * Declares static native entry points for online data updates; init returns an int handle, and
 * every other method takes that handle as its first argument.
 */
package com.baidu.platform.comjni.map.onlineupdata;

import android.os.Bundle;

public class OnlineUpData
{
  public static native int init();

  public static native boolean getUpDataInfo(int handle, Bundle params);

  public static native void getOnlineDataInfo(int handle, Bundle params);

  public static native boolean downLoadUpDataFile(int handle, Bundle params);

  public static native void cancel(int handle);

  public static native void unInit(int handle);
}
