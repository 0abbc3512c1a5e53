/*
 * Process-wide singleton that builds signed GET requests for a paged user list, parses their
 * responses into UserCenterResponse, and runs reverse-geocode lookups of the current location.
 * Request parameters come from fixed values, the device's location data and an optional bduss
 * token, and are then signed by UrlParams. For the location lookup, callers obtain the instance,
 * set a Handler and call register before postCurrentLocation; the result reaches update through
 * SearchResultFacade, and the address is sent to the Handler as the message object. It also reads
 * stored home and company addresses from shared preferences and opens bundled JSON assets.
 */
package com.baidu.baidumaps.ugc.usercenter.request;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.baidu.baidumaps.poi.model.PoiDetailInfo;
import com.baidu.baidumaps.ugc.usercenter.data.UrlParams;
import com.baidu.baidumaps.ugc.usercenter.model.UserCenterResponse;
import com.baidu.baidumaps.ugc.usercenter.model.parser.PoiResponseHandler;
import com.baidu.components.street.helper.SchemeRouter;
import com.baidu.mapframework.app.observer.BaseObserver;
import com.baidu.mapframework.common.prefs.SharedPrefs;
import com.baidu.mapframework.location.LocationManager2;
import com.baidu.mapframework.location.LocationListener2;
import com.baidu.mapframework.query.ReverseGeocodeTask;
import com.baidu.mapframework.query.SearchRequestManager;
import com.baidu.mapframework.search.result.SearchResultFacade;
import com.baidu.mapframework.search.result.SearchResultHolder;
import com.baidu.mapframework.util.http.HttpClientFactory;
import com.baidu.mapframework.util.exception.MapException;
import com.baidu.mapframework.util.exception.NetworkException;
import com.baidu.mapframework.util.exception.ParamException;
import com.baidu.mapframework.util.json.HttpRequestHelper;
import com.baidu.mapframework.widget.ProgressDialogHelper;
import com.baidu.platform.comapi.geo.Point;
import com.baidu.platform.comapi.parser.PlaceResult;
import com.baidu.platform.comapi.parser.RouteSegment;
import com.baidu.platform.comapi.util.DeviceInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Observable;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/***
 * 网络请求管理类
 * 
 * 
 */
public class UserCenterRequester extends BaseObserver {
    private String baseUrl = "";
    private DefaultHttpClient httpClient = null;
    private HttpRequestHelper httpRequestHelper;
    private SharedPrefs prefs;
    /**
     * Static and set only by the constructor, so the static asset methods work only after
     * getInstance has run once.
     */
    private static Context appContext;
    private PoiDetailInfo poiHelper = new PoiDetailInfo();
    /**
     * Chooses how bduss is sent in buildPoiListRequest and whether it is added to the signed
     * parameters.
     */
    private static boolean loggedIn = false;

    private static UserCenterRequester instance = null;

    private Handler handler;
    
    private static final String BASE_URL = "https://client.map.example/?";

    /**
     * Fixed at 0, so the switch in buildPoiListRequest always takes the "sbcom" branch.
     */
    private static final int defaultQueryType = 0;

    public static final boolean DEBUG = false;
    
    PlaceResult poiResult = new PlaceResult();

    private UserCenterRequester(Context appCtx) {
        this.appContext = appCtx;
        prefs = SharedPrefs.getDefault(appCtx);
        httpClient = HttpClientFactory.createHttpClient(appContext);
        httpRequestHelper = new HttpRequestHelper(httpClient, "1");
      baseUrl=BASE_URL;
    }
    
    
    
    /**
     * Returns null when the asset cannot be opened; the caller owns the returned stream and must
     * close it.
     */
    public static InputStream openPublicJson() {
        InputStream is = null;
        try {
            is = appContext.getAssets().open("public.json");
        } catch (IOException e) {
        }

        return is;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }
    
    public static InputStream openDetailsJson() {
        InputStream is = null;
        try {
            is = appContext.getAssets().open("details.json");
        } catch (IOException e) {
        }

        return is;
    }
    
    /**
     * The first caller's context is the one kept; contexts passed on later calls are ignored.
     */
    public static UserCenterRequester getInstance(Context ctx) {
        if(instance == null) {
            instance = new UserCenterRequester(ctx);
        }
        return instance;
    }
    
    /**
     * Must be called before postCurrentLocation, or the facade has no observer to give the
     * reverse-geocode result to.
     */
    public void register() {
        SearchResultFacade.getInstance().addObserver(this);
    }

    public void unregister() {
        SearchResultFacade.getInstance().removeObserver(this);
    }
    
    public HttpGet buildPoiListRequest(int pn, int rn, String os, 
        String bduss) {
        HttpGet get;
        HashMap <String, String> urlReq = null;
        urlReq = new HashMap<String, String>();
        
        switch (defaultQueryType) {
            case 0:
                urlReq.put("qt", "sbcom"); 
                break;
                
            case 1:
                urlReq.put("qt", "home"); 
                break;
                
            case 2:
                urlReq.put("qt", "sbcom"); 
                break;
                
            default:
                urlReq.put("qt", "sbcom"); 
                break;
        }
        
        // Page values are sent as decimal strings, e.g. pn 2 becomes "2".
        urlReq.put("pn", new StringBuilder(String.valueOf(pn)).toString());
        urlReq.put("rn", new StringBuilder(String.valueOf(rn)).toString());
        
        String locData = DeviceInfo.getInstance().getLocationData();
        try {
            // The location data is URL-decoded, then split into key/value pairs and merged into
            // the map; any key named qt, pn or rn in it overwrites the value set above.
            urlReq.putAll(UrlParams.parseParams(URLDecoder.decode(locData, "UTF-8")));
        } catch (UnsupportedEncodingException e) {
        }
        
        if(loggedIn) {
            urlReq.put("bduss", bduss);
        }
        // The sign is computed from the map before it is serialized and is not itself part of the
        // map, so it is appended last.
        String sign = UrlParams.signParams(urlReq);

        StringBuilder builder = new StringBuilder(1024);

        // HashMap order is unspecified, so the parameter order in the URL can vary; values are
        // appended without URL-encoding.
        Iterator iter = urlReq.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            builder.append("&" + entry.getKey() + "=" + entry.getValue());
        }
        String temp = builder.toString();
        // Strips the leading separator, e.g. "&qt=sbcom&pn=1" becomes "qt=sbcom&pn=1".
        if(temp.startsWith("&")) {
            temp = temp.replaceFirst("&", "");
        }

        temp = temp + "&sign=" + sign;
        
        // When logged in, bduss goes to createGet as a name-value pair; otherwise it is sent as a
        // BDUSS cookie header.
        if(loggedIn) {
            get = httpRequestHelper.createGet(baseUrl + temp, (NameValuePair) new BasicNameValuePair("bduss", bduss));
        } else {
            get = httpRequestHelper.createGet(baseUrl + temp);
            get.addHeader("cookie", "BDUSS=" + bduss);
        }
        
        return get;
    }
    
    public UserCenterResponse parseResponse(HttpResponse response) throws NetworkException,
        ParamException, MapException, Exception {
        Object obj = null;
        // Returns null when no helper exists; parse errors propagate as the declared exceptions.
        if (httpRequestHelper != null) {
            obj = (UserCenterResponse) httpRequestHelper.parse(response,
                new PoiResponseHandler(), "UTF-8");
        }

        return (obj != null) ? (UserCenterResponse) obj : null;
    }

    public String getHomeAddress() {
        // Returns an empty string when no home address has been stored.
        return prefs.getString("shortcut_home_address", "" );
    }
    
    public String getCompanyAddress() {
        return prefs.getString("shortcut_company_address", "" );
    }

    /**
     * The int casts drop the fractional part of the coordinates, e.g. 12958000.7 becomes 12958000;
     * location is read twice, so x and y come from separate calls.
     */
    public void postCurrentLocation() {
        Point point = new Point();
        point.x = (int) LocationManager2.getInstance()
                .getLocation((LocationListener2.CoordType) null).longitude;
        point.y = (int) LocationManager2.getInstance()
                .getLocation((LocationListener2.CoordType) null).latitude;
        Bundle extParams = new Bundle();
        extParams.putInt("bt", 2);
        // extf is added only when street view is enabled; bt is always 2.
        if(SchemeRouter.getInstance().isStreetEnabled()) {
            extParams.putInt("extf", 1);
        }
        

        // The request runs asynchronously, and its result arrives later in update.
        SearchRequestManager.getInstance().runReverseGeocode(
                new ReverseGeocodeTask(point, extParams));
    }
    
    @Override
    public void update(Observable observable, Object data) {
        // The data argument must be an Integer result id; any other type throws
        // ClassCastException.
        int id = (Integer) data;
        if (observable instanceof SearchResultHolder) {
            switch (id) {
            // Id 11 is the reverse-geocode result; its location name is sent to the Handler, which
            // must have been set through setHandler before this runs.
            case 11: {
                poiHelper.location = (RouteSegment) SearchResultFacade.getInstance().getResult(
                    11,
                    1);
                poiHelper.hasDetail = true;
                poiHelper.favorite = true;
                poiHelper.startHour = 44;
                String address = poiHelper.location.name;
                Message message = Message.obtain();
                message.obj = address;
                handler.sendMessage(message);
            }
                break;

            default:
                break;
            }
            // The progress dialog is dismissed for every notification from a SearchResultHolder,
            // whatever the id.
            ProgressDialogHelper.dismissDialog();
        }
    }

    /**
     * Returns the stored PlaceResult; nothing in this class fills it except setPoiResult.
     */
    public PlaceResult getPoiResult() {
        return poiResult;
    }



    public void setPoiResult(PlaceResult poiResult) {
        this.poiResult = poiResult;
    }

}
