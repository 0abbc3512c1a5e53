/*
 * Identifies the app's processes through ActivityManager's list of running processes. One method
 * maps a pid to a process name, another compares the current process's name with the package name
 * to detect the main process, and a third collects every pid running under the current uid.
 * Failures inside the loops fall back to an empty name or an empty array.
 */
package com.baidu.mapframework.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.LinkedList;
import java.util.List;

public final class ProcessUtils {
	
	/**
	 * 判断是否是主进程。
	 */
	public static boolean isMainProcess(Context context) {
	    int pid = android.os.Process.myPid();
	    String processName = getProcessName(context, pid);
	    // An unknown pid gives "", and a secondary process named like "pkg:remote" differs from
	    // the package name, so both report false.
	    if (processName.equals(context.getPackageName())) { 
	    	return true;
	    }
	    return false;
	}
	
	/**
	 * 获取指定 pid 的进程名，找不到时返回空字符串。
	 */
	public static String getProcessName(Context context, int pid) {
		ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		// This list may be null when nothing is running; iterating it inside the try then throws
		// and the method returns "".
		List<ActivityManager.RunningAppProcessInfo> runningApps = manager.getRunningAppProcesses();
		try {
		for (ActivityManager.RunningAppProcessInfo procInfo : runningApps){
			if (procInfo.pid == pid)
				return procInfo.processName;
			}
		}catch (Exception e) {
		}
		return "";
	}
	
	/**
	 * 返回与主进程同UID的进程ID列表
	 */
	public static int[] getAppPids(Context context){
		ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
		int[] pids=new int[0];
		try {
			List<ActivityManager.RunningAppProcessInfo> runningApps = processes;
			LinkedList<Integer> cachePids = new LinkedList<Integer>();
			for(ActivityManager.RunningAppProcessInfo procInfo : runningApps){
				// Matching on uid, not on name, picks up every process of the app, including
				// separately named ones.
				if (procInfo.uid == android.os.Process.myUid()) {
					cachePids.add(procInfo.pid);
				}
			}
			// The pids are copied into an int array sized to the match count, unboxing each
			// Integer.
			pids=new int[cachePids.size()];
			int len=pids.length;
			for(int i=0;i<len;i++){
				pids[i]=cachePids.get(i);
			}
		} catch (Exception e) {
			// Any failure, such as a null process list, yields an empty array.
			pids=new int[0];
		}

		return	pids;
	}
}
