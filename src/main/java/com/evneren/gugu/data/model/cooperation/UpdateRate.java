/*
 * An update-progress label with image, name, id and color text, filled by Gson and passed around
 * as a Parcelable, including inside ArtInfo.
 */
package com.evneren.gugu.data.model.cooperation;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class  UpdateRate implements Parcelable {
    @SerializedName( "update_rate_img" )
    public String image;

    @SerializedName( "update_rate_name" )
    public String name;

    @SerializedName( "update_rate_id" )
    public String id;

    @SerializedName( "update_rate_colour" )
    public String color;

    public boolean isNull(){
        // This needs both id and name to be empty, so an object with only a name is not treated as
        // absent. The Recruit and UserCardInfo checks look at id alone.
        return TextUtils.isEmpty( id ) && TextUtils.isEmpty( name );
    }
    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is id, name, color, image, which differs from the field order above. The
        // Parcel constructor reads in this same order, so both sides must change together.
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.color);
        dest.writeString(this.image);
    }

    public UpdateRate() {
    }

    protected UpdateRate(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.color = in.readString();
        this.image = in.readString();
    }

    public static final Creator<UpdateRate> CREATOR = new Creator<UpdateRate>() {
        @Override
        public UpdateRate createFromParcel(Parcel source) {
            return new UpdateRate(source);
        }

        @Override
        public UpdateRate[] newArray(int size) {
            return new UpdateRate[size];
        }
    };
}
