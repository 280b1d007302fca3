package com.evneren.gugu.modules.channel.domain;

import java.io.Serializable;
import java.util.List;

public class ChannelWorks implements Serializable {

    private int obj_status;
    private String obj_name;
    private int obj_type;
    private String obj_id;
    private String obj_desc;
    private String obj_img;
    private String obj_author_avatar;
    private String identityLevel;
    private String obj_author;
    private String obj_author_id;
    private String obj_time;
    private String obj_recommender;
    private boolean showCheckBox;
    private int deleteState;
    private boolean showHome;
    private boolean select;
    private String obj_read_num;

    public int getObj_status() {
        return obj_status;
    }

    public void setObj_status(int obj_status) {
        this.obj_status = obj_status;
    }

    public String getObj_name() {
        return obj_name;
    }

    public void setObj_name(String obj_name) {
        this.obj_name = obj_name;
    }

    public int getObj_type() {
        return obj_type;
    }

    public void setObj_type(int obj_type) {
        this.obj_type = obj_type;
    }

    public String getObj_id() {
        return obj_id;
    }

    public void setObj_id(String obj_id) {
        this.obj_id = obj_id;
    }

    public String getObj_desc() {
        return obj_desc;
    }

    public void setObj_desc(String obj_desc) {
        this.obj_desc = obj_desc;
    }

    public String getObj_img() {
        return obj_img;
    }

    public void setObj_img(String obj_img) {
        this.obj_img = obj_img;
    }

    public String getObj_author_avatar() {
        return obj_author_avatar;
    }

    public void setObj_author_avatar(String obj_author_avatar) {
        this.obj_author_avatar = obj_author_avatar;
    }

    public String getIdentityLevel() {
        return identityLevel;
    }

    public void setIdentityLevel(String identityLevel) {
        this.identityLevel = identityLevel;
    }

    public String getObj_author() {
        return obj_author;
    }

    public void setObj_author(String obj_author) {
        this.obj_author = obj_author;
    }

    public String getObj_author_id() {
        return obj_author_id;
    }

    public void setObj_author_id(String obj_author_id) {
        this.obj_author_id = obj_author_id;
    }

    public String getObj_time() {
        return obj_time;
    }

    public void setObj_time(String obj_time) {
        this.obj_time = obj_time;
    }

    public String getObj_recommender() {
        return obj_recommender;
    }

    public void setObj_recommender(String obj_recommender) {
        this.obj_recommender = obj_recommender;
    }

    public boolean isShowCheckBox() {
        return showCheckBox;
    }

    public void setShowCheckBox(boolean showCheckBox) {
        this.showCheckBox = showCheckBox;
    }

    public int getDeleteState() {
        return deleteState;
    }

    public void setDeleteState(int deleteState) {
        this.deleteState = deleteState;
    }

    public boolean isShowHome() {
        return showHome;
    }

    public void setShowHome(boolean showHome) {
        this.showHome = showHome;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public String getObj_read_num() {
        return obj_read_num;
    }

    public void setObj_read_num(String obj_read_num) {
        this.obj_read_num = obj_read_num;
    }
}
