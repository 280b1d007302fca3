/*
 * Holds only the new_id string from the reply, which is null when the key is absent.
 */
package com.evneren.gugu.data.model.square;

import com.google.gson.annotations.SerializedName;

public class SquareAlertInfo {
    @SerializedName("new_id")
    public String new_id;
}
