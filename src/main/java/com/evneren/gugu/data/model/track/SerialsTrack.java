/*
 * Holds one notification entry about a serial, read from JSON by Gson and moved between Android
 * components as a Parcelable. writeToParcel and the parcel constructor walk the fields in the same
 * order, and CREATOR feeds each parcel into that constructor.
 */
package com.evneren.gugu.data.model.track;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SerialsTrack implements Parcelable {

    @SerializedName(value = "noti_id")
    public String id;
    @SerializedName(value = "type")
    public int type;    /*1:更新;2:审核通过;3:审核不通过;4:改编等级通知;5:完结阿星星成功;6:上架;7:上传;8:下架;9:删除;*/
    @SerializedName(value = "type_icon")
    public String typeIcon;
    @SerializedName(value = "content")
    public String message;
    @SerializedName(value = "content_icon")
    public List<String> messageIcons;
    /**
     * Accepts either "create_time" or "created" from the JSON and keeps the date as raw text.
     */
    @SerializedName(value = "create_time", alternate = "created")
    public String createDate;
    /**
     * Kept as a String, so any arithmetic on it needs parsing first.
     */
    @SerializedName(value = "star_num")
    public String starChangeNumber;

    @Override
    public String toString() {
        return "SerialsTrack{" +
                "id='" + id + '\'' +
                ", type=" + type +
                ", typeIcon='" + typeIcon + '\'' +
                ", message='" + message + '\'' +
                ", messageIcons=" + messageIcons +
                ", createDate=" + createDate +
                ", starChangeNumber='" + starChangeNumber + '\'' +
                '}';
    }

    public SerialsTrack() {

    }

    /**
     * Field order here must mirror writeToParcel exactly; reordering one side shifts every later
     * value into the wrong field.
     */
    protected SerialsTrack(Parcel in) {
        id = in.readString();
        type = in.readInt();
        typeIcon = in.readString();
        message = in.readString();
        // A list written as null by writeStringList comes back as null here, not as an empty list.
        messageIcons = in.createStringArrayList();
        createDate = in.readString();
        starChangeNumber = in.readString();
    }

    public static final Creator<SerialsTrack> CREATOR = new Creator<SerialsTrack>() {
        @Override
        public SerialsTrack createFromParcel(Parcel in) {
            return new SerialsTrack(in);
        }

        @Override
        public SerialsTrack[] newArray(int size) {
            return new SerialsTrack[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(type);
        dest.writeString(typeIcon);
        dest.writeString(message);
        // Writes the list's length and then each string, so element order survives the round trip.
        dest.writeStringList(messageIcons);
        dest.writeString(createDate);
        dest.writeString(starChangeNumber);
    }
}
