/*
 * Holds one SoundPool of up to 4 simultaneous streams on the ring stream. addMusic returns the
 * sound id that playMusic needs, and playMusic returns the stream id that stopMusic and
 * unLoadMusic take.
 */
package com.gartatia.videomanager.transcribe.utils;

import android.media.AudioManager;
import android.media.SoundPool;

public class SoundPoolUtil {
    private SoundPool mSoundPool = null;
    private static SoundPoolUtil mInstance;
    
    private SoundPoolUtil(){
        mSoundPool = new SoundPool(4, AudioManager.STREAM_RING, 5);
    }
    
    public synchronized static SoundPoolUtil getInstance(){
        if(mInstance == null){
            mInstance = new SoundPoolUtil();
        }
        
        return mInstance;
    }
    
    public int addMusic(String path){
        return mSoundPool.load(path, 1);
    }
    
    public int playMusic(int soundId){
        // Plays at full volume on both channels with normal rate; loop -1 repeats until stopped,
        // and a return of 0 means playback failed.
        return mSoundPool.play(soundId, 1, 1, 0, -1, 1);
    }
    
    public void stopMusic(int streamId){
        mSoundPool.stop(streamId);
    }
    
    public void unLoadMusic(int streamId, int soundId){
        stopMusic(streamId);
        mSoundPool.unload(soundId);
    }
}
