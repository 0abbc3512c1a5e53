/*
 * Builds HTTP requests for the picture-upload API on top of HttpRequestTask. Callers fill URL
 * parameters, request parameters, post parameters and file bodies, and the overridden hooks
 * onPrepare and createRequest turn them into an Apache HttpClient request. URL parameters are
 * URL-encoded on entry and appended by buildUrl. Request parameters are serialized to JSON,
 * URL-encoded and sent as one post field named request. Post parameters and file bodies make up
 * the POST body, and a GET sends only the URL. Subclass constructors read the static baseUrl, so
 * setEnvironment must run before requests are built. Listeners must be registered through
 * addListener2.
 */
package com.baidu.components.uploadpic.api;

import com.baidu.components.platform.manager.util.Logger;
import com.baidu.components.uploadpic.util.CommonUtils;
import com.baidu.components.uploadpic.util.DebugLog;
import com.baidu.components.uploadpic.util.HashUtil;
import com.baidu.components.uploadpic.util.UploadConfig;
import com.baidu.components.uploadpic.util.UrlParams;
import com.baidu.net.HttpListener;
import com.baidu.net.HttpRequestTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicNameValuePair;

public class ApiRequest extends HttpRequestTask implements ApiRequestSink {

	private static final String GBK_CHARSET = "GBK";
	private static final String UTF8_CHARSET = "UTF-8";
	private static final String LOG_TAG = "BaseAction";
	

	public enum Environment2 {RD, QA, QA_SANDBOX, ONLINE}

	/**
	 * Static, so one choice applies to every request in the process.
	 */
	protected static Environment2 currentEnvironment;
	
	
	protected final static String FROM_TYPE_VALUE = "1";

	/**
	 * 切换正式、测试环境
	 */
	public static void setEnvironment(Environment2 en) {
		currentEnvironment = en;
		
		// Changes baseUrl only for requests constructed afterwards, because subclasses copy
		// baseUrl into their url inside their constructors.
		switch (currentEnvironment) {
		case RD:
			baseUrl = rdUrl;
			break;

		case QA:
			baseUrl = qaUrl;
			break;
			
		case QA_SANDBOX:
			baseUrl = sandboxUrl;
			break;

		case ONLINE:
			baseUrl = onlineUrl;
			break;

		default:
			baseUrl = onlineUrl;
			break;
		}
	}
	
	/**
	 * rd env
	 */
	protected final static String rdUrl = "http://rd-test.example:8888";
	/**
	 * internal qa env
	 */
	protected final static String qaUrl = "http://203.0.113.10:8080/";
	/**
	 * internal qa env 22
	 */
	protected final static String sandboxUrl = "http://10.81.22.33:8053/";

	/**
	 * outer online env
	 */
	protected final static String onlineUrl = "https://api.service.example/";
	/**
	 * Stays on the online base until setEnvironment picks another.
	 */
	protected static String baseUrl = onlineUrl;
	
	
	
	/**
	 * Serialized with CommonUtils.toJson and sent as a single URL-encoded field named request, and
	 * only for POST.
	 */
	protected HashMap<String, String> requestParams = new HashMap<String, String>();// request：{...}
	protected HashMap<String, String> extraParams = new HashMap<String, String>(); // 与urlParams不同
	/**
	 * Values here are already URL-encoded when they go through putUrlParam, so buildUrl does not
	 * encode them again.
	 */
	public HashMap<String, String> urlParams = new HashMap<String, String>();
	/**
	 * Values are stored raw; the form or multipart entity built in createRequest encodes them.
	 */
	public HashMap<String, String> postParams = new HashMap<String, String>();
	protected String url = "";
	/**
	 * 页面的名称
	 */
	public String pageName;
	
	private String charsetName = UTF8_CHARSET;
	/**
	 * Zero or a negative value turns caching off, as isCacheEnabled tests for a value above 0.
	 */
	private int cacheMinutes = 0; // 缓存分钟数

	/**
	 * createRequest handles only the exact values "get" and "post".
	 */
	private String httpMethod = "get"; //默认get
	/**
	 * Set by setBduss and read by onPrepare to decide whether to install the bduss cookie.
	 */
	private boolean hasBduss = false;

	public final static String USE_BADGE = "use_badge";
	public final static String STAT = "stat";
	public final static String NETWORK_TIME = "network_time";
	public final static String PAGE_TIME = "page_time";
	public final static String PASSPORT_ERR_COLLECT = "passport_err_collect";
	public final static String MAP_API = "mapapi";
	public final static String SEND_COUPON = "sendCoupon";
	public final static String XDA_DID = "xda_did";
	public final static String APPLY_REG_CODE = "applyregcode";
	public final static String REG_DATA_CHECK = "regdatacheck";
	public final static String PHONE_REG_VERIFY = "phoneregverify";
	public final static String PASSPORT_LOGIN = "passport_login";
	public final static String STATISTICS = "statistics";
	public final static String MODIFY_INFORMATION = "modify_infomation";
	public final static String EFFECTIVE_USERNAME = "effective_username";
	public final static String GET_USER_INFORMATION = "get_user_information";
	public final static String SEND_CODE="sendCode";
	public final static String SHOP_SUGGESTION="shop_suggestion";
	public final static String AREA_SUGGESTION="area_suggestion";
	public final static String GET_COUPON_LIST = "get_coupon_list";
	public final static String NEW_COUPON_INFO = "new_coupon_info";
	public final static String GET_COMMODITY_DETAIL = "get_commodity_detail";
	public final static String GET_NEARBY_COUPON_COUNT = "get_nearby_coupon_count";
	public final static String CHAIN_COUPON_LIST = "chain_coupon_list";
	public final static String GET_BRAND_LIST = "get_brand_list";
	public final static String STATISTICS_2_3_1 = "statistics_2_3_1";
	public final static String TASK_DETAIL_BUTTON = "task_detial_button";
	public final static String SET_SNS = "set_sns";
	public final static String CITY_CHANGE = "CityChange";
	public final static String FEEDBACK = "Feedback";
	public final static String ALL_DISTRICT_PAGE = "get_all_district_page";


	public static String SHOP_NAME_SUGGESTION_PAGE = "shop_name_suggestion";
	public static String TAKE_PHOTO_SELECT_COMMODITY_PAGE = "take_photo_select_commodity_page";
	public static String TAKE_PHOTO_SELECT_COMMODITY_PAGE_FOR_SHOP = "take_photo_select_commodity_page_for_shop";
	public static String ACTIVE = "active";
	public static String VOTE = "vote";
	public static String BADGE_DETAIL_PAGE = "badge_detail_page";
	public static String SET_SNS_PAGE = "set_sns_page";
	public static String GET_USER_ID = "get_user_id";
	public static String VERSION = "version";
	public static String ADD_SHOP = "add_shop";

	/**
	 * Created lazily by addFileBody; a non-empty map switches createRequest to a multipart body.
	 */
	private HashMap<String, FileBody> fileBodies;

	private Long timestamp;

	public static final String[] commodityPaths =  new String[]{"openApiCommodity","v1/Commodity/"};



	/**
	 * Splits the query off fullUrl. For example, "shop?a=1&b=x=y&c" gives url "shop" and urlParams
	 * {a=1}: "b=x=y" splits into three parts and "c" has no '=', so both are dropped. Kept values
	 * are stored as given, without encoding.
	 */
	public ApiRequest(String fullUrl, String pageName) {
		// 解析url参数
		String pathUrl = fullUrl;
		if (fullUrl.indexOf('?') != -1) {
			pathUrl = fullUrl.substring(0, fullUrl.indexOf('?'));

			String paramUrl = fullUrl.substring(fullUrl.indexOf('?') + 1, fullUrl.length());
			if (paramUrl.length() > 0 && paramUrl.indexOf('=') != -1) {
				String[] nameAndValues = paramUrl.split("&");
				for (int i = 0; i < nameAndValues.length; i++) {
					if (nameAndValues[i].indexOf("=") != -1) {
						String[] t = nameAndValues[i].split("=");
						if (t.length == 2) {
							urlParams.put(t[0], t[1]);
						}
					}
				}
			}
		}
		this.url = pathUrl;

		this.pageName = pageName;

		requestParams.clear();
	}


	/**
	 * Makes a POST request whose url is plain concatenation, with no query parsing.
	 */
	public ApiRequest(String baseUrl,String getKey, String pageName) {
		this.httpMethod = "post";
		this.url = baseUrl+getKey;
		this.pageName = pageName;
	}

	protected void addFromType() {
		requestParams.put("fromType", FROM_TYPE_VALUE);
	}

	@Override
	public void setFieldsJson(String fields) {
		try {
			// Encodes and writes directly, bypassing putUrlParam's empty-value handling.
			urlParams.put("fields", URLEncoder.encode(fields, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 放到request中
	 */
	@Override
	public void putRequestParam(String k, String v) {
		// Null or empty values become "" and null keys are ignored. There is no per-value encoding
		// here, because the whole JSON is encoded later.
		if (CommonUtils.isEmpty(v)) {
			v = "";
		}

		if (k != null) {
			requestParams.put(k, v);
		}
	}

	protected final void addClientVersion() {
		// Goes into the request JSON; addUrlClientVersion puts the same version in the query
		// string instead.
		putRequestParam("clientVersion", "3.0.0");
	}

	protected final void addUrlClientVersion() {
		// Stored without going through putUrlParam, so no encoding is applied.
		urlParams.put("clientVersion", "3.0.0");
	}


	public boolean isUpload() {
		// Overridden to return true by the upload-related subclasses.
		return false;
	}


	public void recordTimestamp() {
		timestamp = System.currentTimeMillis();
	}

	public Long getTimestamp() {
		return timestamp;
	}

	public int getCacheMinutes() {
		return cacheMinutes;
	}

	public ApiRequest setCacheMinutes(int cacheMinutes) {
		this.cacheMinutes = cacheMinutes;

		// Returns this so calls can be chained.
		return this;
	}

	public boolean isCacheEnabled() {
		return cacheMinutes > 0;
	}

	public boolean isSpecialUrl() {
		// Tests the stored url field, not the URL that buildUrl produces with its parameters.
		if(url.contains(UploadConfig.sapiUrl)){
			return true;
		}
		return false;
	}
	
	@Override
	public void addFileBody(String name, FileBody body) {
		// Attaching a file forces POST, since a GET carries no body.
		this.httpMethod = "post";
		if(fileBodies == null){
			fileBodies = new HashMap<String, FileBody>();
		}
		if(!CommonUtils.isEmpty(name)){
			fileBodies.put(name, body);
		}else{
			DebugLog.error(LOG_TAG, "addFileBody err");
		}
	}

	public void setBduss(String bduss) {
		// Besides the query parameter, this makes onPrepare send the same value as a cookie.
		hasBduss = true;
		putUrlParam("bduss", bduss);
	}

	/**
	 * 查询起始下标
	 */
	public void setStartIndex(int si) {
		putUrlParam("startIndex", String.valueOf(si));
	}

	/**
	 * 最大返回条数
	 */
	public void setMaxResults(int mr) {
		putUrlParam("maxResults", String.valueOf(mr));
	}

	public boolean isGet() {
		// Uses endsWith, so any method string ending in "get" counts, though createRequest
		// compares exactly.
		return httpMethod.endsWith("get");
	}

	public boolean isPost() {
		return httpMethod.endsWith("post");
	}

	@Override
	public synchronized boolean addListener(HttpListener listener) {
		// Blocks the inherited method, so every listener must go through addListener2.
		throw new UnsupportedOperationException();
	}

	@Override
	public synchronized boolean addListener2(HttpListener listener) {
		return super.addListener(listener);
	}

	/**
	 * 组装url
	 *
	 * @return
	 */
	public String buildUrl() {
		// Copies the map so that CommonUtils.buildQuery works on a separate map. The flag tells it
		// whether url already holds a '?', for example after appendUrlParam.
		HashMap<String, String> params = new HashMap<String, String>();
		params.putAll(urlParams);

		return url + CommonUtils.buildQuery(params, url.indexOf("?") != -1);
	}

	public String urlEncode(String URL) {
		String encodeURL = URL;
		try {
			// This is form-style encoding: "a b" becomes "a+b". If the encoding fails, the input
			// is returned unchanged.
			encodeURL = URLEncoder.encode(URL, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return encodeURL;
	}

	/**
	 * 所有参数
	 *
	 * @return
	 */
	public HashMap<String, String> getAllParams() {
		// Merges in this order: parameters parsed from url, then urlParams, then the encoded
		// request JSON, then postParams. On a duplicate key the later source wins, so postParams
		// override the rest.
		HashMap<String, String> params = new HashMap<String, String>();

		HashMap<String, String> urlMap = UrlParams.parseUrlParams(url);
		if (urlMap != null) {
			params.putAll(urlMap);
		}
		params.putAll(urlParams);

		if (!requestParams.isEmpty()) {
			String requestInfo = CommonUtils.toJson(requestParams);
			requestInfo = urlEncode(requestInfo);
			HashMap<String, String> requestMap = new HashMap<String, String>();
			requestMap.put("request", requestInfo);
			params.putAll(requestMap);
		}

		params.putAll(postParams);

		return params;
	}

	public String getUrl() {
		return url;
	}

	public String getCleanUrl() {
		// For example, "p?a=1&click=42&source=web" becomes "p?a=1". Each pattern needs a leading
		// '&', so a matching parameter right after '?' is kept.
		return buildUrl().replaceAll("&click=\\d*", "")
				.replaceAll("&source=[a-z]*", "")
				.replaceAll("&xda_(\\w*)=[a-z]*", "");
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPageName() {
		return pageName;
	}

	public void setPageName(String action_activity_name) {
		this.pageName = action_activity_name;
	}

	@Override
	public List<HttpListener> getListeners() {
		return listeners;
	}

	/**
	 * 放到urlParams
	 * @param k
	 * @param v
	 */
	@Override
	public void putUrlParam(String k, String v) {
		// Encoded at insert time, so callers pass raw text; a value that is already encoded would
		// be encoded twice.
		if (CommonUtils.isEmpty(v)) {
			v = "";
		}
		v = urlEncode(v);

		if (k != null) {
			urlParams.put(k, v);
		}
	}

	@Override
	public void putPostParam(String k, String v) {
		// Kept raw, because the body entity encodes it.
		if (CommonUtils.isEmpty(v)) {
			v = "";
		}

		if (k != null) {
			postParams.put(k, v);
		}
	}

	/**
	 * Edits the url string itself rather than urlParams, so removeUrlParam cannot undo it. It does
	 * nothing while url is empty.
	 */
	public void appendUrlParam(String k, String v) {
		if (CommonUtils.isEmpty(v)) {
			v = "";
		}
		v = urlEncode(v);

		if (k != null) {
			if (!CommonUtils.isEmpty(url)) {
				if (url.indexOf("?") == -1) {
					url = url + "?" + k + "=" + v;
				} else {
					url = url + "&" + k + "=" + v;
				}
			}
		}
	}

	public void removeUrlParam(String k) {
		// Touches only urlParams; parameters already written into url need removeParams.
		if (urlParams.containsKey(k)) {
			urlParams.remove(k);
		}
	}

	/**
	 * Strips named parameters from the url string. For example, url "p?a=1&b=2&c=3" with {"a","c"}
	 * becomes "p?b=2&" after the first replace, and the trailing '&' is then trimmed, giving
	 * "p?b=2". The names are used in the pattern as they are.
	 */
	public void removeParams(String[] params) {
		final StringBuffer ps = new StringBuffer();
		ps.append("(");
		for (int i = 0; i < params.length; i++) {
			ps.append(params[i]).append("|");
		}
		ps.deleteCharAt(ps.length() - 1);
		ps.append(")");

		final String reg = "(?<=[\\?&])" + ps.toString() + "=[^&]*&?";
		url = url.replaceAll(reg, "");
		url = url.replaceAll("(\\?|&+)$", "");
	}

	public void useGbk() {
		// The charset applies to the form entity and the multipart string parts; URL and JSON
		// encoding stay UTF-8.
		this.charsetName = GBK_CHARSET;
	}

	public void useUtf8() {
		this.charsetName = UTF8_CHARSET;
	}

	public String getHttpMethod() {
		return httpMethod;
	}

	private void setHttpMethod(String actionHttpType) {
		this.httpMethod = actionHttpType;
	}

	public void usePost() {
		setHttpMethod("post");
	}

	public void useGet() {
		setHttpMethod("get");
	}
	public void usePut(){
		// The HTTP method is not changed. reMethod is only added to the request JSON, which is
		// sent only with a POST.
		putRequestParam("reMethod", "PUT");
	}
	
	public void useDelete(){
		putRequestParam("reMethod", "DELETE");
	}

	public String sign(HashMap<String, String> urlParams, String sign_key) {
		// Sorts the keys, joins them as key=encoded value followed by '&', appends sign_key and
		// hashes the result. For example, {b=2, a="x y"} with key K hashes "a=x+y&b=2&sign_key=K".
		Iterator<String> it = urlParams.keySet().iterator();

		ArrayList<String> keys = new ArrayList<String>();

		while (it.hasNext()) {
			keys.add(it.next());
		}
		Collections.sort(keys);

		StringBuffer sb = new StringBuffer();
		for (String string : keys) {
			sb.append(string);
			sb.append("=");
			try {
				String item = URLEncoder.encode(urlParams.get(string), "UTF-8");
				sb.append(item);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			sb.append("&");
		}
		sb.append("sign_key=" + sign_key);

		String s = HashUtil.hash(sb.toString());
		return s;
	}

	@Override
	public HttpUriRequest createRequest() {
		HttpUriRequest huq = null;
		// Both methods use buildUrl, so URL parameters always go in the query string.
		String ActionUrl = buildUrl();

		if (httpMethod.equals("get")) {
			// A GET sends no request, post or file parameters.
			huq = new HttpGet(ActionUrl); 
			huq.addHeader("Accept-Encoding", "gzip,deflate");
		} else if (httpMethod.equals("post")) {// post
			// The request field is written into postParams, so it stays after this call; a rebuild
			// overwrites the same key.
			if (!requestParams.isEmpty()) {
				String requestInfo = CommonUtils.toJson(requestParams);
				requestInfo = urlEncode(requestInfo);
				putPostParam("request", requestInfo);
			}
		
			ArrayList<NameValuePair> paramList = new ArrayList<NameValuePair>();
			
			Iterator<String> itTemp = postParams.keySet().iterator();
			while (itTemp.hasNext()) {
				String key = itTemp.next();
				paramList.add(new BasicNameValuePair(key, postParams.get(key)));
				Logger.logMessage("post: " + key + "=" + postParams.get(key));
			} 

			huq = new HttpPost(ActionUrl);
			huq.addHeader("Accept-Encoding", "gzip,deflate");

			try {
				// With files, every form field becomes a multipart string part in charsetName,
				// followed by each file part.
				if ( fileBodies != null && fileBodies.size() > 0) {
					MultipartEntity  mulEntity =  new MultipartEntity();
					for(NameValuePair nameValuePair : paramList){
						Charset myCharSet = Charset.forName(charsetName);
						mulEntity.addPart(nameValuePair.getName(), new StringBody(nameValuePair.getValue(), myCharSet));
					}
					Iterator<String> it = fileBodies.keySet().iterator();
		            while (it.hasNext()) {
						String key = it.next();
		            	mulEntity.addPart(key, fileBodies.get(key));
		            	
					}
		            ((HttpPost) huq).setEntity(mulEntity);
				}else{
					// Without files, the form is url-encoded in charsetName.
					UrlEncodedFormEntity entity = new UrlEncodedFormEntity(paramList, charsetName);
					((HttpPost) huq).setEntity(entity);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		return huq;
	}

	@Override
	public void onPrepare(AbstractHttpClient httpClient) {
		super.onPrepare(httpClient);
		// Runs after the superclass setup, so the cookie store set here replaces the client's
		// existing store.
		if (hasBduss) {
			CookieStore cookieStore = new BasicCookieStore();
			// Reads the value from urlParams, so the cookie carries the URL-encoded form that
			// putUrlParam stored.
			BasicClientCookie cookie = new BasicClientCookie("bduss", urlParams.get("bduss"));
			cookie.setVersion(0);
			cookie.setDomain("service.example");
			cookie.setPath("/");
			cookieStore.addCookie(cookie);
			httpClient.setCookieStore(cookieStore);
		}
	}
}
