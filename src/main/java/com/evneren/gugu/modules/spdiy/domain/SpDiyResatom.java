/*
 * Flat, Serializable description of one resource in one facing direction.
 * ResAllSteeringData.getResPartData fills one with its shared metadata plus the turn,
 * SpDiyCoordinate and direction label of the chosen facing, then passes it to
 * ConversionModelManager.createPartDummyPartData to build a PartData.
 */
package com.evneren.gugu.modules.spdiy.domain;

import java.io.Serializable;

/**
 * 原子化数据
 */
public class SpDiyResatom implements Serializable{
    private static final long serialVersionUID = 2565948265120015338L;
    private String res_id;
    private int package_id;
    /**
     * Kept as a String here, while ResAllSteeringData holds it as an int and converts it with
     * String.valueOf.
     */
    private String sp_type;
    private int category;
    private String title;
    private String title_thumb;
    private String turn;
    private SpDiyCoordinate data;
    /**
     * getResPartData sets this to turn_front, turn_right_front or turn_right_back; it stays null
     * for a type outside 1 to 5.
     */
    private String direction;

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

    public SpDiyCoordinate getData() {
        return data;
    }

    public void setData(SpDiyCoordinate data) {
        this.data = data;
    }
}
