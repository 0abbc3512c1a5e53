/*
 * Keeps the latest hot-words result in a singleton, both in memory and as a serialized file under
 * the app cache directory. fetch starts a HotWordsLoader with this object as listener; the success
 * callback stores the result and the failure callback records the fail state. getResult returns
 * the cached result only in the succ state, reading the file on first use. register subscribes to
 * EventBus so that the next CityEvent triggers one fetch and then unsubscribes.
 */
package com.baidu.baidumaps.common.hotwords;

import com.baidu.baidumaps.BaiduMapApplication;
import com.baidu.baidumaps.common.event.CityEvent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class HotWordsFetcher implements HotWordsCallback {
    private static final String TAG = "HotWordsFetcher";
    /**
     * Evaluated when the class is initialized, so the application instance must already exist when
     * this class is first used.
     */
    private static final String CACHE_PATH = BaiduMapApplication.getInstance().getCacheDir() + "/hotWord";
    private static volatile HotWordsFetcher instance;
    /**
     * Starts as succ, so getResult can serve the file cache before any fetch has run.
     */
    private FetchState fetchState = FetchState.succ;
    /**
     * Null until read from the file or set by a fetch; clearCache resets it to null.
     */
    private static volatile HotWordsResult cachedResult;

    private enum FetchState {
        loading, succ, fail
    }

    private HotWordsFetcher() {
    }

    /**
     * Uses double-checked locking; the volatile field makes the published instance visible to
     * other threads.
     */
    public static HotWordsFetcher getInstance() {
        if (instance == null) {
            synchronized (HotWordsFetcher.class) {
                if (instance == null) {
                    instance = new HotWordsFetcher();
                }
            }
        }
        return instance;
    }

    public HotWordsResult getResult() {
        HotWordsResult result = null;
        switch (fetchState) {
            case succ:
                result = getCachedResult();
                break;
            default:
                break;
        }
        return result;
    }

    public void register() {
        EventBus.getDefault().register(this);
    }

    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers a posted CityEvent here on the main thread; unregistering afterwards
     * limits it to one fetch per register call.
     */
    private void onEventMainThread(CityEvent cityInfo) {
        fetch();
        unregister();
    }

    private HotWordsResult getCachedResult() {
        if (cachedResult == null)
            cachedResult = readCache();
        return cachedResult;
    }

    /**
     * The state becomes loading before the loader starts, so getResult returns null until a
     * callback arrives.
     */
    public boolean fetch() {
        fetchState = FetchState.loading;
        HotWordsLoader hotWordsProvider = new HotWordsLoader();
        hotWordsProvider.addListener(this);
        return hotWordsProvider.startLoading();
    }

    /**
     * Loads the file copy first, so a result equal to the one on disk is not rewritten. A first
     * result with no file is stored and written once, a different result replaces both copies, and
     * a null result is ignored.
     */
    private void writeResult(HotWordsResult hotWordsResult) {
        if (hotWordsResult != null) {
            if (cachedResult == null) {
                cachedResult = readCache();
            }

            if (cachedResult == null) {
                cachedResult = hotWordsResult;
                writeCache(cachedResult);
            }

            if (!cachedResult.equals(hotWordsResult)) {
                cachedResult = hotWordsResult;
                writeCache(cachedResult);
            }
        }
    }

    /**
     * Writes the in-memory result to the file, then drops the memory copy in every case, so the
     * next getResult reads the file again. Returns false when nothing was cached or the write
     * failed.
     */
    public boolean clearCache() {
        boolean result = false;
        try {
            if (cachedResult == null) {
                return result;
            }
            return writeCache(cachedResult);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cachedResult = null;
        }
        return result;
    }

    /**
     * Returns null when the file is missing, unreadable or holds another type; errors are only
     * printed.
     */
    private HotWordsResult readCache() {
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        HotWordsResult hotWords = null;
        try {
            File cacheFile = new File(CACHE_PATH);
            fis = new FileInputStream(cacheFile);
            ois = new ObjectInputStream(fis);
            hotWords = (HotWordsResult) ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return hotWords;
    }

    private boolean writeCache(HotWordsResult hotWords) {
        boolean result = false;
        if (hotWords != null) {
            FileOutputStream fos = null;
            ObjectOutputStream oos = null;
            try {
                File cacheFile = new File(CACHE_PATH);
                File parent = cacheFile.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                fos = new FileOutputStream(cacheFile);
                oos = new ObjectOutputStream(fos);
                oos.writeObject(hotWords);
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                if (oos != null) {
                    try {
                        oos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
        }
        return result;
    }

    @Override
    public void onFetchSuccess(HotWordsResult result) {
        writeResult(result);
        fetchState = FetchState.succ;
    }

    @Override
    public void onFetchFail(int errorno) {
        // The cached result is kept, but getResult hides it until a later fetch succeeds.
        fetchState = FetchState.fail;
    }

}
