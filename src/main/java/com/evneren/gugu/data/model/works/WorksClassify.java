/*
 * Top-level category of a work (comic, plays or movie), with its numeric code, a lookup by code
 * and a display label.
 */
package com.evneren.gugu.data.model.works;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.evneren.gugu.data.R;
import com.evneren.lib.core.app.ResourcesUtils;

// 作品分类
public enum WorksClassify {
    @SerializedName("1")
    Comic(1),
    @SerializedName("2")
    Plays(2),
    @SerializedName("3")
    Movie(3);

    public final int code;

    WorksClassify(int code) {
        this.code = code;
    }

    /**
     * Linear search over the three constants; returns null for any other code, for example
     * valueOf(4).
     */
    @Nullable
    public static WorksClassify valueOf(int code) {
        for (WorksClassify type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return null;
    }

    /**
     * Returns the string ResourcesUtils gives for the matching resource id; the default case
     * yields the unknown-type label.
     */
    public String getName() {
        switch (code) {
            case 1:
                return ResourcesUtils.getString(R.string.search_type_comic);
            case 2:
                return ResourcesUtils.getString(R.string.search_type_comic_play);
            case 3:
                return ResourcesUtils.getString(R.string.search_type_movie);
            default:
                return ResourcesUtils.getString(R.string.search_type_unknown);
        }
    }
}
