/*
 * Holds the display fields of one recommended user card. Gson maps identity_level and
 * identity_desc explicitly, and each other field by its own name.
 */
package com.evneren.gugu.modules.home.live.model;

import android.support.v4.util.ObjectsCompat;

import com.google.gson.annotations.SerializedName;

public class RecommendUserInfo {
    public String avatar;
    public String userId;
    public String name;
    public String firstInfo;
    public String secondInfo;

    @SerializedName("identity_level")
    public int identityLevel;

    @SerializedName("identity_desc")
    public String identityDesc;

    @Override
    public boolean equals(Object o) {
        // Only userId, avatar, name, firstInfo and secondInfo are compared; identityLevel and
        // identityDesc play no part. RecommendUserListView removes cards with List.remove, so a
        // removal matches the first entry equal on these five fields.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RecommendUserInfo that = (RecommendUserInfo) o;
        return ObjectsCompat.equals(userId, that.userId) &&
                ObjectsCompat.equals(avatar, that.avatar) &&
                ObjectsCompat.equals(name, that.name) &&
                ObjectsCompat.equals(firstInfo, that.firstInfo) &&
                ObjectsCompat.equals(secondInfo, that.secondInfo);
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, so equal objects get equal hashes.
        return ObjectsCompat.hash(userId, avatar, name, firstInfo, secondInfo);
    }
}
