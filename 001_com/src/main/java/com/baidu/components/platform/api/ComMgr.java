/*
 * A component's manager holds its package name and the API objects built for it; subclasses supply
 * launch.
 */
package com.baidu.components.platform.api;

import android.os.Bundle;

public abstract class ComMgr {
  protected String comPackageName;
  protected ResApi resApi;
  protected MapApi mapApi;
  protected NaviApi naviApi;
  protected MapComponentApi pageNavApi;

  /**
   * The objects are built from comPackageName as it is at this moment, so setComPackageName must
   * be called first.
   */
  public void updateApiImpl() {
    resApi = new ResApiImpl(comPackageName);
    mapApi = new MapApiImpl();
    pageNavApi = new NaviApiImpl(comPackageName);
  }

  public abstract void launch(Bundle extras);

  public ResApi res() {
    return resApi;
  }

  public MapApi map() {
    return mapApi;
  }

  public NaviApi navi() {
    return pageNavApi;
  }

  /**
   * common() and navi() both return the same pageNavApi object.
   */
  public CommonApi common() {
    return pageNavApi;
  }

  public String getComPackageName() {
    return comPackageName;
  }

  public void setComPackageName(String packageName) {
    this.comPackageName = packageName;
  }

}
