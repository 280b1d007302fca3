/*
 * Carries a work and the explanation given for a suggestion in a Parcel. writeToParcel and the
 * Parcel constructor must handle the fields in the same order.
 */
package com.evneren.gugu.modules.reward.publish.choose.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The work a suggestion reward is about, with the asker's explanation.
 */
public class SuggestData implements Parcelable {
    private WorksInfo info;
    private String explain;

    public SuggestData(WorksInfo info, String explain) {
        this.info = info;
        this.explain = explain;
    }

    /**
     * Reads info first and then explain, the order writeToParcel writes them in. Changing one
     * order without the other mixes up the fields.
     */
    protected SuggestData(Parcel in) {
        // WorksInfo's class loader is passed so the nested Parcelable can be found when it is read
        // back.
        this.info = in.readParcelable(WorksInfo.class.getClassLoader());
        this.explain = in.readString();
    }

    public WorksInfo getInfo() {
        return info;
    }

    public String getExplain() {
        return explain;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.info, flags);
        dest.writeString(this.explain);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * CREATOR is the static field the Android Parcel framework looks up to rebuild instances and
     * arrays.
     */
    public static final Creator<SuggestData> CREATOR = new Creator<SuggestData>() {
        @Override
        public SuggestData createFromParcel(Parcel source) {
            return new SuggestData(source);
        }

        @Override
        public SuggestData[] newArray(int size) {
            return new SuggestData[size];
        }
    };
}
