/*
 * Loads bundled location-sharing data from the app assets and parses it into response objects.
 * Each loader opens an asset, reads it as UTF-8 through BaseJsonParser and passes the text to a
 * specific parser. Any failure is printed and gives null instead of an exception.
 */
package com.baidu.baidumaps.sharelocation.controller;

import android.content.Context;
import android.content.res.AssetManager;

import com.baidu.baidumaps.sharelocation.object.response.ActivityLabelInfo;
import com.baidu.baidumaps.sharelocation.object.response.BasicInfo;
import com.baidu.baidumaps.sharelocation.object.response.EventList;
import com.baidu.baidumaps.sharelocation.object.parser.ActivityDetailParser;
import com.baidu.baidumaps.sharelocation.object.parser.ActivityInfoParser;
import com.baidu.baidumaps.sharelocation.object.parser.ActivityListParser;
import com.baidu.mapframework.util.json.BaseJsonParser;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;

/**
 * 该类负责从asset中读取位置共享的本地数据，并解析为java 实体。
 * 
 */
public class ShareAssetLoader {
	private Context context;

    private static ShareAssetLoader instance = null;

    /**
     * Not synchronized; only the first call's context is kept, and later arguments are ignored.
     */
    public static ShareAssetLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ShareAssetLoader(context);
        }
        return instance;
    }

	private ShareAssetLoader(Context context) {
		this.context = context;
	}

	public InputStream openActListStream() {
		InputStream in = null;
		try {
			AssetManager asset = context.getAssets();
			in = asset.open("act_list.json");
		} catch (IOException e) {
			// 读取失败时返回 null
		}
		// Null when act_list.json cannot be opened.
		return in;
	}

	public EventList loadEventList() {
		EventList eventListType = null;

		try {
			ActivityListParser activityListParser = new ActivityListParser();
			// A null stream goes straight to readString; any resulting exception is caught below,
			// so the method returns null.
			eventListType = activityListParser
					.parse(BaseJsonParser.readString(openActListStream(), "UTF-8"));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}catch(Exception e){
		    e.printStackTrace();
		}
		return eventListType;
	}

	public BasicInfo loadBasicInfo(String activityId) {
		InputStream in = null;
		try {
			AssetManager asset = context.getAssets();
			in = asset.open("basic_info.json");
		} catch (IOException e) {
			// 读取失败时 in 保持为 null
		}

		BasicInfo type = null;
		try {

			ActivityDetailParser parser = new ActivityDetailParser();
			// Parses the whole basic_info.json with ActivityDetailParser; if the open failed, the
			// null stream ends in the catch and a null result.
			type = parser.parse(BaseJsonParser.readString(in, "UTF-8"));
		} catch (Exception e) {
		    e.printStackTrace();
		}
		return type;

	}

	public ActivityLabelInfo loadBasicInfoSummary() {
		InputStream in = null;
		try {
			AssetManager asset = context.getAssets();
			in = asset.open("basic_info.json");
		} catch (IOException e) {
			// 读取失败时 in 保持为 null
		}

		ActivityLabelInfo type = null;
		try {
			// Reads the same basic_info.json as loadBasicInfo, but ActivityInfoParser turns it
			// into a label summary.
			ActivityInfoParser parser = new ActivityInfoParser();
			type = parser.parse(BaseJsonParser.readString(in,
					"UTF-8"));
		} catch (Exception e) {
		    e.printStackTrace();
		}
		return type;
	}

}
