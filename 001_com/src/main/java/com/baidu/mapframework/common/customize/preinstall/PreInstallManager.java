/*
 * Singleton that runs start-up customization: init opens the map_pre_install preference file,
 * decides whether this run should check for updates, and loads the menu configuration. The
 * decision is kept in shouldUpdate and read through isUpdateNeeded. A run counter kept in
 * preferences makes the check happen once every configured number of runs.
 */
package com.baidu.mapframework.common.customize.preinstall;

import android.content.Context;

import com.baidu.mapframework.common.customize.config.FeatureConfig;
import com.baidu.mapframework.common.customize.config.MenuConfig;
import com.baidu.mapframework.common.prefs.SharedPrefs;

public class PreInstallManager {

    public static final String PREF_FILE_NAME = "map_pre_install";

    public static final String KEY_RUN_TIMES = "run_times";

    public static final String KEY_IS_ASK = "isask";

    public static final String KEY_UPDATE_SIZE = "update_size";

    public static final int STATE_OFF = 0;

    public static final int STATE_ON = 1;

    public static final boolean IS_DEFAULT_ENABLED = false;

    private PreInstallManager() {
    }

    public static PreInstallManager getInstance() {
        return Holder.INSTANCE;
    }

    SharedPrefs prefs = null;

    public void init(Context context) {

        // Must come before refreshUpdateFlag, which reads and writes the run counter through
        // prefs.
        prefs = SharedPrefs.create(context, PreInstallManager.PREF_FILE_NAME);

        refreshUpdateFlag(context);

        MenuConfig.load(context);

    }

    /**
     * Stays true until init runs, so isUpdateNeeded reports true if it is called before init.
     */
    private boolean shouldUpdate = true;

    private void refreshUpdateFlag(Context context) {
        boolean isUpdateEnabled = FeatureConfig.isUpdateEnabled(context);
        if (!isUpdateEnabled) {
            shouldUpdate = false;
            return;
        }

        int noUpdate = FeatureConfig.getNoUpdateNum(context);

        if (noUpdate <= 0) {
            noUpdate = 1;
        }

        if (noUpdate == 1) {
            shouldUpdate = true;
        } else {
            // With a count of 3, the stored value goes 0, 1, 2. The third run reaches 3, sets the
            // flag and stores 0 again, so updates are wanted every third run.
            int times = prefs.getInt(KEY_RUN_TIMES, 0);
            times++;

            if (times == noUpdate) {
                shouldUpdate = true;
            } else {
                shouldUpdate = false;
            }
            if (times >= noUpdate) {
                times = 0;
            }
            prefs.putInt(KEY_RUN_TIMES, times);
        }
    }

    public boolean isUpdateNeeded() {
        return shouldUpdate;
    }

    static class Holder {

        static final PreInstallManager INSTANCE = new PreInstallManager();
    }

}
