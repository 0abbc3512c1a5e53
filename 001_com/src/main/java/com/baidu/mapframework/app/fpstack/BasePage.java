package com.baidu.mapframework.app.fpstack;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import java.util.Observable;
import java.util.Observer;

/**
 * A page shown by a BaseTask. The task sets isNavigateBack before it hands the page its arguments
 * (setArguments), so overrides of setArguments can read both.
 */
public abstract class BasePage extends Fragment implements FpPage, Observer {
    private String pageName;
    private String navTag;
    private boolean navigateBack;
    private boolean restored;
    private Bundle backwardArguments;
    /** Set by setBackwardArguments; handed to the previous page when this one goes back. */
    Bundle resultArguments;
    private Bundle savedState;

    public BasePage() {
    }

    /** Called by BaseTask when the page is shown, forward or by going back with args. */
    void enter(String tag, boolean back, Bundle args) {
        navTag = tag;
        navigateBack = back;
        resultArguments = null;
        if (back) {
            backwardArguments = args;
            setPendingArgs(args);
            args = getArguments();
        } else {
            backwardArguments = null;
        }
        try {
            setArguments(args);
        } catch (IllegalStateException e) {
            // still active: refill the bundle it already has
            Bundle current = getArguments();
            if (current != null && current != args) {
                current.clear();
                if (args != null) {
                    current.putAll(args);
                }
            }
        }
    }

    String navigationTag() {
        return navTag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        restored = savedInstanceState != null;
    }

    /** Hands the arguments passed back by the page above to onResult, once the views exist. */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (navigateBack && backwardArguments != null) {
            onResult(backwardArguments);
        }
    }

    /** Receives the arguments the page above went back with. */
    public void onResult(Bundle result) {
    }

    /** Notifications of the controllers and results the page observes; the base page ignores them. */
    @Override
    public void update(Observable observable, Object data) {
    }

    public Task getTask() {
        return getActivity() instanceof Task ? (Task) getActivity() : getTopTask();
    }

    /** The task the TaskManager last attached. */
    public Task getTopTask() {
        return (Task) TaskManagers.get().getContext();
    }

    public Task getPageManager() {
        return getTask();
    }

    public Task getPageNavigator() {
        return getTask();
    }

    public Bundle getPageArguments() {
        return getArguments();
    }

    public boolean isNavigateBack() {
        return navigateBack;
    }

    /** The arguments the page above passed back, when isNavigateBack. */
    public Bundle getBackwardArguments() {
        return backwardArguments;
    }

    public void setBackwardArguments(Bundle args) {
        resultArguments = args;
    }

    /** True when the page was re-created from saved instance state. */
    public boolean isRestored() {
        return restored;
    }

    public boolean isRestoring() {
        return isRestored();
    }

    public boolean isRestoredState() {
        return isRestored();
    }

    /** The base page loads nothing itself. */
    public boolean isLoading() {
        return false;
    }

    /** Hides the page content when there is nothing to show. */
    public void showEmptyState() {
        View view = getView();
        if (view != null) {
            view.setVisibility(View.INVISIBLE);
        }
    }

    public void goBack() {
        goBack(null);
    }

    public void goBack(Bundle args) {
        Task task = getTask();
        if (task != null) {
            task.goBack(args);
        }
    }

    public void backToPreviousPage() {
        goBack(null);
    }

    public void closeCurrentPage() {
        goBack(null);
    }

    public void finishWithResult(Bundle result) {
        goBack(result);
    }

    public void closePage(Bundle args) {
        goBack(args);
    }

    public void finishWithAnimation(Bundle args) {
        goBack(args);
    }

    public void goBack2(Bundle args) {
        goBack(args);
    }

    /** @return true when the page consumed the back key; false lets the task go back. */
    public boolean onBackPressed() {
        return false;
    }

    /** New arguments a page takes in place (its result on going back); the base page ignores them. */
    public void onNewArguments(Bundle args) {
    }

    /** Takes the arguments the page above went back with (null for none), before the page is shown again. */
    public void setPendingArgs(Bundle args) {
    }

    public String getPageLogTag() {
        return getClass().getSimpleName();
    }

    public String getStatisticsTag() {
        return getPageLogTag();
    }

    /** {enter, exit, popEnter, popExit} animation resources; 0 is none. */
    public int[] getCustomAnimations() {
        return new int[4];
    }

    public boolean isTransparent() {
        return false;
    }

    public boolean isTransparentPage() {
        return isTransparent();
    }

    public int[] getMapPadding() {
        return null;
    }

    public int[] getPagePadding() {
        return getMapPadding();
    }

    public int[] getInsets() {
        return getMapPadding();
    }

    public int[] getMargins() {
        return getMapPadding();
    }

    public boolean isMapPage() {
        return false;
    }

    public boolean isOverlay() {
        return false;
    }

    public boolean isSubPage() {
        return false;
    }

    public boolean isPageStackable() {
        return true;
    }

    public boolean isSingleInstance() {
        return false;
    }

    public boolean isCachedPage() {
        return true;
    }

    public int getPageScrollStatus() {
        return 0;
    }

    @Override
    public void setPageName(String name) {
        pageName = name;
    }

    @Override
    public String getPageName() {
        return pageName;
    }

    @Override
    public boolean isStackRoot() {
        Task task = getTask();
        return task != null && task.getPageStack().indexOf(this) == 0;
    }

    @Override
    public Bundle getSavedState() {
        return savedState;
    }

    @Override
    public int getPageType() {
        return 0;
    }

    @Override
    public boolean isCacheable() {
        return isCachedPage();
    }

    @Override
    public int[] getLayerIds() {
        return null;
    }

    @Override
    public boolean isActive() {
        return isResumed();
    }

    @Override
    public boolean isTransient() {
        return false;
    }

    @Override
    public Task getPageState() {
        return getTask();
    }

    @Override
    public Bundle getExtras() {
        return getPageArguments();
    }

    @Override
    public void restoreState(Bundle stateBundle) {
        savedState = stateBundle;
    }

    @Override
    public void saveState(Bundle stateBundle) {
    }

    @Override
    public void onPageEnter(Bundle params) {
    }

    /** The tag the page was navigated to with (its factory cache tag). */
    @Override
    public String getPageTag() {
        return navTag;
    }
}
