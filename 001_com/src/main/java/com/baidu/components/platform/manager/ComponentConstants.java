/*
 * Shared constants for the component platform: launch-bundle keys, fixed names, two executors, the
 * component directory and nested groups of keys. It also holds QueryHolder, a small static store.
 * ComponentManager implements this interface, so it uses these names unqualified. Nested classes
 * of an interface are implicitly public and static, so those declared without public are still
 * public. Interface fields are static final, and the non-constant ones, such as the executors and
 * directory, are created once when the interface is first initialized.
 */
package com.baidu.components.platform.manager;

import android.util.SparseArray;

import com.baidu.baidumaps.BaiduMapApplication;
import com.baidu.components.platform.api.ServiceConstants;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public interface ComponentConstants extends ServiceConstants {

	public final static boolean DEBUG_FLAG = false;

	/**
	 * In ComponentManager launch bundles this key holds the component's raw data string.
	 */
	public final static String COM_DATA_KEY = "com_data";
	public final static String COM_ID_KEY = "com_id";
	/**
	 * Holds the entry, a page alias such as "list" or a class name, that ComponentManager passes
	 * to the launched component.
	 */
	public final static String COM_ENTRY_PATH_KEY = "com_entry_path";
	public final static String COM_PARAM_KEY = "com_param";
	public final static String COM_URL_KEY = "com_url";
	public final static String COM_TAG_KEY = "com_tag";
	public final static String SEARCH_RESULT_KEY = "searchResult";

	public final static String NATIVE_TYPE = "native";
	public final static String WEBVIEW_TYPE = "webview";
	public static final boolean ENABLE_FLAG = false;
	public static final String SHOW_TEMPLATE_ACTION = "showTemplate";
	public static final String GET_COM_INFO_ACTION = "getComInfo";
	public static final String INSTANCE_KEY = "Instance";
	public static final int MAX_RETRY_COUNT = 5;

	public final static String COMPONENT_PREFIX = "component_platform_";
	/**
	 * Shared by the whole process: the fixed pool runs at most three tasks at once and queues the
	 * rest, while the single executor runs tasks one at a time in submit order.
	 */
	public final static Executor THREAD_POOL = Executors.newFixedThreadPool(3);
	public final static Executor SINGLE_THREAD_EXECUTOR = Executors
			.newSingleThreadExecutor();
	/**
	 * BaiduMapApplication.getInstance() must return a non-null instance when this interface is
	 * first initialized. The path ends with a separator so file names can be appended directly,
	 * giving "<filesDir>/baidumap.platform.compontents/<name>".
	 */
	public final static String COMPONENT_DIR = BaiduMapApplication
			.getInstance().getFilesDir().getPath()
			+ File.separator
			+ "baidumap.platform.compontents"
			+ File.separator;

	/**
	 * Key names for statistics values.
	 */
	public static final class StatKeys {
		public static final String STAT = "stat";
		public static final String STAT_RESULT = "stat_result";
		public static final String IS_NEARBY_SEARCH = "isNearbySearch";
		public static final String IS_USER_LOCATION = "isUserLocation";
		public static final String IS_NEARBY = "isNearby";
	}

	/**
	 * Category name strings.
	 */
	static final class CategoryTypes {
		public static final String SCENERY = "scenery";
		public static final String TAXI = "taxi";
		public static final String SIMPLE = "simple";
	}

	static final class SceneryComponent {
		public static final String COMPONENT_ID = "map.common.baidu.scenery";
		public static final String COMPONENT_CODE = "101";
	}

	/**
	 * Page aliases: ComponentManager maps the POI list and detail page classes to LIST and DETAIL
	 * and uses DEFAULT as the entry when no specific page is given.
	 */
	public static final class PageTypes {
		/**
		 * currently supported page types
		 */
		public static final String LIST = "list";
		public static final String DETAIL = "detail";
		public static final String DEFAULT = "default";
	}

	/**
	 * Keys for result data, all with the "ResultKey." prefix; REMINDED marks a state rather than a
	 * result.
	 */
	public static final class ResultKeys {
		public static final String POI_LIST = "ResultKey.PoiList";
		public static final String CITY_LIST = "ResultKey.CityList";
		public static final String ADDR_LIST = "ResultKey.AddrList";
		public static final String SPECIAL_QUERY = "ResultKey.SpecialQuery";
		public static final String CITY_INFO = "ResultKey.CityInfo";
		public static final String POI_DETAIL = "ResultKey.PoiDetail";
		public static final String SHARE_URL = "ResultKey.ShareUrl";
		public static final String CAR_ROUTE = "ResultKey.CarRoute";
		public static final String FOOT_ROUTE = "ResultKey.FootRoute";
		public static final String BUS_ROUTE = "ResultKey.BusRoute";
		public static final String RE_GEOCODING = "ResultKey.ReGeocoding";
		public static final String BUS_DETAIL = "ResultKey.BusDetail";
		public static final String SUGGESTION = "ResultKey.Suggestion";
		public static final String POI_RGC_DETAIL = "ResultKey.PoiRGCDetail";
		public static final String POI_BKG = "ResultKey.PoiBKG";

		// state
		public static final String REMINDED = "ResultKey.Reminded";
	}

	/**
	 * Key names for entries of the component summary JSON, plus the components directory name and
	 * the path of the default summary file.
	 */
	public static final class ComponentSummaryKeys {
		public static final String COMPONENTS_DIR = "components";
		public static final String DEFAULT_SUMMARY_PATH = "components_plantform/default_component_summery.json";

		public static final String COMPONENT_JSON = "ComponentJson";
		public static final String ID = "id";
		public static final String MD5 = "md5";
		public static final String PATH = "path";
		public static final String INTERNALLY = "internally";
	}

	/**
	 * Key names for fields of a component's info.
	 */
	public static final class ComponentInfoKeys {
		public static final String SUPPORT_CITY = "supportCity";
		public static final String PACKAGE_NAME = "packageName";
		public static final String APK_FILE_NAME = "apkFileName";
		public static final String START_PAGE = "startPage";
		public static final String MGR_CLASS = "MgrClass";
	}

	/**
	 * Process-wide static state with no synchronization, so all callers share one query key and
	 * one data map. putData with a type that is already present replaces its value, getData for a
	 * type never put returns null, and the query key starts as an empty string.
	 */
	static final class QueryHolder {
		private static String queryKey = "";
		private static SparseArray<String> dataByType = new SparseArray<String>();

		public static void setQueryKey(String queryKey) {
			QueryHolder.queryKey = queryKey;
		}

		public static String getQueryKey() {
			return QueryHolder.queryKey;
		}

		public static void putData(int type, String data) {
			dataByType.put(type, data);
		}

		public static String getData(int type) {
			return dataByType.get(type);
		}
	}

	static final class RefreshKeys {
		public static final String REFRESH = "refresh";
	}

	/**
	 * Fixed message texts for the parameter, share, network and processing error cases.
	 */
	public static final class ErrorMessages {
		public static final String ERROR_PARAMS = "调用接口参数有误";
		public static final String ERROR_SHARE = "分享失败";
		public static final String ERROR_NETWORK = "网络未连接，检查网络后重试";
		public static final String ERROR_PROCESS = "处理失败";
	}

	/**
	 * Read by ComponentManager.launchOpenApi: comName picks the category through
	 * PageCategory.fromName, and param holds a JSON object whose values are read as ints.
	 */
	public static final class OpenApiKeys {
		public static String COM_NAME_KEY = "comName";
		public static String COM_VER_KEY = "comVer";
		public static String PARAM_KEY = "param";
	}

	public final static class PoiActions {
	    public final static String PAGE = "page";

	    public final static String COMMENT = "comment";
	    public final static String UPLOAD_PIC = "uploadpic";
	    public final static String CORRECT = "correct";
	    public final static String TEL = "tel";
	    
	    public final static String VIEW_MORE = "viewmore";
	    public final static String NEARBY = "nearby";
	    public final static String GROUPON = "groupon";
	    public final static String SALE = "sale";
	    public final static String SHARE = "share";
	    public final static String STREETSCAPE = "streetscape";
	  }
	  
	public static final class UpdateUrls {
		public static final String DEV_UPDATE_URL = "http://203.0.113.10:8000/dl/public/s/UpdateInfo.php";
		public static final String UPDATE_URL = "http://client.maps.example/imap/dl/s/UpdateInfo.php";
	}

	public static final class NearbyTypes {
		public static final String TYPE_ONE = "1";
		public static final String TYPE_TWO = "2";
		public static final String TYPE_THREE = "3";
	}

	public static final class PoiTemplateKeys {
		public static final String POI_GEO = "poi_geo";
		/**
		 * Int values 1 and 0 for enabled and disabled flags in POI template data.
		 */
		public static final int VALUE_ENABLED = 1;
		public static final int VALUE_DISABLED = 0;
		public static final String TEMPLATE_ID = "templateId";
		public static final String HIDE_MAP_BUTTON = "hide_map_button";
		public static final String PARAM = "param";

		public static final String TITLE = "title";
		public static final String POI_NAME = "poi_name";
		public static final String POI_PLACE_NAME = "poi_place_name";
		public static final String POI_TEL = "poi_tel";
		public static final String POI_WEB = "poi_web";
		public static final String POI_MOVIE_COUNT = "poi_movie_count";
		public static final String POI_RATING = "poi_rating";
		public static final String POI_PRICE = "poi_price";
		public static final String POI_IMAGE_URL = "poi_image_url";
		public static final String POI_COMMENT_COUNT = "poi_comment_count";
		public static final String POI_ADDRESS = "poi_address";
		public static final String POI_ID = "poi_id";
		public static final String POI_INDEX = "poi_index";

		public static final String POI_LOC_X = "poi_loc_x";
		public static final String POI_LOC_Y = "poi_loc_y";
		public static final String POI_CITY_ID = "poi_city_id";
		public static final String POI_HAVE_FAV = "poi_have_fav";
		public static final String POI_TYPE = "poi_type";
		public static final String POI_STREET_TYPE = "poi_street_type";
		public static final String POI_INDOOR_PANO = "poi_indoor_pano";
		public static final String POI_PANO = "poi_pano";
		public static final String POI_BOOK_INFO = "poi_book_info";
		public static final String HAS_BACK_BTN = "has_back_btn";
	}

	/**
	 * Scheme names "http" and "com".
	 */
	public static final class SchemeKeys {
		public static final String HTTP_SCHEME = "http";
		public static final String COM_SCHEME = "com";
	}
}
