/*
 * Stores downloaded sticker records in a SQLite table named sticker_table and reads them back
 * through a single shared instance that wraps a ChannelDbHelper in an SqlBrite database bound to
 * the io scheduler. Reads from the list query and deletes run on that io scheduler. insert,
 * searchSticker and isStickerAlreadyHas run on the caller's thread. Rows go to the table through
 * stickerToValues and updateSticker, and come back out through cursorToList or searchSticker.
 * Every read marks the entity as native, whatever its stored isNative column holds.
 */
package com.gartatia.videomanager.transcribe.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.gartatia.videomanager.presentation.subchannel.database.ChannelDbHelper;
import com.gartatia.videomanager.transcribe.data.StickerEntity;
import com.squareup.sqlbrite.BriteDatabase;
import com.squareup.sqlbrite.SqlBrite;

import java.util.ArrayList;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 用 squareBrite 封装的Sticker DbHelper.
 */
public class StickerSQLUtil {

    /**
     * Created lazily by getInstance and kept for the life of the process, so every caller shares
     * one database connection.
     */
    private static StickerSQLUtil mInstance = null;

    private SqlBrite mSqlBrite;
    private BriteDatabase mDb;
    private ChannelDbHelper mSQLHelper;

    private StickerSQLUtil(Context context){
        mSQLHelper = new ChannelDbHelper(context);
        mSqlBrite = SqlBrite.create();
        mDb = mSqlBrite.wrapDatabaseHelper(mSQLHelper, Schedulers.io());
    }

    /**
     * Synchronized so that two threads calling at once cannot build two helpers. The context from
     * the first call is the one the helper keeps, and later contexts are ignored.
     */
    public static synchronized StickerSQLUtil getInstance(Context context){
        if(mInstance == null){
            mInstance = new StickerSQLUtil(context);
        }
        return mInstance;
    }


    private ArrayList<StickerEntity> queryToList(SqlBrite.Query query){
        return cursorToList(query.run());
    }


    /**
     * Copies every row into a new StickerEntity by column name, then closes the cursor. A null
     * cursor gives an empty list. The list is ordered as the query returned it.
     */
    private ArrayList<StickerEntity> cursorToList(Cursor cursor) {
        StickerEntity sticker;
        ArrayList<StickerEntity> stickers = new ArrayList<StickerEntity>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                sticker = new StickerEntity();
                sticker.id = cursor.getString(cursor.getColumnIndex("sthid"));
                sticker.name = cursor.getString(cursor.getColumnIndex("title"));
                sticker.type = cursor.getInt(cursor.getColumnIndex("type"));

                sticker.width = cursor.getInt(cursor.getColumnIndex("width"));
                sticker.height = cursor.getInt(cursor.getColumnIndex("height"));

                sticker.duration = cursor.getInt(cursor.getColumnIndex("duration"));
                sticker.category = cursor.getString(cursor.getColumnIndex("category"));
                sticker.isMP3 = cursor.getInt(cursor.getColumnIndex("has_music")) == 1;

                sticker.coverPath = cursor.getString(cursor.getColumnIndex("cover_path"));

                sticker.imagePath = cursor.getString(cursor.getColumnIndex("image_path"));
                sticker.rootPath = cursor.getString(cursor.getColumnIndex("root_path"));
                sticker.musicPath = cursor.getString(cursor.getColumnIndex("music_path"));

                // Set for every row, not read from the isNative column.
                sticker.isNative = true;
                stickers.add(sticker);
            }
            cursor.close();
        }
        return stickers;
    }

    /**
     * Returns only rows whose isNative column is 1, newest insert_time first. Nothing is queried
     * until the caller subscribes, and the query then runs on an io thread.
     */
    public Observable<ArrayList<StickerEntity>> searchNative(){
        String query = "SELECT * FROM "
                + "sticker_table"
                + " WHERE " + "isNative"
                + " = 1"
                + " ORDER BY " + "insert_time"
                + " DESC;";
        return Observable.just(query)
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, ArrayList<StickerEntity>>() {
                    @Override
                    public ArrayList<StickerEntity> call(String s) {
                        android.database.Cursor cursor = mDb.query(s);
                        return cursorToList(cursor);
                    }
                });
    }



    /**
     * 插入Sticker到DB.
     * @param sticker - sticker to record
     */
    public void insert(StickerEntity sticker) {
        // An existing sthid is not rewritten. Only its insert_time is refreshed, so it moves to
        // the top of searchNative. The other fields passed in here are dropped.
        if(isStickerAlreadyHas(sticker)){
            Log.i("ygl","update sticker");
            mDb.update("sticker_table", updateSticker(), "sthid = ?", String.valueOf(sticker.id));
        } else {
            Log.i("ygl","insert sticker into db");
            mDb.insert("sticker_table", stickerToValues(sticker));
        }
    }

    /**
     * Runs the delete as soon as this is called, on an io thread, and returns before it finishes.
     * The only trace of the deleted row count is the log line.
     */
    public void deleteSticker(final  StickerEntity sticker){
        Observable.just(sticker)
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<StickerEntity>() {
                    @Override
                    public void call(StickerEntity sticker) {
                        int result = mDb.delete("sticker_table", String.format("%s = ?", "sthid"), sticker.id);
                        Log.v("ygl", String.format("delete sticker form db, sticker is %s and result = %d", sticker.name, result));
                    }
                });
    }



    /**
     * Fills the given entity in place from the row with the same sthid. If no row matches, the
     * entity is left unchanged. isLoading is cleared only when a row is found.
     */
    public void searchSticker(StickerEntity sticker){
        Cursor cursor = mDb.query("SELECT * FROM sticker_table WHERE sthid = ?;", String.valueOf(sticker.id));
        if(cursor!=null &&cursor.moveToFirst()){
            sticker.id = cursor.getString(cursor.getColumnIndex("sthid"));
            sticker.name = cursor.getString(cursor.getColumnIndex("title"));
            sticker.type = cursor.getInt(cursor.getColumnIndex("type"));

            sticker.width = cursor.getInt(cursor.getColumnIndex("width"));
            sticker.height = cursor.getInt(cursor.getColumnIndex("height"));

            sticker.duration = cursor.getInt(cursor.getColumnIndex("duration"));
            sticker.category = cursor.getString(cursor.getColumnIndex("category"));
            sticker.isMP3 = cursor.getInt(cursor.getColumnIndex("has_music")) == 1;

            sticker.coverPath = cursor.getString(cursor.getColumnIndex("cover_path"));

            sticker.imagePath = cursor.getString(cursor.getColumnIndex("image_path"));
            sticker.rootPath = cursor.getString(cursor.getColumnIndex("root_path"));
            sticker.musicPath = cursor.getString(cursor.getColumnIndex("music_path"));

            sticker.isNative = true;
            sticker.isLoading = false;
        }
        if(cursor != null){
            cursor.close();
        }
    }

    /**
     * Returns true when at least one row has this sthid. The cursor is closed in every case.
     */
    public boolean isStickerAlreadyHas(StickerEntity stickerEntity){
        Cursor cursor = mDb.query("SELECT * FROM sticker_table WHERE sthid = ?;", String.valueOf(stickerEntity.id));
        if(cursor == null){
            return false;
        }
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /**
     * insert_time is stamped with the current wall-clock millis, which is the ordering key for
     * searchNative. Booleans are stored as 1 or 0.
     */
    public ContentValues stickerToValues(StickerEntity sticker) {
        ContentValues values = new ContentValues();
        values.put("sthid", sticker.id);
        values.put("title", sticker.name);
        values.put("type", sticker.type);
        values.put("width", sticker.width);
        values.put("height", sticker.height);
        values.put("duration", sticker.duration);
        values.put("category", sticker.category);
        values.put("has_music", sticker.isMP3 ? 1 : 0);

        values.put("cover_path",sticker.coverPath);

        values.put("image_path", sticker.imagePath);
        values.put("root_path", sticker.rootPath);
        values.put("music_path",sticker.musicPath);
        values.put("isNative",sticker.isNative ? 1 : 0);
        values.put("insert_time", System.currentTimeMillis());
        return values;
    }

    /**
     * Holds only a fresh insert_time. insert uses it when the sticker already exists.
     */
    public ContentValues updateSticker() {
        ContentValues values = new ContentValues();
        values.put("insert_time", System.currentTimeMillis());
        return values;
    }


}
