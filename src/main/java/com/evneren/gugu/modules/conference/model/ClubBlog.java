/*
 * Body of a blog post request. Plain fields hold the type and text; the shared work, image list
 * and topic names are each stored as a JSON string built by JSONHelper, and headline_type holds a
 * number taken from the chosen headline option.
 */
package com.evneren.gugu.modules.conference.model;

import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.modules.conference.imagepicker.bean.ImageItem;
import com.evneren.gugu.modules.create.game.CreateUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ClubBlog implements Serializable {
    /**
     * Same values as AddBlogProduction's INT_TYPE_ constants.
     */
    public static final int TYPE_IMG = 1;//图片
    public static final int TYPE_MAGAZINE = 2;//杂志
    public static final int TYPE_SERIALS = 3;//连环画
    public static final int TYPE_COMIC = 4;//同人漫画
    public static final int TYPE_PLAN = 10;//动态脚本
    private int type;//作品类型
    private String content;//文本
    private String share_obj;//转发
    private String img_list;//图片
    private String trumpet_id;//喇叭ID
    private String topic_names;
    private int headline_type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getShare_obj() {
        return share_obj;
    }

    public void setShare_obj(String share_obj) {
        this.share_obj = share_obj;
    }

    public String getImg_list() {
        return img_list;
    }

    public void setImg_list(String img_list) {
        this.img_list = img_list;
    }

    public String getTrumpet_id() {
        return trumpet_id;
    }

    public void setTrumpet_id(String trumpet_id) {
        this.trumpet_id = trumpet_id;
    }

    public void setShareObj(AddBlogProduction blogObj) {
        // The AddBlogProduction is serialized whole into share_obj, and the resulting text is
        // traced.
        this.share_obj = JSONHelper.toJson(blogObj);
        CreateUtils.trace(this, "setShareObj share_obj = " + share_obj);
    }

    /**
     * Stores the uploaded images' storage paths as a JSON list in img_list.
     */
    public void setImageList(List<ImageItem> imageList) {
        // Each item contributes getFullQiniuPath in list order, which stays null unless
        // setFullQiniuPath ran earlier, so upload names must be set before this call; two uploaded
        // items give a two-element JSON list.
        List<String> paths = new ArrayList<>();
        for (ImageItem imageItem : imageList) {
            paths.add(imageItem.getFullQiniuPath());
        }
        this.img_list = JSONHelper.toJson(paths);
    }

    public void setTopicNames(List<BlogTopicItem> topicList) {
        List<String> names = new ArrayList<>();
        // A null topic list is treated as empty, so topic_names still receives a serialized empty
        // list.
        if (topicList != null) {
            for (BlogTopicItem topicItem : topicList) {
                names.add(topicItem.getName());
            }
        }
        this.topic_names = JSONHelper.toJson(names);
    }

    /**
     * The chosen headline option's type_id, 0 when none was chosen.
     */
    public void setHeadLineType(HeadlinesDurationItem headlinesDurationItem) {
        this.headline_type = headlinesDurationItem == null ? 0 : headlinesDurationItem.getType_id();
    }
}
