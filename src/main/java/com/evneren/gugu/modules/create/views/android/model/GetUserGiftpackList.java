/*
 * Holds one gift pack of the user by its id and title image. It also carries a select flag that
 * the screen sets.
 */
package com.evneren.gugu.modules.create.views.android.model;

import java.io.Serializable;

/**
 * One gift pack of the user.
 */
public class GetUserGiftpackList implements Serializable {

    // 礼包id
    private String giftpack_id;
    private String title_image;
    // 当前选中, not part of the response
    private boolean select;

    public String getGiftpack_id() {
        return giftpack_id;
    }

    public void setGiftpack_id(String giftpack_id) {
        this.giftpack_id = giftpack_id;
    }

    public String getTitle_image() {
        return title_image;
    }

    public void setTitle_image(String title_image) {
        this.title_image = title_image;
    }

    /**
     * This is view state. It starts false and changes only through setSelect, so a newly parsed
     * list has nothing selected.
     */
    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
