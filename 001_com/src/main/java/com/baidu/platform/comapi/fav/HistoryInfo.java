package com.baidu.platform.comapi.fav;

/**
 * 同步收藏条目
 */
public class HistoryInfo {
	/**
	 * addTime must hold a decimal number, because NativeFavoriteStore.listRecentKeys parses it
	 * with Long.parseLong.
	 */
	public int nid; // 记录的id
	public int version; // 记录的版本号
	public boolean isSync; // 本地数据是否已同步
	public int actionType; // 操作类型
	public String addTime; // 添加元素的时间
	public String content; // 收藏的json信息
}
