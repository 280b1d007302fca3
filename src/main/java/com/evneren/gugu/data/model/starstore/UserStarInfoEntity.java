/*
 * The user's current and total star counts, both held as ints.
 */
package com.evneren.gugu.data.model.starstore;

import com.google.gson.annotations.SerializedName;

public class UserStarInfoEntity {
    @SerializedName("star_num")
    public int starNum;
    @SerializedName("total_star_num")
    public int totalStarNum;

    public int getStarNum() {
        return starNum;
    }

    public int getTotalStarNum() {
        return totalStarNum;
    }

    /**
     * Only the current count has a setter, so it can be changed in place while the total stays as
     * parsed.
     */
    public void setStarNum(int starNum) {
        this.starNum = starNum;
    }
}
