/*
 * Series level record holding the phase, the level within that phase, the stars needed per level,
 * the stars earned so far, and an icon. It can be carried through Gson, Java serialization and
 * Android Parcels. writeToParcel and the Parcel constructor must handle the fields in the same
 * order, and CREATOR rebuilds instances from a Parcel.
 */
package com.evneren.gugu.data.model.works;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SerialLevel implements Parcelable, Serializable {
    @SerializedName("phase")
    public int phase; // 等级阶段
    @SerializedName("level")
    public int level; // 当前阶段等级
    @SerializedName("max_star_num")
    public int levelNeedStarNum;// 每等级需要的星星数量
    @SerializedName("cur_star_num")
    public int activeStarNum; // 当前星星数量
    @SerializedName("icon")
    public String icon;

    @Override
    public String toString() {
        // levelNeedStarNum is printed under the label totalStarNum.
        return "SerialLevel{" +
                "phase=" + phase +
                ", level=" + level +
                ", totalStarNum=" + levelNeedStarNum +
                ", activeStarNum=" + activeStarNum +
                ", icon='" + icon + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is phase, level, levelNeedStarNum, activeStarNum, icon. A new field must be
        // added at the same place in the Parcel constructor, or every later read picks up the
        // wrong value.
        dest.writeInt(this.phase);
        dest.writeInt(this.level);
        dest.writeInt(this.levelNeedStarNum);
        dest.writeInt(this.activeStarNum);
        dest.writeString(this.icon);
    }

    public SerialLevel() {
    }

    protected SerialLevel(Parcel in) {
        this.phase = in.readInt();
        this.level = in.readInt();
        this.levelNeedStarNum = in.readInt();
        this.activeStarNum = in.readInt();
        this.icon = in.readString();
    }

    public static final Parcelable.Creator<SerialLevel> CREATOR = new Parcelable.Creator<SerialLevel>() {
        @Override
        public SerialLevel createFromParcel(Parcel source) {
            return new SerialLevel(source);
        }

        @Override
        public SerialLevel[] newArray(int size) {
            return new SerialLevel[size];
        }
    };
}
