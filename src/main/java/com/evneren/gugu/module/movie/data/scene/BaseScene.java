package com.evneren.gugu.module.movie.data.scene;

import com.evneren.gugu.module.movie.data.action.BaseAction;
import com.evneren.gugu.module.movie.data.action.MusicAction;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * One scene of a movie: its type tag, its place in the movie and its actions in play order.
 */
public abstract class BaseScene implements Serializable {
    private static final long serialVersionUID = 3161565047950451437L;

    @SerializedName("type")
    public String type;
    /**
     * The scene's place in the movie; -1 until the editor adds a new scene to it.
     */
    @SerializedName("order")
    public int order = -1;
    @SerializedName("actions")
    public List<BaseAction> actions;

    /**
     * Editor state only: the scene was just created in this session.
     */
    public transient boolean isFirstCreate;
    /**
     * Editor state only: the music still playing at the end of this scene.
     */
    public transient MusicAction lastMusicAction;

    /**
     * A deep copy of this scene.
     */
    public BaseScene duplicate() {
        return BaseAction.cloneTo(this);
    }
}
