package com.baidu.platform.comapi.fav;

import java.util.ArrayList;

/**
 * 收藏管理类，管理收藏点及历史记录
 */
public class FavoriteManager {
	/**
	 * The stores are static and created once by the first constructor. release closes them but
	 * keeps the references, and nothing in this class reopens them.
	 */
	private static FavoriteManager instance = null;

	private static NativeFavoriteStore favoriteStore = null;
	private static RouteHisStore historyStore = null;

	/**
	 * 获取收藏管理器实例
	 * 
	 * @return 一个实例
	 */
	public static FavoriteManager getInstance() {
		if (instance == null) {
			synchronized (FavoriteManager.class) {
				if (instance == null)
					instance = new FavoriteManager();
			}
		}
		return instance;
	}

	private FavoriteManager() {
		if (favoriteStore == null) {
			favoriteStore = new NativeFavoriteStore();
		}
		if (historyStore == null) {
			historyStore = new RouteHisStore();
		}
	}

	/**
	 * After release, a closed NativeFavoriteStore returns false or null from every call.
	 */
	public static void release()
	{
		if(favoriteStore != null){
			favoriteStore.close();
		}
		if(historyStore != null){
			historyStore.close();
		}
	}
	/**
	 * 同步收藏点
	 * @param strKey 条目的key
	 * @param historyinfo 同步条目的信息
	 * @param favType 同步的收藏类型，3 为收藏，4 为历史记录
	 * @return  是否同步成功
	 */
	public boolean syncFavorite(String strKey, HistoryInfo historyinfo, int favType) {
		// 3 selects favorites and 4 selects history. Any other value returns false without
		// touching either store. put replaces an existing entry.
		if (favType == 3) {
			if (favoriteStore != null && favoriteStore.put(strKey, historyinfo)) {
				return true;
			}			
			return false;
		} else if (favType == 4) {
			if (historyStore != null && historyStore.put(strKey, historyinfo)) {
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * 删除指定收藏
	 * 
	 * @param strKey
	 *            条目key
	 * @return true 删除成功，false 删除失败
	 */
	public boolean removeFavorite(String strKey) {
		return (favoriteStore != null && favoriteStore.remove(strKey));
	}

	/**
	 * 删除指定历史记录
	 * 
	 * @param strKey
	 *            条目Key
	 * @return true 删除成功，false 删除失败
	 */
	public boolean removeHistory(String strKey) {
		return (historyStore != null && historyStore.remove(strKey));
	}

	/**
	 * 清空收藏
	 * 
	 * @return true 是否清空成功
	 */
	public boolean clearFavorites() {
		// Delegates to isEmpty, which in NativeFavoriteStore clears every entry and saves the
		// cache.
		return (favoriteStore != null && favoriteStore.isEmpty());
	}

	/**
	 * 清空历史记录
	 * 
	 * @return true 是否清空成功
	 */
	public boolean clearHistory() {
		return (historyStore != null && historyStore.isEmpty());
	}

	/**
	 * 依据key获取对应收藏条目信息
	 * 
	 * @param strKey
	 *            条目key
	 * @return 条目信息，不存在时为null
	 */
	public HistoryInfo getFavorite(String strKey) {
		return favoriteStore == null ? null : favoriteStore.get(strKey);
	}

	/**
	 * 依据key获取对应历史记录条目
	 * 
	 * @param strKey
	 *            条目key
	 * @return 条目信息，不存在时为null
	 */
	public RouteHisInfo getHistory(String strKey) {
		// The cast assumes the history store returns RouteHisInfo objects.
		return historyStore == null ? null : (RouteHisInfo) historyStore.get(strKey);
	}

	/**
	 * 获取所有收藏点
	 * 
	 * @return List 包含所有收藏点的字串数组
	 */
	public ArrayList<String> getFavoriteKeys() {
		// NativeFavoriteStore also returns null, not an empty list, when it holds no entries.
		return favoriteStore == null ? null : favoriteStore.listAllKeys();
	}

	/**
	 * 获取所有历史点
	 * 
	 * @return List 包含所有历史点的字串数组
	 */
	public ArrayList<String> getHistoryKeys() {
		return historyStore == null ? null : historyStore.getAllKeys();
	}

	/**
	 * 依据关键字检索收藏
	 * 
	 * @param strKey
	 *            要检索的关键字
	 * @param iCount 要返回的结果数目
	 * @return List<String> 返回检索到的收藏的串数组
	 */
	public ArrayList<String> listFavorites(String strKey, int iCount) {
		return favoriteStore == null ? null : favoriteStore.listRecentKeys(
				strKey, iCount);
	}

	/**
	 * 依据关键字检索历史
	 * 
	 * @param strKey
	 *            要检索的关键字
	 * @param iCount 要返回的结果数目
	 * @return List<String> 返回检索到的历史记录的串数组
	 */
	public ArrayList<String> listHistory(String strKey, int iCount) {
		return historyStore == null ? null : historyStore.searchRecent(strKey,iCount);
	}

	/**
	 * 判断该收藏是否存在
	 * 
	 * @param strKey
	 *            要判断的key
	 * @return 是否存在
	 */
	public boolean hasFavorite(String strKey) {
		return (favoriteStore != null && favoriteStore.contains(strKey));
	}

	/**
	 * 判断该历史记录是否存在
	 * 
	 * @param strKey
	 *            要判断的key
	 * @return 是否存在
	 */
	public boolean hasHistory(String strKey) {
		return (historyStore != null && historyStore.contains(strKey));
	}

	/**
	 * 添加元素，已存在时不添加
	 * @param strKey 要添加条目的key
	 * @param historyInfo 要添加的条目信息
	 * @param type 添加到哪里，3 为收藏，4 为历史记录
	 * @return true 是否插入正确
	 */
	public boolean addFavorite(String strKey, HistoryInfo historyInfo, int type) {
		// Unlike syncFavorite, this returns false when the key already exists and leaves the
		// stored entry unchanged.
		if (type == 3) {
			if (favoriteStore != null && favoriteStore.insert(strKey, historyInfo)) {
				return true;
			}
			return false;
		} else if (type == 4) {
			if (historyStore != null && historyStore.insert(strKey, historyInfo)) {
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * 对收藏和历史两个存储调用isFull，均成功时返回true
	 */
	public static boolean isReady() {
		// Both stores are always called, even if the first fails, because the results are combined
		// afterwards. For NativeFavoriteStore, isFull closes the cache.
		boolean ret1 = (favoriteStore != null) && favoriteStore.isFull();
		boolean ret2 = (historyStore != null) && historyStore.isFull();
		return ret1 && ret2;
	}

	/**
	 * 对收藏和历史两个存储调用isClosed，均成功时返回true
	 */
	public static boolean isSynced() {
		// For NativeFavoriteStore, isClosed resumes the cache.
		boolean ret1 = (favoriteStore != null) && favoriteStore.isClosed();
		boolean ret2 = (historyStore != null) && historyStore.isClosed();
		return ret1 && ret2;
	}

	/**
	 * 同步收藏和历史两个存储，均成功时返回true
	 */
	public static boolean isLoaded() {
		// For NativeFavoriteStore, sync saves the cache.
		boolean ret1 = (favoriteStore != null) && favoriteStore.sync();
		boolean ret2 = (historyStore != null) && historyStore.sync();
		return ret1 && ret2;
	}
}
