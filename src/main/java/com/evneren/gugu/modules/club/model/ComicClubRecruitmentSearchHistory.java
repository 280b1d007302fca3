/*
 * One saved recruitment search: the key text and the time it was searched.
 */
package com.evneren.gugu.modules.club.model;

import java.util.Date;
import java.io.Serializable;

public class ComicClubRecruitmentSearchHistory implements Serializable {
    private String searchKey;
    private Date searchTime;

    public String getSearchKey() {
        return searchKey;
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    public void setSearchTime(Date searchTime) {
        // The Date reference passed in is stored as is, so later changes to that object show here.
        this.searchTime = searchTime;
    }
}
