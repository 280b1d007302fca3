/*
 * Holds a group level, box info and a list of task groups mapped by Gson, and carries them across
 * Parcel boundaries. writeToParcel nests the level and box as Parcelables and the groups as a
 * typed list. The Parcel constructor mirrors that order, and each GradeTaskGroup in turn parcels
 * its own GradeTask list.
 */
package com.evneren.gugu.data.model.grade;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.evneren.gugu.data.model.works.SerialLevel;

import java.util.List;

public class GainAwardResult implements Parcelable{

    @SerializedName("group_level")
    public SerialLevel level;
    @SerializedName("box_info")
    public BoxInfo boxInfo;
    @SerializedName("group_task")
    public List<GradeTaskGroup> taskGroups;

    @Override
    public String toString() {
        return "GainAwardResult{" +
                "level=" + level +
                ", taskGroups=" + taskGroups +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.level, flags);
        dest.writeParcelable(this.boxInfo, flags);
        // writeTypedList stores the list length before the items so that createTypedArrayList can
        // rebuild the list; a null list is written as a marker and reads back as null.
        dest.writeTypedList(this.taskGroups);
    }

    public GainAwardResult() {
    }

    protected GainAwardResult(Parcel in) {
        this.level = in.readParcelable(SerialLevel.class.getClassLoader());
        this.boxInfo = in.readParcelable(BoxInfo.class.getClassLoader());
        this.taskGroups = in.createTypedArrayList(GradeTaskGroup.CREATOR);
    }

    public static final Parcelable.Creator<GainAwardResult> CREATOR = new Parcelable.Creator<GainAwardResult>() {
        @Override
        public GainAwardResult createFromParcel(Parcel source) {
            return new GainAwardResult(source);
        }

        @Override
        public GainAwardResult[] newArray(int size) {
            return new GainAwardResult[size];
        }
    };
}
