package com.evneren.gugu.data.model.menu;

import com.google.gson.annotations.SerializedName;
import java.util.Collection;

public class TemplateResourceList {
    @SerializedName("list")
    public Collection list;
}
