/*
 * Describes one expression package as Gson reads it: its id, title, thumbnail, category, flags and
 * the list of SpExpressionResatom pieces it contains. Getters and setters are its only behavior,
 * and it is Java-serializable together with its pieces and their coordinates.
 */
package com.evneren.gugu.data.model.talk.expression;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

//存储所有的动态表情资源
public class SpExpressionRes implements Serializable {
    private static final long serialVersionUID = -4083563260354967272L;

    private String category;        //所属主题分类
    /**
     * Gson fills id from either "id" or "package_id", and writes it back under "id".
     */
    @SerializedName(alternate = "package_id", value = "id")
    private String id;
    private String title;
    @SerializedName(value = "title_thumb")
    private String titleThumb;


    /**
     * Stays null when the JSON has no "res_list" key, so callers must check before iterating.
     */
    @SerializedName("res_list")
    private List<SpExpressionResatom> resList;

    @SerializedName(value = "is_new")
    private int isNew;

    /**
     * Read straight from the JSON and never checked against the size of resList.
     */
    @SerializedName(value = "res_num")
    private int resNum;

    /**
     * Keeps 1 when the JSON omits "obj_type", because Gson builds the object through the implicit
     * no-arg constructor, which runs this initializer.
     */
    @SerializedName(value = "obj_type")
    private int objType = 1;

    public int getIsNew() {
        return isNew;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }

    public List<SpExpressionResatom> getResList() {
        return resList;
    }

    public void setResList(List<SpExpressionResatom> resList) {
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
