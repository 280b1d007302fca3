package com.evneren.gugu.data.model.menu;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Q版资源信息
 */
public class QResourceInfo extends ResourceInfo implements Serializable {
    /**
     * 关联资源ID
     */
    @SerializedName("relation_res_id")
    public String relationResId;
    /**
     * 二级分类ID
     */
    @SerializedName("category_id")
    public String categoryId;
    /**
     * 资源类型(0：基础资源，1：加速资源)
     */
    @SerializedName("res_type")
    public int    resType;
    /**
     * 默认性别(0：男，1：女)
     */
    @SerializedName("sex")
    public int    sex;
    /**
     * 是否为“@符号”的资源（１：为“@”相关的资源，０：非“@”相关的资源）
     */
    @SerializedName("sp_type")
    public int    spType;
}
