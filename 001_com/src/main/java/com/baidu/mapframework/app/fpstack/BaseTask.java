package com.baidu.mapframework.app.fpstack;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.baidu.BaiduMap.fute.R;

import java.util.Stack;

/**
 * An activity that hosts pages in R.id.page_container, records them in the TaskManager history and
 * walks back through them. Subclasses that skip super.onCreate call create(Bundle) instead.
 */
public abstract class BaseTask extends FragmentActivity implements Task {
    private static final String KEY_TASK_STATE = "fpstack_task_state";
    private static final String KEY_TASK_TAG = "fpstack_task_tag";

    private String taskTag;
    private final Stack<FpPage> pageStack = new Stack<FpPage>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        create(savedInstanceState);
    }

    /**
     * Runs FragmentActivity.onCreate, attaches this task to the TaskManager, restores the saved
     * history, then shows the page named by the intent or the default content.
     */
    protected void create(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        taskTag = HistoryRecord.objectIdString(this);
        postTaskEvent(TaskEvent.EVENT_ATTACH);
        if (savedInstanceState != null) {
            savedInstanceState.setClassLoader(getClass().getClassLoader());
            getTaskManager().restoreState(savedInstanceState.getParcelable(KEY_TASK_STATE));
            String oldTag = savedInstanceState.getString(KEY_TASK_TAG);
            if (oldTag != null) {
                ((TaskManagerImpl) getTaskManager()).replaceSignature(getClass().getName(), oldTag, taskTag);
            }
        }
        Intent intent = getIntent();
        if (intent != null && intent.getStringExtra("target_page_name") != null) {
            navigateTo(intent.getStringExtra("target_page_name"), intent.getStringExtra("target_page_tag"),
                    intent.getBundleExtra("target_page_param"));
        } else {
            onShowDefaultContent(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        postTaskEvent(TaskEvent.EVENT_ATTACH);
    }

    /** The task's pages leave the page cache with it, so a later task makes its own. */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        clearPages();
        postTaskEvent(TaskEvent.EVENT_DETACH);
    }

    /** Drops the task's pages from its stack and from the page cache. */
    void clearPages() {
        for (FpPage page : pageStack) {
            PageFactoryImpl.getInstance().recyclePage((BasePage) page);
        }
        pageStack.clear();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(KEY_TASK_STATE, getTaskManager().saveState());
        outState.putString(KEY_TASK_TAG, taskTag);
    }

    private void postTaskEvent(int type) {
        TaskEvent event = new TaskEvent();
        event.eventType = type;
        event.task = this;
        de.greenrobot.event.EventBus.getDefault().post(event);
    }

    /** Handles a back request sent by TaskManager.goBack, or a page sent by TaskManager.startPage. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getBooleanExtra("com.baidu.map.act.back", false)) {
            handleBack(intent.getBundleExtra("target_page_param"));
        } else if ("com.baidu.map.act.navigate_page".equals(intent.getAction())
                && intent.getStringExtra("target_page_name") != null) {
            navigateTo(intent.getStringExtra("target_page_name"), intent.getStringExtra("target_page_tag"),
                    intent.getBundleExtra("target_page_param"));
        }
    }

    public void newIntent(Intent intent) {
        setIntent(intent);
    }

    @Override
    public void onShowDefaultContent(Intent intent) {
    }

    @Override
    public void setTaskTag(String tag) {
        taskTag = tag;
    }

    @Override
    public String getTaskTag() {
        return taskTag;
    }

    @Override
    public Stack<FpPage> getPageStack() {
        return pageStack;
    }

    @Override
    public TaskManager getTaskManager() {
        return TaskManagers.get();
    }

    @Override
    public void navigateTo(final String pageName, final String pageTag, final Bundle args) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // a page asked for from a worker thread (a component's load) is changed on the main thread
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    navigateTo(pageName, pageTag, args);
                }
            });
            return;
        }
        BasePage page = PageFactoryImpl.getInstance().getPageWithTag(pageName, pageTag);
        if (page == null) {
            return;
        }
        if (!pageStack.isEmpty() && pageStack.peek() == page && page.isAdded()) {
            // the page on top is shown anew, made again from the new arguments
            getSupportFragmentManager().beginTransaction().remove(page).commitAllowingStateLoss();
            getSupportFragmentManager().executePendingTransactions();
        }
        page.setPageName(pageName);
        page.enter(pageTag, false, args);
        pageStack.remove(page);
        pageStack.push(page);
        getTaskManager().pushRecord(recordOf(page));
        int[] anim = page.getCustomAnimations();
        showPage(page, anim == null ? 0 : anim[0], anim == null ? 0 : anim[1]);
    }

    private HistoryRecord recordOf(BasePage page) {
        HistoryRecord record = new HistoryRecord(getClass().getName(), page.getClass().getName());
        record.taskTag = taskTag;
        record.pageTag = page.navigationTag() == null ? "" : page.navigationTag();
        return record;
    }

    private boolean isOwnRecord(HistoryRecord record) {
        return record != null && getClass().getName().equals(record.taskName) && record.taskTag.equals(taskTag);
    }

    private void showPage(BasePage page, int enterAnim, int exitAnim) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(enterAnim, exitAnim);
        ft.replace(R.id.page_container, page);
        ft.commitAllowingStateLoss();
    }

    @Override
    public boolean goBack() {
        return goBack(null);
    }

    /**
     * Pops the top page and its record, then shows the previous page of this task with
     * isNavigateBack set and args (or those the popped page set) as its backward arguments;
     * finishes the task when none is left.
     */
    @Override
    public boolean goBack(Bundle args) {
        int[] anim = null;
        if (!pageStack.isEmpty()) {
            BasePage top = (BasePage) pageStack.pop();
            anim = top.getCustomAnimations();
            if (args == null) {
                args = top.resultArguments;
            }
            HistoryRecord record = getTaskManager().peekRecord();
            if (isOwnRecord(record) && record.matches(recordOf(top))) {
                getTaskManager().popRecord();
            }
        }
        if (!pageStack.isEmpty()) {
            BasePage prev = (BasePage) pageStack.peek();
            prev.enter(prev.navigationTag(), true, args);
            getTaskManager().pushRecord(recordOf(prev));
            showPage(prev, anim == null ? 0 : anim[2], anim == null ? 0 : anim[3]);
            return true;
        }
        if (isOwnRecord(getTaskManager().peekRecord()) && handleBack(args)) {
            return true;
        }
        finish();
        return true;
    }

    /**
     * Shows the top history record's page of this task, marked as reached by going back with args.
     */
    @Override
    public boolean handleBack(Bundle args) {
        HistoryRecord record = getTaskManager().peekRecord();
        if (pageStack.isEmpty() && isOwnRecord(record)) {
            navigateTo(record.pageName, record.pageTag.length() == 0 ? null : record.pageTag, null);
        }
        if (pageStack.isEmpty()) {
            return false;
        }
        BasePage top = (BasePage) pageStack.peek();
        top.enter(top.navigationTag(), true, args);
        return true;
    }

    /** The top page handles back first; otherwise the task goes back. */
    @Override
    public void onBackPressed() {
        if (pageStack.isEmpty() || !((BasePage) pageStack.peek()).onBackPressed()) {
            goBack();
        }
    }
}
