/*
 * Holds one page of RankInfo entries in a serializable bean.
 */
package com.evneren.gugu.common.model;

import java.io.Serializable;
import java.util.List;

/**
 * 最新精选分页数据
 */
public class HotListData implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<RankInfo> rank;

    /**
     * The field is named rank, while the accessors use RankInfos, so field-based mapping sees
     * rank.
     */
    public List<RankInfo> getRankInfos() {
        return rank;
    }

    public void setRankInfos(List<RankInfo> ranks) {
        this.rank = ranks;
    }
}
