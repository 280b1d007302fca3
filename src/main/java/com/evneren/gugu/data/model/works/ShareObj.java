/*
 * Serializable description of a work attached to a post, kept in private fields behind getters and
 * setters. It holds the id, cover image, likes, owner, title, token, type code and name, jump link
 * and read count. The int constants are the type codes objType can take; they feed the WorkTypeDef
 * annotation and match the codes in WorksType. isValid is the only method with logic, and it tells
 * whether objId holds a usable id.
 */
package com.evneren.gugu.data.model.works;

import android.support.annotation.IntDef;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ShareObj implements Serializable {
    private static final long serialVersionUID = 1998643081946683209L;
    /**
     * Each category has a series code and a single code: 3/4 comic, 13/14 drama, 21/22 movie.
     */
    public static final int TYPE_COMIC_SERIAL = 3;
    public static final int TYPE_COMIC = 4;
    public static final int TYPE_DRAMA_SERIAL = 13;
    public static final int TYPE_DRAMA = 14;
    public static final int TYPE_MOVIE_SERIAL = 21;
    public static final int TYPE_MOVIE = 22;

    @SerializedName("obj_id")
    private String objId;

    @SerializedName("obj_img")
    private String objImg;

    /**
     * objLikes and readNum are strings, not numbers, so parse them before doing any arithmetic.
     */
    @SerializedName("obj_likes")
    private String objLikes;

    @SerializedName("obj_owner")
    private String objOwner;

    @SerializedName("obj_title")
    private String objTitle;

    @SerializedName("obj_token")
    private String objToken;

    @SerializedName("obj_type")
    private int objType;

    @SerializedName("obj_type_name")
    private String objTypeName;

    @SerializedName("jump_url")
    private String jumpUrl;

    @SerializedName("read_num")
    private String readNum;

    /**
     * False for null, "" and "0", and true for an id such as "42". TextUtils.isEmpty and
     * TextUtils.equals both accept null, so neither test throws on a missing id.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(objId) && !TextUtils.equals("0", objId);
    }

    public String getObjId() {
        return objId;
    }

    public String getObjOwner() {
        return objOwner;
    }

    public void setObjOwner(String objOwner) {
        this.objOwner = objOwner;
    }

    public void setObjId(String objId) {
        this.objId = objId;
    }

    public String getObjTitle() {
        return objTitle;
    }

    public void setObjTitle(String objTitle) {
        this.objTitle = objTitle;
    }

    public String getObjImg() {
        return objImg;
    }

    public void setObjImg(String objImg) {
        this.objImg = objImg;
    }

    public int getObjType() {
        return objType;
    }

    public void setObjType(int objType) {
        this.objType = objType;
    }

    public String getObjTypeName() {
        return objTypeName;
    }

    public void setObjTypeName(String objTypeName) {
        this.objTypeName = objTypeName;
    }

    public String getObjLikes() {
        return objLikes;
    }

    public void setObjLikes(String objLikes) {
        this.objLikes = objLikes;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public String getReadNum() {
        return readNum;
    }

    public void setReadNum(String readNum) {
        this.readNum = readNum;
    }

    public String getObjToken() {
        return objToken;
    }

    public void setObjToken(String objToken) {
        this.objToken = objToken;
    }

    /**
     * SOURCE retention keeps this annotation out of the compiled class; it only lets lint flag int
     * values outside the six constants wherever it is applied.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value = {TYPE_COMIC_SERIAL, TYPE_COMIC, TYPE_DRAMA_SERIAL, TYPE_DRAMA, TYPE_MOVIE_SERIAL, TYPE_MOVIE})
    public @interface WorkTypeDef {

    }
}
