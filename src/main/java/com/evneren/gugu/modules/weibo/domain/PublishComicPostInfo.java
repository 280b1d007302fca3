/*
 * Mutable holder for what a new post carries: its owner and owner type, post type, title, content,
 * a share object and an image. Each setter stores its value with no checks. Fields never set stay
 * null for the strings and the image, and 0 for the ints.
 */
package com.evneren.gugu.modules.weibo.domain;

import com.evneren.gugu.common.model.ImageBean;

import java.io.Serializable;

public class PublishComicPostInfo implements Serializable {
    private String ownerId;
    private int type;
    private int ownerType;
    private String title;
    private String content;
    /**
     * Kept as a raw String; this class never parses it.
     */
    private String shareObj;
    /**
     * Java serialization of this object needs ImageBean to be Serializable whenever this field is
     * non-null.
     */
    private ImageBean imageBean;

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getOwnerType() {
        return ownerType;
    }

    public void setOwnerType(int ownerType) {
        this.ownerType = ownerType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getShareObj() {
        return shareObj;
    }

    public void setShareObj(String shareObj) {
        this.shareObj = shareObj;
    }

    public ImageBean getImageBean() {
        return imageBean;
    }

    public void setImageBean(ImageBean imageBean) {
        this.imageBean = imageBean;
    }
}
