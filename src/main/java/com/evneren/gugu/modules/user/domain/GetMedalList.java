/*
 * Wraps the achievement_info list of GetMedalInfo entries, each of which holds Medal lists; the
 * getter returns the stored list itself.
 */
package com.evneren.gugu.modules.user.domain;

import java.io.Serializable;
import java.util.List;

public class GetMedalList implements Serializable {

    private List<GetMedalInfo> achievement_info;

    public List<GetMedalInfo> getAchievement_info() {
        return achievement_info;
    }

    public void setAchievement_info(List<GetMedalInfo> achievement_info) {
        this.achievement_info = achievement_info;
    }
}
