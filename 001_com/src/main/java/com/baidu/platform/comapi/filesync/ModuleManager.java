/*
 * Decides where each template module's files are read from. It keeps two on-disk slots, OUA and
 * OUB under the device's second cache, and falls back to the APK's bundled assets when no slot is
 * recorded. A SharedPreferences file records, per module, which PathType is current, and
 * getResourceUri, readVersion and verifyModule all resolve their paths through that record.
 * installModule copies the current slot into the other slot, unpacks a downloaded zip over the
 * copy and only then flips the record, so readers keep the old copy until extraction has finished.
 * copyModuleFromApk fills a slot from the APK's own zip entries.
 */
package com.baidu.platform.comapi.filesync;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.platform.comapi.SdkBootstrap;
import com.baidu.platform.comapi.util.DeviceInfo;
import com.baidu.platform.comapi.util.Md5Util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地图模板的存放路径管理器
 *
 */
public class ModuleManager {
    private static final String LOG_TAG = "ModuleManager";
    /**
     * Gates most debug logging; the log line in getResourceUri is written regardless of this flag.
     */
    private static final boolean ENABLE_LOG = true;

    /**
     * The first call runs the constructor, which dereferences the context from SdkBootstrap, so
     * that context must already be available.
     */
    public static ModuleManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private AssetManager assets;
    /**
     * Preference store named template_update that maps module names to PathType names; it is also
     * the lock for every read and write of that mapping.
     */
    private SharedPreferences prefs;
    /**
     * Path of the installed APK, which copyModuleFromApk opens as a zip.
     */
    private String apkPath;

    private ModuleManager() {
        Context context = SdkBootstrap.getContext();
        apkPath = context.getPackageCodePath();
        prefs = context.getSharedPreferences("template_update", Context.MODE_PRIVATE);

        assets = context.getAssets();
    }

    /**
     * 获取资源本地存放的路径。如果资源没有在本地下载，则返回 assets 目录下的路径
     *
     */
    public String getResourceUri(String subPath, ModuleType type) {
        // 确保 subPath 以 "/" 开头
        if (!subPath.startsWith("/")) {
            subPath = "/" + subPath;
        }

        PathType pathType = getPathType(type);
        String uri;
        if (pathType == PathType.ASSETS) {
            uri = "file:///android_asset/" + type.getName() + subPath;
        } else {
            // Cached copies keep the APK's layout, so a module sits under <slot>/assets/<name>,
            // e.g. .../OUB/assets/subway/....
            File baseDir = getBaseDir(pathType);
            File subFile = new File(baseDir, "assets/" + type.getName() + subPath);
            uri = Uri.fromFile(subFile).toString();
        }

        Log.d(LOG_TAG, type.getName() + " 读取资源 -> " +uri);

        return uri;
    }

    /**
     * 解压离线数据包到对应的路径
     *
     */
    public void installModule(ModuleType moduleType, ZipFile zipFile) throws IOException {
        // Only PATHA and PATHB are handled, and the other slot becomes the target; with ASSETS
        // recorded nothing is copied or extracted, so a module must already live in a cache slot
        // before an update installs.
        PathType pathType = getPathType(moduleType);
        File target = null;
        PathType targetPathType = null;
        switch (pathType) {
            case PATHA:
                target = new File(
                        getBaseDir(PathType.PATHB),
                        "assets/" + moduleType.getName());

                // 删除旧版本
                deleteRecursively(target);

                // The whole current module is copied first, so files that the zip does not contain
                // still exist in the new slot.
                File parent = new File(getBaseDir(PathType.PATHA), "assets");
                File source = new File(parent, moduleType.getName());
                copyRecursively(source, target);

                targetPathType = PathType.PATHB;
                break;
            case PATHB:
                target = new File(
                        getBaseDir(PathType.PATHA),
                        "assets/" + moduleType.getName());

                // 删除旧版本
                deleteRecursively(target);

                parent = new File(getBaseDir(PathType.PATHB), "assets");
                source = new File(parent, moduleType.getName());
                copyRecursively(source, target);

                targetPathType = PathType.PATHA;
                break;
            default:
                if (ENABLE_LOG) {
                    Log.d(LOG_TAG, moduleType.getName() + " 解压时路径类型错误[" + pathType + "]");
                }
                return;
        }

        // Entries are extracted into the target's parent, <slot>/assets, so entry names are
        // expected to start with the module name; e.g. place/version.txt ends up at
        // OUB/assets/place/version.txt.
        Enumeration<? extends ZipEntry> entries = zipFile.entries();
        if (entries == null) {
            if (ENABLE_LOG) {
                Log.d(LOG_TAG, zipFile.getName() + " 文件格式不对！");
            }
            return;
        }

        while (entries.hasMoreElements()) {
            ZipEntry zipEntry = entries.nextElement();
            extractEntry(zipFile, zipEntry, target.getParentFile());
        }

        // The record is flipped only after every entry is written; an IOException during copying
        // or extraction leaves the record on the old slot, whose files were not touched.
        setPathType(moduleType, targetPathType);
        if (ENABLE_LOG) {
            Log.d(LOG_TAG, moduleType.getName() + " 缓存路径改为 " + targetPathType);
        }
    }

    /**
     * 校验模板是否已经下载过
     *
     */
    public boolean verifyModule(ModuleType moduleType) throws IOException, JSONException {
        if (moduleType == null) {
            throw new NullPointerException();
        }

        // A module still served from the APK counts as valid without any checks.
        PathType pathType = getPathType(moduleType);
        if (PathType.ASSETS == pathType) {
            if (ENABLE_LOG) {
                Log.d(LOG_TAG, moduleType.getName() + " 是存在于 apk 中的版本");
            }
            return true;
        }

        File cacheDir = getBaseDir(pathType);
        File cachedModuleDir = new File(new File(cacheDir, "assets"), moduleType.getName());
        File configFile = new File(cachedModuleDir, "config.txt");

        if (configFile != null && configFile.isFile()) {
            // config.txt is JSON listing files with their MD5 values; every listed file must exist
            // and match. An empty list yields true, bad JSON throws JSONException, and the first
            // missing or mismatched file returns false.
            final String content = readFileText(configFile);
            JSONObject json = new JSONObject(content);
            List<FileChecksum> checksums = FileConfigParser.parse(json);
            for (FileChecksum cs : checksums) {
                File targetFile = new File(cachedModuleDir, cs.getFile().getPath());
                if (targetFile == null || !targetFile.isFile()) {
                    if (ENABLE_LOG) {
                        Log.d(LOG_TAG, "没有在本地找到 " + targetFile.getAbsolutePath());
                    }
                    return false;
                }

                // 不用校验 config.txt 文件的 MD5 值
                if (targetFile.getName().equals("config.txt")) {
                    if (ENABLE_LOG) {
                        Log.d(LOG_TAG, "不校验 config.txt 文件");
                    }
                    continue;
                }

                // The values are compared with String.equals, so the listed MD5 must use the same
                // case and format as Md5Util's output.
                String md5 = Md5Util.getFileMd5(targetFile);
                if (!cs.getMd5().equals(md5)) {
                    if (ENABLE_LOG) {
                        Log.d(LOG_TAG, cs.getFile().getPath() + " 的MD5值不对["
                                + cs.getMd5() + "] -> [" + md5 + "]");
                    }
                    return false;
                }
            }
        } else {
            if (ENABLE_LOG) {
                Log.d(LOG_TAG, "没有找到 config.txt 文件！");
            }
            return false;
        }

        return true;
    }

    /**
     * 比较两个版本号，将新版本的号码和旧版本的号码进行比较
     *
     * @return 如果返回值大于零表示新版本，等于零表示相等，小于零表示旧版本
     */
    public int compareVersions(String newVersion, String oldVersion) {
        // Null or empty versions are rejected with IllegalArgumentException.
        if (TextUtils.isEmpty(newVersion) || TextUtils.isEmpty(oldVersion)) {
            throw new IllegalArgumentException();
        }

        int[] newVer = parseVersion(newVersion);
        int[] oldVer = parseVersion(oldVersion);
        // Only the shared prefix is compared part by part, and the raw difference of the first
        // unequal part is returned, not just -1/0/1; e.g. "2.10" vs "2.9" gives 10 - 9 = 1.
        int length = Math.min(newVer.length, oldVer.length);

        int i = 0;
        for (i = 0; i < length; i++) {
            if (newVer[i] != oldVer[i]) {
                return newVer[i] - oldVer[i];
            }
        }

        // When the prefixes are equal, the version with more parts wins even if its extra parts
        // are zero: "1.2.0" vs "1.2" returns 1.
        if (newVer.length > i) {
            return 1;
        } else if (oldVer.length > i) {
            return -1;
        } else {
            return 0;
        }
    }

    private int[] parseVersion(String version) {
        // String.split drops trailing empty strings, so "1.2." parses as [1, 2]; a part that is
        // not a plain integer, such as "3b", counts as 0.
        String[] parts = version.split("\\.");
        int[] result = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            try {
                result[i] = Integer.parseInt(parts[i]);
            } catch (NumberFormatException e) {
                result[i] = 0;
            }
        }
        return result;
    }

    /**
     * 获取模板的版本号
     *
     */
    public String readVersion(ModuleType moduleType) throws IOException {
        if (moduleType == null) {
            throw new NullPointerException();
        }

        // The cached copy is read from <slot>/assets/<name>/version.txt and the bundled one
        // through AssetManager; a missing file throws an IOException (FileNotFoundException in the
        // cache case).
        PathType pathType = getPathType(moduleType);
        InputStream inputStream = null;
        String uri = null;
        switch (pathType) {
            case PATHA:
            case PATHB:
                File cache = getBaseDir(pathType);
                File verFile = new File(cache.getAbsolutePath()
                        + "/assets/"
                        + moduleType.getName()
                        + "/version.txt");
                uri = verFile.getAbsolutePath();
                inputStream = new FileInputStream(verFile);
                break;
            case ASSETS:
                inputStream = assets.open(moduleType.getName() + "/version.txt");
                // This string only feeds the log line below; the stream itself comes from
                // AssetManager.
                uri = "file:///assets_files/" + moduleType.getName() + "/version.txt";
                break;
        }

        if (ENABLE_LOG) {
            Log.d(LOG_TAG, moduleType.getName() + " 读取版本文件的位置 -> " + uri);
        }

        // readText closes the stream through copyStream and trims surrounding whitespace such as a
        // trailing newline.
        return readText(inputStream);
    }

    private String readText(InputStream is) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        copyStream(is, output);
        String text = output.toString("UTF-8");
        if (text == null) {
            text = "";
        } else {
            text = text.trim();
        }
        return text;
    }

    /**
     * 获取某个下载路径的根目录
     *
     */
    public File getBaseDir(PathType pathType) {
        // ASSETS has no directory and reaches the default branch, which throws
        // IllegalArgumentException, so callers resolve ASSETS themselves before calling this, as
        // the methods above do.
        if (pathType == null) {
            throw new NullPointerException();
        }

        File dir = null;
        switch (pathType) {
            case PATHA:
                dir = new File(DeviceInfo.getInstance().getSecondCache(), "OUA");
                break;
            case PATHB:
                dir = new File(DeviceInfo.getInstance().getSecondCache(), "OUB");
            break;
            default:
                throw new IllegalArgumentException("不合理的参数 -> " + pathType);
        }

        return dir;
    }

    /**
     * 获得某个模板最后一次下载到时路径类型
     *
     */
    public PathType getPathType(ModuleType type) {
        synchronized (prefs) {
            // A module that was never recorded defaults to ASSETS; a stored string that is not a
            // PathType name makes valueOf throw IllegalArgumentException.
            return PathType.valueOf(prefs.getString(type.getName(), PathType.ASSETS.name()));
        }
    }

    /**
     * 记录某个模板最后一次下载到时路径类型
     *
     */
    public boolean setPathType(ModuleType type, PathType pathType) {
        synchronized (prefs) {
            // commit writes synchronously and reports success, so a true result means the new slot
            // is already persisted.
            return prefs.edit().putString(type.getName(), pathType.name()).commit();
        }
    }

    /**
     * 删除机器中缓存的离线数据包
     *
     */
    public void deleteCachedModule(ModuleType type, File baseDir) {
        // Deletes only <baseDir>/assets/<name>, leaving other modules in the same slot untouched.
        File cachedModuleDir = new File(baseDir.getAbsolutePath()
                + "/assets/"
                + type.getName());
        deleteRecursively(cachedModuleDir);
    }

    /**
     * 将 APK 中的离线数据包拷贝到指定目录下
     *
     */
    public void copyModuleFromApk(ModuleType type, File baseDir) throws IOException {
        if (baseDir == null || type == null) {
            throw new NullPointerException();
        }

        // mkdirs can fail without throwing, so the state is checked again below and a failure
        // becomes an IOException.
        if (!baseDir.exists() || !baseDir.isDirectory()) {
            baseDir.mkdirs();
        }

        if (!baseDir.exists() || !baseDir.isDirectory()) {
            throw new IOException(baseDir.getAbsolutePath() + " does not exist or is not a directory!");
        }

        // Only APK entries under assets/<name>/ are copied, and they keep their full names, so
        // they land in <baseDir>/assets/<name>/, matching the cache layout.
        final String prefix = "assets/" + type.getName() + "/";
        ZipFile zip = null;
        try {
            zip = new ZipFile(apkPath);

            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (entry != null && entry.getName().startsWith(prefix)) {
                    extractEntry(zip, entry, baseDir);
                }
            }
        } finally {
            // The APK zip is closed even when extraction fails part way.
            if (zip != null) {
                zip.close();
            }
        }
    }

    /**
     * The holder class delays construction until getInstance is first called, and class
     * initialisation runs that construction once.
     */
    private static class InstanceHolder {
        private static final ModuleManager INSTANCE = new ModuleManager();
    }

    /**
     * Works depth-first so each directory is emptied before its own delete; failed deletes are not
     * reported.
     */
    private static void deleteRecursively(File target) {
        if (target.isDirectory()) {
            File[] files = target.listFiles();
            if (files != null) {
                for (File file : files) {
                    deleteRecursively(file);
                }
            }
        }

        target.delete();
    }

    private static void extractEntry(ZipFile outZip,
                                  ZipEntry entry,
                                  File outDir) throws IOException {
        if (entry == null) {
            return;
        }

        final String entryPath = entry.getName();
        // A directory entry is just created; for a file entry, parent directories are made when
        // the name contains a slash. Every resolved path passes checkInsideDir before anything is
        // created or written.
        if (entry.isDirectory()) {
            // 如果是zip包中的目录则新建
            File dir = new File(outDir.getAbsolutePath() + "/" + entryPath);
            checkInsideDir(outDir, dir);
            dir.mkdirs();
        } else {
            int index = entryPath.lastIndexOf('/');
            File outFile;
            FileOutputStream outStream;
            // 如果是文件，且不存在目录则新建
            if (index == -1) {
                outFile = new File(outDir, entryPath);
                checkInsideDir(outDir, outFile);
                outStream = new FileOutputStream(outFile);
            } else {
                outFile = new File(outDir.getAbsoluteFile() + "/" + entryPath);
                checkInsideDir(outDir, outFile);
                outFile.getParentFile().mkdirs();
                outStream = new FileOutputStream(outFile);
            }
            // copyStream closes both this stream and outStream.
            InputStream inStream = outZip.getInputStream(entry);

            copyStream(inStream, outStream);

            if (ENABLE_LOG) {
                Log.d(LOG_TAG, "成功拷贝 " + entryPath + " 到 " + outFile.getAbsolutePath());
            }
        }
    }

    /**
     * Compares canonical paths, so ".." and links are resolved first; e.g. entry ../../x under
     * /c/OUB/assets resolves to /c/x and throws. The separator suffix keeps a sibling such as
     * /c/OUB/assets2 from passing the prefix test.
     */
    private static void checkInsideDir(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        if (!filePath.equals(dirPath) && !filePath.startsWith(dirPath + File.separator)) {
            throw new IOException(file.getPath() + " is outside of " + dirPath);
        }
    }

    /**
     * Reads the whole file as UTF-8 without trimming, unlike readText.
     */
    private static String readFileText(File file) throws IOException {
        FileInputStream input = new FileInputStream(file);

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        copyStream(input, output);

        return output.toString("UTF-8");
    }

    /**
     * Copies through a 512-byte buffer and closes both streams even on failure, so callers must
     * not use either stream afterwards; any error from closing is swallowed.
     */
    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        try {
            if (!(in instanceof BufferedInputStream)) {
                in = new BufferedInputStream(in);
            }

            if (!(out instanceof BufferedOutputStream)) {
                out = new BufferedOutputStream(out);
            }

            int c;
            byte buffer[] = new byte[512];
            while ((c = in.read(buffer)) != -1) {
                out.write(buffer, 0, c);
            }

            out.flush();
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
        }
    }

    /**
     * Null arguments are ignored, and entries that are neither file nor directory are skipped;
     * existing destination files are overwritten.
     */
    private void copyRecursively(File src, File dest) throws IOException {
        if (src == null || dest == null) {
            return;
        }

        if (src.isFile()) {
            ensureParentDir(dest);

            InputStream in = new FileInputStream(src);
            OutputStream out = new FileOutputStream(dest);
            copyStream(in, out);
        } else if (src.isDirectory()) {
            if (!dest.isDirectory()) {
                dest.mkdirs();
            }

            File[] subs = src.listFiles();
            if (subs != null) {
                for (File sub : subs) {
                    if (sub != null && (sub.isFile() || sub.isDirectory())) {
                        copyRecursively(sub, new File(dest, sub.getName()));
                    }
                }
            }
        }
    }

    /**
     * If mkdirs fails here, the error surfaces when the FileOutputStream is opened.
     */
    private void ensureParentDir(File file) {
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory()) {
            parent.mkdirs();
        }
    }
}
