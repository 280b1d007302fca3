/*
 * Carries the answer to a publish check, a single GIF size limit, which Gson parses from JSON and
 * which can pass between Android components as a Parcelable.
 */
package com.evneren.gugu.data.model.circle_of_concern;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CheckPublishBlogResult implements Parcelable {

    /**
     * The empty public constructor supports creation outside the parcel path, where the limit
     * stays 0 until it is set.
     */
    public CheckPublishBlogResult() {

    }

    @SerializedName("gif_size_max")
    public int uploadGifMaxFileSize;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel holds only this one int, and the Parcel constructor reads it back from the
        // same position.
        dest.writeInt(uploadGifMaxFileSize);
    }

    protected CheckPublishBlogResult(Parcel in) {
        uploadGifMaxFileSize = in.readInt();
    }

    public static final Creator<CheckPublishBlogResult> CREATOR = new Creator<CheckPublishBlogResult>() {
        @Override
        public CheckPublishBlogResult createFromParcel(Parcel source) {
            return new CheckPublishBlogResult(source);
        }

        @Override
        public CheckPublishBlogResult[] newArray(int size) {
            return new CheckPublishBlogResult[size];
        }
    };

}
