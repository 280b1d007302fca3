/*
 * Shows a cover from data passed in directly, with no loading, and puts the view in preview mode.
 * onCreate takes the cover JSON, style detail and an optional preview model from the start bundle,
 * or otherwise from saved state, and onSaveState writes back whichever of them are non-null.
 * onNext goes on to a publish preview when a preview model exists and leaves the screen when it
 * does not.
 */
package com.evneren.gugu.module.movie.read.cover;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evneren.gugu.R;
import com.evneren.gugu.data.model.movie.MovieStyleDetail;
import com.evneren.gugu.module.movie.MoviePresenter;
import com.evneren.gugu.module.movie.data.MovieCoverJson;
import com.evneren.gugu.module.movie.read.PreviewMovieModel;
import com.evneren.gugu.module.movie.utils.MovieUtil;
import com.evneren.lib.core.common.ToastUtils;

public class PreviewMovieCoverPresenter extends MovieCoverPresenter {
    private MovieCoverJson movieCoverJson;
    private MovieStyleDetail movieStyleDetail;
    private PreviewMovieModel previewMovieModel;

    public PreviewMovieCoverPresenter(@NonNull CoverPreviewView view) {
        super(view);
    }

    @Override
    public void onCreate(@Nullable Bundle cycleSavedState, @Nullable Bundle startBundle) {
        super.onCreate(cycleSavedState, startBundle);
        if (startBundle != null) {
            movieCoverJson = (MovieCoverJson) startBundle.getSerializable("extra_data");
            movieStyleDetail = (MovieStyleDetail) startBundle.getSerializable("extra_sub_data");
            // The preview model is optional; when it is absent, onNext just goes back.
            if (startBundle.getSerializable("extra_model") != null) {
                previewMovieModel = (PreviewMovieModel) startBundle.getSerializable("extra_model");
            }
        } else if (cycleSavedState != null) {
            movieCoverJson = (MovieCoverJson) cycleSavedState.getSerializable("extra_data");
            movieStyleDetail = (MovieStyleDetail) cycleSavedState.getSerializable("extra_sub_data");
            if (cycleSavedState.getSerializable("extra_model") != null) {
                previewMovieModel = (PreviewMovieModel) cycleSavedState.getSerializable("extra_model");
            }
        } else {
            ToastUtils.show(R.string.gugu_data_init_error);
            MovieUtil.goBack(getView());
        }
    }

    @Override
    public void onReady(@Nullable Bundle readyState) {
        super.onReady(readyState);
        // Always uses display type 1 and turns preview mode on, as no read state is loaded here.
        getView().showCover(movieCoverJson, movieStyleDetail, 1);
        getView().showPreviewMode(true);
    }

    @Override
    public void onSaveState(@NonNull Bundle saveState) {
        super.onSaveState(saveState);
        if (movieCoverJson != null) {
            saveState.putSerializable("extra_data", movieCoverJson);
        }
        if (movieStyleDetail != null) {
            saveState.putSerializable("extra_sub_data", movieStyleDetail);
        }
        if (previewMovieModel != null) {
            saveState.putSerializable("extra_model", previewMovieModel);
        }
    }

    @Override
    public void onBack() {
        MovieUtil.goBack(getView());
    }

    @Override
    public void onNext() {
        if (previewMovieModel != null) {
            MoviePresenter moviePresenter = MovieUtil.getMoviePresenter(getView());
            if (null == moviePresenter || getView().isCoverLoading()) {
                return;
            }
            // Marks the model as a publish preview before passing it to the parent presenter; the
            // call is skipped while the cover loader is showing.
            previewMovieModel.setPublishPreview(true);
            moviePresenter.previewMovieSingle2(previewMovieModel);
        } else {
            MovieUtil.goBack(getView());
        }
    }
}
