/*
 * Defines the contract between a movie-reading player screen and its presenter. MoviePlayPresenter
 * is an MVP presenter bound to a MoviePlayView. Subclasses must implement the abstract hooks for
 * action counting, stepping, review, chat-in/out, gestures and end-of-play. The go*, popupComment,
 * postComment and replyComment hooks default to empty bodies, so a subclass overrides only the
 * ones it supports. The presenter drives the screen only through MoviePlayView: the view receives
 * scenes, counts, comments and visibility changes. It also supplies Rx transformers that tie
 * streams to its lifecycle or a loading state, plus the host activity for work that needs a real
 * FragmentActivity.
 */
package com.evneren.gugu.module.movie.read.player;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.evneren.gugu.common.interfaces.IDialogManager;
import com.evneren.gugu.common.widget.dialog.CommentInputDialog;
import com.evneren.gugu.common.widget.dialog.ReplayInputDialog;
import com.evneren.gugu.data.model.comment.CommentData;
import com.evneren.gugu.data.model.comment.CommentDataWrapper;
import com.evneren.gugu.data.model.movie.Movie;
import com.evneren.gugu.data.model.movie.MovieStyleDetail;
import com.evneren.gugu.module.movie.data.MovieMusicData;
import com.evneren.gugu.module.movie.data.action.BaseAction;
import com.evneren.gugu.module.movie.data.scene.BaseScene;
import com.evneren.lib.app.mvp.MvpPresenter;
import com.evneren.lib.app.mvp.MvpView;
import com.trello.rxlifecycle2.LifecycleTransformer;

import io.reactivex.ObservableTransformer;

import java.util.List;

/**
 * Typed on its own nested view interface, so getView() in subclasses returns a MoviePlayView
 * without casting.
 */
public abstract class MoviePlayPresenter extends MvpPresenter<MoviePlayPresenter.MoviePlayView> {

    /**
     * The view is handed to MvpPresenter, which stores it for getView().
     */
    public MoviePlayPresenter(@NonNull MoviePlayView view) {
        super(view);
    }

    // 获取 action 的总个数
    abstract int actionSize();

    /**
     * Receives an opaque "next" string; the preview subclass implements it as an empty body.
     */
    abstract void getCommentNextData(String next);

    // 从上个 Action 到下个 Action
    abstract void onNextAction(String id);

    // review 回看
    abstract void review();

    // 从某个 action 回看
    abstract void reviewToAction(String actionId);

    // 阅读完成
    abstract void onReadAllScenes();

    // 点击以退出
    abstract void goBack();

    // 阅读下个话
    void goReadNext() {}

    /**
     * PreviewMoviePlayPresenter gives showChatIn and showChatOut identical bodies: the review
     * button is shown and sharing is hidden.
     */
    abstract void showChatIn();

    abstract void showChatOut();

    // 打开评论弹窗
    void popupComment() {}

    // 手势触碰事件
    abstract void onGestureDown();

    /**
     * Counterpart of onGestureDown; a subclass can use the pair to bracket a touch.
     */
    abstract void onGestureUp();

    /**
     * isShowPreview is passed through to the subclass; the base body ignores it.
     */
    void goSubscribe(boolean isShowPreview) {}

    void goFollowUser() {}

    void goComment() {  }

    void goLike() {  }

    void goAward() {  }

    void goUserHome() {  }

    void goShare() {  }

    /**
     * Abstract; the preview subclass leaves it empty.
     */
    abstract void playDoneShowAuto();

    // 发表评论
    void postComment(CommentInputDialog dialog, @Nullable String originId, @Nullable String replyId, String msg) {  }

    /**
     * Unlike postComment, both the reply target and the message are non-null here.
     */
    void replyComment(ReplayInputDialog dialog, @NonNull String replyId, @NonNull String msg) {  }

    /**
     * Extends IDialogManager as well as MvpView, so the presenter can manage dialogs through the
     * same view reference.
     */
    interface MoviePlayView extends MvpView, IDialogManager {

        void setShareBtn(String text);

        void bindBottomInfo(@NonNull Movie movie, boolean isLike, boolean isReward);

        void setHasFollowAuthor(boolean isFollowAuthor);

        void setHasSubscribe(boolean isSubscribe);

        void setReviewBtn(String text);

        void setAutoPlayBtn(String text);

        void setStopAutoBtn(String text);

        void showSubscribeView(boolean isSuccess, boolean isPlaying);

        void setShareVisibility(boolean isVisible);

        void setReviewVisibility(boolean isVisible);

        void setAutoPlayBtnVisibility(boolean isVisible);

        void setScenesAndStyle(List<BaseScene> scenes, MovieStyleDetail movieStyleDetail);

        void showBottomBar();

        void hideBottomBar();

        void setRewardCount(int rewardCount);

        void setLikeCount(int likeCount);

        void setHasLike(boolean isLike);

        void setCommentCount(int commentCount);

        void setDiscussBtn(@Nullable String text);

        void setAutoPlay();

        void showPullupView(boolean play);

        void showStartReadGuide();

        void hidePreviewMode();

        void showPreviewMode();

        void showActionBottomBar(boolean isNext);

        void showPreviousSynopsis(List<BaseAction> actionList, MovieStyleDetail movieStyleDetail);

        /**
         * Takes the music data to resume with; the preview presenter passes null when there is no
         * last music action.
         */
        void jumpTotReadProgress(List<BaseScene> scenes, int sceneIndex, int actionIndex, MovieMusicData movieMusicData);

        /**
         * Differs from jumpTotReadProgress in taking the style detail instead of music data.
         */
        void jumpToLastReadProgress(final List<BaseScene> scenes, final MovieStyleDetail movieStyleDetail,
            int sceneIndex, int actionIndex);

        void appendCommentData(CommentData commentData);

        void setCommentData(CommentDataWrapper commentDataWrapper, boolean isEmojiGuide);

        void setCommentNextData(CommentDataWrapper commentDataWrapper);

        /**
         * PreviewMoviePlayPresenter.review passes this list unchanged to showPreviousSynopsis, so
         * the view decides which actions count as already read.
         */
        List<BaseAction> getPreviousActions();

        void showFollowUserGuide(Movie movie);

        void showSubscribeSuccessAnim();

        void showPopupCommentDialog();

        /**
         * Lets the presenter query bottom-bar state instead of tracking it separately.
         */
        boolean isShowBottomBar();

        <T> ObservableTransformer<T, T> bindLoadingAndLife(@Nullable String message, boolean cancelable);

        <T> LifecycleTransformer<T> bindToLifecycle();

        /**
         * Needed where a FragmentActivity is required; the preview presenter uses it to start
         * looping music.
         */
        FragmentActivity getHostActivity();
    }

}
