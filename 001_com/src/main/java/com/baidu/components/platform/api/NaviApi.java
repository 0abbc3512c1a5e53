package com.baidu.components.platform.api;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;

import com.baidu.mapframework.app.fpstack.BasePage;

/**
 * Page and service navigation for components. In NaviApiImpl, services are routed through
 * SimpleServiceProxy.
 */
public interface NaviApi {
  /**
   * @param targetPageClass
   * @param pageTagString
   * @param args
   *          page arguments
   */
  void launchPage(Class<? extends ComBasePage> targetPageClass,
      String pageTagString,
      Bundle args);

  /**
   * @param targetPageClass
   * @param args
   *          page arguments
   */
  void navigatePage(Class<? extends ComBasePage> targetPageClass,
      Bundle args);

  /**
   *
   * @param targetPageClass
   * @param args
   * @param clearStack
   */
  void navigatePage(Class<? extends ComBasePage> targetPageClass,
      Bundle args,
      boolean clearStack);

  /**
   * 按类名跳转到组件内的页面
   *
   * @param targetPageClassName
   * @param args
   */
  void navigateTo(String targetPageClassName,
      Bundle args);

  /**
   * The intent must name a component class. NaviApiImpl rewrites it in place to target
   * SimpleServiceProxy.
   */
  ComponentName startService(Intent incall);

  boolean stopService(Intent incall);

  /**
   * The service package is taken from the intent's component, not the caller's package.
   */
  boolean bindServiceProxy(Intent incall,
      ServiceConnection connection,
      int flags);

  /**
   * @param args
   *          null is acceptable.
   * @return true, if goBack operation was handled,
   */
  boolean goBack(Bundle args);

  /**
   * Same as goBack(null).
   */
  boolean goBack();

  /**
   * Navigate to a map page.
   *
   * @param targetPageClass
   * @param args
   */
  void navigateMapPage(Class<? extends BasePage> targetPageClass,
      Bundle args);
}
