package com.baidu.platform.comapi.fav;

import com.baidu.platform.comapi.geo.Point;

/**
 * 收藏的POI条目
 */
public class FavoritePoi {
	/**
	 * FavoriteCache.getPoi nulls extra on POIs it loads.
	 */
	public String name;			//条目名
	public String address;		//地址
	public String uid;			//Point唯一标示
	public String tag;			//POI的tag化的信息
	public int category;		//类别
	public Point point;			//点的坐标
	public int cityId;			//城市Id
	/**
	 * kind, rank and weight can only be written from this package. Outside code reads them through
	 * the getters.
	 */
	int kind;					//项目种类
	public boolean isSynced;
	public boolean isValid;
	public int level;			//缩放级别
	int rank;					//该条目的重要性
	int weight;					//权重
	public String extra;		//附加的额外信息
	
	/**
	 * 获取条目种类
	 */
	public int getKind(){
		return kind;
	}
	
	/**
	 * 获取条目的重要性
	 * @return 返回int值
	 */
	public int getRank(){
		return rank;
	}
	
	/**
	 * 获取权重值
	 */
	public int getWeight(){
		return weight;
	}
}
