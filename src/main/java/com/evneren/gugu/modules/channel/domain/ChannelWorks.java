/*
 * One work entry, held in the lists of ChannelHistory, ChannelInviteList, ChannelRecommendList and
 * ChannelWaitingReviewWorksList. It carries object fields, author fields, a time, a recommender
 * and a read count. Four fields use @SerializedName, so Gson maps the keys identity_level,
 * show_check_box, delete_state and show_home onto camel-case fields. Setters exist for the object
 * type, description and time, and for showCheckBox, deleteState, showHome and select, so callers
 * change these in place while the other fields stay as loaded.
 */
package com.evneren.gugu.modules.channel.domain;

import com.google.gson.annotations.SerializedName;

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
    /**
     * The field can be renamed freely, but the annotation must keep the key identity_level; the
     * field reads 0 when the key is absent.
     */
    @SerializedName("identity_level")
    private int identityLevel;
    private String obj_author;
    private String obj_author_id;
    private String obj_time;
    private String obj_recommender;
    /**
     * A plain boolean, so it reads false when show_check_box is missing from the source.
     */
    @SerializedName("show_check_box")
    private boolean showCheckBox;
    /**
     * deleteState is an int rather than a boolean, so it can hold more than two states; it reads 0
     * when delete_state is absent.
     */
    @SerializedName("delete_state")
    private int deleteState;
    @SerializedName("show_home")
    private boolean showHome;
    /**
     * select has no annotation, so Gson looks for a key named select itself; it is a separate flag
     * from showCheckBox.
     */
    private boolean select;
    /**
     * The read count is kept as a string, not a number, so sorting or summing it needs parsing
     * first.
     */
    private String obj_read_num;

    public int getObj_status() {
        return obj_status;
    }

    public String getObj_name() {
        return obj_name;
    }

    public int getObj_type() {
        return obj_type;
    }

    /**
     * obj_type is one of three object fields with a setter, with obj_desc and obj_time, so callers
     * can rewrite it after loading.
     */
    public void setObj_type(int obj_type) {
        this.obj_type = obj_type;
    }

    public String getObj_id() {
        return obj_id;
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

    public String getObj_author_avatar() {
        return obj_author_avatar;
    }

    public int getIdentityLevel() {
        return identityLevel;
    }

    public String getObj_author() {
        return obj_author;
    }

    public String getObj_author_id() {
        return obj_author_id;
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
}
