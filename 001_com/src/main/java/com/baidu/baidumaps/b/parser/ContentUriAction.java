/*
 * Turns a content URI into a place search. It queries the URI through the app's content resolver
 * and reads an address from the first row, taking the "data1" column or, when that is empty,
 * "data2". That text goes to a POI keyword search launched in clean mode. A query that throws or
 * returns null, a cursor with no columns, or no address found all end in the controller's parse
 * error.
 */
package com.baidu.baidumaps.b.parser;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.baidu.baidumaps.launcher.LaunchModeHelper;
import com.baidu.baidumaps.launcher.MapEntryController;
import com.baidu.platform.comapi.SdkBootstrap;

public class ContentUriAction extends BaseParser {
    private static final String COLUMN_DATA1 = "data1";
    private static final String COLUMN_DATA2 = "data2";

    public ContentUriAction(MapEntryController controller) {
        super(controller);
    }

    public void handleContentUri(Uri uri) {
        ContentResolver cr = SdkBootstrap.getContext().getContentResolver();
        Cursor cursor;
        try {
            cursor = cr.query(uri, null, null, null, null);
        } catch (Exception e) {
            controller.showParseError();
            return;
        }

        if (cursor == null) {
            controller.showParseError();
            return;
        }

        // Only the first row is consulted for the address.
        cursor.moveToFirst();
        if (cursor.getColumnCount() > 0) {
            String address = null;
            try {
                int index = cursor.getColumnIndex(COLUMN_DATA1);
                address = cursor.getString(index);
                if (TextUtils.isEmpty(address)) {
                    // "data2" is read only when "data1" gave null or an empty string.
                    index = cursor.getColumnIndex(COLUMN_DATA2);
                    address = cursor.getString(index);
                }
            } catch (Exception e) {
                // If a read throws, address stays null or empty and the error branch below runs.
                cursor.close();
            }

            if (!TextUtils.isEmpty(address)) {
                PoiSearchParser parser = new PoiSearchParser(controller, LaunchModeHelper.LaunchMode.CLEAN_MODE);
                parser.parseKeyword(address);
                cursor.close();
            } else {
                cursor.close();
                controller.showParseError();
            }

        } else {
            cursor.close();
            controller.showParseError();
        }
    }
}
