package com.evneren.gugu.common.model.reward;

import com.evneren.gugu.data.model.works.SerialsWorks;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The works a user can offer a reward on: serials first, then single works.
 */
public class AllWorks {
    @SerializedName("serials_works")
    public List<SerialsWorks> serialsWorks;
    @SerializedName("single_works")
    public List<SingleWorks> singleWorks;

    public List<SerialsWorks> getSerialsWorks() {
        return serialsWorks;
    }

    public List<SingleWorks> getSingleWorks() {
        return singleWorks;
    }
}
