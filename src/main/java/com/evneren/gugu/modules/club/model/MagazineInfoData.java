/*
 * Serializable data for a magazine as its editor sees it: cover, title, description, id, follower
 * and instalment counts, and the featured application status with its shown text. apply_status is
 * the only field with a setter, and getMagazineCopy builds a separate ComicClubMagazine from part
 * of these fields.
 */
package com.evneren.gugu.modules.club.model;

import java.io.Serializable;

public class MagazineInfoData implements Serializable {
    private String title_image;
    /**
     * MagazineHeadView.setEditContributeState marks the state selected when this is 1.
     */
    private int apply_status;
    private String apply_scale;
    private String title;
    private String desc;
    private int subscribe_num;
    private String magazine_id;
    private int instalments_num;

    public String getTitle_image() {
        return title_image;
    }

    public int getApply_status() {
        return apply_status;
    }

    public void setApply_status(int apply_status) {
        this.apply_status = apply_status;
    }

    public String getApply_scale() {
        return apply_scale;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public int getSubscribe_num() {
        return subscribe_num;
    }

    public String getMagazine_id() {
        return magazine_id;
    }

    public int getInstalments_num() {
        return instalments_num;
    }

    /**
     * The magazine's own fields as a ComicClubMagazine, as the magazine editor takes them.
     */
    public ComicClubMagazine getMagazineCopy() {
        // Only the id, cover, title and description are copied; the application and count fields
        // stay behind, and later field changes on either object do not reach the other.
        ComicClubMagazine magazine = new ComicClubMagazine();
        magazine.setMagazine_id(magazine_id);
        magazine.setTitle_image(title_image);
        magazine.setTitle(title);
        magazine.setDesc(desc);
        return magazine;
    }
}
