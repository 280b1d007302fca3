/*
 * Bundles a movie cover's JSON data with a style detail, an optional tag and a works type, and is
 * Serializable so the whole bundle can be passed along as one value.
 */
package com.evneren.gugu.module.movie.data;

import android.support.annotation.Nullable;

import com.evneren.gugu.data.model.movie.MovieStyleDetail;
import com.evneren.gugu.data.model.works.WorksType;

import java.io.Serializable;

public class EditMovieCoverData implements Serializable {

    private static final long serialVersionUID = -1876510179039533653L;

    public String tag;
    public MovieCoverJson movieCoverJson;
    public MovieStyleDetail movieStyleDetail;
    /**
     * Defaults to MovieSingle and neither constructor changes it, so callers set it afterwards
     * when needed. The two-argument constructor leaves tag null.
     */
    public WorksType worksType = WorksType.MovieSingle;

    public EditMovieCoverData(MovieCoverJson movieCoverJson, MovieStyleDetail movieStyleDetail) {
        this.movieCoverJson = movieCoverJson;
        this.movieStyleDetail = movieStyleDetail;
    }

    public EditMovieCoverData(@Nullable String tag, MovieCoverJson movieCoverJson, MovieStyleDetail movieStyleDetail) {
        this.tag = tag;
        this.movieCoverJson = movieCoverJson;
        this.movieStyleDetail = movieStyleDetail;
    }
}
