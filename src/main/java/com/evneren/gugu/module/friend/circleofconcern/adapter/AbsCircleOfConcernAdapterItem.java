/*
 * Binds CircleOfConcern feed entries to AbsCircleOfConcernItemView rows of a
 * MultipleTypeRecyclerAdapter and handles every action such a row reports through
 * OnItemActionListener. Most handlers first reject an entry whose status is 0 with a "content
 * removed" toast. They then route by the entry's numeric type, and often by its source's sp_type,
 * to a detail, comment, reader or web screen launched from the host activity. Like and follow
 * requests go through repositories; their results are observed on the main thread and bound to the
 * host's lifecycle. On success the adapter's shared contents are patched in place (like counts,
 * follow flags) and the adapter is notified, with EventBus posts so other screens can sync.
 */
package com.evneren.gugu.module.friend.circleofconcern.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.subscribed.CircleOfConcern;
import com.evneren.gugu.data.model.subscribed.CircleOfConcernComment;
import com.evneren.gugu.data.model.subscribed.CircleOfConcernSource;
import com.evneren.gugu.data.model.user.User;
import com.evneren.gugu.data.model.works.ShareObj;
import com.evneren.gugu.data.repository.GZQRouter;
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
import com.evneren.gugu.module.subscribe.event.CircleOfConcernEvent;
import com.evneren.gugu.module.subscribe.view.AbsCircleOfConcernItemView;
import com.evneren.gugu.module.subscribe.view.CloseSubscribeDialog;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.another.self.AnotherSelfActivity;
import com.evneren.gugu.modules.comment.CommentActivity;
import com.evneren.gugu.modules.conference.imagepicker.activity.ImagePreviewDelOrSaveActivity;
import com.evneren.gugu.modules.drama.serial.DramaSerialsActivity;
import com.evneren.gugu.modules.home.square.hot.view.ClosePostDialog;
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
import com.evneren.lib.recyclerview.AdapterData;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.ViewHolderHelper;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import org.greenrobot.eventbus.EventBus;

/**
 * One instance serves every row it binds, so each callback gets the entry as an argument instead
 * of the item holding per-row state.
 */
abstract class AbsCircleOfConcernAdapterItem extends AdapterItem<CircleOfConcern> implements AbsCircleOfConcernItemView.OnItemActionListener{

    /**
     * Used to start every screen, to build ContextProxy wrappers and to bind Rx requests to the
     * activity lifecycle, so pending requests are dropped with the activity.
     */
    @NonNull
    private BaseActivity mHost;
    /**
     * Its contents are read and changed directly by the close, like and follow handlers, so
     * changes here show up in the list the adapter owns.
     */
    @NonNull
    private MultipleTypeRecyclerAdapter mAdapter;
    /**
     * Only read here: the value 2 skips the comment analytics event and makes notifyLike post a
     * sticky CircleOfConcernEvent.
     */
    private int mViewType = 0;

    /**
     * Both arguments are kept for the life of the item and are expected to be non-null.
     */
    AbsCircleOfConcernAdapterItem(@NonNull BaseActivity host, @NonNull MultipleTypeRecyclerAdapter adapter) {
        mHost = host;
        mAdapter = adapter;
    }

    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull CircleOfConcern data, int position) {
        // Rows whose view is not an AbsCircleOfConcernItemView are skipped without binding or
        // listener.
        if (helper.itemView instanceof AbsCircleOfConcernItemView) {
            AbsCircleOfConcernItemView view = (AbsCircleOfConcernItemView) helper.itemView;
            view.setUiData(data);
            // The listener is set again on every bind because recycled views may have been bound
            // by another item.
            view.setOnItemActionListener(this);
        }
    }

    @Override
    public void onAvatarClick(@NonNull final User user) {
        // An empty id or the literal "0" marks an entry without a real user, so nothing opens.
        if (TextUtils.isEmpty(user.userId) || TextUtils.equals("0", user.userId)) {
            return;
        }
        String mineUserId = SettingsManagement.getUserId();
        // The signed-in user's own avatar opens the self profile; anyone else opens the other-user
        // profile with the fixed argument 2.
        if (TextUtils.equals(user.userId, mineUserId)) {
            AnotherSelfActivity.open(mHost);
        } else {
            AnotherNewActivity.open(mHost.getContextProxy(), user.userId, 2);
        }
    }

    @Override
    public void onCloseRecommendItemClick(@NonNull final CircleOfConcern data) {
        if (data.getItemType() == 3) {
            AnalyticsUtil.trackEvent("ryy540");
        }
        // Newly recommended entries are dropped locally without a dialog or any request; a full
        // refresh follows because the removal shifts later positions.
        if (data.isNewRecommendItem()) {
            mAdapter.getContents().remove(data);
            mAdapter.notifyDataSetChanged();
            return;
        }
        // Status 0 marks content removed on the server; the same check guards most handlers below.
        boolean isNullItem = data.getStatus() == 0;
        if (isNullItem) {
            ToastUtils.show(R.string.global_err_content_is_removed);
            return;
        }
        // The close dialog needs the author's id, so an entry without user info is ignored.
        if (data.getUser_info() == null) {
            return;
        }
        // The entry is removed only in onConfirm, after the user confirms; dismissing the dialog
        // leaves the list untouched.
        new CloseSubscribeDialog(mHost, data.getUser_info().userId, data.getLog_id(), data.getType(), new ClosePostDialog.OnDialogClick() {
            @Override
            public void onConfirm() {
                mAdapter.getContents().remove(data);
                mAdapter.notifyDataSetChanged();
            }
        }).show();
    }

    @Override
    public void onBodyClick(@NonNull final CircleOfConcern data) {
        if (data.getItemType() == 3) {
            AnalyticsUtil.trackEvent("ryy541");
        }
        boolean isNullItem = data.getStatus() == 0;
        if (isNullItem) {
            ToastUtils.show(R.string.global_err_content_is_removed);
            return;
        }
        // Both the router call and the attention increment are keyed by the author's id and are
        // skipped when user info is missing.
        if (data.getUser_info() != null) {
            GZQRouter.getInstance().startGZQRouter(data.getUser_info().userId);
        }
        if (data.getUser_info() != null) {
            // Fire-and-forget request bound until DESTROY, so unlike bindToLifecycle it is not
            // disposed when the activity merely pauses.
            RepositoryProvider.providerSubscribed().addAttentionValueByClick(data.getUser_info().userId)
                    .compose(mHost.<Object>bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe();
        }
        // Navigation runs after the tracking and attention calls; the jy316 event is recorded
        // after the screen is started.
        onClickBodyInternal(data);
        AnalyticsUtil.trackEvent("jy316");
    }

    @Override
    public void onSourceClick(@NonNull final CircleOfConcern data) {
        boolean isNullItem = data.getStatus() == 0;
        if (isNullItem) {
            ToastUtils.show(R.string.global_err_content_is_removed);
            return;
        }
        onClickSourceInternal(data);
    }

    @Override
    public void onLikeClick(@NonNull final CircleOfConcern data) {
        if (data.getItemType() == 3) {
            AnalyticsUtil.trackEvent("ryy542");
        }
        // The ryy542 event above is tracked even when the removed-content check then stops the
        // like.
        boolean isNullItem = data.getStatus() == 0;
        if (isNullItem) {
            ToastUtils.show(R.string.global_err_content_is_removed);
            return;
        }
        onClickLikeInternal(data);
    }

    @Override
    public void onCommentClick(@NonNull final CircleOfConcern data) {
        if (data.getItemType() == 3) {
            AnalyticsUtil.trackEvent("ryy543");
        }
        boolean isNullItem = data.getStatus() == 0;
        if (isNullItem) {
            ToastUtils.show(R.string.global_err_content_is_removed);
            return;
        }
        if (data.getUser_info() != null) {
            GZQRouter.getInstance().startGZQRouter(data.getUser_info().userId);
        }
        // Opening comments requires login; onClickComment shows the welcome screen instead when
        // the user is signed out.
        onClickComment(data);
        // The jy315 event is tracked for every view type except 2.
        if (mViewType != 2) {
            AnalyticsUtil.trackEvent("jy315");
        }
    }

    @Override
    public void onFollow(@NonNull final CircleOfConcern data) {
        boolean isNullItem = data.getStatus() == 0;
        if (isNullItem) {
            ToastUtils.show(R.string.global_err_content_is_removed);
            return;
        }
        // The follow toggle reads the author's current followed state, so repeated taps alternate
        // between follow and unfollow requests.
        onClickFollowInternal(data);
    }

    @Override
    public void onImgClick(@NonNull CircleOfConcern data, String[] urls, int pos) {
        boolean isNullItem = data.getStatus() == 0;
        if (isNullItem) {
            ToastUtils.show(R.string.global_err_content_is_removed);
            return;
        }
        // urls and pos go straight to the preview screen, pos being the index of the tapped image
        // within urls.
        ImagePreviewDelOrSaveActivity.openSave(mHost, urls, pos);
    }

    @Override
    public void onClickWork(@NonNull CircleOfConcern data, @Nullable ShareObj shareObj) {
        boolean isNullItem = data.getStatus() == 0;
        if (isNullItem) {
            ToastUtils.show(R.string.global_err_content_is_removed);
            return;
        }
        // shareObj may be null; onClickWorkInternal then returns without any feedback.
        onClickWorkInternal(shareObj);
    }

    @Override
    public void onCommentUserClick(@NonNull String userId) {
        // Same self-versus-other rule as onAvatarClick, but without the empty or "0" id guard and
        // without any status check.
        if (TextUtils.equals(userId, SettingsManagement.getUserId())) {
            AnotherSelfActivity.open(mHost);
        } else {
            AnotherNewActivity.open(mHost.getContextProxy(), userId, 2);
        }
    }

    @Override
    public void onCommentItemClick(@Nullable CircleOfConcern data, @NonNull CircleOfConcernComment comment) {
        // The entry can be null here, so the call returns before reading its status.
        if (data == null) {
            return;
        }
        boolean isNullItem = data.getStatus() == 0;
        if (isNullItem) {
            ToastUtils.show(R.string.global_err_content_is_removed);
        } else {
            if (data.getUser_info() != null) {
                GZQRouter.getInstance().startGZQRouter(data.getUser_info().userId);
            }
            // Types 7 and 107 open the detail screen for this comment; every other type falls back
            // to onClickComment and its login check.
            onClickCommentItem(data, comment);
        }
    }

    @Override
    public void onCommentMoreClick(@Nullable CircleOfConcern data) {
        if (data == null) {
            return;
        }
        boolean isNullItem = data.getStatus() == 0;
        if (isNullItem) {
            ToastUtils.show(R.string.global_err_content_is_removed);
        } else {
            if (data.getUser_info() != null) {
                GZQRouter.getInstance().startGZQRouter(data.getUser_info().userId);
            }
            // Shares onClickComment with onCommentClick, but tracks no analytics event.
            onClickComment(data);
        }
    }

    /**
     * 按条目类型打开对应的内容页
     */
    private void onClickBodyInternal(@NonNull CircleOfConcern data) {
        // Types 1 and 2 branch on the source's sp_type, not the entry's; types 10 and 7 both open
        // CircleOfConcernDetailActivity, and 11 and 3 both open post detail. Example: type 2 with
        // source sp_type 3 opens the single-movie reader for the entry's target id. Unknown types
        // and sp_types show the message_update toast.
        switch (data.getType()) {
            case 10:
                CircleOfConcernDetailActivity.open(mHost, data.getTarget_id());
                break;
            case 11:
                PostDetailActivity.open(new ContextProxy(mHost), data.getTarget_id());
                break;
            case 1:
            case 2:
                switch (data.getSource().getSp_type()) {
                    case 1:
                        ReadComicUtil.open(new ContextProxy(mHost), data.getTarget_id());
                        break;
                    case 2:
                        H5PlaysActivity.readDramaByID(new ContextProxy(mHost), data.getTarget_id());
                        break;
                    case 3:
                        MoviePresenter.readMovieSingle(new ContextProxy(mHost), data.getTarget_id());
                        break;
                    default:
                        ToastUtils.show(R.string.message_update);
                        break;
                }
                break;
            case 3:
                PostDetailActivity.open(new ContextProxy(mHost), data.getTarget_id());
                break;
            case 4:
                NewOfferRewardBaseDetailActivity.open(mHost, data.getTarget_id());
                break;
            case 5:
            case 6:
                WebHelper.openDreamIsland(new ContextProxy(mHost), data.getJump_url());
                break;
            case 7:
                CircleOfConcernDetailActivity.open(mHost, data.getTarget_id());
                break;
            case 8:
                SchoolShortVideoListActivity.open(mHost, data.getTarget_id(), 0);
                break;
            // Types in the 100s carry a parent in the source, so the opened screen gets the source
            // target id together with the entry's own target id. Example: 101 with sp_type 1
            // passes source target, entry target, author id and false.
            case 101:
                switch (data.getSource().getSp_type()) {
                    case 1:
                        CommentActivity.openH5CommentNoReward(mHost, data.getSource().getTarget_id(),
                                data.getTarget_id(), data.getUser_info().userId, false);
                        break;
                    case 2:
                        CommentActivity.openComicScriptComment(new ContextProxy(mHost),
                                data.getUser_info().userId, data.getSource().getTarget_id(),
                                data.getTarget_id(), false);
                        break;
                    case 3:
                        CommentActivity.openMovieSingleComment(mHost, data.getUser_info().userId,
                                data.getSource().getTarget_id(), data.getTarget_id(), false);
                        break;
                    default:
                        ToastUtils.show(R.string.message_update);
                        break;
                }
                break;
            // 102 acts only when sp_type is 2, and 103 only when the source type is 3; other
            // values do nothing and show no toast.
            case 102:
                if (data.getSource().getSp_type() == 2) {
                    CommentActivity.openComicPlaysGroupComment(mHost, data.getUser_info().userId,
                            data.getSource().getTarget_id(), data.getTarget_id());
                }
                break;
            case 103:
                if (data.getSource() != null && data.getSource().getType() == 3) {
                    PostDetailActivity.open(mHost.getContextProxy(), data.getSource().getTarget_id(), data.getTarget_id());
                }
                break;
            case 104:
                NewOfferRewardAnswerDetailActivity.open(mHost, data.getTarget_id());
                break;
            case 105:
            case 106:
                WebHelper.openDreamIsland(new ContextProxy(mHost), data.getJump_url());
                break;
            case 107:
                CircleOfConcernDetailActivity.openByComment(mHost, data.getSource().getTarget_id(),
                        data.getTarget_id());
                break;
            case 108:
                SchoolShortVideoListActivity.open(mHost, data.getSource().getTarget_id(), data.getTarget_id());
                break;
            default:
                ToastUtils.show(R.string.message_update);
        }
    }

    /**
     * Routes on the source's own type and sp_type rather than the entry's, and returns silently
     * when the entry has no source.
     */
    private void onClickSourceInternal(@NonNull CircleOfConcern data) {
        CircleOfConcernSource source = data.getSource();
        if (source == null) {
            return;
        }
        switch (source.getType()) {
            // 208 and 204 open fixed screens that take no id from the source.
            case 208:
                SchoolHomeActivity.openDiscuss(mHost);
                break;
            case 1:
                // Source type 1 opens single-item readers, while type 2 below opens the series
                // screens for the same sp_type values.
                switch (source.getSp_type()) {
                    case 1:
                        ReadComicUtil.open(new ContextProxy(mHost), source.getTarget_id());
                        break;
                    case 2:
                        H5PlaysActivity.readDramaByID(new ContextProxy(mHost), source.getTarget_id());
                        break;
                    case 3:
                        MoviePresenter.readMovieSingle(new ContextProxy(mHost), source.getTarget_id());
                        break;
                    default:
                        ToastUtils.show(R.string.message_update);
                        break;
                }
                break;
            case 2:
                switch (data.getSource().getSp_type()){
                    case 1:
                        ComicSerialsActivity.read(mHost, source.getTarget_id());
                        break;
                    case 2:
                        DramaSerialsActivity.openDetail(new ContextProxy(mHost), source.getTarget_id());
                        break;
                    case 3:
                        MoviePresenter.readMovieSerials(new ContextProxy(mHost), source.getTarget_id());
                        break;
                    default:
                        ToastUtils.show(R.string.message_update);
                        break;
                }
                break;
            case 3:
                PostDetailActivity.open(new ContextProxy(mHost), source.getTarget_id());
                break;
            case 4:
                NewOfferRewardBaseDetailActivity.open(mHost, data.getSource().getTarget_id());
                break;
            case 5:
            case 6:
                WebHelper.openDreamIsland(new ContextProxy(mHost), source.getJump_url());
                break;
            case 7:
                CircleOfConcernDetailActivity.open(mHost, source.getTarget_id());
                break;
            case 8:
                SchoolShortVideoListActivity.open(mHost, source.getTarget_id(), 0);
                break;
            // 203 picks the normal or the official region page by sp_type, toasting for any other
            // value.
            case 203:
                switch (data.getSource().getSp_type()){
                    case 1:
                        RegionDetailNormalActivity.open(new ContextProxy(mHost), source.getTarget_id());
                        break;
                    case 2:
                        RegionDetailOfficialActivity.open(mHost, source.getTarget_id());
                        break;
                    default:
                        ToastUtils.show(R.string.message_update);
                        break;
                }
                break;
            case 204:
                RewardActivity.open(mHost);
                break;
            case 205:
            case 206:
                WebHelper.openDreamIsland(new ContextProxy(mHost), source.getJump_url());
                break;
            default:
                ToastUtils.show(R.string.message_update);
        }
    }

    /**
     * Unlike onBodyClick, this attention request uses bindToLifecycle, so it is disposed at the
     * lifecycle event that matches its subscription point.
     */
    private void onClickLikeInternal(@NonNull final CircleOfConcern data) {
        if (data.getUser_info() != null) {
            RepositoryProvider.providerSubscribed()
                    .addAttentionValueByLike(data.getUser_info().userId)
                    .compose(mHost.<Object>bindToLifecycle())
                    .subscribe();
        }
        // && binds tighter than ||, so only entries of type 1 or 2 with the entry's own sp_type 1
        // use the comic like call. Example: type 2 with sp_type 3 goes to addTargetLike(2, 3,
        // targetId).
        if (data.getType() == 1 && data.getSp_type() == 1 || data.getType() == 2 && data.getSp_type() == 1) {
            RepositoryProvider.getComicRepository().comicLike(data.getTarget_id())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(mHost.<Object>bindToLifecycle())
                    .subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(Object object) throws Exception {
                            // The list is patched only after the server accepts the like; on error
                            // it is logged, its description is toasted, and counts stay unchanged.
                            notifyLike(data);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            LogUtils.e(throwable);
                            ToastUtils.show(ExceptionUtils.getDescription(throwable));
                        }
                    });
        } else {
            RepositoryProvider.providerSubscribed()
                    .addTargetLike(data.getType(), data.getSp_type(), data.getTarget_id())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(mHost.<Object>bindToLifecycle())
                    .subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(Object object) throws Exception {
                            notifyLike(data);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            LogUtils.e(throwable);
                            ToastUtils.show(ExceptionUtils.getDescription(throwable));
                        }
                    });
        }
    }

    private void notifyLike(CircleOfConcern data) {
        // Scans the entire adapter contents, because the same work can appear in several entries.
        AnalyticsUtil.trackEvent("jy314");
        AdapterData.DataList contents = mAdapter.getContents();
        for (int i = 0; i < contents.size(); i++) {
            Object item = contents.get(i);
            if (item instanceof CircleOfConcern) {
                CircleOfConcern concern = (CircleOfConcern) item;
                //同步列表中同一作品的点赞状态
                if (concern.getType() == 1 || concern.getType() == 2) {
                    if (concern.getSp_type() == data.getSp_type() && concern.getTarget_id().equals(data
                            .getTarget_id())) {
                        // The count is raised locally by one and not reloaded from the server.
                        concern.setLike_num(concern.getLike_num() + 1);
                        concern.setHas_like(1);
                    }
                } else {
                    if (concern.getType() == data.getType() && concern.getSp_type() == data.getSp_type() &&
                            concern.getTarget_id().equals(data.getTarget_id())) {
                        concern.setLike_num(concern.getLike_num() + 1);
                        concern.setHas_like(1);
                    }
                }
            }
        }
        // One full refresh after the loop, because any number of rows may have changed.
        mAdapter.notifyDataSetChanged();
        if (mViewType == 2) {
            // Sticky, so a subscriber that registers after the post still receives the latest
            // event.
            EventBus.getDefault().postSticky(new CircleOfConcernEvent(0, 2, data));
        }
    }

    private void onClickComment(@NonNull CircleOfConcern data) {
        // A signed-out user is sent to the welcome screen and no comment screen opens.
        if (SettingsManagement.isLogin()) {
            switch (data.getType()) {
                case 10:
                    CircleOfConcernDetailActivity.open(mHost, data.getTarget_id());
                    break;
                case 11:
                    PostDetailActivity.open(new ContextProxy(mHost), data.getTarget_id());
                    break;
                // Unlike body clicks, types 1 and 2 open the work's comment screen instead of the
                // reader; for sp_type 1 the second id is the literal "0".
                case 1:
                case 2:
                    switch (data.getSource().getSp_type()) {
                        case 1:
                            CommentActivity.openH5CommentNoReward(mHost, data.getTarget_id(),
                                    "0", data.getUser_info().userId, false);
                            break;
                        case 2:
                            CommentActivity.openComicScriptComment(new ContextProxy(mHost),
                                    data.getUser_info().userId, data.getTarget_id(), false);
                            break;
                        case 3:
                            CommentActivity.openMovieSingleComment(mHost, data.getUser_info().userId,
                                    data.getTarget_id(), false);
                            break;
                        default:
                            ToastUtils.show(R.string.message_update);
                            break;
                    }
                    break;
                case 3:
                    PostDetailActivity.open(new ContextProxy(mHost), data.getTarget_id());
                    break;
                case 4:
                    NewOfferRewardBaseDetailActivity.open(mHost, data.getTarget_id());
                    break;
                case 5:
                case 6:
                    // Types 5 and 6 use the separate comment jump URL, while 105 and 106 below use
                    // the normal jump URL.
                    WebHelper.openDreamIsland(new ContextProxy(mHost), data.getComment_jump_url());
                    break;
                case 7:
                    CircleOfConcernDetailActivity.open(mHost, data.getTarget_id());
                    break;
                case 8:
                    SchoolShortVideoListActivity.open(mHost, data.getTarget_id(), 0);
                    break;
                case 101:
                    switch (data.getSource().getSp_type()) {
                        case 1:
                            CommentActivity.openH5CommentNoReward(mHost, data.getSource().getTarget_id(),
                                    data.getTarget_id(), data.getUser_info().userId, false);
                            break;
                        case 2:
                            CommentActivity.openComicScriptComment(new ContextProxy(mHost),
                                    data.getUser_info().userId, data.getSource().getTarget_id(),
                                    data.getTarget_id(), false);
                            break;
                        case 3:
                            CommentActivity.openMovieSingleComment(mHost, data.getUser_info().userId,
                                    data.getSource().getTarget_id(), data.getTarget_id(), false);
                            break;
                        default:
                            ToastUtils.show(R.string.message_update);
                    }
                    break;
                case 102:
                    if (data.getSource().getSp_type() == 2) {
                        CommentActivity.openComicPlaysGroupComment(mHost, data.getUser_info().userId,
                                data.getSource().getTarget_id(), data.getTarget_id());
                    }
                    break;
                case 103:
                    if (data.getSource() != null && data.getSource().getType() == 3) {
                        PostDetailActivity.open(mHost.getContextProxy(),
                                data.getSource().getTarget_id(), data.getTarget_id());
                    }
                    break;
                case 104:
                    NewOfferRewardAnswerDetailActivity.open(mHost, data.getTarget_id());
                    break;
                case 105:
                case 106:
                    WebHelper.openDreamIsland(new ContextProxy(mHost), data.getJump_url());
                    break;
                case 107:
                    CircleOfConcernDetailActivity.openByComment(mHost, data.getSource().getTarget_id(),
                            data.getTarget_id());
                    break;
                case 108:
                    SchoolShortVideoListActivity.open(mHost, data.getSource().getTarget_id(), data.getTarget_id());
                    break;
                default:
                    ToastUtils.show(R.string.message_update);
            }
        } else {
            WelcomeActivity.openWelcome(mHost, true);
        }
    }

    private void onClickFollowInternal(@NonNull final CircleOfConcern data) {
        // Reads followed state from user info, which is required here; no local state changes
        // until the request succeeds.
        final boolean isFollowed = data.getUser_info().isFollowed();
        if (!isFollowed) {
            RepositoryProvider.providerUser().follow(data.getUser_info().userId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(mHost.<Object>bindToLifecycle())
                    .subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(Object o) throws Exception {
                            // Success is tracked as ryy539 for item type 3 and ryy538 for item
                            // type 2; other item types track nothing.
                            if (data.getItemType() == 3) {
                                AnalyticsUtil.trackEvent("ryy539");
                            } else if (data.getItemType() == 2) {
                                AnalyticsUtil.trackEvent("ryy538");
                            }
                            // The list is updated first, then a WeiboEvent carrying the user id
                            // tells other screens about the new follow.
                            notifyFollow(data.getUser_info().userId, true);
                            WeiboEvent event = new WeiboEvent();
                            event.type = "USER_FOLLOW";
                            event.data = data.getUser_info().userId;
                            EventBus.getDefault().post(event);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            LogUtils.e(throwable);
                            ToastUtils.show(ExceptionUtils.getDescription(throwable));
                        }
                    });
        } else {
            RepositoryProvider.providerUser().cancelFollow(data.getUser_info().userId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(mHost.<Object>bindToLifecycle())
                    .subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(Object o) throws Exception {
                            // Unfollow tracks no analytics event and posts USER_UNFOLLOW with the
                            // same payload as the follow branch.
                            notifyFollow(data.getUser_info().userId, false);
                            WeiboEvent event = new WeiboEvent();
                            event.type = "USER_UNFOLLOW";
                            event.data = data.getUser_info().userId;
                            EventBus.getDefault().post(event);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            LogUtils.e(throwable);
                            ToastUtils.show(ExceptionUtils.getDescription(throwable));
                        }
                    });
        }
    }

    /**
     * Updates every entry by the given author, because one author can have several entries in the
     * feed.
     */
    private void notifyFollow(@NonNull String userId, boolean followed) {
        final AdapterData.DataList contents = mAdapter.getContents();
        for (int i = 0; i < contents.size(); i++) {
            Object item = contents.get(i);
            if (item instanceof CircleOfConcern) {
                CircleOfConcern wrap = (CircleOfConcern) item;
                if (wrap.getUser_info() != null && TextUtils.equals(wrap.getUser_info().userId, userId)) {
                    // followInt is written as 1 or 0, and each matching row is refreshed on its
                    // own since no positions change.
                    wrap.getUser_info().followInt = followed ? 1 : 0;
                    mAdapter.notifyItemChanged(i);
                }
            }
        }
    }

    /**
     * Maps share-object type codes to readers, turning the numeric object id into the string id
     * those screens take. Example: type 21 opens the movie series screen.
     */
    private void onClickWorkInternal(@Nullable ShareObj obj) {
        if (obj == null) {
            return;
        }
        switch (obj.getObjType()) {
            case 22:
                MoviePresenter.readMovieSingle(new ContextProxy(mHost), String.valueOf(obj.getObjId()));
                break;
            case 4:
                ReadComicUtil.open(new ContextProxy(mHost), String.valueOf(obj.getObjId()));
                break;
            case 3:
                ComicSerialsActivity.read(mHost, String.valueOf(obj.getObjId()));
                break;
            case 21:
                MoviePresenter.readMovieSerials(new ContextProxy(mHost), String.valueOf(obj.getObjId()));
                break;
            case 14:
                H5PlaysActivity.readDramaByID(new ContextProxy(mHost), String.valueOf(obj.getObjId()));
                break;
            case 13:
                DramaSerialsActivity.openDetail(new ContextProxy(mHost), String.valueOf(obj.getObjId()));
                break;
            default:
                ToastUtils.show(R.string.message_update);
        }
    }

    private void onClickCommentItem(@Nullable CircleOfConcern data, @NonNull CircleOfConcernComment comment) {
        if (data == null) {
            return;
        }
        // Types 7 and 107 open the detail screen for the entry's target id together with the
        // tapped comment's id.
        if (data.getType() == 7 ||
                data.getType() == 107) {
            CircleOfConcernDetailActivity.openByComment(mHost, data.getTarget_id(), comment.getComment_id());
        } else {
            // Any other type opens the same screen as the comment button, so the tapped comment
            // itself is not passed on.
            onClickComment(data);
        }
    }

}
