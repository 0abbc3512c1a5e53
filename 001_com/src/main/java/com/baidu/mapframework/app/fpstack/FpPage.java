/*
 * Contract for a page kept on the page stack: besides inherited lifecycle callbacks, a page
 * exposes its name, tag, type and layer ids, and saves or restores its state through a Bundle.
 */
package com.baidu.mapframework.app.fpstack;

import android.os.Bundle;

import com.baidu.mapframework.app.lifecycle.LifeCycle;

public interface FpPage extends LifeCycle {

    void setPageName(String name);

    String getPageName();

    boolean isStackRoot();

    Bundle getSavedState();

    int getPageType();

    boolean isCacheable();

    int[] getLayerIds();

    boolean isActive();

    boolean isTransient();

    Task getPageState();

    Bundle getExtras();

    void restoreState(Bundle stateBundle);

    void saveState(Bundle stateBundle);

    void onPageEnter(Bundle params);

    String getPageTag();
}
