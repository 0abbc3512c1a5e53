/*
 * Wraps one JNIShareLocation and the int handle returned by its Create, and forwards each call
 * with that stored handle. create() must be called first, since the handle starts at 0. init(path)
 * then passes its path along with that handle. Every other method passes its Bundle, or nothing,
 * straight through and returns the result unchanged.
 */
package com.baidu.platform.comjni.map.sharelocation;

import android.os.Bundle;

public class ShareLocationClient
{
  /**
   * The constructor assigns a new instance here, and all methods use that same instance.
   */
  private JNIShareLocation jniShareLocation = null;
  /**
   * Starts at 0 and changes only in create(); release() leaves it as it is.
   */
  private int handle = 0;

  public ShareLocationClient()
  {
    this.jniShareLocation = new JNIShareLocation();
  }

  /**
   * A second call replaces the stored handle, so every later call uses only the newest one.
   */
  public int create()
  {
    this.handle = this.jniShareLocation.Create();
    return this.handle;
  }

  /**
   * Uses whatever handle create() stored; if create() has not run, it passes 0.
   */
  public boolean init(String path)
  {
    return this.jniShareLocation.Init(this.handle, path);
  }

  public int queryInterface()
  {
    return this.jniShareLocation.QueryInterface(this.handle);
  }

  public int release()
  {
    return this.jniShareLocation.Release(this.handle);
  }

  public boolean removeActivity(Bundle b)
  {
    return this.jniShareLocation.RemoveActivity(this.handle, b);
  }

  public boolean getAccountCfg(Bundle b)
  {
    return this.jniShareLocation.GetAccoutCfg(this.handle, b);
  }

  public boolean getRecentContacts(Bundle b)
  {
    return this.jniShareLocation.GetRecentContacts(this.handle, b);
  }

  public boolean updateLocation(Bundle b)
  {
    return this.jniShareLocation.UpdateLocation(this.handle, b);
  }

  public boolean updateAccountCfg(Bundle b)
  {
    return this.jniShareLocation.UpdateAccountCfg(this.handle, b);
  }

  public boolean syncActivities()
  {
    // Takes no Bundle and passes only the stored handle.
    return this.jniShareLocation.SyncActivites(this.handle);
  }

  public boolean modifyActivity(Bundle b)
  {
    return this.jniShareLocation.ModifyActivity(this.handle, b);
  }

  public boolean createActivity(Bundle b)
  {
    return this.jniShareLocation.CreateActivity(this.handle, b);
  }

  public boolean respondActivity(Bundle backbun)
  {
    return this.jniShareLocation.RespondActivity(this.handle, backbun);
  }

  public boolean getActivities(Bundle b)
  {
    return this.jniShareLocation.GetActivities(this.handle, b);
  }

  public boolean getActivity(Bundle b)
  {
    return this.jniShareLocation.GetActivity(this.handle, b);
  }

  public boolean setActivityStatus(Bundle backbun)
  {
    return this.jniShareLocation.SetActivityStatus(this.handle, backbun);
  }

  public boolean asyncActivity(Bundle b)
  {
    return this.jniShareLocation.AsyncActivity(this.handle, b);
  }

  public boolean getActivitySession(Bundle b)
  {
    return this.jniShareLocation.GetActivitySession(this.handle, b);
  }

  public boolean getActivityPartners(Bundle b)
  {
    return this.jniShareLocation.GetActivityPartners(this.handle, b);
  }

  public boolean getActivityInvitees(Bundle b)
  {
    return this.jniShareLocation.GetActivityInvitees(this.handle, b);
  }

  public boolean getActivityLabels(Bundle b)
  {
    return this.jniShareLocation.GetActivityLabels(this.handle, b);
  }

  public boolean getActivityMsgBody(Bundle b)
  {
    return this.jniShareLocation.GetActivityMsgBody(this.handle, b);
  }

  public boolean commitSessionText(Bundle backbun)
  {
    return this.jniShareLocation.CommitSessionText(this.handle, backbun);
  }

  public void cancelRequest()
  {
    // Gives callers no result to check, unlike the other forwarding methods here.
    this.jniShareLocation.CancelRequest(this.handle);
  }

  public boolean isActive()
  {
    // Takes no Bundle and passes only the stored handle.
    return this.jniShareLocation.IsActive(this.handle);
  }
}
