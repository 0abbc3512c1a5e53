/*
 * Fetches a URL with a blocking HTTP GET and streams the body into a local file on the calling
 * thread. It reports progress 0 and DOWNLOADING at the start, then either progress 100 with
 * DOWNLOAD_SUCCESS or DOWNLOAD_FAILED. The boolean result lets callers stop without waiting for
 * listener events.
 */
package com.baidu.components.platform.manager.update.download;

import com.baidu.components.platform.manager.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Downloader {

    private static Downloader instance = new Downloader();

    private Downloader() {

    }

    public static Downloader getInstance() {
        return instance;
    }

    /** @return false when the download failed (DOWNLOAD_FAILED was reported). */
    public boolean download(String filePath, String url, UpdateListener listener) {
        return doDownload(filePath, url, listener);
    }

    private boolean doDownload(String filePath, String url, UpdateListener listener) {
        // Progress jumps from 0 to 100 with nothing in between, because content length is never
        // read.
        HashUtils.notifyProgress(listener, 0);
        HashUtils.notifyStatus(listener, UpdateListener.Status.DOWNLOADING);

        File file = FileUtils.getFile(filePath);

        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            // The output stream is opened before the connection, so the target file is created or
            // truncated even when the request then fails.
            outputStream = new FileOutputStream(file);
            URL urlStr = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) urlStr.openConnection();
            // Connecting and each read may each wait up to 15 seconds, that is 15 * 1000 ms.
            connection.setConnectTimeout(15 * 1000);
            connection.setReadTimeout(15 * 1000);
            connection.setRequestMethod("GET");


            inputStream = connection.getInputStream();
            byte[] buffer = new byte[4 * 1024];
            int length = 0;
            // The body is copied in 4 KB chunks until read returns -1 at end of stream.
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
            outputStream.flush();
            HashUtils.notifyProgress(listener, 100);
            HashUtils.notifyStatus(listener, UpdateListener.Status.DOWNLOAD_SUCCESS);
            return true;
        } catch (Exception e) {
            HashUtils.notifyStatus(listener, UpdateListener.Status.DOWNLOAD_FAILED);
            e.printStackTrace();
        } finally {
            // Errors while closing are only printed and do not change the result already chosen.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
