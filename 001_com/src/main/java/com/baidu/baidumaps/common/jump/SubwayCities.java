/*
 * Loads subway cities, each a code and a name, from a JSON file named city.txt located through the
 * subway module's resource URI, then answers lookups against that list. The list is filled once,
 * in the private constructor reached through the lazy getInstance, and nothing here changes it
 * afterwards, so every query sees that one load result. If the URI is null, or reading or parsing
 * fails before any entry is added, the list stays empty: hasSubway then returns false, getCityName
 * returns an empty string and showCityPicker shows nothing.
 */
package com.baidu.baidumaps.common.jump;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;

import com.baidu.baidumaps.BaiduMapApplication;
import com.baidu.platform.comapi.filesync.ModuleManager;
import com.baidu.platform.comapi.filesync.ModuleType;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubwayCities
{

    private static SubwayCities instance = null;

    private ArrayList<CityInfo> cities;

    private SubwayCities()
    {
        cities = new ArrayList<CityInfo>();
        AssetManager asManager = null;

        // 获取城市id以及名称
        Context context = BaiduMapApplication.getInstance();
        asManager = context.getAssets();
        InputStream inS = null;
        String citytxt =null;
        // The resource URI decides where the file is read from; a null URI skips loading and
        // leaves the list empty.
        citytxt = ModuleManager.getInstance().getResourceUri("/city.txt", ModuleType.SUBWAY);
        if (citytxt != null){
            // A URI longer than seven characters loses its first seven before being used as a
            // path; shorter ones are used unchanged.
            if (citytxt.toCharArray().length>7)
                citytxt = citytxt.substring(7);
            try
            {
                // A path starting with /android_asset is served from the packaged asset
                // subway/city.txt through AssetManager; any other path is opened directly as a
                // file.
                if(citytxt.startsWith("/android_asset"))
                    inS = asManager.open("subway/city.txt");
                else
                    inS = new FileInputStream(citytxt);
                if (inS != null){
                    // The buffer is sized by available() and filled with one read, then decoded as
                    // UTF-8 and trimmed before JSON parsing.
                    byte[] buffer = new byte[inS.available()];
                    inS.read(buffer);

                    String str = new String(buffer, "UTF-8");
                    str = str.trim();
                    JSONObject json = new JSONObject(str);

                    // Expects a top-level object with a "cities" array of objects holding "code"
                    // and "cn_name"; missing keys become empty strings through optString, so no
                    // code is null. For example {"cities":[{"code":"131","cn_name":"A"}]} yields
                    // one entry with code "131". A non-object element throws JSONException, which
                    // ends the loop but keeps the cities already added.
                    JSONArray cityArray = json.optJSONArray("cities");
                    if (cityArray != null && cityArray.length() > 0)
                    {
                        for (int i = 0; i < cityArray.length(); i++)
                        {
                            JSONObject cityObj = cityArray.getJSONObject(i);
                            CityInfo c = new CityInfo();
                            c.code = cityObj.optString("code");
                            c.cnName = cityObj.optString("cn_name");
                            cities.add(c);
                        }
                    }

                }
            }
            catch (IOException e)
            {
            }
            catch (JSONException e)
            {
            } finally {
                if(inS != null)
                {
                    try
                    {
                        inS.close();
                    } catch (IOException e)
                    {
                    }
                }
            }
        }
    }

    /**
     * The first call builds the instance and so reads the file; later calls return the same object
     * without reading it again.
     */
    public static SubwayCities getInstance()
    {
        if (instance == null)
        {
            instance = new SubwayCities();
        }

        return instance;
    }

    public void showCityPicker(Context context, DialogInterface.OnClickListener listener)
    {
        // With an empty list no dialog is shown and the listener is never called.
        if (cities.size() > 0)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("目前城市暂无地铁图，请选择查看其他城市");
            ArrayList<String> citys = new ArrayList<String>();
            for (int i = 0; i < cities.size(); i++)
            {
                citys.add(cities.get(i).cnName);
            }
            // Items keep list order, so the index the listener receives is the position that
            // getCityCode expects.
            builder.setItems(citys.toArray(new String[citys.size()]), listener);
            AlertDialog alert = builder.create();
            alert.show();
        }
    }


    /**
     * One list entry; code is compared as text in hasSubway and getCityName, and parsed as an int
     * in getCityCode.
     */
    class CityInfo
    {
        public String code;
        public String cnName;

    }


    /**
     * 检查城市是否有地铁
     * @param cityCode 城市编码
     * @return 是否有地铁
     */
    public boolean hasSubway(String cityCode)
    {
        boolean ret = false;
        for (CityInfo city : cities) {
            // Uses exact string equality, so a null cityCode matches nothing and yields false.
            if (city.code.equals(cityCode)) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * 根据城市编码获取城市名称
     * @param cityCode 城市编码
     * @return 城市名称
     */
    public String getCityName(String cityCode)
    {
        // Returns an empty string, not null, when no entry has this code; if codes repeat, the
        // first entry's name wins.
        String ret = "";
        for (CityInfo city : cities) {
            if (city.code.equals(cityCode)) {
                ret = city.cnName;
                break;
            }
        }
        return ret;
    }

    /**
     * 根据城市列表中的位置获取城市编码
     * @param position 城市位置
     * @return 城市编码
     */
    public int getCityCode(int position)
    {
        // position must be a valid list index, or IndexOutOfBoundsException is thrown; a code that
        // is not a decimal integer, including an empty one, throws NumberFormatException. For
        // example, code "131" gives 131.
        return Integer.valueOf(cities.get(position).code);
    }
}
