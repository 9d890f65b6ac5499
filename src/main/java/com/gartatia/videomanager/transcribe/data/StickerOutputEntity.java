/*
 * Holds one sticker's placement, size, rotation, scale and timing. Times are set in milliseconds
 * and read back as seconds.
 */
package com.gartatia.videomanager.transcribe.data;

/**
 * 贴图输出类
 */

public class StickerOutputEntity {
    private int id;
    private int startTime,allTime;
    public String imgPath;
    public int overLay_X, overLay_Y;
    public int outWidth, outHeight;
    public float rotate,scale;
    public boolean isGif;

    public void setAllTime(int allTime){
        this.allTime = allTime;
    }

    public float getEndTime() {
        // Example: startTime 1500 and allTime 2000 give (1500 + 2000) / 1000 = 3.5 seconds.
        return (float)(startTime + allTime) / 1000;
    }

    public int getId(){
        return id;
    }

    public String getImg(){
        return "img" + id ;
    }

    public int getRotate(){
        // Truncates the angle and then adds 90 modulo 360, so 300.7 gives 390 % 360 = 30. Java's %
        // keeps the sign, so -100 gives -10.
        return (((int)rotate)+90)%360;
    }

    public float getStartTime(){
        return (float)startTime/1000;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

}
