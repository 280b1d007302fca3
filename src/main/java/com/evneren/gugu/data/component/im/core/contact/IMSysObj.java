/*
 * Holds a system IM object that Gson fills from JSON, with each field mapped by its SerializedName
 * to an obj_ key or to im_id. It offers plain getters and setters and is Serializable.
 */
package com.evneren.gugu.data.component.im.core.contact;

import android.support.annotation.IntDef;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * IM系统对象
 */

public class IMSysObj implements Serializable {
    /**
     * These five values form the SysSubType set. That annotation has source retention, so it only
     * lets tools check int arguments and has no effect at run time; no field of this class carries
     * it.
     */
    public static final int SYS_SUB_TYPE_HELLO = 1; // 招呼
    public static final int SYS_SUB_TYPE_CHUMAN = 2; // 初闻
    public static final int SYS_SUB_TYPE_CLUB = 3; // 俱乐部
    public static final int SYS_SUB_TYPE_NOTICE = 4; // 通知
    public static final int SYS_SUB_TYPE_CALL = 5; // 召唤

    /**
     * 子消息类型：1-招呼，2-初闻，3-俱乐部，4-通知，5-召唤
     */
    @IntDef({SYS_SUB_TYPE_HELLO, SYS_SUB_TYPE_CHUMAN, SYS_SUB_TYPE_CLUB, SYS_SUB_TYPE_NOTICE, SYS_SUB_TYPE_CALL})
    @Retention(RetentionPolicy.SOURCE)
    public @interface SysSubType {}

    @SerializedName("obj_name")
    private String name; // 名称
    @SerializedName("obj_img")
    private String img; // 图标
    /**
     * Status is a plain int with no set of allowed values defined in this class.
     */
    @SerializedName("obj_status")
    private int status; // 状态
    @SerializedName("obj_bg")
    private String bgImg; // 背景图
    /**
     * Read from the im_id key.
     */
    @SerializedName("im_id")
    private String imId; // IMID

    public IMSysObj() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getBgImg() {
        return bgImg;
    }

    public void setBgImg(String bgImg) {
        this.bgImg = bgImg;
    }

    public String getImId() {
        return imId;
    }

    public void setImId(String imId) {
        this.imId = imId;
    }

}
