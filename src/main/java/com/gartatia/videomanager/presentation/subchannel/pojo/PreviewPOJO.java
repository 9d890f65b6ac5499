/*
 * Carries image-preview state (a start position, two flags and the images) and makes it Parcelable
 * so it can travel in a Bundle or Intent. writeToParcel and the Parcel constructor must handle the
 * same fields in the same order: position, previewImgs, isFullScreen, then isCanOperate.
 */
package com.gartatia.videomanager.presentation.subchannel.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.gartatia.videomanager.presentation.common.pojo.UniversalImagePOJO;

import java.util.ArrayList;

public class PreviewPOJO extends ArrayList<Parcelable> implements Parcelable {

    public int position = 0;
    public boolean isFullScreen;
    public boolean isCanOperate;

    public ArrayList<UniversalImagePOJO> previewImgs;

    public PreviewPOJO() {
    }

    protected PreviewPOJO(Parcel in) {
        position = in.readInt();
        previewImgs = in.createTypedArrayList(UniversalImagePOJO.CREATOR);
        // Each boolean travels as one byte, 1 for true and 0 for false, and any nonzero byte reads
        // back as true.
        isFullScreen = in.readByte() != 0;
        isCanOperate = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(position);
        dest.writeTypedList(previewImgs);
        dest.writeByte((byte) (isFullScreen ? 1 : 0));
        dest.writeByte((byte) (isCanOperate ? 1 : 0));
    }

    public static final Creator<PreviewPOJO> CREATOR = new Creator<PreviewPOJO>() {
        @Override
        public PreviewPOJO createFromParcel(Parcel in) {
            return new PreviewPOJO(in);
        }

        @Override
        public PreviewPOJO[] newArray(int size) {
            return new PreviewPOJO[size];
        }
    };
}
