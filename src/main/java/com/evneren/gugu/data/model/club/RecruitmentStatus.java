/*
 * Holds one join-permission status read from JSON by Gson: a numeric id and its display name. The
 * class also names six int status values, 1 through 6. No serialVersionUID is declared, so Java
 * derives one from the class shape, and changing the fields breaks reading of previously
 * serialized instances.
 */
package com.evneren.gugu.data.model.club;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RecruitmentStatus implements Serializable {
    public static final int STATUS_APPLY_ENABLE = 1;
    public static final int STATUS_HAVE_APPLY_WAIT_TO_HANDLE = 2;
    public static final int STATUS_HAVE_JOINED = 3;
    public static final int STATUS_INVITE_ENABLE = 4;
    public static final int STATUS_HAVE_INVITE_WAIT_TO_HANDLE = 5;
    public static final int STATUS_APPLY_NO_REVIEW = 6;
    /**
     * The annotation names the same key as the field, so renaming the Java field leaves the JSON
     * mapping unchanged.
     */
    @SerializedName("join_permiss_status_id")
    private int join_permiss_status_id;
    @SerializedName("name")
    private String name;

    public int getJoin_permiss_status_id() {
        return join_permiss_status_id;
    }

    public void setJoin_permiss_status_id(int join_permiss_status_id) {
        this.join_permiss_status_id = join_permiss_status_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
