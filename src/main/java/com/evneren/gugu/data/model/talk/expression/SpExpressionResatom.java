/*
 * Holds one piece of an expression package: its ids, type code, titles, direction and turn
 * strings, and a nested SpExpressionCoordinate with its bounds. Gson maps the snake_case JSON keys
 * onto fields of the same names, since no field carries an annotation, so renaming a field changes
 * which key fills it.
 */
package com.evneren.gugu.data.model.talk.expression;

import java.io.Serializable;

//动态表情的图块
public class SpExpressionResatom implements Serializable {

    private static final long serialVersionUID = 2565948265120015338L;
    private String direction;
    private String res_id;
    /**
     * An int here, while SpExpressionRes keeps its package id as a String, so one must be
     * converted before the two are compared.
     */
    private int package_id;          //图片id
    /**
     * Stored as text, so compare it with "0" or "1" rather than with ints.
     */
    private String sp_type;         //item类型：0：动态texturepacker,1：动态帧动画
    private int category;           //分类
    private String title;
    private String title_thumb;
    private String turn;
    /**
     * It is Serializable too, which lets this piece be written with Java serialization along with
     * its coordinates.
     */
    private SpExpressionCoordinate data;

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public String getRes_id() {
        return res_id;
    }

    public void setRes_id(String res_id) {
        this.res_id = res_id;
    }

    public int getPackage_id() {
        return package_id;
    }

    public void setPackage_id(int package_id) {
        this.package_id = package_id;
    }

    public String getSp_type() {
        return sp_type;
    }

    public void setSp_type(String sp_type) {
        this.sp_type = sp_type;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle_thumb() {
        return title_thumb;
    }

    public void setTitle_thumb(String title_thumb) {
        this.title_thumb = title_thumb;
    }

    public String getTurn() {
        return turn;
    }

    public void setTurn(String turn) {
        this.turn = turn;
    }

    public SpExpressionCoordinate getData() {
        return data;
    }

    public void setData(SpExpressionCoordinate data) {
        this.data = data;
    }
}
