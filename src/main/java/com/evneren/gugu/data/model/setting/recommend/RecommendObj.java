/*
 * Gson and Java-serializable model of a recommended item whose equality and hash use only id and
 * type, so name, image and level never affect set or map lookups.
 */
package com.evneren.gugu.data.model.setting.recommend;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RecommendObj implements Serializable {
    private static final long serialVersionUID = 7306242920412403586L;
    @SerializedName("obj_id")
    public String id;

    @SerializedName("obj_type")
    public int type;

    /**
     * Gson reads this from either identity_level or obj_identity_level, and writes it back as
     * identity_level.
     */
    @SerializedName(value = "identity_level", alternate = "obj_identity_level")
    public int identityLevel;

    @SerializedName("obj_img")
    public String imageUrl;

    @SerializedName("obj_name")
    public String name;

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof RecommendObj)) {
            return false;
        }

        RecommendObj recommendObj = (RecommendObj) object;
        if (type != recommendObj.type) return false;
        return id != null ? id.equals(recommendObj.id) : recommendObj.id == null;
    }

    @Override
    public int hashCode() {
        // Example: id "a" and type 2 give 97 * 31 + 2 = 3009; a null id counts as 0.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + type;
        return result;
    }
}
