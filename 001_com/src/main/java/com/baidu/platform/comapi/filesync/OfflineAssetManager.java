/*
 * Serves files for the "subway" and "place" modules either from a cache copy or from the APK
 * assets, and picks the cache only when its version.txt is at least as new as the one in the
 * assets. installModule refreshes the cache from a downloaded zip, and it marks the module busy so
 * that getFileUrl falls back to the assets in the meantime. Versions come from the first line of
 * each version.txt and are compared segment by segment as dotted numbers. All state lives in the
 * single INSTANCE.
 */
package com.baidu.platform.comapi.filesync;

import android.content.res.AssetManager;
import android.util.Log;

import com.baidu.platform.comapi.SdkBootstrap;
import com.baidu.platform.comapi.util.DeviceInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 机场、停车场和火车站离线配置文件的解压和路径提供类
 */
@Deprecated
public class OfflineAssetManager {
    static final String TAG = OfflineAssetManager.class.getSimpleName();


    /**
     * 此实例为单例实例，可直接通过此变量直接调用所有公开方法。
     */
    public static final OfflineAssetManager INSTANCE = new OfflineAssetManager();

    /**
     * These paths point to the version files relative to both the assets root and the cache assets
     * folder, and they also name the matching zip entries.
     */
    private static final String SUBWAY_VERSION_PATH = "subway/version.txt";
    private static final String PLACE_VERSION_PATH = "place/version.txt";

    /**
     * 标识机场、停车场和火车站配置内容模块
     */
    public static final String MODULE_SUBWAY = "subway";
    public static final String MODULE_PLACE = "place";


    // 机场、停车场和火车站配置内容解压标识
    private volatile boolean placeUnzipping = false;
    /**
     * Each flag stays set while installModule works on that module; volatile lets getFileUrl and
     * isModuleUsable on other threads see the change.
     */
    private volatile boolean subwayUnzipping = false;

    // Assets文件管理类
    private AssetManager assetManager;

    /**
     * This runs when the class initialises INSTANCE, so SdkBootstrap must already hold a context
     * at that point.
     */
    private OfflineAssetManager() {
        assetManager = SdkBootstrap.getContext().getAssets();
    }


    /**
     * 获取指定模块下的最新版本号
     *
     * @param moduleName 模块名
     */
    public String getLatestVersion(String moduleName) {
        String cacheVersion = readCacheVersion(moduleName);
        String assertsVersion = readAssetVersion(moduleName);
        String latestVersion;
        // Without a cache version the asset version is used; otherwise the newer one wins, so
        // cache "2.1" against asset "2.0" compares as 1 and "2.1" is returned.
        if (cacheVersion != null) {
            latestVersion = compareVersions(cacheVersion, assertsVersion) < 0 ? assertsVersion : cacheVersion;
        } else {
            latestVersion = assertsVersion;
        }
        return latestVersion;
    }


    /**
     * 根据key值获取指定的asset路径。
     *
     * @param subPath    asset类别，如果是mapsdk-filesync:/subway/beijing.xml，则subPath传"/beijing.xml"
     * @param moduleName mapsdk-filesync模块名，当前支持地铁、停车场和火车站
     * @return 返回资源路径，file协议
     */
    public String getFileUrl(String subPath, String moduleName) {

        // Only the two module names are accepted, and anything else, null included, throws.
        if (!MODULE_SUBWAY.equals(moduleName) && !MODULE_PLACE.equals(moduleName))
            throw new IllegalArgumentException("moduleName is error");

        if (subPath == null)
            throw new NullPointerException("subPath is null");

        subPath = subPath.trim();
        if (subPath.length() == 0)
            throw new IllegalArgumentException("subPath is empty");

        // After trimming, " bj.xml" and "/bj.xml" both become "/bj.xml".
        if (!(subPath.startsWith("/"))) {
            subPath = "/" + subPath;
        }

        // 需要组装asset目录路径
        if (isModuleUsable(moduleName)) {
            // Module "subway" with "/bj.xml" gives <cache>/assets/subway/bj.xml; if the module is
            // usable but that file is absent, the asset URL is still returned.
            File filePath = new File(getAssetCacheDir() + '/' + moduleName + subPath);
            // 判断对应的文件是否存在
            if (filePath.isFile() && filePath.exists()) {
                // 存在则使用解压缩路径
                return "file://" + filePath.getAbsolutePath();
            }
        }
        // 添加assets协议
        subPath = "file:///android_asset/" + moduleName + subPath;
        return subPath;
    }

    /**
     * 解压地铁、停车场和机场配置文件
     *
     * @return 返回解压结果，true为成功，false为失败
     */
    public boolean installModule(File unzipFile, String moduleName) {
        // If the cache is older than the assets, or has no version, the assets are copied in first
        // and the zip is extracted over them. The version files are held back from the loop.
        if (MODULE_PLACE.equals(moduleName)) {
            // While this flag is set, isModuleUsable is false for this module, so getFileUrl hands
            // out asset URLs while cache files are being written.
            placeUnzipping = true;
        } else if (MODULE_SUBWAY.equals(moduleName)) {
            subwayUnzipping = true;
        }
        boolean installResult = true;
        ZipFile zipFile = null;
        try {
            // 打开待解压缩的文件
            zipFile = new ZipFile(unzipFile);

            if (compareModuleVersion(moduleName) < 0) {
                copyModuleFromAssets(moduleName);
            }

            // 获取整个文件中的entry
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            // 获取缓存目录
            File cachePathFile = new File(getAssetCacheDir());
            // If one entry fails to extract, the install is marked failed, but the loop goes on to
            // extract the rest.
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                try {
                    if (!entry.getName().equalsIgnoreCase(PLACE_VERSION_PATH)
                            && !entry.getName().equalsIgnoreCase(SUBWAY_VERSION_PATH))
                    {
                        Log.e("assetsync", "unzip  is " + entry.getName());
                        extractEntry(zipFile, entry, cachePathFile);
                    }
                } catch (IOException e) {
                    installResult = false;
                }
            }

            // The version files are written only after every other entry succeeded, so the cache
            // version moves forward only over complete content; extractEntry skips a version entry
            // that is absent.
            if (installResult) {
                ZipEntry versionEntry = zipFile.getEntry(PLACE_VERSION_PATH);
                Log.e("assetsync", "unzip finally is " + PLACE_VERSION_PATH);
                extractEntry(zipFile, versionEntry, cachePathFile);
                extractEntry(zipFile, zipFile.getEntry(SUBWAY_VERSION_PATH), cachePathFile);
            }
        } catch (IOException e) {
            // Failing to open the zip or to extract a version file ends up here, and the zip is
            // then kept because it is deleted only on success.
            installResult = false;
        } finally {
            closeQuietly(zipFile);
        }
        // The busy flag is cleared after the zip is closed, whether the install succeeded or hit
        // an IOException.
        if (MODULE_PLACE.equals(moduleName)) {
            placeUnzipping = false;
        } else if (MODULE_SUBWAY.equals(moduleName)) {
            subwayUnzipping = false;
        }
        if (installResult) {
            // 解压操作完成，删除压缩文件。
            unzipFile.delete();
        }
        return installResult;
    }

    /**
     * 拷贝assets下的模块文件
     *
     * @param moduleName 模块名
     */
    public void copyModuleFromAssets(String moduleName) {
        // Copies assets/<module> into <cache>/assets/<module> and overwrites files with the same
        // name.
        String mapUIRootPath = getAssetCacheDir() + '/' + moduleName;
        copyAssetDir(moduleName, mapUIRootPath);
    }

    /**
     * 拷贝assets下指定路径到指定的cache目录下。
     *
     * @param assetDir asset目录路径，如果是/xml/mapsdk-fliesync.bo 则参数传"xml/mapsdk-fliesync.bo"
     * @param dir      具体cache目录路径
     */
    private void copyAssetDir(String assetDir, String dir) {
        // 获取文件下的文件列表
        String[] files;
        Log.e("assetsync", "copyAssets");
        try {
            files = assetManager.list(assetDir);
        } catch (IOException e) {
            return;
        }

        File mWorkingPath = new File(dir);
        // if this directory does not exists, make one.
        if (!mWorkingPath.exists()) {
            if (!mWorkingPath.mkdirs()) {

            }
        }

        for (int i = 0; i < files.length; i++) {
            try {
                String fileName = files[i];
                // Names without a dot are treated as folders and copied recursively, and names
                // with a dot are treated as files.
                if (!fileName.contains(".")) {
                    //文件夹
                    if (assetDir.length() == 0)
                        copyAssetDir(fileName, dir + fileName + "/");
                    else
                        copyAssetDir(assetDir + "/" + fileName, dir + "/" + fileName + "/");
                    continue;
                }

                File outFile = new File(mWorkingPath, fileName);
                // An existing target is deleted first so that the copy replaces it.
                if (outFile.exists()) {
                    outFile.delete();
                }
                InputStream in;
                if (assetDir.length() != 0)
                    in = assetManager.open(assetDir + "/" + fileName);
                else
                    in = assetManager.open(fileName);
                // copyStream closes both streams, and an I/O error on one file skips that file
                // while the loop continues.
                OutputStream out = new FileOutputStream(outFile);

                // Transfer bytes from in to out
                copyStream(in, out);

            } catch (IOException e) {
            }
        }
    }

    /**
     * 拷贝文件目录
     *
     * @return 返回解压拷贝路径
     */
    private String getAssetCacheDir() {
        // Returns the absolute path of the "assets" folder under the second cache path and creates
        // the folder when it is missing; every cache path in this class starts here.
        String cachePath = DeviceInfo.getInstance().getSecondCache();
        cachePath = cachePath.endsWith("/") ? cachePath : cachePath + "/";
        cachePath = cachePath + "/assets";
        // 创建配置文件拷贝目录
        File cacheFile = new File(cachePath);
        if (!cacheFile.isDirectory())
            cacheFile.mkdirs();

        return cacheFile.getAbsolutePath();
    }

    /**
     * 判断模块的可用性，资源未在解压中，且资源版本大于等于assets包版本则为可用
     *
     * @param moduleName 模块名
     */
    public boolean isModuleUsable(String moduleName) {
        // An unknown module name has no cache version, so compareModuleVersion returns -1 and that
        // module is never usable.
        return !(MODULE_PLACE.equals(moduleName) && placeUnzipping)
                && !(MODULE_SUBWAY.equals(moduleName) && subwayUnzipping)
                && (compareModuleVersion(moduleName) >= 0);
    }

    /**
     * 对比cache目录与assets包中模块的版本大小，cache中无版本时返回-1
     *
     * @param moduleName 模块名
     */
    private int compareModuleVersion(String moduleName) {
        String cacheVersion = readCacheVersion(moduleName);
        String assetVersion = readAssetVersion(moduleName);
        // A missing cache version counts as older than the assets, so the module stays unusable
        // until a version.txt is written there.
        return cacheVersion == null ? -1 : compareVersions(cacheVersion, assetVersion);
    }

    /**
     * 读取cache文件中对应模块的版本号
     *
     * @param module 模块名
     */
    private String readCacheVersion(String module) {
        String cacheVersionPath;
        if (MODULE_PLACE.equals(module)) {
            cacheVersionPath = PLACE_VERSION_PATH;
        } else if (MODULE_SUBWAY.equals(module)) {
            cacheVersionPath = SUBWAY_VERSION_PATH;
        } else {
            return null;
        }

        String cacheVersion = null;
        try {
            // For example <cache>/assets/place/version.txt; a missing file yields null, and
            // readFirstLine closes the stream.
            InputStream stream = new FileInputStream(new File(getAssetCacheDir() + "/" + cacheVersionPath));
            cacheVersion = readFirstLine(stream);
        } catch (FileNotFoundException e) {

        }
        return cacheVersion;
    }

    /**
     * 读取assets包中对应模块的版本号
     *
     * @param module 模块名
     */
    private String readAssetVersion(String module) {
        String assetVersionPath;
        if (MODULE_PLACE.equals(module)) {
            assetVersionPath = PLACE_VERSION_PATH;
        } else if (MODULE_SUBWAY.equals(module)) {
            assetVersionPath = SUBWAY_VERSION_PATH;
        } else {
            return null;
        }

        String assetVersion = null;
        try {
            // The version is read from the APK assets, and a missing asset yields null.
            InputStream stream = assetManager.open(assetVersionPath);
            assetVersion = readFirstLine(stream);
        } catch (IOException e) {
        }
        return assetVersion;
    }

    /**
     * 读取版本号的第一行内容
     *
     * @param stream 输入流
     * @return 版本号第一行，如果不存在则为null
     */
    private String readFirstLine(InputStream stream) {
        if (stream == null) {
            return null;
        }
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
            String line = reader.readLine();
            // Only the trimmed first line counts; an empty stream gives null, and the stream is
            // always closed.
            return line == null ? null : line.trim();
        } catch (IOException ex) {
            return null;
        } finally {
            closeQuietly(stream);
        }
    }

    private static void extractEntry(ZipFile zipFile, ZipEntry entry, File outdir) throws IOException {

        if (entry == null) {
            return;
        }
        String name = entry.getName();

        // 拒绝解压到目标目录之外的entry
        String outdirPath = outdir.getCanonicalPath();
        String targetPath = new File(outdir, name).getCanonicalPath();
        if (!targetPath.equals(outdirPath) && !targetPath.startsWith(outdirPath + File.separator)) {
            throw new IOException("Illegal zip entry: " + name);
        }

        final boolean isDirectoryEntry = entry.isDirectory();
        // Directory
        if (isDirectoryEntry) {
            // A directory entry only creates folders and writes no data.
            File dir = new File(outdir.getAbsolutePath() + "/" + name);
            dir.mkdirs();
            return;
        }

        // File
        int lastPathPos = name.lastIndexOf('/');
        InputStream is = zipFile.getInputStream(entry);
        OutputStream os = null;
        // No sub entry in archive
        if (lastPathPos == -1) {
            os = new FileOutputStream(new File(outdir, name));
        }
        else {
            // Sub path is provided
            File f = new File(outdir.getAbsoluteFile() + "/" + name);
            // Parent folders are created for nested names such as "place/a/b.xml".
            f.getParentFile().mkdirs();
            os = new FileOutputStream(f);
        }
        copyStream(is, os);
    }

    // 简单数据流拷贝
    //Just a convenience
    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        // This takes ownership of both streams: they are closed in finally even when reading or
        // writing fails, and data moves in 512-byte chunks.
        try {
            if (!(in instanceof BufferedInputStream)) {
                in = new BufferedInputStream(in);
            }

            if (!(out instanceof BufferedOutputStream)) {
                out = new BufferedOutputStream(out);
            }

            byte[] buf = new byte[512];
            int rc;
            while ((rc = in.read(buf)) != -1) {
                out.write(buf, 0, rc);
            }
            // Flushing here lets a write error propagate; the close in finally also flushes, but
            // closeQuietly would swallow an error from it.
            out.flush();
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * Close without having to check for null
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Compare two version string.
     * Return -1 if current version < new version ,
     * <p/>
     * Return 1 if current version > new version ,
     * <p/>
     * Return 0 current version == new version
     *
     * @param currVersion current version
     * @param newVersion  new version
     * @return -1 , 0 ,1
     */
    private static int compareVersions(String currVersion, String newVersion) {
        // Any null or empty input returns -1.
        if (currVersion == null || currVersion.length() == 0 || newVersion == null || newVersion.length() == 0)
            return -1;

        String[] strArrayVer1 = currVersion.split("\\.");
        String[] strArrayVer2 = newVersion.split("\\.");

        int v1 = 0;
        int v2 = 0;
        if (strArrayVer1 == null || strArrayVer1.length <= 0 ||
                strArrayVer2 == null || strArrayVer2.length <= 0)
            return -1;

        for (v1 = 0, v2 = 0;
             v1 < strArrayVer1.length && v2 < strArrayVer2.length;
             v1++, v2++) {
            int iVersion1 = 0;
            int iVersion2 = 0;
            // If a segment fails to parse in either string, both values stay 0 and that position
            // compares equal, so "1.a" against "1.5" returns 0.
            try {
                iVersion1 = Integer.valueOf(strArrayVer1[v1]);
                iVersion2 = Integer.valueOf(strArrayVer2[v2]);
            } catch (Exception e) {
                iVersion1 = 0;
            }

            // Segments compare as numbers, so "1.10" is newer than "1.9".
            if (iVersion1 < iVersion2)
                return -1;

            if (iVersion1 > iVersion2)
                return 1;
        }

        // When all shared segments match, the longer string is newer: "1.2.0" against "1.2"
        // returns 1, and "1.2" against "1.2.0" returns -1.
        if (v1 == strArrayVer1.length && v2 == strArrayVer2.length)
            return 0;
        else if (v1 < strArrayVer1.length)
            return 1;
        else
            return -1;
    }


}
