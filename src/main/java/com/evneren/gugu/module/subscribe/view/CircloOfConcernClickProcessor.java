/*
 * Routes taps on a feed item to the screen or request they trigger, through static handlers for
 * the item body, its source, and its like, comment and follow controls. The body, source and
 * comment handlers branch on a type code, and for some codes on an sp_type, then launch a screen
 * with the item's or the source's target id or jump url; their default branches show the
 * R.string.message_update toast. The like and follow handlers start RxJava requests bound to the
 * fragment's lifecycle and observed on the main thread. They report success through the optional
 * listener interfaces, and they log failures and show them as a toast. The class has no fields, so
 * no state carries over between calls.
 */
package com.evneren.gugu.module.subscribe.view;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.subscribed.CircleOfConcern;
import com.evneren.gugu.data.model.subscribed.CircleOfConcernSource;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.comic.read.ReadComicUtil;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.module.movie.MoviePresenter;
import com.evneren.gugu.module.post.RegionDetailNormalActivity;
import com.evneren.gugu.module.post.RegionDetailOfficialActivity;
import com.evneren.gugu.module.post.detail.PostDetailActivity;
import com.evneren.gugu.module.school.home.SchoolHomeActivity;
import com.evneren.gugu.module.school.shortvideo.detail.SchoolShortVideoListActivity;
import com.evneren.gugu.module.subscribe.detail.CircleOfConcernDetailActivity;
import com.evneren.gugu.modules.comment.CommentActivity;
import com.evneren.gugu.modules.drama.serial.DramaSerialsActivity;
import com.evneren.gugu.modules.home.square.reward.RewardActivity;
import com.evneren.gugu.modules.new_offer_reward.NewOfferRewardAnswerDetailActivity;
import com.evneren.gugu.modules.new_offer_reward.NewOfferRewardBaseDetailActivity;
import com.evneren.gugu.modules.web_h5.H5PlaysActivity;
import com.evneren.gugu.modules.web_h5.WebHelper;
import com.evneren.gugu.modules.weibo.event.WeiboEvent;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import org.greenrobot.eventbus.EventBus;

public class CircloOfConcernClickProcessor {

    /**
     * Private, so the class is used only through its static handlers and never instantiated.
     */
    private CircloOfConcernClickProcessor(){}

    /**
     * Callback for onClickLikeInternal, called on the main thread once the like request emits,
     * with the same item that was passed in.
     */
    public interface OnLikeSuccessListener {

        void onLikeSuccess(CircleOfConcern item);
    }

    /**
     * Callback for onClickFollowInternal: isFollowed is true after a follow succeeds and false
     * after a cancelFollow succeeds.
     */
    public interface OnFollowChangedListener {

        void onFollowChanged(@NonNull String userId, boolean isFollowed);
    }
    
    /**
     * Opens the content behind a tapped item body, choosing the screen by the item's own type.
     * Types 1, 2, 101, 102, 107 and 108 call getSource() directly, and 101 and 102 also call
     * getUser_info(), so items of those types must carry a source and user info.
     */
    public static void onClickBodyInternal(@NonNull BaseFragment fragment, @NonNull CircleOfConcern circleOfConcern) {
        switch (circleOfConcern.getType()) {
            case 1:
            case 2:
                // For types 1 and 2 the sp_type is read from the source, while onClickLikeInternal
                // reads the item's own sp_type; the id passed on is the item's target id, not the
                // source's.
                switch (circleOfConcern.getSource().getSp_type()) {
                    case 1:
                        ReadComicUtil.open(fragment.getContextProxy(), circleOfConcern.getTarget_id());
                        break;
                    case 2:
                        H5PlaysActivity.readDramaByID(fragment.getContextProxy(), circleOfConcern.getTarget_id());
                        break;
                    case 3:
                        MoviePresenter.readMovieSingle(new ContextProxy(fragment.getContext()), circleOfConcern.getTarget_id());
                        break;
                    default:
                        ToastUtils.show(R.string.message_update);
                        break;
                }
                break;
            case 3:
            case 11:
                // Types 3 and 11 share the post detail screen, opened by the item's target id.
                PostDetailActivity.open(fragment.getContextProxy(), circleOfConcern.getTarget_id());
                break;
            case 4:
                NewOfferRewardBaseDetailActivity.open(fragment.getContext(), circleOfConcern.getTarget_id());
                break;
            case 5:
            case 6:
                // Skipped when the fragment has no activity, so no proxy is built around null;
                // these types open a jump url rather than an id.
                if (fragment.getActivity() != null) {
                    WebHelper.openDreamIsland(new ContextProxy(fragment.getActivity()), circleOfConcern.getJump_url());
                }
                break;
            case 7:
                CircleOfConcernDetailActivity.open(fragment.getActivity(), circleOfConcern.getTarget_id());
                break;
            case 8:
                SchoolShortVideoListActivity.open(fragment.getActivity(), circleOfConcern.getTarget_id(), 0);
                break;
            case 101:
                // Type 101 screens take two ids, the source's target id first and then the item's
                // own target id, plus the author's user id.
                switch (circleOfConcern.getSource().getSp_type()) {
                    case 1:
                        CommentActivity.openH5CommentNoReward(fragment.getActivity(), circleOfConcern.getSource().getTarget_id(), circleOfConcern.getTarget_id(),
                                circleOfConcern.getUser_info().userId, false);
                        break;
                    case 2:
                        if (fragment.getActivity() != null) {
                            CommentActivity.openComicScriptComment(new ContextProxy(fragment.getActivity()), circleOfConcern.getUser_info().userId, circleOfConcern.getSource().getTarget_id(), circleOfConcern.getTarget_id(), false);
                        }
                        break;
                    case 3:
                        CommentActivity.openMovieSingleComment(fragment.getActivity(), circleOfConcern.getUser_info().userId, circleOfConcern.getSource().getTarget_id(), circleOfConcern.getTarget_id(), false);
                        break;
                    default:
                        ToastUtils.show(R.string.message_update);
                        break;
                }
                break;
            case 102:
                // Type 102 handles only sp_type 2; any other sp_type leaves the tap with no screen
                // and no toast.
                if (circleOfConcern.getSource().getSp_type() == 2) {
                    CommentActivity.openComicPlaysGroupComment(fragment.getActivity(),
                            circleOfConcern.getUser_info().userId, circleOfConcern.getSource().getTarget_id(), circleOfConcern.getTarget_id());
                }
                break;
            case 103: // 帖子评论
                // Unlike 102, this checks the source for null first; with no source, or a source
                // whose type is not 3, nothing happens.
                if (circleOfConcern.getSource() != null && circleOfConcern.getSource().getType() == 3) {
                    PostDetailActivity.open(fragment.getContextProxy(), circleOfConcern.getSource().getTarget_id(), circleOfConcern.getTarget_id());
                }
                break;
            case 104:
                NewOfferRewardAnswerDetailActivity.open(fragment.getActivity(), circleOfConcern.getTarget_id());
                break;
            case 105:
            case 106:
                if (fragment.getActivity() != null) {
                    WebHelper.openDreamIsland(new ContextProxy(fragment.getActivity()), circleOfConcern.getJump_url());
                }
                break;
            case 107:
                // Pairs the source's target id with the item's: a source target 10 and an item
                // target 55 give openByComment(activity, 10, 55).
                CircleOfConcernDetailActivity.openByComment(fragment.getActivity(), circleOfConcern.getSource().getTarget_id(), circleOfConcern.getTarget_id());
                break;
            case 108:
                // Where type 8 passes 0 as the last argument, type 108 passes the item's target id
                // there, with the source's target id first.
                SchoolShortVideoListActivity.open(fragment.getActivity(), circleOfConcern.getSource().getTarget_id(), circleOfConcern.getTarget_id());
                break;
            // Any type not listed shows the message_update toast.
            default:
                ToastUtils.show(R.string.message_update);
                break;
        }
    }

    /**
     * Opens the source an item came from, not the item itself. It returns with no action and no
     * toast when the item has no source or the fragment has no context or activity, so the
     * branches below can use getActivity() without checking it.
     */
    public static void onClickSourceInternal(@NonNull BaseFragment fragment, @NonNull CircleOfConcern circleOfConcern) {
        CircleOfConcernSource source = circleOfConcern.getSource();
        if (source == null) {
            return;
        }
        if (fragment.getContext() == null) {
            return;
        }
        if (fragment.getActivity() == null) {
            return;
        }
        // Switches on the source's type; codes 203 to 208 appear only here and not in the item
        // handlers.
        switch (source.getType()) {
            case 1:
                // Source type 1 opens a single work by sp_type, and source type 2 below opens the
                // serials screens for the same sp_type values 1 to 3.
                switch (source.getSp_type()) {
                    case 1:
                        ReadComicUtil.open(new ContextProxy(fragment.getActivity()), source.getTarget_id());
                        break;
                    case 2:
                        H5PlaysActivity.readDramaByID(new ContextProxy(fragment.getActivity()), source.getTarget_id());
                        break;
                    case 3:
                        MoviePresenter.readMovieSingle(new ContextProxy(fragment.getContext()), source.getTarget_id());
                        break;
                    default:
                        ToastUtils.show(R.string.message_update);
                        break;
                }
                break;
            case 2:
                switch (circleOfConcern.getSource().getSp_type()) {
                    case 1:
                        ComicSerialsActivity.read(fragment.getActivity(), source.getTarget_id());
                        break;
                    case 2:
                        DramaSerialsActivity.openDetail(new ContextProxy(fragment.getActivity()), source.getTarget_id());
                        break;
                    case 3:
                        MoviePresenter.readMovieSerials(new ContextProxy(fragment.getActivity()), source.getTarget_id());
                        break;
                    default:
                        ToastUtils.show(R.string.message_update);
                        break;
                }
                break;
            case 3:
                PostDetailActivity.open(new ContextProxy(fragment.getActivity()), source.getTarget_id());
                break;
            case 4:
                NewOfferRewardBaseDetailActivity.open(fragment.getActivity(), circleOfConcern.getSource().getTarget_id());
                break;
            case 5:
            case 6:
            // Codes 5, 6, 205 and 206 all open the source's jump url; this activity check repeats
            // the one at the top of the method.
            case 205:
            case 206:
                if (fragment.getActivity() != null) {
                    WebHelper.openDreamIsland(new ContextProxy(fragment.getActivity()), source.getJump_url());
                }
                break;
            case 7:
                CircleOfConcernDetailActivity.open(fragment.getActivity(), source.getTarget_id());
                break;
            case 8:
                SchoolShortVideoListActivity.open(fragment.getActivity(), source.getTarget_id(), 0);
                break;
            case 203:
                // Source type 203 picks between the normal and official region screens by sp_type
                // 1 or 2.
                switch (circleOfConcern.getSource().getSp_type()) {
                    case 1:
                        RegionDetailNormalActivity.open(new ContextProxy(fragment.getActivity()), source.getTarget_id());
                        break;
                    case 2:
                        RegionDetailOfficialActivity.open(fragment.getActivity(), source.getTarget_id());
                        break;
                    default:
                        ToastUtils.show(R.string.message_update);
                        break;
                }
                break;
            case 204:
                // Type 204 uses no id at all.
                RewardActivity.open(fragment.getActivity());
                break;
            case 208:
                // Type 208 also ignores the target id and passes the fragment's context instead of
                // its activity.
                SchoolHomeActivity.openDiscuss(fragment.getContext());
                break;
            default:
                ToastUtils.show(R.string.message_update);
                break;
        }
    }

    /**
     * Starts up to two independent requests for one like tap: an attention request for the author,
     * sent only when user info is present, and a like request for the item. Only the like request
     * reaches the listener.
     */
    public static void onClickLikeInternal(@NonNull BaseFragment fragment, @NonNull final CircleOfConcern circleOfConcern, @Nullable final OnLikeSuccessListener onLikeSuccessListener) {
        if (circleOfConcern.getUser_info() != null) {
            // Subscribed with no callbacks, so its result never reaches the listener or a toast;
            // bindToLifecycle ties it to the fragment.
            RepositoryProvider.providerSubscribed().addAttentionValueByLike(circleOfConcern.getUser_info().userId)
                    .compose(fragment.bindToLifecycle())
                    .subscribe();
        }
        // Both halves need the item's sp_type to be 1, so comicLike is used for type 1 or 2 with
        // sp_type 1. For example, type 2 with sp_type 1 goes to comicLike, while type 2 with
        // sp_type 3 goes to addTargetLike.
        if ((circleOfConcern.getType() == 1 && circleOfConcern.getSp_type() == 1) ||
                (circleOfConcern.getType() == 2 && circleOfConcern.getSp_type() == 1)) {
            // observeOn comes before the callbacks, so the listener and the toast run on the main
            // thread.
            RepositoryProvider.getComicRepository().comicLike(circleOfConcern.getTarget_id())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(fragment.bindToLifecycle())
                    .subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(Object o) throws Exception {
                            if (onLikeSuccessListener != null) {
                                onLikeSuccessListener.onLikeSuccess(circleOfConcern);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable e) throws Exception {
                            // On failure the listener is not called; the error is logged and its
                            // description is shown as a toast.
                            LogUtils.e(e);
                            ToastUtils.show(ExceptionUtils.getDescription(e));
                        }
                    });
        } else {
            // Every other pair goes to the generic like call with all three values; for example,
            // type 3 with sp_type 0 sends addTargetLike(3, 0, target id).
            RepositoryProvider.providerSubscribed()
                              .addTargetLike(
                                      circleOfConcern.getType(),
                                      circleOfConcern.getSp_type(),
                                      circleOfConcern.getTarget_id())
                              .observeOn(AndroidSchedulers.mainThread())
                              .compose(fragment.bindToLifecycle())
                              .subscribe(new Consumer<Object>() {
                                  @Override
                                  public void accept(Object o) throws Exception {
                                      if (onLikeSuccessListener != null) {
                                          onLikeSuccessListener.onLikeSuccess(circleOfConcern);
                                      }
                                  }
                              }, new Consumer<Throwable>() {
                                  @Override
                                  public void accept(Throwable e) throws Exception {
                                      LogUtils.e(e);
                                      ToastUtils.show(ExceptionUtils.getDescription(e));
                                  }
                              });
        }
    }

    /**
     * Opens the comment or detail view for an item, but only for a logged-in user. It mostly
     * mirrors onClickBodyInternal, with some differences: types 1 and 2 open comment screens
     * instead of the work itself, types 5 and 6 use the comment jump url, and the activity is
     * checked once at the top. It returns silently when the fragment has no activity.
     */
    public static void onClickComment(@NonNull BaseFragment fragment, @NonNull CircleOfConcern circleOfConcern) {
        if (fragment.getActivity() == null) {
            return;
        }
        if (SettingsManagement.isLogin()) {
            switch (circleOfConcern.getType()) {
                case 1:
                case 2:
                    switch (circleOfConcern.getSource().getSp_type()) {
                        case 1:
                            // With no separate comment id, "0" fills the second id slot that type
                            // 101 fills with the item's target id; the sp_type 2 and 3 calls below
                            // take one id fewer than their type 101 forms.
                            CommentActivity.openH5CommentNoReward(fragment.getActivity(), circleOfConcern.getTarget_id(), "0",
                                    circleOfConcern.getUser_info().userId, false);
                            break;
                        case 2:
                            CommentActivity.openComicScriptComment(new ContextProxy(fragment.getActivity()), circleOfConcern.getUser_info().userId, circleOfConcern.getTarget_id(), false);
                            break;
                        case 3:
                            CommentActivity.openMovieSingleComment(fragment.getActivity(), circleOfConcern.getUser_info().userId, circleOfConcern.getTarget_id(), false);
                            break;
                        default:
                            ToastUtils.show(R.string.message_update);
                            break;
                    }
                    break;
                case 3:
                case 11:
                    PostDetailActivity.open(fragment.getContextProxy(), circleOfConcern.getTarget_id());
                    break;
                case 4:
                    NewOfferRewardBaseDetailActivity.open(fragment.getActivity(), circleOfConcern.getTarget_id());
                    break;
                case 5:
                case 6:
                    // Types 5 and 6 use getComment_jump_url(), while 105 and 106 below still use
                    // getJump_url().
                    WebHelper.openDreamIsland(new ContextProxy(fragment.getActivity()), circleOfConcern.getComment_jump_url());
                    break;
                case 7:
                    CircleOfConcernDetailActivity.open(fragment.getActivity(), circleOfConcern.getTarget_id());
                    break;
                case 8:
                    SchoolShortVideoListActivity.open(fragment.getActivity(), circleOfConcern.getTarget_id(), 0);
                    break;
                case 101:
                    switch (circleOfConcern.getSource().getSp_type()) {
                        case 1:
                            CommentActivity.openH5CommentNoReward(fragment.getActivity(), circleOfConcern.getSource().getTarget_id(), circleOfConcern.getTarget_id(),
                                    circleOfConcern.getUser_info().userId, false);
                            break;
                        case 2:
                            CommentActivity.openComicScriptComment(new ContextProxy(fragment.getActivity()),
                                    circleOfConcern.getUser_info().userId, circleOfConcern.getSource().getTarget_id(), circleOfConcern.getTarget_id(), false);
                            break;
                        case 3:
                            CommentActivity.openMovieSingleComment(fragment.getActivity(),
                                    circleOfConcern.getUser_info().userId, circleOfConcern.getSource().getTarget_id(), circleOfConcern.getTarget_id(), false);
                            break;
                        default:
                            ToastUtils.show(R.string.message_update);
                            break;
                    }
                    break;
                case 102:
                    if (circleOfConcern.getSource().getSp_type() == 2) {
                        CommentActivity.openComicPlaysGroupComment(fragment.getActivity(), circleOfConcern.getUser_info().userId,
                                circleOfConcern.getSource().getTarget_id(), circleOfConcern.getTarget_id());
                    }
                    break;
                case 103: // 帖子评论
                    // The source null check stays here even though the other source branches in
                    // this switch read getSource() without one.
                    if (circleOfConcern.getSource() != null && circleOfConcern.getSource().getType() == 3) {
                        PostDetailActivity.open(fragment.getContextProxy(), circleOfConcern.getSource().getTarget_id(), circleOfConcern.getTarget_id());
                    }
                    break;
                case 104:
                    NewOfferRewardAnswerDetailActivity.open(fragment.getActivity(), circleOfConcern.getTarget_id());
                    break;
                case 105:
                case 106:
                    WebHelper.openDreamIsland(new ContextProxy(fragment.getActivity()), circleOfConcern.getJump_url());
                    break;
                case 107:
                    CircleOfConcernDetailActivity.openByComment(fragment.getActivity(), circleOfConcern.getSource().getTarget_id(), circleOfConcern.getTarget_id());
                    break;
                case 108:
                    SchoolShortVideoListActivity.open(fragment.getActivity(), circleOfConcern.getSource().getTarget_id(), circleOfConcern.getTarget_id());
                    break;
                default:
                    ToastUtils.show(R.string.message_update);
                    break;
            }
        } else {
            // Not logged in: the welcome screen opens, with true passed, instead of any comment
            // view.
            WelcomeActivity.openWelcome(fragment.getActivity(), true);
        }
    }

    /**
     * Toggles following of the item's author from the current isFollowed flag: it calls follow
     * when the flag is false and cancelFollow when it is true, so getUser_info() must be non-null.
     * The item's flag is not changed here. On success the listener gets the new state, then a
     * WeiboEvent is posted on the default EventBus.
     */
    public static void onClickFollowInternal(@NonNull BaseFragment fragment, @NonNull final CircleOfConcern concern, @Nullable final OnFollowChangedListener onCancelFollowListener) {
        if (!concern.getUser_info().isFollowed()) {
            RepositoryProvider.providerUser().follow(concern.getUser_info().userId)
                              .observeOn(AndroidSchedulers.mainThread())
                              .compose(fragment.bindToLifecycle())
                              .subscribe(new Consumer<Object>() {
                                  @Override
                                  public void accept(Object o) throws Exception {
                                      if (onCancelFollowListener != null) {
                                          onCancelFollowListener.onFollowChanged(concern.getUser_info().userId, true);
                                      }
                                      // Subscribers tell follow from unfollow by the type string
                                      // "USER_FOLLOW" and get the user id as data; the listener
                                      // runs before the event is posted.
                                      WeiboEvent event = new WeiboEvent();
                                      event.type = "USER_FOLLOW";
                                      event.data = concern.getUser_info().userId;
                                      EventBus.getDefault().post(event);
                                  }
                              }, new Consumer<Throwable>() {
                                  @Override
                                  public void accept(Throwable e) throws Exception {
                                      LogUtils.e(e);
                                      ToastUtils.show(ExceptionUtils.getDescription(e));
                                  }
                              });
        } else {
            RepositoryProvider.providerUser().cancelFollow(concern.getUser_info().userId)
                              .observeOn(AndroidSchedulers.mainThread())
                              .compose(fragment.bindToLifecycle())
                              .subscribe(new Consumer<Object>() {
                                  @Override
                                  public void accept(Object o) throws Exception {
                                      if (onCancelFollowListener != null) {
                                          onCancelFollowListener.onFollowChanged(concern.getUser_info().userId, false);
                                      }
                                      WeiboEvent event = new WeiboEvent();
                                      // The mirror of the follow branch, with type "USER_UNFOLLOW"
                                      // and false passed to the listener.
                                      event.type = "USER_UNFOLLOW";
                                      event.data = concern.getUser_info().userId;
                                      EventBus.getDefault().post(event);
                                  }
                              }, new Consumer<Throwable>() {
                                  @Override
                                  public void accept(Throwable e) throws Exception {
                                      // On failure neither the listener nor the event fires, so
                                      // observers keep the old follow state.
                                      LogUtils.e(e);
                                      ToastUtils.show(ExceptionUtils.getDescription(e));
                                  }
                              });
        }
    }
}
