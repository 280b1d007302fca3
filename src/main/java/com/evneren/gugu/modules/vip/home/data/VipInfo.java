/*
 * Holds the user's VIP status as parsed by Gson from the "info" object of the server response,
 * with @SerializedName mapping snake_case keys to fields. It can be passed between Android
 * components as a Parcelable, and it nests a ReturnInfo that is parcelled the same way. isNull and
 * isClocked turn raw integers into the checks the views use.
 */
package com.evneren.gugu.modules.vip.home.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class VipInfo implements Parcelable {

    @SerializedName("remainder_days")
    public int remainderDays;
    /**
     * Kept private and read only through isClocked, which treats the value 1 as true and every
     * other value as false.
     */
    private int clocked;
    @SerializedName("return_info")
    public ReturnInfo returnInfo;
    @SerializedName("privilege_num")
    public int privilegeNum;
    @SerializedName("expiry_date")
    public String expiryDate;

    @SerializedName("res_type")
    public int resType;
    @SerializedName("res_value")
    public int resValue;

    public String activity_desc;

    public boolean isClocked() {
        return clocked == 1;
    }

    /**
     * Zero remaining days counts as no VIP; VipHomeHeaderView uses this to choose its non-VIP
     * layout even when the object itself is present.
     */
    public boolean isNull() {
        return remainderDays == 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in a fixed order, and the Parcel constructor must read them back in
        // exactly that order; a new field has to be added at the same position in both places.
        dest.writeInt(this.remainderDays);
        dest.writeInt(this.clocked);
        dest.writeParcelable(this.returnInfo, flags);
        dest.writeInt(this.privilegeNum);
        dest.writeString(this.expiryDate);
        dest.writeInt(this.resType);
        dest.writeInt(this.resValue);
    }

    public VipInfo() {
    }

    protected VipInfo(Parcel in) {
        this.remainderDays = in.readInt();
        this.clocked = in.readInt();
        // The class loader lets the Parcel find ReturnInfo.CREATOR to rebuild the nested object.
        this.returnInfo = in.readParcelable(ReturnInfo.class.getClassLoader());
        this.privilegeNum = in.readInt();
        this.expiryDate = in.readString();
        this.resType = in.readInt();
        this.resValue = in.readInt();
    }

    public static final Creator<VipInfo> CREATOR = new Creator<VipInfo>() {
        @Override
        public VipInfo createFromParcel(Parcel source) {
            return new VipInfo(source);
        }

        @Override
        public VipInfo[] newArray(int size) {
            return new VipInfo[size];
        }
    };

    /**
     * Filled from the "return_info" object; ReturnInfoDialog shows boxRemainderDays and the
     * product resValue × boxRemainderDays, with resType choosing the icon.
     */
    public static class ReturnInfo implements Parcelable {
        @SerializedName("remainder_days")
        public int boxRemainderDays;
        @SerializedName("res_type")
        public int resType;
        @SerializedName("res_value")
        public int resValue;

        /**
         * Zero remaining box days is treated as having no return info.
         */
        public boolean isNull() {
            return boxRemainderDays == 0;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.boxRemainderDays);
            dest.writeInt(this.resType);
            dest.writeInt(this.resValue);
        }

        public ReturnInfo() {
        }

        protected ReturnInfo(Parcel in) {
            this.boxRemainderDays = in.readInt();
            this.resType = in.readInt();
            this.resValue = in.readInt();
        }

        public static final Creator<ReturnInfo> CREATOR = new Creator<ReturnInfo>() {
            @Override
            public ReturnInfo createFromParcel(Parcel source) {
                return new ReturnInfo(source);
            }

            @Override
            public ReturnInfo[] newArray(int size) {
                return new ReturnInfo[size];
            }
        };
    }
}
