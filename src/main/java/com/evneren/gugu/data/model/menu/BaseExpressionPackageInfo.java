/*
 * A list of ResourcePackageInfo entries with an is_base_expression int flag.
 */
package com.evneren.gugu.data.model.menu;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class BaseExpressionPackageInfo {
    @SerializedName("is_base_expression")
    public int isBaseExpression;
    @SerializedName("list")
    public List<ResourcePackageInfo> list;
}
