/*
 * Gson fills this with the choices a cooperation filter offers. Author and sort options are
 * id-label pairs; tag options are Tag objects.
 */
package com.evneren.gugu.data.model.cooperation;

import com.evneren.gugu.data.model.tag.Tag;
import com.google.gson.annotations.SerializedName;
import java.util.List;

public class FilterOption {
    @SerializedName("author_options")
    public List<OptionItem> authorOptions;
    @SerializedName("sort_options")
    public List<OptionItem> sortOptions;
    @SerializedName("tag_options")
    public List<Tag> tagOptions;
}
