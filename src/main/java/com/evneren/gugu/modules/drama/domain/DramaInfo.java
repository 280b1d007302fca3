/*
 * Gson model of one drama's detail. It holds the drama's own data, the group it belongs to (title,
 * cover, id, count, position, next and first entries), the author, content counts and flags.
 * Numeric fields stay 0 and references stay null when their keys are missing from the JSON.
 */
package com.evneren.gugu.modules.drama.domain;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 漫剧详情
 */
public class DramaInfo {
    /**
     * 漫剧id
     */
    @SerializedName(value = "drama_id")
    public String id;
    /**
     * 三级分类
     */
    @SerializedName(value = "category")
    public List<DramaCategory> categories;
    /**
     * 标题
     */
    @SerializedName(value = "title")
    public String title;
    /**
     * 封面路径
     */
    @SerializedName(value = "title_image")
    public String coverUrl;
    /**
     * 封面更新时间戳
     */
    @SerializedName(value = "mtime")
    public String updateTime;
    /**
     * 所属连载标题
     */
    @SerializedName(value = "group_title")
    public String ownerGroupTitle;
    /**
     * 所属连载封面路径
     */
    @SerializedName(value = "group_title_image")
    public String ownerGroupCoverUrl;
    /**
     * 所属连载id
     */
    @SerializedName(value = "group_id")
    public String ownerGroupId;
    /**
     * 所属连载连载数
     */
    @SerializedName(value = "all_drama_count")
    public int allDramaCount;
    /**
     * 所属连载连载序号
     */
    @SerializedName(value = "sort_num")
    public int sortNo;
    /**
     * 所属连载下一话漫剧id
     */
    @SerializedName(value = "next_drama_id")
    public String ownerGroupNextId;
    /**
     * 所属连载下一话漫剧标题
     */
    @SerializedName(value = "next_drama_title")
    public String ownerGroupNextTitle;
    /**
     * 所属连载首话漫剧id
     */
    @SerializedName(value = "first_drama_id")
    public String ownerGroupFirstId;
    /**
     * 作者信息
     */
    @SerializedName(value = "author_info")
    public DramaAuthor authorInfo;
    /**
     * 角色数量
     */
    @SerializedName(value = "role_num")
    public int roleNumber;
    /**
     * 图片数量
     */
    @SerializedName(value = "image_num")
    public int imageNumber;
    /**
     * 文字数量
     */
    @SerializedName(value = "word_num")
    public int wordNumber;
    /**
     * 内容数量
     */
    @SerializedName(value = "content_num")
    public int contentNumber;

    /**
     * Despite its name, this takes the is_music value; it is separate from isRelease below.
     */
    @SerializedName(value = "is_music")
    public int hasRelease;
    /**
     * 赞赏
     */
    @SerializedName(value = "sponsor_sum")
    public int bonusSum;

    /**
     * Kept as an int flag from is_release rather than a boolean, so callers compare the number
     * directly.
     */
    @SerializedName("is_release")
    public int isRelease;

    /**
     * View count from view_num; it is 0 when the key is absent.
     */
    @SerializedName("view_num")
    public int viewNum;


}
