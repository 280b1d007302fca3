/*
 * Numeric work type as sent in obj_type. Gson maps it to enum constants through the annotated
 * names, and the enum also offers a lookup by code and a mapping onto WorksClassify.
 */
package com.evneren.gugu.data.model.works;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

// "obj_type":3,
// 4漫画单话
// 3漫画漫剧
// 13戏剧漫剧
// 14戏剧单话
// 21电影漫剧
// 22电影单话
public enum WorksType {
    @SerializedName("3")
    ComicSerials(3),
    @SerializedName("4")
    ComicSingle(4),
    @SerializedName("13")
    PlaysSerials(13),
    @SerializedName("14")
    PlaysSingle(14),
    @SerializedName("21")
    MovieSerials(21),
    @SerializedName("22")
    MovieSingle(22);
    public final int code;

    WorksType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Returns null when no constant has the code, for example valueOf(5).
     */
    @Nullable
    public static WorksType valueOf(int code) {
        for (WorksType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return null;
    }

    /**
     * The comic and plays pairs are tested first; everything else, which is exactly MovieSerials
     * and MovieSingle, maps to Movie.
     */
    public WorksClassify getClassify() {
        if (this == ComicSerials || this == ComicSingle) {
            return WorksClassify.Comic;
        } else if (this == PlaysSerials || this == PlaysSingle) {
            return WorksClassify.Plays;
        }
        return WorksClassify.Movie;
    }
}
