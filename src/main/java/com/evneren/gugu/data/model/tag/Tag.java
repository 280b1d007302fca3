/*
 * Tag with id, name and image, filled by Gson or built directly. Equality and hash use only the
 * id, so two tags with the same id but different names count as one in sets and maps.
 */
package com.evneren.gugu.data.model.tag;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Tag implements Serializable {
    @SerializedName("id")
    public String id;
    @SerializedName("name")
    public String name;
    @SerializedName("image")
    public String image;

    public Tag() {
    }

    public Tag(String id, String name, String image) {
        this.id = id;
        this.name = name;
        this.image = image;
    }

    /**
     * Two tags are the same when their ids match.
     */
    public boolean equals(Tag tag) {
        return tag != null && TextUtils.equals(id, tag.id);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Tag && equals((Tag) o);
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, consistent with equals, where TextUtils.equals treats two null
        // ids as equal.
        return id != null ? id.hashCode() : 0;
    }
}
