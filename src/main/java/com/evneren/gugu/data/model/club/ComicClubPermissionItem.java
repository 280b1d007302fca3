/*
 * Gson maps the JSON boolean result, and a missing key leaves it false.
 */
package com.evneren.gugu.data.model.club;

import com.google.gson.annotations.SerializedName;

public class ComicClubPermissionItem {
    @SerializedName("result")
    public boolean result;

    public boolean isResult() {
        return result;
    }
}
