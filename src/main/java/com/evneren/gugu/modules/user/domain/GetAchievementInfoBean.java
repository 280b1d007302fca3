/*
 * Bundles a user profile object with honor and medal counts and the medal list, as a Serializable
 * holder with plain accessors. medal_num is stored separately from medal_list, and nothing here
 * keeps the count equal to the list size.
 */
package com.evneren.gugu.modules.user.domain;

import com.evneren.gugu.modules.club.model.MagazineFollowListData;

import java.io.Serializable;
import java.util.List;

public class GetAchievementInfoBean  implements Serializable {
    /**
     * The explicit id keeps instances serialized earlier loadable after compatible field changes;
     * changing it rejects those streams.
     */
    private static final long serialVersionUID = 5642417679887163470L;

    private MagazineFollowListData user_info;
    private int honor_num;
    private int medal_num;
    private List<AchievementInfo> medal_list;

    public MagazineFollowListData getUser_info() {
        return user_info;
    }

    public void setUser_info(MagazineFollowListData user_info) {
        this.user_info = user_info;
    }

    public int getHonor_num() {
        return honor_num;
    }

    public void setHonor_num(int honor_num) {
        this.honor_num = honor_num;
    }

    public int getMedal_num() {
        return medal_num;
    }

    public void setMedal_num(int medal_num) {
        this.medal_num = medal_num;
    }

    public List<AchievementInfo> getMedal_list() {
        return medal_list;
    }

    public void setMedal_list(List<AchievementInfo> medal_list) {
        this.medal_list = medal_list;
    }
}
