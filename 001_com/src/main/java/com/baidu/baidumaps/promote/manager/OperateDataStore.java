/*
 * Stores the raw promotion response text in one file under an app cache subdirectory and reads it
 * back as a parsed OperateResult. The directory is created when the store is constructed. Both
 * methods are synchronized on the same instance, so a save and a load on one store never
 * interleave. Every I/O and parse failure is swallowed, and a failed load shows up only as a null
 * result.
 */
package com.baidu.baidumaps.promote.manager;

import android.text.TextUtils;

import com.baidu.baidumaps.promote.model.OperateResult;
import com.baidu.baidumaps.promote.parser.OperateResultParser;
import com.baidu.mapframework.common.util.StorageUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

import org.json.JSONObject;

public class OperateDataStore {

    private static final String FILE_NAME = "OperateData.dat";
    /**
     * The path is fixed when the store is constructed, from the storage cache root.
     */
    private File cacheDir = new File(StorageUtils.getCachePath() + "/" + "operateData" + "/");

    public OperateDataStore() {
        if (!cacheDir.exists()) {
            // This also creates any missing parent directories. If creation fails, the problem
            // shows up later as a swallowed FileNotFoundException on save.
            cacheDir.mkdirs();
        }
    }

    /**
     * Each call overwrites any previous contents, so the file only ever holds the latest response.
     * Load parses this text back with the same parser PromoteManager uses.
     */
    public synchronized void saveOperateData(String response, OperateResult result) {
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(cacheDir.getAbsolutePath()
                    + "/" + FILE_NAME);
            fileOutputStream.write(response.getBytes());
            fileOutputStream.close();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
            // This runs even after the explicit close above, and closing a FileOutputStream a
            // second time has no further effect.
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Returns null when the file is missing, empty, unreadable or not valid JSON, so callers must
     * treat null as "nothing cached".
     */
    public synchronized OperateResult loadOperateData() {
        OperateResult result = null;
        File operateData = new File(cacheDir.getAbsolutePath() + "/" + FILE_NAME);
        if (operateData.exists()) {
            BufferedReader reader = null;
            StringBuilder sb = new StringBuilder();
            try {
                reader = new BufferedReader(new FileReader(operateData));
                String tempString = null;
                // readLine drops line breaks, so the lines are joined directly. JSON parsing
                // tolerates this wherever a break fell between tokens.
                while ((tempString = reader.readLine()) != null) {
                    sb.append(tempString);
                }
                reader.close();
            } catch (Exception e) {
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                    }
                }
            }

            String content = sb.toString();
            if (!TextUtils.isEmpty(content)) {
                try {
                    JSONObject json = new JSONObject(content);
                    // Any parse exception leaves result null instead of propagating.
                    result = new OperateResultParser().parseOperateResult(json);
                } catch (Exception ignore) {

                }
            }
        }
        return result;
    }
}
