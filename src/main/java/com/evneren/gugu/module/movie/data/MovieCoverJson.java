/*
 * Maps a movie cover's music, effect name, effect list and image string to JSON through Gson's
 * field annotations.
 */
package com.evneren.gugu.module.movie.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class MovieCoverJson implements Serializable {

    private static final long serialVersionUID = -6094990976366988245L;

    @SerializedName("music")
    public MovieMusicData music;
    /**
     * Reading accepts either effect_name or effectName, while writing always uses effect_name.
     */
    @SerializedName(value = "effect_name", alternate = {"effectName"})
    public String effectName;
    @SerializedName("effect")
    public List<MovieFlashEntity> effect;
    @SerializedName("img")
    public String img;
}
