/*
 * Serializable wrapper holding one list of ClubRecommend entries under recommend_list, which may
 * be null until it is set.
 */
package com.evneren.gugu.modules.conference.model;

import java.io.Serializable;
import java.util.List;

public class ClubRecommendList implements Serializable{

    private List<ClubRecommend> recommend_list;

    public List<ClubRecommend> getRecommend_list() {
        return recommend_list;
    }

    public void setRecommend_list(List<ClubRecommend> recommend_list) {
        this.recommend_list = recommend_list;
    }
}
