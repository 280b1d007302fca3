/*
 * Action of JSON type video that wraps its clip as MovieVideoData under the res key; ActionType
 * categorizes it as Video.
 */
package com.evneren.gugu.module.movie.data.action;

import com.google.gson.annotations.SerializedName;
import com.evneren.gugu.module.movie.data.MovieVideoData;

public class VideoAction extends BaseAction {
    private static final long serialVersionUID = 6946561643374133070L;
    public static final String JSON_ACTION_NAME = "video";
    @SerializedName("res")
    public MovieVideoData res;

    public VideoAction() {
        super(JSON_ACTION_NAME);
    }
}
