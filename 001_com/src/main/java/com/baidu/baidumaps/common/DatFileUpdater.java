/*
 * Keeps a group of data files in the app cache directory up to date against a version list served
 * by the ConfigEngine singleton. start() requests the version list and registers this object as an
 * observer, and update() then receives TaskResult objects. A type 90 result is compared with the
 * saved list by parseVersionRecords, and each returned record whose type is not -1 is requested
 * and counted in pendingCount. Results of types 91, 92, 95 and 96 are written to fixed file names,
 * and the matching loader is refreshed. Each result whose type appears in the records lowers the
 * count; at zero, with no failed write, the new list is saved as the baseline for the next
 * comparison.
 */
package com.baidu.baidumaps.common;

import com.baidu.baidumaps.common.searchkey.AroundSearchConfig;
import com.baidu.baidumaps.common.searchkey.PoiSearchConfig;
import com.baidu.baidumaps.place.PlaceFieldLoader;
import com.baidu.platform.comapi.engine.ConfigEngine;
import com.baidu.platform.comapi.engine.FileVersion;
import com.baidu.platform.comapi.engine.TaskResult;
import com.baidu.platform.comapi.util.DeviceInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;

import org.apache.http.util.EncodingUtils;

/**
 * 
 * DatFileUpdater负责下载并更新VerDatset.dat、CMRequire.dat、PlaceField_V2.dat等文件
 * 
 */
public class DatFileUpdater implements Observer {
    public static final String VER_DATASET_FILE = "VerDatset.dat";
    public static final String CM_REQUIRE_FILE = "CMRequire.dat";
    public static final String PLACE_FIELD_FILE = "PlaceField_V2.dat";
    public static final String AROUND_SEARCH_KEY_FILE = "AroundSearchKey.dat";
    public static final String POI_SEARCH_KEY_FILE = "PoiSearchKey.dat";
    public static final String TRAVEL_SEARCH_KEY_FILE = "TravelSearchKey.dat";
    
    /**
     * Version list text from the latest type 90 result, held until every file it requested has
     * arrived.
     */
    private String downloadRecord = null;
    /**
     * Records for the latest version list; they drive the requests and decide which later results
     * count against pendingCount.
     */
    private ArrayList<FileVersion> records = null;
    /**
     * Requests from the current round still waiting for their result; reset to zero on each type
     * 90 result.
     */
    private int pendingCount = 0;
    /**
     * Set by any failed writeFile during the round and cleared on each type 90 result; while it is
     * set, the version list is not saved.
     */
    private boolean writeFailed = false;
    private ConfigEngine downloader = null;

    /**
     * Fetches the engine on first use and asks it for the version list. The observer is added only
     * if that request is accepted, and the result is whether the engine reports itself ready; a
     * null engine or a refused request returns false with nothing registered.
     */
    public boolean start() {
        if (downloader == null) {
            downloader = ConfigEngine.getInstance();
        }

        boolean ret = false;
        if (downloader != null) {
            ret = downloader.requestFile(VER_DATASET_FILE);
            if (ret) {
                downloader.addObserver(this);
                ret = downloader.isEngineReady();
            }
        }
        return ret;
    }

    /**
     * Deregisters before releasing the engine and clears the field, so a later start() obtains the
     * engine again and a second stop() does nothing.
     */
    public void stop() {
        if (downloader != null) {
            downloader.deleteObserver(this);
            downloader = null;
            ConfigEngine.release();
        }
    }

    /**
     * Anything other than a non-null TaskResult is ignored. The result text is the payload: the
     * version list for type 90, and file contents for the other types.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (data == null)
            return;

        if (data instanceof TaskResult) {
            TaskResult taskResult = (TaskResult) data;
            String downLoadRecord = taskResult.result;
            int taskType = taskResult.taskType;

            switch (taskType) {
                case 90: // version list
                    String localRecord = readLocalVersion();
                    records = downloader.parseVersionRecords(localRecord, downLoadRecord);
                    // A new version list starts a new round and drops the count and failure flag
                    // of any unfinished one. Example: records with types 91, 92 and -1 send two
                    // requests and set pendingCount to 2.
                    pendingCount = 0;
                    writeFailed = false;
                    downloadRecord = downLoadRecord;
                    if (records != null) {
                        Iterator<FileVersion> iter = records.iterator();
                        while (iter.hasNext()) {
                            FileVersion fileVersion = iter.next();
                            if (fileVersion.type != -1) {
                                pendingCount++;
                                downloader.requestFileData(fileVersion);
                            }
                        }
                    }
                    break;
                case 91:
                    writeFile(downLoadRecord, CM_REQUIRE_FILE);
                    break;
                case 92:
                    writeFile(downLoadRecord, PLACE_FIELD_FILE);
                    // Loaded after the write so the loader reads the new contents.
                    PlaceFieldLoader.getInstance().load();
                    break;
                case 95:
                    writeFile(downLoadRecord, AROUND_SEARCH_KEY_FILE);
                    // Dropped after the write so the next use reads the new file.
                    AroundSearchConfig.getInstance().clearInstance();
                    break;
                case 96:
                    writeFile(downLoadRecord, POI_SEARCH_KEY_FILE);
                    PoiSearchConfig.getInstance().clearInstance();
            }

            // A result counts only if some record has its type, and types 93 and -1 never count; a
            // second result of the same type counts again. Example: with pendingCount 2 for types
            // 91 and 92, the 91 result leaves 1 and the 92 result reaches 0.
            if (records != null) {
                boolean exist = false;
                Iterator<FileVersion> iter = records.iterator();
                while (iter.hasNext()) {
                    FileVersion fileVersion = iter.next();
                    if (fileVersion.type == taskType && taskType != 93
                            && taskType != -1) {
                        exist = true;
                        break;
                    }
                }
                // once every requested file has arrived, store the new version list
                if (exist) {
                    --pendingCount;
                    if (pendingCount == 0 && !writeFailed) {
                        // The version list is saved only after every requested file has arrived
                        // and been written.
                        // If a run stops early, the old list stays and the next run compares
                        // against it again.
                        writeFile(downloadRecord, VER_DATASET_FILE);
                    }
                }
            }
        }
    }

    /**
     * Returns null when the file is absent or reading fails, and parseVersionRecords then gets
     * null as the local list. The buffer is sized by available() and filled by a single read, and
     * the bytes are decoded as UTF-8.
     */
    private String readLocalVersion() {
        String localRecord = null;

        String fileName = DeviceInfo.getInstance().getCachePath() + "/" + VER_DATASET_FILE;

        if (fileExists(fileName)) {
            try {
                FileInputStream in = new FileInputStream(fileName);

                int length = in.available();

                byte[] buffer = new byte[length];

                in.read(buffer);

                localRecord = EncodingUtils.getString(buffer, "UTF-8");

                in.close();

            } catch (FileNotFoundException e) {

            } catch (IOException e) {

            }

        }

        return localRecord;
    }

    private boolean fileExists(String fileName) {
        boolean ret = false;

        File file = new File(fileName);
        ret = file.exists();

        return ret;
    }

    /**
     * Null data or a null name writes nothing. The old file is deleted before writing, and I/O
     * errors are recorded in writeFailed. The search-key files (read back as UTF-8) use the platform default
     * charset; every other file is written in GBK.
     */
    private void writeFile(String data, String name) {
        if (data == null || name == null) {
            return;
        }

        String fileName = DeviceInfo.getInstance().getCachePath() + "/" + name;

        if (fileExists(fileName)) {
            File file = new File(fileName);
            file.delete();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(fileName);
            // When the descriptor is not valid, nothing is written and writeFailed stays
            // unchanged.
            if (out.getFD().valid()) {
                if (!AROUND_SEARCH_KEY_FILE.equals(name) && !POI_SEARCH_KEY_FILE.equals(name)) {
                    byte[] bt = null;
                    bt = data.getBytes("GBK");
                    out.write(bt);
                } else {
                    byte[] bt = data.getBytes();
                    out.write(bt);
                }
                out.close();
            }

        } catch (FileNotFoundException e1) {
            writeFailed = true;
        } catch (IOException e2) {
            writeFailed = true;
        } finally {
            // Also runs when a write threw; a failure while closing is ignored and does not set
            // writeFailed.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e3) {
                }
            }
        }
    }

}
