/*
 * Carries two counts and the newbietask_status value, all as strings from JSON, so callers must
 * parse the counts before doing arithmetic; the getters return the public fields unchanged.
 */
package com.evneren.gugu.data.model.home;

import com.google.gson.annotations.SerializedName;

public class MyComicGroupCount {
    @SerializedName("mycomic_count")
    public String mycomic_count;
    @SerializedName("mygroup_count")
    public String mygroup_count;
    @SerializedName("newbietask_status")
    public String newbietask_status;

    public String getMycomic_count() {
        return mycomic_count;
    }

    public String getMygroup_count() {
        return mygroup_count;
    }

    public String getNewbietask_status() {
        return newbietask_status;
    }
}
