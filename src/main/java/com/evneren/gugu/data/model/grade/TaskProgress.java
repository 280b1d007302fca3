/*
 * Carries a pair of counts, current and total, that Gson fills from the keys of the same names and
 * that can be passed between Android components as a Parcelable.
 */
package com.evneren.gugu.data.model.grade;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class TaskProgress implements Parcelable {
    @SerializedName("current")
    public int current;
    @SerializedName("total")
    public int total;

    public TaskProgress() {
    }

    /**
     * Reads current and then total, the order writeToParcel writes them; changing one side alone
     * would put each count into the other field.
     */
    protected TaskProgress(Parcel in) {
        current = in.readInt();
        total = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(current);
        dest.writeInt(total);
    }

    public static final Creator<TaskProgress> CREATOR = new Creator<TaskProgress>() {
        @Override public TaskProgress createFromParcel(Parcel source) { return new TaskProgress(source); }
        @Override public TaskProgress[] newArray(int size) { return new TaskProgress[size]; }
    };
}
