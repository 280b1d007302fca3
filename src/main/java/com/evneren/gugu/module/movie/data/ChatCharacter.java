/*
 * A chat character with four string fields: copy id, character id, name and avatar. Gson maps them
 * by their snake_case keys, and they can be sent through an Android Parcel.
 */
package com.evneren.gugu.module.movie.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ChatCharacter implements Serializable, Parcelable {

    @SerializedName("chat_copy_id")
    public String idCopy;

    @SerializedName("character_id")
    public String id;

    @SerializedName("name")
    public String name;

    @SerializedName("avatar")
    public String avatar;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here must match the read order in the Parcel constructor, because Parcel
     * fields have no names.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.idCopy);
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.avatar);
    }

    public ChatCharacter() {
    }

    /**
     * Reads the four strings back in the same order writeToParcel wrote them.
     */
    protected ChatCharacter(Parcel in) {
        this.idCopy = in.readString();
        this.id = in.readString();
        this.name = in.readString();
        this.avatar = in.readString();
    }

    public static final Parcelable.Creator<ChatCharacter> CREATOR = new Parcelable.Creator<ChatCharacter>() {
        @Override
        public ChatCharacter createFromParcel(Parcel source) {
            return new ChatCharacter(source);
        }

        @Override
        public ChatCharacter[] newArray(int size) {
            return new ChatCharacter[size];
        }
    };
}
