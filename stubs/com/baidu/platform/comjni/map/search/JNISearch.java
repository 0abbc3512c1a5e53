// Stand-in for the native search engine: there is no search server, so no request is accepted
// (every search returns false) and there are no results, except short links: LongUrlSearch asks
// the short-link server (the local j.map.example, under the link's path) for the long URL it
// redirects to, and reports result type 7 ({"result_type":508,"url":...}; type 0 and no url when
// the server knows no such link) on message 2000.
package com.baidu.platform.comjni.map.search;

import android.os.Bundle;

public class JNISearch {
    public int Create() {
        return 1;
    }

    public int QueryInterface(int h) {
        return 0;
    }

    public int Release(int h) {
        return 0;
    }

    public String GetSearchResult(int h, int type) {
        return type == 7 ? longUrlResult : null;
    }

    public void CancelRequest(int h) {
    }

    public boolean OneSearch(int h, Bundle b) {
        return false;
    }

    public boolean ForceSearch(int h, Bundle b) {
        return false;
    }

    public boolean AreaSearch(int h, Bundle b) {
        return false;
    }

    public boolean GeneralPOISearch(int h, Bundle b) {
        return false;
    }

    public boolean RoutePlanByBus(int h, Bundle b) {
        return false;
    }

    public boolean RoutePlanByCar(int h, Bundle b) {
        return false;
    }

    public boolean RoutePlanByFoot(int h, Bundle b) {
        return false;
    }

    public boolean POIDetailSearch(int h, String uid, Bundle b) {
        return false;
    }

    public boolean BusLineDetailSearch(int h, String cityId, String uid, Bundle b) {
        return false;
    }

    public boolean SuggestionSearch(int h, Bundle b) {
        return false;
    }

    public boolean ReverseGeocodeSearch(int h, int x, int y, Bundle b) {
        return false;
    }

    public boolean MapShareUrlSearch(int h, int x, int y, int level) {
        return false;
    }

    public boolean PoiRGCShareUrlSearch(int h, int x, int y, String name, String address) {
        return false;
    }

    public boolean PoiDetailShareUrlSearch(int h, String uid) {
        return false;
    }

    public boolean BusRouteShareUrlSearch(int h, Bundle b) {
        return false;
    }

    public boolean CarRouteShareUrlSearch(int h, Bundle b) {
        return false;
    }

    public boolean LongUrlSearch(int h, String url) {
        return resolveShortUrl(url);
    }

    private volatile String longUrlResult;

    /** Resolves the short link on a worker thread, as the engine does, and reports type 7. */
    private boolean resolveShortUrl(final String shortUrl) {
        final String path = android.net.Uri.parse(shortUrl).getEncodedPath();
        if (path == null || path.length() < 2) {
            return false;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String longUrl = "";
                try {
                    java.net.HttpURLConnection connection = (java.net.HttpURLConnection)
                            new java.net.URL("http://j.map.example" + path).openConnection();
                    connection.setInstanceFollowRedirects(false);
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    int code = connection.getResponseCode();
                    if (code >= 300 && code < 400 && connection.getHeaderField("Location") != null) {
                        longUrl = connection.getHeaderField("Location");
                    }
                    connection.disconnect();
                } catch (java.io.IOException e) {
                    longUrl = "";
                }
                try {
                    longUrlResult = new org.json.JSONObject().put("result_type", longUrl.isEmpty() ? 0 : 508)
                            .put("url", longUrl).toString();
                } catch (org.json.JSONException e) {
                    longUrlResult = null;
                }
                com.baidu.platform.comjni.engine.MessageProxy.post(2000, 7, 0);
            }
        }).start();
        return true;
    }

    public boolean PoiRGCByShortUrlSearch(int h, String shareId) {
        return false;
    }

    public boolean RecommandLinkSearch(int h) {
        return false;
    }

    public boolean CurrentCitySearch(int h, Bundle b) {
        return false;
    }

    public boolean MapBoundSearch(int h, Bundle b) {
        return false;
    }

    public boolean StreetScapeShareUrlSearch(int h, Bundle b) {
        return false;
    }
}
