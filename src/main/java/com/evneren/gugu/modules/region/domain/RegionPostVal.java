/*
 * One region post with author, content, counters and the top, selected and popular flags. It also
 * carries attached images, a shared object, the viewer's moderation permissions and the owning
 * region's info.
 */
package com.evneren.gugu.modules.region.domain;

import com.evneren.gugu.modules.weibo.val.WeiboInfoItemVal;

import java.util.List;

public class RegionPostVal {
    /**
     * post_id : 10
     * title : 番厂付单体功能烦烦烦烦烦烦烦烦烦烦烦烦烦烦沸沸腾腾反反复复轻轻方方方方分
     * publish_time : 1490946309
     * content : <item id="14984427020170328924624">作品测试</item>
     * comment_num : 3
     * like_num : 0
     * has_like : 1
     * is_official
     * permiss : {"select":1,"top":1,"delete":1}
     */

    public String post_id;
    public String title;
    public String publish_time;
    public RegionMemberVal user_info;
    public String content;
    public int comment_num;
    public int like_num;
    public int has_like;
    public int is_top;
    public com.evneren.gugu.data.model.works.ShareObj share_obj;
    public List<WeiboInfoItemVal.ImgObjList> img_obj_list;
    public int is_official;
    public int is_selected;
    public int is_popular;
    public int type;
    public int share_num;
    public RegionInfoPostList.Permiss permiss;
    /**
     * Starts false unless something sets it after construction.
     */
    public boolean is_detail = false;
    public RegionInfoVal.Info region_info;

}
