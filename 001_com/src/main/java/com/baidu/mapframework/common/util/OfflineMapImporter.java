/*
 * Checks for and removes older offline map data in the app folder on the storage base path. The
 * constructor fixes dataRoot from StorageUtils.getBasePath. hasDataPackages looks for .dat files
 * in subfolders of data, and hasMapdataConfig looks for .cfg files in Mapdata. importDataAsync and
 * importMapdataAsync delete those folders on a new thread through the recursive deleteFileOrDir.
 * The tip dialog starts the Mapdata deletion whether the user taps its button or cancels it, and
 * the static hasOfflineMapFiles checks a vmp folder chosen by screen density.
 */
package com.baidu.mapframework.common.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.baidu.BaiduMap.fute.R;
import com.baidu.platform.comapi.util.DeviceInfo;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;

public class OfflineMapImporter {
    
    /**
     * Static and set from outside this class; importDataAsync reads it to decide whether the data
     * folder is deleted.
     */
    public static String mapPackageVersion;
    private String dataRoot;
    private Context context;

    public OfflineMapImporter(Context context) {
        this.context = context;
        // Ends with a slash, so "data" and "Mapdata" are appended directly as subfolder names.
        this.dataRoot = StorageUtils.getBasePath() + "/BaiduMap/";
    }
    
    public void importDataAsync() {
        // Deletes only when a version is set, is not blank and does not start with "1."; e.g.
        // "2.1" deletes, while "1.5", "  " or null keep the folder.
        if (mapPackageVersion != null && !"".equals(mapPackageVersion.trim()) && !mapPackageVersion.startsWith("1.")) {//主版本号不为1
            // The method returns at once; the delete runs on its own thread and no result or
            // completion is reported back.
            new Thread() {
                @Override
                public void run() { 
                    deleteFileOrDir(dataRoot + "data");
                }
            }.start();
        }
    }
    
    public void showImportTipDialog() {
        // The positive button and cancelling the dialog both lead to the same Mapdata deletion, so
        // every way of closing it removes that folder.
        new AlertDialog.Builder(context).setTitle("离线地图包导入提醒")
        .setMessage(R.string.off_map_not_imported_data_tip)
        .setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                importMapdataAsync();
            }
        })
        .setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                importMapdataAsync();
            }
        }).show();
    }
    
    protected void importMapdataAsync() {
        new Thread() {
            @Override
            public void run() { 
                deleteFileOrDir(dataRoot + "Mapdata");
            }
        }.start();
    }

    /**
     * 检测是否存在数据包(1.x版本)
     */
    public boolean hasDataPackages() {
        File dataFolder = new File(dataRoot + "data");
        if(dataFolder.isDirectory()) {
            // Only subfolders pass the filter; files lying directly in data are not checked for
            // .dat names.
            File[] datas = dataFolder.listFiles(new FileFilter() {
                
                @Override
                public boolean accept(File pathname) {
                    return pathname.isDirectory();
                }
            });
            
            // listFiles returns null on an I/O error; that case and an empty folder both count as
            // no packages.
            if (datas == null || datas.length <= 0) {
                return false;
            }
            
            boolean datFileExists = false;
            // Scans from the last subfolder to the first and stops at the first one holding any
            // .dat file.
            for (int i = datas.length - 1; i >= 0; i--) {
                File data = datas[i];
                String[] dataFiles = data.list(new FilenameFilter() {
                    
                    @Override
                    public boolean accept(File dir, String filename) {
                        return filename.endsWith(".dat"); 
                    }
                });
                
                //if any .dat file has been found
                if (dataFiles != null && dataFiles.length > 0) {
                    datFileExists = true;
                    break;
                }
            }
            return datFileExists;
        } else {
            return false;
        }
    }
    
    /**
     * 检测是否存在Mapdata配置文件(2.0以上版本)
     */
    public boolean hasMapdataConfig() {
        File mapdataFolder = new File(dataRoot + "Mapdata");
        if(mapdataFolder.isDirectory()) {
            String[] configs = mapdataFolder.list(new FilenameFilter() {
                
                @Override
                public boolean accept(File dir, String filename) {
                    return filename.endsWith(".cfg");
                }
            });
            // A null array from list, as on an I/O error, counts as no config.
            return configs != null && configs.length > 0;
        } else {
            return false;
        }
    }
    
    /**
     * Returns false for a null or missing path and true once deletion has been attempted;
     * File.delete results are ignored, so true does not prove the path is gone.
     */
    public boolean deleteFileOrDir(String fileName) {
        boolean bResult = false;
        if (fileName == null)
            return false;

        File file = new File(fileName);
        if (!file.exists()) {
            return false;
        }
        if (file.isFile())// 如果是文件
        {
            file.delete();
            bResult = true;
        } else if (!file.isFile())// 如果是目录
        {

            // listFiles gives null when the directory cannot be read; an empty array skips the
            // loop and still lets the directory delete be tried.
            File[] allFiles = file.listFiles();
            if (allFiles == null) {
                allFiles = new File[0];
            }
            for (File temp : allFiles) {
                if (temp.isFile()) {
                    temp.delete();
                } else {
                    // Recursion empties each subdirectory before its own delete, because
                    // File.delete fails on a non-empty directory.
                    deleteFileOrDir(temp.getPath());
                }
            }

            // Runs only after the loop, once the children have been removed.
            file.delete();
            bResult = true;
        }
        return bResult;
    }
    
    /**
     * 是否存在离线包相关文件
     * 
     * @param fileRootDir 最外层文件夹
     * @return　true，表示文件存在　false,表示文件不存在
     */
    public static boolean hasOfflineMapFiles(String fileRootDir) {
        // Defaults to the l folder; e.g. a dpi of 240 switches to h, while exactly 180 stays with
        // l.
        File backupFolder = new File(fileRootDir + "/BaiduMap/vmp/l");
        //dpi大于180时改用 vmp/h 目录
        if (DeviceInfo.getInstance().getDpi() > 180) {
            backupFolder = new File(fileRootDir + "/BaiduMap/vmp/h");
        }
        if (backupFolder.isDirectory()) {
            String[] backups = backupFolder.list(new FilenameFilter() {
                
                @Override
                public boolean accept(File dir, String filename) {
                    // Counts as present if any file ends in .dat, .dat_svc or .dat_seg, or is one
                    // of the two named .cfg files in any letter case.
                    return filename.endsWith(".dat")
                            || filename.endsWith(".dat_svc")
                            || filename.endsWith(".dat_seg")
                            || filename.equalsIgnoreCase("DVWifilog.cfg")
                            || filename.equalsIgnoreCase("DVUserdat.cfg");
                }
            });
            return backups != null && backups.length > 0;
        } else {
            return false;
        }
    }
    
}
