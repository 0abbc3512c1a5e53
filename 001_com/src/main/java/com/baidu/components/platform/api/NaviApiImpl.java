/*
 * Navigation and common calls are handled for one component package. Page launches register the
 * page class with ApkLoader under that package, then hand the class to ComponentLaunchController.
 * Version, stat and search requests become commands run through MessageBridge. Service calls
 * rewrite the intent to target SimpleServiceProxy, carrying the component's service class and
 * package as extras.
 */
package com.baidu.components.platform.api;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;

import com.baidu.android.common.util.CommonParam;
import com.baidu.components.platform.manager.ComponentManager;
import com.baidu.components.platform.manager.ComponentLocationManager;
import com.baidu.components.platform.manager.launch.ApkLoader;
import com.baidu.components.platform.manager.launch.ComponentLaunchController;
import com.baidu.components.platform.manager.util.Logger;
import com.baidu.components.platform.message.MessageBridge;
import com.baidu.components.platform.message.command.CommandBase;
import com.baidu.components.platform.message.command.CommandResult;
import com.baidu.components.platform.message.command.KeywordSearchCommand;
import com.baidu.components.platform.message.command.ReverseGeocodeCommand;
import com.baidu.components.platform.message.command.StatCommand;
import com.baidu.components.platform.message.command.VersionCommand;
import com.baidu.mapframework.app.fpstack.BasePage;
import com.baidu.mapframework.app.fpstack.BaseTask;
import com.baidu.mapframework.app.fpstack.HistoryRecord;
import com.baidu.mapframework.app.fpstack.TaskManagers;

public class NaviApiImpl implements MapComponentApi {
  /**
   * Set once by the constructor. It selects the class loader for navigateTo, the registration for
   * launched pages, and the package extra for start and stop.
   */
  private String packageName;

  public NaviApiImpl(String pkgName) {
    this.packageName = pkgName;
  }

  @Override
  public void launchPage(Class<? extends ComBasePage> targetPageClass,
      String pageTagString, Bundle args) {
    // Registration comes before the launch, so the page class is already tied to this package when
    // the controller starts it.
    ApkLoader.getInstance().registerPage(targetPageClass, packageName);
    ComponentLaunchController.getInstance().launchPage(targetPageClass,
        pageTagString, args);
  }

  @Override
  public void navigatePage(Class<? extends ComBasePage> targetPageClass,
      Bundle args) {
    this.navigatePage(targetPageClass, args, false);
  }

  @Override
  public void navigateTo(String targetPageClassName, Bundle args) {
    // The class is resolved with this package's own loader, because the name may not exist in the
    // host's loader.
    ClassLoader cl = ApkLoader.getInstance().getClassLoaderByPackage(
        packageName);
    Class<? extends ComBasePage> targetPageClass;
    try {
      // The cast is unchecked, so a class that is not a ComBasePage is not rejected here. A
      // missing class is only logged, and nothing is launched.
      targetPageClass = (Class<? extends ComBasePage>) cl
          .loadClass(targetPageClassName);
      launchPage(targetPageClass, targetPageClass.getName(), args);
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
      Logger.logWarning("navigateTo: " + e.getMessage());
    }
  }

  @Override
  public boolean executeAction(String strAction) {
    CommandBase command = new StatCommand(strAction);
    CommandResult cr = MessageBridge.getInstance().runCommand(command);
    // The caller gets the stat command's boolean result as returned by MessageBridge.
    return cr.getBool();
  }

  @Override
  public String getVersion() {
    CommandBase command = new VersionCommand();
    CommandResult cr = MessageBridge.getInstance().runCommand(command);
    return cr.getString();
  }

  @Override
  public int getMode() {
    // The mode reported is the location cache size from ComponentLocationManager.
    return ComponentLocationManager.getInstance().getLocationCacheSize();
  }

  @Override
  public void navigateMapPage(Class<? extends BasePage> targetPageClass,
      Bundle args) {
    // Map pages belong to the host, so they skip ApkLoader registration and are launched with an
    // empty tag.
    ComponentLaunchController.getInstance().launchPage(targetPageClass, "",
        args);
  }

  @Override
  public boolean goBack(Bundle args) {
    BaseTask parentActivity = ComponentManager.getInstance().getCurrentTask();
    // Without a current task nothing can go back, so false is returned and a warning logged.
    if (parentActivity == null) {
      Logger.logWarning("goBack: parent Activity not set.");
      return false;
    }
    return parentActivity.goBack(args);
  }

  @Override
  public boolean goBack() {
    // The cast selects the Bundle overload, which goes back with null arguments.
    return goBack((Bundle) null);
  }

  @Override
  public String getCuid() {
    return CommonParam.getCUID(ServiceConstants.appContext);
  }

  @Override
  public void search(String keyWord, String optValues,
      ComponentCallback cb) {
    CommandBase command = new KeywordSearchCommand(keyWord, optValues, cb);
    // The callback travels inside the command, so results reach cb; the runCommand return value is
    // not used.
    MessageBridge.getInstance().runCommand(command);
  }

  @Override
  public void locate(int lon, int lat, ComponentCallback cb) {
    CommandBase command = new ReverseGeocodeCommand(lon, lat, cb);
    MessageBridge.getInstance().runCommand(command);
  }

  /**
   * This requires a current task, since bt is dereferenced. It resets the task stack to a single
   * record of that task's class name and the page's class name, and returns true on every path
   * that completes.
   */
  private boolean recordPage(Class<? extends BasePage> mapPageClass) {
    BaseTask bt = ComponentManager.getInstance().getCurrentTask();
    String parent = bt.getClass().getName();
    HistoryRecord hr = new HistoryRecord(parent, mapPageClass.getName());
    TaskManagers.get().resetToRecord(hr);
    return true;
  }

  @Override
  public void navigatePage(Class<? extends ComBasePage> targetPageClass,
      Bundle args, boolean clearStack) {
    // The page is launched first. With clearStack it is then recorded as the only history entry.
    launchPage(targetPageClass, targetPageClass.getName(), args);
    if (clearStack) {
      this.recordPage(targetPageClass);
    }
  }


  @Override
  public ComponentName startService(final Intent incall) {
    if (incall == null) {
      return null;
    }
    // The intent must name a component. Its class name is read before setClass, which replaces the
    // component with the proxy.
    String comServiceName = incall.getComponent().getClassName();
    incall.setClass(ServiceConstants.appContext, SimpleServiceProxy.class);
    incall.putExtra(ServiceConstants.KEY_SERVICE_CLASS, comServiceName);
    // The package extra is this component's package, not the one in the intent.
    incall.putExtra(ServiceConstants.KEY_SERVICE_PACKAGE, packageName);
    return ServiceConstants.appContext.startService(incall);
  }

  @Override
  public boolean stopService(final Intent incall) {
    if (incall == null) {
      return false;
    }
    String comServiceName = incall.getComponent().getClassName();
    incall.setClass(ServiceConstants.appContext, SimpleServiceProxy.class);
    incall.putExtra(ServiceConstants.KEY_SERVICE_CLASS, comServiceName);
    incall.putExtra(ServiceConstants.KEY_SERVICE_PACKAGE, packageName);
    // The stop command extra is what the proxy's handleStopCommand checks for when an intent
    // reaches it.
    incall.putExtra(ServiceConstants.KEY_SERVICE_COMMAND,
        ServiceConstants.CMD_STOP_SERVICE);
    return ServiceConstants.appContext.stopService(incall);
  }


  @Override
  public boolean bindServiceProxy(final Intent incall,
      final ServiceConnection connection, int flags) {
    if (incall == null) {
      return false;
    }
    String comServiceName = incall.getComponent().getClassName();
    // Unlike start and stop, binding takes the package from the intent's own component.
    String comPackageName = incall.getComponent().getPackageName();
    incall.setClass(ServiceConstants.appContext, SimpleServiceProxy.class);
    incall.putExtra(ServiceConstants.KEY_SERVICE_CLASS, comServiceName);
    incall.putExtra(ServiceConstants.KEY_SERVICE_PACKAGE, comPackageName);
    return ServiceConstants.appContext.bindService(incall, connection, flags);
  }

}
