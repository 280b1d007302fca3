/*
 * Holds a movie style and the scenes to preview as one Serializable value, so it can travel in a
 * fragment argument Bundle. It is built either from a whole scene list or from a single scene plus
 * the last music action, and the publish-preview flag can be changed after construction.
 */
package com.evneren.gugu.module.movie.read;

import com.evneren.gugu.data.model.movie.MovieStyleDetail;
import com.evneren.gugu.module.movie.data.action.MusicAction;
import com.evneren.gugu.module.movie.data.scene.BaseScene;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PreviewMovieModel implements Serializable {
    private static final long serialVersionUID = -1714861086184849611L;

    private MovieStyleDetail           movieStyleDetail;
    private List<BaseScene>            scenes;
    /**
     * Only the single-scene constructor sets this; it stays null when the list constructor is
     * used.
     */
    private MusicAction                lastMusicAction;
    private boolean                    publishPreview;

    public PreviewMovieModel(MovieStyleDetail movieStyleDetail, List<BaseScene> scenes) {
        this.movieStyleDetail = movieStyleDetail;
        // The caller's list is stored as given, so later changes to that list show through
        // getScenes.
        this.scenes = scenes;
    }

    public PreviewMovieModel(MovieStyleDetail movieStyleDetail, BaseScene scene, MusicAction lastMusicAction) {
        this.movieStyleDetail = movieStyleDetail;
        // Builds its own one-element mutable list, so even a null scene yields a list of size one.
        scenes = new ArrayList<>();
        scenes.add(scene);
        this.lastMusicAction = lastMusicAction;
    }

    public MovieStyleDetail getMovieStyleDetail() {
        return movieStyleDetail;
    }

    public List<BaseScene> getScenes() {
        return scenes;
    }

    public MusicAction getLastMusicAction() {
        return lastMusicAction;
    }

    public boolean isPublishPreview() {
        return publishPreview;
    }

    public void setPublishPreview(boolean publishPreview) {
        this.publishPreview = publishPreview;
    }
}
