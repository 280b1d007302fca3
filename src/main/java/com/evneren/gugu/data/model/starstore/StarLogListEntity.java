/*
 * Wraps the star_logs array of StarLogEntity rows. The getter returns the field itself, which is
 * null when the key is absent.
 */
package com.evneren.gugu.data.model.starstore;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class StarLogListEntity {
    @SerializedName("star_logs")
    public List<StarLogEntity> starLogs;

    public List<StarLogEntity> getStarLogs() {
        return starLogs;
    }
}
