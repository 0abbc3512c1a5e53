/*
 * Finds Data table row ids for a key by querying the content resolver directly. A key made only of
 * digits matches data1 by substring. Other keys are escaped for LIKE and matched against sort_key
 * as scattered characters. If sort_key gives no rows or throws SQLiteException, the search moves
 * to display_name. A key made only of letters skips the database at that step and scans the
 * sortWord of each ContactManager.contactList entry in memory.
 */
package com.baidu.baidumaps.sharelocation.controller;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.provider.ContactsContract.Data;

import com.baidu.baidumaps.BaiduMapApplication;
import com.baidu.baidumaps.sharelocation.object.ContactItem;

import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContactQuery {
    private static final String TAG = ContactQuery.class.getSimpleName();

    public List<Integer> search(String key) {
        List<Integer> result = null;
        
        if (key == null) {
            return new LinkedList<Integer>();
        }
        
        Cursor cursor = null;
        try {
            //尝试按号码查找
            if (Pattern.matches("^\\d*$", key)) {
                cursor = queryByData(key);
            } else {
                // Backslashes are doubled first so that the backslash added before % is not
                // doubled again. For example, "a%b" becomes "a\%b", and toLikePattern then keeps
                // the "\%" pair together.
                key = key.replace("\\", "\\\\").replace("%", "\\%");
                cursor = queryBySortKey(key);
                // If sort_key finds nothing, the cursor is closed and the search switches to
                // display_name.
                if (cursor == null || cursor.getCount() == 0) {
                    if (cursor != null) {
                        cursor.close();
                    }
                    return searchByDisplayName(key);
                }
            }
        } catch (SQLiteException e) {
            //若是sort_key字段不存在，改用display_name查询
            return searchByDisplayName(key);
        } catch (Exception e) {
            //ignore
        }
        
        // The cursor can be null here after a swallowed exception or a null query result.
        // collectIds returns an empty list for null.
        result = collectIds(cursor);
        
        return result;
    }

    private List<Integer> searchByDisplayName(String key) {
        try {
            // A key made only of letters is matched in memory against sortWord instead of querying
            // display_name.
            if (Pattern.matches("[a-zA-Z]+", key)) {
                return searchByLetters(key);
            } else {
                // ESCAPE '\\' makes each "\%" produced by search match a literal percent sign.
                Cursor cursor = BaiduMapApplication.getInstance().getContentResolver().
                        query(Data.CONTENT_URI
                                , new String[]{Data._ID}
                                , "display_name LIKE ? ESCAPE '\\' "
                                , new String[]{toLikePattern(key)}
                                , null);
    
                List<Integer> result = collectIds(cursor);
                return result;
            }
        } catch (Exception e) {
            return new LinkedList<Integer>();
        }
    }

    private List<Integer> searchByLetters(String key) {
        List<ContactItem> friendItems = ContactManager.contactList;
        // The regex match is case-sensitive, so the upper-cased key only hits upper-case text in
        // sortWord.
        key = key.toUpperCase();
        LinkedList<Integer> result = new LinkedList<Integer>();
        if (friendItems != null) {
            // The whole sortWord must be word characters with the key inside it. For example, "LI"
            // matches "ZHANGLI" but not "LI MING", because a space is not \w.
            Pattern pattern = Pattern.compile("^\\w*" + key + "\\w*$");
            for (ContactItem item : friendItems) {
                if (item.sortWord != null) {
                    Matcher matcher = pattern.matcher(item.sortWord);
                    if (matcher.matches()) {
                        try {
                            // Items whose phonebookId is not numeric are left out of the result.
                            result.add(Integer.valueOf(item.phonebookId));
                        } catch (NumberFormatException e) {
                            // id不是数字时跳过
                        }
                    }
                }
            }
        }
        return result;
    }

    private Cursor queryBySortKey(String key) {
        Cursor cursor = BaiduMapApplication.getInstance().getContentResolver().
                query(Data.CONTENT_URI,
                        new String[]{Data._ID}
                        , "sort_key LIKE ? ESCAPE '\\' "
                        , new String[]{toLikePattern(key)}
                        , null);
        return cursor;
    }

    private Cursor queryByData(String key) {
        Cursor cursor = BaiduMapApplication.getInstance().getContentResolver().
                query(Data.CONTENT_URI,
                        new String[]{Data._ID},
                        "data1 LIKE ? ",
                        new String[]{"%" + key + "%"},
                        null);
        return cursor;
    }

    /**
     * Puts \w* between the key's characters, so "ab" becomes ^\w*a\w*b\w*$. The characters are not
     * regex-escaped.
     */
    public java.util.regex.Pattern toWordPattern(String key) {
        StringBuilder builder = new StringBuilder();
        builder.append("^\\w*");

        char[] chars = key.toCharArray();
        for (char c : chars) {
            builder.append(c);
            builder.append("\\w*");
        }
        builder.append("$");

        Pattern pTada
                = Pattern.compile(builder.toString());

        return pTada;
    }

    /**
     * 将like的查询做转化
     *
     * @param key
     * @return
     * @sample 输入： 如key=“abc”
     * @sample 返回： 返回%a%b%c%
     */
    private String toLikePattern(String key) {
        // Puts % between all characters but keeps an escape pair together. Tracing "a\%": a gives
        // "%a%", then the backslash and the % that follows it give "%a%\%%".
        StringBuilder builder = new StringBuilder();
        builder.append('%');
        char[] chars = key.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            builder.append(chars[i]);
            // A backslash at the very end of the key has no partner and is appended on its own.
            if (chars[i] == '\\' && i + 1 < chars.length) {
                builder.append(chars[++i]);
            }
            builder.append('%');
        }
        return builder.toString();

    }

    private List<Integer> collectIds(Cursor cursor) {
        LinkedList<Integer> result = new LinkedList<Integer>();
        if (cursor != null) {
            try {
                cursor.moveToFirst();
                int idIndex = cursor.getColumnIndex(Data._ID);
                // getCount guards the empty cursor, where moveToFirst fails. isAfterLast stops the
                // loop after the last row.
                while (cursor.getCount() > 0 && !cursor.isAfterLast()) {
                    result.add(cursor.getInt(idIndex));
                    cursor.moveToNext();
                }
            } finally {
                // The cursor is always closed, even if reading a row throws.
                cursor.close();
            }
        }
        return result;
    }
}
