/*
 * Parcelable result of a publish check, holding a status, a message, a share-allowed flag and a
 * VIP flag.
 */
package com.evneren.gugu.modules.weibo.val;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 微博编辑实体(微博检测)
 */

public class WeiboCheckAddVal implements Parcelable {
    public int status;
    public String message;
    public int is_allow_share_obj;
    public int is_vip;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is int, string, int, int; the parcel constructor must read in exactly
        // this order.
        dest.writeInt(this.status);
        dest.writeString(this.message);
        dest.writeInt(this.is_allow_share_obj);
        dest.writeInt(this.is_vip);
    }

    public WeiboCheckAddVal() {
    }

    /**
     * Reads in the same order as writeToParcel; a mismatch would shift values into the wrong
     * fields.
     */
    protected WeiboCheckAddVal(Parcel in) {
        this.status = in.readInt();
        this.message = in.readString();
        this.is_allow_share_obj = in.readInt();
        this.is_vip = in.readInt();
    }

    /**
     * Factory that Android uses to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<WeiboCheckAddVal> CREATOR = new Parcelable.Creator<WeiboCheckAddVal>() {
        @Override
        public WeiboCheckAddVal createFromParcel(Parcel source) {
            return new WeiboCheckAddVal(source);
        }

        @Override
        public WeiboCheckAddVal[] newArray(int size) {
            return new WeiboCheckAddVal[size];
        }
    };
}
