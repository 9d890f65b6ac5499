// Stand-in for the recording model of the VCamera SDK (com.yixia.camera), which no registry
// serves. A recording is a list of clips (parts) in one output folder, joined into a temp video;
// the edited result goes to the output video path, which updateOutputPath moves to a new file.
package com.yixia.camera.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaObject implements Parcelable {

    /** One recorded clip. */
    public static class MediaPart {
        public int index;
        public String mediaPath;
        public long startTime;
        public long endTime;

        /** Length of the clip in ms (up to now while it is still recording). */
        public int getDuration() {
            long end = endTime > 0 ? endTime : System.currentTimeMillis();
            return (int) (end - startTime);
        }
    }

    private final String mKey;
    private final String mOutputDirectory;
    private String mOutputVideoPath;
    private int mOutputCount;
    private final ArrayList<MediaPart> mMediaList = new ArrayList<>();
    public MediaThemeObject mThemeObject;

    public MediaObject(String key, String outputDirectory) {
        mKey = key;
        mOutputDirectory = outputDirectory;
        mOutputVideoPath = new File(outputDirectory, key + ".mp4").getAbsolutePath();
    }

    public String getOutputDirectory() {
        return mOutputDirectory;
    }

    /** The joined recording, input of the editing steps. */
    public String getOutputTempVideoPath() {
        return new File(mOutputDirectory, mKey + "_temp.mp4").getAbsolutePath();
    }

    /** The edited result. */
    public String getOutputVideoPath() {
        return mOutputVideoPath;
    }

    /** Makes a new output path, which getOutputVideoPath returns from now on, and returns it. */
    public String updateOutputPath() {
        mOutputCount++;
        mOutputVideoPath = new File(mOutputDirectory, mKey + "_" + mOutputCount + ".mp4").getAbsolutePath();
        return mOutputVideoPath;
    }

    /** Adds a new clip whose file lies in the output folder. */
    public MediaPart buildMediaPart() {
        MediaPart part = new MediaPart();
        part.index = mMediaList.size();
        part.mediaPath = new File(mOutputDirectory, mKey + "_part" + part.index + ".v").getAbsolutePath();
        part.startTime = System.currentTimeMillis();
        mMediaList.add(part);
        return part;
    }

    public MediaPart getCurrentPart() {
        return mMediaList.isEmpty() ? null : mMediaList.get(mMediaList.size() - 1);
    }

    /** Drops a clip and its file. */
    public void removePart(MediaPart part) {
        if (part != null && mMediaList.remove(part)) {
            new File(part.mediaPath).delete();
        }
    }

    public List<MediaPart> getMediaParts() {
        return mMediaList;
    }

    /** Total length of all clips in ms. */
    public int getDuration() {
        int duration = 0;
        for (MediaPart part : mMediaList) {
            duration += part.getDuration();
        }
        return duration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mKey);
        dest.writeString(mOutputDirectory);
        dest.writeString(mOutputVideoPath);
        dest.writeInt(mOutputCount);
        dest.writeInt(mMediaList.size());
        for (MediaPart part : mMediaList) {
            dest.writeInt(part.index);
            dest.writeString(part.mediaPath);
            dest.writeLong(part.startTime);
            dest.writeLong(part.endTime);
        }
        dest.writeSerializable(mThemeObject);
    }

    protected MediaObject(Parcel in) {
        mKey = in.readString();
        mOutputDirectory = in.readString();
        mOutputVideoPath = in.readString();
        mOutputCount = in.readInt();
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            MediaPart part = new MediaPart();
            part.index = in.readInt();
            part.mediaPath = in.readString();
            part.startTime = in.readLong();
            part.endTime = in.readLong();
            mMediaList.add(part);
        }
        mThemeObject = (MediaThemeObject) in.readSerializable();
    }

    public static final Creator<MediaObject> CREATOR = new Creator<MediaObject>() {
        @Override
        public MediaObject createFromParcel(Parcel in) {
            return new MediaObject(in);
        }

        @Override
        public MediaObject[] newArray(int size) {
            return new MediaObject[size];
        }
    };
}
