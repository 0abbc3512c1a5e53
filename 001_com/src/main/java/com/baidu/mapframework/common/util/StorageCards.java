package com.baidu.mapframework.common.util;

import android.content.Context;
import android.os.Environment;
import android.text.format.Formatter;

import java.io.File;
import java.util.ArrayList;

/**
 * The mounted storage volumes found by detect: all paths (built-in first), their labels and free
 * space texts at the same index, and the same paths split into built-in and removable ones.
 */
public class StorageCards {
    public static String[] paths;
    public static String[] labels;
    public static String[] freeSpaces;
    public static String[] internalPaths;
    public static String[] externalPaths;

    public static void detect(Context ctx) {
        ArrayList<File> roots = new ArrayList<File>();
        File primary = Environment.getExternalStorageDirectory();
        if (primary != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            roots.add(primary);
        }
        File[] appDirs = ctx == null ? null : ctx.getExternalFilesDirs(null);
        if (appDirs != null) {
            for (int i = 1; i < appDirs.length; i++) {
                if (appDirs[i] == null
                        || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(appDirs[i]))) {
                    continue;
                }
                String path = appDirs[i].getAbsolutePath();
                int end = path.indexOf("/Android/data");
                roots.add(new File(end > 0 ? path.substring(0, end) : path));
            }
        }
        ArrayList<String> all = new ArrayList<String>(), names = new ArrayList<String>(),
                frees = new ArrayList<String>(), internal = new ArrayList<String>(),
                external = new ArrayList<String>();
        for (File root : roots) {
            boolean removable = Environment.isExternalStorageRemovable(root);
            all.add(root.getAbsolutePath());
            names.add(removable ? "外置存储卡" : "内置存储卡");
            frees.add(ctx == null ? String.valueOf(root.getUsableSpace())
                    : Formatter.formatFileSize(ctx, root.getUsableSpace()));
            (removable ? external : internal).add(root.getAbsolutePath());
        }
        paths = all.toArray(new String[0]);
        labels = names.toArray(new String[0]);
        freeSpaces = frees.toArray(new String[0]);
        internalPaths = internal.toArray(new String[0]);
        externalPaths = external.toArray(new String[0]);
    }
}
