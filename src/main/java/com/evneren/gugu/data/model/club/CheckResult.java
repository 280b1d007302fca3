/*
 * Reads one boolean result, which stays false when the JSON lacks it.
 */
package com.evneren.gugu.data.model.club;

import com.google.gson.annotations.SerializedName;

public class CheckResult {
    @SerializedName("result")
    public boolean result;
}
