/*
 * Declares a store of HistoryInfo records under string keys, with lookup by key, listing, searches
 * capped at a maximum count, syncing to storage and closing.
 */
package com.baidu.platform.comapi.fav;

import java.util.List;

// 收藏夹-历史的存储接口
public interface HistoryStore {
    /**
     * 查询
     */
    public List<String> search(String key, int maxNum);

    /**
     * 查询所有key
     */
    public List<String> listAll();
	
	public boolean init();
	public boolean insert(String key, HistoryInfo content);
	public boolean put(String key, HistoryInfo content);    //添加
	public boolean remove(String key);
    public HistoryInfo get(String key);
    public boolean isEmpty();
    public boolean contains(String key);
    public boolean isFull();
    public boolean isClosed();

    public boolean sync();
    public void close();

}
