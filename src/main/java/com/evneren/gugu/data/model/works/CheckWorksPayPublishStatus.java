/*
 * JSON result of checking whether a work meets the conditions for paid publishing: an overall int
 * status plus the individual conditions found under the key list.
 */
package com.evneren.gugu.data.model.works;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CheckWorksPayPublishStatus {

    // 总的判断状态 0-未达成；1-达成
    @SerializedName("total_status")
    private int totalStatus;
    /**
     * Null when the response omits list.
     */
    @SerializedName("list")
    private List<WorksPayPublishCondition> conditionList;

    public int getTotalStatus() {
        return totalStatus;
    }

    public void setTotalStatus(int totalStatus) {
        this.totalStatus = totalStatus;
    }

    public List<WorksPayPublishCondition> getConditionList() {
        return conditionList;
    }

    public void setConditionList(List<WorksPayPublishCondition> conditionList) {
        this.conditionList = conditionList;
    }
}
