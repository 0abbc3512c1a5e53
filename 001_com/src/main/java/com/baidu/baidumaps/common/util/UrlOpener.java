/*
 * Opens a URL with an ACTION_VIEW intent after checking that at least one activity can handle it.
 * If none can, or if any step throws, it shows the same short toast instead.
 */
package com.baidu.baidumaps.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.Toast;

import java.util.List;

public class UrlOpener {
    public static void openUrl(String url,Context context){
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
            if (list == null || 0 == list.size()) {
                // 0 is the value of Toast.LENGTH_SHORT.
                Toast.makeText(context, "没有找到可以下载链接的应用.", 0).show();
            } else {
                context.startActivity(intent);
            }
        } catch (Exception e) {
            // An exception from parsing the URL or starting the activity also ends here, in the
            // same toast.
            Toast.makeText(context, "没有找到可以下载链接的应用.", 0).show();
        }
    }
}
