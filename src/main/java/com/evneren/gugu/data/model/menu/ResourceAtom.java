/*
 * Gson model for one resource atom: id, title, filename and an integer type, plus an optional list
 * of motion entries read from motion_data, which may be absent.
 */
package com.evneren.gugu.data.model.menu;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResourceAtom {
    @SerializedName("resatom_id")
    public String id;
    @SerializedName("title")
    public String name;
    @SerializedName("filename")
    public String filename;
    @SerializedName("resatom_type")
    public int type;
    @Nullable
    @SerializedName("motion_data")
    public List<ResourceAtomEntity> data;
}
