/*
 * Wrapper that lets Gson read a response whose list key holds TemplateResource objects.
 */
package com.evneren.gugu.data.model.menu;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class TemplateResourceList {
    @SerializedName("list")
    public List<TemplateResource> list;
}
