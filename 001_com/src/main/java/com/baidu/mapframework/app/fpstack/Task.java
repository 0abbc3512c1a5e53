/*
 * Contract for a page-hosting screen that the task manager drives. It carries a tag used to find
 * and match it, moves between named pages, and handles back with optional returned data. It can
 * also be finished and exposes its page stack and owning manager.
 */
package com.baidu.mapframework.app.fpstack;

import android.content.Intent;
import android.os.Bundle;

import java.util.Stack;

public interface Task {

    /**
     * 
     * 设置Task对应的TaskTag
     */
    void setTaskTag(String tag);
    
    /**
     * 
     * 获得Task对应的TaskTag
     *
     */
    String getTaskTag();
    
    
    /**
     * 返回上一页
     */
    boolean goBack();
    
    /**
     * 返回上一个页面
     * @param args 返回上一个页面回传数据
     */
    boolean goBack(Bundle args);
    
    /**
     * 处理返回事件
     */
    public boolean handleBack(Bundle args);
    
    /**
     * 关闭本Task
     */
    void finish();
    
    /**
     * 跳转到特定Page
     */
    void navigateTo(String pageName, String pageTag, Bundle args);
    
    void onShowDefaultContent(Intent intent);
    
    /**
     * 
     * 获得Task的页面栈
     */
    Stack<FpPage> getPageStack();
    
    /**
     * 
     * 获得TaskManger
     */
    TaskManager getTaskManager();
    
}
