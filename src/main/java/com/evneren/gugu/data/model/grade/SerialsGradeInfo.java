/*
 * Bundles the series info, box info, task groups and update records from one Gson-mapped response.
 * The object parcels as two nested Parcelables followed by two typed lists. The Parcel constructor
 * has to read them in exactly that order, because Parcel data carries no field names. It rebuilds
 * the lists through GradeTaskGroup.CREATOR and UpdateRecord.CREATOR.
 */
package com.evneren.gugu.data.model.grade;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.evneren.gugu.data.model.works.SerialsInfo;

import java.util.List;

public class SerialsGradeInfo implements Parcelable{

    @SerializedName("group_info")
    public SerialsInfo serialsInfo;
    @SerializedName("box_info")
    public BoxInfo boxInfo;
    @SerializedName("group_task")
    public List<GradeTaskGroup> taskGroups;
    @SerializedName("record_list")
    public List<UpdateRecord> updateRecords;

    @Override
    public String toString() {
        return "SerialsGradeInfo{" +
                "serialsInfo=" + serialsInfo +
                ", boxInfo=" + boxInfo +
                ", taskGroups=" + taskGroups +
                ", updateRecords=" + updateRecords +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.serialsInfo, flags);
        dest.writeParcelable(this.boxInfo, flags);
        // Each group writes its tasks and each task writes its TaskProgress, so this one call
        // flattens the whole task tree into the parcel.
        dest.writeTypedList(this.taskGroups);
        dest.writeTypedList(this.updateRecords);
    }

    public SerialsGradeInfo() {
    }

    protected SerialsGradeInfo(Parcel in) {
        // A null written for serialsInfo or boxInfo reads back as null.
        this.serialsInfo = in.readParcelable(SerialsInfo.class.getClassLoader());
        this.boxInfo = in.readParcelable(BoxInfo.class.getClassLoader());
        this.taskGroups = in.createTypedArrayList(GradeTaskGroup.CREATOR);
        this.updateRecords = in.createTypedArrayList(UpdateRecord.CREATOR);
    }

    public static final Parcelable.Creator<SerialsGradeInfo> CREATOR = new Parcelable.Creator<SerialsGradeInfo>() {
        @Override
        public SerialsGradeInfo createFromParcel(Parcel source) {
            return new SerialsGradeInfo(source);
        }

        @Override
        public SerialsGradeInfo[] newArray(int size) {
            return new SerialsGradeInfo[size];
        }
    };
}
