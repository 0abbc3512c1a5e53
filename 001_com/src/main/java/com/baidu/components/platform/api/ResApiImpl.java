/*
 * A component's resource, inflation and toast calls are served through its wrapped activity. Every
 * call looks that activity up again from ApkLoader by package name, so none is cached. A launched
 * wrapped activity for the package is therefore a precondition of each method. The string and
 * drawable lookups build on getResources, and the inflate methods build on getInflater.
 */
package com.baidu.components.platform.api;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.components.platform.manager.ComponentConstants;
import com.baidu.components.platform.manager.launch.ApkLoader;
import com.baidu.components.platform.manager.launch.WrappedFragmentActivity;
import com.baidu.components.platform.manager.util.ToastHandler;

public class ResApiImpl implements ResApi {

  /**
   * The package key passed to ApkLoader on each lookup.
   */
  private String packageName;

  public ResApiImpl(String pkgName) {
    this.packageName = pkgName;
  }

  protected WrappedFragmentActivity getLaunchedActivity() {
    return ApkLoader.getInstance().getWrappedActivityByPackage(packageName);
  }

  @Override
  public Resources getResources() {
    return getLaunchedActivity().getResources();
  }

  // inflate with specific context
  @Override
  public LayoutInflater getInflater() {
    // The inflater is taken from the application context and cloned into the component activity.
    // Views it inflates then resolve resources and theme through that activity.
    return LayoutInflater.from(ComponentConstants.appContext)
        .cloneInContext(getLaunchedActivity());
  }

  @Override
  public String getString(int resId) {
    return getResources().getString(resId);
  }

  @Override
  public Drawable getDrawable(int resId) {
    return getResources().getDrawable(resId);
  }

  @Override
  public void logDebugRes(int stringResId) {
    // Debug messages appear as short toasts, and warnings below as long toasts; both go through
    // ToastHandler.
    ToastHandler.showShortToast(getString(stringResId));
  }

  @Override
  public void logDebug(String messge) {
    ToastHandler.showShortToast(messge);
  }

  @Override
  public void logWarnRes(int stringResId) {
    ToastHandler.showLongToast(getString(stringResId));
  }

  @Override
  public void logWarn(String messge) {
    ToastHandler.showLongToast(messge);
  }

  @Override
  public View inflateView(int resource) {
    // The view is inflated with no parent and stays unattached.
    return getInflater().inflate(resource, null, false);
  }

  @Override
  public View inflate(int resource,
      ViewGroup root) {
    // This attaches only when a root is given. For example, a null root gives an unattached view,
    // and a real root gets the new view added to it.
    return getInflater().inflate(resource, root, root != null);
  }

  @Override
  public View inflate(int resource,
      ViewGroup root,
      boolean attachToRoot) {
    return getInflater().inflate(resource, root, attachToRoot);
  }

  @Override
  public FragmentActivity getWrappedActivity() {
    // This returns the FragmentActivity held by the launched wrapper, not the wrapper itself.
    return getLaunchedActivity().getWrappedActivity();
  }
}
