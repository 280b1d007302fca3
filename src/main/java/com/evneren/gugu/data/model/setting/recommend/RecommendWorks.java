/*
 * Gson model of a recommended work; equality and hash use only id and the WorksType, so title,
 * image and description never count.
 */
package com.evneren.gugu.data.model.setting.recommend;

import com.google.gson.annotations.SerializedName;
import com.evneren.gugu.data.model.works.WorksType;

import java.io.Serializable;

public class RecommendWorks implements Serializable {
    private static final long serialVersionUID = -2055619183100471010L;

    @SerializedName("obj_id")
    public String id;

    @SerializedName("obj_type")
    public WorksType type;

    @SerializedName("title")
    public String title;

    @SerializedName("title_image")
    public String imageUrl;

    @SerializedName("desc")
    public String description;

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (!(object instanceof RecommendWorks)) return false;

        RecommendWorks other = (RecommendWorks) object;
        // The types are compared with != so only the same instance, or two nulls, match.
        if (type != other.type) return false;
        return id != null ? id.equals(other.id) : other.id == null;
    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        // A null type adds 0, so a null id with a null type hashes to 0.
        result = 31 * result + (type != null ? type.code : 0);
        return result;
    }
}
