package com.baidu.components.platform.api;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Resource access scoped to one component package. The log methods show toasts in ResApiImpl.
 */
public interface ResApi {
  /**
   * @return specified package's resource
   */
  Resources getResources();

  /**
   * @return inflater cloned in the component's activity context
   */
  LayoutInflater getInflater();

  /**
   * @param resId
   * @return specified string resource
   */
  String getString(int resId);

  /**
   * @param resId
   * @return specified drawable resouce
   */
  Drawable getDrawable(int resId);

  void logDebugRes(int stringResId);

  void logDebug(String messge);

  void logWarnRes(int stringResId);

  void logWarn(String messge);

  /**
   * Inflates with no parent and without attaching.
   */
  View inflateView(int resource);

  View inflate(int resource,
      ViewGroup root);

  View inflate(int resource,
      ViewGroup root,
      boolean attachToRoot);

  FragmentActivity getWrappedActivity();
}
