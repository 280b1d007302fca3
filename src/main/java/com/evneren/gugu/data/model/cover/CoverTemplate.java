/*
 * Holds a cover template parsed by Gson from its JSON keys and passes it between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor must handle the same fields
 * in the same order, and that order differs from the declaration order. A field added to one must
 * therefore be added at the same position in the other. inflateEmptyUserInfo lets a template
 * without author data carry the current user's nickname and id, read from SettingsManagement.
 */
package com.evneren.gugu.data.model.cover;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.user.User;

public class CoverTemplate implements Parcelable{
    @SerializedName("title")
    public String title;
    @SerializedName("type")
    public int coverType;
    @SerializedName("cover_id")
    public String id;
    @SerializedName("title_img")
    public String imgUrl;
    @SerializedName("json_data")
    public String jsonData;
    @SerializedName("price_type")
    public int priceType;
    @SerializedName("price")
    public int price;
    @SerializedName("has_buy")
    public int hasBuy;
    @SerializedName("author_info")
    public User authorInfo;

    /**
     * Always replaces authorInfo with a fresh User and discards any author parsed from JSON, so
     * call it only when no existing author should be kept.
     */
    public void inflateEmptyUserInfo() {
        authorInfo = new User();
        authorInfo.nickname = SettingsManagement.user().getString("KeyUserfragmentNickname");
        authorInfo.userId = SettingsManagement.getUserId();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.imgUrl);
        dest.writeString(this.jsonData);
        dest.writeString(this.title);
        dest.writeInt(this.priceType);
        dest.writeInt(this.price);
        dest.writeInt(this.hasBuy);

        // authorInfo is written as a nested Parcelable after the three price ints, and the
        // constructor reads it back at the same position using User's class loader.
        dest.writeParcelable(this.authorInfo, flags);
        dest.writeInt(this.coverType);
    }

    public CoverTemplate() {
    }

    protected CoverTemplate(Parcel in) {
        this.id = in.readString();
        this.imgUrl = in.readString();
        this.jsonData = in.readString();
        this.title = in.readString();
        this.priceType = in.readInt();
        this.price = in.readInt();
        this.hasBuy = in.readInt();
        this.authorInfo = in.readParcelable(User.class.getClassLoader());
        this.coverType = in.readInt();
    }

    public static final Parcelable.Creator<CoverTemplate> CREATOR = new Parcelable.Creator<CoverTemplate>() {
        @Override
        public CoverTemplate createFromParcel(Parcel source) {
            return new CoverTemplate(source);
        }

        @Override
        public CoverTemplate[] newArray(int size) {
            return new CoverTemplate[size];
        }
    };
}
