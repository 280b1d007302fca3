/*
 * Gson model of a plan comic's context: its club, whether the user follows it, its work id and the
 * ids of the previous and next comics. Every field has a getter and none has a setter.
 */
package com.evneren.gugu.data.model.plan;

import com.google.gson.annotations.SerializedName;

public class PlanComicInfo {
    @SerializedName("club_id")
    public int club_id;
    @SerializedName("club_image")
    public String club_image;
    @SerializedName("club_logo_frame")
    public int club_logo_frame;
    @SerializedName("club_name")
    public String club_name;
    /**
     * has_follow is an int flag, not a boolean, so the JSON must carry a number here.
     */
    @SerializedName("has_follow")
    public int has_follow;
    /**
     * The neighbouring comic ids are strings. A missing key yields null, which callers can test
     * before moving to the previous or next comic.
     */
    @SerializedName("next_comic_id")
    public String next_comic_id;
    @SerializedName("prev_comic_id")
    public String prev_comic_id;
    @SerializedName("work_id")
    public int work_id;

    public int getClub_id() {
        return club_id;
    }

    public String getClub_image() {
        return club_image;
    }

    public int getClub_logo_frame() {
        return club_logo_frame;
    }

    public String getClub_name() {
        return club_name;
    }

    public int getHas_follow() {
        return has_follow;
    }

    public String getNext_comic_id() {
        return next_comic_id;
    }

    public String getPrev_comic_id() {
        return prev_comic_id;
    }

    public int getWork_id() {
        return work_id;
    }
}
