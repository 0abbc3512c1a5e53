/*
 * Declares the instance native calls for location sharing and activity management. Create yields
 * an int handle, and each other method takes that handle first. Most calls take a Bundle and
 * return a boolean. Besides QueryInterface and Release, the calls SyncActivites, IsActive and
 * CancelRequest take only the handle.
 */
package com.baidu.platform.comjni.map.sharelocation;

import android.os.Bundle;

public class JNIShareLocation
{
  public native int Create();

  public native int QueryInterface(int handle);

  public native int Release(int handle);

  /**
   * Init is the only call here that takes a String path alongside the handle.
   */
  public native boolean Init(int handle, String path);

  public native boolean UpdateAccountCfg(int handle, Bundle params);

  public native boolean GetAccoutCfg(int handle, Bundle params);

  public native boolean UpdateLocation(int handle, Bundle params);

  public native boolean GetRecentContacts(int handle, Bundle params);

  public native boolean SyncActivites(int handle);

  public native boolean CreateActivity(int handle, Bundle params);

  public native boolean ModifyActivity(int handle, Bundle params);

  public native boolean RemoveActivity(int handle, Bundle params);

  public native boolean RespondActivity(int handle, Bundle params);

  public native boolean GetActivities(int handle, Bundle params);

  public native boolean SetActivityStatus(int handle, Bundle params);

  public native boolean GetActivity(int handle, Bundle params);

  public native boolean AsyncActivity(int handle, Bundle params);

  public native boolean GetActivitySession(int handle, Bundle params);

  public native boolean CommitSessionText(int handle, Bundle params);

  public native boolean GetActivityPartners(int handle, Bundle params);

  public native boolean GetActivityInvitees(int handle, Bundle params);

  public native boolean GetActivityLabels(int handle, Bundle params);

  public native boolean GetActivityMsgBody(int handle, Bundle params);

  public native boolean IsActive(int handle);

  /**
   * CancelRequest is the only method here with no return value.
   */
  public native void CancelRequest(int handle);
}
