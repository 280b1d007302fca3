/*
 * Holds one category as a tag id and tag name, filled by Gson from tag_id and tag_name and passed
 * between components as a Parcelable. Both equals and hashCode use both fields, so categories in
 * lists or sets match by value. The class is marked deprecated.
 */
package com.evneren.gugu.modules.drama.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

@Deprecated
public class DramaCategory implements Parcelable {
    /**
     * id
     */
     @SerializedName(value = "tag_id")
     public String tagId;
    /**
     * 二级分类名称
     */
    @SerializedName(value = "tag_name")
    public String tagName;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DramaCategory category = (DramaCategory) o;

        // Null-safe comparison: two null tagIds count as equal, but null against non-null does
        // not.
        if (tagId != null ? !tagId.equals(category.tagId) : category.tagId != null)
            return false;
        return tagName != null ? tagName.equals(category.tagName) : category.tagName == null;

    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals. With a null tagId the result starts at 0, so the hash is
        // 31 * 0 + tagName.hashCode().
        int result = tagId != null ? tagId.hashCode() : 0;
        result = 31 * result + (tagName != null ? tagName.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order, tagId then tagName, must match the read order in the Parcel
        // constructor, or the two values swap on restore.
        dest.writeString(this.tagId);
        dest.writeString(this.tagName);
    }

    public DramaCategory() {
    }

    protected DramaCategory(Parcel in) {
        this.tagId = in.readString();
        this.tagName = in.readString();
    }

    public static final Creator<DramaCategory> CREATOR = new Creator<DramaCategory>() {
        @Override
        public DramaCategory createFromParcel(Parcel source) {
            return new DramaCategory(source);
        }

        @Override
        public DramaCategory[] newArray(int size) {
            return new DramaCategory[size];
        }
    };

    @Override
    public String toString() {
        return "DramaCategory{" +
                "tagId='" + tagId + '\'' +
                ", tagName='" + tagName + '\'' +
                '}';
    }
}
