/*
 * Wraps one ComicClubMember as the data of a BaseModel subclass; toString appends it after the
 * superclass text under the label ComicClubMemberData.
 */
package com.evneren.gugu.modules.club.model;

import com.evneren.gugu.common.model.BaseModel;

public class ComicClubMemberInfoData extends BaseModel {

    private ComicClubMember data;

    public ComicClubMember getData() {
        return data;
    }

    public void setData(ComicClubMember data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return super.toString() + "ComicClubMemberData{" +
                "data=" + data +
                '}';
    }
}
