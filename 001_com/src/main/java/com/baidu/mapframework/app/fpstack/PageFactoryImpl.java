/*
 * Builds pages by reflection and keeps up to 16 in an LRU cache keyed by class name and tag, so
 * repeated requests for one pair return the same instance until it is evicted, recycled or the
 * cache is cleared. getPageWithTag looks up the cache, creates a page on a miss and stores it;
 * recyclePage drops a page's entry. One shared instance comes from getInstance.
 */
package com.baidu.mapframework.app.fpstack;

import android.support.v4.util.LruCache;
import android.util.Log;

/**
 * Creates pages and caches them by class name and tag.
 */
class PageFactoryImpl implements PageFactory {
    private static final String TAG = "PageFactory";
    private static final boolean debug = false;
    private static final int CACHE_SIZE = 16;

    /**
     * The instance is created only when getInstance first runs, and JVM class initialization runs
     * it once.
     */
    private static class InstanceHolder {
        final static PageFactory instance = new PageFactoryImpl();
    }

    public static PageFactory getInstance() {
        return InstanceHolder.instance;
    }

    static class PageCache extends LruCache<String, BasePage> {

        public PageCache(int maxSize) {
            super(maxSize);
        }

        @Override
        protected void entryRemoved(boolean evicted, String key, BasePage oldValue, BasePage newValue) {
            super.entryRemoved(evicted, key, oldValue, newValue);
        }
    }

    private PageCache pageCache = new PageCache(CACHE_SIZE);

    private PageFactoryImpl() {

    }

    @Override
    public BasePage getPage(String pageClsName) {
        return getPageWithTag(pageClsName, defaultTag);
    }

    @Override
    public BasePage getPageWithTag(String pageClsName, String pageTagString) {
        if (pageClsName == null) {
            return null;
        }
        // A null tag and an empty tag build the same key, e.g. class "Foo" yields "Foo@" either
        // way.
        String pageCacheKey = null;
        if (pageTagString == null) {
            pageCacheKey = pageClsName + "@";
        } else {
            pageCacheKey = pageClsName + '@' + pageTagString;
        }
        // Creation happens under the same lock as the lookup, so concurrent callers for one key
        // get one instance.
        synchronized (pageCache) {
            BasePage page = pageCache.get(pageCacheKey);
            if (page == null) {
                page = createPage(pageClsName);
                // LruCache rejects null values
                if (page != null) {
                    pageCache.put(pageCacheKey, page);
                }
            }
            return page;
        }
    }

    @Override
    public void clearCache() {
        pageCache.evictAll();
    }

    @Override
    public void recyclePage(BasePage page) {
        // Builds the key the same way as getPageWithTag, but from the page's runtime class name
        // and its own tag.
        String pageTagString = page.getPageTag();
        String pageCacheKey = null;
        if (pageTagString == null) {
            pageCacheKey = page.getClass().getName() + "@";
        } else {
            pageCacheKey = page.getClass().getName() + '@' + pageTagString;
        }

        synchronized (pageCache) {
            pageCache.remove(pageCacheKey);
        }

    }


    private BasePage createPage(String className) {
        BasePage page = null;
        try {
            Class<?> cls = loadPageClass(className);
            if (cls != null) {
                page = (BasePage) cls.newInstance();
            }
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
            // Failures are logged and give null, which getPageWithTag does not cache.
            Log.w(TAG, "Cannot create page " + className, e);
        }
        return page;
    }

    private Class<?> loadPageClass(String className) throws ClassNotFoundException {
        // Classes provided through ComponentManager take priority; Class.forName is used when the
        // page is not available there or no class is returned.
        if (com.baidu.components.platform.manager.ComponentManager.getInstance().isPageAvailable(className)) {
            Class<?> pageCls = com.baidu.components.platform.manager.ComponentManager.getInstance().getPageClass(className);
            if (pageCls != null) {
                return pageCls;
            }
        }

        return Class.forName(className);
    }

    private void release() {
    }
}
