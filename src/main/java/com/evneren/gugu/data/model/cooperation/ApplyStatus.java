/*
 * Gson fills this with the int status of an application, together with its id.
 */
package com.evneren.gugu.data.model.cooperation;

import com.google.gson.annotations.SerializedName;

public class ApplyStatus {
    @SerializedName("id")
    public String id;
    @SerializedName("status")
    public int status;
}
