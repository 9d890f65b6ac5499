/*
 * Carries share content between components as a Parcelable: the constructor fills seven string
 * fields, writeToParcel flattens them, and CREATOR rebuilds an instance through the Parcel
 * constructor.
 */
package com.jalmelio.share.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a share carries, passed to the share picker under "SHAREPOJO". The link shared is url
 * followed by cateId; file and flag are passed along as given.
 */
public class SharePOJO implements Parcelable {
    private String title;
    private String cateId;
    private String description;
    private String imageUrl;
    private String file;
    private String url;
    private String flag;

    public SharePOJO(String title, String cateId, String description, String imageUrl,
            String file, String url, String flag) {
        this.title = title;
        this.cateId = cateId;
        this.description = description;
        this.imageUrl = imageUrl;
        this.file = file;
        this.url = url;
        this.flag = flag;
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them; adding or reordering a field
     * needs the same change in both places, or values land in the wrong fields.
     */
    protected SharePOJO(Parcel in) {
        title = in.readString();
        cateId = in.readString();
        description = in.readString();
        imageUrl = in.readString();
        file = in.readString();
        url = in.readString();
        flag = in.readString();
    }

    /**
     * Required by Parcelable; it is used to rebuild single instances and typed arrays when
     * unparcelling.
     */
    public static final Creator<SharePOJO> CREATOR = new Creator<SharePOJO>() {
        @Override
        public SharePOJO createFromParcel(Parcel in) {
            return new SharePOJO(in);
        }

        @Override
        public SharePOJO[] newArray(int size) {
            return new SharePOJO[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero because only strings are written and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null fields are written as null strings and read back as null.
        dest.writeString(title);
        dest.writeString(cateId);
        dest.writeString(description);
        dest.writeString(imageUrl);
        dest.writeString(file);
        dest.writeString(url);
        dest.writeString(flag);
    }

    public String getTitle() {
        return title;
    }

    public String getCateId() {
        return cateId;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUrl() {
        return url;
    }
}
