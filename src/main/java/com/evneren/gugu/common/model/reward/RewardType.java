package com.evneren.gugu.common.model.reward;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

/**
 * 悬赏类型
 */
public enum RewardType {
    @SerializedName("1")
    Suggest(1),//作品建议
    @SerializedName("2")
    Retouch(2),//修图
    @SerializedName("3")
    Cover(3);//封面

    /**
     * The type as the server names it.
     */
    public final int code;

    RewardType(final int code) {
        this.code = code;
    }

    /**
     * Overloads the String-based Enum.valueOf. It returns null for a code with no constant.
     */
    @Nullable
    public static RewardType valueOf(final int code) {
        for (final RewardType t : RewardType.values()) {
            if (t.code == code) {
                return t;
            }
        }
        return null;
    }
}
