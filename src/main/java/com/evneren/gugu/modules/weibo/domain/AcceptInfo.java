/*
 * A serializable pair of an image list and a nickname, exposed through getters only. Being
 * Serializable lets it be carried inside intents or bundles as part of other serialized data.
 */
package com.evneren.gugu.modules.weibo.domain;

import java.util.List;
import com.evneren.gugu.modules.weibo.val.WeiboInfoItemVal;

import java.io.Serializable;

public class AcceptInfo implements Serializable {
    private List<WeiboInfoItemVal.ImgObjList> img_obj_list;
    private String nickname;

    public List<WeiboInfoItemVal.ImgObjList> getImg_obj_list() {
        return img_obj_list;
    }

    public String getNickname() {
        return nickname;
    }
}
