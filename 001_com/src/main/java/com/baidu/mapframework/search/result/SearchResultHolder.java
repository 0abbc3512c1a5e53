/*
 * Receives search results from SearchManager as JSON strings through SearchParamSink callbacks and
 * parses each into a result object. It keeps both the raw string and the object in parallel arrays
 * indexed by result type. After every callback it marks itself changed and notifies its Observers
 * with that index, or with 0 after an error report, and observers then fetch the data via
 * getResultString or getResultObject. A single instance is built on demand, registers itself with
 * SearchRequestManager, and is discarded by release().
 */
package com.baidu.mapframework.search.result;

import com.baidu.mapframework.query.SearchRequestManager;
import com.baidu.platform.comapi.parser.AddressComponents;
import com.baidu.platform.comapi.parser.BusResult;
import com.baidu.platform.comapi.parser.BusRouteInfo;
import com.baidu.platform.comapi.parser.CityInfo;
import com.baidu.platform.comapi.parser.CityResult;
import com.baidu.platform.comapi.parser.JsonResultParser;
import com.baidu.platform.comapi.parser.MapLocation;
import com.baidu.platform.comapi.parser.NameTag;
import com.baidu.platform.comapi.parser.PlaceResult;
import com.baidu.platform.comapi.parser.PoiItem;
import com.baidu.platform.comapi.parser.RouteSegment;
import com.baidu.platform.comapi.parser.SearchParamSink;
import com.baidu.platform.comapi.parser.SearchResponse;
import com.baidu.platform.comapi.parser.SuggestParam;
import com.baidu.platform.comapi.parser.TransitDetail;

import java.util.Observable;

/**
 * 检索结果通过回调返回，处理后的结果由Observable传送到上层。
 */
public class SearchResultHolder extends Observable implements SearchParamSink {

	private static SearchResultHolder instance = null;

	/**
	 * Slots are indexed by result type. A slot keeps its last successful value until it is
	 * overwritten, because a failed parse leaves it alone.
	 */
	private String[] resultStrings = null;

	private Object[] resultObjects = null;

	private int lastSearchType = 0;

	/**
	 * Set by setPageRange; it stays 0 until the first report.
	 */
	private int lastError = 0;
	/**
	 * 构造方法
	 */
	private SearchResultHolder() {
		// Both arrays have 32 slots. The callbacks write slots 1 to 15 and 17, and any index
		// beyond 31 throws ArrayIndexOutOfBoundsException.
		resultStrings = new String[32];
		resultObjects = new Object[32];
		// Registering in the constructor means results reach this holder only after it has been
		// built.
		SearchRequestManager.getInstance().addResultListener(this);
	}

	/**
	 * 单例方式得到SearchResultHolder实例
	 * 
	 * @return SearchResultHolder
	 */
	static SearchResultHolder getInstance() {
		if (instance == null) {
			instance = new SearchResultHolder();
		}
		return instance;
	}

	/**
	 * 释放
	 */
	void release() {
		// Clearing the static reference makes the next getInstance build a fresh holder with empty
		// slots, which registers again. This instance's observers are removed, so none of them
		// hears from it again.
		instance = null;
		deleteObservers();
		SearchRequestManager.getInstance().release();
	}

	/**
	 * 取得某一种检索结果的字符串
	 * 
	 * @param type
	 *            type表示SearchType
	 * @return String
	 */
	String getResultString(int type) {
		// type must be 0..31; an unset slot returns null.
		return resultStrings[type];
	}

	/**
	 * 设置某一种检索结果的字符串
	 * 
	 * @param type
	 * @param searchResult
	 */
	void setResultString(int type, String searchResult) {
		resultStrings[type] = searchResult;
	}

	/**
	 * 给检索的结果对象赋值
	 * 
	 * @see #getResultObject(int)
	 * @param type
	 * @param object
	 */
	void setResultObject(int type, Object object) {
		resultObjects[type] = object;
	}

	/**
	 * 取得检索请求的结果对象
	 * 
	 * @see #setResultObject(int, Object)
	 * @param type
	 *            type表示SearchType
	 * @return Object
	 */
	Object getResultObject(int type) {
		return resultObjects[type];
	}

	/**
	 * 某一种检索请求如果在处理过程中发生错误，则该错误标记被置位，并且可以通过这个接口取得错误标志
	 * 
	 * @return int
	 */
	int getLastError() {
		return lastError;
	}

	/**
	 * 取得最后一次检索类型
	 * 
	 * @return int
	 */
	int getLastSearchType() {
		return lastSearchType;
	}

	/**
	 * 获取文本查询结果
	 */
	@Override
	public void setQuery(String result) {
		// Parses into a new PlaceResult, and both slot 1 entries are replaced only on success. On
		// failure observers are still notified with 1, but they read the previous result or null.
		PlaceResult poiResult = new PlaceResult();
		boolean ok = JsonResultParser.parsePoiSearch(result, poiResult);
		if (ok) {
			resultStrings[1] = result;
			resultObjects[1] = poiResult;
			
		}
		// setChanged is required because Observable.notifyObservers does nothing unless the
		// changed flag is set; the flag is cleared after notifying.
		setChanged();
		notifyObservers(1);
	}
	/**
	 *获取城市列表
	 */
	@Override
	public void setRegion(String result) {
		CityResult cityListResult = new CityResult();
		boolean ok = JsonResultParser.parseCityList(result, cityListResult);
		if (ok) {
			resultStrings[2] = result;
			resultObjects[2] = cityListResult;
			
		}
		setChanged();
		notifyObservers(2);
	}

	@Override
	public void setCategory(String result) {
		BusRouteInfo addressListResult = new BusRouteInfo();
		boolean ok = JsonResultParser.parseRouteSuggest(result, addressListResult);
		if (ok) {
			resultStrings[3] = result;
			resultObjects[3] = addressListResult;
			
		}
		setChanged();
		notifyObservers(3);
	}

	@Override
	public void setFilter(String result) {
		MapLocation queryResult = new MapLocation();
		boolean ok = JsonResultParser.parseLocationResult(result, queryResult);
		if (ok) {
			resultStrings[4] = result;
			resultObjects[4] = queryResult;
			
		}
		setChanged();
		notifyObservers(4);
	}

	@Override
	public void setSort(String result) {
		CityInfo cityInfo = new CityInfo();
		boolean ok = JsonResultParser.parseCityResult(result, cityInfo);
		if(ok){
			resultStrings[5] = result;
			resultObjects[5] = cityInfo;
		}
		setChanged();
		notifyObservers(5);
	}

	@Override
	public void setTag(String result) {
		BusResult poiDetail = new BusResult();
		boolean ok = JsonResultParser.parseBusDetail(result, poiDetail);
		if (ok) {
			resultObjects[6] = poiDetail;
			resultStrings[6] = result;
			}
		setChanged();
		notifyObservers(6);
	}
	/**
	 *获取分享url
	 */
	@Override
	public void setSource(String result) {
		NameTag shareUrlResult = new NameTag();
		boolean ok = JsonResultParser.parseUrlResult(result, shareUrlResult);
		if (ok) {
			resultStrings[7] = result;
			resultObjects[7] = shareUrlResult;
		}
		setChanged();
		notifyObservers(7);
	}

	@Override
	public void setLanguage(String result) {
		// Language, scope and keyword results (slots 8, 9 and 10) are stored raw. No parser runs
		// and no object is kept, so getResultObject returns null for them unless setResultObject
		// filled them.
		resultStrings[8] = result;
		setChanged();
		notifyObservers(8);
	}

	@Override
	public void setScope(String result) {
		resultStrings[9] = result;
		setChanged();
		notifyObservers(9);
	}

	@Override
	public void setKeyword(String result) {
		resultStrings[10] = result;
		setChanged();
		notifyObservers(10);
	}

	@Override
	public void setFormat(String result) {
		RouteSegment addrResult = new RouteSegment();
		boolean ok = JsonResultParser.parseReverseGeoCode(result, addrResult);
		if (ok) {
			resultStrings[11] = result;
			resultObjects[11] = addrResult;
		}
		setChanged();
		notifyObservers(11);
	}

	@Override
	public void setSite(String result) {
		TransitDetail busDetail = new TransitDetail();
		boolean ok = JsonResultParser.parseBusLineResult(result, busDetail);
		if (ok) {
			resultStrings[12] = result;
			resultObjects[12] = busDetail;
		}
		setChanged();
		notifyObservers(12);
	}

	@Override
	public void setDomain(String result) {
		AddressComponents sug = new AddressComponents();
		boolean ok = JsonResultParser.parseSuggestion(result, sug);
		if (ok) {
			resultStrings[13] = result;
			resultObjects[13] = sug;
		}
		setChanged();
		notifyObservers(13);
	}

	@Override
	public void setPath(String result) {
		PoiItem rgcDetailrst = new PoiItem();
		boolean ok = JsonResultParser.parsePlaceResult(result, rgcDetailrst);
		if (ok) {
			resultStrings[14] = result;
			resultObjects[14] = rgcDetailrst;
		}
		setChanged();
		notifyObservers(14);
	}

	@Override
	public void setExtra(String result) {
		SearchResponse poibkgRst = new SearchResponse();
		boolean ok = JsonResultParser.parseBlockSearch(result, poibkgRst);
		if (ok) {
			resultStrings[15] = result;
			resultObjects[15] = poibkgRst;
		}
		setChanged();
		notifyObservers(15);
	}
	/**
	 * 回调函数，保存错误代码和最后一次检索类型
	 * 
	 * @param searchType
	 * @param iError
	 */
	@Override
	public void setPageRange(int searchType, int iError) {
		// Error and type are stored before notifying. Observers receive 0, not the searchType, so
		// they must read getLastSearchType and getLastError to learn which search failed and why.
		lastSearchType = searchType;
		lastError = iError;
		setChanged();
		notifyObservers(0);
	}

	@Override
	public void setToken(String result) {
		SuggestParam clientResult = new SuggestParam();
		boolean ok = JsonResultParser.parseContentList(result, clientResult);
		if (ok) {
			// This callback writes slot 17, leaving slot 16 untouched.
			resultStrings[17] = result;
			resultObjects[17] = clientResult;
		}
		setChanged();
		notifyObservers(17);
	}
	/**
	 * 根据错误码获取错误信息
	 * 
	 * @param error
	 * @return String
	 */
	public String getErrorMessage(int error) {
		// Maps an error code to a fixed Chinese message. Codes 3, 101 and 102 share the
		// network-data-error text, and any unlisted code, such as 7 or 0, falls to the default
		// undefined-error text.
		String s1="";
		switch (error) {
		case 1:
			s1= "用户请求取消";
			break;
		case 11:
			s1= "未搜索到结果";
			break;
		case 404:
			s1= "网络错误404";
			break;
		case 14:
			s1= "起点终点太近，请选择步行方案";
			break;
		case 8:
			s1= "网络暂时无法连接，请稍后重试";
			break;
		case 2:
			s1= "网络未连接，请检查网络设置后重试";
			break;
		case 13:
			s1= "抱歉,暂不支持跨城市公交查询";
			break;
		case 3:
		case 101:
		case 102:
			s1= "网络数据错误";
			break;
		case 12:
			s1= "不支持公交";
			break;
		default:
			s1= "未定义错误";
			break;
		}
		return s1;
	}
}
