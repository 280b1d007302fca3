/*
 * Action of JSON type music that holds its track as MovieMusicData under the res key. SoundAction
 * uses the same payload type but is categorized as Sound.
 */
package com.evneren.gugu.module.movie.data.action;

import com.google.gson.annotations.SerializedName;
import com.evneren.gugu.module.movie.data.MovieMusicData;

public class MusicAction extends BaseAction {
    private static final long serialVersionUID = -1576570901255645435L;
    public static final String JSON_ACTION_NAME = "music";
    @SerializedName("res")
    public MovieMusicData res;

    public MusicAction() {
        super(JSON_ACTION_NAME);
    }
}
