/*
 * Persists download bookkeeping in two SQLite tables reached through a shared DownloadDbHelper.
 * download_info holds one row per download thread, with its byte range, progress and finish flag,
 * keyed by thread_id and url. nav_grid_map_info holds one row per grid-map package, with ratio,
 * state, url and file path. Callers get the process-wide instance from getInstance; release closes
 * the helper and drops the instance, so the next getInstance opens a new one. Reads turn cursors
 * into lists through cursorToInfos and cursorToNavInfos, while each batch writer runs inside one
 * transaction, so a thrown exception commits nothing from that batch. Most SQL errors are logged
 * and swallowed, so reads give empty or zero results instead of throwing.
 */
package com.baidu.navi.download.task;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.baidu.navi.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class DownloadDbManager {

    private static final String TAG = "NavDownDBManager";

    /**
     * Helper obtained from DownloadDbHelper.getInstance; every query and write in this class opens
     * its database through it.
     */
    private DownloadDbHelper dbHelper;

    private static final String DOWNLOAD_TABLE = "download_info";
    /**
     * This order fixes the cursor indexes read in cursorToInfos: index 0 is thread_id and index 6
     * is finish_flag, in ThreadInfo constructor order.
     */
    private static final String[] DOWNLOAD_COLUMNS = {
        "thread_id", "start_pos", "end_pos", "complete_size", "file_size",
        "url", "finish_flag"
    };

    private static final String NAV_TABLE = "nav_grid_map_info";
    /**
     * Order matches the NavDownloadInfo constructor, which cursorToNavInfos fills by cursor index
     * 0 to 4.
     */
    private static final String[] NAV_COLUMNS = {
        "id", "ratio", "down_state", "url", "file_path"
    };

    /**
     * volatile so that the double-checked locking in getInstance and release hands other threads a
     * fully built instance.
     */
    private volatile static DownloadDbManager instance = null;

    /**
     * Constructor
     *
     * @param context The context
     */
    public DownloadDbManager(Context context) {
        dbHelper = DownloadDbHelper.getInstance(context);
    }

    /**
     * Only the first call's context is used; later calls return that same instance until release
     * clears it.
     */
    public static DownloadDbManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadDbManager.class) {
                if (instance == null) {
                    instance = new DownloadDbManager(context);
                }
            }
        }
        return instance;
    }

    private void closeHelper() {
        if (dbHelper != null) {
            dbHelper.close();
        }
    }

    /**
     * Closes the database helper and forgets the instance, so a later getInstance builds a new
     * manager. The second check under the lock keeps two racing threads from both closing.
     */
    public static void release() {
        if (instance != null) {
            synchronized (DownloadDbManager.class) {
                if (instance != null) {
                    instance.closeHelper();
                    instance = null;
                }
            }
        }
    }

    /**
     * Counts download_info rows for the url. A failed query leaves cursor null and counts as zero,
     * so the result is false rather than an exception.
     */
    public boolean hasDownloadRecord(String url) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select count(*) from "
                    + DOWNLOAD_TABLE + " where url = ?", new String[] {
                url
            });
        } catch (SQLException e) {
            e.printStackTrace();
        }

        final int count;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            } else {
                count = 0;
            }
            cursor.close();
        } else {
            count = 0;
        }

        if (count > 0) {
            return true;
        }
        return false;
    }

    /**
     * Inserts one row per thread in a single transaction, so if any step throws, nothing from this
     * call is committed. No existence check is made here, unlike addDownloadInfosBatch.
     */
    public void saveInfos(List<ThreadInfo> threads) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            db.beginTransaction();
            for (ThreadInfo info : threads) {
                db.insert(DOWNLOAD_TABLE, null, downloadInfoToValues(info));
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.info(TAG, "error when call saveInfos", e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns every thread row for the url, possibly empty and never null; a failed query yields
     * an empty list.
     */
    public List<ThreadInfo> getDownloadInfos(String urlstr) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(DOWNLOAD_TABLE, DOWNLOAD_COLUMNS, "url=?", new String[] {
                urlstr
            }, null, null, null);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return cursorToInfos(cursor);
    }

    /**
     * Reads each row by column index in DOWNLOAD_COLUMNS order and then closes the cursor, so the
     * caller must not use it afterwards. A null cursor gives an empty list.
     */
    private static List<ThreadInfo> cursorToInfos(Cursor cursor) {
        List<ThreadInfo> list;
        if (cursor == null) {
            list = new ArrayList<ThreadInfo>();
        } else {
            list = new ArrayList<ThreadInfo>();
            if (cursor.moveToFirst()) {
                do {
                    ThreadInfo thread = new ThreadInfo(cursor.getInt(0),
                            cursor.getInt(1), cursor.getInt(2),
                            cursor.getInt(3), cursor.getInt(4),
                            cursor.getString(5), cursor.getInt(6));
                    list.add(thread);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Matches one thread row by thread_id and url; threadId becomes a string because selection
     * arguments are bound as strings. Example: threadId 2, sum 4096 and flag 0 set complete_size
     * 4096 and finish_flag 0 on the row for thread 2 of that url. An SQLException from update
     * reaches the caller.
     */
    public void updateCompleteSize(int threadId, long sum, String urlstr,
            long flag) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        ContentValues values = new ContentValues(2);
        values.put("complete_size", sum);
        values.put("finish_flag", flag);
        db.update(DOWNLOAD_TABLE, values, "thread_id=? and url=?", new String[] {
                threadId + "", urlstr
        });
    }

    /**
     * Closes the helper but keeps this instance registered; release does both.
     */
    public void close() {
        dbHelper.close();
    }

    /**
     * Removes all thread rows of the url in one statement.
     */
    public void deleteDownloadInfo(String urlstr) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        try {
            db.delete(DOWNLOAD_TABLE, "url=?", new String[] {
                urlstr
            });
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**************************************************************
     * ***************Download Base End***************************
     **************************************************************/

    /**************************************************************
     * ************************NAV Begin**************************
     **************************************************************/
    public boolean hasNavRecord(String url) {
        // Same count(*) test as hasDownloadRecord, but on nav_grid_map_info; a failed query counts
        // as no record.
        Logger.debug(TAG, "hasNavRecord");
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        final String sql = "select count(*) from " + NAV_TABLE
                + " where url = ?";

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, new String[] {
                url
            });
        } catch (SQLException e) {
            e.printStackTrace();
        }

        final int count;
        if (cursor != null) {
            cursor.moveToFirst();
            count = cursor.getInt(0);
            cursor.close();
        } else {
            count = 0;
        }

        if (count > 0) {
            return true;
        }
        return false;
    }

    /**
     * Highest thread_id across all urls in download_info. When the query fails or returns no row,
     * the result is 0.
     */
    public int getMaxThreadId() {
        Logger.debug(TAG, "getMaxThreadId");
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        final String sql = "select max(thread_id) from " + DOWNLOAD_TABLE;

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        final int maxThreadId;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                maxThreadId = cursor.getInt(0);
            } else {
                maxThreadId = 0;
            }
            cursor.close();
        } else {
            maxThreadId = 0;
        }
        return maxThreadId;
    }

    /**
     * Upserts by url in one transaction. A url without a row is inserted whole, while a url
     * already stored only gets ratio and down_state updated, and that update matches by info.id,
     * not by url. A null or empty list does nothing.
     */
    public void addNavInfosBatch(List<NavDownloadInfo> downloadInfos) {
        if (downloadInfos == null || downloadInfos.size() == 0) {
            return;
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            db.beginTransaction();

            for (NavDownloadInfo info : downloadInfos) {
                if (!hasNavRecord(info.url)) {
                    db.insert(NAV_TABLE, null, navInfoToValues(info));
                } else {
                    updateNavInfo(info.id, info.ratio, info.downState);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.info(TAG, "error when add batch", e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Existence is checked by url alone. If any row for the url existed before the batch, each info
     * goes to updateCompleteSize keyed by thread_id and url instead of being inserted.
     */
    public void addDownloadInfosBatch(List<ThreadInfo> threadInfos) {
        // A null or empty batch returns before the database is opened.
        if (threadInfos == null || threadInfos.size() == 0) {
            return;
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            db.beginTransaction();
            // Holds the urls inserted earlier in this batch. The contains check runs first, so
            // every later thread of such a url is also inserted rather than sent to
            // updateCompleteSize. Example: three threads of a new url all insert, while three
            // threads of a url already stored all update.
            List<String> newUrls = new ArrayList<String>();
            for (ThreadInfo info : threadInfos) {
                if (newUrls.contains(info.url) || !hasDownloadRecord(info.url)) {
                    newUrls.add(info.url);
                    db.insert(DOWNLOAD_TABLE, null,
                            downloadInfoToValues(info));
                } else {
                    updateCompleteSize(
                            info.threadId, info.completeSize, info.url,
                            info.finishFlag);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.info(TAG, "error when add batch", e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Inserts only when no row has this url yet; an existing row is left untouched, and
     * updateNavInfo is the way to change it. The info log is written whether or not the insert
     * succeeded.
     */
    public void addNavInfo(NavDownloadInfo info) {
        if (null == info) {
            Logger.debug(TAG, "addNavInfos ===> info is null!");
            return;
        }
        if (!hasNavRecord(info.url)) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            try {
                db.insert(NAV_TABLE, null, navInfoToValues(info));
            } catch (SQLException e) {
                e.printStackTrace();
            }
            Logger.info(TAG, "saveNavInfos, URL = " + info.url);
        }
    }

    /**
     * Each failing row is logged and skipped, so the rest of the cursor is still read. The cursor
     * is closed afterwards, and a null cursor yields an empty list.
     */
    private static ArrayList<NavDownloadInfo> cursorToNavInfos(Cursor cursor) {
        ArrayList<NavDownloadInfo> list;
        if (cursor == null) {
            list = new ArrayList<NavDownloadInfo>();
        } else {
            list = new ArrayList<NavDownloadInfo>();
            if (cursor.moveToFirst()) {
                do {
                    try {
                        NavDownloadInfo info = new NavDownloadInfo(cursor
                                .getInt(0), cursor.getInt(1), cursor.getInt(2),
                                cursor.getString(3), cursor.getString(4));
                        list.add(info);
                    } catch (Exception e) {
                        Logger.debug(TAG, e.getMessage(), e);
                    }

                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Never returns null. With no matching row it returns a placeholder with id, ratio and state 0
     * and a null url and path, so callers can test url for null. With several rows, only the first
     * is returned.
     */
    public NavDownloadInfo getNavInfo(String urlstr) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(NAV_TABLE, NAV_COLUMNS, "url=?",
                    new String[] {
                            urlstr
                    }, null, null, null);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        List<NavDownloadInfo> list = cursorToNavInfos(cursor);
        if (list.size() == 0) {
            return new NavDownloadInfo(0, 0, 0, null, null);
        }
        return list.get(0);
    }

    /**
     * All nav rows in query order; the list is empty when the query fails.
     */
    public ArrayList<NavDownloadInfo> getAllNavInfos() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(NAV_TABLE, NAV_COLUMNS, null, null, null, null,
                    null, null);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return cursorToNavInfos(cursor);
    }

    /**
     * Changes ratio and down_state for the row with this id and leaves url and file_path as they
     * were; no row changes if the id is absent. The value passed as ifFinished is stored as
     * down_state.
     */
    public void updateNavInfo(int id, int ratio, int ifFinished) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues(2);
        values.put("ratio", ratio);
        values.put("down_state", ifFinished);
        try {
            db.update(NAV_TABLE, values, "id=?", new String[] {
                    id + ""
            });
        } catch (SQLException e) {
            e.printStackTrace();
        }
        Logger.debug(TAG, "updateNavInfos");
    }

    /**
     * Deletes every nav row with the url; the log line is written even if no row matched.
     */
    public void deleteNavInfo(String urlstr) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            db.delete(NAV_TABLE, "url=?", new String[] {
                urlstr
            });
        } catch (SQLException e) {
            e.printStackTrace();
        }
        Logger.info(TAG, "navDelete, URL = " + urlstr);
    }

    /**
     * All deletes commit together or not at all. A null or empty list returns before the database
     * is opened.
     */
    public void deleteNavInfosBatch(List<String> urls) {
        if (null == urls || urls.isEmpty()) {
            Logger.debug(TAG, "navBatchDelete ===> list is null or empty!");
            return;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (String url : urls) {
                db.delete(NAV_TABLE, "url=?", new String[] {
                    url
                });
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.info(TAG, "delete batch failed!", e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Empties both tables with two separate deletes outside a transaction, nav first.
     */
    public void clearAll() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            db.delete(NAV_TABLE, null, null);
            db.delete(DOWNLOAD_TABLE, null, null);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * batch update of ratio and state
     */
    public void updateNavInfosBatch(List<NavDownloadInfo> list) {

        if (null == list || list.isEmpty()) {
            Logger.debug(TAG, "navBatchUpdate ===> list is null or empty!");
            return;
        }

        // One transaction covers the whole list. Each item is matched by id as in updateNavInfo,
        // and an item whose id has no row changes nothing.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (NavDownloadInfo info : list) {
                ContentValues values = new ContentValues(2);
                values.put("ratio", info.ratio);
                values.put("down_state", info.downState);
                db.update(NAV_TABLE, values, "id=?", new String[] {
                    info.id + ""
                });
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.info(TAG, "delete batch failed!", e);
        } finally {
            db.endTransaction();
        }
    }

    /**************************************************************
     * ******************** Utils Function ************************
     **************************************************************/
    public static ContentValues downloadInfoToValues(ThreadInfo info) {
        // Returns null for a null info. Otherwise the keys use the DOWNLOAD_COLUMNS names, so
        // inserted rows read back through cursorToInfos.
        ContentValues values;
        if (null == info) {
            Logger.debug(TAG, "downloadToValues ===> input is null!");
            values = null;
        } else {
            values = new ContentValues(7);
            values.put("thread_id", info.threadId);
            values.put("start_pos", info.startPos);
            values.put("end_pos", info.endPos);
            values.put("complete_size", info.completeSize);
            values.put("file_size", info.fileSize);
            values.put("url", info.url);
            values.put("finish_flag", info.finishFlag);
        }
        return values;
    }

    /**
     * Same mapping for nav rows, with keys matching NAV_COLUMNS; the id is written from the info
     * rather than left to the database.
     */
    private static ContentValues navInfoToValues(NavDownloadInfo info) {
        ContentValues values;
        if (null == info) {
            Logger.debug(TAG, "navToValues ===> input is null!");
            values = null;
        } else {
            values = new ContentValues(5);
            values.put("id", info.id);
            values.put("ratio", info.ratio);
            values.put("down_state", info.downState);
            values.put("url", info.url);
            values.put("file_path", info.filePath);
        }
        return values;
    }
}
