/*
 * Carries one complaint record read by Gson from the date, message, images and status keys, and
 * lets it cross Android Parcel boundaries. writeToParcel and the Parcel constructor form a pair:
 * the three strings go first in a fixed order, then the status as an int. CREATOR rebuilds the
 * object through that constructor, so null strings and a null status survive the round trip.
 */
package com.evneren.gugu.data.model.forbid;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.evneren.gugu.common.model.complain.ComplainStatus;

public class ComplainInfo implements Parcelable {

    @SerializedName("date")
    private String date;
    @SerializedName("message")
    private String message;
    @SerializedName("images")
    private String images;
    @SerializedName("status")
    private ComplainStatus status;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public ComplainStatus getStatus() {
        return status;
    }

    public void setStatus(ComplainStatus status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "ComplainInfo{" +
                "date='" + date + '\'' +
                ", message='" + message + '\'' +
                ", images='" + images + '\'' +
                ", status=" + status +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.date);
        dest.writeString(this.message);
        dest.writeString(this.images);
        // The enum is written by its ordinal, with -1 marking a null status, so a null status
        // reads back as null instead of failing.
        dest.writeInt(this.status == null ? -1 : this.status.ordinal());
    }

    public ComplainInfo() {
    }

    protected ComplainInfo(Parcel in) {
        this.date = in.readString();
        this.message = in.readString();
        this.images = in.readString();
        int tmpStatus = in.readInt();
        // The ordinal indexes ComplainStatus.values(), so the writer and the reader must share the
        // same constant order; for example, a written 1 reads back as the second declared
        // constant.
        this.status = tmpStatus == -1 ? null : ComplainStatus.values()[tmpStatus];
    }

    public static final Creator<ComplainInfo> CREATOR = new Creator<ComplainInfo>() {
        @Override
        public ComplainInfo createFromParcel(Parcel source) {
            return new ComplainInfo(source);
        }

        @Override
        public ComplainInfo[] newArray(int size) {
            return new ComplainInfo[size];
        }
    };
}
