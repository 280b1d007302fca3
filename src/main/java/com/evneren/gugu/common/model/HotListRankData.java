/*
 * Holds a list of SlideInfo entries and a list of RankInfo entries together in one serializable
 * bean.
 */
package com.evneren.gugu.common.model;

import java.io.Serializable;
import java.util.List;

/**
 * 排行榜Ｄａｔａ
 */
public class HotListRankData implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The field names slide and rank differ from the accessor names SlideInfos and RankInfos, so
     * field-based mapping uses slide and rank.
     */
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
