/*
 * One star log row: its creation time, description, id and star amount as strings, with a nested
 * resource descriptor. It has getters only and no setters.
 */
package com.evneren.gugu.data.model.starstore;

import com.google.gson.annotations.SerializedName;

public class StarLogEntity {
    @SerializedName("create_time")
    public String createTime;
    @SerializedName("log_desc")
    public String logDesc;
    @SerializedName("log_id")
    public String logId;
    @SerializedName("resource_obj")
    public StarLogEntity.ResourceObj resourceObj;
    /**
     * starNum is a string here, while UserStarInfoEntity keeps star_num as an int.
     */
    @SerializedName("star_num")
    public String starNum;

    public String getCreateTime() {
        return createTime;
    }

    public String getLogDesc() {
        return logDesc;
    }

    public String getLogId() {
        return logId;
    }

    public StarLogEntity.ResourceObj getResourceObj() {
        return resourceObj;
    }

    public String getStarNum() {
        return starNum;
    }

    /**
     * The resource as two int codes, a type and a value. An absent resource_obj leaves the field
     * null rather than creating this object with zeros.
     */
    public static class ResourceObj {
        @SerializedName("resource_type")
        public int resourceType;
        @SerializedName("resource_value")
        public int resourceValue;

        public int getResourceType() {
            return resourceType;
        }

        public int getResourceValue() {
            return resourceValue;
        }
    }
}
