package com.evneren.gugu.data.model.cooperation;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class OptionItem {
    @SerializedName("id")
    public String id;
    @SerializedName("label")
    public String label;

    /**
     * Two options are the same when their ids match.
     */
    public boolean equals(OptionItem optionItem) {
        return optionItem != null && TextUtils.equals(id, optionItem.id);
    }
}
