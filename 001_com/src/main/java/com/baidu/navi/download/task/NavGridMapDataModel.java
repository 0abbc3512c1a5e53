/*
 * Keeps the list of per-city grid-map download tasks and keeps it consistent with the task
 * database and with the .dat and .dat.temp files in the data directory, then hands it to the UI as
 * Bundles. The singleton's constructor builds a DownloadTaskManager, whose callbacks update task
 * ratio and state under `lock`, and then starts InitThread. InitThread runs initGridMapData,
 * registers taskListener with GridMapRegistry and starts ImportDirWatcher. The watcher reacts to
 * packs copied into the directory by pausing matching downloads, then marking their tasks finished
 * or creating new ones. Temp files with no task record wait in PendingUpdate until GridMapRegistry
 * reports its resources ready.
 */
package com.baidu.navi.download.task;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.navi.AppPaths;
import com.baidu.navi.download.controller.NavOffResController;
import com.baidu.navi.download.info.OfflineResourceUpdater;
import com.baidu.navi.download.ui.UINavOffResMan;
import com.baidu.navi.download.ui.UINavOffResSearch;
import com.baidu.navi.download.util.MapPackageVersionReader;
import com.baidu.navi.statistics.NaviStatistics;
import com.baidu.navi.util.Logger;

import java.io.File;
import java.io.FileFilter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NavGridMapDataModel {

	private final static String TAG = "NavGridMapDataModel";

	/**
	 * Passed as the third argument to the DownloadTaskManager constructor.
	 */
	private static final int DOWNLOAD_THREAD_COUNT = 1;

	/**
	 * 单例
	 */
	private volatile static NavGridMapDataModel instance = null;

	/**
	 * 数据文件夹路径
	 */
	private static final String dataDir = AppPaths.GRID_MAP_DATA_DIR;

	/**
	 * Kept for the life of the singleton and used for every DownloadDbManager and
	 * OfflineResourceUpdater lookup.
	 */
	private Context context;

	/**
	 * 所有入口共用的任务列表.
	 */
	private List<NavDownloadInfo> cityTasks = new ArrayList<NavDownloadInfo>(0);

	/**
	 * Registered with GridMapRegistry only after initGridMapData has run, so a resource-ready
	 * notice can flush anything the scan left in pendingUpdate.
	 */
	private GridMapRegistry.GridMapListener taskListener;

	/**
	 * Read by onQueueEmpty: when set, the database is closed as soon as the download queue drains.
	 */
	private boolean appExiting = false;

	/**
	 * Built here but only started from InitThread.run, after the first scan; it is stopped on
	 * storage removal and in destroy.
	 */
	private ImportDirWatcher dirWatcher = new ImportDirWatcher(this);

	/**
	 * Guards cityTasks and pendingUpdate, which the init thread, the watcher thread, the
	 * downloader callbacks and UI callers share.
	 */
	private final Object lock = new Object();

	/**
	 * Message 0 asks for the offline-resource lists to be refreshed on the main thread.
	 */
	private UiRefreshHandler uiHandler = new UiRefreshHandler();

	/**
	 * Starts with synced = true, so applyPendingUpdate does nothing until initGridMapData finds
	 * untracked temp files and clears the flag.
	 */
	private PendingUpdate pendingUpdate = new PendingUpdate();

	private DownloadTaskManager downloader;

	/**
	 * Remembered so startInitThread does not start a second scan while one is still running.
	 */
	private InitThread initThread = null;

	/**
	 * 构造函数.
	 * 
	 * @param context 上下文
	 */
	private NavGridMapDataModel(Context context) {
		this.context = context;

		// 资源配置监听器
		taskListener = new GridMapRegistry.GridMapListener() {

			// Saves any recovered temp-file tasks first, so the refresh sent next already shows
			// them.
			public void onResourcePackApplied() {
				applyPendingUpdate();
				uiHandler.sendEmptyMessage(0);
			}
		};
		
		// The downloader must exist before the init thread starts, because the watcher started
		// there calls downloader.pauseTask.
		downloader = new DownloadTaskManager(this.context, dataDir, DOWNLOAD_THREAD_COUNT);
		downloader.setListener(new DownloadTaskManager.Listener() {
			
			// Searches by id and updates only the first match; ids with no task in the list are
			// ignored.
			public void onRatioChanged(int id, int ratio) {
				synchronized (lock) {
					for (int i = 0; i < cityTasks.size(); i++) {
						if (cityTasks.get(i).getId() == id) {
							cityTasks.get(i)
									.setRatio(ratio);
							break;
						}
					}
				}
			}
			
			public void onStateChanged(int id, int downState) {
				synchronized (lock) {
					for (int i = 0; i < cityTasks.size(); i++) {
						if (cityTasks.get(i).getId() == id) {
							cityTasks.get(i)
									.setDownState(downState);
							break;
						}
					}
				}
			}

			// Forwards the id and action unchanged to the controller's handler through postToUi.
			public void onActionNotified(int id, int action) {
				postToUi(id, action);
			}
			
			// Deletes the database record by the task's URL, then drops the list entry. The break
			// is required: removeTaskAt shifts the list and `s` becomes stale. removeTaskAt takes
			// `lock` again, which is allowed because Java monitors are reentrant.
			public void onTaskRemoved(int id) {
				synchronized (lock) {
					int s = cityTasks.size();
					for (int i = 0; i < s; i++) {
						NavDownloadInfo navInfo = cityTasks.get(i);
						if (navInfo.getId() == id) {
							Logger.log(TAG, "onFileDeleted, id = " + id);
							DownloadDbManager.getInstance(context)
									.deleteNavInfo(cityTasks.get(i).getUrl());
							removeTaskAt(i);
							break;
						}
					}
				}
			}
			
			// Nothing happens unless setAppExiting(true) was called before the queue emptied.
			public void onQueueEmpty() {
				if (appExiting) {
					// 退出前检测到DB打开未关闭，异常处理
					DownloadDbManager.getInstance(context).close();
					Logger.log(TAG, "Nav DB closed");
				}
			}
		});

		// 启动异步初始化流程
		startInitThread();
	}

	/**
	 * The context argument is used only by the call that creates the instance; later calls ignore
	 * it.
	 */
	public static NavGridMapDataModel getInstance(Context context) {
		if (null == instance) {
			synchronized (NavGridMapDataModel.class) {
				if (null == instance) {
					instance = new NavGridMapDataModel(
							context);
				}
			}
		}
		return instance;
	}

	public static boolean hasInstance() {
		return !(instance == null);
	}

	/**
	 * Drops queued refresh messages so no list refresh runs after the model has been torn down.
	 */
	private void releaseWatcher() {
		uiHandler.removeMessages(0);
		dirWatcher.stopWatching();
	}

	/**
	 * DownloadDbManager.release runs even when there is no instance to tear down.
	 */
	public static void destroy() {
		if (null != instance) {
			synchronized (NavGridMapDataModel.class) {
				// 取消数据文件夹监控
				if (null != instance) {
					instance.releaseWatcher();
				}
				instance = null;
			}
		}
		// 关闭下载键值对数据库
		DownloadDbManager.release();
	}
	
	
	/**
	 * Clears every layer of task state in turn: the downloader's tasks, the in-memory list, the
	 * database, and finally the regular files in the data directory.
	 */
	public void reset() {
		stopDownloader();
		clearTasks();
		clearNavDb();
		clearDataFiles();
	}
	
	private void clearNavDb() {
		DownloadDbManager.getInstance(context).clearAll();
	}
	
	private void stopDownloader() {
		downloader.clearAll();
	}
	
	private void clearTasks() {
		synchronized (lock) {
			if (cityTasks != null) {
				cityTasks.clear();
			}
		}
	}
	
	/**
	 * When the directory is missing it is created with mkdir, which needs the parent to exist.
	 * When it exists, only regular files are deleted and subdirectories are kept. A null listFiles
	 * result, such as on an I/O error, deletes nothing.
	 */
	public static void clearDataFiles() {
		File file = new File(AppPaths.GRID_MAP_DATA_DIR);
		if (!file.exists()) {
			file.mkdir();
		} else {
			File[] files = file.listFiles();
			if (files != null) {
				for (File f : files) {
					if (!f.isDirectory()) {
						f.delete();
					}
				}
			}
		}
	}
	
	/**
	 * A thread that has finished is replaced, so every media-mounted event can run a fresh scan
	 * while none is in progress.
	 */
	private void startInitThread() {
		if (initThread == null || !initThread.isAlive()) {
			initThread = new InitThread(this);
			initThread.start();
		}
	}

	/**
	 * 处理存储卡挂载状态的变化
	 */
	public void onStorageStateChanged(String action) {
		Logger.log(TAG, "sdcard changed, action=" + action);

		// A mounted card triggers a full rescan. The four removal actions empty the list, refresh
		// the UI and stop watching, but leave database records alone so the next mount rebuilds
		// the list from them. Any other action is ignored.
		if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
			// 重新启动时检查资源
			startInitThread();
		} else if (Intent.ACTION_MEDIA_BAD_REMOVAL.equals(action)
				|| Intent.ACTION_MEDIA_EJECT.equals(action)
				|| Intent.ACTION_MEDIA_REMOVED.equals(action)
				|| Intent.ACTION_MEDIA_UNMOUNTED.equals(action)) {
			// 清除界面
			synchronized (lock) {
				cityTasks.clear();
			}

			uiHandler.sendEmptyMessage(0);

			// 取消数据文件夹监控
			dirWatcher.stopWatching();
		}
	}

	/**
	 * 初始化网格地图任务
	 */
	private void initGridMapData() {
		Logger.log(TAG, "init nav grid map. path=" + AppPaths.GRID_MAP_DATA_DIR);
		// 1. 读取数据目录确定下载完成和未完成的包，HashMap<包名, 文件路径>
		HashMap<String, String> downloadPacks = new HashMap<String, String>();
		HashMap<String, String> downloadingPacks = new HashMap<String, String>();
		// Both maps are keyed by the pack name with every extension stripped, so x.dat and
		// x.dat.temp both use the key x.
		scanDataDir(downloadPacks, downloadingPacks);

		Logger.log(TAG, "downloaded list = " + downloadPacks);
		Logger.log(TAG, "downloading list = " + downloadingPacks);

		if (downloadPacks.size() > 0) {
			// 2. 已下载包插入数据库
			ArrayList<NavDownloadInfo> newDownloaded = buildNavTasks(downloadPacks.keySet());
			Logger.log(TAG, "new downloaded to insert size = " + newDownloaded.size()
					+ ", files ==> " + newDownloaded);

			// Packs without a record were copied onto the card: their import is announced (101),
			// its progress (102) and its count (6) reported to the page.
			int imported = 0;
			// The missing records must be counted before addNavInfosBatch runs, because after the
			// insert every pack would already have a record.
			for (NavDownloadInfo nav : newDownloaded) {
				if (!DownloadDbManager.getInstance(context).hasNavRecord(nav.url)) {
					imported++;
				}
			}
			if (imported > 0) {
				postToUi(101, imported);
			}
			DownloadDbManager.getInstance(context).addNavInfosBatch(newDownloaded);
			if (imported > 0) {
				postToUi(102, imported);
				postToUi(6, imported);
			}
		}

		// 3. 从数据库查询所有下载任务
		synchronized (lock) {
			// Entries added to the list before this point, for example by startDownload, are lost
			// when the list is replaced by the query result.
			cityTasks = DownloadDbManager.getInstance(context).getAllNavInfos();

			ArrayList<NavDownloadInfo> finished = new ArrayList<NavDownloadInfo>();
			ArrayList<NavDownloadInfo> unfinished = new ArrayList<NavDownloadInfo>();
			// State 4 goes to finished and every other state to unfinished. The two lists share
			// their objects with cityTasks, so later edits show up in memory too.
			splitByFinished(cityTasks, finished, unfinished);
			resetDownloadingState(unfinished);

			Logger.log(TAG, "db query size:" + cityTasks.size() + ", contents ==> " + cityTasks);

			// 4. 找出已删除文件的任务，从数据库移除
			ArrayList<NavDownloadInfo> toDelDownloadedNavs = findNeedDelete(downloadPacks.keySet(), finished);
			if (toDelDownloadedNavs != null && toDelDownloadedNavs.size() > 0) {
				cityTasks.removeAll(toDelDownloadedNavs);
				ArrayList<String> urlList = new ArrayList<String>(
						toDelDownloadedNavs.size());
				
				for (NavDownloadInfo nav : toDelDownloadedNavs) {
					urlList.add(nav.url);
				}
				Logger.log(TAG, "need db del:" + urlList);
				DownloadDbManager.getInstance(context).deleteNavInfosBatch(urlList);
			}

			// 5. 找出需更新的任务记录，重置任务下载状态
			ArrayList<NavDownloadInfo> toModDownloadingNavs = findNeedUpdate(
					downloadingPacks.keySet(), unfinished);
			if (toModDownloadingNavs != null && toModDownloadingNavs.size() > 0) {
				DownloadDbManager.getInstance(context).updateNavInfosBatch(
						toModDownloadingNavs);
			}

			// 6. 检测未纳入管理的临时文件
			ArrayList<NavDownloadInfo> navNew = new ArrayList<NavDownloadInfo>();
			ArrayList<DownloadRecord> infoNew = new ArrayList<DownloadRecord>();
			// Must stay inside `lock`, because collectUntrackedTemps iterates cityTasks.
			collectUntrackedTemps(downloadingPacks, navNew, infoNew);
			
			// Each scan replaces the pending lists. If the registry is not ready yet, the tasks
			// stay pending until onResourcePackApplied calls applyPendingUpdate.
			pendingUpdate.downloadList = infoNew;
			pendingUpdate.navList = navNew;
			if (navNew.size() > 0) {
				// 缓存的任务信息，需要等待资源配置文件同步
				pendingUpdate.synced = false;
				applyPendingUpdate();
			}
		}
	}

	/**
	 * A null or empty input leaves both output lists untouched.
	 */
	private static void splitByFinished(List<NavDownloadInfo> all,
			ArrayList<NavDownloadInfo> finished, ArrayList<NavDownloadInfo> unfinished) {
		if (all != null && !all.isEmpty()) {
			for (NavDownloadInfo nav : all) {
				switch (nav.downState) {
				case 4:
					finished.add(nav);
					break;
				default:
					unfinished.add(nav);
					break;
				}
			}
		}
	}

	/**
	 * 保存任务，数据库，内存.
	 * 
	 * @param navInfoList
	 * @param downloadInfoList
	 */
	private void saveTasks(ArrayList<NavDownloadInfo> navInfoList,
			ArrayList<ThreadInfo> downloadInfoList) {
		synchronized (lock) {
			// 内存
			cityTasks.addAll(navInfoList);
		}

		// 数据库.
		if (navInfoList != null) {
			DownloadDbManager.getInstance(context).addNavInfosBatch(navInfoList);
		}

		if (downloadInfoList != null) {
			DownloadDbManager.getInstance(context).addDownloadInfosBatch(downloadInfoList);
		}
	}
	
	/**
	 * 资源配置同步后，保存从sd卡恢复的待更新任务.
	 */
	private void applyPendingUpdate() {
		synchronized (lock) {
			// Runs only when a scan left work pending and the registry can supply city sizes.
			// Clearing navList afterwards is safe because addAll copied its references into
			// cityTasks.
			if (!pendingUpdate.synced && GridMapRegistry.isResourceReady()) {
				Logger.log(TAG, "nav grid map cfg is synced!");
				ArrayList<ThreadInfo> downInfos = buildDownloadTasks(pendingUpdate);
				saveTasks(pendingUpdate.navList, downInfos);
				pendingUpdate.synced = true;
				pendingUpdate.downloadList.clear();
				pendingUpdate.navList.clear();
			}
		}
	}
	
	/**
	 * 构造用于恢复的任务记录
	 */
	private ArrayList<ThreadInfo> buildDownloadTasks(PendingUpdate recPack) {
		if (recPack == null) {
			return null;
		}

		ArrayList<DownloadRecord> downloadRecList = recPack.downloadList;
		ArrayList<NavDownloadInfo> infoList = recPack.navList;
		if (downloadRecList == null || infoList == null
				|| downloadRecList.size() != infoList.size()) {
			return null;
		}

		ArrayList<ThreadInfo> result = new ArrayList<ThreadInfo>(infoList.size());
		// New thread ids continue from the largest id already in the database, so they do not
		// collide with stored ones.
		int maxThreadId = DownloadDbManager.getInstance(context).getMaxThreadId();
		for (int pos = 0; pos < downloadRecList.size(); pos++) {
			DownloadRecord recoverInfo = downloadRecList.get(pos);
			NavDownloadInfo navInfo = infoList.get(pos);
			long size = GridMapRegistry.getCityDataSize(recoverInfo.cityIndex);
			ThreadInfo di = new ThreadInfo(++maxThreadId, 0, size - 1,
					recoverInfo.downloaded, size, recoverInfo.url, 0);
			result.add(di);

			// For example, 2,500,000 bytes downloaded of a 10,000,000-byte city gives 0.25 × 100 =
			// 25, which is stored on the matching nav task.
			int ratio = (int) ((recoverInfo.downloaded * 1.0f) / (size * 1.0f) * 100);
			navInfo.ratio = ratio;
		}

		return result;
	}
	
	/**
	 * 恢复数据库中的下载中状态记录为已暂停.
	 * 
	 * @param infoList
	 */
	private static void resetDownloadingState(List<NavDownloadInfo> infoList) {
		if (infoList == null || infoList.isEmpty()) {
			return;
		}

		// 重置下载中任务为已暂停状态
		for (NavDownloadInfo navInfo : infoList) {
			int state = navInfo.downState;
			if (1 == state) {
				navInfo.downState = 3;
			}
		}
	}

	/**
	 * 对于未被纳入任务管理的临时文件，收集需要在数据库中为它建立的记录
	 * 
	 * @param downloadingPack 正在下载的文件包名
	 * @param navNew 收集需要插入数据库的nav下载任务
	 * @param infoNew 收集需要插入数据库的thread下载任务
	 */
	private void collectUntrackedTemps(HashMap<String, String> downloadingPack,
			List<NavDownloadInfo> navNew, List<DownloadRecord> infoNew) {
		Logger.log(TAG, "queryTempFilesNotInDB==>" + downloadingPack);
		if (downloadingPack.size() == 0) {
			return;
		}

		Set<Map.Entry<String, String>> downingPacks = downloadingPack.entrySet();
		for (Map.Entry<String, String> entry : downingPacks) {
			String packageName = entry.getKey(); // 包名
			Logger.log(TAG, "[queryTempFilesNotInDB]packageName==>" + packageName);
			boolean alreadyInDB = false;

			for (NavDownloadInfo nav : cityTasks) {
				int index = GridMapRegistry.indexOfCityId(nav.id);
				if (index > -1
						&& GridMapRegistry.CITY_PINYIN[index].equals(packageName)) {
					alreadyInDB = true;
					Logger.log(TAG, "[queryTempFilesNotInDB]" + packageName
							+ " already in db!");
					break;
				}
			}

			// 收集待插入数据库的任务
			if (!alreadyInDB) {
				int index = GridMapRegistry.indexOfPinyin(packageName);
				Logger.log(TAG, "[queryTempFilesNotInDB]" + packageName
						+ " not in db!");
				if (index == -1) {
					// 非已知城市的包，无法建立任务
					continue;
				}
				int id = GridMapRegistry.CITY_IDS[index];
				Logger.log(TAG, "[queryTempFilesNotInDB] id ==> " + id);
				String path = entry.getValue();
				Logger.log(TAG, "[queryTempFilesNotInDB] path ==> " + path);
				File file = new File(path);
				long downloaded = file.length();
				String url = buildUrl(packageName);
				NavDownloadInfo navInfo = new NavDownloadInfo(id, 0,
						9, url, buildLocalPath(packageName));
				navNew.add(navInfo);
				DownloadRecord recoverInfo = new DownloadRecord();
				recoverInfo.cityIndex = index;
				recoverInfo.downloaded = downloaded;
				recoverInfo.url = url;
				recoverInfo.packageName = packageName;
				infoNew.add(recoverInfo);
			}
		}
		Logger.log(TAG, "[queryTempFilesNotInDB] navNew ==> " + navNew);
		Logger.log(TAG, "[queryTempFilesNotInDB] infoNew ==> " + infoNew);
	}

	/**
	 * Returns null for an empty list, and a non-null list that may be empty otherwise. Tasks whose
	 * id is unknown to the registry are left untouched.
	 */
	private static ArrayList<NavDownloadInfo> findNeedUpdate(Collection<String> downloadingPack,
			List<NavDownloadInfo> dbList) {
		if (dbList.isEmpty()) {
			return null;
		}

		ArrayList<NavDownloadInfo> toModNavs = new ArrayList<>();
		for (NavDownloadInfo nav : dbList) {
			if (nav.getDownState() == 9) {
				continue;
			}

			int index = GridMapRegistry.indexOfCityId(nav.id);
			if (index > -1
					&& !downloadingPack.contains(GridMapRegistry.CITY_PINYIN[index])) {
				Logger.log(TAG, nav.filePath + " need update");
				nav.ratio = 0;
				nav.downState = 3;
				toModNavs.add(nav);
			}
		}

		return toModNavs;
	}
	
	/**
	 * Never returns null. Tasks whose id the registry does not know are never marked for deletion.
	 */
	private static ArrayList<NavDownloadInfo> findNeedDelete(Collection<String> downloadedList,
			List<NavDownloadInfo> navList) {
		ArrayList<NavDownloadInfo> toDelNavs = new ArrayList<NavDownloadInfo>();
		for (NavDownloadInfo nav : navList) {
			int index = GridMapRegistry.indexOfCityId(nav.id);
			if (index > -1
					&& !downloadedList.contains(GridMapRegistry.CITY_PINYIN[index])) {
				Logger.log(TAG, nav.filePath + " need del!");
				toDelNavs.add(nav);
			}
		}
		
		return toDelNavs;
	}

	/**
	 * 构造要恢复的任务
	 * 
	 * @param packs 要恢复的包列表.
	 * @return 任务列表
	 */
	private static ArrayList<NavDownloadInfo> buildNavTasks(Collection<String> packs) {
		ArrayList<NavDownloadInfo> navList = null;

		if (packs != null) {
			navList = new ArrayList<>();
			int[] idLink = GridMapRegistry.CITY_IDS;
			for (String packname : packs) {
				int index = GridMapRegistry.indexOfPinyin(packname);
				if (-1 != index) {
					int id = idLink[index];
					NavDownloadInfo nav = new NavDownloadInfo(id, 100,
							4, buildUrl(packname),
							buildLocalPath(packname));
					navList.add(nav);
				}
			}
		}

		return navList;
	}

	public Bundle getCityInfo() {
		Bundle b = new Bundle();
		b.putIntArray("id", GridMapRegistry.SPECIAL_CODES);
		b.putStringArray("name", GridMapRegistry.SPECIAL_NAMES);
		b.putIntArray("size", GridMapRegistry.SPECIAL_SIZES);
		return b;
	}

	/**
	 * The arrays are filled under `lock` as a snapshot, and the Bundle is built after the lock is
	 * released. "id" and "download" are parallel arrays of length "count".
	 */
	public Bundle getDownloadStates() {
		Bundle b = new Bundle();
		int size = 0;
		int[] id = null;
		int[] download = null;
		synchronized (lock) {
			size = cityTasks.size();
			id = new int[size];
			download = new int[size];
			for (int i = 0; i < size; i++) {
				id[i] = cityTasks.get(i).getId();
				download[i] = cityTasks.get(i).getDownState();
			}
		}

		b.putIntArray("id", id);
		b.putInt("count", size);
		b.putIntArray("download", download);
		return b;
	}

	public Bundle searchCities(String strKey) {
		Bundle b = new Bundle();
		// An empty key returns the full registry arrays. Otherwise the Chinese name matches when
		// it contains the key, and the code and slug match when they start with the lower-cased
		// key.
		if (strKey.length() != 0) {
			ArrayList<Integer> searchCityID = new ArrayList<Integer>();
			// 匹配城市名或其前缀
			for (int i = 0; i < GridMapRegistry.CITY_IDS.length; i++) {
				if (GridMapRegistry.CITY_NAMES_CN[i].contains(strKey)
						|| GridMapRegistry.CITY_CODES[i].startsWith(strKey.toLowerCase())
						|| GridMapRegistry.CITY_SLUGS[i].startsWith(strKey.toLowerCase())) {
					searchCityID.add(GridMapRegistry.CITY_IDS[i]);
				}
			}
			int[] index = new int[searchCityID.size()];
			String[] name = new String[searchCityID.size()];
			int[] id = new int[searchCityID.size()];
			int[] size = new int[searchCityID.size()];
			int[] type = new int[searchCityID.size()];

			for (int j = 0; j < searchCityID.size(); j++) {
				// The private indexOfCityId is used here, so each match's registry index is found
				// again from its id.
				index[j] = indexOfCityId(searchCityID.get(j));
				name[j] = GridMapRegistry.CITY_NAMES_CN[index[j]];
				id[j] = GridMapRegistry.CITY_IDS[index[j]];

				size[j] = GridMapRegistry.getCityDataSize(index[j]);
				// Filtered results always report type 0. Only the unfiltered branch passes
				// GridMapRegistry.cityStates.
				type[j] = 0;
			}

			b.putStringArray("name", name);
			b.putIntArray("id", id);
			b.putIntArray("size", size);
			b.putIntArray("type", type);
		} else {
			b.putStringArray("name", GridMapRegistry.CITY_NAMES_CN);
			b.putIntArray("id", GridMapRegistry.CITY_IDS);
			b.putIntArray("size", GridMapRegistry.getCityDataSizes());
			b.putIntArray("type", GridMapRegistry.cityStates);
		}
		return b;
	}

	public Bundle getAllCityTasks() {
		Bundle b = new Bundle();
		int cnt = 0;
		String[] name = null;
		String[] pinyin = null;
		int[] ID = null;
		int[] Level = null;
		int[] X = null;
		int[] Y = null;
		int[] size = null; // 数据本地的状况，大小
		int[] serversize = null; // 数据服务器的状况，大小
		int[] ver = null; // 数据版本
		int[] serverver = null; // 服务器数据版本
		int[] update = null;
		int[] ratio = null; // 百分比，0-100
		int[] download = null; // 下载状态

		// Every array has one slot per task in the same order, and the "update" array is left all
		// zero. size and serversize are both read from getCityDataSize, and ver and serverver both
		// from getCityVersion.
		synchronized (lock) {
			cnt = cityTasks.size();

			Logger.log(TAG, "getAllCityTask ==> " + cnt);

			name = new String[cnt];
			pinyin = new String[cnt];
			ID = new int[cnt];
			Level = new int[cnt];
			X = new int[cnt];
			Y = new int[cnt];
			size = new int[cnt];
			serversize = new int[cnt];
			ver = new int[cnt];
			serverver = new int[cnt];
			update = new int[cnt];
			ratio = new int[cnt];
			download = new int[cnt];
			for (int pos = 0; pos < cityTasks.size(); pos++) {
				// Uses the private lookup, so a task id the registry does not know reports the
				// first city's data.
				int index = indexOfCityId(cityTasks.get(pos).getId());
				name[pos] = GridMapRegistry.CITY_NAMES_CN[index];
				pinyin[pos] = GridMapRegistry.CITY_PINYIN[index];
				ID[pos] = GridMapRegistry.CITY_IDS[index];
				Level[pos] = GridMapRegistry.CITY_MAX_LEVELS[index];
				// X and Y hold the registry's fill and stroke colour entries, which are put under
				// the keys cityptx and citypty.
				X[pos] = GridMapRegistry.CITY_FILL_COLORS[index];
				Y[pos] = GridMapRegistry.CITY_STROKE_COLORS[index];

				size[pos] = GridMapRegistry.getCityDataSize(index);
				serversize[pos] = GridMapRegistry.getCityDataSize(index);
				ver[pos] = GridMapRegistry.getCityVersion(index);
				serverver[pos] = GridMapRegistry.getCityVersion(index);
				ratio[pos] = cityTasks.get(pos).getRatio();
				download[pos] = cityTasks.get(pos).getDownState();
			}
		}

		b.putInt("count", cnt);
		b.putStringArray("name", name);
		b.putStringArray("pinyin", pinyin);
		b.putIntArray("id", ID);
		b.putIntArray("citylevel", Level);
		b.putIntArray("cityptx", X);
		b.putIntArray("citypty", Y);
		b.putIntArray("size", size);
		b.putIntArray("serversize", serversize);
		b.putIntArray("ver", ver);
		b.putIntArray("serverver", serverver);
		b.putIntArray("ratio", ratio);
		b.putIntArray("download", download);
		b.putIntArray("update", update);
		return b;
	}

	/**
	 * 开始下载
	 * 
	 * @param cityid
	 */
	public void startDownload(int cityid) {
		int index = indexOfCityId(cityid);
		String pinyin = GridMapRegistry.CITY_PINYIN[index];

		String urlstr = buildUrl(pinyin);
		String localfile = buildLocalPath(pinyin);
		// 生成下载信息类
		NavDownloadInfo downInfo = new NavDownloadInfo(cityid, 0,
				0, urlstr, localfile);

		synchronized (lock) {
			cityTasks.add(downInfo);
		}

		downloader.addTask(downInfo);
				
		// 更新下载文件大小缓存
		long newSize = OfflineResourceUpdater.getInstance(context).getCityPackageSize(cityid);
		// The size cache is left unchanged when the updater reports -1.
		if (-1L != newSize) {
			FileSizeCache.getInstance().updateSize(cityid, newSize);
		}
		
		// 记录新版本
		OfflineResourceUpdater.getInstance(context).saveCurrentCityVersion(cityid);
	}
	
	/**
	 * 开始下载
	 * 
	 * @param taskInfo 聚合层下载任务信息
	 * @return 错误码，0为成功
	 */
	public int downloadFromRequest(DownloadTaskInfo taskInfo) {
		int cityid = taskInfo.taskId;
		int index = indexOfCityId(cityid);
		String pinyin = GridMapRegistry.CITY_PINYIN[index];

		String urlstr = buildUrl(pinyin);
		String localfile = buildLocalPath(pinyin);
		int ratio = 0;
		synchronized (lock) {
			for (NavDownloadInfo navDownloadInfo : cityTasks) {
				if (navDownloadInfo.getId() == cityid) {
					ratio = navDownloadInfo.getRatio();
				}
			}
		}
		NavDownloadInfo downInfo = new NavDownloadInfo(cityid, ratio,
				0, urlstr, localfile);

		downloader.resumeTask(downInfo, 0);
		return 0;
	}

	/**
	 * 更新
	 */
	public void updateCity(int cityid) {
		int index = indexOfCityId(cityid);
		String pinyin = GridMapRegistry.CITY_PINYIN[index];
		String urlstr = buildUrl(pinyin);
		String localfile = buildLocalPath(pinyin);
		Logger.log(TAG, "update record:" + pinyin);
		// 删除数据库中的下载记录
		DownloadDbManager.getInstance(context).deleteNavInfo(urlstr);
		DownloadDbManager.getInstance(context).deleteDownloadInfo(urlstr);
		// Watching is suspended around the delete. Otherwise onFileDeleted would see the .dat
		// deletion and remove the task and refresh the UI on the watcher thread while this method
		// is removing the same entry.
		dirWatcher.stopWatching();
		File file = new File(localfile);
		file.delete(); // 删除本地数据文件
		dirWatcher.startWatching();
		synchronized (lock) {
			int s = cityTasks.size();
			for (int pos = 0; pos < s; pos++) {
				if (cityTasks.get(pos).getId() == cityid) {
					removeTaskAt(pos);
					break;
				}
			}
		}
		// Re-adds the task with ratio 0, so the city downloads again from scratch.
		startDownload(cityid);
	}
	
	/**
	 * 暂停指定的任务
	 * 
	 * @param cityid
	 * @param bManual
	 */
	public void downloadCity(int cityid, boolean bManual) {
		downloader.pauseTask(cityid, bManual);
	}

	/**
	 * 取消指定的任务
	 * 
	 * @param cityid
	 */
	public void cancelDownload(int cityid) {
		int index = indexOfCityId(cityid);
		String pinyin = GridMapRegistry.CITY_PINYIN[index];
		String urlstr = buildUrl(pinyin);
		String localfile = buildLocalPath(pinyin);

		// A new info object built from the id, URL and path identifies the task to the downloader.
		// cancelDownload does not remove the list entry itself.
		NavDownloadInfo downInfo = new NavDownloadInfo(cityid, 0,
				0, urlstr, localfile);

		// 删除缓存的下载文件大小
		FileSizeCache.getInstance().removeItem(cityid);

		downloader.deleteTask(downInfo);
	}

	/**
	 * 针对全部的停止操作
	 * 
	 * @param opt
	 */
	public void operateAll(int opt, boolean bManual) {
		if (downloader != null) {
			downloader.stopTasks(opt, bManual);	
		}
	}
	
	/**
	 * 针对全部的恢复操作.
	 * 
	 * @param opt
	 */
	public void controlAll(int opt) {
		if (downloader != null) {
			// Holds `lock` because the downloader is given cityTasks itself. opt 0 and 2 resume
			// updated tasks, 1 restores, and any other value does nothing.
			synchronized (lock) {
				switch(opt){
				case 0:
				case 2:
					downloader.resumeUpdatedTasks(cityTasks, opt);
					break;
				case 1:
					downloader.restoreTasks(cityTasks);
				default:
				}
			}
		}
	}

	/**
	 * 单纯关闭数据库
	 */
	public void closeDb() {
		DownloadDbManager.getInstance(context).close();
	}

	public boolean isBusy() {
		return downloader.hasActiveDownload();
	}

	/**
	 * Returns the ratio of the last task with this id, or 0 when none exists.
	 */
	public int getRatio(int id) {
		int ratioUI = 0;
		synchronized (lock) {
			for (NavDownloadInfo navDownloadInfo : cityTasks) {
				if (navDownloadInfo.getId() == id) {
					ratioUI = navDownloadInfo.getRatio();
				}
			}
		}
		return ratioUI;
	}


	/**
	 * Updates only the first task with this id; calling setId with the same id changes nothing.
	 */
	public void updateTaskState(int cityid, int ratio, int downState) {
		synchronized (lock) {
			for (int i = 0; i < cityTasks.size(); i++) {
				if (cityTasks.get(i).getId() == cityid) {
					cityTasks.get(i).setId(cityid);
					cityTasks.get(i).setRatio(ratio);
					cityTasks.get(i).setDownState(downState);
					break;
				}
			}
		}
	}

	/**
	 * Sets state 3 on the first matching task, in memory and in the database. Nothing happens if
	 * no task has this id.
	 */
	public void markCancelled(int cityid) {
		synchronized (lock) {
			for (int i = 0; i < cityTasks.size(); i++) {
				if (cityTasks.get(i).getId() == cityid) {
					cityTasks.get(i).setDownState(
							3);
					// 更新数据库，把下载中的任务暂停
					DownloadDbManager.getInstance(context).updateNavInfo(
							cityTasks.get(i).getId(), cityTasks.get(i).getRatio(),
							3);
					break;
				}
			}
		}
	}

	/**
	 * 数据文件夹扫描器，收集指定路径下的一般文件构造返回之
	 * 
	 * @param downloadedList 完成项收集集合
	 * @param downloadingList 临时文件收集项
	 */
	private static void scanDataDir(HashMap<String, String> downloadedList,
			HashMap<String, String> downloadingList) {
		File dir = new File(dataDir);
		if (!dir.exists()) {
			dir.mkdirs();
		} else {
			// A file passes only when its name ends in .dat or .dat.temp and a version greater
			// than 0 can be read from it.
			File[] datChildren = dir.listFiles(new FileFilter() {
				
				public boolean accept(File pathname) {
					if (pathname.isDirectory()) {
						return false;
					} else {
						String filename = pathname.getName();
						boolean hit = filename.endsWith(".dat") || filename.endsWith(".dat.temp");
						if (hit && MapPackageVersionReader.readVersion(pathname.getAbsolutePath()) > 0) {
							return true;
						}
					}

					return false;
				}
			});

			if (datChildren != null) {
				for (File file : datChildren) {
					String filename = file.getName();
					String packagename = stripExtension(file.getName());

					Logger.log(TAG, "packagename=" + packagename);

					if (filename.endsWith(".dat")) {
						downloadedList.put(packagename, file.getAbsolutePath());

						// 更新缓存数据大小.
						updateDatSize(file, packagename);
					} else {
						downloadingList.put(packagename, file.getAbsolutePath());
					}
				}
			}
		}
	}

	/**
	 * Sizes are cached by city id. A pack name the registry does not know is skipped.
	 */
	private static void updateDatSize(File f, String packagename) {
		int index = GridMapRegistry.indexOfPinyin(packagename);
		if (-1 != index) {
			FileSizeCache.getInstance().updateSize(GridMapRegistry.CITY_IDS[index],
					f.length());
		}
	}

	/**
	 * 去掉扩展名
	 * 
	 * @param name 文件名
	 * @return 处理后的String
	 */
	private static String stripExtension(String name) {
		if (name != null) {
			String n = name;
			int lastDot;
			while (-1 != (lastDot = n.lastIndexOf('.'))) {
				if (lastDot <= 0) {
					break;
				}

				n = n.substring(0, lastDot);
			}

			return n;
		}

		return "";
	}

	/**
	 * Does nothing while the controller's handler is null. wParam and lParam go out as arg1 and
	 * arg2.
	 */
	public void postToUi(int wParam, int lParam) {
		Handler mHandler = NavOffResController.handler;
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage(65289,
					wParam, lParam);
			mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * 将数据库中正在下载的任务状态变更为暂停.
	 */
	public void resumeDownloads() {

		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (lock) {
					for (NavDownloadInfo downInfo : cityTasks) {
						if (downInfo.getDownState() == 1) {
							DownloadDbManager.getInstance(context).updateNavInfo(downInfo.getId(), 
									downInfo.getRatio(), 3);
						}
					}
				}
			}
		}).start();
	}

	/**
	 * If several cities share a name, the last one wins. The method returns null when no city has
	 * this name.
	 */
	public static Bundle getCityBundle(String name) {
		Bundle b = new Bundle();
		int size = GridMapRegistry.CITY_IDS.length;
		int position = -1;
		for (int pos = 0; pos < size; pos++) {
			if (GridMapRegistry.CITY_NAMES_CN[pos].equals(name)) {
				position = pos;
			}
		}
		if (position == -1) {
			b = null;
		} else {
			int id = GridMapRegistry.CITY_IDS[position];
			int fileSize = GridMapRegistry.getCityDataSize(position);
			b.putInt("id", id);
			b.putInt("size", fileSize);
			b.putString("name", name);
		}
		return b;
	}

	/**
	 * Unlike GridMapRegistry.indexOfCityId, whose result other code here compares with -1, this
	 * lookup never signals a miss. Results from the two must not be treated the same way.
	 */
	private static int indexOfCityId(int cityID) {
		int size = GridMapRegistry.CITY_IDS.length;
		int position = 0; // 找不到时返回第一个城市
		for (int pos = 0; pos < size; pos++) {
			if (GridMapRegistry.CITY_IDS[pos] == cityID) {
				position = pos;
				break;
			}
		}
		return position;
	}

	/**
	 * 根据城市拼音构造下载链接
	 * 
	 * @param pinyin 城市拼音
	 * @return 下载链接
	 */
	private static String buildUrl(String pinyin) {
		return "http://download.example/webgis-navi-image/" + pinyin + ".dat";
	}

	/**
	 * 构造下载的本地文件路径
	 * 
	 * @param pinyin 城市拼音
	 * @return 包的本地文件路径
	 */
	private static String buildLocalPath(String pinyin) {
		// dataDir is joined directly, so it must end with a separator. finishTask adds ".temp" to
		// this path to find the partial file.
		return dataDir + pinyin + ".dat";
	}
	
	public void setAppExiting(boolean isAppExit) {
		appExiting = isAppExit;
	}
	
	/**
	 * 获取已下载数据,即已下载城市总和
	 */
	public double getTotalSize() {
		double size = 0;
		synchronized (lock) {
			if (cityTasks != null) {
				for (NavDownloadInfo downloadInfo : cityTasks) {
					size += GridMapRegistry.getCityDataSize(GridMapRegistry.indexOfCityId(downloadInfo.id))
							* (downloadInfo.getRatio() / 100.0);
				}
			}
		}
		return size;
	}
	
	/**
	 * Does nothing on an empty list. The callers in this class already hold `lock` when they call
	 * it.
	 */
	public void removeTaskAt(int location) {
		synchronized (lock) {
			if (cityTasks.size() != 0) {
				cityTasks.remove(location);
			}
		}
	}

	/**
	 * Removes the first element equal to obj.
	 */
	public void removeTask(Object obj) {
		synchronized (lock) {
			if (cityTasks.size() != 0) {
				cityTasks.remove(obj);
			}
		}
	}
	
	/**
	 * 下载记录信息
	 */
	private static class DownloadRecord {
		/** 已下载字节数 */
		public long downloaded;
		/** URL */
		public String url;
		/**
		 * A registry index, not a city id; buildDownloadTasks passes it to getCityDataSize.
		 */
		public int cityIndex;
		public String packageName;
	}

	/**
	 * 应用刚启动，扫描数据文件夹中已经位于sd卡但未纳入管理的文件
	 */
	private static class PendingUpdate {
		/**
		 * false means the two lists below hold tasks that are not saved yet. The lists are
		 * parallel, one entry per pack.
		 */
		public boolean synced = true;
		public ArrayList<DownloadRecord> downloadList;
		public ArrayList<NavDownloadInfo> navList;
	}
	
	/**
	 * UI刷新句柄.
	 */
	private static class UiRefreshHandler extends Handler {

		public UiRefreshHandler() {
			// Bound to the main looper, so the refresh runs on the UI thread whichever thread
			// sends message 0.
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Skipped until the controller reports it is initialized. Exceptions from the UI
				// singletons are logged rather than thrown.
				if (NavOffResController.initialized) {
					try {
						UINavOffResMan.getInstance().updateList(true);
						UINavOffResSearch.getInstance().refreshList();
					} catch (Exception e) {
						Logger.log(TAG, "instance may not init or destoryed!", e);
					}
				}
				break;
			default:
				break;
			}
		}

	}
	
	/**
	 * 数据文件夹导入监听.
	 */
	private static class ImportDirWatcher extends FileObserver {

		private static final int EVENT_MASK = FileObserver.CREATE | FileObserver.MODIFY
				| FileObserver.CLOSE_WRITE | FileObserver.MOVED_TO
				| FileObserver.DELETE;

		/**
		 * A weak reference, so the watcher does not keep the model alive. Each handler stops
		 * watching once the model is gone.
		 */
		private WeakReference<NavGridMapDataModel> ownerRef;
		
		/**
		 * Packages whose .dat was created or modified and whose CLOSE_WRITE or MOVED_TO has not
		 * arrived yet. Removing a package from this list is how a completion is handled only once.
		 */
		private ArrayList<String> pendingFiles = new ArrayList<String>();

		/**
		 * 只监听数据文件夹本身，不监听子目录
		 * 
		 * @param outter NavGridMapDataModel实例
		 */
		public ImportDirWatcher(NavGridMapDataModel outter) {
			super(AppPaths.GRID_MAP_DATA_DIR, EVENT_MASK);

			ownerRef = new WeakReference<NavGridMapDataModel>(outter);
		}

		@Override
		public void onEvent(int event, String path) {
			// FileObserver delivers events on its own thread. Names the registry does not know are
			// dropped before any handling.
			if (path != null) {
				String packagename = packageFromPath(path);
				if (GridMapRegistry.indexOfPinyin(packagename) == -1) {
					Logger.log(TAG, packagename + " is not our valid package");
					return;
				}

				switch (event) {
				case FileObserver.CREATE:
					Logger.log(TAG, "[ImportChecker]Create===>" + path);
					onFileCreated(packagename, path);
					break;
				case FileObserver.MOVED_TO:
				case FileObserver.CLOSE_WRITE:
					Logger.log(TAG, "[ImportChecker]MoveTo|CloseWrite===>" + path);
					onFileClosed(packagename, path);
					break;
				case FileObserver.DELETE:
					Logger.log(TAG, "[ImportChecker]Delete===>" + path);
					onFileDeleted(packagename, path);
					break;
				case FileObserver.MODIFY:
					onFileModified(packagename, path);
					break;
				default:
					break;
				}
			}

		}
		
		private void onFileCreated(String packagename, String path) {
			// Only the first create of a non-temp file for a package counts as a new import; this
			// pauses any download for that city and records a statistic.
			if (!path.endsWith(".temp") && !pendingFiles.contains(packagename)) {
				pendingFiles.add(packagename);
				onPackageImported(packagename);
				
				NaviStatistics.recordBehaviour("offlineres_import_count");
			}
		}
		
		private void onFileModified(String packagename, String path) {
			// A non-temp write starts tracking the same way a create does. A write to the temp
			// file while the package is already tracked pauses the download again, which keeps it
			// from running alongside the import.
			if (!path.endsWith(".temp")) {
				 if (!pendingFiles.contains(packagename)) {
					 pendingFiles.add(packagename);
					 onPackageImported(packagename);
				 }
			} else {
				if (pendingFiles.contains(packagename)) {
					onPackageImported(packagename);
				}
			} 
		}
		
		/**
		 * Reacts only to .dat deletions. The task is dropped from memory only; its database record
		 * remains until the next scan's findNeedDelete.
		 */
		private void onFileDeleted(String packagename, String path) {
			NavGridMapDataModel outter = ownerRef.get();
			if (outter == null) {
				stopWatching();
			} else if (path.endsWith(".dat")) {
				Logger.log(TAG, "file delete detected! path===>" + path);
				
				int index = GridMapRegistry.indexOfPinyin(packagename);
				int id = GridMapRegistry.CITY_IDS[index];
				NavDownloadInfo navInfo = findTask(outter, id);
				if (navInfo != null) {
					synchronized (outter.lock) {
						outter.cityTasks.remove(navInfo);
					}
				}
				
				outter.uiHandler.sendEmptyMessage(0);
			}
		}
		
		private void onFileClosed(String packagename, String path) {
			if (path.endsWith(".dat") && pendingFiles.remove(packagename)) {
				Logger.log(TAG, "do close write logic. packagename=" + packagename);
				// 对于close write semantic探测到的包包含了MOVED_TO和CLOSE_WRITE事件，所以后者不需要处理，否则会导致一次文件完成通知处理两次
				onImportFinished(path, packagename);
				
				NaviStatistics.recordBehaviour("offlineres_importtab_importres");
			}
		}

		/**
		 * Pauses a download only if the city already has a task; otherwise nothing happens until
		 * the import finishes.
		 */
		private void onPackageImported(String packagename) {
			NavGridMapDataModel outter = ownerRef.get();
			if (outter == null) {
				stopWatching();
			} else {
				int index = GridMapRegistry.indexOfPinyin(packagename);
				int id = GridMapRegistry.CITY_IDS[index];
				NavDownloadInfo navInfo = findTask(outter, id);
				if (navInfo != null) {
					outter.downloader.pauseTask(id, true);
				}
			}
		}

		/**
		 * For example, "/dir/x.dat.temp" gives "x".
		 */
		private String packageFromPath(String path) {
			String filename = path;
			int indexOfSep = filename.lastIndexOf(File.separatorChar);
			if (-1 != indexOfSep) {
				filename = filename.substring(indexOfSep + 1);
			}
			return stripExtension(filename);
		}

		/**
		 * 文件导入完成逻辑. 1.从内存的任务列表中查找对应任务，若存在，则标记其下载状态为已下载，
		 * 并更新数据表，删除对应的临时文件；若不存在，
		 * 2.直接在此构造任务，存入数据库，更新界面
		 * 
		 * @param packagename 包名，同城市拼音
		 */
		private void onImportFinished(String path, String packagename) {
			NavGridMapDataModel outter = ownerRef.get();
			if (outter == null) {
				stopWatching();
			} else {
				int index = GridMapRegistry.indexOfPinyin(packagename);
				int id = GridMapRegistry.CITY_IDS[index];
				NavDownloadInfo navInfo = findTask(outter, id);
				if (navInfo != null) {
					finishTask(outter, navInfo);
				} else {
					addNewTask(outter, id, packagename);
				}

				// 更新城市地图版本
				File f = new File(buildLocalPath(packagename));
				if (f.exists()) {
					int version = MapPackageVersionReader.readVersion(f.getAbsolutePath());
					if (-1 != version) {
						OfflineResourceUpdater.getInstance(outter.context).saveCityVersion(id, version);
					}

					// 更新.dat大小缓存
					updateDatSize(f, packagename);
				}

				// 刷新UI
				outter.uiHandler.sendEmptyMessage(0);
			}
		}
		
		/**
		 * Returns the list's own object, which finishTask then changes after `lock` is released.
		 */
		private NavDownloadInfo findTask(NavGridMapDataModel outter, int cityId) {
			synchronized (outter.lock) {
				for (int i = 0; i < outter.cityTasks.size(); i++) {
					NavDownloadInfo nav = outter.cityTasks
							.get(i);
					if (nav.id == cityId) {
						return nav;
					}
				}
			}

			return null;
		}

		/**
		 * Marks the existing task with state 4 and ratio 100 and persists it. The leftover partial
		 * file at path + ".temp" is deleted so the next scan does not treat it as a new untracked
		 * download.
		 */
		private void finishTask(NavGridMapDataModel outter, NavDownloadInfo navInfo) {
			navInfo.downState = 4;
			navInfo.ratio = 100;

			// 更新数据库
			DownloadDbManager.getInstance(outter.context).updateNavInfo(navInfo.id,
					navInfo.ratio, navInfo.downState);

			// 删除下载产生的临时文件
			File tempFile = new File(navInfo.getFilePath() + ".temp");
			if (tempFile.exists()) {
				Logger.log(TAG, "delete temp file:" + tempFile.getAbsolutePath());
				Logger.log(TAG, "temp file delete success:" + tempFile.delete());
			}
		}

		/**
		 * Used when the pack was copied in with no task for its city. It is added to memory first,
		 * then saved as a single database record.
		 */
		private void addNewTask(NavGridMapDataModel outter, int cityid, String packagename) {
			Logger.log(TAG, "handlePureImportTask id==>" + cityid);

			NavDownloadInfo navInfo = new NavDownloadInfo(cityid, 100,
					4,
					buildUrl(packagename), buildLocalPath(packagename));

			synchronized (outter.lock) {
				// 添加进内存
				outter.cityTasks.add(navInfo);
			}

			// 存入数据库
			DownloadDbManager.getInstance(outter.context).addNavInfo(navInfo);
		}
	}
	
	/**
	 * 初始化线程.
	 */
	private static class InitThread extends Thread {

		private WeakReference<NavGridMapDataModel> ownerRef;

		public InitThread(NavGridMapDataModel outter) {
			ownerRef = new WeakReference<NavGridMapDataModel>(outter);
		}

		@Override
		public void run() {
			NavGridMapDataModel outter = ownerRef.get();
			if (outter != null) {
				Logger.log(TAG, "init thread running.");
				
				// 从数据库中读取并初始化任务列表
				outter.initGridMapData();
		
				GridMapRegistry.setListener(outter.taskListener);

				// 启动文件夹监听
				outter.dirWatcher.startWatching();
				outter.uiHandler.sendEmptyMessage(0);
			}
		}
	}

}
