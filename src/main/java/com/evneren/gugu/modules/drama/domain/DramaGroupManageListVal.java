/*
 * Carries one group's management-list values: its id, cover image, title, state and drama count.
 * It can be passed through a Parcel, with the constructor reading fields in the same order that
 * writeToParcel writes them.
 */
package com.evneren.gugu.modules.drama.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class DramaGroupManageListVal implements Parcelable {

    public String group_id;
    public String title_image;
    public String title;
    public int state;
    public int drama_num;


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.group_id);
        dest.writeString(this.title_image);
        dest.writeString(this.title);
        dest.writeInt(this.state);
        dest.writeInt(this.drama_num);
    }

    public DramaGroupManageListVal() {
    }

    /**
     * Reads back in exactly the order written above; a mismatch would shift every later value.
     */
    protected DramaGroupManageListVal(Parcel in) {
        this.group_id = in.readString();
        this.title_image = in.readString();
        this.title = in.readString();
        this.state = in.readInt();
        this.drama_num = in.readInt();
    }

    public static final Creator<DramaGroupManageListVal> CREATOR = new Creator<DramaGroupManageListVal>() {
        @Override
        public DramaGroupManageListVal createFromParcel(Parcel source) {
            return new DramaGroupManageListVal(source);
        }

        @Override
        public DramaGroupManageListVal[] newArray(int size) {
            return new DramaGroupManageListVal[size];
        }
    };

    @Override
    public String toString() {
        return "DramaGroupManageListVal{" +
                "group_id='" + group_id + '\'' +
                ", title_image='" + title_image + '\'' +
                ", title='" + title + '\'' +
                ", state=" + state +
                ", drama_num=" + drama_num +
                '}';
    }

    /**
     * Returns 0 because the object holds only strings and ints.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
