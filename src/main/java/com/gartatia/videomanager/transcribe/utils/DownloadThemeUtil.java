/*
 * Supplies the sticker channels and the sticker list of each channel, from local storage or the
 * network. initStickerChannel fetches the channel list at most once per calendar day and stores it
 * as JSON in preferences under "sticker_channel". getStickerChannel rebuilds that list behind a
 * fixed local "default" entry. getSticker sends the default channel to the local sticker database
 * and every other channel to getStickerFromNet. getStickerFromNet keeps one file per channel and
 * rereads it until the app version stored under "sticker_<alias>" no longer matches the current
 * one, so remote channels appear only after initStickerChannel has stored a list.
 */
package com.gartatia.videomanager.transcribe.utils;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gartatia.videomanager.AppConfig;
import com.gartatia.videomanager.api.ApiClient;
import com.gartatia.videomanager.app.AppVersion;
import com.gartatia.videomanager.transcribe.data.MusicChannelEntity;
import com.gartatia.videomanager.transcribe.data.MusicChannelPOJO;
import com.gartatia.videomanager.transcribe.data.StickerEntity;
import com.gartatia.videomanager.transcribe.data.StickerPOJO;
import com.gartatia.videomanager.util.NetworkUtils;
import com.gartatia.videomanager.util.PrefUtils;
import com.yixia.camera.util.StringUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class DownloadThemeUtil {
    
    public static Observable<ArrayList<StickerEntity>> getSticker(Context context, MusicChannelEntity channel){
        Observable<ArrayList<StickerEntity>> observable ;
        
        // The alias "default" is the one getStickerChannel gives its local entry, so that entry
        // reads from the database and never from a URL.
        if(channel.alias.equals("default")){
            observable = StickerSQLUtil.getInstance(context).searchNative();
        }
        else{
            Log.v("ygl","请求Sticker的地址:" + channel.url);
            observable = getStickerFromNet(context, channel);
        }
        
        return observable;
    }
    
  
    /**
     * Builds the channel list for the picker; the result always holds at least the local entry at
     * index 0.
     */
    public static ArrayList<MusicChannelEntity> getStickerChannel(Context context){
        ArrayList<MusicChannelEntity> channel = new ArrayList<MusicChannelEntity>();
        
        MusicChannelEntity defaultChannel = new MusicChannelEntity();
        defaultChannel.resid = 0;
        defaultChannel.alias = "default";
        defaultChannel.url = "";
        defaultChannel.name = "已下载";
        channel.add(defaultChannel);
        
        // Cached channels are added only while a network is active, so offline the list holds just
        // the local entry.
        if(NetworkUtils.isActiveNetworkAvailable(context)){
            Gson gson = new Gson();
            String result = PrefUtils.getPrefString(context, "sticker_channel", "");
            if(!StringUtils.isEmpty(result)){
                // The stored JSON is what initStickerChannel wrote from pojo.list; an empty
                // preference adds nothing.
                channel.addAll((ArrayList<MusicChannelEntity>)gson.fromJson(result, new TypeToken<ArrayList<MusicChannelEntity>>(){}.getType()));
            }
        }
     
        return channel;
    }
    
    // Reads the cached sticker file while it is current; otherwise loads the list from the network and caches it.
    private static synchronized Observable<ArrayList<StickerEntity>> getStickerFromNet(final Context context, final MusicChannelEntity channel){
        // One cache file per channel, chosen by ThemeUtil from the channel.
        final File file = ThemeUtil.getStickerFile(context, channel);
        
        Observable<ArrayList<StickerEntity>> observable ;
        // The file is reused only if it exists and the stored version matches, e.g. a marker "1.2"
        // with current version "1.3" forces a network load.
        if(file.exists() && !shouldUpdate(context, channel)){
            Log.v("ygl","get stickers from file");
            // After observeOn the map, and with it the file read and JSON parse, runs on the io
            // scheduler.
            observable = Observable.just(file)
                    .observeOn(Schedulers.io())
                    .map(new Func1<File, ArrayList<StickerEntity>>(){

                        @Override
                        public ArrayList<StickerEntity> call(File file) {
                            String result = DefaultThemeUtil.fileToString(file);
                            Gson gson = new Gson();
                            return gson.fromJson(result, new TypeToken<ArrayList<StickerEntity>>(){}.getType());
                        }
                    });
        }
        else{
            Log.v("ygl","get stickers from net");
           // The map unwraps the list and the filter writes it to the cache file and records the
           // version, then returns true so every emission still passes.
           observable = ApiClient.fetch(channel.url, StickerPOJO.class)
                   .map(new Func1<StickerPOJO, ArrayList<StickerEntity>>() {
                       @Override
                       public ArrayList<StickerEntity> call(StickerPOJO stickerPOJO) {
                           return stickerPOJO.list;
                       }
                   }).filter(new Func1<ArrayList<StickerEntity>, Boolean>(){

                       @Override
                       public Boolean call(ArrayList<StickerEntity> channels) {
                          
                           Gson gson = new Gson();
                           DefaultThemeUtil.strToFile(gson.toJson(channels), context, file);
                           // The version is written after the file, so a later call finds both and
                           // takes the file branch.
                           PrefUtils.putPrefString(context, "sticker_" + channel.alias, AppVersion.getVersion());
                           return true;
                       }
                   });
          
        }
        
        return observable;
    }
    
    /**
     * Returns an eight-digit year-month-day string; only text equality with the stored value is
     * ever tested.
     */
    private static String getSystemTime(){
        String format = "yyyyMMdd";  
        SimpleDateFormat sdf = new SimpleDateFormat(format);  
        Date curDate = new Date(System.currentTimeMillis());
        
        return sdf.format(curDate);
    }
    
    public static void initStickerChannel(final Context context){
        
        Log.v("ygl", "call -------------------------0");
        String updateTime = PrefUtils.getPrefString(context, "sticker_update_time", "");

        // An empty stored value on first run, or any other day's string, triggers a fetch; the
        // same day skips it.
        if(!getSystemTime().equals(updateTime)){
            Log.v("ygl", "call -------------------------1");
            
            // The result is stored only in onNext. An error is just logged and leaves the update
            // time as it was, so the next call tries again.
            ApiClient.fetch(AppConfig.MUSIC_CHANNEL_URL, MusicChannelPOJO.class)
            .subscribe(new Subscriber<MusicChannelPOJO>(){

                @Override
                public void onCompleted(){}
                
                @Override
                public void onError(Throwable throwable ) {
                    Log.e("ygl", "throwable = " + throwable.getMessage());
                }

                @Override
                public void onNext(MusicChannelPOJO pojo) {
                    Gson gson = new Gson();
                    PrefUtils.putPrefString(context, "sticker_channel", gson.toJson(pojo.list));
                    // The day is stamped after the list is stored, so a day counts as done only
                    // when data was saved.
                    PrefUtils.putPrefString(context, "sticker_update_time", getSystemTime());
                }
            });
        }
        
    }
    
    
    /**
     * A channel never downloaded has an empty marker, which never equals the version, so it always
     * updates.
     */
    private static boolean shouldUpdate(Context context, MusicChannelEntity channel){
        String local = PrefUtils.getPrefString(context, "sticker_" + channel.alias, "");
        return !local.equals(AppVersion.getVersion());
    }
}
