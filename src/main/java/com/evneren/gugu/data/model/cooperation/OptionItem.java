package com.evneren.gugu.data.model.cooperation;

import com.google.gson.annotations.SerializedName;

public class OptionItem {
    @SerializedName("id")
    public String id;
    @SerializedName("label")
    public String label;

    public boolean equals(OptionItem optionItem) {
        // MANUAL
    }
}
