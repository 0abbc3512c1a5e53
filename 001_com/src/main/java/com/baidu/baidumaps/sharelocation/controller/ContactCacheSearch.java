/*
 * Turns a search key into a list of contact Data row ids using the content resolver. A key made
 * only of digits matches the data1 column by substring. Any other key goes through the Contacts
 * filter URI, and each contact id found is expanded into its data ids through
 * ContactManager.contactDataIds. Both paths hand their cursor to collectIds, which removes
 * duplicate ids and closes the cursor.
 */
package com.baidu.baidumaps.sharelocation.controller;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;

import com.baidu.platform.comapi.SdkBootstrap;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class ContactCacheSearch {
    private static final String TAG = ContactCacheSearch.class.getSimpleName();
    private Map<Integer, LinkedList<Integer>> groupIndex;


    public ContactCacheSearch() {
        // The map is read once here. If it is null at construction, every search returns an empty
        // list.
        this.groupIndex = ContactManager.contactDataIds;
    }

    public List<Integer> search(String key) {
        List<Integer> result = null;

        if (key == null || groupIndex == null) {
            return new LinkedList<Integer>();
        }

        try {
            // The empty string also matches this pattern, so it goes to the data1 query.
            if (Pattern.matches("^\\d*$", key)) {
                result =  searchByData(key);
            } else {
                key = key.replace("%", "[%]");
                result =  searchByNameIndex(key);
            }
        } catch (Exception e) {
        	return new LinkedList<Integer>();
        }

        return result;
    }

    private List<Integer> searchByNameIndex(String key) {
        Uri uri = buildFilterUri(key);
        Cursor cursor = getResolver().query(uri, new String[]{Contacts._ID}, null, null, null);
        final int idIndex = cursor.getColumnIndex(Contacts._ID);
        return collectIds(cursor, new CursorConvertor() {
            @Override
            public void convert(Set<Integer> retSet, Cursor cursor) {
                // A contact id that is not in the map contributes no ids.
                List<Integer> data = groupIndex.get(cursor.getInt(idIndex));
                if (data != null) {
                    retSet.addAll(data);
                }
            }
        });
    }

    private List<Integer> searchByData(String key) {
        // Wraps the key as %key% for a substring match, so "138" matches any data1 value that
        // contains 138.
        Cursor cursor = getResolver().query(Data.CONTENT_URI,
                new String[]{Data._ID},
                "data1 LIKE ? ",
                new String[]{"%" + key + "%"},
                null);
        final int idIndex = cursor.getColumnIndex(Data._ID);
        return collectIds(cursor, new CursorConvertor() {
            @Override
            public void convert(Set<Integer> retSet, Cursor cursor) {
                retSet.add(cursor.getInt(idIndex));
            }
        });
    }

    private List<Integer> collectIds(Cursor cursor, CursorConvertor convertor) {
        LinkedList<Integer> res;
        try {
            // A null or empty cursor yields an empty list. Otherwise moveToFirst positions the
            // cursor on a row, which is why the do-while reads before advancing.
            if (cursor != null && cursor.getCount() != 0) {
                // The set collapses duplicate ids, so the order of the returned list follows
                // HashSet iteration, not cursor order.
                Set<Integer> result = new HashSet<Integer>();
                cursor.moveToFirst();
                do {
                    convertor.convert(result, cursor);
                } while (cursor.moveToNext());
                res = new LinkedList<Integer>(result);
            } else {
                res = new LinkedList<Integer>();
            }
        } finally {
            // The finally block closes the cursor even if the convertor throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return res;
    }

    private Uri buildFilterUri(String key) {
        // Encodes the key so that it forms a single path segment of the filter URI.
        return Uri.withAppendedPath(Contacts.CONTENT_FILTER_URI, Uri.encode(key));
    }
    
    private ContentResolver getResolver() {
        return SdkBootstrap.getContext().getContentResolver();
    }

    /**
     * Reads the cursor's current row and adds the matching ids to the set.
     */
    interface CursorConvertor {
        public void convert(Set<Integer> retSet, Cursor cursor);
    }
}
