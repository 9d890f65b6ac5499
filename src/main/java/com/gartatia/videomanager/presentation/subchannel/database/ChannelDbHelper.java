/*
 * Creates and upgrades the SQLite file "database.db" at schema version 1. It holds the channel
 * table that ChannelManage works through, plus upload, sticker and music tables.
 */
package com.gartatia.videomanager.presentation.subchannel.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 频道：数据表创建、更新
 *
 */
public class ChannelDbHelper extends SQLiteOpenHelper {
    private Context context;

    public ChannelDbHelper(Context context) {
        super(context, "database.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The type name SELECTED has none of SQLite's affinity keywords, so the selected column
        // gets numeric affinity.
        db.execSQL("create table if not exists channel(_id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER , name TEXT , orderId INTEGER , target TEXT ,selected SELECTED)");

        // Unlike the other three tables, this one is created without "if not exists".
        db.execSQL("create table upload_table ("
                + "_id integer primary key autoincrement, "
                + "uploadfilepath" + " varchar(100), "
                + "sourceid" + " varchar(10))");
        db.execSQL("create table if not exists sticker_table(_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, type INTEGER, category TEXT, has_music INTEGER, width NUMBER, height NUMBER, sthid TEXT, isNative INTEGER, insert_time NUMBER, duration NUMBER, cover_path TEXT, image_path TEXT, root_path TEXT, music_path TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS music_table(_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, title TEXT, duration NUMBER, path TEXT, theme TEXT, category TEXT, insert_time NUMBER)");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The channel table is not dropped, and its create is guarded by "if not exists", so saved
        // channels survive a version change.
        db.execSQL("drop table if exists upload_table");
        db.execSQL("drop table if exists sticker_table");
        db.execSQL("drop table if exists music_table");
        onCreate(db);
    }

}
