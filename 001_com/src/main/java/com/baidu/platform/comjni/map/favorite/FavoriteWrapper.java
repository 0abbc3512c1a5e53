/*
 * Wraps a JNIFavorite and a native handle for a string-keyed favorites store. After create() sets
 * the handle, load() passes a storage root, a server name, an invalidation strategy string and
 * three numeric limits, and the entry methods add, update, remove, getValue and isExist work by
 * key. Bulk calls such as getAll and getRelations pass a caller-owned Bundle to native code and
 * return an int. Each method forwards the stored handle and returns the native result as is, with
 * no checks in Java.
 */
package com.baidu.platform.comjni.map.favorite;

import android.os.Bundle;

public class FavoriteWrapper {

	/**
	 * Stays 0 until create(). Every later call uses whatever value this holds.
	 */
	private int handle = 0;
	private JNIFavorite favorite = null;

	public FavoriteWrapper() {
		favorite = new JNIFavorite();
	}

	public int create() {
		handle = favorite.Create();
		return handle;
	}

	public int queryInterface() {
		return favorite.QueryInterface(handle);
	}

	public int release() {
		return favorite.Release(handle);
	}

	/**
	 * The three int limits are passed straight through with no range check. Callers must keep the
	 * argument order, since all three are plain ints and the compiler cannot catch a swap.
	 */
	public boolean load(String strRoot, String strServerName,
			String strInvalidStrategy, int nMaxCacheKeyNum,
			int nMaxFilesKeyNum, int nMaxFilesLength) {
		return favorite.Load(handle, strRoot, strServerName, strInvalidStrategy,
				nMaxCacheKeyNum, nMaxFilesKeyNum, nMaxFilesLength);
	}

	public boolean setType(int favType) {
		return favorite.SetType(handle, favType);
	}

	public boolean add(String strKey, String data) {
		return favorite.Add(handle, strKey, data);
	}

	public boolean update(String strKey, String data) {
		return favorite.Update(handle, strKey, data);
	}

	public boolean remove(String strKey) {
		return favorite.Remove(handle, strKey);
	}

	public boolean clear() {
		return favorite.Clear(handle);
	}

	public String getValue(String strKey) {
		return favorite.GetValue(handle, strKey);
	}

	/**
	 * The same Bundle object goes to native code, so any entries written there are visible to the
	 * caller after the call.
	 */
	public int getAll(Bundle param) {
		return favorite.GetAll(handle, param);
	}

	public boolean isExist(String strKey) {
		return favorite.IsExist(handle, strKey);
	}

	public boolean delete() {
		return favorite.Delete(handle);
	}

	public int getLength() {
		return favorite.GetLength(handle);
	}

	/**
	 * nLimitCount and the keyword string go to native code unchanged, and the wrapper imposes no
	 * limit of its own.
	 */
	public int getRelations(String strKeyWords, Bundle param,
			int nLimitCount) {
		return favorite.GetRelations(handle, strKeyWords, param, nLimitCount);
	}

	public boolean resumeCache() {
		return favorite.ResumeCache(handle);
	}

	public boolean closeCache() {
		return favorite.CloseCache(handle);
	}

	public boolean saveCache() {
		return favorite.SaveCache(handle);
	}
}
