/*
 * Lists the two currencies with their numeric codes; Gson maps the JSON values "1" and "2" to the
 * constants.
 */
package com.evneren.gugu.data.model.menu;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

/**
 * 货币类型
 */
public enum CurrencyType {
    @SerializedName("1")
    Gems(1),//钻石
    @SerializedName("2")
    Coins(2);//金币

    /**
     * code
     */
    public final int code;

    CurrencyType(final int code) {
        this.code = code;
    }

    /**
     * Searches the constants one by one; an unknown code such as 3 returns null.
     */
    @Nullable
    public static CurrencyType valueOf(final int code) {
        for (final CurrencyType t : CurrencyType.values()) {
            if (t.code == code) {
                return t;
            }
        }
        return null;
    }
}
