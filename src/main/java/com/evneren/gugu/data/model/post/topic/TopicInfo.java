/*
 * Holds a topic's details, filled by Gson from the JSON keys named in each SerializedName, and can
 * be passed as either a Java Serializable or an Android Parcelable. For the Parcelable path,
 * writeToParcel writes the ten fields in a fixed order. The protected Parcel constructor, reached
 * through CREATOR, reads them back in that same order, so any field added or moved must change in
 * both places together.
 */
package com.evneren.gugu.data.model.post.topic;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 话题详情model
 */
public class TopicInfo implements Serializable, Parcelable{

    /**
     * A fixed serialVersionUID keeps existing serialized bytes readable after edits that Java
     * serialization treats as compatible.
     */
    private static final long serialVersionUID = 374946926494048713L;

	@SerializedName("region_id") public String id;

	@SerializedName("type") public int type;

	@SerializedName("title") public String title;

	@SerializedName("title_image") public String titleImage;

	@SerializedName("background_image") public String backgroundImage;

	@SerializedName("desc") public String describe;

	@SerializedName("fans_num") public String fansNum;

	@SerializedName("content_num") public String contentNum;

	@SerializedName("content_desc") public String contentDescribe;

	@SerializedName("is_follow") public int isFollow;

	public TopicInfo() {
		super();
	}

	public static final Creator<TopicInfo> CREATOR = new Creator<TopicInfo>() {
		@Override public TopicInfo createFromParcel(Parcel in) {
			return new TopicInfo(in);
		}

		@Override public TopicInfo[] newArray(int size) {
			return new TopicInfo[size];
		}
	};

	@Override public int describeContents() {
		return 0;
	}

	/**
	 * Strings go through writeString, which also accepts null, so a missing title or image URL
	 * comes back as null rather than failing.
	 */
	@Override public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
		dest.writeInt(this.type);
		dest.writeString(this.title);
		dest.writeString(this.titleImage);
		dest.writeString(this.backgroundImage);
		dest.writeString(this.describe);
		dest.writeString(this.fansNum);
		dest.writeString(this.contentNum);
		dest.writeString(this.contentDescribe);
		dest.writeInt(this.isFollow);
	}

	/**
	 * Must read in exactly the order writeToParcel wrote. Reading isFollow before contentDescribe,
	 * for example, would take a string slot as an int and shift every later value.
	 */
	protected TopicInfo(Parcel in) {
		this.id = in.readString();
		this.type = in.readInt();
		this.title = in.readString();
		this.titleImage = in.readString();
		this.backgroundImage = in.readString();
		this.describe = in.readString();
		this.fansNum = in.readString();
		this.contentNum = in.readString();
		this.contentDescribe = in.readString();
		this.isFollow = in.readInt();
	}
}
