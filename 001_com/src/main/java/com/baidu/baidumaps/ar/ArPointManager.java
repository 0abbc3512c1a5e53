/*
 * Builds the AR point list from background search results and place results, sorted by
 * straight-line distance from the current location, and projects points onto a circle of pixels.
 * loadPoints has to run first: it picks the range from the map level, merges place items into
 * matching background points and sorts. Then setRadius and computeOffsets scale each in-range
 * point's offset by radius over range. points and offsets are public and read directly by ARTask
 * and SandTableView.
 */
package com.baidu.baidumaps.ar;

import com.baidu.mapframework.location.LocationListener2.CoordType;
import com.baidu.mapframework.location.LocationManager2;
import com.baidu.mapframework.location.LocationManager2.LocationInfo;
import com.baidu.platform.comapi.parser.PlaceResult.PlaceItem;
import com.baidu.platform.comapi.parser.SearchResponse.SearchGroup.SearchEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ArPointManager {

	/***
	 * 半径范围
	 */
	public static final int RANGE_LEVEL_19 = 335; // 19级，半径335
	/**
	 * Each step down in level doubles the range: 335, 670, 1340, 2680.
	 */
	public static final int RANGE_LEVEL_18 = 670; // 18级，半径670
	public static final int RANGE_LEVEL_17 = 1340; // 17级，半径1340
	public static final int RANGE_LEVEL_16 = 2680; // 16级，半径2680

	public class ArPoint {
		public int x; // x, y is world offset
		public int y;
		public String title;
		public String uid;
		public boolean isPoi = false;
		public int poiIndex = 0; // index in poi list
		/**
		 * In the same integer units as x and y and the truncated location; loadPoints sets it and
		 * computeOffsets refreshes it.
		 */
		double distance; // 距当前位置的距离
	}

	/**
	 * Set by loadPoints from the map level; computeOffsets divides by it.
	 */
	public int range = 0;

	/**
	 * Pixel radius of the sand table, set by SandTableView to half its bitmap width.
	 */
	private int radius = 0;

	public class ScreenOffset {
		public int x;
		public int y;
	}

	public ArrayList<ArPoint> points = new ArrayList<ArPoint>();
	/**
	 * Null until the first computeOffsets, then reused and cleared on each call.
	 */
	public ArrayList<ScreenOffset> offsets;

	DistanceComparator comparator = new DistanceComparator(); // 距离觉比

	/***
	 * 快速排序推演算法 通过比较每个记录的距离值，对一个线性表进行快速排序
	 */
	public void quickSort(int left, int right, int index) {
		int i, j;
		ArPoint pivot; // 这里是设置中心值
		ArPoint Temp;
		i = left; // 这里的i，j 对应快速排序两个指针
		j = right;
		// The element at left is the pivot.
		pivot = points.get(left);
		// 排序的判断
		if (i < j) {
			while (true) {
				while (points.get(i).distance < pivot.distance && i < right) {
					i++;
				}
				while (points.get(j).distance > pivot.distance && j > left) {
					j--;
				}

				/***
				 * 交换两个指针所指的点
				 */
				if (i < j) {
					Temp = points.get(i);
					points.set(i, points.get(j));
					points.set(j, Temp);
					// When both swapped values equal the pivot distance, neither inner loop moves,
					// so advancing i keeps the outer loop from spinning.
					if (points.get(i).distance == points.get(j).distance) {
						i++;
					}
				}

				/***
				 * 重新填坑
				 */
				if (i >= j) { 
					if(i > j){
						Temp = points.get(left);
						points.set(left, points.get(j));
						points.set(j, Temp);
					}
					quickSort(left, j - 1, j - left); // 在小于中心值的多个点中重新选择中心
					quickSort(j + 1, right, right - j); // 在大于中心值的多个点中重新选择中心值
					return;
				}
			}
		}
	}

	/***
	 * 从搜索结果中获取点集合，按地图等级确定范围
	 */
	public boolean loadPoints() {

		// Cleared first, so a failed call leaves no stale points.
		points.clear();
		
		int level = ArDataHolder.getCurrentLevel();
		// Levels outside 16 to 19 return false before location is checked, and range keeps its
		// previous value.
		if(level == 19){
			range = RANGE_LEVEL_19;
		}else if(level == 18){
			range = RANGE_LEVEL_18;
		}else if(level == 17){
			range = RANGE_LEVEL_17;
		}else if(level == 16){
			range = RANGE_LEVEL_16;
		}else{
			//地图等级不合适，进入此处
			return false;
		}
		// 得到当前的位置
		boolean ret = false;
		int locX = 0;
		int locY = 0;
		if(LocationManager2.getInstance().isLocationAvailable()) {
			ret = true;
		}else{
			return ret;
		}

		LocationInfo locData = LocationManager2.getInstance().getLocation((CoordType) null);
		// Coordinates are truncated to int; the distance uses long products so large squared
		// differences do not overflow. For example dx 3000 and dy 4000 give sqrt(9000000 +
		// 16000000) = 5000.
		locX = (int) locData.longitude;
		locY = (int) locData.latitude;

		/***
		 * 从背景地图得到的信息
		 */
		ArrayList<SearchEntry> bkgList = ArDataHolder.getBkgPoints();
		// Background points are added whatever their distance; only place items are filtered by
		// range.
		if (bkgList != null && bkgList.size() > 0) {
			for (SearchEntry item : bkgList) {
				ArPoint tagARPoint = new ArPoint();
				tagARPoint.title = item.name;
				tagARPoint.uid = item.uid;
				tagARPoint.x = item.point.x;
				tagARPoint.y = item.point.y;
				tagARPoint.isPoi = false;
				tagARPoint.distance = Math.sqrt(((long) (locX - item.point.x)
						* (locX - item.point.x) + (long) (locY - item.point.y)
						* (locY - item.point.y)));
				points.add(tagARPoint);
			}
		}

		/***
		 * 从POI得到信息
		 */
		ArrayList<PlaceItem> poiList = ArDataHolder.getPoiList();
		if (poiList != null && poiList.size() > 0) {
			for (int j = 0; j < poiList.size(); j++) {
				PlaceItem info = poiList.get(j);
				ArPoint tagARPoint = new ArPoint();
				tagARPoint.title = info.name;
				tagARPoint.uid = info.uid;
				tagARPoint.x = info.point.x;
				tagARPoint.y = info.point.y;

				/***
				 * 背景点上有poi
				 */
				boolean bFlag = false;
				// A place item with the same x, y, title and uid as a point already listed marks
				// that point as a POI with index j instead of adding a duplicate; the scan covers
				// background points and place items added before it.
				for (int i = 0; i < points.size(); i++) {
					ArPoint tagARPtTmp = new ArPoint();
					tagARPtTmp.x = points.get(i).x;
					tagARPtTmp.y = points.get(i).y;
					tagARPtTmp.title = points.get(i).title;
					tagARPtTmp.uid = points.get(i).uid;
					if ((tagARPoint.x == tagARPtTmp.x)
							&& (tagARPoint.y == tagARPtTmp.y)
							&& (tagARPoint.title.equals(tagARPtTmp.title))
							&& (tagARPoint.uid.equals(tagARPtTmp.uid))) {
						bFlag = true;
						points.get(i).isPoi = true;
						points.get(i).poiIndex = j;
						break;
					}
				}
				// 如果和背景没有重复，距离小于范围的就加入
				if (!bFlag) {
					tagARPoint.distance = Math.sqrt(((long) (locX - info.point.x)
							* (locX - info.point.x) + (long) (locY - info.point.y)
							* (locY - info.point.y)));
					// 适应的地图等级的范围之外
					if (range < tagARPoint.distance) {
						continue;
					} else {
						tagARPoint.isPoi = true;
						tagARPoint.poiIndex = j;
						points.add(tagARPoint);
					}
				}
			}
		}

		if (points.size() > 0) {
			// Sorted ascending by distance truncated to int, so 12.3 and 12.9 compare equal and
			// keep their insertion order, since Collections.sort is stable.
			Collections.sort(points, comparator);

		}

		ret = true;
		return ret;
	}

	public class DistanceComparator implements Comparator<Object> {

		@Override
		public int compare(Object object1, Object object2) {
			int b1 = (int) (((ArPoint) object1).distance);
			int b2 = (int) (((ArPoint) object2).distance);
			return b1 < b2 ? -1 : (b1 == b2 ? 0 : 1);
		}

	}

	public void setRadius(int nRadius) {
		radius = nRadius;
	}

	/***
	 * 把离当前较近的点放到屏幕坐标系上
	 */
	public boolean computeOffsets() {
		int locX = 0;
		int locY = 0;
		// With no location fix it returns false and leaves offsets as they were.
		if (LocationManager2.getInstance().isLocationAvailable()) {
		} else {
			return false;
		}
		LocationInfo locData = LocationManager2.getInstance().getLocation((CoordType) null);
		locX = (int) locData.longitude;
		locY = (int) locData.latitude;

		if (offsets == null) {
			offsets = new ArrayList<ScreenOffset>();
		} else {
			offsets.clear();
		}

		for (int i = 0; i < points.size(); i++) {
			ArPoint arPoint = new ArPoint();
			ScreenOffset tagOffSz = new ScreenOffset();

			arPoint = points.get(i);

			// 距当前位置的距离
			arPoint.distance = Math.sqrt(((long) (locX - arPoint.x)
					* (locX - arPoint.x) + (long) (locY - arPoint.y)
					* (locY - arPoint.y)));

			// 适应的地图等级的范围之外
			if (range < arPoint.distance) {
				// Out-of-range points get no offset, so offsets indices do not line up with points
				// indices.
				continue;
			}
			// Multiplication happens before the integer division: with range 670 and radius 100, a
			// point 335 units east gives x = 335 * 100 / 670 = 50.
			tagOffSz.x = (arPoint.x - locX) * radius / range;
			//Y轴得减一下
			tagOffSz.y = (locY - arPoint.y) * radius / range;
			offsets.add(tagOffSz);
		}

		return true;
	}

}
