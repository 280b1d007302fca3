/*
 * Gson-mapped dislike reason whose equality compares only the id strings, so two reasons with the
 * same id match whatever their message says.
 */
package com.evneren.gugu.modules.home.square.hot.data;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 *  不感兴趣原因
 */

@Deprecated
public class DislikeReason {
    @SerializedName("id")
    public String id;

    @SerializedName("message")
    public String message;

    public DislikeReason() {}

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof DislikeReason)) {
            // For an argument that is not a DislikeReason, the check falls back to Object
            // identity.
            return super.equals(obj);
        }
        return TextUtils.equals(((DislikeReason) obj).id, id);
    }

}
