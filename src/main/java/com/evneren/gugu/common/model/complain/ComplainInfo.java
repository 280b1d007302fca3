/*
 * Appeal record that Gson can fill from JSON keys and that Android can pass between components as
 * a Parcelable, with the status kept as a ComplainStatus enum.
 */
package com.evneren.gugu.common.model.complain;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ComplainInfo implements Parcelable {

    @SerializedName("date")
    private String date;
    @SerializedName("message")
    private String message;
    @SerializedName("images")
    private String images;
    @SerializedName("status")
    private ComplainStatus status;//1-处理中， 2-申诉成功， 3-申诉无效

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
        // The write order date, message, images, status must match the read order in the Parcel
        // constructor, or fields land in the wrong slots.
        dest.writeString(this.date);
        dest.writeString(this.message);
        dest.writeString(this.images);
        // Writes the enum's ordinal, not its code: Success goes out as 1 though its code is 2, and
        // -1 marks a null status.
        dest.writeInt(this.status == null ? -1 : this.status.ordinal());
    }

    public ComplainInfo() {
    }

    protected ComplainInfo(Parcel in) {
        this.date = in.readString();
        this.message = in.readString();
        this.images = in.readString();
        int tmpStatus = in.readInt();
        // Reverses the ordinal mapping: 2 gives Invalid and -1 gives null; any other value outside
        // 0 to 2 throws ArrayIndexOutOfBoundsException.
        this.status = tmpStatus == -1 ? null : ComplainStatus.values()[tmpStatus];
    }

    public static final Parcelable.Creator<ComplainInfo> CREATOR = new Parcelable.Creator<ComplainInfo>() {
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
