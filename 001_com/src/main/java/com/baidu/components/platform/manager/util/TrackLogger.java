/*
 * Records timestamped track messages in static state and writes them out through Logger under one
 * tag. Each message after the first also records the milliseconds since the previous one.
 * clearTrack must run before addTrack, because it creates the list.
 */
package com.baidu.components.platform.manager.util;

import android.text.TextUtils;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

public class TrackLogger {
	
private static String TAG = "TimeUtils";  
    
    private static long timerStart;  
    private static String pendingMessage = "";  
    
    public static long lastTrackTime = 0;
    public static long currentTrackTime = 0;
    public static List<String> trackMessages;
    
    public static void clearTrack() {
    	lastTrackTime = 0;
        currentTrackTime = 0;
        trackMessages = new ArrayList<String>();
    }
    
    public static void addTrack(String message) {
    	// An empty list marks the first entry, which has no elapsed time; after clearTrack, the
    	// next call starts a new run.
    	if (trackMessages.size() == 0) {
    		lastTrackTime = System.currentTimeMillis();
            trackMessages.add("Track start at "
    				+ new Date(lastTrackTime).toGMTString()
    				+ " Message:" + message);
    	} else {
    		currentTrackTime = System.currentTimeMillis();
    		// The elapsed time is measured from the previous addTrack. For example, calls at 1000
    		// ms and 1250 ms record "Past 250 ms".
    		long pastTime = currentTrackTime - lastTrackTime;
    		lastTrackTime = currentTrackTime;
            trackMessages.add("Track start at "
    				+ new Date(currentTrackTime).toGMTString() + " Past "
    				+ pastTime + " ms Message:" + message);
    	}
    }
    
    public static void dumpTrack() {
    	Logger.logWithTag(TAG, "Show Track");
    	for (int i = 0; i < trackMessages.size(); i++) {
    		Logger.logWithTag(TAG, trackMessages.get(i));
    	}
    	Logger.logWithTag(TAG, "Show Track End");
    }
    
    public static void startTimer(String message) {  
        pendingMessage = message;  
        timerStart = System.currentTimeMillis();  
    }  
  
    /**
     * Acts only if startTimer set a nonempty message, and it clears that message, so a second call
     * does nothing.
     */
    public static void stopTimer() {  
        if (!TextUtils.isEmpty(pendingMessage)) {  
            long timerEnd = System.currentTimeMillis();  
            long totalTimer = timerEnd - timerStart;  
            pendingMessage = "";  
        }  
    }  

}
