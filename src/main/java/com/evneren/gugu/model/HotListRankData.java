/*
 * Holds the same rank list as HotListData plus a slide list. The accessors are named ...Infos,
 * while the fields are slide and rank.
 */
package com.evneren.gugu.model;

import java.io.Serializable;
import java.util.List;

public class HotListRankData implements Serializable{
    private static final long serialVersionUID = 1L;
    private List<SlideInfo> slide;
    private List<RankInfo> rank;

    public List<SlideInfo> getSlideInfos() {
        return slide;
    }
    
    public void setSlideInfos(List<SlideInfo> slideInfos) {
        this.slide = slideInfos;
    }
    
    public List<RankInfo> getRankInfos() {
        return rank;
    }
    
    public void setRankInfos(List<RankInfo> ranks) {
        this.rank = ranks;
    }
}
