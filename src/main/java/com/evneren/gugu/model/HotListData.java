/*
 * Holds one list of RankInfo entries, exposed as getRankInfos and setRankInfos over the field
 * rank.
 */
package com.evneren.gugu.model;

import java.io.Serializable;
import java.util.List;

public class HotListData implements Serializable {
    private static final long serialVersionUID = 1L;
    private List<RankInfo> rank;
    
    public List<RankInfo> getRankInfos() {
        return rank;
    }
    
    public void setRankInfos(List<RankInfo> ranks) {
        this.rank = ranks;
    }
}
