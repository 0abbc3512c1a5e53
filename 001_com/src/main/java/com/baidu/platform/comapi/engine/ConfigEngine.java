/*
 * Singleton front end for a native CommonEngine that fetches configuration data by URL. Each
 * request packs a type code, a URL and, for TYPE_CCF only, a point into a Bundle for
 * engine.request. Results arrive later as message 523 on a Handler; ResultDispatcher reads the
 * text through getLastResult, and onResult wraps it in a TaskResult sent to Observers.
 * parseVersionRecords compares local and downloaded JSON version lists to pick files to fetch.
 * release tears all of this down and clears the singleton.
 */
package com.baidu.platform.comapi.engine;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.baidu.platform.comapi.geo.Point;
import com.baidu.platform.comjni.engine.MessageProxy;
import com.baidu.platform.comjni.map.commonengine.CommonEngine;

import java.util.ArrayList;
import java.util.Observable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于实现配置文件的相关请求
 */
public class ConfigEngine extends Observable implements ResultListener {
	/**
	 * Set by getInstance and reset to null by release, so the next getInstance builds and inits a
	 * fresh engine.
	 */
	private static ConfigEngine instance = null;

	/**
	 * Null when create() failed or after release; request methods then return false.
	 */
	private CommonEngine engine = null;
	private ResultDispatcher dispatcher = null;
	private Handler handler = null;
	private String baseUrl = 
		"http://client.map.example/imap/cfg/dat/";

	private ConfigEngine() {
		
	}

	public static ConfigEngine getInstance() {
		if (instance == null) {
			instance = new ConfigEngine();
			// init's result is not checked; if native creation fails the instance is kept with a
			// null engine, so requests return false until release clears it.
			instance.init();
		}
		return instance;
	}

	@SuppressLint("HandlerLeak")
	boolean init() {
		if (engine == null) {
			engine = new CommonEngine();
			// create() returning 0 means failure; engine is reset so the null checks elsewhere
			// treat it as absent.
			if (engine.create() == 0) {
				engine = null;
				return false;
			}

			dispatcher = new ResultDispatcher();
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (dispatcher != null) {
						dispatcher.dispatchMessage(msg);
						super.handleMessage(msg);
					}
				}
			};

			// 523: config engine result message
			MessageProxy.registerMessageHandler(523, handler);
			// The dispatcher needs the engine to call getLastResult and this object as listener so
			// results reach onResult.
			dispatcher.setEngine(this);
			dispatcher.setListener(this);
		}

		return true;
	}

	public static void release() {
		if (instance != null) {
			if (instance.engine != null) {
				// The native engine is released first, then the handler is unregistered and the
				// dispatcher's links are cut so nothing keeps pointing at the released engine.
				instance.engine.release();
				instance.engine = null;

				MessageProxy.unRegisterMessageHandler(
					523, instance.handler);
				instance.handler = null;
				instance.dispatcher.clearEngine();
				instance.dispatcher.clearListener();
				instance.dispatcher = null;			
			}
			// Cleared even when engine was already null.
			instance = null;
		}
	}

	public boolean isEngineReady() {
		return (engine == null) ? false : engine.isReady();
	}

	public boolean isEngineRunning() {
		return (engine == null) ? false : engine.isRunning();
	}

	public boolean requestFile(String fileName) {
		int type = DataType.TYPE_FILE;
		// The file name is appended to baseUrl as is, with no encoding.
		String url = baseUrl + fileName;

		return sendRequest(type, url, null);
	}

	public boolean requestFileData(FileVersion dataInfo) {
		// The type comes from the record, e.g. TYPE_CM_REQUIRE (91) for CMRequire.dat as set by
		// parseVersionRecords.
		int type = dataInfo.type;
		String url = baseUrl + dataInfo.fileName;

		return sendRequest(type, url, null);
	}

	public boolean requestCcfConfig(Point pt) {
		int type = DataType.TYPE_CCF;
		String url = 
			"http://client.map.example/imap/cfg/ccf/c?qt=ccf";

		return sendRequest(type, url, pt);
	}

	public boolean requestDiscount(Point loc) {
		if (loc == null) {
			return false;
		}

		// (0,0) counts as no location and is rejected.
		if (loc.x == 0 && loc.y == 0) {
			return false;
		}

		if (engine == null) {
			return false;
		}

		boolean b = false;
		int type = DataType.TYPE_DISCOUNT;
		// Coordinates go into the loc parameter, e.g. x=12, y=34 gives loc=(12,34).
		String url = String.format("http://push.lbc.example/sendmsg/api/check?qt=discount&loc=(%d,%d)", loc.x, loc.y);

		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		bundle.putString("url", url);
		// Builds its own Bundle instead of using sendRequest, so no x/y keys are added.
		b = engine.request(bundle);

		return b;
	}

	public boolean requestMcenter() {
		int type = DataType.TYPE_MCENTER;
		String url = "http://client.map.example/imap/mmc/mcenter/n?";

		return sendRequest(type, url, null);		
	}

	boolean sendRequest(int type, String url, Point pt) {
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		bundle.putString("url", url);

		// x and y are added only for TYPE_CCF with a non-null point; other types ignore pt.
		if (type == DataType.TYPE_CCF && pt != null) {
			bundle.putInt("x", pt.x);
			bundle.putInt("y", pt.y);
		}
		
		return (engine == null) ? false : engine.request(bundle);
	}

	/**
	 * ResultDispatcher reads this when a 523 message carries state 0.
	 */
	String getLastResult() {
		return (engine != null) ? engine.getResult() : null;
	}



	/**
	 * Returns null for a null or empty download record or malformed JSON. Each entry is an object
	 * with file name "f" and version "a", or "d" when "a" is empty. With local records, each
	 * downloaded file whose name matches a local entry with a different version is returned with
	 * the downloaded version; files absent locally are skipped. Example: local CMRequire.dat "3",
	 * download CMRequire.dat "4" and X.dat "1" gives one entry, CMRequire.dat "4", type 91.
	 */
	public ArrayList<FileVersion> parseVersionRecords(String localRecord, String downLoadRecord){
		JSONArray root = null;
		try {
			if (downLoadRecord ==null||downLoadRecord.equals("")){
				return null;
			}
			root = new JSONArray(downLoadRecord);
			if (root != null){
				int temp = 0;
				ArrayList<FileVersion> versions = parseLocalRecords(localRecord);
				JSONObject object;
				int size = root.length();
				ArrayList<FileVersion> verdata = new ArrayList<FileVersion>();
				if (versions != null && versions.size()> 0){
					for (int i = 0 ;i < size ;i++){
						object = root.getJSONObject(i);
						String Filename = object.optString("f");
						String a_version = object.optString("a");
						String d_version = object.optString("d");
						String version;
						// optString yields "" for a missing key, so an entry with neither key gets
						// version "".
						if (a_version == null || a_version.equals("")){
							version = d_version;
						}else{
							version = a_version;
						}
						if (versions != null){
							temp = versions.size();
							// Each matching local entry with a different version adds one result,
							// so a name listed twice locally can yield two entries.
							for (int j =0;j <temp ;j++){
								FileVersion subData = versions.get(j);
								if (Filename.equals(subData.fileName) && !version.equals(subData.version)){
									FileVersion oneVerdata = new FileVersion();
									oneVerdata.fileName = Filename;
									oneVerdata.version = version;
									if (oneVerdata.fileName.equals("CMRequire.dat")){
										oneVerdata.type = DataType.TYPE_CM_REQUIRE;
									}
									else if (oneVerdata.fileName.equals("PlaceField_V2.dat")){
										oneVerdata.type = DataType.TYPE_PLACE_FIELD;
									}
									else if (oneVerdata.fileName.equals("AroundSearchKey.dat")){
										oneVerdata.type = DataType.TYPE_AROUND_SEARCH_KEY;
									}
									else if (oneVerdata.fileName.equals("PoiSearchKey.dat")){
										oneVerdata.type = DataType.TYPE_POI_SEARCH_KEY;
									}
									else{
										// Unknown file names get TYPE_INVALID (-1).
										oneVerdata.type = DataType.TYPE_INVALID;
									}
									verdata.add(oneVerdata);
								}
							}
						}
					}
				}else{
					// With no local records, every downloaded entry is returned, typed by file
					// name.
					verdata = parseLocalRecords(downLoadRecord);
					for (int i = 0;i<verdata.size();i++){
						if (verdata.get(i).fileName.equals("CMRequire.dat")){
							verdata.get(i).type = DataType.TYPE_CM_REQUIRE;
						}else if (verdata.get(i).fileName.equals("PlaceField_V2.dat")){
							verdata.get(i).type = DataType.TYPE_PLACE_FIELD;
						}else if (verdata.get(i).fileName.equals("AroundSearchKey.dat")){
							verdata.get(i).type = DataType.TYPE_AROUND_SEARCH_KEY;
						}else if (verdata.get(i).fileName.equals("PoiSearchKey.dat")){
							verdata.get(i).type = DataType.TYPE_POI_SEARCH_KEY;
						}else{
							verdata.get(i).type = DataType.TYPE_INVALID;
						}	
					}
				}
				
				return verdata;
			}
		} catch (JSONException e) {
			return null;
		}
		return null;
	}
	
	/**
	 * Turns the same JSON array format into FileVersion entries, leaving type at its default 0;
	 * null, empty or malformed input gives null.
	 */
	ArrayList<FileVersion> parseLocalRecords(String localRecord){
		JSONArray root = null;
		try {
			if (localRecord ==null||localRecord.equals("")){
				return null;
			}
			root = new JSONArray(localRecord);
			if (root!=null){
				int size = root.length();
				JSONObject object;
				ArrayList<FileVersion> versions = new ArrayList<FileVersion>();
				for (int i =0 ;i< size;i++){
					FileVersion oneVerdata  = new FileVersion();
					object = root.getJSONObject(i);
					String Filename = object.optString("f");
					String a_version = object.optString("a");
					String d_version = object.optString("d");
					String version;
					if (a_version == null || a_version.equals("")){
						version = d_version;
					}else{
						version = a_version;
					}
					oneVerdata.fileName = Filename;
					oneVerdata.version = version;
					versions.add(oneVerdata);
				}
				return versions;
			}
		} catch (JSONException e) {
			return null;
		}
		return null;
	}
	
	@Override
	public void onResult(String rst, int type, int state) {
		TaskResult object = new TaskResult();
		object.result = rst;
		object.taskType = type;
		object.eventType = state;

		setChanged();
		notifyObservers(object);
	}
}
