package com.evneren.gugu.data.model.cooperation;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class FilterOption {
    @SerializedName("author_options")
    public List<Object> authorOptions;
    @SerializedName("sort_options")
    public List<Object> sortOptions;
    @SerializedName("tag_options")
    public List<Object> tagOptions;
}
