package com.evneren.gugu.data.model.starstore;

import com.google.gson.annotations.SerializedName;

public class UserStarInfoEntity {
    @SerializedName("star_num")
    public boolean starNum;
    @SerializedName("total_star_num")
    public int totalStarNum;

    public boolean getStarNum() {
        return starNum;
    }

    public int getTotalStarNum() {
        return totalStarNum;
    }

    public void setStarNum(boolean starNum) {
        this.starNum = starNum;
    }
}
