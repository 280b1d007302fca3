/*
 * Holds one group record for the home page, with every field stored as a string. Getters, setters
 * and a toString cover each field. Two methods copy the record into other models: copyGroups
 * builds a Groups and copyGroup builds a Group. Each copies only some of the fields, and neither
 * copies featured, featured_sort, featured_created, fans or pos_created.
 */
package com.evneren.gugu.common.model.home;

import com.evneren.gugu.common.model.Groups;
import com.evneren.gugu.common.model.production.Group;

import java.io.Serializable;

/**
 * 首页团数据
 */
public class HomeGroups implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;        // 团的id
    private String user_id;   // 创建者
    private String name;      // 团名
    private String title_image;  // 标题图片
    private String featured;     // 精选原因
    private String featured_sort;            // 精选排序
    private String featured_created;         // 精选时间
    private String fans;          // 团粉丝数
    private String views;       //  浏览数
    /**
     * The status is held as a string, so the codes listed beside it compare as text; for example,
     * the code 100 must be matched as "100", not as the number.
     */
    private String status;      // 团的状态，1=已通过，2=封号，3=封团，100-生效，1000-删除
    private String summary;   // 介绍
    private String created;     // 团创建时间
    private String pos_created;    // 加入团时间

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle_image() {
        return title_image;
    }

    public void setTitle_image(String title_image) {
        this.title_image = title_image;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getViews() {
        return views;
    }

    public void setViews(String views) {
        this.views = views;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * This static accessor exposes the serialVersionUID constant and reads no instance state.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public String getFeatured() {
        return featured;
    }

    public void setFeatured(String featured) {
        this.featured = featured;
    }

    public String getFeatured_sort() {
        return featured_sort;
    }

    public void setFeatured_sort(String featured_sort) {
        this.featured_sort = featured_sort;
    }

    public String getFeatured_created() {
        return featured_created;
    }

    public void setFeatured_created(String featured_created) {
        this.featured_created = featured_created;
    }

    public String getFans() {
        return fans;
    }

    public void setFans(String fans) {
        this.fans = fans;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getPos_created() {
        return pos_created;
    }

    public void setPos_created(String pos_created) {
        this.pos_created = pos_created;
    }

    @Override
    public String toString() {
        // Each value is wrapped in single quotes, so an unset field prints as 'null' and an empty
        // one prints as ''.
        return "HomeGroups{" +
                "id='" + id + '\'' +
                ", user_id='" + user_id + '\'' +
                ", name='" + name + '\'' +
                ", title_image='" + title_image + '\'' +
                ", featured='" + featured + '\'' +
                ", featured_sort='" + featured_sort + '\'' +
                ", featured_created='" + featured_created + '\'' +
                ", fans='" + fans + '\'' +
                ", views='" + views + '\'' +
                ", status='" + status + '\'' +
                ", summary='" + summary + '\'' +
                ", created='" + created + '\'' +
                ", pos_created='" + pos_created + '\'' +
                '}';
    }

    /**
     *  拷贝数据给Groups对象, 该对象为本地团对象
     */
    public Groups copyGroups() {
        // Each call returns a new Groups, so later setter calls on this object do not change it,
        // although the String references are shared.
        Groups groups = new Groups();
        // The id goes into group_id here, while copyGroup puts it into id.
        groups.setGroup_id(id);
        groups.setCreated(created);
        groups.setName(name);
        // The name is written to both name and nickname, so the copy's nickname always equals the
        // group name.
        groups.setNickname(name);
        groups.setSummary(summary);
        groups.setTitle_image(title_image);
        groups.setUser_id(user_id);
        groups.setViews(views);
        return groups;
    }

    /**
     *  拷贝数据给Group对象, 该对象为新建团对象
     */
    public Group copyGroup() {
        // Unlike copyGroups, this copy carries the status and sets no nickname.
        Group group = new Group();
        group.setId(id);
        group.setCreated(created);
        group.setName(name);
        group.setSummary(summary);
        group.setTitle_image(title_image);
        group.setUser_id(user_id);
        group.setViews(views);
        // The status is the only field copied here that copyGroups leaves out.
        group.setStatus(status);
        return group;
    }

}
