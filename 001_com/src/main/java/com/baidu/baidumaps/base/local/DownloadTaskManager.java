package com.baidu.baidumaps.base.local;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapframework.common.prefs.AppPrefs;
import com.baidu.mapframework.common.util.StorageUtils;
import com.baidu.platform.comapi.SdkBootstrap;
import com.baidu.platform.comapi.geo.Point;
import com.baidu.platform.comapi.map.CityInfo;
import com.baidu.platform.comapi.map.LocalMapElement;
import com.baidu.platform.comapi.map.LocalMapInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Observable;

/**
 * Offline-map tasks and city catalogue. No offline engine is present, so this stands in for it in
 * Java: the catalogue (hot, all and provinces, with each pack's size and version) comes from the
 * offline-map server when the app becomes active, packs download one at a time from that server
 * into <app dir>/offline (<city>.tmp while partial, <city>_<version>.dat when done, read back at
 * the next start), and a pack whose version is below the catalogue's has an update. Observers are
 * told after every change, and the offline prompts and notifications follow the events.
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

    /** The offline-map server: its city catalogue and the city packs. */
    static final String SERVER = "http://client.map.example/offline/";

    private boolean active;
    private boolean inForeground;
    private boolean catalogueLoading;
    /** The catalogue's date while its prompts wait for the foreground; 0 when none wait. */
    private int promptTime;
    private final Map<Integer, Integer> versions = new LinkedHashMap<Integer, Integer>();
    private final Map<Integer, int[]> centres = new LinkedHashMap<Integer, int[]>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Thread worker;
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

    /** Active: the catalogue is fetched (once it is in, not again) and waiting packs download. */
    public synchronized void setActive(boolean active) {
        this.active = active;
        if (active && allCities.isEmpty() && !catalogueLoading && enabled) {
            catalogueLoading = true;
            new Thread(new Runnable() {
                public void run() {
                    loadCatalogue();
                }
            }, "offline-catalogue").start();
        } else if (active) {
            startWorker();
        }
    }

    /** In the foreground (the map's task shown), the prompts held for it are shown. */
    public void setInForeground(boolean inForeground) {
        this.inForeground = inForeground;
        if (inForeground) {
            prompt();
        }
    }

    /** State 0 drops every task and its pack. */
    public synchronized void setState(int state) {
        if (state == 0) {
            for (Integer cityId : new ArrayList<Integer>(tasks.keySet())) {
                deletePack(cityId);
            }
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
        startWorker();
        return true;
    }

    /**
     * Adds a waiting task for the city (for each city of a province); false when it already has
     * one, or the catalogue has no such pack.
     */
    public synchronized boolean startDownload(int cityId) {
        CityInfo province = findCity(allCities, cityId);
        if (province != null && province.childCities != null) {
            boolean added = false;
            for (CityInfo child : province.childCities) {
                added |= startDownload(child.cityId);
            }
            return added;
        }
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
        if (city == null) {
            return false;
        }
        info.element.cityName = city.cityName;
        info.element.size = city.size;
        place(info.element);
        tasks.put(cityId, info);
        refresh();
        startWorker();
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
            deletePack(cityId);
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
        startWorker();
    }

    public synchronized void pauseAll(int type) {
        int unfinished = 0;
        for (LocalMapInfo info : tasks.values()) {
            if (info.element.status == 1 || info.element.status == 2) {
                info.element.status = 3;
            }
            if (info.element.status != 4) {
                unfinished++;
            }
        }
        refresh();
        OfflineMapUtils.updateNotification(unfinished);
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
        startWorker();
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

    /** The city of the last location fix, when the catalogue holds it. */
    public void refreshCurrentCities(ArrayList<CityInfo> list) {
        CityInfo city = findCity(allCities, AppPrefs.getInstance().getLastLocCityId());
        list.clear();
        if (city != null) {
            list.add(city);
        }
    }

    /** The whole province (type 88, to download all its cities at once), then its cities. */
    public void refreshProvinceCities(ArrayList<CityInfo> list, CityInfo province) {
        list.clear();
        if (province != null && province.childCities != null) {
            CityInfo whole = new CityInfo();
            whole.cityId = province.cityId;
            whole.cityName = province.cityName;
            whole.cityType = 88;
            whole.size = province.size;
            whole.childCities = province.childCities;
            list.add(whole);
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

    /** The pack's centre and map level, to view it on the map. */
    private void place(LocalMapElement element) {
        int[] centre = centres.get(element.cityId);
        if (centre != null) {
            element.center = new Point(centre[0], centre[1]);
            element.level = centre[2];
        }
    }

    private static File packDir() {
        return new File(StorageUtils.getAppDir(), "offline");
    }

    private static void deletePack(int cityId) {
        File[] files = packDir().listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].getName().equals(cityId + ".tmp") || files[i].getName().startsWith(cityId + "_")) {
                files[i].delete();
            }
        }
    }

    /** Reads the catalogue from the server and the packs on the card, then tells the page. */
    private void loadCatalogue() {
        final ArrayList<CityInfo> hot = new ArrayList<CityInfo>();
        final ArrayList<CityInfo> all = new ArrayList<CityInfo>();
        int time = -1;
        try {
            JSONObject json = new JSONObject(new String(fetch(SERVER + "cities", 0, null), "UTF-8"));
            time = json.optInt("time", -1);
            JSONArray list = json.getJSONArray("all");
            for (int i = 0; i < list.length(); i++) {
                all.add(readCity(list.getJSONObject(i)));
            }
            JSONArray hotIds = json.getJSONArray("hot");
            for (int i = 0; i < hotIds.length(); i++) {
                CityInfo city = findCity(all, hotIds.getInt(i));
                if (city != null) {
                    hot.add(city);
                }
            }
        } catch (Exception e) {
            // No server: the lists stay empty and the next activation asks again.
        }
        final int serverTime = time;
        mainHandler.post(new Runnable() {
            public void run() {
                onCatalogue(hot, all, serverTime);
            }
        });
    }

    private CityInfo readCity(JSONObject json) throws JSONException {
        CityInfo city = new CityInfo();
        city.cityId = json.getInt("id");
        city.cityName = json.getString("name");
        city.size = json.optInt("size");
        city.cityType = json.optInt("type");
        JSONArray children = json.optJSONArray("cities");
        if (children != null) {
            city.childCities = new ArrayList<CityInfo>();
            for (int i = 0; i < children.length(); i++) {
                CityInfo child = readCity(children.getJSONObject(i));
                city.childCities.add(child);
                city.size += child.size;
            }
        } else {
            versions.put(city.cityId, json.optInt("version"));
            centres.put(city.cityId, new int[] {json.optInt("x"), json.optInt("y"), json.optInt("level")});
        }
        return city;
    }

    private synchronized void onCatalogue(ArrayList<CityInfo> hot, ArrayList<CityInfo> all, int serverTime) {
        catalogueLoading = false;
        hotCities.clear();
        hotCities.addAll(hot);
        allCities.clear();
        allCities.addAll(all);
        File[] files = packDir().listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            String name = files[i].getName();
            if (!name.matches("\\d+(_\\d+\\.dat|\\.tmp)")) {
                continue;
            }
            String[] parts = name.replaceFirst("\\.(dat|tmp)$", "").split("_");
            CityInfo city = findCity(allCities, Integer.parseInt(parts[0]));
            if (city == null || tasks.containsKey(city.cityId)) {
                continue;
            }
            LocalMapInfo info = new LocalMapInfo();
            info.element = new LocalMapElement();
            info.element.cityId = city.cityId;
            info.element.cityName = city.cityName;
            info.element.size = city.size;
            place(info.element);
            if (name.endsWith(".dat")) {
                info.element.status = 4;
                info.element.ratio = 100;
                info.element.hasUpdate = Integer.parseInt(parts[1]) < versions.get(city.cityId);
            } else {
                info.element.status = 3;
                info.element.ratio = (int) (files[i].length() * 100 / Math.max(1, city.size));
            }
            tasks.put(city.cityId, info);
        }
        refresh();
        promptTime = serverTime;
        if (inForeground) {
            prompt();
        }
        startWorker();
    }

    /**
     * Once the catalogue is in and the map's task is shown: the update prompt when a pack on the
     * card is older than the catalogue's, and the download prompt for the city of the last fix
     * when it was not offered yet.
     */
    private void prompt() {
        int serverTime = promptTime;
        if (serverTime == 0) {
            return;
        }
        promptTime = 0;
        if (updatableCount > 0 && OfflineMapUtils.shouldCheckUpdate(serverTime)) {
            OfflineMapUtils.showUpdateDialog(serverTime);
        }
        int locCity = AppPrefs.getInstance().getLastLocCityId();
        if (findCity(allCities, locCity) != null && AppPrefs.getInstance().getFirstLocCityId() != locCity) {
            OfflineMapUtils.promptOfflineDownload(locCity);
        }
    }

    /** Starts the download thread when the app is active and some pack waits. */
    private synchronized void startWorker() {
        if (!active || !enabled || (worker != null && worker.isAlive())) {
            return;
        }
        worker = new Thread(new Runnable() {
            public void run() {
                LocalMapInfo info;
                while ((info = nextWaiting()) != null) {
                    download(info);
                }
            }
        }, "offline-download");
        worker.start();
    }

    private synchronized LocalMapInfo nextWaiting() {
        for (LocalMapInfo info : tasks.values()) {
            if (info.element.status == 2 && active && enabled) {
                info.element.status = 1;
                return info;
            }
        }
        worker = null;
        return null;
    }

    /** Fetches the rest of the city's pack; stops when the task leaves status 1. */
    private void download(final LocalMapInfo info) {
        final int cityId = info.element.cityId;
        File part = new File(packDir(), cityId + ".tmp");
        packDir().mkdirs();
        if (info.element.ratio == 0) {
            part.delete();
        }
        try {
            fetch(SERVER + "pack?city=" + cityId, part.length(), part);
        } catch (IOException e) {
            synchronized (this) {
                if (info.element.status == 1) {
                    info.element.status = 6;
                }
            }
        }
        synchronized (this) {
            if (tasks.get(cityId) != info) {
                part.delete();
            } else if (info.element.status == 1 && part.length() >= info.element.size) {
                writeDone(cityId, info);
            } else if (info.element.status == 1) {
                info.element.status = 6;
            }
        }
        post(info);
    }

    /** Keeps the finished pack under its version, in place of any older one. */
    private void writeDone(int cityId, LocalMapInfo info) {
        File part = new File(packDir(), cityId + ".tmp");
        File done = new File(packDir(), cityId + "_" + versions.get(cityId) + ".dat");
        File[] files = packDir().listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].getName().startsWith(cityId + "_")) {
                files[i].delete();
            }
        }
        if (!part.renameTo(done)) {
            info.element.status = 7;
            return;
        }
        info.element.status = 4;
        info.element.ratio = 100;
        info.element.hasUpdate = false;
    }

    /** Tells the page and the notification of the task's progress, on the main thread. */
    private void post(final LocalMapInfo info) {
        mainHandler.post(new Runnable() {
            public void run() {
                refresh();
                OfflineMapUtils.updateCityNotification(info.element.cityId, info.element.ratio,
                        downloadingCount, pausedCount + errorCount);
            }
        });
    }

    /**
     * GETs the URL from the byte offset: into the file (appending, with the task's ratio kept up to
     * date) when one is given, else into the returned bytes.
     */
    private byte[] fetch(String url, long from, File out) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url + (from > 0 ? "&from=" + from : ""))
                .openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        if (connection.getResponseCode() != 200) {
            int code = connection.getResponseCode();
            InputStream error = connection.getErrorStream();
            if (error != null) {
                error.close();
            }
            connection.disconnect();
            throw new IOException("offline server: " + code);
        }
        InputStream in = connection.getInputStream();
        OutputStream target = out == null ? new ByteArrayOutputStream() : new FileOutputStream(out, true);
        try {
            byte[] buffer = new byte[16 * 1024];
            int cityId = out == null ? 0 : Integer.parseInt(out.getName().replace(".tmp", ""));
            int n;
            int lastRatio = -1;
            while ((n = in.read(buffer)) > 0) {
                target.write(buffer, 0, n);
                if (out != null) {
                    LocalMapInfo info = getMapInfo(cityId);
                    if (info == null || info.element.status != 1) {
                        break;
                    }
                    info.element.ratio = (int) Math.min(99, out.length() * 100 / Math.max(1, info.element.size));
                    if (info.element.ratio / 10 != lastRatio / 10) {
                        lastRatio = info.element.ratio;
                        post(info);
                    }
                }
            }
        } finally {
            target.close();
            in.close();
        }
        return out == null ? ((ByteArrayOutputStream) target).toByteArray() : null;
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
