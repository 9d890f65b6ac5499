/*
 * Holds one grid entry (resid, title, type, size, md5, urls, uploader, share block and span),
 * filled from JSON using Gson SerializedName keys where they differ from field names. It is
 * Parcelable so it can travel in Intents and Bundles. writeToParcel and the Parcel constructor
 * must keep the same field order. getSpan lets a grid fall back to its own column span when none
 * was sent.
 */
package com.gartatia.videomanager.presentation.home.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.gartatia.videomanager.presentation.common.pojo.BaseTargetPOJO;

import java.util.ArrayList;

public class TwGridListDefaultItemPOJO extends BaseTargetPOJO implements Parcelable{
    public int resid;

    public String title;

    public int downnum;

    public String type;

    public int size;

    public String md5;
    /**
     * The JSON key detail fills detailUrl, while fields without an annotation use their own names
     * under Gson's default naming.
     */
    @SerializedName("detail")
    public String detailUrl;
    public int height;
    public int width;
    public String preview;
    public String url;
    /**
     * cover is read from the user_avatar key, not from a key named cover.
     */
    @SerializedName("user_avatar")
    public String cover;
    public VideoSharePOJO share;
    /**
     * Stays 0 when the JSON has no span, and getSpan treats 0 as unset.
     */
    public int span;
    @SerializedName("user_id")
    public int userId;
    @SerializedName("user_name")
    public String userName;

    public ArrayList<String> mpic;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(resid);
        parcel.writeString(title);
        parcel.writeInt(downnum);
        parcel.writeString(type);
        parcel.writeInt(size);
        parcel.writeString(md5);
        parcel.writeString(url);
        // A null mpic is written as length -1.
        parcel.writeStringList(mpic);
        parcel.writeInt(userId);
        parcel.writeString(userName);
        parcel.writeInt(width);
        parcel.writeInt(height);
        parcel.writeString(cover);
        parcel.writeString(detailUrl);
    }
    /**
     * Android uses CREATOR to rebuild single instances and arrays when reading this type back from
     * a Parcel.
     */
    public static final Creator<TwGridListDefaultItemPOJO> CREATOR =  new Creator<TwGridListDefaultItemPOJO>() {
        @Override
        public TwGridListDefaultItemPOJO createFromParcel(Parcel parcel) {
            return new TwGridListDefaultItemPOJO(parcel);
        }

        @Override
        public TwGridListDefaultItemPOJO[] newArray(int size) {
            return new TwGridListDefaultItemPOJO[size];
        }
    };


    /**
     * Declared explicitly because adding the Parcel constructor removes the implicit no-argument
     * one, which Gson and plain construction use.
     */
    public TwGridListDefaultItemPOJO(){}

    public TwGridListDefaultItemPOJO(Parcel parcel){
        resid = parcel.readInt();
        title=parcel.readString();
        downnum = parcel.readInt();
        type =parcel.readString();
        size = parcel.readInt();
        md5=parcel.readString();
        url=parcel.readString();
        // readStringList fills an existing list, so one is created first. A null list written as
        // -1 reads back empty, so mpic is never null after unparceling.
        mpic = new ArrayList<String>();
        parcel.readStringList(mpic);
        userId = parcel.readInt();
        userName = parcel.readString();
        width = parcel.readInt();
        height = parcel.readInt();
        cover = parcel.readString();
        detailUrl = parcel.readString();
    }

    public int getResid() {
        return resid;
    }

    public void setResid(int resid) {
        this.resid = resid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getDownnum() {
        return downnum;
    }

    public void setDownnum(int downnum) {
        this.downnum = downnum;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public ArrayList<String> getMpic() {
        return mpic;
    }

    public void setMpic(ArrayList<String> mpic) {
        this.mpic = mpic;
    }

    /**
     * Example: span 0 with defaultSpan 2 returns 2, and span 3 returns 3 whatever the default. A
     * negative span is returned as it is.
     */
    public int getSpan(int defaultSpan)
    {
        return span != 0 ? span : defaultSpan;
    }

    /**
     * Leaves out detailUrl, userId, userName, preview, share and span.
     */
    @Override
    public String toString() {
        return "GridListDefaultItemPOJO{" +
                "resid=" + resid +
                ", title=" + title +
                ", downnum=" + downnum +
                ", type=" + type +
                ", size=" + size +
                ", md5=" + md5 +
                ", url=" + url +
                ", mpic=" + mpic +
                ", width=" + width +
                ", height=" + height +
                ", cover=" + cover +
                '}';
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
