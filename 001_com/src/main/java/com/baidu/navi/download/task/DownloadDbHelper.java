/*
 * Creates and opens the SQLite database used for downloads through one shared helper. onCreate
 * builds two tables. download_info holds one row per download thread, with its byte range, bytes
 * done, total size, a url column and a finish flag. nav_grid_map_info holds per-item state keyed
 * by an id. onUpgrade does nothing.
 */
package com.baidu.navi.download.task;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DownloadDbHelper extends SQLiteOpenHelper
{

    private final static int DB_VERSION = 1;
    
    public final static String DB_NAME = "nav_download.db";

    private static DownloadDbHelper instance;
    
    private DownloadDbHelper(Context context)
    {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Builds the helper on the first call; later calls return that same object and ignore their
     * Context.
     */
    public static DownloadDbHelper getInstance(Context context) {
        if (null == instance) {
            instance = new DownloadDbHelper(context);
        }
        return instance;
    }
    
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // create thread info
        String sql = "create table if not exists download_info(" + "id integer PRIMARY KEY AUTOINCREMENT, "
                + "thread_id integer, " + "start_pos integer, " + "end_pos integer, " + "complete_size integer, "
                + "file_size integer, " + "url integer, " + "finish_flag char)";
        // Both statements share one try, so if the first fails the second table is not created and
        // the error is only printed.
        try {
            db.execSQL(sql);

            // create grid map download info
            sql = "create table if not exists nav_grid_map_info(_id integer PRIMARY KEY AUTOINCREMENT, id integer, ratio integer, down_state integer, url char, file_path char)";
            db.execSQL(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty, so raising DB_VERSION would leave the existing tables unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
}
