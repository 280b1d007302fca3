package com.evneren.gugu.data.model.cooperation;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A work or author summary that Gson fills from obj_* keys, with a nested UpdateRate and a tag
 * list. It is not Parcelable, so it can only be passed between components in some other form.
 */
public class  WorkInfo {
    @SerializedName(value = "obj_id")
    public String id; //作品或作者id
    @SerializedName(value = "obj_type")
    public int type; //1作者 3漫画作品
    @SerializedName(value = "obj_type_name")
    public String typeName; //作品类型
    @SerializedName(value = "obj_title")
    public String title;//标题
    @SerializedName(value = "obj_img")
    public String imageCover; //封面图网络路径
    @SerializedName(value = "obj_content_num")
    public int contentNum;// 单位数量 如：类型为1 就是（用户画作）多少条视频或图片；类型为3
    // 作品多少话；
    @SerializedName(value = "has_update")
    public int hasUpdate; //是否有更新 0否 默认不标识
    /**
     * An UpdateRate that is present but has no id and no name still counts as absent by
     * UpdateRate.isNull.
     */
    @SerializedName(value = "update_rate_obj")
    public UpdateRate updateRate;//更新进度，null表示无
    @SerializedName(value = "tags")
    public List<String> tags;

    /**
     * updateRate is printed with Object's default toString, because UpdateRate does not override
     * it. tags prints as the list's own text.
     */
    @Override public String toString() {
        return "WorkInfo{" +
                "id='" + id + '\'' +
                ", type=" + type +
                ", typeName='" + typeName + '\'' +
                ", title='" + title + '\'' +
                ", imageCover='" + imageCover + '\'' +
                ", contentNum=" + contentNum +
                ", hasUpdate=" + hasUpdate +
                ", updateRate=" + updateRate +
                ", tags=" + tags +
                '}';
    }
}
