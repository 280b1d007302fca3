/*
 * One serial entry in a club listing, handed to IClubSerialsController.onClickSerials.
 * AddBlogProduction.clone(ClubSerials) builds a blog attachment of sy_type 3 from it, copying id,
 * image, title and owner, while obj_created is left behind. The class holds only plain getters and
 * setters, with no logic of its own.
 */
package com.evneren.gugu.modules.conference.model;

import java.io.Serializable;

public class ClubSerials implements Serializable {
    private String obj_id;//点击后跳转的对象ID
    private String obj_img;//走eimg获取的图片
    private String obj_title;//标题
    private String obj_owner;//创建人
    private String obj_created;//作者

    public String getObj_id() {
        return obj_id;
    }

    public void setObj_id(String obj_id) {
        this.obj_id = obj_id;
    }

    public String getObj_img() {
        return obj_img;
    }

    public void setObj_img(String obj_img) {
        this.obj_img = obj_img;
    }

    public String getObj_title() {
        return obj_title;
    }

    public void setObj_title(String obj_title) {
        this.obj_title = obj_title;
    }

    public String getObj_owner() {
        return obj_owner;
    }

    public void setObj_owner(String obj_owner) {
        this.obj_owner = obj_owner;
    }

    public String getObj_created() {
        return obj_created;
    }

    public void setObj_created(String obj_created) {
        this.obj_created = obj_created;

    }
}
