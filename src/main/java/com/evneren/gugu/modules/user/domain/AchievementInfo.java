/*
 * Serializable holder for one medal of another user's medal list: a name and an image, each with a
 * getter and a setter.
 */
package com.evneren.gugu.modules.user.domain;

import java.io.Serializable;

/**
 * One medal in another user's medal list.
 */
public class AchievementInfo implements Serializable {

    // 勋章名
    private String name;
    // 勋章图
    private String image;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
