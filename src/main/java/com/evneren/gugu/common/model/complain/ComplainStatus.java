/*
 * Appeal states that Gson reads from the JSON strings "1" to "3"; code repeats that number and
 * describe holds a display label.
 */
package com.evneren.gugu.common.model.complain;

import com.google.gson.annotations.SerializedName;

public enum ComplainStatus {

    @SerializedName("1")
    InProcess(1, "处理中"),
    @SerializedName("2")
    Success(2, "申诉成功"),
    @SerializedName("3")
    Invalid(3, "申诉无效");
    public final int code;
    public final String describe;

    ComplainStatus(int code, String describe) {
        this.code = code;
        this.describe = describe;
    }

}
