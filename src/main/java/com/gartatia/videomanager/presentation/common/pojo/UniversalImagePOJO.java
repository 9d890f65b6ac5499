/*
 * Describes an image by url, width, height, source, size and a corner value, and can be written to
 * and rebuilt from an Android Parcel through CREATOR.
 */
package com.gartatia.videomanager.presentation.common.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class UniversalImagePOJO implements Parcelable {
    public String url;
    public int width;
    public int height;
    public Object corner;
    public String source;
    public int size;

    public String getSizeText() {
        // Integer division truncates: 3,500,000 gives 3417 and then "3M"; exactly 1,048,576 is not
        // greater, so it gives "1024K"; 500 gives "0K".
        return size > 1024 * 1024 ? (size / 1024 / 1024 + "M") : (size / 1024 + "K");
    }

    @Override
    public String toString() {
        return "UniversalImagePOJO{" +
                "url='" + url + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", corner=" + corner +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor, which reads url, source, size,
        // width, height and corner in this same order.
        dest.writeString(this.url);
        dest.writeString(this.source);
        dest.writeInt(this.size);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        // corner must be null or a Parcelable, otherwise this cast throws ClassCastException.
        dest.writeParcelable((Parcelable) this.corner, flags);
    }

    public UniversalImagePOJO() {
    }

    protected UniversalImagePOJO(Parcel in) {
        this.url = in.readString();
        this.source = in.readString();
        this.size = in.readInt();
        this.width = in.readInt();
        this.height = in.readInt();
        this.corner = in.readParcelable(Object.class.getClassLoader());
    }

    public static final Creator<UniversalImagePOJO> CREATOR = new Creator<UniversalImagePOJO>() {
        @Override
        public UniversalImagePOJO createFromParcel(Parcel source) {
            return new UniversalImagePOJO(source);
        }

        @Override
        public UniversalImagePOJO[] newArray(int size) {
            return new UniversalImagePOJO[size];
        }
    };
}
