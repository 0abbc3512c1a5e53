/*
 * Static versions of the navigation and common calls, for use from inside a component page. The
 * package is found from the origin page's class through ApkLoader instead of being stored.
 * Launching then follows the same sequence as NaviApiImpl: register the target class under that
 * package, then launch it through ComponentLaunchController. Commands go through MessageBridge,
 * and back navigation goes to ComponentManager's current task.
 */
package com.baidu.components.platform.api;

import android.os.Bundle;

import com.baidu.components.platform.manager.ComponentManager;
import com.baidu.components.platform.manager.ComponentLocationManager;
import com.baidu.components.platform.manager.launch.ApkLoader;
import com.baidu.components.platform.manager.launch.ComponentLaunchController;
import com.baidu.components.platform.manager.util.Logger;
import com.baidu.components.platform.message.MessageBridge;
import com.baidu.components.platform.message.command.CommandBase;
import com.baidu.components.platform.message.command.CommandResult;
import com.baidu.components.platform.message.command.StatCommand;
import com.baidu.components.platform.message.command.VersionCommand;
import com.baidu.mapframework.app.fpstack.BasePage;
import com.baidu.mapframework.app.fpstack.BaseTask;

public class PageNavigator {
  public static void navigateWithTag(ComBasePage originPage,
      Class<? extends ComBasePage> targetPageClass,
      String pageTagString,
      Bundle args) {
    // The origin page must already be known to ApkLoader, since its class is what identifies the
    // package for the target page.
    String apkName = ApkLoader.getInstance().getPackageNameForPage(
        originPage.getClass());
    ApkLoader.getInstance().registerPage(targetPageClass, apkName);
    ComponentLaunchController.getInstance().launchPage(targetPageClass,
        pageTagString, args);
  }

  public static void navigate(ComBasePage originPage,
      Class<? extends ComBasePage> targetPageClass,
      Bundle args) {
    // The target's class name doubles as its page tag.
    navigateWithTag(originPage, targetPageClass, targetPageClass.getName(),
        args);
  }

  public static void navigateByName(ComBasePage originPage,
      String targetPageClassName, Bundle args) {
    String apkName = ApkLoader.getInstance().getPackageNameForPage(
        originPage.getClass());
    // Loading through the origin page's package loader lets the name resolve to a class the host
    // loader may not see. A missing class is logged and nothing is launched.
    ClassLoader cl = ApkLoader.getInstance().getClassLoaderByPackage(apkName);
    Class<? extends ComBasePage> targetPageClass;
    try {
      // The cast is unchecked, so a loaded class that is not a ComBasePage passes this point.
      targetPageClass = (Class<? extends ComBasePage>) cl
          .loadClass(targetPageClassName);
      navigateWithTag(originPage, targetPageClass, targetPageClass.getName(),
          args);
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
      Logger.logWarning("navigateTo: " + e.getMessage());
    }
  }

  public static boolean sendAction(String action) {
    CommandBase command = new StatCommand(action);
    CommandResult cr = MessageBridge.getInstance().runCommand(command);
    // The result is the boolean in the stat command's CommandResult.
    return cr.getBool();
  }

  public static String getCommandResult() {
    CommandBase command = new VersionCommand();
    CommandResult cr = MessageBridge.getInstance().runCommand(command);
    // Despite the name, this runs a VersionCommand and returns its string result.
    return cr.getString();
  }

  public static int getMode() {
    // Mode is read as the location cache size from ComponentLocationManager.
    return ComponentLocationManager.getInstance().getLocationCacheSize();
  }

  /**
   * Navigate to a map page.
   *
   * @param targetPageClass
   * @param args
   */
  public static void navigateMapPage(Class<? extends BasePage> targetPageClass,
      Bundle args) {
    // Host map pages are launched with an empty tag and no ApkLoader registration.
    ComponentLaunchController.getInstance().launchPage(targetPageClass, "",
        args);
  }

  public static boolean goBack(Bundle args) {
    // With no current task, a warning is logged and false returned.
    BaseTask parentActivity = ComponentManager.getInstance().getCurrentTask();
    if (parentActivity == null) {
      Logger.logWarning("goBack: parent Activity not set.");
      return false;
    }
    return parentActivity.goBack(args);
  }

  public static boolean canGoBack() {
    // This returns goBack(null), so calling it also performs the back step when a task exists.
    return goBack((Bundle) null);
  }

}
