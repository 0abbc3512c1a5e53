/*
 * Tracks the start-up load of the components listed in ComponentPreferences' JSON cache.
 * loadFromSdcard parses the "components" array on its own thread, sets pendingCount to the array
 * length, and queues one LoadComponentConfigTask per item on THREAD_POOL, all sharing one
 * CountDownLatch and the caller's callback. recordStatus stores each component's InitStatus
 * ordinal and decrements pendingCount; isAllDone and getNotSuccess read that shared static state.
 * Once the latch reaches zero or five seconds pass, the listener is posted to the main thread and
 * initialized is set.
 */
package com.baidu.components.platform.manager.component;

import com.baidu.components.platform.manager.ComponentConstants;
import com.baidu.components.platform.manager.util.ComponentPreferences;
import com.baidu.components.platform.manager.util.Logger;
import com.baidu.components.platform.manager.util.ToastHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComponentInitializer implements ComponentConstants {

    /**
     * The values are InitStatus ordinals (loading 0, error 1, success 2), keyed by component id.
     */
    private static Map<String, Integer> statusMap = new HashMap<>();

    /**
     * Only ordinals are stored, so reordering these constants changes what the stored numbers
     * mean.
     */
    public enum InitStatus {
        loading,
        error,
        success,
    }

    public interface InitListener {
        void onInitComplete();
    }

    private static InitListener initListener;

    /**
     * The id must already have been recorded: the map returns null for any other id, and unboxing
     * that null throws.
     */
    public static int getStatus(String id) {
        return statusMap.get(id);
    }

    /**
     * Returns a new map of the ids whose ordinal is not success's, i.e. loading (0) or error (1).
     */
    public static Map<String, Integer> getNotSuccess() {
        Map<String, Integer> initNotSuccessMap = new HashMap<>();
        Set<Entry<String, Integer>> arg = statusMap.entrySet();
        for ( Entry<String, Integer> entry : arg) {
            if(entry.getValue() != InitStatus.success.ordinal()){
                initNotSuccessMap.put(entry.getKey(),entry.getValue());
            }
        }
        return initNotSuccessMap;
    }

    private static Integer pendingCount = 0;

    public static void setPendingCount(int count) {
        pendingCount = count;
    }

    /**
     * The map write and the decrement share the class lock. Recording the same id twice decrements
     * the count twice.
     */
    public static void recordStatus(String id, InitStatus status) {
        synchronized (ComponentInitializer.class) {
            statusMap.put(id, status.ordinal());
            pendingCount--;
        }
    }

    /**
     * True only when the number of recordStatus calls exactly equals the count last set. This read
     * does not take the lock.
     */
    public static boolean isAllDone() {
        return pendingCount == 0;
    }

    /**
     * The cached JSON is read on the calling thread before the worker thread starts. A missing
     * "internally" key makes getBoolean throw, which stops queueing the remaining items. Every
     * task is created with checkMd5 set to true.
     */
    public synchronized void loadFromSdcard(final ComponentLoadRunnable.LoadCallback callback) {
        Logger.logWithTag("loadComponentsConfigFromSdcard", "call loadComponentsConfigFromSdcard");
        final String json = ComponentPreferences.getJsonCache().getComponents();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONArray array = new JSONObject(json).getJSONArray("components");
                    int array_len = array.length();
                    final CountDownLatch countDonwLatch = new CountDownLatch(array_len);
                    setPendingCount(array_len);
                    for(int i = 0; i < array_len; i++){

                        JSONObject objectItem = array.getJSONObject(i);
                        final String id = objectItem.optString("id");
                        final String path = objectItem.optString("path");
                        final String md5 = objectItem.optString("md5");
                        final boolean internally = objectItem.getBoolean("internally");

                        THREAD_POOL.execute(
                                new LoadComponentConfigTask(
                                        id, path, md5, internally,
                                        true, countDonwLatch, callback
                                )
                        );
                    }
                    // Waits until every task has counted down or 5 seconds have passed. The
                    // timeout result is ignored, so both cases continue the same way.
                    countDonwLatch.await(5, TimeUnit.SECONDS);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (initListener != null) {
                    ToastHandler.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            initListener.onInitComplete();
                        }
                    });
                }

                // Set even after a JSON or interrupt error, so this flag only means the attempt
                // has finished.
                initialized = true;
            }
        }).start();

    }

    private static boolean initialized = false;

    public static boolean isInitialized() {
        return initialized;
    }

    public static void setInitListener(InitListener initListener2) {
        initListener = initListener2;
    }
}
