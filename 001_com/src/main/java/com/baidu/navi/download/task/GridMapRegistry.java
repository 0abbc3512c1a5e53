/*
 * Keeps static per-region tables for offline grid maps, where index i in every parallel array of
 * 33 entries refers to the same region. These arrays are the names, pinyin package names, codes,
 * slugs, levels, fill and stroke tables, versions and data sizes. Versions start at 1000 and
 * change when scanLocalGridMaps reads each stored .dat or .dat.temp file once, or through the
 * setters. Data sizes start from built-in values and are replaced by applyResourcePack, which then
 * marks the list ready and calls the registered listener. Mutable state is guarded by locking the
 * arrays themselves: cityVersions for versions, cityDataSizes for sizes and the ready flag.
 */
package com.baidu.navi.download.task;

import com.baidu.navi.AppPaths;
import com.baidu.navi.download.util.MapPackageVersionReader;
import com.baidu.navi.util.Logger;

import java.io.File;
import java.io.FileFilter;
import java.lang.ref.WeakReference;

/**
 * 离线地图列表.
 */
public class GridMapRegistry {

    private static final String TAG = GridMapRegistry.class.getSimpleName();

    public static final String BASE_URL = "http://bs.baidu.com/webgis-navi-image/";

    public static final String DAT_SUFFIX = ".dat";

    /**
     * Index i holds i for 1 to 32, and index 0 keeps its default 0, so indexOfCityId maps id n
     * straight to index n, including id 0 to index 0.
     */
    public static final int[] CITY_IDS = new int[33];
    static {
        CITY_IDS[1] = 1;
        CITY_IDS[2] = 2;
        CITY_IDS[3] = 3;
        CITY_IDS[4] = 4;
        CITY_IDS[5] = 5;
        CITY_IDS[6] = 6;
        CITY_IDS[7] = 7;
        CITY_IDS[8] = 8;
        CITY_IDS[9] = 9;
        CITY_IDS[10] = 10;
        CITY_IDS[11] = 11;
        CITY_IDS[12] = 12;
        CITY_IDS[13] = 13;
        CITY_IDS[14] = 14;
        CITY_IDS[15] = 15;
        CITY_IDS[16] = 16;
        CITY_IDS[17] = 17;
        CITY_IDS[18] = 18;
        CITY_IDS[19] = 19;
        CITY_IDS[20] = 20;
        CITY_IDS[21] = 21;
        CITY_IDS[22] = 22;
        CITY_IDS[23] = 23;
        CITY_IDS[24] = 24;
        CITY_IDS[25] = 25;
        CITY_IDS[26] = 26;
        CITY_IDS[27] = 27;
        CITY_IDS[28] = 28;
        CITY_IDS[29] = 29;
        CITY_IDS[30] = 30;
        CITY_IDS[31] = 31;
        CITY_IDS[32] = 32;
    }

    public static final String[] CITY_NAMES_CN = {
            "北京", "天津", "河北", "山西", "内蒙古自治区", "辽宁", "吉林", "黑龙江", "上海", "江苏",
            "浙江", "安徽", "福建", "江西", "山东", "河南", "湖北", "湖南", "广东", "广西壮族自治区",
            "海南", "重庆", "四川", "贵州", "云南", "西藏自治区", "陕西", "甘肃", "青海", "宁夏回族自治区",
            "新疆维吾尔自治区", "香港特别行政区", "澳门特别行政区"
    };

    /**
     * Base names of stored map packages. scanLocalGridMaps and applyResourcePack find a region's
     * index here by exact, case-sensitive match.
     */
    public static final String[] CITY_PINYIN = {
            "Beijing_navi", "Tianjin_navi", "Hebei_navi",
            "Shanxi_navi", "Neimenggu_navi", "Liaoning_navi",
            "Jilin_navi", "Heilongjiang_navi", "Shanghai_navi",
            "Jiangsu_navi", "Zhejiang_navi", "Anhui_navi",
            "Fujian_navi", "Jiangxi_navi", "Shandong_navi",
            "Henan_navi", "Hubei_navi", "Hunan_navi",
            "Guangdong_navi", "Guangxi_navi", "Hainan_navi",
            "Chongqing_navi", "Sichuan_navi", "Guizhou_navi",
            "Yunnan_navi", "Xizang_navi", "Shan3xi_navi",
            "Gansu_navi", "Qinghai_navi", "Ningxia_navi",
            "Xinjiang_navi", "Xianggang_navi", "Aomen_navi"
    };

    public static final String[] CITY_CODES = {
            "bj", "tj", "hb1", "sx1", "nm", "ln", "jl", "hlj", "sh1",
            "js", "zj", "ah", "fj", "jx", "sd", "hn2", "hb2", "hn1",
            "gd", "gx", "hn3", "cq", "sh2", "gz", "yn", "xz", "sx2",
            "gs", "qh", "nx", "xj", "xg", "am"
    };

    public static final String[] CITY_SLUGS = {
            "beijing", "tianjin", "hebei", "shanxi", "neimenggu", "liaoning",
            "jilin", "heilongjiang", "shanghai", "jiangsu", "zhejiang",
            "anhui", "fujian", "jiangxi", "shandong", "henan", "hubei",
            "hunan", "guangdong", "guangxi", "hainan", "chongqing",
            "sichuan", "guizhou", "yunnan", "xizang", "shanxi", "gansu",
            "qinghai", "ningxia", "xinjiang", "xianggang", "aomen"
    };

    public static final int[] CITY_MAX_LEVELS = {
            12, 12, 12, 12, 12, 12, 12, 12, 12,
            12, 12, 12, 12, 12, 12, 12, 12, 12,
            12, 12, 12, 12, 12, 12, 12, 12, 12,
            12, 12, 12, 12, 12, 12
    };

    public static final int[] CITY_FILL_COLORS = {
            12959247, 13049152, 14116241, 14116241, 14116241, 14116241,
            14116241, 14116241, 13523376, 14116241, 14116241, 14116241,
            14116241, 14116241, 14116241, 14116241, 14116241, 14116241,
            14116241, 14116241, 14116241, 14116241, 14116241, 14116241,
            14116241, 14116241, 14116241, 14116241, 14116241, 14116241,
            14116241, 14116241, 14116241
    };

    public static final int[] CITY_STROKE_COLORS = {
            4825323, 4712625, 5386659, 5386659, 5386659, 5386659,
            5386659, 5386659, 3641154, 5386659, 5386659, 5386659,
            5386659, 5386659, 5386659, 5386659, 5386659, 5386659,
            5386659, 5386659, 5386659, 5386659, 5386659, 5386659,
            5386659, 5386659, 5386659, 5386659, 5386659, 5386659,
            5386659, 5386659, 5386659
    };

    private static final int MEGABYTE = (1 << 20);

    /**
     * Held weakly, so registering does not keep the listener alive; once it is collected,
     * applyResourcePack skips the callback.
     */
    private static WeakReference<GridMapListener> listenerRef;

    /**
     * Read and written under the cityDataSizes lock together with the sizes, so a reader that sees
     * true also sees the sizes written by applyResourcePack.
     */
    private static boolean resourceReady = false;

    /**
     * Per-region package versions, 1000 until a scan or a setter changes them; guarded by locking
     * this array.
     */
    private static final int[] cityVersions =
        {
         1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000,
         1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000,
         1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000,
         1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000,
         1000
        };

    /**
     * Per-region package sizes, guarded by locking this array; applyResourcePack overwrites
     * entries from the latest config.
     */
    private static final int[] cityDataSizes =
        {
         203423744, 51485081, 25585254, 20552089, 12373196, 54316236, 21286092, 21495808,
         225758412, 85354086, 93113548, 19713228, 33344716, 13946060, 53372518, 33135001,
         65116569, 25794969, 380003942, 15414067, 9961472, 35966156, 44879052, 26948403,
         18979225, 2306867, 34707865, 8912896, 7549747, 11219763, 12897484, 51065651, 7969177
        };

    public static final int[] EMPTY_IDS = new int[1];

    public static final int[] EMPTY_LIST_L = {};

    public static final int[] EMPTY_LIST_M = {};

    public static final int[] EMPTY_LIST_N = {};

    public static final int[] EMPTY_LIST_O = {};

    public static final boolean[] RESOURCE_FLAGS = {true};

    public static final int[] cityStates = new int[33];

    /**
     * 设置监听器
     */
    public static void setListener(GridMapListener listener) {
        // Only one listener is kept, so the previous reference is cleared before the new one
        // replaces it.
        if (listenerRef != null) {
            listenerRef.clear();
        }
        listenerRef = new WeakReference<GridMapListener>(listener);
    }

    /**
     * 返回是否已获取离线地图列表
     */
    public static boolean isResourceReady() {
        synchronized (cityDataSizes) {
            return resourceReady;
        }
    }

    /**
     * 根据pinyin的index获取其version
     */
    public static int getCityVersion(int index) {
        // Returns -1 for an index outside 0 to 32; the bounds check needs no lock because the
        // array length never changes.
        if (index < 0 || index >= cityVersions.length) {
            return -1;
        }
        synchronized (cityVersions) {
            return cityVersions[index];
        }
    }

    private static boolean gridMapScanned = false;

    /**
     * Scans the grid map directory once and records the version of each package found.
     */
    public static boolean scanLocalGridMaps() {
        // After one successful scan, later calls return true without rereading files. A missing
        // directory or failed listing returns false and leaves the flag clear, so a later call
        // tries again.
        if (gridMapScanned) {
            return true;
        }

        File folder = new File(AppPaths.GRID_MAP_DIR);
        if (!folder.exists()) {
            Logger.debug(TAG, "grid map dir not exsits! return.");
            return false;
        }

        // Accepts only regular files ending in .dat or .dat.temp, so finished and partly
        // downloaded packages both report versions.
        File[] file = folder.listFiles(new FileFilter() {

            @Override
            public boolean accept(File pathname) {
                if (pathname.isDirectory()) {
                    return false;
                }

                String name = pathname.getName();
                boolean finish = name.endsWith(DAT_SUFFIX);
                boolean temp = name.endsWith(DAT_SUFFIX + ".temp");
                if (finish || temp) {
                    return true;
                }
                return false;
            }
        });

        if (file == null) {
            Logger.debug(TAG, "not stored grid map. return.");
            return false;
        }

        int ver;
        String packageName;
        int index;
        synchronized (cityVersions) {
            for (File f : file) {
                ver = MapPackageVersionReader.readVersion(f.getAbsolutePath());
                // A file whose version reads as -1 is skipped and leaves that region's version
                // unchanged.
                if (-1 != ver) {
                    Logger.debug(TAG, "version is " + ver + " ===> " + f);
                } else {
                    Logger.debug(TAG, "version of file is invalid" + f);
                    continue;
                }

                packageName = f.getName();
                // strip every extension, e.g. ".dat.temp"
                while (true) {
                    // Example: Beijing_navi.dat.temp loses .temp, then .dat, leaving Beijing_navi
                    // for indexOfPinyin. A dot at position 0 stops the loop, so a name such as
                    // .dat is kept whole.
                    int pos = packageName.lastIndexOf('.');
                    if (-1 == pos || pos <= 0) {
                        break;
                    }
                    packageName = packageName.substring(0, pos);
                }
                Logger.debug(TAG, "packageName=" + packageName);
                index = indexOfPinyin(packageName);
                if (-1 != index) {
                    // If a .dat and a .dat.temp exist for the same region, whichever listFiles
                    // returns last sets the version, since the listing order is not specified.
                    cityVersions[index] = ver;
                }
            }
            gridMapScanned = true;
            return true;
        }
    }

    /**
     * (本地扫描)设置离线地图版本
     */
    public static void setCityVersion(int index, int newVer) {
        // An invalid index is ignored without any log.
        if (index < 0 || index >= cityVersions.length) {
            return;
        }
        synchronized (cityVersions) {
            cityVersions[index] = newVer;
        }
    }

    /**
     * (本地扫描)设置离线地图版本
     */
    public static void setCityVersionById(int cityId, int newVer) {
        // Maps the id through indexOfCityId; an id that is not found changes nothing.
        int index = indexOfCityId(cityId);
        if (-1 != index) {
            synchronized (cityVersions) {
                cityVersions[index] = newVer;
            }
        }
    }

    /**
     * 记录最新的资源文件描述项.
     */
    public static void applyResourcePack(OfflineUpdateConfig resPack) {
        // A null config, null package list or empty list returns early: sizes and the ready flag
        // stay as they were, and the listener is not called.
        if ((null == resPack) || (null == resPack.packages)
                || (resPack.packages.isEmpty())) {
            return;
        }

        int index;

        synchronized (cityDataSizes) {
            for (OfflinePackageInfo pkg : resPack.packages) {
                index = indexOfPinyin(pkg.packageName);
                if (index >= 0) {
                    // Packages whose names match no region are ignored, and the size is narrowed
                    // to int by the cast.
                    cityDataSizes[index] = (int) pkg.packageSize;
                }
            }
            // Set even if no package matched, so ready means a non-empty config was applied, not
            // that every region got a size.
            resourceReady = true;
        }
        // The callback runs after the lock is released, on the caller's thread.
        if (listenerRef != null) {
            GridMapListener listener = listenerRef.get();
            if (listener != null) {
                listener.onResourcePackApplied();
            }
        }
    }

    /**
     * 按pinyin的index获取其文件大小
     */
    public static int getCityDataSize(int index) {
        // Returns -1 for an index outside the tables.
        if (index < 0 || index >= cityDataSizes.length) {
            return -1;
        }
        synchronized (cityDataSizes) {
            return cityDataSizes[index];
        }
    }

    /**
     * 返回离线地图文件大小数组的副本.
     */
    public static int[] getCityDataSizes() {
        int[] sizes = null;
        synchronized (cityDataSizes) {
            // The copy lets callers read all sizes without holding the lock and without being able
            // to change the registry.
            sizes = cityDataSizes.clone();
        }
        return sizes;
    }

    /**
     * pinyin must not be null, since equals is called on it; an unknown name gives -1.
     */
    public static int indexOfPinyin(String pinyin) {
        for (int i = 0; i < CITY_PINYIN.length; i++) {
            if (pinyin.equals(CITY_PINYIN[i])) {
                return i;
            }
        }
        return -1;
    }

    public static int indexOfCityId(int cityId) {
        for (int i = 0; i < CITY_IDS.length; i++) {
            if (cityId == CITY_IDS[i]) {
                return i;
            }
        }
        return -1;
    }

    public static final int[] SPECIAL_CODES = {131, 332, 8};
    public static final String[] SPECIAL_NAMES = {"北京", "上海", "广东"};
    /**
     * These equal the starting cityDataSizes entries at indexes 0, 8 and 18, whose CITY_NAMES_CN
     * entries match SPECIAL_NAMES. They do not follow later changes made by applyResourcePack.
     */
    public static final int[] SPECIAL_SIZES = {
            203423744, 225758412, 380003942
    };

    /**
     * Called by applyResourcePack after a non-empty config is applied, as long as the weakly held
     * listener is still reachable.
     */
    static public interface GridMapListener {
        void onResourcePackApplied();
    }
}
