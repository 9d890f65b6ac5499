/*
 * Describes one music channel: a resource id, a short alias, a display name and a download address
 * read from the JSON key targetUrl. It can be passed between Android components as a Parcelable.
 */
package com.gartatia.videomanager.transcribe.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 音乐频道实体类
 */
public class MusicChannelEntity implements Parcelable {

	/**
	 * 频道资源id
	 */
	public int resid;

	/**
	 * 频道名称(英文简写)
	 */
	public String alias;

	/**
	 * 频道显示名称
	 */
	public String name;

	/**
	 * 频道云端下载地址
	 */
	@SerializedName("targetUrl")
	public String url;

	public MusicChannelEntity() {
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them (resid, alias, name, url);
	 * changing one order without the other mixes up the values.
	 */
	protected MusicChannelEntity(Parcel in) {
		resid = in.readInt();
		alias = in.readString();
		name = in.readString();
		url = in.readString();
	}

	public static final Parcelable.Creator<MusicChannelEntity> CREATOR = new Parcelable.Creator<MusicChannelEntity>() {
		@Override
		public MusicChannelEntity createFromParcel(Parcel in) {
			return new MusicChannelEntity(in);
		}

		@Override
		public MusicChannelEntity[] newArray(int size) {
			return new MusicChannelEntity[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		return "name is " + name + " url is " + url;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(resid);
		dest.writeString(alias);
		dest.writeString(name);
		dest.writeString(url);
	}
}
