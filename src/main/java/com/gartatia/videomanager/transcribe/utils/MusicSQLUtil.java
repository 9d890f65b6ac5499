/*
 * Wraps "music_table" of ChannelDbHelper in a single SqlBrite BriteDatabase whose queries run on
 * the io scheduler, with rows keyed by id. insert either adds a full row or, for a known id, only
 * refreshes insert_time. Both search variants order rows newest insert_time first. One emits a
 * single list, the other re-emits on every change to the table. cursorToMusic is the shared
 * row-to-entity conversion and closes the cursor it reads.
 */
package com.gartatia.videomanager.transcribe.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.gartatia.videomanager.presentation.subchannel.database.ChannelDbHelper;
import com.gartatia.videomanager.transcribe.data.MusicEntity;
import com.squareup.sqlbrite.BriteDatabase;
import com.squareup.sqlbrite.SqlBrite;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MusicSQLUtil {
    
    private ChannelDbHelper mSQLHelper;
    private SqlBrite mSqlBrite;
    private BriteDatabase mDb;
    
    private static MusicSQLUtil mInstance = null;
    
    /**
     * Reached only through getInstance, so only the first Context passed there is used.
     */
    private MusicSQLUtil(Context context){
         mSQLHelper = new ChannelDbHelper(context);
         mSqlBrite  = SqlBrite.create();
         mDb = mSqlBrite.wrapDatabaseHelper(mSQLHelper, Schedulers.io());
    }
    
    /**
     * A null cursor yields an empty list. Each row becomes a MusicEntity marked as downloaded, and
     * the cursor is closed once the loop ends.
     */
    private ArrayList<MusicEntity> cursorToMusic(Cursor result){
        ArrayList<MusicEntity> list = new ArrayList<MusicEntity>();
        
        if(result != null){
            while(result.moveToNext()){
                MusicEntity music = new MusicEntity(true);
                music.id       = result.getString(result.getColumnIndex("id"));
                music.title    = result.getString(result.getColumnIndex("title"));
                music.filePath = result.getString(result.getColumnIndex("path"));
                music.duration = result.getLong(result.getColumnIndex("duration"));
                music.isDownFinish = true;
                music.category = result.getString(result.getColumnIndex("category"));
                music.themeName = result.getString(result.getColumnIndex("theme"));
                list.add(music);
            }
            result.close();
        }

        return list;
    }
    
    /**
     * Synchronized so that concurrent first calls build one instance; the context of later calls
     * is ignored.
     */
    public static synchronized MusicSQLUtil getInstance(Context context){
        if(mInstance == null){
            mInstance = new MusicSQLUtil(context);
        }
        
        return mInstance;
    }
    
    /**
     * Runs the SqlBrite query on the calling thread and converts the cursor.
     */
    private List<MusicEntity> queryToMusic(SqlBrite.Query query) {
        return cursorToMusic(query.run());
    }
    
    // Doubles single quotes so the value can sit inside a quoted SQL literal.
    private static String escapeQuotes(String value){
        // For example the id a'b becomes a''b; null stays null.
        return value == null ? null : value.replace("'", "''");
    }
    
    /**
     * The id is bound as an argument, so no quoting is needed here.
     */
    public void delete(MusicEntity music){
        mDb.delete("music_table", "id = ?", music.id);
    }
    
    /**
     * For an id already present only insert_time is rewritten, moving the row to the top of the
     * search order; other columns keep their stored values.
     */
    public void insert(MusicEntity music){
       if(isMusicAlreadyHas(music)){
           Log.i("ygl", "update sticker");
           mDb.update("music_table", updateMusic(), "id = '"+ escapeQuotes(music.id) + "';");
       }
       else{
           Log.i("ygl", "insert sticker into db");
           mDb.insert("music_table",musicToValues(music));
       }
   }
    
   /**
    * Any exception during the lookup counts as "not present", which makes insert try a fresh
    * insert.
    */
   public boolean isMusicAlreadyHas(MusicEntity music){
       boolean result = false;
       Cursor c = null;

       try {
           c = mDb.query(String.format("SELECT * FROM %s WHERE %s = '%s';",
                   "music_table", "id",  escapeQuotes(music.id)));
           // moveToFirst is true only when at least one row matched.
           result = (c == null ? false :  c.moveToFirst());

       } catch (Exception e) {
           result = false;
       } finally {
           if (c != null) {
               c.close();
           }
       }
       return result;
   }
   
   /**
    * insert_time is set to now, so a new row sorts first in both searches.
    */
   public ContentValues musicToValues(MusicEntity music){
       final ContentValues values = new ContentValues();
       values.put("id",          music.id);
       values.put("title",       music.title);
       values.put("path",        music.filePath);
       values.put("duration",    music.duration);
       values.put("theme",       music.themeName);
       values.put("category",    music.category);
       values.put("insert_time", System.currentTimeMillis());
       return values;
   }
   
   
   /**
    * One-shot read. subscribeOn moves the query to io and cursorToMusic closes the cursor after
    * building the list.
    */
   public Observable<ArrayList<MusicEntity>> search(){
       return  Observable.just("SELECT * FROM " + "music_table" + " ORDER BY " + "insert_time" + " DESC;")
               .subscribeOn(Schedulers.io())
               .map(new Func1<String, ArrayList<MusicEntity>>(){
                   @Override
                   public ArrayList<MusicEntity> call(String s) {
                       Cursor c = mDb.query(s);
                       return cursorToMusic(c);
                   }
               });
   }
   
   
   /**
    * Calls action again on every change of the table until the returned subscription is
    * unsubscribed.
    */
   public Subscription search(boolean trigger, final Action1<List<MusicEntity>> action) {
       // createQuery emits once on subscription and again after each write to "music_table"; each
       // emission is converted and then delivered to action on the main thread.
       return mDb.createQuery("music_table", "SELECT * FROM " + "music_table"  + " ORDER BY " + "insert_time" + " DESC;")
       .map(new Func1<SqlBrite.Query, List<MusicEntity>>(){

        @Override
        public List<MusicEntity> call(SqlBrite.Query query) {
            return queryToMusic(query);
        }
    })
    .observeOn(AndroidSchedulers.mainThread()).subscribe(action);
   }
   
   /**
    * Fills in the given entity instead of returning a value. Only when a row with its id exists
    * are isFromNative and filePath set; otherwise the entity is left unchanged.
    */
   public void searchMusic(MusicEntity music){
       Cursor c = mDb.query("SELECT * FROM " + "music_table" +  " WHERE " + "id" + " = '" + escapeQuotes(music.id) + "';");
       if(c != null && c.moveToFirst()){
           music.isFromNative = true;
           music.filePath = c.getString(c.getColumnIndex("path"));
       }
       if(c != null){
           c.close();
       }
       
   }
   
   /**
    * Runs asynchronously on io and returns before the write. Only insert_time changes, which moves
    * the row to the top of the search order.
    */
   public void update(final MusicEntity music){
       Observable.just(music).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).map(new Func1<MusicEntity, ContentValues>(){

            @Override
            public ContentValues call(MusicEntity music) {
                ContentValues values = new ContentValues();
                values.put("insert_time",  System.currentTimeMillis());
                return values;
            }
        }).subscribe(new Action1<ContentValues>(){
            @Override
            public void call(ContentValues contentValues) {
                mDb.update("music_table", contentValues, "id = ?",  music.id);
            }
       });
       
       
   }
   
   /**
    * Used by insert for rows that already exist.
    */
   public ContentValues updateMusic(){
       final ContentValues values = new ContentValues();
       values.put("insert_time",  System.currentTimeMillis());
       return values;
   }
    
   
}
