/*
 * Releases the built-in components listed in the default summary json. On a background task it
 * parses that json, unzips each listed asset archive to its registry zip path on the thread pool,
 * and saves a copy of the json whose entries are rewritten with the target path, an internal flag
 * and the asset's md5. CopyTask drives the work and shares unzipLatch with the ZipReleaseTask
 * instances it starts. It waits until each one has counted down before it writes the preference
 * and asks ComponentInitController to register its default callback.
 */
package com.baidu.components.platform.manager.component;

import android.text.TextUtils;

import com.baidu.components.platform.api.ServiceConstants;
import com.baidu.components.platform.manager.ComponentConstants;
import com.baidu.components.platform.manager.util.ComponentPreferences;
import com.baidu.components.platform.manager.util.FileUtils;
import com.baidu.components.platform.manager.util.Logger;
import com.baidu.components.platform.manager.util.Md5Util;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ComponentCopier. Copies internal components from assets to the component
 * directory and saves the updated preference json.
 */
public class ComponentCopier implements ComponentConstants {
	/**
	 * Shared by CopyTask and each ZipReleaseTask. releaseComponents assigns it, with one count per
	 * listed component, before any task is queued, so no task counts down a latch that is not yet
	 * set.
	 */
	private CountDownLatch unzipLatch;

	public void startCopy() {
		// The copy runs as a CopyTask on SINGLE_THREAD_EXECUTOR, so startCopy returns without
		// waiting for any unzip or save.
		SINGLE_THREAD_EXECUTOR.execute(new CopyTask());
	}

	private class CopyTask implements Runnable {

		private JSONObject assetsJson;
		private JSONObject preferenceJson;

		public CopyTask() {
			// Starts as an empty object rather than null. If loadAssetsJson finds no text or bad
			// syntax, hasComponents then returns false and nothing is unzipped.
			assetsJson = new JSONObject();
			// Stays null until the summary parses; savePreference then saves an empty object in
			// its place.
			preferenceJson = null;
		}

		@Override
		public void run() {
			long start = System.currentTimeMillis();
			// The order matters: releaseComponents uses the preferenceJson built here and returns
			// only after the unzips finish, so the saved preference holds the rewritten entries.
			loadAssetsJson();
			releaseComponents();
			savePreference();
			long use = System.currentTimeMillis() - start;
			Logger.logWithTag("copy", use + "ms");
			ComponentInitController.getInstance().registerDefaultCallback();
		}

		private void savePreference() {
			if (preferenceJson == null) {
				Logger.logWarning("no json data from assets");
				preferenceJson = new JSONObject();
			}
			ComponentPreferences.getJsonCache().saveComponents(preferenceJson.toString());

		}

		private boolean hasComponents() {
			return assetsJson != null && assetsJson.has("components");
		}

		/**
		 * Copy internal component to specified folder.
		 */
		private void releaseComponents() {
			try {
				if (hasComponents()) {
					JSONArray assetsJsonArray = assetsJson
							.optJSONArray("components");
					JSONArray preferenceJsonArray = preferenceJson
							.optJSONArray("components");
					int comSize = assetsJsonArray.length();
					// One count per component. For example, three listed archives give a count of
					// 3, and await returns after the third ZipReleaseTask counts down.
					unzipLatch = new CountDownLatch(comSize);
					JSONObject comAssetsJson = null;
					ensureDirectory();
					for (int i = 0; i < comSize; i++) {
						comAssetsJson = assetsJsonArray.optJSONObject(i);
						// 1.get id, assets path, sdcard path
						String comId = comAssetsJson.optString("id");
						String assetsPath = comAssetsJson
								.optString("path");
						String sdcardPath = ComponentRegistry
								.getInstance().getZipPath(comId);
						// 2.update preference json array
						try {
							// preferenceJson is parsed from the same text as assetsJson, so index
							// i addresses the same component in both arrays. An IOException from
							// opening the asset only leaves that entry without its new md5; the
							// unzip is still queued.
							updatePreference(preferenceJsonArray, i, assetsPath,
									sdcardPath);
						} catch (IOException e) {
							e.printStackTrace();
						}
						// 3.startTask to unzip component.
						Logger.logInfo("call ZipReleaseRunnable, id: " + comId);
						THREAD_POOL.execute(new ZipReleaseTask(comId, assetsPath, sdcardPath));
					}
					// Blocks this task until every queued unzip has counted down. An interrupt
					// lands in the catch below, and run still goes on to savePreference.
					unzipLatch.await();
					Logger.logMessage("zipReleaseLatch await.");

				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		private void ensureDirectory() {
			if (!FileUtils.dirExists(COMPONENT_DIR)) {
				File f = new File(COMPONENT_DIR);
				f.mkdirs();
			}
		}

		private void updatePreference(JSONArray preferenceJsonArray, int i,
				String assetsPath, String sdcardPath) throws JSONException,
				IOException {
			JSONObject comPreferenceJson = preferenceJsonArray
					.optJSONObject(i);
			// Edits the entry object in place, so the change shows up in preferenceJson without
			// putting it back into the array. The md5 is the hex digest of the asset stream, which
			// streamMd5 closes.
			comPreferenceJson.put("path", sdcardPath);
			comPreferenceJson.put("internally", true);
			comPreferenceJson.put("md5",
					Md5Util.streamMd5(ServiceConstants.appContext.getAssets()
							.open(assetsPath)));
		}

		/**
		 * Load the component json from the json cache.
		 */
		private void loadAssetsJson() {
			String jsonFromAssets = ComponentPreferences.getJsonCache()
					.readDefaultSummary();
			if (!TextUtils.isEmpty(jsonFromAssets)) {
				try {
					assetsJson = new JSONObject(jsonFromAssets);
					// Re-parsing the serialized text gives preferenceJson its own object tree, so
					// the puts in updatePreference leave assetsJson unchanged.
					preferenceJson = new JSONObject(assetsJson.toString());
				} catch (JSONException e) {
					Logger.logWarning("jsonFromAssets syntax error!");
					e.printStackTrace();
				}
			} else {
				Logger.logWarning("jsonFromAssets is empty!");
			}
		}
	}

	private class ZipReleaseTask implements Runnable {

		private String assetsPath;
		private String sdcardPath;

		public ZipReleaseTask(String comId, String assetsPath, String sdcardPath) {
			this.assetsPath = assetsPath;
			this.sdcardPath = sdcardPath;
		}

		@Override
		public void run() {
			FileUtils.unzip(assetsPath, sdcardPath);
			// CopyTask's await returns only after every task has reached this line.
			unzipLatch.countDown();
		}

	}
}
