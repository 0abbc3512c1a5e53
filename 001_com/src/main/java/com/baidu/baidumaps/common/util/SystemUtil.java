package com.baidu.baidumaps.common.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.baidu.baidumaps.launcher.LaunchModeHelper;

public class SystemUtil {

    /**
     * The developer option "don't keep activities".
     */
    public static boolean isDontKeepActivitiesEnabled(Context context) {
        return Settings.Global.getInt(context.getContentResolver(),
                Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0) != 0;
    }

    /**
     * Looks the title up in the launcher's favorites table (the stock launcher's when authority is
     * null). A table that cannot be read counts as no shortcut.
     */
    public static boolean hasShortcut(Context context, String title, String authority) {
        Uri uri = Uri.parse("content://" + (authority == null ? "com.android.launcher.settings" : authority)
                + "/favorites?notify=true");
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[] {"title"}, "title=?",
                    new String[] {title}, null);
            return cursor != null && cursor.getCount() > 0;
        } catch (Exception e) {
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Removes the desktop shortcut NearbyRadarShortcutDialog adds; name and intent must match it.
     */
    public static void removeNearbyShortcut(Context context) {
        Bundle bundle = new Bundle();
        bundle.putString("wherefrom", "NearbyShortcutEntrance");
        Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, "附近");
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
                LaunchModeHelper.createIntent("shortcut_nearby", LaunchModeHelper.LaunchMode.CLEAN_MODE, bundle));
        context.sendBroadcast(shortcut);
    }
}
