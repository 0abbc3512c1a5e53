/*
 * An Android Filter that runs contact searches in performFiltering and reports the outcome through
 * the Handler in publishResults. Each search tries ContactCacheSearch first and falls back to
 * ContactQuery when that finds nothing. The matching ids go to ContactManager.updateResultList,
 * and only their count is carried in FilterResults. reset drops every reference, so a handler must
 * be set again before results can be published.
 */
package com.baidu.baidumaps.sharelocation.controller;

import android.os.Handler;
import android.os.Message;
import android.widget.Filter;

import com.baidu.baidumaps.sharelocation.adapter.SectionListViewAdapter;

import java.util.List;

public class ContactFilter extends Filter {

    private static final String TAG = ContactFilter.class.getSimpleName();

    /**
     * Created lazily on the first search and cleared by reset.
     */
    public ContactCacheSearch cacheSearch; //加速检索

    private Filter.FilterResults results;

    public Handler handler;

    public SectionListViewAdapter adapter;

    public ContactFilter(SectionListViewAdapter adapter) {
        this.adapter = adapter;
        // Holds the results of the latest filtering pass.
        results = new Filter.FilterResults();
    }

    @Override
    protected Filter.FilterResults performFiltering(CharSequence constraint) {
        Filter.FilterResults results = new Filter.FilterResults();
        // Starts from the previous pass's count, so a null search result leaves the last count
        // unchanged.
        results.count = this.results.count;
        if (constraint == null || constraint.length() == 0) {
            // A count of -1 marks an empty constraint. publishResults turns it into message 2.
            results.count = -1;
        } else {
            String key = constraint.toString().trim();
            List<Integer> result = searchContacts(key); //根据key获取查询结果
            if (result != null) {
                results.count = result.size();
                ContactManager.getInstance().updateResultList(result);
            }
        }
        // Kept so that the next pass can start from this count.
        this.results = results;
        return results;
    }

    private List<Integer> searchContacts(String key) {
        List<Integer> result = null;

        if (cacheSearch == null) {
            cacheSearch = new ContactCacheSearch();
        }

        result = cacheSearch.search(key);
        if (result != null && result.size() == 0) {
            // The cache search found nothing, so the direct query is tried instead.
            result = new ContactQuery().search(key);
        }

        // 结果数量未被使用
        if (result != null) {
            result.size();
        }

        return result;
    }

    @Override
    protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
        Message msg = Message.obtain();
        // Sends message 2 when the constraint was empty and message 3 for any search, including
        // one with zero matches. dispatchMessage runs the handler synchronously, and the handler
        // must not be null.
        if (results.count < 0) {
            msg.what = 2;
            handler.dispatchMessage(msg);
        } else {
            msg.what = 3;
            handler.dispatchMessage(msg);
        }
    }

    /**
     * 设置事件处理handler
     * @param handler
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * 释放资源
     */
    public void reset() {
        cacheSearch = null;
        adapter = null;
        results = null;
        handler = null;
    }
}
