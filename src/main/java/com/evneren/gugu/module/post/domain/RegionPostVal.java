/*
 * Models one post in a region list: id, title, text, publish time, the author as a RegionMemberVal
 * and the region's Info. It also holds images, share data, comment, like and share counts, and
 * integer flags for like, top, popular and selected. It carries the same Permiss block used at
 * list level, plus a local is_detail flag that defaults to false.
 */
package com.evneren.gugu.module.post.domain;

import com.evneren.gugu.data.model.works.ShareObj;
import com.evneren.gugu.modules.weibo.val.WeiboInfoItemVal;

import java.util.List;

public class RegionPostVal {
    public int type;
    public String post_id;
    public String title;
    public int is_official;
    public String content;
    public String publish_time;
    public RegionInfoVal.Info region_info;
    public RegionMemberVal user_info;
    public List<WeiboInfoItemVal.ImgObjList> img_obj_list;
    public RegionInfoPostList.Permiss permiss;
    public ShareObj share_obj;
    public int has_like;
    public int comment_num;
    public int like_num;
    public int share_num;
    public int is_top;
    public int is_popular;//是否是热门帖子0:不是,1:是
    public int is_selected; //是否精选
    public boolean is_detail = false;
}
