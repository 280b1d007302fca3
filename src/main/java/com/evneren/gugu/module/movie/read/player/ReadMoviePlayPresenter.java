/*
 * Drives the reading mode of the movie player. It reuses the ReadMovieModel already loaded by the
 * enclosing MoviePresenter, fills the view with counts, comments and scenes, and resumes at the
 * action saved in the local read history. Player callbacks store read progress and show or hide
 * the bottom bars. User actions (like, comment, reply, reward, share, subscribe, follow, next
 * episode) go through login checks and repository Rx calls bound to the lifecycle. EventBus events
 * keep follow state and comments in sync. onCreate must set readMovieModel before onReady uses it,
 * and subscribe and unSubscribe pair the EventBus registration.
 */
package com.evneren.gugu.module.movie.read.player;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.users.UserFollowUserApi;
import com.evneren.gugu.common.db.DBManage;
import com.evneren.gugu.common.model.Alerts;
import com.evneren.gugu.common.utils.ShareUtil;
import com.evneren.gugu.common.widget.dialog.CommentInputDialog;
import com.evneren.gugu.common.widget.dialog.ReplayInputDialog;
import com.evneren.gugu.common.widget.dialog.ShareAndSubscribeDialog;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.movie.Movie;
import com.evneren.gugu.data.model.user.User;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.assessment.commenttask.comment.ProCommentEvent;
import com.evneren.gugu.module.assessment.commenttask.comment.PublishCommentForTask;
import com.evneren.gugu.module.movie.MoviePresenter;
import com.evneren.gugu.module.movie.data.action.BaseAction;
import com.evneren.gugu.module.movie.data.scene.BaseScene;
import com.evneren.gugu.module.movie.read.ReadMovieModel;
import com.evneren.gugu.module.movie.serial.MovieSerialActivity;
import com.evneren.gugu.module.movie.utils.MovieUtil;
import com.evneren.gugu.module.star.SerialHomeActivity;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.comment.CommentActivity;
import com.evneren.gugu.modules.conference.event.FollowItemLikeEvent;
import com.evneren.gugu.modules.home.follower.SubscribeEvent;
import com.evneren.gugu.modules.user.dialog.GivingGiftsDialog;
import com.evneren.gugu.modules.user.domain.ReadHistory;
import com.evneren.gugu.modules.weibo.event.WeiboEvent;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Player presenter for reading one movie single. Nearly every method reads the shared
 * readMovieModel, which stays null when onCreate rejects the start data, so most entry points
 * check it first.
 */
class ReadMoviePlayPresenter extends MoviePlayPresenter {

    /**
     * Same instance the enclosing MoviePresenter holds, not a copy, so flag changes made here
     * (subscribe, follow, comment count) are seen by both.
     */
    private ReadMovieModel readMovieModel;
    /**
     * When true, goReadNext opens the series screen instead of loading the next single in place.
     */
    private boolean showOpenSerials;
    /**
     * Defaults to true both here and when the bundle lacks the key; it is passed to the bottom
     * info and comment binding.
     */
    private boolean showAuthor = true;

    private UserFollowUserApi userFollowUserApi;
    /**
     * Shared by the follow API and onFollowEvent, so a follow done on another screen updates this
     * one the same way. Writing owner.followInt keeps goFollowUser's next request in step with
     * what the view shows.
     */
    private final UserFollowUserApi.iUserFollowUserCallback followCallback = new UserFollowUserApi.iUserFollowUserCallback() {
        @Override
        public void onFollow() {
            AnalyticsUtil.trackEvent("sy77");
            getView().setHasFollowAuthor(true);
            if (readMovieModel != null) {
                Movie movie = readMovieModel.getMovie();
                if (movie != null && movie.getOwner() != null) {
                    movie.getOwner().followInt = 1;
                }
            }
        }

        @Override
        public void onUnFollow() {
            getView().setHasFollowAuthor(false);
            if (readMovieModel != null) {
                Movie movie = readMovieModel.getMovie();
                if (movie != null && movie.getOwner() != null) {
                    movie.getOwner().followInt = 0;
                }
            }
        }

        @Override
        public void onFollowUserAlerts(Alerts alerts) {

        }
    };

    /**
     * The follow API is built once per presenter from the host activity and reused for every
     * follow toggle.
     */
    ReadMoviePlayPresenter(@NonNull MoviePlayView view) {
        super(view);
        userFollowUserApi = new UserFollowUserApi(view.getHostActivity());
    }

    /**
     * Fresh launch data wins over saved state; with neither, id stays null and the check below
     * sends the user back.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, @Nullable Bundle initData) {
        super.onCreate(savedInstanceState, initData);
        String id = null;
        if (initData != null) {
            id = initData.getString("extra_id");
            showOpenSerials = initData.getBoolean("extra_show_open_serials");
            showAuthor = initData.getBoolean("extra_show_author", true);
        } else if (savedInstanceState != null){
            id = savedInstanceState.getString("extra_id");
            showOpenSerials = savedInstanceState.getBoolean("extra_show_open_serials");
            showAuthor = savedInstanceState.getBoolean("extra_show_author", true);
        }
        MoviePresenter moviePresenter = MovieUtil.getMoviePresenter(getView());
        // The id must equal the single held by MoviePresenter. For example, extra_id "A" while the
        // presenter holds single "B" leads to goBack, an error toast, and readMovieModel left
        // null.
        if (
                TextUtils.isEmpty(id)//
                || moviePresenter == null || moviePresenter.getReadMovieModel() == null//
                || moviePresenter.getReadMovieModel().getMovie() == null//
                || !id.equals(moviePresenter.getReadMovieModel().getMovie().getSingleId())
                ) {

            MovieUtil.goBack(getView());
            ToastUtils.show(R.string.gugu_data_init_error);
            return;
        }
        // Set only after the id matches, so a non-null readMovieModel implies a movie whose single
        // id is the requested one.
        readMovieModel = moviePresenter.getReadMovieModel();
    }

    /**
     * Writes nothing when no movie was bound, so a restore after a failed init finds no id and
     * leaves again through onCreate.
     */
    @Override
    public void onSaveState(@NonNull Bundle outState) {
        super.onSaveState(outState);
        if (readMovieModel != null && readMovieModel.getMovie() != null) {
            outState.putString("extra_id", readMovieModel.getMovie().getSingleId());
            outState.putBoolean("extra_show_open_serials", showOpenSerials);
            outState.putBoolean("extra_show_author", showAuthor);
        }
    }

    /**
     * Registers for EventBus only while subscribed; sticky ProCommentEvents posted earlier are
     * delivered as soon as this runs.
     */
    @Override
    public void subscribe() {
        super.subscribe();
        EventBus.getDefault().register(this);
    }

    @Override
    public void unSubscribe() {
        super.unSubscribe();
        EventBus.getDefault().unregister(this);
    }

    /**
     * A sticky event can arrive even when posted before registration. Removing it stops a second
     * registration from appending the same comment again. The count shown is the stored count plus
     * one; the model's own count is not changed here.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onProCommentEvent(ProCommentEvent event) {
        if (readMovieModel != null && readMovieModel.getMovie() != null) {
            int oldCommentNum = readMovieModel.getMovie().getCommentNum();
            getView().setCommentCount(oldCommentNum + 1);
        }
        getView().appendCommentData(event.commentData);
        EventBus.getDefault().removeStickyEvent(event);
    }

    /**
     * event.data is compared as a string to the owner's userId, so data 123 matches userId "123".
     * Events about other users are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFollowEvent(WeiboEvent event) {
        if (readMovieModel != null
            && readMovieModel.getMovie() != null
            && readMovieModel.getMovie().getOwner() != null
            && TextUtils.equals(String.valueOf(event.data), readMovieModel.getMovie().getOwner().userId)) {
            if (TextUtils.equals(event.type, "USER_FOLLOW")) {
                followCallback.onFollow();
            } else if (TextUtils.equals(event.type, "USER_UNFOLLOW")) {
                followCallback.onUnFollow();
            }
        }
    }

    /**
     * The preview, bottom bar and start guide are set up even when the model is missing; the data
     * binding below is skipped then.
     */
    @Override
    public void onReady(@Nullable Bundle savedInstanceState) {
        super.onReady(savedInstanceState);
        getView().hidePreviewMode();
        getView().hideBottomBar();
        getView().showStartReadGuide();
        if (readMovieModel == null || readMovieModel.getMovie() == null || readMovieModel.getMovieJson() == null) {
            return;
        }
        getView().setCommentCount(readMovieModel.getMovie().getCommentNum());
        getView().setRewardCount(readMovieModel.getMovie().getGiftNum());
        getView().setLikeCount(readMovieModel.getMovie().getLikeNum());
        getView().setHasLike(readMovieModel.getMovie().getHasLike() == 1);
        getView().setHasSubscribe(readMovieModel.getMovie().getIsSubscribeIn() == 1);

        getView().bindBottomInfo(readMovieModel.getMovie(), showAuthor, showOpenSerials);
        getCommentData(readMovieModel.getMovie().getSingleId());
        getView().showPullupView(true);
        getView().showSubscribeView(true, readMovieModel.getMovie().getIsSubscribeIn() == 1);
        // The saved progress is used only when its stored dataJson equals the movie's current
        // dataJson. If the movie content has changed, reading starts from the first scene.
        ReadHistory readHistory = DBManage.getInstance().findMovieSingleReadHistory(readMovieModel.getMovie().getSingleId());
        int sceneIndex = -1;
        int actionIndex = -1;
        if (readHistory != null && !TextUtils.isEmpty(readHistory.getDataJson()) && TextUtils.equals(readHistory.getDataJson(), readMovieModel.getMovie().getDataJson()) && !TextUtils.isEmpty(readHistory.getActionId())) {
            List<BaseScene> scenes = readMovieModel.getMovieJson().scenes;
            if (scenes != null && scenes.size() > 0) {
                // Nested search for the saved action id. The sceneIndex check and the outer break
                // stop at the first match. An action at position 3 of scene 2 gives sceneIndex 2
                // and actionIndex 3.
                for (BaseScene scene : scenes) {
                    if (scene.actions != null && (sceneIndex == -1)) {
                        for (BaseAction action : scene.actions) {
                            if (TextUtils.equals(readHistory.getActionId(), action.actionId)) {
                                actionIndex = scene.actions.indexOf(action);
                                sceneIndex = scenes.indexOf(scene);
                                break;
                            }
                        }
                    }
                    if (sceneIndex != -1) {
                        break;
                    }
                }
            }
        } else {
            // With no usable history, the first action of the first scene is recorded. A later
            // visit then has a history entry whose dataJson can be compared.
            if (readMovieModel.getMovieJson().scenes != null
                    && readMovieModel.getMovieJson().scenes.size() > 0) {
                BaseScene scene = readMovieModel.getMovieJson().scenes.get(0);
                if (scene != null
                        && scene.actions != null
                        && scene.actions.size() > 0) {
                    String actionId = scene.actions.get(0).actionId;
                    DBManage.getInstance().addReadMovieHistory(readMovieModel.getMovie(), actionId);
                }
            }
        }

        // Both indexes must be found to resume; otherwise the full scene list is loaded from the
        // start with the movie's style.
        if (sceneIndex != -1 && actionIndex != -1) {
            getView().jumpToLastReadProgress(readMovieModel.getMovieJson().scenes, readMovieModel.getMovie().getStyleDetail(), sceneIndex, actionIndex);
        } else {
            getView().setScenesAndStyle(readMovieModel.getMovieJson().scenes, readMovieModel.getMovie().getStyleDetail());
        }
    }

    @Override
    int actionSize() {
        int actionSize = 0;
        if (readMovieModel != null
                && readMovieModel.getMovieJson() != null
                && readMovieModel.getMovieJson().scenes != null
                && readMovieModel.getMovieJson().scenes.size() > 0) {
            for (BaseScene scene : readMovieModel.getMovieJson().scenes) {
                if (scene.actions != null) {
                    actionSize += scene.actions.size();
                }
            }
        }
        return actionSize;
    }

    /**
     * Loads the first page of recent comments. On failure it still calls the view with null, so
     * the comment area receives a result either way.
     */
    private void getCommentData(String movieId) {
        RepositoryProvider.getMovieRepository().getRecentComments(movieId)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(commentDataWrapper -> {
                    getView().setCommentData(commentDataWrapper, showAuthor);
                }, throwable -> {
                    LogUtils.e(throwable);
                    getView().setCommentData(null, showAuthor);
                });
    }

    @Override
    public void getCommentNextData(String lastId) {
        RepositoryProvider.getMovieRepository().getRecentComments(readMovieModel.getMovie().getSingleId(), lastId)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(commentDataWrapper -> {
                    getView().setCommentNextData(commentDataWrapper);
                }, throwable -> {
                    LogUtils.e(throwable);
                    getView().setCommentNextData(null);
                });
    }

    @Override
    void goBack() {
        MovieUtil.goBack(getView());
    }

    @Override
    void review() {
        if (readMovieModel == null || readMovieModel.getMovie() == null) {
            return;
        }
        if (readMovieModel.getMovie().getOwner().userId.equals(SettingsManagement.getUserId())) {
            AnalyticsUtil.trackEvent("xqb115");
        } else {
            AnalyticsUtil.trackEvent("sy64");
        }
        List<BaseAction> actions = getView().getPreviousActions();
        getView().showPreviousSynopsis(actions, readMovieModel.getMovie().getStyleDetail());
    }

    @Override
    void reviewToAction(String actionId) {
        int sceneIndex = -1;
        int actionIndex = -1;
        List<BaseScene> scenes = readMovieModel.getMovieJson().scenes;
        if (scenes != null && scenes.size() > 0) {
            for (BaseScene scene : scenes) {
                if (scene.actions != null && (sceneIndex == -1)) {
                    for (BaseAction action : scene.actions) {
                        if (TextUtils.equals(actionId, action.actionId)) {
                            actionIndex = scene.actions.indexOf(action);
                            sceneIndex = scenes.indexOf(scene);
                            break;
                        }
                    }
                }
                if (sceneIndex != -1) {
                    break;
                }
            }
        }
        if (sceneIndex != -1 && actionIndex != -1) {
            getView().jumpTotReadProgress(readMovieModel.getMovieJson().scenes, sceneIndex, actionIndex, null);
        }
    }

    @Override
    void onNextAction(String actionId) {
        if (readMovieModel != null && readMovieModel.getMovie() != null) {
            DBManage.getInstance().addReadMovieHistory(readMovieModel.getMovie(), actionId);
        }
        getView().hideBottomBar();
    }

    @Override
    void onGestureUp() {
        getView().showBottomBar();
    }

    @Override
    void onGestureDown() {
        getView().hideBottomBar();
    }

    @Override
    void onReadAllScenes() {
        if (readMovieModel != null) {
            getView().showActionBottomBar(true);
            getView().showBottomBar();
        }
    }

    @Override
    void showChatIn() {
        getView().setReviewVisibility(true);
        getView().setShareVisibility(true);
    }

    @Override
    void showChatOut() {
        getView().setReviewVisibility(true);
        getView().setShareVisibility(true);
    }

    @Override
    void popupComment() {
        if (!SettingsManagement.isLogin() || readMovieModel == null) {
            WelcomeActivity.openWelcome(getView().getHostActivity(), false);
            return;
        }
        Movie movie = readMovieModel.getMovie();
        if (readMovieModel.isForProfessionComment()) {
            PublishCommentForTask.openMovieComment(getView().getHostActivity(), movie.getSingleId());
            return;
        }
        getView().showPopupCommentDialog();
    }

    @Override
    void goUserHome() {
        AnalyticsUtil.trackEvent("sy76");
        if (readMovieModel == null) {
            return;
        }
        Movie movie = readMovieModel.getMovie();
        if (movie != null && movie.getOwner() != null) {
            AnotherNewActivity.open(new ContextProxy(getView().getHostActivity()), movie.getOwner().userId, 3);
        }
    }

    @Override
    void goFollowUser() {
        if (!SettingsManagement.isLogin() || readMovieModel == null) {
            WelcomeActivity.openWelcome(getView().getHostActivity(), false);
            return;
        }
        Movie movie = readMovieModel.getMovie();
        if (movie != null && movie.getOwner() != null) {
            String userId = movie.getOwner().userId;
            if (movie.getOwner().followInt == 1) {
                userFollowUserApi.followOne(userId, "1", followCallback);
            } else {
                userFollowUserApi.followOne(userId, "0", followCallback);
            }
        }
    }

    @Override
    void goReadNext() {
        if (!SettingsManagement.isLogin() || readMovieModel == null) {
            WelcomeActivity.openWelcome(getView().getHostActivity(), false);
            return;
        }
        if (showOpenSerials) {
            Context context = MovieUtil.getMovieContext(getView());
            if (context == null) {
                return;
            }
            // isRoleVote 1 or 2 opens SerialHomeActivity; any other value opens
            // MovieSerialActivity in read mode. Both use the group id.
            if (readMovieModel.getMovie().getIsRoleVote() == 1) {
                SerialHomeActivity.open(context, readMovieModel.getMovie().getGroupId());
            } else if (readMovieModel.getMovie().getIsRoleVote() == 2) {
                SerialHomeActivity.open(context, readMovieModel.getMovie().getGroupId());
            }else  {
                MovieSerialActivity.read(new ContextProxy(context), readMovieModel.getMovie().getGroupId(), true);
            }
            return;
        }
        // Fetches the next single through the model. On success, MoviePresenter opens that
        // single's cover. On error, a toast is shown and the bottom bar returns.
        readMovieModel.nextMovie()
                .compose(getView().bindLoadingAndLife(null, false))
                .subscribe(model -> {
                    MoviePresenter moviePresenter = MovieUtil.getMoviePresenter(getView());
                    if (moviePresenter != null) {
                        moviePresenter.readMovieSingleCover(model.getMovie().getSingleId(), model.isForProfessionComment());
                    }
                }, throwable -> {
                    LogUtils.e(throwable);
                    ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    getView().showBottomBar();
                });
        // Runs right after the request starts, not when it finishes, so the action bar hides while
        // loading.
        getView().showActionBottomBar(false);
    }

    @Override
    void goComment() {
        if (!SettingsManagement.isLogin() || readMovieModel == null) {
            WelcomeActivity.openWelcome(getView().getHostActivity(), false);
            return;
        }
        if (readMovieModel.getMovie().getOwner().userId.equals(SettingsManagement.getUserId())) {
            AnalyticsUtil.trackEvent("xqb117");
        } else {
            AnalyticsUtil.trackEvent("sy66");
        }
        Movie movie = readMovieModel.getMovie();
        boolean isPro = readMovieModel.isForProfessionComment();
        User user = readMovieModel.getMovie().getOwner();
        if (movie != null && user != null) {
            CommentActivity.openMovieSingleComment(getView().getHostActivity(), user.userId, movie.getSingleId(), "0", isPro);
        }
    }

    @Override
    void goAward() {
        if (!SettingsManagement.isLogin() || readMovieModel == null || readMovieModel.getMovie() == null) {
            WelcomeActivity.openWelcome(getView().getHostActivity(), false);
            return;
        }
        String movieId = readMovieModel.getMovie().getSingleId();
        User user = readMovieModel.getMovie().getOwner();
        if (user == null) {
            return;
        }
        if (TextUtils.equals(user.userId, SettingsManagement.getUserId())) {
            ToastUtils.show(R.string.message_cannot_reward_self);
            return;
        }
        GivingGiftsDialog.openMovieSingleGift(user.nickname, user.userId, movieId).show(getView().getHostActivity().getSupportFragmentManager());
    }

    @Override
    void goShare() {
        AnalyticsUtil.trackEvent("sy62");
        if (!SettingsManagement.isLogin() || readMovieModel == null || readMovieModel.getMovie() == null) {
            WelcomeActivity.openWelcome(getView().getHostActivity(), false);
            return;
        }
        String groupId = readMovieModel.getMovie().getGroupId();
        String singleId = readMovieModel.getMovie().getSingleId();
        Movie movie = readMovieModel.getMovie();
        User user = readMovieModel.getMovie().getOwner();
        boolean isMyMovie = user != null && TextUtils.equals(user.userId, SettingsManagement.getUserId());
        boolean hasSubscribe = readMovieModel.getMovie().getIsSubscribeIn() == 1;
        // The share callback reports the share to the server and ignores its result. The subscribe
        // callbacks change the model flag and the view only when they receive true.
        ShareAndSubscribeDialog subscribeDialog = new ShareAndSubscribeDialog
                .Builder(getView().getHostActivity())
                .setCallback(s -> {
                    if (readMovieModel.getMovie().getOwner().userId.equals(SettingsManagement.getUserId())) {
                        AnalyticsUtil.trackEvent("xqb114");
                    } else {
                        AnalyticsUtil.trackEvent("sy63");
                    }
                    RepositoryProvider.getMovieRepository().shareMovieSingle(singleId).subscribe();
                })
                .setSubscribeCallback(new ShareAndSubscribeDialog.SubscribeCallback() {
                    @Override
                    public void onSubscribeResult(boolean hasSubscribe) {
                        if (hasSubscribe) {
                            readMovieModel.getMovie().setIsSubscribeIn(1);
                            getView().setHasSubscribe(true);
                        }
                    }

                    @Override
                    public void onUnSubscribeResult(boolean unSubscribe) {
                        if (unSubscribe) {
                            readMovieModel.getMovie().setIsSubscribeIn(0);
                            getView().setHasSubscribe(false);
                        }
                    }
                })
                .setShareData(ShareUtil.ShareModel.createMovieSingleShareModel(movie, isMyMovie))
                .setRefData(isMyMovie ?
                        ShareAndSubscribeDialog.RefData.fromMyMovie(groupId, singleId, hasSubscribe) :
                        ShareAndSubscribeDialog.RefData.fromMyMovie(groupId, singleId, hasSubscribe)
                )
                .create();
        subscribeDialog.show();
        // When the dialog closes, auto play starts again through the view.
        subscribeDialog.setOnDismissListener(dialog -> {
            getView().setAutoPlay();
        });
    }

    @Override
    void goLike() {
        if (!SettingsManagement.isLogin() || readMovieModel == null || readMovieModel.getMovie() == null) {
            WelcomeActivity.openWelcome(getView().getHostActivity(), false);
            return;
        }
        String movieId = readMovieModel.getMovie().getSingleId();
        boolean hasLike = readMovieModel.getMovie().getHasLike() == 1;
        int likeNum = readMovieModel.getMovie().getLikeNum();
        if (!hasLike) {
            getView().setHasLike(true);
            //喜欢当前漫剧
            RepositoryProvider.getMovieRepository().likeMovieSingle(movieId)
                    .compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(data -> {
                        if (readMovieModel.getMovie().getOwner().userId.equals(SettingsManagement.getUserId())) {
                            AnalyticsUtil.trackEvent("xqb123");
                        } else {
                            AnalyticsUtil.trackEvent("sy74");
                        }
                        getView().setLikeCount(likeNum + 1);
                        EventBus.getDefault().post(new FollowItemLikeEvent());
                    }, LogUtils::e);
        }
    }

    @Override
    void postComment(CommentInputDialog dialog, @Nullable String imgUrl, @Nullable String atUserId, String content) {
        if (!SettingsManagement.isLogin() || readMovieModel == null || readMovieModel.getMovie() == null) {
            return;
        }
        String movieId = readMovieModel.getMovie().getSingleId();
        int commentNum = readMovieModel.getMovie().getCommentNum();
        getView().showLoadingDialog();
        RepositoryProvider.getMovieRepository().commentSingleMovie(movieId, content, atUserId, imgUrl)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(commentDataWrapper -> {
                    if (readMovieModel.getMovie().getOwner().userId.equals(SettingsManagement.getUserId())) {
                        AnalyticsUtil.trackEvent("xqb116");
                    } else {
                        AnalyticsUtil.trackEvent("sy65");
                    }
                    dialog.dismiss(true);
                    getView().dismissLoadingDialog();
                    readMovieModel.getMovie().setCommentNum(commentNum + 1);
                    getView().setCommentCount(commentNum + 1);
                    ToastUtils.show(R.string.commented_succeed);
                    getCommentData(readMovieModel.getMovie().getSingleId());
                }, throwable -> {
                    LogUtils.e(throwable);
                    getView().dismissLoadingDialog();
                    ToastUtils.show(ExceptionUtils.getDescription(throwable));
                });
    }

    @Override
    void replyComment(ReplayInputDialog dialog, @NonNull String commentId, @NonNull String content) {
        if (!SettingsManagement.isLogin() || readMovieModel == null || readMovieModel.getMovie() == null) {
            return;
        }
        String movieId = readMovieModel.getMovie().getSingleId();

        if (content.length() < 5) {
            ToastUtils.show(ResourcesUtils.getString(R.string.pro_comment_limit_v2, 5));
            return;
        }
        getView().showLoadingDialog();
        // A reply is sent without image or mentioned user. On success, the dialog closes and the
        // first comment page reloads; the comment count is not changed.
        RepositoryProvider.getMovieRepository().commentReplaySingleMovie(movieId, commentId, content, null, null)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(commentReplayDataWrapper -> {
                    AnalyticsUtil.trackEvent("sy70");
                    dialog.dismiss(true);
                    getView().dismissLoadingDialog();
                    ToastUtils.show(R.string.commented_succeed);
                    getCommentData(readMovieModel.getMovie().getSingleId());
                }, throwable -> {
                    LogUtils.e(throwable);
                    getView().dismissLoadingDialog();
                    ToastUtils.show(ExceptionUtils.getDescription(throwable));
                });
    }

    @Override
    void goSubscribe(boolean hasSubscribe) {
        if (!SettingsManagement.isLogin() || readMovieModel == null || readMovieModel.getMovie() == null) {
            WelcomeActivity.openWelcome(getView().getHostActivity(), false);
            return;
        }
        String groupId = readMovieModel.getMovie().getGroupId();
        if (hasSubscribe) {
            EventBus.getDefault().post(new SubscribeEvent(groupId, false));
            getView().setHasSubscribe(false);
            getView().showSubscribeView(true, false);
            RepositoryProvider.providerSubscribeRepository().unSubscribeMovie(groupId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(baseData -> {
                        ToastUtils.show("已取消订阅");
                        readMovieModel.getMovie().setIsSubscribeIn(0);
                    }, throwable -> {
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                        EventBus.getDefault().post(new SubscribeEvent(groupId, true));
                        getView().setHasSubscribe(true);
                        getView().showSubscribeSuccessAnim();
                    });
        } else {
            EventBus.getDefault().post(new SubscribeEvent(groupId, true));
            getView().setHasSubscribe(true);
            getView().showSubscribeSuccessAnim();
            RepositoryProvider.providerSubscribeRepository().subscribeMovie(groupId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(serial -> {
                        AnalyticsUtil.trackEvent("sy75");
                        ToastUtils.show("订阅成功");
                        readMovieModel.getMovie().setIsSubscribeIn(1);
                        // After a successful subscribe, the view may suggest following the author
                        // of the same movie.
                        getView().showFollowUserGuide(readMovieModel.getMovie());
                    }, throwable -> {
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                        EventBus.getDefault().post(new SubscribeEvent(groupId, false));
                        getView().setHasSubscribe(false);
                        getView().showSubscribeView(true, false);
                    });
        }
    }

    @Override
    void playDoneShowAuto() {
        getView().setAutoPlayBtnVisibility(true);
    }
}
