/*
 * Holds the content and title strings mapped by Gson, and can travel inside a Parcel, written and
 * read back one field at a time.
 */
package com.evneren.gugu.data.model.grade;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.SerializedName;

/**
 * One entry of a serial's update history: its title (the date line) and content.
 */
public class UpdateRecord implements Parcelable {
    @SerializedName("content")
    public String content;
    @SerializedName("title")
    public String title;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Content is written before title, and the Parcel constructor reads them in that same
        // order, so the two must change together or the strings swap.
        dest.writeString(this.content);
        dest.writeString(this.title);
    }

    public UpdateRecord() {
    }

    /**
     * CREATOR calls this to rebuild a record; a string that was null when written comes back null.
     */
    protected UpdateRecord(Parcel in) {
        this.content = in.readString();
        this.title = in.readString();
    }

    public static final Parcelable.Creator<UpdateRecord> CREATOR = new Parcelable.Creator<UpdateRecord>() {
        @Override
        public UpdateRecord createFromParcel(Parcel source) {
            return new UpdateRecord(source);
        }

        @Override
        public UpdateRecord[] newArray(int size) {
            return new UpdateRecord[size];
        }
    };
}
