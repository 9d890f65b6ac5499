/*
 * Opens the database through a ChannelDbHelper made in the constructor, and runs each insert,
 * query, update and delete directly on the "channel" table. It asks the helper for a readable or
 * writable database on every call. Queries return every column and turn each cursor row into a map
 * of column name to the getString value, so numbers come back as text. The boolean results report
 * whether the insert produced a row id, or whether an update or delete touched at least one row.
 */
package com.gartatia.videomanager.presentation.subchannel.beans;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gartatia.videomanager.presentation.subchannel.database.ChannelDbHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 频道表的读写: the "channel" table of ChannelDbHelper (columns id, name, orderId, target,
 * selected). Rows are read back as maps from column name to text.
 */
public class ChannelDao implements ChannelDaoInterface {

    private static final String TABLE = "channel";
    private final ChannelDbHelper helper;

    public ChannelDao(Context context) {
        helper = new ChannelDbHelper(context);
    }

    @Override
    public void clearFeedTable() {
        SQLiteDatabase db = helper.getWritableDatabase();
        // A null whereClause deletes every row in the table.
        db.delete(TABLE, null, null);
    }

    @Override
    public boolean addCache(ChannelItem channelItem) {
        ContentValues values = new ContentValues();
        values.put("id", channelItem.id);
        values.put("name", channelItem.getName());
        values.put("orderId", channelItem.orderId);
        values.put("target", channelItem.getUrl());
        values.put("selected", channelItem.getSelected());
        SQLiteDatabase db = helper.getWritableDatabase();
        // insert returns -1 on failure, so a failed insert, such as one that clashes with a
        // constraint, gives false instead of an exception.
        return db.insert(TABLE, null, values) != -1;
    }

    /**
     * Rows in orderId order. The whereClause takes "?" placeholders filled from whereArgs.
     */
    @Override
    public List<Map<String, String>> listCache(String whereClause, String[] whereArgs) {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        SQLiteDatabase db = helper.getReadableDatabase();
        // Null columns selects all of them, and a null whereClause lists every row.
        Cursor cursor = db.query(TABLE, null, whereClause, whereArgs, null, null, "orderId");
        try {
            while (cursor.moveToNext()) {
                list.add(readRow(cursor));
            }
        } finally {
            // Closed in finally, so the cursor is released even if reading a row throws.
            cursor.close();
        }
        return list;
    }

    /**
     * The row whose id column equals id, or an empty map. type is not used by this table.
     */
    @Override
    public Map<String, String> viewCache(String id, String[] type) {
        SQLiteDatabase db = helper.getReadableDatabase();
        // The last argument "1" is the LIMIT, so at most one row comes back even if ids repeat.
        Cursor cursor = db.query(TABLE, null, "id = ?", new String[]{id}, null, null, null, "1");
        try {
            if (cursor.moveToFirst()) {
                return readRow(cursor);
            }
        } finally {
            cursor.close();
        }
        // A missing row comes back as an empty map, never as null.
        return new HashMap<String, String>();
    }

    @Override
    public boolean updateCache(ContentValues values, String whereClause, String[] whereArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // False means that no row matched the where clause.
        return db.update(TABLE, values, whereClause, whereArgs) > 0;
    }

    @Override
    public boolean deleteCache(String whereClause, String[] whereArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        return db.delete(TABLE, whereClause, whereArgs) > 0;
    }

    private Map<String, String> readRow(Cursor cursor) {
        Map<String, String> row = new HashMap<String, String>();
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            // getString turns integer columns into their decimal text and gives null for NULL
            // cells.
            row.put(cursor.getColumnName(i), cursor.getString(i));
        }
        return row;
    }
}
