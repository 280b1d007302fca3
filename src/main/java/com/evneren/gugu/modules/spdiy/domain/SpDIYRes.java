/*
 * Gson-mapped, Serializable description of a resource group: its id, type, count, category, title,
 * thumbnail, new flag and the SpDiyResatom entries it contains. The @SerializedName annotations
 * bind the Java fields to snake_case JSON keys.
 */
package com.evneren.gugu.modules.spdiy.domain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * SpDIY素材数据
 */
public class SpDIYRes implements Serializable {
    private static final long serialVersionUID = -4083563260354967272L;
    /**
     * Either an "id" or a "package_id" key fills this field when parsing; when serializing, Gson
     * writes it as "id".
     */
    @SerializedName(value = "id",alternate = "package_id")
    private String id;
    /**
     * Stays 1 when the JSON lacks obj_type, because the class has a no-argument constructor that
     * Gson uses, so field initializers run.
     */
    @SerializedName("obj_type")
    private int objType = 1;
    @SerializedName("res_num")
    private int resNum;
    private String category;
    private String title;
    @SerializedName("title_thumb")
    private String titleThumb;
    @SerializedName("is_new")
    private int isNew;
    @SerializedName("res_list")
    private List<SpDiyResatom> resList;

    public int getIsNew() {
        return isNew;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }

    public List<SpDiyResatom> getResList() {
        return resList;
    }

    public void setResList(List<SpDiyResatom> resList) {
        this.resList = resList;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getObjType() {
        return objType;
    }

    public void setObjType(int objType) {
        this.objType = objType;
    }

    public int getResNum() {
        return resNum;
    }

    public void setResNum(int resNum) {
        this.resNum = resNum;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitleThumb() {
        return titleThumb;
    }

    public void setTitleThumb(String titleThumb) {
        this.titleThumb = titleThumb;
    }

}
