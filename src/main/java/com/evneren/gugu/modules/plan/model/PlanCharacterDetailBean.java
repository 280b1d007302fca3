/*
 * Serializable record of one character: role and work ids, description, avatar, setting, title
 * thumbnail, sex, name, time, user id and nickname, all kept as strings. Two camelCase fields,
 * localAvatar and isLocal, sit beside the snake_case ones. Every accessor passes values straight
 * through, so nulls and empty strings are stored as given.
 */
package com.evneren.gugu.modules.plan.model;

import java.io.Serializable;

public class PlanCharacterDetailBean implements Serializable {
    private String role_id;
    private String work_id;
    private String desc;
    private String role_avatar;
    /**
     * localAvatar is separate from role_avatar. The two are set and read independently, and
     * nothing here picks one over the other.
     */
    private String localAvatar;
    private String role_setting;
    private String role_title_thumb;
    private String role_sex;
    /**
     * data_json is kept as a raw string. Nothing in this class parses it, so any structure inside
     * is left for the reader to decode.
     */
    private String data_json;
    private String role_name;
    private String role_time;
    private String role_user_id;
    private String user_nickname;

    /**
     * isLocal starts false. Because the field name begins with "is", its accessors are isLocal()
     * and setLocal(), while a field-name JSON mapper would use the key isLocal.
     */
    private boolean isLocal = false;

    public String getRole_id() {
        return role_id;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public String getWork_id() {
        return work_id;
    }

    public void setWork_id(String work_id) {
        this.work_id = work_id;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getRole_avatar() {
        return role_avatar;
    }

    public void setRole_avatar(String role_avatar) {
        this.role_avatar = role_avatar;
    }

    public String getRole_setting() {
        return role_setting;
    }

    public void setRole_setting(String role_setting) {
        this.role_setting = role_setting;
    }

    public String getRole_title_thumb() {
        return role_title_thumb;
    }

    public void setRole_title_thumb(String role_title_thumb) {
        this.role_title_thumb = role_title_thumb;
    }

    public String getRole_sex() {
        return role_sex;
    }

    public void setRole_sex(String role_sex) {
        this.role_sex = role_sex;
    }

    public String getData_json() {
        return data_json;
    }

    public void setData_json(String data_json) {
        this.data_json = data_json;
    }

    public String getRole_name() {
        return role_name;
    }

    public void setRole_name(String role_name) {
        this.role_name = role_name;
    }

    public String getRole_time() {
        return role_time;
    }

    public void setRole_time(String role_time) {
        this.role_time = role_time;
    }

    public String getRole_user_id() {
        return role_user_id;
    }

    public void setRole_user_id(String role_user_id) {
        this.role_user_id = role_user_id;
    }

    public String getUser_nickname() {
        return user_nickname;
    }

    public void setUser_nickname(String user_nickname) {
        this.user_nickname = user_nickname;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public void setLocal(boolean local) {
        isLocal = local;
    }

    public String getLocalAvatar() {
        return localAvatar;
    }

    public void setLocalAvatar(String localAvatar) {
        this.localAvatar = localAvatar;
    }
}
