/*
 * Action of JSON type sound that holds a MovieMusicData payload under res. It has the same shape
 * as MusicAction but is categorized as Sound.
 */
package com.evneren.gugu.module.movie.data.action;

import com.google.gson.annotations.SerializedName;
import com.evneren.gugu.module.movie.data.MovieMusicData;

public class SoundAction extends BaseAction {
    private static final long serialVersionUID = -2784380392980850443L;
    public static final String JSON_ACTION_NAME = "sound";
    @SerializedName("res")
    public MovieMusicData res;

    public SoundAction() {
        super(JSON_ACTION_NAME);
    }
}
