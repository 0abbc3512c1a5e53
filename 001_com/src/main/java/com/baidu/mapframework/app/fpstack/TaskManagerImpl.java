/*
 * Single shared manager that maps page class names to the task classes hosting them. It opens
 * pages either by navigating inside the current task or by starting the bound task's activity, and
 * it keeps a history stack of records for back navigation. Attach events make a task current and
 * add it to a list of soft references; detach events drop the task and its record. Removing a
 * record also pops the matching page from each live task of the record's class, or finishes that
 * task when its page stack is empty, except for the root record at the bottom. saveState and
 * restoreState carry the records and root record.
 */
package com.baidu.mapframework.app.fpstack;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.baidu.components.platform.manager.ComponentManager;
import com.baidu.mapframework.exception.ContextNullException;

import java.lang.ref.SoftReference;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

class TaskManagerImpl implements TaskManager {

    private static final boolean DEBUG = false;
    private static final String TAG = "TaskManager";
    
    /**
     * Record meant to stay at the bottom of history. pushRecord reinserts it at index 0,
     * removeBefore keeps it there, removeRecord won't finish its task when removing it from index
     * 0, and resetHistory pushes it back.
     */
    private HistoryRecord rootRecord;
    
    /**
     * Maps a task class name to the page class names bound to it. findTaskForPage returns the
     * first entry in HashMap order, so a page bound to two tasks can resolve to either.
     */
    private Map<String, ArrayList<String>> taskPages = new HashMap<String, ArrayList<String>>();
    /**
     * Oldest record at index 0, newest on top; goBack targets the top record without popping it.
     */
    private HistoryStack<HistoryRecord> history = new HistoryStack<HistoryRecord>();
    /**
     * Live tasks are held softly, so a collected task leaves a cleared reference; every scan
     * checks get() for null.
     */
    private List<SoftReference<Task>> tasks = new ArrayList<SoftReference<Task>>();
    /**
     * Starts as an empty reference so get() yields null before any attach; goBack clears it until
     * the next attach.
     */
    private SoftReference<Task> currentTask = new SoftReference<Task>(null);
    
    /**
     * Holder class is loaded on the first getInstance call, so the manager and its bus
     * registration are created lazily and once.
     */
    private static class SingletonHolder{
        static final TaskManager INSTANCE = new TaskManagerImpl();
    }
    
    public static TaskManager getInstance(){
        return SingletonHolder.INSTANCE;
    }
    
    private TaskManagerImpl(){
        de.greenrobot.event.EventBus.getDefault().register(this);
    }

    /**
     * With a null page, the task is only registered with an empty list, and true comes back just
     * when it was new. Otherwise the page name is appended to the task's list, which is created if
     * missing. A page already bound to that task gives false. Example: binding (T, P) twice
     * returns true, then false.
     */
    @Override
    public boolean bindPageToTask(Class<?> taskClass, Class<?> pageClass) {
        boolean suc = false;
        if (taskClass == null) { return suc; }
        
        if (pageClass == null) {
            // put returns the previous value, which is null here since the key was absent, so a
            // fresh registration yields true.
            suc = !taskPages.containsKey(taskClass.getName()) && 
                    (taskPages.put(taskClass.getName(), new ArrayList<String>()) == null);
            return suc;
        }
        
        String taskClsName = taskClass.getName();
        String pageClsName = pageClass.getName();
        if (taskPages.containsKey(taskClsName)) {
            ArrayList<String> pageList = taskPages.get(taskClsName);
            // A key mapped to null gets a fresh list holding this page.
            if (pageList == null) {
                pageList = new ArrayList<String>();
                suc = pageList.add(pageClsName) && (taskPages.put(taskClsName, pageList) == null);
            }else{
                suc = !pageList.contains(pageClsName) && pageList.add(pageClsName);
            }
        }else{
            ArrayList<String> pageList = new ArrayList<String>();
            suc = pageList.add(pageClsName) && (taskPages.put(taskClsName, pageList) == null);
        }
        
        return suc;
    }

    /**
     * The component manager gets the first try; only if it declines is the page's bound task
     * looked up. When the caller is itself the current task of that class, the page opens in
     * place. Otherwise the task's activity is started with the page name, tag and arguments as
     * extras. A null context, an unbound page or an unloadable task class launches nothing.
     */
    @Override
    public void startPage(Context ctx, PageCategory pageCategory, String pageClsName, String pageTagString,
            Bundle pageArgs) {
        if (ctx == null) {
            try {
                throw new ContextNullException("The Context is Null!!");
            } catch (ContextNullException e) {
                e.printStackTrace();
            }
        }else{
            if (!ComponentManager.getInstance().launchMapPage(pageCategory, pageClsName, pageTagString, pageArgs)) {
                String taskName = findTaskForPage(pageClsName);                
                
                if (taskName != null && !TextUtils.isEmpty(taskName)) {
                    try {
                        Class<?> targetCls = Class.forName(taskName);
                        
                        /*
                         * 如果需要启动的Task是当前Task就直接启动对应的Page
                         */
                        if (currentTask != null && targetCls != null) {
                            Task curTask = currentTask.get();
                            // ctx.equals(curTask) limits in-place navigation to calls made by the
                            // current task itself; any other context of the same class still goes
                            // through an intent.
                            if (curTask != null && targetCls.equals(curTask.getClass()) && ctx.equals(curTask)) {
                                (currentTask.get()).navigateTo(pageClsName, pageTagString, pageArgs);
                                return;
                            }
                        }
                        
                        if (targetCls != null) {
                            Intent localIntent = new Intent(ctx, targetCls);
                            localIntent.setAction("com.baidu.map.act.navigate_page");
                            localIntent.putExtra("target_page_tag", pageTagString);
                            localIntent.putExtra("target_page_name", pageClsName);
                            if (pageArgs != null) {
                                localIntent.putExtra("target_page_param", pageArgs);
                            }
                            
                            // setFlags replaces any existing flags. Reordering brings a running
                            // instance of the task to the front instead of creating another.
                            localIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            // Android requires NEW_TASK when starting an activity from a context
                            // that is not an Activity.
                            if (!(ctx instanceof Activity)) {
                                localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            }
                            
                            
                            ctx.startActivity(localIntent);
                        }
                    } catch (ClassNotFoundException e) {
                    }
                }
            }
        }
    }

    /**
     * Pages opened without a category go to the map category.
     */
    @Override
    public void startPage(Context ctx, String pageClsName, String pageTagString, Bundle pageArgs) {
        startPage(ctx, PageCategory.MAP, pageClsName, pageTagString, pageArgs);
    }

    /**
     * The shorter overloads pass null for the missing tag or arguments.
     */
    @Override
    public void startPage(Context ctx, String pageClsName) {
        startPage(ctx, pageClsName, null, null);
    }

    @Override
    public void startPage(Context ctx, String pageClsName, Bundle pageArgs) {
        startPage(ctx, pageClsName, null, pageArgs);
    }

    @Override
    public void startPage(Context ctx, String pageClsName, String pageTagString) {
        startPage(ctx, pageClsName, pageTagString, null);
    }

    /**
     * Adds the reorder flag so an existing task instance is brought forward; a null context or
     * intent does nothing.
     */
    @Override
    public void startIntent(Context ctx, Intent intent) {
        if (ctx != null && intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            ctx.startActivity(intent);
        }
    }

    /**
     * A zero flags value adds nothing; unlike the two-argument form, this one does not add the
     * reorder flag.
     */
    @Override
    public void startIntent(Context ctx, Intent intent, int flags) {
        if (ctx != null && intent != null) {
            if (flags != 0) {
                intent.addFlags(flags);
            }
            ctx.startActivity(intent);
        }
    }

    @Override
    public void startUri(Context ctx, URI uri, Bundle pageArgs) {
    }

    @Override
    public void goBack() {
        goBack((Bundle)null);
    }

    /**
     * Returns to the top history record, which stays on the stack. It starts that record's task
     * class with the back marker and the given arguments through startIntent, so a running
     * instance is reordered to the front. getContext reads the current task, which is cleared only
     * after the intent is built.
     */
    @Override
    public void goBack(Bundle backArgs) {
        HistoryRecord target = peekRecord();
        if (target != null) {
            String b1 = target.pageName;
            
            try {
                Intent backIntent = new Intent(getContext(), Class.forName(target.taskName));
                backIntent.putExtra("com.baidu.map.act.back", true);
                backIntent.putExtra("target_page_param", backArgs);
                
                startIntent(getContext(), backIntent);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The current task is dropped after going back; the next attach event sets it again.
        currentTask.clear();
    }
    
    /**
     * Null records are ignored. The push goes through HistoryStack, so an equal record already in
     * history moves to the top instead of being duplicated.
     */
    @Override
    public void pushRecord(HistoryRecord record) {
        if (record != null) {
            // A record pushed without a task tag is one of the current task of its class, so it
            // is tagged as the task tags its own and a duplicate of one is filtered as such.
            Task task = currentTask.get();
            if (TextUtils.isEmpty(record.taskTag) && task != null
                    && task.getClass().getName().equals(record.taskName)) {
                record.taskTag = task.getTaskTag();
            }
            history.push(record);
            // 保证根记录位于栈底
            if (record.equals(rootRecord) && history.indexOf(record) != 0) {
                // insertElementAt adds a second copy rather than moving the record. Example: with
                // history [X] and root R, pushing R gives [X, R]; indexOf is 1, so history becomes
                // [R, X, R].
                history.insertElementAt(record, 0);
            }
        }
    }

    /**
     * Removes every record below the last one matching the given record, except the root record at
     * index 0, and closes their pages or tasks through removeRecord. Records are gathered first
     * because each removal shifts the indexes. Example: [R, A, B, C], with R as root and C given,
     * leaves [R, C]. Returns true whenever a match exists, even if nothing lay below it.
     */
    @Override
    public boolean removeBefore(HistoryRecord record) {
        boolean suc = false;
        int lastIndex = findLastIndex(record);
        if (lastIndex != -1) {
            Stack<HistoryRecord> del = new Stack<HistoryRecord>();
            for (int i = 0; i < lastIndex; i++) {
                // The root is spared only at index 0; a copy of it higher up is removed like any
                // other record.
                if (!(rootRecord != null && history.elementAt(i).equals(rootRecord) && i == 0)) {
                    del.add(history.elementAt(i));
                }
            }
            
            for (HistoryRecord r : del) {
                removeRecord(r);
            }
            suc = true;
        }
        
        return suc;
    }
    
    /**
     * Like findLastIndex but scans from the bottom, returning the lowest index whose record
     * matches, or -1. Matching uses matches(), not equals().
     */
    private int findFirstIndex(HistoryRecord record){
        int retVal = -1;
        for (int i = 0, cnt = history.size(); i < cnt; i++) {
            if (history.elementAt(i).matches(record)) {
                retVal = i;
                break;
            }
        }
        return retVal;
    }
    
    /** 在栈中寻找给定记录的下标
     * 
     * @param record    给定的record
     * @return  给定记录的下标，如果栈中不存在该记录，则返回-1。
     */
    private int findLastIndex(HistoryRecord record){
        int retVal = -1;
        for (int i = history.size() - 1; i >= 0; i--) {
            if (history.elementAt(i).matches(record)) {
                retVal = i;
                break;
            }
        }
        return retVal;
    }
    
    /**清除历史记录
     * 
     * 会自定关闭特Task，因而执行该方法事注意
     */
    @Override
    public void clearHistory(){
        if (!history.isEmpty()) {
            List<HistoryRecord> delRecords = new ArrayList<HistoryRecord>();
            delRecords.addAll(history);
            for (HistoryRecord delRecord : delRecords) {
                removeRecord(delRecord);
            }
        }
    }

    /**
     * Drops the last matching record, then visits each live task whose class name equals the
     * record's task name. If the record's page is on top of that task, its fragment is removed and
     * the page recycled. Otherwise the first page of that class is removed from the stack and
     * recycled, with no fragment transaction. A task with no pages is finished, unless the record
     * is the root at index 0, and the loop stops there. Since matching is by class name, several
     * instances of one task class can each lose a page. Returns false when no record matches.
     */
    @Override
    public boolean removeRecord(HistoryRecord record) {
        boolean sub = false;
        int index = findLastIndex(record);
        if (index != -1) {
            history.remove(index);
            
            Task delItem = null;
            /*
             * 关闭Fragment及Activity
             */
            for(SoftReference<Task> taskRef : tasks){
                Task task = taskRef.get();
                if(task != null && task.getClass().getName().equals(record.taskName)){
                    
                    if(task.getPageStack() != null && !task.getPageStack().isEmpty()){
                        Stack<FpPage> pages = task.getPageStack();
                        FpPage topPage = pages.peek();
                        if(topPage.getClass().getName().equals(record.pageName)){
                            pages.remove(topPage);
                            // The casts require the task to be a BaseTask and the page a BasePage;
                            // other types throw ClassCastException.
                            android.support.v4.app.FragmentManager fm = ((BaseTask)task).getSupportFragmentManager();
                            android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();
                            ft.remove((BasePage)topPage);
                            // commitAllowingStateLoss still commits after the activity has saved
                            // its state, where commit() would throw.
                            ft.commitAllowingStateLoss();
                            PageFactoryImpl.getInstance().recyclePage((BasePage)topPage);
                        }else{
                            FpPage delPage = null;
                            for (FpPage page : pages) {
                                if (page.getClass().getName().equals(record.pageName)) {
                                    delPage = page;
                                    break;
                                }// if
                            }// for
                            
                            if (delPage != null) {
                                pages.remove(delPage);
                                PageFactoryImpl.getInstance().recyclePage((BasePage)delPage);
                            }// if
                        }// else
                        
                    }else{
                        // A root record at index 0 leaves its task running; any other record whose
                        // task has an empty page stack finishes that task.
                        if(index != 0 || !record.equals(rootRecord)){
                            delItem = task;
                            task.finish();
                        }
                        break;
                    }
                }// if
            }// for
            
            /*
             * update tasks stack
             */
            if (delItem != null) {
                // The finished task also leaves the task list.
                removeTask(delItem);
            }
            
            sub = true;
        }
        return sub;
    }

    @Override
    public HistoryRecord getRootRecord() {
        return rootRecord;
    }

    /**
     * Returns null on an empty history instead of throwing as Stack.peek does.
     */
    @Override
    public final HistoryRecord peekRecord() {
        return (history.isEmpty() ? null : history.get(history.size() - 1));
    }
    
    @Override
    public final HistoryStack<HistoryRecord> getHistory(){
        return history;
    }

    /**
     * Removes only the top record and leaves pages and tasks alone, unlike removeRecord. Returns
     * false on an empty history.
     */
    @Override
    public boolean popRecord() {
        return !history.isEmpty() && (history.remove(history.size() - 1) != null);
    }
    
    
    /**
     * Joins the records as #0:...#1:..., numbering only non-null records, with no separator
     * between entries.
     */
    @Override
    public String describeHistory() {
        StringBuilder sb = new StringBuilder();
        int index = 0;
        HistoryStack<HistoryRecord> records = history;
        if (records != null) {
        	for (HistoryRecord r : records) {
        		if (r != null) {
        			sb.append("#").append(index).append(":").append(r.toString());
        			++index;
        		}
        	}//for
        	
        	return sb.toString();
        }else{
        	return "";
        }
    }
    
    @Override
    public int getType() {
        return 1;
    }

    @Override
    public void setRootRecord(HistoryRecord record) {
        this.rootRecord = record;
    }

    /**
     * The root is set before the old records go, so the previous root, unless equal to the new
     * one, is no longer spared from being finished in removeRecord. After the removals, the new
     * record is pushed.
     */
    @Override
    public void resetToRecord(HistoryRecord record) {
        // 清空历史轨迹
        this.rootRecord = record;
        List<HistoryRecord> delRecords = new ArrayList<HistoryRecord>();
        delRecords.addAll(history);
        for (HistoryRecord r : delRecords) {
            removeRecord(r);
        }
        pushRecord(record);
    }

    /**
     * Clears history through removeRecord while keeping the root, whose task is spared when it
     * sits at index 0, then pushes the root back. With no root set, nothing is pushed, since
     * pushRecord ignores null.
     */
    @Override
    public void resetHistory() {
        List<HistoryRecord> delRecords = new ArrayList<HistoryRecord>();
        delRecords.addAll(history);
        for (HistoryRecord r : delRecords) {
            removeRecord(r);
        }
        pushRecord(rootRecord);
    }

    /**
     * lastIndex holds the first matching index; that record and everything above it are removed,
     * but only when it is not already on top. Example: [R, A, B, C] trimmed at A leaves [R];
     * trimmed at C, it stays unchanged.
     */
    @Override
    public void trimAfter(HistoryRecord record) {
        int lastIndex = findFirstIndex(record);
        if (lastIndex != -1 && lastIndex < history.size() - 1) {
            List<HistoryRecord> delRecords = new ArrayList<HistoryRecord>();
            delRecords.addAll(history.subList(lastIndex, history.size()));
            for (HistoryRecord delRecord : delRecords) {
                removeRecord(delRecord);
            }
        }
    }

    /**
     * History is cleared first, while the task list still holds the tasks, so removeRecord can pop
     * their pages and finish them. Only then are the lists emptied, the bus subscription dropped
     * and the page cache cleared.
     */
    @Override
    public void destroy() {
        // 关闭所有历史记录并清除
        clearHistory();
        tasks.clear();
        currentTask.clear();
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        PageFactoryImpl.getInstance().clearCache();
    }
    
    /**
     * The cast assumes the current task is a Context; returns null when there is no current task.
     */
    @Override
    public Context getContext() {
        return (Context) currentTask.get();
    }
    
    /**
     * Opens the page in the first live task whose tag equals taskTag; with no match, nothing
     * happens. A null taskTag never matches, because the tag it is compared against is non-null.
     */
    @Override
    public void switchTo(String taskTag, String pageClsName) {
        for (SoftReference<Task> ref : tasks) {
            Task task = ref.get();
            if (task != null && task.getTaskTag() != null && task.getTaskTag().equals(taskTag)) {
                task.navigateTo(pageClsName, null, null);
                return;
            }
        }
    }

    @Override
    public String getCurrentTaskTag() {
        Task task = currentTask.get();
        return task == null ? null : task.getTaskTag();
    }

    /**
     * Does nothing when there is no current task.
     */
    @Override
    public void finishCurrentPage() {
        Task task = currentTask.get();
        if (task != null) {
            task.goBack();
        }
    }

    /**
     * Returns null when history is empty. Otherwise the records are copied bottom to top into the
     * array, and the root record travels in the current field.
     */
    @Override
    public Parcelable saveState() {
        TaskState saveState = null;
        if (history != null && history.size() > 0) {
            saveState = new TaskState();
            saveState.records = new HistoryRecord[history.size()];
            saveState.current = rootRecord;
            int len = history.size();
            for (int i = 0; i < len; i++) {
                saveState.records[i] = history.elementAt(i);
            }
        }
        return saveState;
    }
    
    /**
     * Only a TaskState is accepted; any other Parcelable fails the cast. A state without records
     * leaves history and root untouched. Records are added with add(), not push(), so they return
     * in saved order without HistoryStack's duplicate filtering, and no pages or tasks are
     * touched.
     */
    @Override
    public void restoreState(Parcelable state) {
        if (state != null) {
            TaskState taskState = (TaskState) state;
            if (taskState.records == null) { return; }
            history.clear();
            for (HistoryRecord r : taskState.records) {
                history.add(r);
            }
            rootRecord = taskState.current;
        }
    }
    
    /**
     * 查找页面所绑定的Task类名
     */
    private String findTaskForPage(String pageClsName) {
        // s stays null, so an unbound page yields null. A match returns that entry's key at once,
        // taking the first in map iteration order.
        String s = null;
        Set<Map.Entry<String, ArrayList<String>>> entries = taskPages.entrySet();
        if (entries != null) {
            for (Map.Entry<String, ArrayList<String>> entry : entries) {
                
                Object value = entry.getValue();
                if (value instanceof ArrayList<?>) {
                    ArrayList<String> pages = entry.getValue();
                    if (pages != null) {
                        for (String page : pages) {
                            if (page.equals(pageClsName)) {
                                return entry.getKey();
                            }
                        }
                    }
                }
            }
        }
        return s;
    }
    
    
    /**
     * Attach makes the task current and lists it once; detach drops it from the list and removes
     * one of its history records. Detach leaves currentTask as it is.
     */
    private void onEventMainThread(TaskEvent event){
        if (event.eventType == TaskEvent.EVENT_ATTACH) {
            currentTask = new SoftReference<Task>(event.task);
            addTask(event.task);
        }else if(event.eventType == TaskEvent.EVENT_DETACH){
            removeTask(event.task);
            removeRecordForTask(event.task);
        }
    }
    
    /**
     * Ignores null and any task already listed, compared by equals.
     */
    private void addTask(Task task){
        if (task == null) { return; }
        
        for(SoftReference<Task> ref : tasks){
            if(ref.get() != null && ref.get().equals(task)){
                return;
            }
        }
        
        SoftReference<Task> item = new SoftReference<Task>(task);
        tasks.add(item);
    }
    
    /**
     * Drops the first reference whose task equals the given one; cleared references stay in the
     * list.
     */
    private void removeTask(Task task){
        if (task == null) { return; }
        
        SoftReference<Task> item = null;
        for(SoftReference<Task> ref : tasks){
            if(ref.get() != null && ref.get().equals(task)){
                item = ref;
                break;
            }
        }
        
        if(item != null){
            tasks.remove(item);
        }
    }
    
    /**
     * Only the first record whose task class matches and whose tag equals
     * HistoryRecord.objectIdString(task) is removed; the task's pages are not touched.
     */
    private void removeRecordForTask(Task task){
        HistoryRecord del = null;
        for (HistoryRecord r : history) {
            if (r.taskName != null && r.taskName.equals(task.getClass().getName()) 
                    && r.taskTag != null && r.taskTag.equals(HistoryRecord.objectIdString(task))) {
                del = r;
                break;
            }
        }
        if (del != null) {
            history.remove(del);
        }
    }
    
    /**
     * Rewrites the tag of every record of the given task class that carries oldSig, and does the
     * same for the root record, which may not be in history.
     */
    void replaceSignature(String taskClsName, String oldSig, String newSig){
        for (HistoryRecord r : history) {
            if (r != null && r.taskName.equals(taskClsName) 
                    && r.taskTag != null && r.taskTag.equals(oldSig)) {
                r.taskTag = newSig;
            }
        }
        
        if (rootRecord != null && rootRecord.taskName.equals(taskClsName) 
                && rootRecord.taskTag != null && rootRecord.taskTag.equals(oldSig)) {
            rootRecord.taskTag = newSig;
        }
    }

    /**
     * Empties history without popping pages or finishing tasks.
     */
    void clearRecords(){
        history.clear();
    }

    @Override
    public void clearStack() {
        // Each live task's pages leave its stack and the page cache, as removeRecord drops a
        // page; the task is not finished, as the next page opens in it.
        for (SoftReference<Task> taskRef : tasks) {
            Task task = taskRef.get();
            if (task != null) {
                ((BaseTask) task).clearPages();
            }
        }
        // History is emptied after the pages, while rootRecord itself is left set.
        clearRecords();
    }
}
