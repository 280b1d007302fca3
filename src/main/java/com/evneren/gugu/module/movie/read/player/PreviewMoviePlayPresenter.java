/*
 * Implements the player presenter for preview mode, where every piece of data comes from a
 * PreviewMovieModel. onCreate looks up the MoviePresenter through MovieUtil and takes its model.
 * If either is missing, onCreate shows an error toast and leaves the screen, and previewMovieModel
 * stays null. onReady, which comes after onCreate, always switches the view into preview mode.
 * With a model, onReady also starts the last music looping, hands scenes and style to the view,
 * and hides the pull-up, share, auto-play and subscribe UI. Review and review-to-action are the
 * only navigation offered; most other hooks are empty.
 */
package com.evneren.gugu.module.movie.read.player;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.evneren.gugu.R;
import com.evneren.gugu.module.movie.MoviePresenter;
import com.evneren.gugu.module.movie.data.action.BaseAction;
import com.evneren.gugu.module.movie.data.scene.BaseScene;
import com.evneren.gugu.module.movie.read.PreviewMovieModel;
import com.evneren.gugu.module.movie.utils.MovieUtil;
import com.evneren.lib.core.common.ToastUtils;

import java.util.List;

public class PreviewMoviePlayPresenter extends MoviePlayPresenter {
    /**
     * Null until onCreate finds a model; it stays null if the lookup fails, and the null checks
     * below rely on that.
     */
    private PreviewMovieModel previewMovieModel;

    public PreviewMoviePlayPresenter(@NonNull MoviePlayView view) {
        super(view);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, @Nullable Bundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
        // The model is owned by the MoviePresenter component found for this view, not created
        // here.
        MoviePresenter movieComponent = MovieUtil.getMoviePresenter(getView());
        if (movieComponent == null || movieComponent.getPreviewMovieModel() == null) {
            ToastUtils.show(R.string.gugu_data_init_error);
            MovieUtil.goBack(getView());
        } else {
            previewMovieModel = movieComponent.getPreviewMovieModel();
        }
    }

    /**
     * Only delegates; the preview keeps no extra state to save.
     */
    @Override
    public void onSaveState(@NonNull Bundle outState) {
        super.onSaveState(outState);
    }

    @Override
    public void onReady(@Nullable Bundle viewState) {
        super.onReady(viewState);
        // Runs even when the model is missing, so the screen is in preview mode before leaving.
        getView().showPreviewMode();
        if (previewMovieModel != null) {
            // All four checks must pass before music plays; for example, a last music action with
            // a non-null res but an empty musicUrl plays nothing.
            if (previewMovieModel.getLastMusicAction() != null
                    && !TextUtils.isEmpty(previewMovieModel.getLastMusicAction().actionId)
                    && previewMovieModel.getLastMusicAction().res != null
                    && !TextUtils.isEmpty(previewMovieModel.getLastMusicAction().res.musicUrl)) {
                MovieUtil.playMusicLooping(getView().getHostActivity(), previewMovieModel.getLastMusicAction().res);
            }
            getView().setScenesAndStyle(previewMovieModel.getScenes(), previewMovieModel.getMovieStyleDetail());
            getView().showPullupView(false);
            getView().setShareVisibility(false);
            getView().setAutoPlayBtnVisibility(false);
            getView().showSubscribeView(false, false);
        }
    }

    /**
     * Sums action counts over all scenes and skips scenes whose action list is null. For example,
     * scenes with 3, null and 2 actions give 5. Without a model or with no scenes the result is 0.
     */
    @Override
    int actionSize() {
        int size = 0;
        if (previewMovieModel != null) {
            if (previewMovieModel.getScenes() != null && previewMovieModel.getScenes().size() > 0) {
                for (BaseScene scene : previewMovieModel.getScenes()) {
                    if (scene.actions != null) {
                        size += scene.actions.size();
                    }
                }
            }
        }
        return size;
    }

    /**
     * Intentionally empty: preview does not react to stepping between actions.
     */
    @Override
    void onNextAction(String id) { }

    @Override
    void goBack() {
        MovieUtil.goBack(getView());
    }

    /**
     * Does nothing without a model; otherwise it shows the actions the view already holds, styled
     * with the model's style detail.
     */
    @Override
    void review() {
        List<BaseAction> actionList;
        if (previewMovieModel != null) {
            actionList = getView().getPreviousActions();
            getView().showPreviousSynopsis(actionList, previewMovieModel.getMovieStyleDetail());
        }
    }

    /**
     * Finds the first scene containing an action whose actionId equals the given id and records
     * both positions. For example, an id matching the second action of the third scene gives
     * sceneIndex 2 and actionIndex 1. The jump only happens when both indexes are found.
     */
    @Override
    void reviewToAction(String actionId) {
        int sceneIndex = -1;
        int actionIndex = -1;
        List<BaseScene> scenes = previewMovieModel.getScenes();

        if (scenes != null && scenes.size() > 0) {
            for (BaseScene scene : scenes) {
                // Once an action has been found (actionIndex set), the remaining scenes are
                // skipped.
                if (scene.actions == null || actionIndex != -1) {
                    continue;
                }
                for (BaseAction action : scene.actions) {
                    if (TextUtils.equals(actionId, action.actionId)) {
                        // indexOf returns the first element equal to this action, which is the
                        // current position when the list holds each action object once.
                        actionIndex = scene.actions.indexOf(action);
                        // With a single scene the index is simply 0, so indexOf is skipped.
                        if (scenes.size() > 1) {
                            sceneIndex = scenes.indexOf(scene);
                        } else {
                            sceneIndex = 0;
                        }
                        break;
                    }
                }
                // Leaves the scene loop as soon as the inner loop has recorded a match.
                if (sceneIndex != -1) {
                    break;
                }
            }
        }

        // An unknown id, or an empty scene list, leaves both indexes at -1 and the view is not
        // moved.
        if (sceneIndex != -1 && actionIndex != -1) {
            getView().jumpTotReadProgress(previewMovieModel.getScenes(),
                    sceneIndex,
                    actionIndex,
                    previewMovieModel.getLastMusicAction() == null ? null : previewMovieModel.getLastMusicAction().res);
        }
    }

    /**
     * Chat-in and chat-out are treated alike in preview: review stays available and sharing stays
     * hidden.
     */
    @Override
    void showChatIn() {
        getView().setReviewVisibility(true);
        getView().setShareVisibility(false);
    }

    @Override
    void showChatOut() {
        getView().setReviewVisibility(true);
        getView().setShareVisibility(false);
    }

    /**
     * The remaining hooks are empty because preview has no completion, auto-play, comment paging
     * or gesture handling.
     */
    @Override
    void onReadAllScenes() { }

    @Override
    void playDoneShowAuto() { }

    @Override
    void getCommentNextData(String next) { }

    @Override
    void onGestureDown() { }

    @Override
    void onGestureUp() {}
}
