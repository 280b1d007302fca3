/*
 * Holds one VIP purchase log entry, which Gson fills from JSON using the serialized names, and
 * which Android can pass between components as a Parcelable. writeToParcel and the Parcel
 * constructor must write and read the four fields in the same order.
 */
package com.evneren.gugu.modules.vip.record.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class VipRecord implements Parcelable{

    @SerializedName("log_id")
    public int logId;

    @SerializedName("create_time")
    public String createTimeString;

    @SerializedName("log_desc")
    public String logDesc;

    public String price;

    /**
     * A logId of 0 marks the record as empty; 0 is also the int default when the JSON has no
     * log_id.
     */
    public boolean isNull(){
        return logId == 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is logId, createTimeString, logDesc, price, and the Parcel constructor
        // reads them back in exactly that order.
        dest.writeInt(this.logId);
        dest.writeString(this.createTimeString);
        dest.writeString(this.logDesc);
        dest.writeString(this.price);
    }

    public VipRecord() {
    }

    protected VipRecord(Parcel in) {
        this.logId = in.readInt();
        this.createTimeString = in.readString();
        this.logDesc = in.readString();
        this.price = in.readString();
    }

    public static final Creator<VipRecord> CREATOR = new Creator<VipRecord>() {
        @Override
        public VipRecord createFromParcel(Parcel source) {
            return new VipRecord(source);
        }

        @Override
        public VipRecord[] newArray(int size) {
            return new VipRecord[size];
        }
    };
}
