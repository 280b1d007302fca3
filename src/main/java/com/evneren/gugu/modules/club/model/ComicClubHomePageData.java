/*
 * Wraps a ClubHomePageData as the data of a BaseModel subclass and defines three rank-trend codes;
 * toString appends the payload after the superclass text.
 */
package com.evneren.gugu.modules.club.model;

import com.evneren.gugu.common.model.BaseModel;

public class ComicClubHomePageData extends BaseModel {
    // 排名上升
    public static final int STATE_RANK_UP = 1;
    // 排名游走
    public static final int STATE_RANK_VECTOR = 2;
    // 排名下降
    public static final int STATE_RANK_DOWN = 3;

    private ClubHomePageData data;

    public ClubHomePageData getData() {
        return data;
    }

    public void setData(ClubHomePageData data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return super.toString() + "ComicClubHomePageData{" +
                "data=" + data +
                '}';
    }
}
