/*
 * Bundles a chosen work's WorksInfo, an explanation text and a list of reference image files so
 * they can travel through a Parcel, for example inside an Intent or Bundle. writeToParcel and the
 * Parcel constructor must handle the three fields in the same order: info, explain, then the file
 * list.
 */
package com.evneren.gugu.modules.reward.publish.choose.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CoverData implements Parcelable {

    private WorksInfo info;
    private String explain;
    /**
     * Written with Parcel.writeList, which stores each File through its Serializable form; a list
     * written as null comes back as an empty ArrayList, not null.
     */
    private List<File> referenceImageFiles;

    public CoverData(WorksInfo info, String explain, List<File> referenceImageFiles) {
        this.info = info;
        this.explain = explain;
        this.referenceImageFiles = referenceImageFiles;
    }

    public WorksInfo getInfo() {
        return info;
    }

    public void setInfo(WorksInfo info) {
        this.info = info;
    }

    public String getExplain() {
        return explain;
    }

    public void setExplain(String explain) {
        this.explain = explain;
    }

    public List<File> getReferenceImageFiles() {
        return referenceImageFiles;
    }

    public void setReferenceImageFiles(List<File> referenceImageFiles) {
        this.referenceImageFiles = referenceImageFiles;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.info, flags);
        dest.writeString(this.explain);
        dest.writeList(this.referenceImageFiles);
    }

    protected CoverData(Parcel in) {
        // info is nested as a Parcelable, and WorksInfo's class loader is passed so its CREATOR
        // can be found when unparceling.
        this.info = in.readParcelable(WorksInfo.class.getClassLoader());
        this.explain = in.readString();
        // readList appends into a list the caller supplies instead of returning one, so a fresh
        // ArrayList must exist first.
        this.referenceImageFiles = new ArrayList<File>();
        in.readList(this.referenceImageFiles, File.class.getClassLoader());
    }

    public static final Parcelable.Creator<CoverData> CREATOR = new Parcelable.Creator<CoverData>() {
        @Override
        public CoverData createFromParcel(Parcel source) {
            return new CoverData(source);
        }

        @Override
        public CoverData[] newArray(int size) {
            return new CoverData[size];
        }
    };

    @Override
    public String toString() {
        return "CoverData{" +
                "info=" + info +
                ", explain='" + explain + '\'' +
                ", referenceImageFiles=" + referenceImageFiles +
                '}';
    }
}
