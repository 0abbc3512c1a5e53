package com.baidu.baidumaps.base.local;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.baidu.platform.comapi.SdkBootstrap;
import com.baidu.platform.comapi.map.CityInfo;
import com.baidu.platform.comapi.map.LocalMapElement;
import com.baidu.platform.comapi.map.LocalMapInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Observable;

/**
 * Offline-map tasks and city catalogue. No offline engine is present, so the task states are held
 * here in Java and the catalogue lists are empty until something fills them. Observers are told
 * after every change.
 * Task status: 1 downloading, 2 waiting, 3 paused, 4 done, 5/9 data error, 6-8 paused by net/card/wifi.
 */
public class DownloadTaskManager extends Observable {
    private static DownloadTaskManager instance;
    private static boolean enabled = true;

    public boolean cityListVisible;
    public boolean isWifi;
    public boolean wifiConnected;
    public int downloadingCount;
    public int pausedCount;
    public int errorCount;
    public int updatableCount;

    private boolean active;
    private boolean inForeground;
    private final Map<Integer, LocalMapInfo> tasks = new LinkedHashMap<Integer, LocalMapInfo>();
    private final ArrayList<LocalMapInfo> downloadingList = new ArrayList<LocalMapInfo>();
    private final ArrayList<LocalMapInfo> downloadedList = new ArrayList<LocalMapInfo>();
    private final ArrayList<CityInfo> currentCities = new ArrayList<CityInfo>();
    private final ArrayList<CityInfo> hotCities = new ArrayList<CityInfo>();
    private final ArrayList<CityInfo> allCities = new ArrayList<CityInfo>();
    private final ArrayList<CityInfo> provinceCities = new ArrayList<CityInfo>();
    private final ArrayList<CityInfo> searchResults = new ArrayList<CityInfo>();

    public static synchronized DownloadTaskManager getInstance() {
        if (instance == null) {
            instance = new DownloadTaskManager();
        }
        return instance;
    }

    /** Off at exit: later changes are ignored. */
    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setInForeground(boolean inForeground) {
        this.inForeground = inForeground;
    }

    /** State 0 drops every task. */
    public synchronized void setState(int state) {
        if (state == 0) {
            tasks.clear();
        }
    }

    /** Recounts the tasks, reads the network and tells the observers. */
    public synchronized boolean refresh() {
        downloadingCount = pausedCount = errorCount = updatableCount = 0;
        for (LocalMapInfo info : tasks.values()) {
            LocalMapElement e = info.element;
            if (e.status == 1 || e.status == 2) {
                downloadingCount++;
            } else if (e.status == 3) {
                pausedCount++;
            } else if (e.status != 4) {
                errorCount++;
            }
            if (e.hasUpdate) {
                updatableCount++;
            }
        }
        Context context = SdkBootstrap.getContext();
        NetworkInfo net = context == null ? null : ((ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        wifiConnected = net != null && net.isConnected() && net.getType() == ConnectivityManager.TYPE_WIFI;
        setChanged();
        notifyObservers();
        return true;
    }

    private boolean setStatus(int cityId, int status) {
        LocalMapInfo info = tasks.get(cityId);
        if (!enabled || info == null) {
            return false;
        }
        info.element.status = status;
        refresh();
        return true;
    }

    /** Adds a waiting task for the city; false when it already has one. */
    public synchronized boolean startDownload(int cityId) {
        if (!enabled || tasks.containsKey(cityId)) {
            return false;
        }
        LocalMapInfo info = new LocalMapInfo();
        info.element = new LocalMapElement();
        info.element.cityId = cityId;
        info.element.status = 2;
        CityInfo city = findCity(allCities, cityId);
        if (city == null) {
            city = findCity(hotCities, cityId);
        }
        if (city != null) {
            info.element.cityName = city.cityName;
            info.element.size = city.size;
        }
        tasks.put(cityId, info);
        refresh();
        return true;
    }

    public synchronized void startCity(int cityId) {
        setStatus(cityId, 2);
    }

    public synchronized void pauseCity(int cityId) {
        setStatus(cityId, 3);
    }

    public synchronized void updateCity(int cityId) {
        LocalMapInfo info = tasks.get(cityId);
        if (info != null) {
            info.element.hasUpdate = false;
            info.element.ratio = 0;
            setStatus(cityId, 2);
        }
    }

    public synchronized void deleteCity(int cityId) {
        if (enabled && tasks.remove(cityId) != null) {
            refresh();
        }
    }

    public synchronized void startAll(int type) {
        for (LocalMapInfo info : tasks.values()) {
            if (info.element.status != 4 && info.element.status != 1) {
                info.element.status = 2;
            }
        }
        refresh();
    }

    public synchronized void pauseAll(int type) {
        for (LocalMapInfo info : tasks.values()) {
            if (info.element.status == 1 || info.element.status == 2) {
                info.element.status = 3;
            }
        }
        refresh();
    }

    public synchronized void updateAll() {
        for (LocalMapInfo info : tasks.values()) {
            if (info.element.hasUpdate) {
                info.element.hasUpdate = false;
                info.element.ratio = 0;
                info.element.status = 2;
            }
        }
        refresh();
    }

    public synchronized ArrayList<LocalMapInfo> getAllMapInfo() {
        return new ArrayList<LocalMapInfo>(tasks.values());
    }

    public synchronized LocalMapInfo getMapInfo(int cityId) {
        return tasks.get(cityId);
    }

    public LocalMapInfo getDownloadInfo(int cityId) {
        return getMapInfo(cityId);
    }

    public ArrayList<LocalMapInfo> getDownloadingList() {
        return downloadingList;
    }

    public ArrayList<LocalMapInfo> getDownloadedList() {
        return downloadedList;
    }

    /** Splits the tasks into the two lists: finished maps, and everything else. */
    public synchronized void fillTaskLists(ArrayList<LocalMapInfo> downloading,
            ArrayList<LocalMapInfo> downloaded, boolean forceUpdate) {
        downloading.clear();
        downloaded.clear();
        for (LocalMapInfo info : tasks.values()) {
            if (info.element.status == 4) {
                downloaded.add(info);
            } else {
                downloading.add(info);
            }
        }
    }

    public ArrayList<CityInfo> getCurrentCities() {
        return currentCities;
    }

    public ArrayList<CityInfo> getHotCities() {
        return hotCities;
    }

    public ArrayList<CityInfo> getAllCities() {
        return allCities;
    }

    public ArrayList<CityInfo> getProvinceCities() {
        return provinceCities;
    }

    public ArrayList<CityInfo> getSearchResults() {
        return searchResults;
    }

    /** Keeps the list as it is; the current city is only known to the engine. */
    public void refreshCurrentCities(ArrayList<CityInfo> list) {
    }

    public void refreshProvinceCities(ArrayList<CityInfo> list, CityInfo province) {
        list.clear();
        if (province != null && province.childCities != null) {
            list.addAll(province.childCities);
        }
    }

    /** Cities and provinces whose name contains the text. */
    public void refreshSearchResults(ArrayList<CityInfo> list, String text) {
        list.clear();
        if (text == null || text.length() == 0) {
            return;
        }
        for (CityInfo city : allCities) {
            if (city.cityName != null && city.cityName.contains(text)) {
                list.add(city);
            }
            if (city.childCities != null) {
                for (CityInfo child : city.childCities) {
                    if (child.cityName != null && child.cityName.contains(text)) {
                        list.add(child);
                    }
                }
            }
        }
    }

    private static CityInfo findCity(ArrayList<CityInfo> cities, int cityId) {
        for (CityInfo city : cities) {
            if (city.cityId == cityId) {
                return city;
            }
            if (city.childCities != null) {
                CityInfo child = findCity(city.childCities, cityId);
                if (child != null) {
                    return child;
                }
            }
        }
        return null;
    }
}
