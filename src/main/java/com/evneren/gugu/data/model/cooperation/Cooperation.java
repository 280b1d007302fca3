/*
 * Gson fills this with one cooperation entry: the offered work, its id, type and owner, and an
 * application state. That state uses the nested ApplyStatus, not the top-level ApplyStatus class
 * in this package.
 */
package com.evneren.gugu.data.model.cooperation;

import android.text.TextUtils;

import com.evneren.gugu.data.model.user.User;
import com.google.gson.annotations.SerializedName;

public class Cooperation {
    @SerializedName("content")
    public ArtInfo content;
    @SerializedName("id")
    public String id;
    @SerializedName("status")
    public Cooperation.ApplyStatus status;
    @SerializedName("type")
    public int type;
    @SerializedName("user_info")
    public User userInfo;

    public static class ApplyStatus {
        @SerializedName("apply_id")
        public String applyId;
        @SerializedName("status")
        public int status;

        /**
         * True when no application was made: no apply id and no status.
         */
        public boolean isNull() {
            // TextUtils.isEmpty treats null and "" alike. So a missing or blank apply id with
            // status 0 counts as no application, while an id with status 0, or a status of 1 with
            // no id, does not.
            return TextUtils.isEmpty(applyId) && status == 0;
        }
    }
}
