/*
 * Groups GradeTask items under a list name, mapped by Gson from "list_name" and "task_list" and
 * parceled as a string followed by a typed list.
 */
package com.evneren.gugu.data.model.grade;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GradeTaskGroup implements Parcelable{

    @SerializedName("list_name")
    public String name;

    @SerializedName("task_list")
    public List<GradeTask> tasks;

    @Override
    public String toString() {
        return "GradeTaskGroup{" +
                "name='" + name + '\'' +
                ", tasks=" + tasks +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        // Each task is written through its own writeToParcel, which is why the reader below needs
        // GradeTask.CREATOR to rebuild the items.
        dest.writeTypedList(this.tasks);
    }

    public GradeTaskGroup() {
    }

    protected GradeTaskGroup(Parcel in) {
        this.name = in.readString();
        // A null task list is written as a marker and comes back null, not empty, so code that
        // reads tasks cannot assume a list is present.
        this.tasks = in.createTypedArrayList(GradeTask.CREATOR);
    }

    public static final Parcelable.Creator<GradeTaskGroup> CREATOR = new Parcelable.Creator<GradeTaskGroup>() {
        @Override
        public GradeTaskGroup createFromParcel(Parcel source) {
            return new GradeTaskGroup(source);
        }

        @Override
        public GradeTaskGroup[] newArray(int size) {
            return new GradeTaskGroup[size];
        }
    };
}
