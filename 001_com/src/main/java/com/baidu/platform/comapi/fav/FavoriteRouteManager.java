/*
 * Keeps favourite routes in a FavoriteWrapper store, one JSON text per key, where the key is a
 * millisecond-time string. Each text holds a "Fav_Sync" object with the route's fields and a
 * "Fav_Content" string with the route's rawJson. A single lazily built instance owns the store.
 * Most writes clear the two cached key lists through resetFlags and then persist through the
 * static saveStore. Entries with "bissync" true are not removed on delete but marked with
 * nactiontype 2, and mergeSyncResult applies a server result, re-keys or drops uploaded entries
 * and records the "data_version" entry. The 200-route limit counts only entries not marked 2.
 */
package com.baidu.platform.comapi.fav;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.baidu.platform.comapi.geo.Point;
import com.baidu.platform.comapi.util.DeviceInfo;
import com.baidu.platform.comjni.map.favorite.FavoriteWrapper;

public class FavoriteRouteManager {

	/**
	 * Volatile so the unlocked first check in getInstance sees a fully built manager; release sets
	 * it back to null.
	 */
	private static volatile FavoriteRouteManager instance = null;
	/**
	 * Used only in openStore, where it sizes the file key count to 201; the capacity checks in
	 * addRoute and mergeSyncResult use the literal 200.
	 */
	public final int maxRoutes = 200;
	/**
	 * Stays null when create() fails; methods that test it return their failure value (-1, false
	 * or null) in that case.
	 */
	private FavoriteWrapper store = null;
	/**
	 * keysCached and unsyncedCached become true only after a non-empty list is built; resetFlags
	 * clears both, forcing a rebuild from the store on the next call.
	 */
	private boolean keysCached = false;
	private boolean unsyncedCached = false;
	/**
	 * Both lists are returned by reference, so a caller holds the same object that the next
	 * rebuild clears and refills in place.
	 */
	private ArrayList<String> keys = null;
	private ArrayList<String> unsyncedKeys = null;
	
	private FavoriteRouteManager() {

	}

	/**
	 * Double-checked locking: the manager is assigned to instance only after initStore has run, so
	 * other threads never observe it before its store is set up. If create() fails, the instance
	 * still exists with a null store.
	 */
	public static FavoriteRouteManager getInstance() {

		if (instance == null) {
			synchronized (FavoriteRouteManager.class) {
				if (instance == null) {
					FavoriteRouteManager mgr = new FavoriteRouteManager();
					mgr.initStore();
					instance = mgr;
				}
			}
		}
		return instance;
	}

	/**
	 * A create() result of 0 counts as failure, and store goes back to null so later calls see no
	 * store. The load result from openStore is not folded into the return value.
	 */
	private boolean initStore() {
		boolean bRet = true;

		if (store == null) {
			store = new FavoriteWrapper();
			if (store.create() == 0) {
				store = null;
				bRet = false;
			} else {
				openStore();
			}
		}
		return bRet;
	}

	/**
	 * Releases the native store and drops the instance, so the next getInstance builds and loads a
	 * fresh one.
	 */
	public static void release() {
		if (instance != null) {
			if (instance.store != null) {
				instance.store.release();
				instance.store = null;
			}
			instance = null;
		}
	}

	/**
	 * Roots the store at the device cache path with a trailing slash. Eviction is "fifo", with 10
	 * cache keys and 1 + maxRoutes = 201 file keys. The type code and length argument are passed
	 * through as given.
	 */
	private boolean openStore() {
		boolean bRet = true;

		String strRoot = DeviceInfo.getInstance().getCachePath() + "/";
		int nMaxFilesLength = -1;
		String strInvalidStrategy = "fifo";
		int nMaxCacheKeyNum = 10;
		String strServerName = "fav_route";
		int nMaxFilesKeyNum = 1 + maxRoutes;

		store.setType(2);
		bRet = store.load(strRoot, strServerName, strInvalidStrategy,
				nMaxCacheKeyNum, nMaxFilesKeyNum, nMaxFilesLength);
		return bRet;
	}

	/**
	 * Returns -1 for a missing store or a null or empty name or route, -2 when full, 1 when
	 * store.add succeeds and 0 on a failed add or a JSONException. startPoint, endPoint and their
	 * points must be non-null, because a NullPointerException here is not caught. The -2 path
	 * returns before the try, so saveStore is not called for it.
	 */
	public synchronized int addRoute(String strName, FavoriteRoute routeInfo) {
		int nRet = 1;

		if (store != null && strName != null && !strName.equals("") && routeInfo != null) { 
			// Clears the caches so getKeys below reads the current key set from the store.
			resetFlags();

			ArrayList<String> data = getKeys();
			int localSize = 0;
			if (data != null) {
				localSize = data.size();
			}
			// Entries marked with rank 2 are not counted. For example, 201 keys with one of them
			// marked gives 200, and 200 + 1 > 200 returns -2; 201 keys with two marked gives 199,
			// and the add proceeds.
			if (data != null && data.size() > 0) {
				for (String tmpKey : data) {
					FavoriteRoute test = getRoute(tmpKey);
					if (test != null && test.rank == 2) {
						localSize--;
					}
				}
			}
			if (localSize + 1 > 200) {
				nRet = -2;
				return nRet;
			}
			
			String key = "";
			JSONObject favbundle = null;
			try {
				JSONObject favSync = new JSONObject();
				// A route with isValid set keeps its existing tag as the key and its own rank and
				// isReady. Otherwise the key is the current time, kind is forced to 0, nactiontype
				// to 0 and bhavadata to true.
				if (routeInfo.isValid) {
					key = routeInfo.tag;
					favSync.put("nactiontype", routeInfo.rank);
					favSync.put("bhavadata", routeInfo.isReady);
					if (routeInfo.steps != null && routeInfo.steps.size() > 0) {
						JSONArray wps = new JSONArray();
						for (int i = 0; i < routeInfo.steps.size(); i++) {
							JSONObject oneWp = new JSONObject();
							// Each waypoint is stored as an "x,y" string plus a name; getRoute
							// parses this back.
							oneWp.put("p", new StringBuilder()
									.append(String.valueOf(routeInfo.steps
											.get(i).point.x)).append(",")
									.append(String.valueOf(routeInfo.steps
											.get(i).point.y)).toString());
							oneWp.put("n", routeInfo.steps.get(i).name);
							wps.put(i, oneWp);
						}
						favSync.put("wp", wps);
					}
				} else {
					routeInfo.kind = 0;
					routeInfo.routeName = strName;
					key = String.valueOf(System.currentTimeMillis());
					favSync.put("nactiontype", 0);
					favSync.put("bhavadata", true);
				}
				// Both branches overwrite the caller's routeName with strName.
				routeInfo.routeName = strName;
				favSync.put("nid", routeInfo.kind);
				JSONObject startNode = new JSONObject();
				startNode.put("type", routeInfo.startPoint.type);
				startNode.put("ncityid", routeInfo.startPoint.cityId);
				startNode.put("x", routeInfo.startPoint.point.x);
				startNode.put("y", routeInfo.startPoint.point.y);
				startNode.put("usname", routeInfo.startPoint.name);
				startNode.put("uid", routeInfo.startPoint.uid);
				favSync.put("startnode", startNode);
				JSONObject endNode = new JSONObject();
				endNode.put("type", routeInfo.endPoint.type);
				endNode.put("ncityid", routeInfo.endPoint.cityId);
				endNode.put("x", routeInfo.endPoint.point.x);
				endNode.put("y", routeInfo.endPoint.point.y);
				endNode.put("usname", routeInfo.endPoint.name);
				endNode.put("uid", routeInfo.endPoint.uid);
				favSync.put("endnode", endNode);
				favSync.put("uspathname", routeInfo.routeName);
				favSync.put("epathtype", routeInfo.routeType);
				favSync.put("eplankind", routeInfo.planKind);
				favSync.put("ncurcityid", routeInfo.cityCode);
				favSync.put("nbusidx", routeInfo.index);
				favSync.put("ndataversion", routeInfo.weight);
				favSync.put("bissync", routeInfo.isValid);
				// The key is also written as "addtimesec", so getRoute can hand it back as tag.
				favSync.put("addtimesec", key);
				favbundle = new JSONObject();
				favbundle.put("Fav_Sync", favSync);
				favbundle.put("Fav_Content", routeInfo.rawJson);
				// Cleared again right before the add, because the key set changes once the add
				// succeeds.
				resetFlags();
				boolean bRet = store.add(key, favbundle.toString());
				if (bRet) {
					nRet = 1;
				} else {
					nRet = 0;
				}
			} catch (JSONException e) {
				nRet = 0;
			} finally {
				// The store is persisted even when building the JSON failed.
				saveStore();
			}
		} else {
			nRet = -1;
		}

		return nRet;
	}

	/**
	 * Writes an entry under routeInfo.tag the way addRoute's isValid branch does, but with no
	 * capacity check and no cache reset. mergeSyncResult, its only caller here, does both itself.
	 * The return codes are the same as addRoute's except -2.
	 */
	private synchronized int saveRoute(String strName, FavoriteRoute routeInfo) {
		int nRet = 1;

		if (store != null && strName != null && !strName.equals("") && routeInfo != null) { 
			String key = "";
			JSONObject favbundle = null;
			try {
				JSONObject favSync = new JSONObject();

				key = routeInfo.tag;
				favSync.put("nactiontype", routeInfo.rank);
				favSync.put("bhavadata", routeInfo.isReady);
				if (routeInfo.steps != null && routeInfo.steps.size() > 0) {
					JSONArray wps = new JSONArray();
					for (int i = 0; i < routeInfo.steps.size(); i++) {
						JSONObject oneWp = new JSONObject();
						oneWp.put(
								"p",
								String.valueOf(routeInfo.steps.get(i).point.x)
										+ ","
										+ String.valueOf(routeInfo.steps
												.get(i).point.y));
						oneWp.put("n", routeInfo.steps.get(i).name);
						wps.put(i, oneWp);
					}
					favSync.put("wp", wps);
				}

				routeInfo.routeName = strName;
				favSync.put("nid", routeInfo.kind);
				JSONObject startNode = new JSONObject();
				startNode.put("type", routeInfo.startPoint.type);
				startNode.put("ncityid", routeInfo.startPoint.cityId);
				startNode.put("x", routeInfo.startPoint.point.x);
				startNode.put("y", routeInfo.startPoint.point.y);
				startNode.put("usname", routeInfo.startPoint.name);
				startNode.put("uid", routeInfo.startPoint.uid);
				favSync.put("startnode", startNode);
				JSONObject endNode = new JSONObject();
				endNode.put("type", routeInfo.endPoint.type);
				endNode.put("ncityid", routeInfo.endPoint.cityId);
				endNode.put("x", routeInfo.endPoint.point.x);
				endNode.put("y", routeInfo.endPoint.point.y);
				endNode.put("usname", routeInfo.endPoint.name);
				endNode.put("uid", routeInfo.endPoint.uid);
				favSync.put("endnode", endNode);
				favSync.put("uspathname", routeInfo.routeName);
				favSync.put("epathtype", routeInfo.routeType);
				favSync.put("eplankind", routeInfo.planKind);
				favSync.put("ncurcityid", routeInfo.cityCode);
				favSync.put("nbusidx", routeInfo.index);
				favSync.put("ndataversion", routeInfo.weight);
				favSync.put("bissync", routeInfo.isValid);

				favSync.put("addtimesec", key);
				favbundle = new JSONObject();
				favbundle.put("Fav_Sync", favSync);
				favbundle.put("Fav_Content", routeInfo.rawJson);
				boolean bRet = store.add(key, favbundle.toString());
				if (bRet) {
					nRet = 1;
				} else {
					nRet = 0;
				}
			} catch (JSONException e) {
				nRet = 0;
			} finally {
				saveStore();
			}
		} else {
			nRet = -1;
		}

		return nRet;
	}

	/**
	 * Returns false for a missing store, an empty key or a key not present. An entry whose
	 * "bissync" is true is rewritten with nactiontype 2 and stays in the store. Any other entry is
	 * removed outright.
	 */
	public synchronized boolean deleteRoute(String strKey) {
		boolean bRet = false;

		if (store != null && strKey != null && !strKey.equals("") && hasRoute(strKey)) {
			String rst = store.getValue(strKey);
			try {
				resetFlags();
				JSONObject jsonRst = new JSONObject(rst);
				JSONObject syncData = jsonRst.optJSONObject("Fav_Sync");
				// A marked entry is left out by getUnsyncedKeys, by the capacity counts and by
				// findMatchingKey, and it is removed during mergeSyncResult's upload pass when its
				// rank is 2.
				if (syncData.optBoolean("bissync")) {
					syncData.remove("nactiontype");
					syncData.put("nactiontype", 2);
					jsonRst.remove("Fav_Sync");
					jsonRst.put("Fav_Sync", syncData);

					bRet = store.update(strKey, jsonRst.toString());
				} else {
					bRet = store.remove(strKey);
				}
			} catch (JSONException e) {
				bRet = false;
			} finally {
				saveStore();
			}
		}

		return bRet;
	}

	/**
	 * Returns false without a store; otherwise returns store.clear()'s result, after invalidating
	 * both caches and then persisting.
	 */
	public synchronized boolean commit() {
		boolean bRet = true;

		if (store == null) {
			bRet = false;
		} else {
			resetFlags();

			bRet = store.clear();
			saveStore();
		}

		return bRet;
	}

	/**
	 * Lists every key from store.getAll's "rstString" array except "data_version", sorted by
	 * sortKeys. Each such key must parse as a long, or Long.valueOf throws NumberFormatException.
	 * Returns null when there is no store or getAll yields no array.
	 */
	public synchronized ArrayList<String> getKeys() {
		ArrayList<String> keyArr = null;

		if (store != null) {
			if (keysCached && keys != null) {
				keyArr = keys;
			} else {
				Bundle bundle = new Bundle();
				store.getAll(bundle);
				String[] jsonData = bundle.getStringArray("rstString");

				if (jsonData != null) {
					if (keys == null) {
						keys = new ArrayList<String>();
					} else {
						keys.clear();
					}
					for (String tmpKey : jsonData) {
						if (!tmpKey.equals("data_version")) {
							keys.add(tmpKey);
						}
					}
					// Only a non-empty list is marked cached, so an empty store is re-read on
					// every call.
					if (keys.size() > 0) {
						sortKeys(keys, 0, keys.size() - 1);
						keysCached = true;
					}
				} else if (keys != null) {
					keys.clear();
					keys = null;
				}
				keyArr = keys;
			}
		}

		return keyArr;
	}

	/**
	 * Builds the same way as getKeys, but reads each entry and keeps only keys whose Fav_Sync
	 * nactiontype is not 2. Entries that fail to parse are skipped. Any other exception is
	 * swallowed by the outer catch, leaving the result null.
	 */
	public ArrayList<String> getUnsyncedKeys() {
		ArrayList<String> keyArr = null;

		if (store != null) {
			if (unsyncedCached && unsyncedKeys != null) {
				keyArr = unsyncedKeys;
			} else {
				try {
					Bundle bundle = new Bundle();
					store.getAll(bundle);
					String[] jsonData = bundle.getStringArray("rstString");

					if (jsonData != null) {
						if (unsyncedKeys == null) {
							unsyncedKeys = new ArrayList<String>();
						} else {
							unsyncedKeys.clear();
						}
						for (String tmpKey : jsonData) {
							if (!tmpKey.equals("data_version")) {
								String strTmp = store.getValue(tmpKey);
								if (strTmp != null && !strTmp.equals("")) {
									try {
										JSONObject jsonR = new JSONObject(strTmp);
										JSONObject jsonSync = jsonR.optJSONObject("Fav_Sync");
										// An entry with no Fav_Sync makes jsonSync null; the
										// NullPointerException lands in the outer catch, and the
										// whole call returns null.
										if (jsonSync.optInt("nactiontype") != 2) {
											unsyncedKeys.add(tmpKey);
										}
									} catch (JSONException e) { }
								}
							}
						}
						if (unsyncedKeys.size() > 0) {
							sortKeys(unsyncedKeys, 0, unsyncedKeys.size() - 1);
							unsyncedCached = true;
						}
					} else if (unsyncedKeys != null) {
						unsyncedKeys.clear();
						unsyncedKeys = null;
					}
					keyArr = unsyncedKeys;
				} catch (Exception e) { }
			}
		}

		return keyArr;
	}

	/**
	 * Only the flags change; the lists themselves are reused and refilled on the next rebuild.
	 */
	private void resetFlags() {
		keysCached = false;
		unsyncedCached = false;
	}

	// Iterative quicksort; orders the numeric keys in descending order.
	public void sortKeys(ArrayList<String> keyList, int left, int right) {

		// Ranges are held as pairs pushed left then right, so each loop pops right first, then
		// left. Only ranges of two or more elements are pushed back, so single elements end the
		// work.
		Stack<Integer> stack = new Stack<Integer>();
		int i = left, j = right;
		stack.push(i);
		stack.push(j);
		while (!stack.empty()) {
			j = stack.pop();
			i = stack.pop();
			int pivot = partition(keyList, i, j);
			if (i < pivot - 1) {
				stack.push(i);
				stack.push(pivot - 1);
			}
			if (pivot + 1 < j) {
				stack.push(pivot + 1);
				stack.push(j);
			}
		}
	}

	/**
	 * Takes the element at left as the pivot. Each add(index, value) followed by remove(index + 1)
	 * overwrites one slot, so each block of four calls swaps the elements at left and right. The
	 * right scan skips values not greater than the pivot and the left scan skips values not
	 * smaller. The pivot is written at the final left, which is returned.
	 */
	public int partition(ArrayList<String> keyList, int left, int right) {
		String pivot = keyList.get(left);
		// Trace with ["1","3","2"]: the right scan stops at once on "2", and the swap gives
		// ["2","3","1"]. The left scan runs to index 2, the pivot "1" is written there and 2 is
		// returned. Sorting 0..1 then gives ["3","2","1"].
		while (left < right) {
			while (left < right
					&& keyList.get(right) != null
					&& Long.valueOf(keyList.get(right)) <= Long
							.valueOf(pivot))
				right--;
			String temp = keyList.get(right);
			keyList.add(right, keyList.get(left));
			keyList.remove(right + 1);
			keyList.add(left, temp);
			keyList.remove(left + 1);
			while (left < right
					&& Long.valueOf(keyList.get(left)) >= Long
							.valueOf(pivot))
				left++;
			temp = keyList.get(right);
			keyList.add(right, keyList.get(left));
			keyList.remove(right + 1);
			keyList.add(left, temp);
			keyList.remove(left + 1);
		}

		keyList.add(left, pivot);
		keyList.remove(left + 1);

		return left;
	}

	/**
	 * Returns null for a missing store, an empty key, an absent key, an empty value or a
	 * JSONException. Otherwise it copies each Fav_Sync field into a new FavoriteRoute, with
	 * "addtimesec" read as tag and "Fav_Content" read as rawJson. startPoint and endPoint stay
	 * unset when their node is absent.
	 */
	public FavoriteRoute getRoute(String strKey) {
		FavoriteRoute routeInfo = null;

		if (store != null && strKey != null && !strKey.equals("")) {
			try {
				if (!hasRoute(strKey)) {
					routeInfo = null;
				} else {
					routeInfo = new FavoriteRoute();
					String jsonData = store.getValue(strKey);
					if (jsonData != null && !jsonData.equals("")) {
						JSONObject favRst = new JSONObject(jsonData);
						JSONObject syncRst = favRst.optJSONObject("Fav_Sync");

						routeInfo.kind = syncRst.optInt("nid");
						JSONObject startNode = syncRst.optJSONObject("startnode");
						if (startNode != null) {
							routeInfo.startPoint = new RoutePoint();
							routeInfo.startPoint.type = startNode.optInt("type");
							routeInfo.startPoint.cityId = startNode.optInt("ncityid");
							routeInfo.startPoint.point = new Point(
									startNode.optInt("x"), startNode.optInt("y"));
							routeInfo.startPoint.name = startNode.optString("usname");
							routeInfo.startPoint.uid = startNode.optString("uid");
						}
						JSONObject endNode = syncRst.optJSONObject("endnode");
						if (endNode != null) {
							routeInfo.endPoint = new RoutePoint();
							routeInfo.endPoint.type = endNode.optInt("type");
							routeInfo.endPoint.cityId = endNode.optInt("ncityid");
							routeInfo.endPoint.point = new Point(endNode.optInt("x"),
									endNode.optInt("y"));
							routeInfo.endPoint.name = endNode.optString("usname");
							routeInfo.endPoint.uid = endNode.optString("uid");
						}
						routeInfo.routeName = syncRst.optString("uspathname");
						routeInfo.routeType = syncRst.optInt("epathtype");
						routeInfo.planKind = syncRst.optInt("eplankind");
						routeInfo.cityCode = syncRst.optInt("ncurcityid");
						routeInfo.index = syncRst.optInt("nbusidx");
						routeInfo.weight = syncRst.optInt("ndataversion");
						routeInfo.isValid = syncRst.optBoolean("bissync");
						routeInfo.rank = syncRst.optInt("nactiontype");
						routeInfo.tag = syncRst.optString("addtimesec");
						routeInfo.isReady = syncRst.optBoolean("bhavadata");
						routeInfo.rawJson = favRst.optString("Fav_Content");

						// Waypoints are read only when "wp" has more than two entries, and the
						// first and last are dropped. For example, four stored entries give steps
						// from indices 1 and 2.
						if (syncRst.optJSONArray("wp") != null
								&& syncRst.optJSONArray("wp").length() > 2) {
							JSONArray wps = syncRst.optJSONArray("wp");
							routeInfo.steps = new ArrayList<NamedPoint>();
							for (int j = 1; j < wps.length() - 1; j++) {
								NamedPoint onewp = new NamedPoint();
								JSONObject onejsonwp = wps.optJSONObject(j);
								onewp.point = new Point();
								String pointStr = onejsonwp.optString("p");
								int index = pointStr.indexOf(',');
								// The point string needs a comma that is not its last character.
								// Each half is parsed as a double and truncated, so "12.9,7" gives
								// x 12 and y 7. A half that fails to parse keeps the value new
								// Point() gave it.
								if (index != -1 && index != pointStr.length() - 1) {
									try {
										onewp.point.x = (int) java.lang.Double
												.parseDouble(pointStr.substring(0,
														index));
									} catch (NumberFormatException e) {
									}
									try {
										onewp.point.y = (int) java.lang.Double
												.parseDouble(pointStr
														.substring(index + 1));
									} catch (NumberFormatException e) {
									}
								}
								onewp.name = onejsonwp.optString("n");
								routeInfo.steps.add(onewp);
							}
						}
					} else {
						routeInfo = null;
					}
				}
			} catch (JSONException e) {
				routeInfo = null;
			}
		} else {
			routeInfo = null;
		}

		return routeInfo;
	}

	/**
	 * A plain existence check on any key, including "data_version", which resetSync relies on.
	 */
	public boolean hasRoute(String strKey) {
		boolean bRet = false;

		if (store != null && strKey != null && !strKey.equals("")) {
			bRet = store.isExist(strKey);
		}

		return bRet;
	}
	/**
	 * Scans keys in getKeys order and skips unreadable entries and those with rank 2. A candidate
	 * needs equal routeType and planKind. Start and end are each matched by the query's point
	 * type: 0 compares uid, 1 compares coordinates, and any other type compares name. The first
	 * match writes its tag into routeInfo.tag and returns it; with no match the result is null.
	 */
	public String findMatchingKey(FavoriteRoute routeInfo) {
		String str = null;

		ArrayList<String> routeRst = getKeys();
		if (routeRst != null && routeRst.size() > 0) {
			for (String tmpKey : routeRst) {
				FavoriteRoute test = getRoute(tmpKey);
				if (test == null || test.rank == 2) {
					continue;
				}
				if (test != null && test.routeType == routeInfo.routeType
						&& test.planKind == routeInfo.planKind) {
					boolean bFlagStart = false;
					boolean bFlagEnd = false;
					if (routeInfo.startPoint.type == 0) {
						if (test.startPoint.uid.equals(routeInfo.startPoint.uid)) {
							bFlagStart = true;
						}
					} else if (routeInfo.startPoint.type == 1) {
						// Coordinates match within 5 units on each axis. For example, a query at
						// (100,200) matches a stored (104,196) but not (106,200).
						if (test.startPoint.point != null
								&& routeInfo.startPoint.point != null
								&& Math.abs(test.startPoint.point.x
										- routeInfo.startPoint.point.x) <= 5
								&& Math.abs(test.startPoint.point.y
										- routeInfo.startPoint.point.y) <= 5) {
							bFlagStart = true;
						}
					} else {
						if (test.startPoint.name
								.equals(routeInfo.startPoint.name)) {
							bFlagStart = true;
						}
					}

					if (routeInfo.endPoint.type == 0) {
						if (test.endPoint.uid.equals(routeInfo.endPoint.uid)) {
							bFlagEnd = true;
						}
					} else if (routeInfo.endPoint.type == 1) {
						if (test.endPoint.point != null
								&& routeInfo.endPoint.point != null
								&& Math.abs(test.endPoint.point.x
										- routeInfo.endPoint.point.x) <= 5
								&& Math.abs(test.endPoint.point.y
										- routeInfo.endPoint.point.y) <= 5) {
							bFlagEnd = true;
						}
					} else {
						if (test.endPoint.name
								.equals(routeInfo.endPoint.name)) {
							bFlagEnd = true;
						}
					}
					if (bFlagStart && bFlagEnd) {
						// For routeType 1, index must also be equal before a match counts.
						if (routeInfo.routeType != 1) {
							str = test.tag;
							routeInfo.tag = str;
							return str;
						} else {
							if (test.index == routeInfo.index) {
								str = test.tag;
								routeInfo.tag = str;
								return str;
							}
						}
					}
				}
			}
		}

		return str;
	}

	/**
	 * Returns "0" without a store, without a "data_version" entry or on a parse error. Otherwise
	 * it returns the "data_version" string inside that entry, which is "" if the field is absent.
	 */
	public String getDataVersion() {

		String version = "0";
		if (store != null && store.isExist("data_version")) {
			String jsonData = store.getValue("data_version");
			try {
				JSONObject jsonRst = new JSONObject(jsonData);
				version = jsonRst.optString("data_version");
			} catch (JSONException e) { }
		}
		return version;
	}

	/**
	 * Returns -1 for an empty name or a name that any stored route already has, 0 for an absent
	 * key or a failed update and 1 on success. The new name is written into Fav_Sync. nactiontype
	 * becomes 1 if the stored route has isValid set and 0 otherwise.
	 */
	public synchronized int renameRoute(String strKey, String newName) {
		int nRet = 0;
		FavoriteCache mController;
		boolean isCached = false;
		FavoriteRoute routeInfo = null;
		
		if (newName != null && !newName.equals("")) {
			if (strKey == null || strKey.equals("") || !hasRoute(strKey)) {
				nRet = 0;
			} else {
				// The duplicate check compares against every readable entry, including the one
				// being renamed and those with rank 2.
				ArrayList<String> data = getKeys();
				if (data != null && data.size() > 0) {
					for (String tmpKey : data) {
						FavoriteRoute test = getRoute(tmpKey);
						if (test == null) {
							continue;
						}
						if (newName.equals(test.routeName)) {
							return -1;
						}
					}
				}
				// If FavoriteCache reports a copy under this key, that copy gets the same name and
				// rank. It is handed back through replaceRoute only after the store update
				// succeeds.
				mController = new FavoriteCache();
				isCached = mController.hasRoute(strKey);
				if (isCached)
					routeInfo = mController.peekRoute(strKey);
				String rst = store.getValue(strKey);
				try {
					JSONObject syncdata = new JSONObject(rst);
					JSONObject sync = syncdata.optJSONObject("Fav_Sync");
					sync.remove("uspathname");
					sync.put("uspathname", newName);
					if (routeInfo != null) {
						routeInfo.routeName = newName;
					}
					sync.remove("nactiontype");
					// Read before the update, so isValid reflects the stored "bissync" value.
					FavoriteRoute syncRoute = getRoute(strKey);
					if (syncRoute.isValid) {
						sync.put("nactiontype", 1);
						if (routeInfo != null) {
							routeInfo.rank = 1;
						}
					} else {
						sync.put("nactiontype", 0);
						if (routeInfo != null) {
							routeInfo.rank = 0;
						}
					}
					syncdata.remove("Fav_Sync");
					syncdata.put("Fav_Sync", sync);
					resetFlags();
					if (store.update(strKey, syncdata.toString())) {
						nRet = 1;
						if (isCached) {
							mController.replaceRoute(strKey,
									routeInfo);
						}
					} else {
						nRet = 0;
					}
				} catch (JSONException e) {
					nRet = 0;
				}
			}
		} else {
			nRet = -1;
		}

		return nRet;
	}

	/**
	 * Rewrites the entry under strKey from routeInfo, writing routeInfo.tag as "addtimesec".
	 * bhavadata is true exactly when rawJson is non-empty, so rawJson must be non-null. Returns
	 * false when the key is absent, which includes a null store, since hasRoute then answers
	 * false.
	 */
	public synchronized boolean updateRoute(String strKey, FavoriteRoute routeInfo) {
		boolean bRet = false;

		if (strKey != null && !strKey.equals("") && routeInfo != null) { // 数据判空
			if (hasRoute(strKey)) {
				try {
					JSONObject favSync = new JSONObject();

					favSync.put("nid", routeInfo.kind);
					JSONObject startNode = new JSONObject();
					startNode.put("type", routeInfo.startPoint.type);
					startNode.put("ncityid", routeInfo.startPoint.cityId);
					startNode.put("x", routeInfo.startPoint.point.x);
					startNode.put("y", routeInfo.startPoint.point.y);
					startNode.put("usname", routeInfo.startPoint.name);
					startNode.put("uid", routeInfo.startPoint.uid);
					favSync.put("startnode", startNode);
					JSONObject endNode = new JSONObject();
					endNode.put("type", routeInfo.endPoint.type);
					endNode.put("ncityid", routeInfo.endPoint.cityId);
					endNode.put("x", routeInfo.endPoint.point.x);
					endNode.put("y", routeInfo.endPoint.point.y);
					endNode.put("usname", routeInfo.endPoint.name);
					endNode.put("uid", routeInfo.endPoint.uid);
					favSync.put("endnode", endNode);
					favSync.put("uspathname", routeInfo.routeName);
					favSync.put("epathtype", routeInfo.routeType);
					favSync.put("eplankind", routeInfo.planKind);
					favSync.put("ncurcityid", routeInfo.cityCode);
					favSync.put("nbusidx", routeInfo.index);
					favSync.put("ndataversion", routeInfo.weight);
					favSync.put("bissync", routeInfo.isValid);
					favSync.put("nactiontype", routeInfo.rank);
					favSync.put("addtimesec", routeInfo.tag);
					// The stored waypoints are kept as they are: steps leaves out their first and last.
					JSONObject oldSync = new JSONObject(store.getValue(strKey)).optJSONObject("Fav_Sync");
					if (oldSync != null) {
						// putOpt adds nothing when the old entry has no "wp", so the rewritten
						// entry has none either.
						favSync.putOpt("wp", oldSync.optJSONArray("wp"));
					}
					if (routeInfo.rawJson.equals("")) {
						favSync.put("bhavadata", false);
					} else {
						favSync.put("bhavadata", true);
					}
					JSONObject favbundle = new JSONObject();
					favbundle.put("Fav_Sync", favSync);
					favbundle.put("Fav_Content", routeInfo.rawJson);
					resetFlags();
					bRet = store.update(strKey, favbundle.toString());
				} catch (JSONException e) {
					bRet = false;
				}
			} else {
				bRet = false;
			}
		}

		return bRet;
	}

	/**
	 * Moves an entry from the key in routeInfo.tag to strKey. The new Fav_Sync is built from
	 * routeInfo with "addtimesec" set to strKey, and the old waypoints are carried over. Returns
	 * false when routeInfo.tag is not in the store.
	 */
	private synchronized boolean replaceRoute(String strKey, FavoriteRoute routeInfo) {
		boolean bRet = false;

		if (strKey != null && !strKey.equals("") && routeInfo != null) { 
			String oldkey = routeInfo.tag;
			if (hasRoute(oldkey)) { 
				try {
					JSONObject favSync = new JSONObject();

					favSync.put("nid", routeInfo.kind);
					JSONObject startNode = new JSONObject();
					startNode.put("type", routeInfo.startPoint.type);
					startNode.put("ncityid", routeInfo.startPoint.cityId);
					startNode.put("x", routeInfo.startPoint.point.x);
					startNode.put("y", routeInfo.startPoint.point.y);
					startNode.put("usname", routeInfo.startPoint.name);
					startNode.put("uid", routeInfo.startPoint.uid);
					favSync.put("startnode", startNode);
					JSONObject endNode = new JSONObject();
					endNode.put("type", routeInfo.endPoint.type);
					endNode.put("ncityid", routeInfo.endPoint.cityId);
					endNode.put("x", routeInfo.endPoint.point.x);
					endNode.put("y", routeInfo.endPoint.point.y);
					endNode.put("usname", routeInfo.endPoint.name);
					endNode.put("uid", routeInfo.endPoint.uid);
					favSync.put("endnode", endNode);
					favSync.put("uspathname", routeInfo.routeName);
					favSync.put("epathtype", routeInfo.routeType);
					favSync.put("eplankind", routeInfo.planKind);
					favSync.put("ncurcityid", routeInfo.cityCode);
					favSync.put("nbusidx", routeInfo.index);
					favSync.put("ndataversion", routeInfo.weight);
					favSync.put("bissync", routeInfo.isValid);
					favSync.put("nactiontype", routeInfo.rank);
					favSync.put("addtimesec", strKey);
					// The stored waypoints are kept as they are: steps leaves out their first and last.
					JSONObject oldSync = new JSONObject(store.getValue(oldkey)).optJSONObject("Fav_Sync");
					if (oldSync != null) {
						favSync.putOpt("wp", oldSync.optJSONArray("wp"));
					}
					if (routeInfo.rawJson.equals("")) {
						favSync.put("bhavadata", false);
					} else {
						favSync.put("bhavadata", true);
					}
					resetFlags();
					JSONObject favbundle = new JSONObject();
					favbundle.put("Fav_Sync", favSync);
					favbundle.put("Fav_Content", routeInfo.rawJson);
					// The old key is removed before the add; when strKey equals the old tag, this
					// rewrites the entry in place under the same key.
					store.remove(oldkey);
					bRet = store.add(favSync.optString("addtimesec"),
							favbundle.toString());
				} catch (JSONException e) {
					bRet = false;
				}
			}
		}

		return bRet;
	}

	/**
	 * Expects resultJson to hold "download" and "upload" objects, each with "size", "arrdata" and
	 * "version". syncRoutes must hold at least upload's size routes, in the same order as the
	 * upload items. A missing object or a short list throws an exception that is not caught.
	 * Returns -1 for no store or a JSONException, -2 when the limit stopped downloads, and 0
	 * otherwise.
	 */
	public synchronized int mergeSyncResult(String resultJson, ArrayList<FavoriteRoute> syncRoutes) {
		int flag = 0;

		if (store == null) {
			flag = -1;
		} else {
			resetFlags();

			try {
				JSONObject syncRst = new JSONObject(resultJson);
				JSONObject upload = syncRst.optJSONObject("upload");
				JSONObject download = syncRst.optJSONObject("download");
				// downloadSize is taken as the item count, and arrdata must have an object at each
				// index below it.
				int downloadSize = download.optInt("size");
				JSONArray downarrdata = download.optJSONArray("arrdata");
				int j = 0;
				boolean bFine;
				// Download item j gets the key key + j. For example, with key 5000 three items get
				// "5000", "5001" and "5002".
				long key = System.currentTimeMillis() ;

				// This snapshot is taken before any download is applied; action 0 checks for an
				// existing nid against it.
				ArrayList<String> data = getKeys();
				int localSize = 0;
				if (data != null) {
					localSize = data.size();
				}
				if (data != null && data.size() > 0) {
					for (String tmpKey : data) {
						String jsonRst = store.getValue(tmpKey);
						if (jsonRst != null && !jsonRst.equals("")) {
							JSONObject jsonR = new JSONObject(jsonRst);
							JSONObject jsonSync = new JSONObject(
									jsonR.optString("Fav_Sync"));
							if (jsonSync.optInt("nactiontype") == 2) {
								localSize--;
							}
						}
					}
				}

				// Each download item holds "action", "id" and a "data" JSON string with
				// "sfavnode", "efavnode", "pathname", "pathtype", "plankind", "curcityid",
				// "busidx", "version" and "wp".
				while (j < downloadSize) {
					String subdata = downarrdata.optJSONObject(j).optString(
							"data");
					FavoriteRoute syncRoute = new FavoriteRoute();
					// Action 2 removes the first entry whose nid equals the item's id. localSize
					// drops only if that entry was not already marked 2, since marked entries were
					// never counted.
					if (downarrdata.optJSONObject(j).optInt("action") == 2) {
						syncRoute.kind = downarrdata.optJSONObject(j).optInt(
								"id");
						ArrayList<String> allkeysd = getKeys();
						if (allkeysd != null) { 
							for (String tmpKey : allkeysd) {
								String jsonRst = store.getValue(tmpKey);
								if (jsonRst != null && !jsonRst.equals("")) {
									JSONObject jsonR = new JSONObject(jsonRst);
									JSONObject jsonSync = new JSONObject(
											jsonR.optString("Fav_Sync"));
									if (jsonSync.optInt("nid") == syncRoute.kind) { 
										store.remove(tmpKey);
										if (jsonSync.optInt("nactiontype") != 2) {
											localSize--;
										}
										break;
									}
								}
							}
						}
					} else if (subdata != null && !subdata.equals("")) {
						JSONObject downdata = new JSONObject(subdata);
						JSONObject downstdata = downdata
								.optJSONObject("sfavnode");
						JSONObject downendata = downdata
								.optJSONObject("efavnode");
						// Only actions 0 and 1 build a route; other actions with data are ignored.
						switch (downarrdata.optJSONObject(j).optInt("action")) {
						case 0:
						case 1:
							syncRoute.kind = downarrdata.optJSONObject(j).optInt(
									"id");
							syncRoute.startPoint = new RoutePoint();
							syncRoute.startPoint.name = downstdata
									.optString("name");
							syncRoute.startPoint.cityId = downstdata
									.optInt("cityid");
							syncRoute.startPoint.point = new Point(
									downstdata.optInt("geoptx"),
									downstdata.optInt("geopty"));
							syncRoute.startPoint.uid = downstdata
									.optString("uid");
							syncRoute.startPoint.type = downstdata
									.optInt("type");
							syncRoute.endPoint = new RoutePoint();
							syncRoute.endPoint.name = downendata
									.optString("name");
							syncRoute.endPoint.cityId = downendata
									.optInt("cityid");
							syncRoute.endPoint.point = new Point(
									downendata.optInt("geoptx"),
									downendata.optInt("geopty"));
							syncRoute.endPoint.uid = downendata
									.optString("uid");
							syncRoute.endPoint.type = downendata
									.optInt("type");
							syncRoute.routeName = downdata
									.optString("pathname");
							syncRoute.routeType = downdata
									.optInt("pathtype");
							syncRoute.planKind = downdata
									.optInt("plankind");
							syncRoute.cityCode = downdata
									.optInt("curcityid");
							syncRoute.index = downdata.optInt("busidx");
							syncRoute.weight = downdata.optInt("version");
							// Downloaded routes get rank 3, isValid true and isReady false, so a
							// later deleteRoute marks them with nactiontype 2 instead of removing
							// them.
							syncRoute.rank = 3;
							syncRoute.isValid = true;
							if (downarrdata.optJSONObject(j).optInt("action") == 0) {
								syncRoute.tag = String.valueOf(key+j);
							} else {
								syncRoute.tag = String.valueOf(key + j);
							}
							syncRoute.isReady = false;
							JSONArray allwps = downdata.optJSONArray("wp");
							if (allwps != null && allwps.length() > 0) {
								syncRoute.steps = new ArrayList<NamedPoint>();
								for (int i = 0; i < allwps.length(); i++) {
									JSONObject onewp = allwps.optJSONObject(i);
									NamedPoint onenode = new NamedPoint();
									String loc = onewp.optString("p");
									onenode.name = onewp.optString("n");
									onenode.point = new Point();
									// Action 0 parses each half as a double and truncates it, so
									// "100.7,-3.2" gives x 100 and y -3.
									if (downarrdata.optJSONObject(j).optInt("action") == 0) {
										int indx = loc.indexOf(',');
										if (indx == -1 || indx == loc.length() - 1) {
										} else {
											try {
												onenode.point.x = (int)Double.parseDouble(loc.substring(0, indx));
											} catch (NumberFormatException e) { }
											try {
												onenode.point.y = (int)Double.parseDouble(loc.substring(indx + 1));
											} catch (NumberFormatException e) { }
										}
									} else if (loc.indexOf(",") != -1) {
										// Values with a decimal point lose their last two characters.
										if (loc.substring(0, loc.indexOf(",")).indexOf(".") == -1) {
											try {
												onenode.point.x = Integer.parseInt(loc.substring(0, loc.indexOf(",")));
											} catch (NumberFormatException e) { }
										} else {
											try {
												// With "1234.5,6789.0" the comma is at 6, so
												// substring(0, 4) gives x 1234 and substring(7, 11)
												// gives y 6789.
												onenode.point.x = Integer.parseInt(loc.substring(0, loc.indexOf(",") - 2));
											} catch (NumberFormatException e) { }
										}
										if (loc.substring(loc.indexOf(",") + 1, loc.length()).indexOf(".") == -1) {
											try {
												onenode.point.y = Integer.parseInt(loc.substring(loc.indexOf(",") + 1, loc.length()));
											} catch (NumberFormatException e) { }
										} else {
											try {
												onenode.point.y = Integer.parseInt(loc.substring(loc.indexOf(",") + 1, loc.length() - 2));
											} catch (NumberFormatException e) { }
										}
									}

									syncRoute.steps.add(onenode);
								}
							}
							// Action 0 adds a route only when no entry in the snapshot has the
							// same nid.
							if (downarrdata.optJSONObject(j).optInt("action") == 0) {
								bFine = false;
								if (data != null) {
									for (String tmpKey : data) {
										String jsonRst = store
												.getValue(tmpKey);
										if (jsonRst != null
												&& !jsonRst.equals("")) {
											JSONObject jsonR = new JSONObject(
													jsonRst);
											JSONObject jsonSync = new JSONObject(
													jsonR.optString("Fav_Sync"));
											if (jsonSync.optInt("nid") == syncRoute.kind) { 
												bFine = true;
												break;
											}
										}
									}
								}
								if (!bFine) { 
									// This break leaves only the switch; the flag test after j++
									// then ends the download loop.
									if (localSize + 1 > 200) {
										flag = -2;
										break;
									}
									// saveRoute's result lands in flag, but anything other than -2
									// is turned into 0 at the end.
									flag = saveRoute(syncRoute.routeName,
											syncRoute);
									localSize++;
								}
							} else {
								ArrayList<String> allkeys = getKeys();
								bFine = false;
								if (allkeys != null) { 
									for (String tmpKey : allkeys) {
										String jsonRst = store
												.getValue(tmpKey);
										if (jsonRst != null
												&& !jsonRst.equals("")) {
											JSONObject jsonR = new JSONObject(
													jsonRst);
											JSONObject jsonSync = new JSONObject(
													jsonR.optString("Fav_Sync"));
											if (jsonSync.optInt("nid") == syncRoute.kind) { 
												bFine = true;
												// Action 1 removes the matching entry and saves the
												// route under its new key key + j, so localSize is
												// unchanged. When no entry has the nid, it is added
												// like action 0.
												store.remove(tmpKey);
												saveRoute(syncRoute.routeName,
														syncRoute);
												break;
											}
										}
									}
								}
								if (!bFine) { 
									if (localSize + 1 > 200) {
										flag = -2;
										break;
									}
									flag = saveRoute(syncRoute.routeName,
											syncRoute);
									localSize++;
								}
							}
							break;
						}
					}
					j++;
					if (flag == -2) {
						break;
					}
				}

				// Upload keys count down from now + syncRoutes.size(). With now = 5000 and three
				// routes, the times are 5003, 5002 and 5001 for i = 0, 1, 2, so each item gets a
				// distinct key. now is taken past the download keys above, so none falls on one.
				long keytime = Math.max(System.currentTimeMillis(), key + downloadSize);
				if (syncRoutes != null ) { 
					keytime += syncRoutes.size();
				}
				int index = 0;
				int uploadSize = upload.optInt("size");
				JSONArray uparrdata = upload.optJSONArray("arrdata");
				int i = 0;
				while (i < uploadSize) {
					JSONObject subdata = uparrdata.optJSONObject(i);
					// Upload item i is paired with syncRoutes.get(i); index and i always move
					// together.
					FavoriteRoute syncroute = syncRoutes.get(index);
					long time = keytime - i;
					// Rank 0 takes the server id and moves from its tag to the new time key. Rank
					// 1 is rewritten under its own tag. Rank 2 is removed. Other ranks are left as
					// they are.
					switch (syncroute.rank) {
					case 0:
						syncroute.kind = subdata.optInt("id");
						syncroute.rank = 3;
						syncroute.isValid = true;
						replaceRoute(String.valueOf(time),
								syncroute);
						break;

					case 1:
						syncroute.rank = 3;
						syncroute.isValid = true;
						replaceRoute(syncroute.tag, syncroute);
						break;

					case 2:
						syncroute.rank = 3;
						syncroute.isValid = true;
						store.remove(syncroute.tag);
						break;
					}
					index++;
					i++;
				}
				int versionData;
				// The larger of the two versions is kept. For example, download 7 and upload 5
				// store "7".
				if (download.optInt("version") > upload.optInt("version")) {
					versionData = download.optInt("version");
				} else {
					versionData = upload.optInt("version");
				}
				// Stored as {"data_version":"7"}, which getDataVersion reads back.
				if (store.isExist("data_version")) {
					JSONObject jsonversion = new JSONObject();
					jsonversion.put("data_version", String.valueOf(versionData));
					store.update("data_version", jsonversion.toString());
				} else {
					JSONObject jsonversion = new JSONObject();
					jsonversion.put("data_version", String.valueOf(versionData));
					store.add("data_version", jsonversion.toString());
				}

				resetFlags();
				// Cached route copies are dropped, since entries may have new keys or contents.
				FavoriteCache.clearRoutes();
				// Only the storage limit is reported; everything else counts as success.
				if (flag != -2) {
					flag = 0;
				}
			} catch (JSONException e) {
				flag = -1;
			} finally {
				// Persisted on both success and JSONException.
				saveStore();
			}
		}

		return flag;
	}

	/**
	 * Removes every entry whose isValid is set, including those marked 2, and keeps routes never
	 * marked as synced. If a "data_version" entry exists, it is set to "0", so getDataVersion then
	 * returns "0". Returns true whenever a store exists.
	 */
	public synchronized boolean resetSync() {
		boolean bRet = false;
		if (store != null) {
			resetFlags();
			ArrayList<String> allKeys = getKeys();
			if (allKeys != null) {
				// The loop walks the cached key list, which store.remove does not alter, so
				// removing while iterating is fine here.
				for (String subkey : allKeys) {
					FavoriteRoute mid = getRoute(subkey);
					if (mid != null && mid.isValid) {
						store.remove(subkey);
					}
				}
			}
			if (hasRoute("data_version")) {
				try {
					JSONObject jsonversion = new JSONObject();
					jsonversion.put("data_version", String.valueOf(0));
					store.update("data_version", jsonversion.toString());
				} catch (JSONException e) { }
			}
			resetFlags();
			saveStore();
			bRet = true;
		}
		return bRet;
	}

	/**
	 * Converts each string in the "oldpath" array into a FavoriteRoute with an empty tag,
	 * truncating "x" and "y" read as doubles. Returns null when the array is missing or empty, or
	 * when any element fails to parse, which discards the routes already built. startnode and
	 * endnode must exist, because a NullPointerException is not caught.
	 */
	ArrayList<FavoriteRoute> parseOldRoutes(Bundle jsonContent) {
		ArrayList<FavoriteRoute> routes = new ArrayList<FavoriteRoute>();
		try {
			String[] contents = jsonContent
					.getStringArray("oldpath");
			if (contents != null && contents.length > 0) {
				for (int i = 0; i < contents.length; i++) {
					JSONObject oneRoute = new JSONObject(contents[i]);
					if (oneRoute != null) {
						FavoriteRoute route = new FavoriteRoute();
						route.rank = oneRoute.optInt("nactiontype");
						route.tag = "";
						route.isReady = oneRoute.optBoolean("bhavedata");
						route.index = oneRoute.optInt("nbusidx");
						route.cityCode = oneRoute.optInt("ncurcityid");
						route.weight = oneRoute.optInt("ndataversion");

						JSONObject enNode = oneRoute.optJSONObject("endnode");
						route.endPoint = new RoutePoint();
						route.endPoint.cityId = enNode.optInt("ncityid");
						route.endPoint.name = enNode.optString("usname");
						route.endPoint.point = new Point((int)enNode.optDouble("x"),
								(int)enNode.optDouble("y"));
						route.endPoint.type = enNode.optInt("type");
						route.endPoint.uid = enNode.optString("uid");
						JSONObject stNode = oneRoute
								.optJSONObject("startnode");
						route.startPoint = new RoutePoint();
						route.startPoint.cityId = stNode.optInt("ncityid");
						route.startPoint.name = stNode.optString("usname");
						route.startPoint.point = new Point((int)stNode.optDouble("x"),
								(int)stNode.optDouble("y"));
						route.startPoint.type = stNode.optInt("type");
						route.startPoint.uid = stNode.optString("uid");

						route.isValid = oneRoute.optBoolean("bissync");
						route.kind = oneRoute.optInt("nid");
						route.routeName = oneRoute.optString("uspathname");
						route.routeType = oneRoute.optInt("epathtype");
						route.planKind = oneRoute.optInt("eplankind");

						route.rawJson = oneRoute.optString("jsondata");
						routes.add(route);
					}
				}
			} else {
				routes = null;
			}
		} catch (JSONException e) {
			routes = null;
		}

		return routes;
	}

	/**
	 * Returns store.closeCache()'s result, or false when no instance or store exists.
	 */
	public static boolean hasChanges() {
		if (instance != null && instance.store != null) {
			return instance.store.closeCache();
		} else
			return false;
	}

	/**
	 * Returns store.resumeCache()'s result, or false when no instance or store exists.
	 */
	public static boolean needsSync() {
		if (instance != null && instance.store != null) {
			return instance.store.resumeCache();
		} else
			return false;
	}

	/**
	 * Static and bound to the singleton's store, so instance methods persist through it. After
	 * release it returns false and does nothing.
	 */
	public static boolean saveStore() {
		if (instance != null && instance.store != null) {
			return instance.store.saveCache();
		} else
			return false;
	}
}
