/*
 * A deprecated, mutable bean for one work offered for channel submission. It holds an id, a name,
 * a cover image, the current and maximum submission counts, a status and a type code. Every field
 * has a plain getter and setter, and no setter checks its input. Nothing here keeps cur_chnl at or
 * below max_chnl, so any limit must be enforced by whoever fills the bean.
 */
package com.evneren.gugu.modules.channel.domain;

@Deprecated
public class SubmitChannelProduction {

    private String obj_id;
    private String obj_name;
    private String obj_img; //封面
    private int cur_chnl;//当前投稿数 (表示选中）
    private int max_chnl;//允许最大投稿数（表示最多选几个）
    private int status;
    private int obj_type; //作品类型 1=漫画,3=动画


    public String getObj_id() {
        return obj_id;
    }

    public void setObj_id(String obj_id) {
        this.obj_id = obj_id;
    }

    public String getObj_name() {
        return obj_name;
    }

    public void setObj_name(String obj_name) {
        this.obj_name = obj_name;
    }

    public String getObj_img() {
        return obj_img;
    }

    public void setObj_img(String obj_img) {
        this.obj_img = obj_img;
    }

    public int getCur_chnl() {
        return cur_chnl;
    }

    public void setCur_chnl(int cur_chnl) {
        this.cur_chnl = cur_chnl;
    }

    public int getMax_chnl() {
        return max_chnl;
    }

    public void setMax_chnl(int max_chnl) {
        this.max_chnl = max_chnl;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getObj_type() {
        return obj_type;
    }

    public void setObj_type(int obj_type) {
        this.obj_type = obj_type;
    }
}
