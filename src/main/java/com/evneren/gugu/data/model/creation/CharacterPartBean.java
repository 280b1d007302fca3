/*
 * Holds one character part record read by Gson, with a fixed serialVersionUID so instances can
 * also go through Java serialization. Besides ids, category, type and titles, it carries three
 * view-specific pairs, each a turn string and a MaterialBean: front, right front and right back.
 * Every field has a plain getter and setter with no logic, so values come back exactly as they
 * were parsed or set.
 */
package com.evneren.gugu.data.model.creation;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CharacterPartBean implements Serializable {

    /**
     * Keeping this constant fixed lets serialized instances still load after compatible field
     * changes; changing it makes previously serialized data fail to deserialize.
     */
    private static final long serialVersionUID = 795012726720923384L;
    @SerializedName("data_right_back")
    private MaterialBean dataRightBack;
    @SerializedName("data_right_front")
    private MaterialBean dataRightFront;
    /**
     * id, category and title carry no SerializedName, so under Gson's default naming they match
     * JSON keys by their field names. The annotated fields map from snake_case keys such as res_id
     * and package_id.
     */
    private String id;
    @SerializedName("res_id")
    private String resID;
    @SerializedName("package_id")
    private String packageID;
    private String category;
    /**
     * sp_type is kept as an int, unlike the string ids and titles around it.
     */
    @SerializedName("sp_type")
    private int spType;
    private String title;
    @SerializedName("title_thumb")
    private String titleThumb;
    /**
     * Front view pair: turn_front is a plain string, while data_front is a nested MaterialBean
     * parsed from its own JSON object.
     */
    @SerializedName("turn_front")
    private String turnFront;
    @SerializedName("data_front")
    private MaterialBean dataFront;
    @SerializedName("turn_right_front")
    private String turnRightFront;
    @SerializedName("turn_right_back")
    private String turnRightBack;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getResID() {
        return resID;
    }

    public void setResID(String resID) {
        this.resID = resID;
    }

    public String getPackageID() {
        return packageID;
    }

    public void setPackageID(String packageID) {
        this.packageID = packageID;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getSpType() {
        return spType;
    }

    public void setSpType(int spType) {
        this.spType = spType;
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

    public String getTurnFront() {
        return turnFront;
    }

    public void setTurnFront(String turnFront) {
        this.turnFront = turnFront;
    }

    public MaterialBean getDataFront() {
        return dataFront;
    }

    public void setDataFront(MaterialBean dataFront) {
        this.dataFront = dataFront;
    }

    public String getTurnRightFront() {
        return turnRightFront;
    }

    public void setTurnRightFront(String turnRightFront) {
        this.turnRightFront = turnRightFront;
    }

    public MaterialBean getDataRightFront() {
        return dataRightFront;
    }

    public void setDataRightFront(MaterialBean dataRightFront) {
        this.dataRightFront = dataRightFront;
    }

    public String getTurnRightBack() {
        return turnRightBack;
    }

    public void setTurnRightBack(String turnRightBack) {
        this.turnRightBack = turnRightBack;
    }

    public MaterialBean getDataRightBack() {
        return dataRightBack;
    }

    public void setDataRightBack(MaterialBean dataRightBack) {
        this.dataRightBack = dataRightBack;
    }


}
