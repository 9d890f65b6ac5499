/*
 * Scans the device's external audio index for tracks longer than 15 seconds, sorted by title key.
 * It keeps rows with a non-empty title and a path ending in ".mp3" and converts each to a
 * MusicEntity. The entities are gathered into one list delivered on the main thread.
 * cursorObservable emits the same Cursor object at each successive row, so filter and map must
 * read the row before the next emission. The cursor is closed once the scan ends. It also formats
 * millisecond durations as "mm : ss" text.
 */
package com.gartatia.videomanager.transcribe.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

import com.gartatia.videomanager.transcribe.data.MusicEntity;
import com.yixia.camera.util.StringUtils;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MusicUtil {
    
    private static Observable<Cursor> cursorObservable(final ContentResolver resolver) {
        return Observable.create(new Observable.OnSubscribe<Cursor>() {
              @Override
              public void call(Subscriber<? super Cursor> subscriber) {
                 // The cursor is closed in finally, after onCompleted or onError has been sent.
                 Cursor cursor = null;
                 try {
                    if (!subscriber.isUnsubscribed()) {
                       // 15000 ms is 15 seconds, so shorter clips are excluded by the query
                       // itself.
                       cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                               null, MediaStore.Audio.Media.DURATION + " > 15000", null, MediaStore.Audio.Media.TITLE_KEY);
                       // A null cursor throws here and reaches the subscriber through onError; the
                       // loop also stops once the subscriber unsubscribes.
                       while (cursor.moveToNext() && !subscriber.isUnsubscribed()) {
                           subscriber.onNext(cursor);
                       }
                       subscriber.onCompleted();
                    }
                 } catch (Exception e) {
                    subscriber.onError(e);
                 } finally {
                    if (cursor != null) {
                       cursor.close();
                    }
                 }
              }
           });
     }
    
    
    /**
     * Reads the current row only. Title, path, duration and size are stored, and the entity is
     * flagged as native, playable, splittable and fully downloaded.
     */
    private static MusicEntity cursorToPOJO(Cursor result){
        String title     = result.getString(result.getColumnIndex(MediaStore.Audio.Media.TITLE));
        String artist    = result.getString(result.getColumnIndex(MediaStore.Audio.Media.ARTIST));
        long duration    = result.getLong(result.getColumnIndex(MediaStore.Audio.Media.DURATION));
        long size        = result.getLong(result.getColumnIndex(MediaStore.Audio.Media.SIZE));
        String path      = result.getString(result.getColumnIndex(MediaStore.Audio.Media.DATA));
        String album     = result.getString(result.getColumnIndex(MediaStore.Audio.Media.ALBUM));
        long albumId     = result.getLong(result.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
        int isMusic      = result.getInt(result.getColumnIndex(MediaStore.Audio.Media.IS_MUSIC));
       
        MusicEntity  music = new MusicEntity();
        music.isFromNative = true;
        music.title        = title;
        music.filePath     = path;
        music.duration     = duration;
        music.size         = size;
        music.isCanPlay    = true;
        music.isCanSplit   = true;
        music.isDownFinish = true;
        return music;
    }
    
    /**
     * Pads to two digits: 7 becomes "07", 42 stays "42".
     */
    private static String getFormatTime(int time){
        String str = "";
        if(time < 10){
            str = "0"+ time;
        }
        else{
            str = time + "";
        }
        return str;
    }
    
    private static Observable<List<MusicEntity>> initData(ContentResolver resolver){
        return cursorObservable(resolver)
                .subscribeOn(Schedulers.io()).filter(new Func1<Cursor, Boolean>(){

                    @Override
                    public Boolean call(Cursor cursor) {
                        return isMusic(cursor);
                    }
                }).map(new Func1<Cursor, MusicEntity>(){

                    @Override
                    public MusicEntity call(Cursor cursor) {
                        return cursorToPOJO(cursor);
                    }
                }).toList().observeOn(AndroidSchedulers.mainThread());
    }
    
    /**
     * The extension test is case-sensitive, so "song.mp3" passes and "SONG.MP3" does not.
     */
    private static boolean isMusic(Cursor c){
        boolean result = false ;
        String title     = c.getString(c.getColumnIndex(MediaStore.Audio.Media.TITLE));
        String path      = c.getString(c.getColumnIndex(MediaStore.Audio.Media.DATA));

        if(!StringUtils.isEmpty(title) && path.endsWith(".mp3")){
            result = true;
        }
        return result;
    }

    public static Observable<List<MusicEntity>> loadNativeMusic(final ContentResolver resolver) {
        return initData(resolver);
    }
    
    
    /**
     * Integer division drops fractions, e.g. 125999 ms gives 125 s, then 2 minutes and 5 seconds,
     * formatted as "02 : 05".
     */
    public static String millisecondToSecond(int duration){
        int second = duration /1000;
        int minutes = second /60;
        
        int s = second%60;
        return String.format("%s : %s", getFormatTime(minutes), getFormatTime(s));
    }
    
    /**
     * The cast to int wraps for durations above Integer.MAX_VALUE milliseconds.
     */
    public static String millisecondToSecond(long duration){
        return millisecondToSecond((int)duration);
    }

}
