package com.baidu.mapframework.app.fpstack;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import java.net.URI;

/**
 * Binds pages to tasks, starts pages and keeps the history used for back navigation.
 */
public interface TaskManager {

    boolean bindPageToTask(Class<?> taskClass, Class<?> pageClass);

    void startPage(Context ctx, PageCategory pageCategory, String pageClsName, String pageTagString, Bundle pageArgs);

    void startPage(Context ctx, String pageClsName, String pageTagString, Bundle pageArgs);

    void startPage(Context ctx, String pageClsName);

    void startPage(Context ctx, String pageClsName, Bundle pageArgs);

    void startPage(Context ctx, String pageClsName, String pageTagString);

    void startIntent(Context ctx, Intent intent);

    void startIntent(Context ctx, Intent intent, int flags);

    void startUri(Context ctx, URI uri, Bundle pageArgs);

    void goBack();

    void goBack(Bundle backArgs);

    void pushRecord(HistoryRecord record);

    boolean removeBefore(HistoryRecord record);

    void clearHistory();

    /**
     * Empties the stack before the next page opens: the history and the live tasks' pages go, the
     * tasks stay, so back does not return to the pages below.
     */
    void clearStack();

    boolean removeRecord(HistoryRecord record);

    HistoryRecord getRootRecord();

    HistoryRecord peekRecord();

    HistoryStack<HistoryRecord> getHistory();

    boolean popRecord();

    String describeHistory();

    int getType();

    void setRootRecord(HistoryRecord record);

    void resetToRecord(HistoryRecord record);

    void resetHistory();

    void trimAfter(HistoryRecord record);

    void destroy();

    Context getContext();

    Parcelable saveState();

    void restoreState(Parcelable state);

    /** Shows the page in the live task with this tag. */
    void switchTo(String taskTag, String pageClsName);

    String getCurrentTaskTag();

    /** Goes back from the current task's top page. */
    void finishCurrentPage();
}
