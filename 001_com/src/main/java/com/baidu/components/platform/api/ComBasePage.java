/*
 * Component pages attach to a wrapped activity rather than the host one. On attach, and again when
 * an inflater is needed with no activity set, ApkLoader is asked for a wrapped FragmentActivity
 * for this page class. The wrapper is written into the support Fragment's private mActivity field
 * by reflection, and the page class is added to Fragment's static class map. Inflation then runs
 * in the wrapper's context.
 */
package com.baidu.components.platform.api;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.SimpleArrayMap;
import android.view.LayoutInflater;

import com.baidu.components.platform.manager.ComponentManager;
import com.baidu.components.platform.manager.launch.ApkLoader;
import com.baidu.components.platform.manager.util.Logger;
import com.baidu.mapframework.app.fpstack.BasePage;

import java.lang.reflect.Field;

public abstract class ComBasePage extends BasePage {

  @Override
  public void onAttach(Activity activity) {
    attachActivity(activity);
  }

  private void attachActivity(Activity activity) {

    // The host activity must be a FragmentActivity, or this cast throws ClassCastException. When
    // no wrapper comes back, nothing is injected and super.onAttach receives null.
    FragmentActivity context = ApkLoader.getInstance()
        .getWrappedActivity((FragmentActivity) activity, this.getClass());
    if (context != null) {
      injectActivity(context);
      registerClassMap();
    }
    super.onAttach(context);
  }

  private void registerClassMap() {
    try {
      // sClassMap is the support Fragment's static name-to-class cache. Putting this class there
      // lets a lookup by its name return it directly instead of asking a class loader.
      Field fieldClassMap = Fragment.class.getDeclaredField("sClassMap");
      fieldClassMap.setAccessible(true);
      SimpleArrayMap<String, Class<?>> sClassMap = (SimpleArrayMap<String, Class<?>>) fieldClassMap
          .get(null);
      sClassMap.put(this.getClass().getName(), this.getClass());
    } catch (NoSuchFieldException e) {
      e.printStackTrace();
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    }
  }

  private void injectActivity(FragmentActivity context) {
    try {
      Field mActivityField = Fragment.class.getDeclaredField("mActivity");
      mActivityField.setAccessible(true);
      mActivityField.set(this, context);
      // Returning here keeps the warning below from being logged after a successful write; any
      // reflection exception falls through to it.
      return;
    } catch (NoSuchFieldException e) {
      e.printStackTrace();
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    }

    Logger.logWarning("hack activity failed");
  }

  protected LayoutInflater createLayoutInflater() {
    if (getActivity() == null) {
      Logger.logVerbose("getLayoutInflater, getActivity() == null");
      // With no activity to wrap, the current task from ComponentManager is used as the activity
      // to wrap.
      FragmentActivity context = ApkLoader
          .getInstance()
          .getWrappedActivity(
              ComponentManager.getInstance().getCurrentTask(),
              this.getClass());
      if (context != null) {
        injectActivity(context);
        registerClassMap();
      }

      if (getActivity() == null) {
        Logger.logVerbose("getLayoutInflater, getActivity() == null also");
      } else {
        Logger.logVerbose("getLayoutInflater, getActivity() == null fixed");
      }
    }
    // This needs a non-null activity by now. Cloning in that context makes inflated views use the
    // wrapped activity.
    return LayoutInflater
        .from(getActivity())
        .cloneInContext(
            getActivity());
  }

}
