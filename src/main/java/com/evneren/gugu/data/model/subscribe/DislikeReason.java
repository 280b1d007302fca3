/*
 * Gson-mapped dislike option whose equality and hash depend only on id, compared with
 * TextUtils.equals so two null ids match. Reasons with the same id therefore collapse in sets,
 * whatever their message.
 */
package com.evneren.gugu.data.model.subscribe;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class DislikeReason {
    @SerializedName("id")
    public String id;
    @SerializedName("message")
    public String message;

    @Override
    public boolean equals(Object o) {
        if (o instanceof DislikeReason) {
            return TextUtils.equals(((DislikeReason) o).id, this.id);
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
