/*
 * Handles uncaught exceptions: it prints the stack trace, passes the throwable to the crash
 * reporter and then exits the application.
 */
package com.baidu.baidumaps.common.crashhandler;

import com.baidu.baidumaps.BaiduMapApplication;
import com.baidu.baidumaps.common.crashreport.CrashReporter;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        throwable.printStackTrace();
        CrashReporter.report(throwable);
        BaiduMapApplication.getInstance().exitApp();
    }

    /**
     * Builds text from the throwable's direct cause only: the thread line, then one "at" line per
     * frame. The throwable must have a non-null cause.
     */
    private String buildStackTrace(Thread thread, Throwable throwable) {
        Throwable trace = throwable.getCause();
        StackTraceElement ste[] = trace.getStackTrace();
        StringBuffer msg = new StringBuffer();
        msg.append(thread.toString()).append("\n");
        for (StackTraceElement item : ste) {
            msg.append("at ").append(item.toString()).append("\n");
        }
        return msg.toString();
    }

}
