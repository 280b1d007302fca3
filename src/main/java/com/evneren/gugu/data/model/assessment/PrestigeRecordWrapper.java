/*
 * Pairs a count with a list of PrestigeRecord, both read by Gson; the count is not computed from
 * the list.
 */
package com.evneren.gugu.data.model.assessment;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class PrestigeRecordWrapper {
    @SerializedName("count")
    public int count;
    @SerializedName("records")
    public List<PrestigeRecord> records;
}
