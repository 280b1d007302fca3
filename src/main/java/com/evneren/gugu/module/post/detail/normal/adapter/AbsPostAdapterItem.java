/*
 * Binds a post card in a feed list and handles the taps on it. The card shows the author header,
 * follow and close buttons, like and comment counts, a nested preview list of comments and a
 * source link. Each item view gets its own nested comment adapter in onViewCreated. convert stores
 * the bound post in the item view's tag, so the comment callbacks, which are created only once per
 * view, act on whichever post is currently shown. Taps go through itemActionListener, and most
 * handlers refuse posts whose status is 0 with a toast. Like and follow results are written back
 * into the shared outer adapter's contents, and row positions there are offset by the adapter's
 * header count.
 */
package com.evneren.gugu.module.post.detail.normal.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerAdapter;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.subscribed.CircleOfConcern;
import com.evneren.gugu.data.model.subscribed.CircleOfConcernComment;
import com.evneren.gugu.data.model.subscribed.CircleOfConcernSource;
import com.evneren.gugu.data.model.user.User;
import com.evneren.gugu.data.model.works.ShareObj;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.comic.read.ReadComicUtil;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.module.movie.MoviePresenter;
import com.evneren.gugu.module.post.RegionDetailNormalActivity;
import com.evneren.gugu.module.post.RegionDetailOfficialActivity;
import com.evneren.gugu.module.post.detail.PostDetailActivity;
import com.evneren.gugu.module.post.detail.comment.PostCommentListDialog;
import com.evneren.gugu.module.school.home.SchoolHomeActivity;
import com.evneren.gugu.module.school.shortvideo.detail.SchoolShortVideoListActivity;
import com.evneren.gugu.module.subscribe.detail.CircleOfConcernDetailActivity;
import com.evneren.gugu.module.subscribe.view.AbsCircleOfConcernItemView;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.another.self.AnotherSelfActivity;
import com.evneren.gugu.modules.conference.imagepicker.activity.ImagePreviewDelOrSaveActivity;
import com.evneren.gugu.modules.drama.serial.DramaSerialsActivity;
import com.evneren.gugu.modules.home.square.reward.RewardActivity;
import com.evneren.gugu.modules.new_offer_reward.NewOfferRewardBaseDetailActivity;
import com.evneren.gugu.modules.user.textstyle.CenteredImageSpan;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.user.view.UserLevelView;
import com.evneren.gugu.modules.web_h5.H5PlaysActivity;
import com.evneren.gugu.modules.web_h5.WebHelper;
import com.evneren.gugu.modules.weibo.ClickableMovementMethod;
import com.evneren.gugu.modules.weibo.event.WeiboEvent;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.StringUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.recyclerview.AdapterData;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.ViewHolderHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.greenrobot.eventbus.EventBus;

/**
 * Abstract base for post rows of a MultipleTypeRecyclerAdapter; it implements the item-action
 * callbacks itself, so subclasses get the default navigation and can change it by overriding the
 * callbacks or by replacing itemActionListener.
 */
abstract class AbsPostAdapterItem extends AdapterItem<CircleOfConcern> implements AbsCircleOfConcernItemView.OnItemActionListener {
    @NonNull
    private BaseFragment mHost;
    @NonNull
    private MultipleTypeRecyclerAdapter mAdapter;

    @Nullable
    AbsCircleOfConcernItemView.OnItemActionListener itemActionListener;

    AbsPostAdapterItem(@NonNull BaseFragment host, @NonNull MultipleTypeRecyclerAdapter adapter) {
        mHost = host;
        mAdapter = adapter;
        itemActionListener = this;
    }

    @Override
    @CallSuper
    protected void onViewCreated(@NonNull final View itemView) {
        super.onViewCreated(itemView);
        // Created once per item view and reused across binds; it holds CircleOfConcernComment rows
        // plus at most one trailing Integer row, and each row is routed to the register whose data
        // class matches.
        BaseRecyclerAdapter commentAdapter = new BaseRecyclerAdapter();
        commentAdapter.addRegister(new CommentItemRegister(new CommentItemRegister.Listener() {
            @Override
            public void onCommentItemClick(@NonNull CircleOfConcernComment data) {
                if (itemActionListener != null) {
                    // The post is read from the tag at tap time rather than captured here, because
                    // this view is recycled across posts and convert overwrites the tag on each
                    // bind.
                    CircleOfConcern concern = (CircleOfConcern) itemView.getTag();
                    itemActionListener.onCommentItemClick(concern, data);
                }
            }

            @Override
            public void onCommentUserClick(@NonNull String userId) {
                if (itemActionListener != null) {
                    itemActionListener.onCommentUserClick(userId);
                }
            }
        }));
        commentAdapter.addRegister(new CommentMoreRegister(() -> {
            if (itemActionListener != null) {
                CircleOfConcern concern = (CircleOfConcern) itemView.getTag();
                itemActionListener.onCommentMoreClick(concern);
            }
        }));

        RecyclerView commentList = (RecyclerView) itemView.findViewById(R.id.comment_list);
        // With focus turned off, the nested list cannot take focus away from the outer list.
        commentList.setFocusable(false);
        commentList.setFocusableInTouchMode(false);
        commentList.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
        commentList.setAdapter(commentAdapter);
    }

    @CallSuper
    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull CircleOfConcern concern, int pos) {
        // The comment callbacks built in onViewCreated read the post back from this tag when
        // tapped, so the tag has to be refreshed on every bind.
        helper.itemView
                .setTag(concern);
        bindPostnfo(helper, concern);
    }

    /**
     * Fills every view for one post and reattaches all click listeners with lambdas that capture
     * this post. Visibility is set in both branches of each check because the views are recycled
     * from other posts.
     */
    private void bindPostnfo(@NonNull ViewHolderHelper helper, @NonNull final CircleOfConcern concern) {
        View rlAuthor = helper.getView(R.id.rl_author);
        View nickNameArea = helper.getView(R.id.nick_name_area);
        UserAvatar avatar = (UserAvatar) helper.getView(R.id.avatar);
        TextView userNickName = (TextView) helper.getView(R.id.user_name);
        UserLevelView userLevel = (UserLevelView) helper.getView(R.id.user_level);
        TextView publishDate = (TextView) helper.getView(R.id.publish_date);
        View sourceArea = helper.getView(R.id.source_area);
        TextView worksBelongName = (TextView) helper.getView(R.id.tv_works_belong_name);
        TextView btnLike = (TextView) helper.getView(R.id.post_like);
        TextView btnComment = (TextView) helper.getView(R.id.post_comment);
        TextView btnFollow = (TextView) helper.getView(R.id.btn_follow);
        View btnClose = helper.getView(R.id.btn_close);
        View commentBody = helper.getView(R.id.comment_view);
        RecyclerView commentList = (RecyclerView) helper.getView(R.id.comment_list);
        // This cast relies on onViewCreated having installed a BaseRecyclerAdapter on the same
        // comment_list view.
        BaseRecyclerAdapter commentAdapter = (BaseRecyclerAdapter) commentList.getAdapter();

        // The author header is shown only when user_info is present; avatar, nickname area and
        // follow taps are wired only in that branch.
        if (concern.getUser_info() != null) {
            rlAuthor.setVisibility(View.VISIBLE);

            View.OnClickListener onClickListener = v -> {
                if (itemActionListener != null) {
                    itemActionListener.onAvatarClick(concern.getUser_info());
                }
            };

            // avatar part
            boolean vip = concern.getUser_info().isVip == 1;
            // The avatar is requested at 40 by 40 through TPUtil.parseImg, and it gets VIP styling
            // only when isVip equals 1.
            avatar.setUserAvatar(vip, TPUtil.parseImg(concern.getUser_info().avatar, 40, 40));
            avatar.setIdentity(concern.getUser_info().identityLevel);
            avatar.setOnClickListener(onClickListener);
            nickNameArea.setOnClickListener(onClickListener);
            // level
            if (concern.getUser_info().userLevel != null) {
                userLevel.setVisibility(View.VISIBLE);
                userLevel.setLevel(concern.getUser_info().userLevel);
            } else {
                userLevel.setVisibility(View.GONE);
            }
            // nickname
            userNickName.setText(concern.getUser_info().nickname);
            // publish date
            HtmlStringBuilder builder = new HtmlStringBuilder();
            // The line holds the publish time, followed by a "|" separator and identityDesc only
            // when that description is non-empty.
            builder.appendStr(concern.getPublish_time());
            if (concern.getUser_info() != null && !TextUtils.isEmpty(concern.getUser_info().identityDesc)) {
                builder.appendSpace();
                builder.appendStr("|");
                builder.appendSpace();
                builder.appendStr(concern.getUser_info().identityDesc);
            }
            publishDate.setText(builder.build());

            btnFollow.setVisibility(View.VISIBLE);
            // An author who is already followed gets the followed text and selected state, but the
            // button is then hidden; otherwise it shows the follow text and stays visible.
            if (concern.getUser_info().isFollowed()) {
                btnFollow.setText(ResourcesUtils.getString(R.string.has_follow));
                btnFollow.setSelected(true);
                btnFollow.setVisibility(View.GONE);
            } else {
                btnFollow.setText(ResourcesUtils.getString(R.string.follow));
                btnFollow.setSelected(false);
                btnFollow.setVisibility(View.VISIBLE);
            }
            btnFollow.setOnClickListener(v -> {
                if (itemActionListener != null) {
                    itemActionListener.onFollow(concern);
                }
            });
        } else {
            rlAuthor.setVisibility(View.GONE);
        }
        // close btn
        btnClose.setOnClickListener(v -> {
            if (itemActionListener != null) {
                itemActionListener.onCloseRecommendItemClick(concern);
            }
        });

        // like part
        btnLike.setVisibility(View.VISIBLE);
        // When has_like is 1, the button is disabled, so the post cannot be liked again from this
        // card; the icon switches between the two like drawables.
        if (concern.getHas_like() == 1) {
            btnLike.setEnabled(false);
            btnLike.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_post_like_pre, 0, 0, 0);
        } else {
            btnLike.setEnabled(true);
            btnLike.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_post_like_nor, 0, 0, 0);
        }
        // Counts are shown through StringUtils.formatUnit.
        btnLike.setText(StringUtils.formatUnit(concern.getLike_num()));
        btnLike.setOnClickListener(v -> {
            if (itemActionListener != null) {
                itemActionListener.onLikeClick(concern);
            }
        });

        // comment part
        btnComment.setText(StringUtils.formatUnit(concern.getComment_num()));
        btnComment.setOnClickListener(v -> {
            if (itemActionListener != null) {
                itemActionListener.onCommentClick(concern);
            }
        });
        // The preview block appears only for a non-empty comment list; the reused adapter is
        // cleared first so that rows from a previously bound post do not stay.
        if (concern.getComments() != null && !concern.getComments().isEmpty()) {
            commentBody.setVisibility(View.VISIBLE);
            commentAdapter.clearData();
            commentAdapter.addDataList(concern.getComments());
            // For example, comment_num 5 with 2 previewed comments gives two comment rows plus an
            // Integer row holding 5, which CommentMoreRegister shows as the total-count link. When
            // every comment is already previewed, no such row is added.
            if (concern.getComment_num() > concern.getComments().size()) {
                commentAdapter.addData(Integer.valueOf(concern.getComment_num()));
            }
            commentAdapter.notifyDataSetChanged();
        } else {
            commentBody.setVisibility(View.GONE);
        }

        CircleOfConcernSource source;
        // source
        if ((source = concern.getSource()) != null && !source.isEmpty()) {
            sourceArea.setVisibility(View.VISIBLE);
            sourceArea.setOnClickListener(v -> {
                if (itemActionListener != null) {
                    itemActionListener.onSourceClick(concern);
                }
            });
            worksBelongName.setText("# " + source.getTitle());
        } else {
            sourceArea.setVisibility(View.GONE);
        }

        // A tap anywhere else on the card goes to onBodyClick.
        helper.itemView.setOnClickListener(v -> {
            if (itemActionListener != null) {
                itemActionListener.onBodyClick(concern);
            }
        });
    }

    @Override
    public void onAvatarClick(@NonNull User user) {
        // An empty user id or "0" is ignored. The current user's own id opens the self page from
        // the activity, and any other id opens the other-user page through the context proxy.
        if (!TextUtils.isEmpty(user.userId) && !TextUtils.equals("0", user.userId)) {
            String currentId = SettingsManagement.getUserId();
            if (TextUtils.equals(user.userId, currentId)) {
                AnotherSelfActivity.open(mHost.requireActivity());
            } else {
                AnotherNewActivity.open(mHost.getContextProxy(), user.userId);
            }
        }
    }

    @Override
    public void onCloseRecommendItemClick(@NonNull CircleOfConcern concern) {
        // The itemType 3 event is sent before the status check, so it is tracked even when the
        // post is then refused as removed.
        if (concern.getItemType() == 3) {
            AnalyticsUtil.trackEvent("ryy540");
        }
        if (concern.getStatus() == 0) {
            ToastUtils.show(R.string.global_err_content_is_removed);
            return;
        }
        AnalyticsUtil.trackEvent("gc448");
        // indexOf gives -1 for a post that is not in contents, and then nothing is removed. For
        // example, with 2 headers and the post at content index 3, row 5 is notified.
        int position = mAdapter.getContents().indexOf(concern);
        if (position >= 0 && position < mAdapter.getContents().size()) {
            mAdapter.getContents().remove(position);
            mAdapter.notifyItemRemoved(mAdapter.getHeaders().size() + position);
        }
        // If exactly one entry is left after the removal, it is dropped as well, and the first row
        // after the headers is notified. For example, closing A in [A, B] leaves [B], and B is
        // then cleared too.
        if (mAdapter.getContents().size() == 1) {
            mAdapter.getContents().clear();
            mAdapter.notifyItemRemoved(mAdapter.getHeaders().size());
        }
    }

    @Override
    public void onBodyClick(@NonNull CircleOfConcern concern) {
        // A post with status 0 shows the removed-content toast instead of opening the detail
        // screen; most handlers below use the same guard.
        if (concern.getStatus() == 0) {
            ToastUtils.show(R.string.global_err_content_is_removed);
            return;
        }
        PostDetailActivity.open(mHost.getContextProxy(), concern.getPostId());
    }

    @Override
    public void onSourceClick(@NonNull CircleOfConcern concern) {
        if (concern.getStatus() == 0) {
            ToastUtils.show(R.string.global_err_content_is_removed);
            return;
        }
        onClickSourceInternal(concern);
    }

    @Override
    public void onLikeClick(@NonNull CircleOfConcern concern) {
        if (concern.getStatus() == 0) {
            ToastUtils.show(R.string.global_err_content_is_removed);
            return;
        }
        // On success, which is observed on the main thread, notifyLike updates the local counts.
        // Errors are logged and their description is shown as a toast. The subscription is
        // composed with the host's lifecycle.
        RepositoryProvider.providerPost().likePost(concern.getPostId())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(mHost.bindToLifecycle())
                .subscribe(element -> notifyLike(concern), e -> {
                    LogUtils.e(e);
                    ToastUtils.show(ExceptionUtils.getDescription(e));
                });
    }

    /**
     * Updates every entry that matches on type, sp_type and postId, so duplicates of the same post
     * in the feed stay in step. For example, like_num 9 becomes 10 and has_like becomes 1, which
     * disables the like button on rebind. The count is raised without checking the earlier state,
     * and the whole list is refreshed because any number of rows may have changed.
     */
    private void notifyLike(CircleOfConcern target) {
        AdapterData.DataList contents = mAdapter.getContents();
        int size = contents.size();
        for (int i = 0; i < size; i++) {
            Object dat = contents.get(i);
            if (dat instanceof CircleOfConcern) {
                CircleOfConcern concern = (CircleOfConcern) dat;
                if (concern.getType() == target.getType() && concern.getSp_type() == target.getSp_type() && concern.getPostId().equals(target.getPostId())) {
                    concern.setLike_num(concern.getLike_num() + 1);
                    concern.setHas_like(1);
                }
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCommentClick(@NonNull CircleOfConcern concern) {
        if (concern.getStatus() == 0) {
            ToastUtils.show(R.string.global_err_content_is_removed);
            return;
        }
        onClickComment(concern);
    }

    /**
     * A user who is not logged in gets the welcome screen instead; otherwise the dialog opens with
     * the post id and its total comment count.
     */
    private void onClickComment(@NonNull CircleOfConcern concern) {
        if (!SettingsManagement.isLogin()) {
            WelcomeActivity.openWelcome(mHost.requireActivity(), true);
            return;
        }
        PostCommentListDialog.showDialog(mHost.getChildFragmentManager(), concern.getPostId(), concern.getComment_num());
    }

    @Override
    public void onFollow(@NonNull CircleOfConcern concern) {
        if (concern.getStatus() == 0) {
            ToastUtils.show(R.string.global_err_content_is_removed);
            return;
        }
        // The login check comes after the status check, so the analytics event is sent only for
        // logged-in follow taps on posts that are not removed.
        if (!SettingsManagement.isLogin()) {
            WelcomeActivity.openWelcome(mHost.requireActivity(), true);
            return;
        }
        AnalyticsUtil.trackEvent("gc447");
        onClickFollowInternal(concern);
    }

    /**
     * Chooses follow or cancel from the author's current isFollowed state. On success it updates
     * the matching rows, posts a WeiboEvent carrying the type string and the user id so EventBus
     * subscribers elsewhere can react, and shows a toast. A failure only logs and toasts, and
     * leaves the rows unchanged.
     */
    private void onClickFollowInternal(@NonNull final CircleOfConcern concern) {
        if (!concern.getUser_info().isFollowed()) {
            RepositoryProvider.providerUser().follow(concern.getUser_info().userId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(mHost.bindToLifecycle())
                    .subscribe(empty -> {
                        notifyFollow(concern.getUser_info().userId, true);
                        WeiboEvent event = new WeiboEvent();
                        event.type = "USER_FOLLOW";
                        event.data = concern.getUser_info().userId;
                        EventBus.getDefault()
                                .post(event);
                        ToastUtils.show("关注成功");
                    }, e -> {
                        LogUtils.e(e);
                        ToastUtils.show(ExceptionUtils.getDescription(e));
                    });
        } else {
            RepositoryProvider.providerUser().cancelFollow(concern.getUser_info().userId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(mHost.bindToLifecycle())
                    .subscribe(obj -> {
                        notifyFollow(concern.getUser_info().userId, false);
                        WeiboEvent event = new WeiboEvent();
                        event.type = "USER_UNFOLLOW";
                        event.data = concern.getUser_info().userId;
                        EventBus.getDefault()
                                .post(event);

                        ToastUtils.show("取消关注");
                    }, e -> {
                        LogUtils.e(e);
                        ToastUtils.show(ExceptionUtils.getDescription(e));
                    });
        }
    }

    @Override
    public void onImgClick(@NonNull CircleOfConcern concern, String[] images, int position) {
        if (concern.getStatus() == 0) {
            ToastUtils.show(R.string.global_err_content_is_removed);
            return;
        }
        // The preview opens on the full image array at the tapped index.
        ImagePreviewDelOrSaveActivity.openSave(mHost.requireActivity(), images, position);
    }

    /**
     * Sets followInt to 1 or 0 on every entry by this author and notifies each such row at its
     * header-offset position, so every card by that author rebinds with the new state.
     */
    private void notifyFollow(@NonNull String userId, boolean f) {
        AdapterData.DataList data = mAdapter.getContents();
        int size = data.size();
        for (int i = 0; i < size; i++) {
            Object dat = data.get(i);
            if (dat instanceof CircleOfConcern) {
                CircleOfConcern concern = (CircleOfConcern) dat;
                if (concern.getUser_info() != null && TextUtils.equals(concern.getUser_info().userId, userId)) {
                    concern.getUser_info().followInt = f ? 1 : 0;
                    mAdapter.notifyItemChanged(mAdapter.getHeaders().size() + i);
                }
            }
        }
    }

    @Override
    public void onClickWork(@NonNull CircleOfConcern concern, @Nullable ShareObj obj) {
        if (concern.getStatus() == 0) {
            ToastUtils.show(R.string.global_err_content_is_removed);
            return;
        }
        onClickWorkInternal(obj);
    }

    /**
     * A null obj does nothing. Otherwise the handler routes on objType and passes objId as a
     * string, and any type not listed shows the message_update toast.
     */
    private void onClickWorkInternal(@Nullable ShareObj obj) {
        if (obj == null) {
            return;
        }
        switch (obj.getObjType()) {
            case 3: {
                //跳转到话列表
                ComicSerialsActivity.read(mHost.requireActivity(), String.valueOf(obj.getObjId()));
                break;
            }
            case 4: {
                ReadComicUtil.open(new ContextProxy(mHost), String.valueOf(obj.getObjId()));
                break;
            }
            case 13: {
                DramaSerialsActivity.openDetail(new ContextProxy(mHost), String.valueOf(obj.getObjId()));
                break;
            }
            case 14: {
                H5PlaysActivity.readDramaByID(new ContextProxy(mHost), String.valueOf(obj.getObjId()));
                break;
            }
            case 21: {
                MoviePresenter.readMovieSerials(new ContextProxy(mHost), String.valueOf(obj.getObjId()));
                break;
            }
            case 22: {
                MoviePresenter.readMovieSingle(new ContextProxy(mHost), String.valueOf(obj.getObjId()));
                break;
            }
            default:
                ToastUtils.show(R.string.message_update);
        }
    }

    @Override
    public void onCommentUserClick(@NonNull String userId) {
        // Unlike onAvatarClick, this handler does not check for an empty id or "0";
        // CommentItemRegister.onClickUser has already dropped empty ids before this call.
        if (TextUtils.equals(userId, SettingsManagement.getUserId())) {
            AnotherSelfActivity.open(mHost.requireActivity());
        } else {
            AnotherNewActivity.open(mHost.getContextProxy(), userId);
        }
    }

    @Override
    public void onCommentItemClick(@Nullable CircleOfConcern concern, @NonNull CircleOfConcernComment data) {
        // The post is null when the item view's tag has not been set by a bind.
        if (concern == null) {
            return;
        }
        if (concern.getStatus() == 0) {
            ToastUtils.show(R.string.global_err_content_is_removed);
            return;
        }
        onClickCommentItem(concern, data);
    }

    /**
     * Shows the post's full comment dialog, as the comment button does, but this path skips
     * onClickComment's login check.
     */
    private void onClickCommentItem(@Nullable CircleOfConcern concern, @NonNull CircleOfConcernComment comment) {
        if (concern == null) {
            return;
        }
        PostCommentListDialog.showDialog(mHost.getChildFragmentManager(), concern.getPostId(), concern.getComment_num());
    }
    @Override
    public void onCommentMoreClick(@Nullable CircleOfConcern concern) {
        // A missing post is ignored; otherwise the handler goes through onClickComment, so the
        // login check applies.
        if (concern != null) {
            if (concern.getStatus() == 0) {
                ToastUtils.show(R.string.global_err_content_is_removed);
                return;
            }
            onClickComment(concern);
        }

    }

    /**
     * Routes on source type. Most branches pass target_id, while the 5/6/205/206 group opens
     * jump_url instead. Types 1, 2 and 203 branch again on sp_type, and unknown values show the
     * message_update toast.
     */
    private void onClickSourceInternal(@NonNull CircleOfConcern concern) {
        CircleOfConcernSource source = concern.getSource();
        if (source == null) {
            return;
        }
        switch (source.getType()) {
            case 3:
                // Type 3 opens the detail screen for target_id, not for the card's own postId as
                // onBodyClick does.
                PostDetailActivity.open(new ContextProxy(mHost), source.getTarget_id());
                break;
            case 7:
                CircleOfConcernDetailActivity.open(mHost.requireActivity(), source.getTarget_id());
                break;
            case 208:
                SchoolHomeActivity.openDiscuss(mHost.requireActivity());
                break;
            case 203:
                // sp_type: 2 official region, 1 normal region
                if (concern.getSource().getSp_type() == 2) {
                    RegionDetailOfficialActivity.open(mHost.requireActivity(), source.getTarget_id());
                } else if (concern.getSource()
                        .getSp_type() == 1) {
                    RegionDetailNormalActivity.open(new ContextProxy(mHost), source.getTarget_id());
                } else {
                    ToastUtils.show(R.string.message_update);
                }
                break;
            case 1:
                // sp_type: 3 movie, 2 drama, 1 comic
                if (source.getSp_type() == 3) {
                    MoviePresenter.readMovieSingle(new ContextProxy(mHost), source.getTarget_id());
                } else if (source
                        .getSp_type() == 2) {
                    H5PlaysActivity.readDramaByID(new ContextProxy(mHost), source.getTarget_id());
                } else if (source
                        .getSp_type() == 1) {
                    ReadComicUtil.open(new ContextProxy(mHost), source.getTarget_id());
                } else {
                    ToastUtils.show(R.string.message_update);
                }
                break;
            case 2:
                // Type 2 uses the same sp_type meanings as type 1 but opens the serial or listing
                // screens instead of the single-item readers.
                if (concern.getSource().getSp_type() == 3) {
                    MoviePresenter.readMovieSerials(new ContextProxy(mHost), source.getTarget_id());
                } else if (concern.getSource()
                        .getSp_type() == 2) {
                    DramaSerialsActivity.openDetail(new ContextProxy(mHost), source.getTarget_id());
                } else if (concern.getSource()
                        .getSp_type() == 1) {
                    ComicSerialsActivity.read(mHost.requireActivity(), source.getTarget_id());
                } else {
                    ToastUtils.show(R.string.message_update);
                }
                break;
            case 8:
                SchoolShortVideoListActivity.open(mHost.requireActivity(), source.getTarget_id(), 0);
                break;
            case 5:
            case 6:
            case 205:
            case 206:
                WebHelper.openDreamIsland(new ContextProxy(mHost), source.getJump_url());
                break;
            case 204:
                RewardActivity.open(mHost.requireActivity());
                break;
            case 4:
                NewOfferRewardBaseDetailActivity.open(mHost.requireActivity(), concern.getSource().getTarget_id());
                break;
            default:
                ToastUtils.show(R.string.message_update);
        }

    }

    /**
     * Shows the trailing Integer row as a total-count link. A tap runs the callback, which in
     * onViewCreated reads the current post from the item view's tag.
     */
    private static class CommentMoreRegister extends AbsSingleRecyclerRegister<Integer> {
        private Runnable onCommentMoreClick;

        CommentMoreRegister(Runnable onCommentMoreClick) {
            super(R.layout.recycler_item_concern_more);
            this.onCommentMoreClick = onCommentMoreClick;
        }

        @Override
        public Class<? extends Integer> getDataClass() {
            return Integer.class;
        }

        @Override
        public void bindData(BaseRecyclerHolder<Integer> holder, final Integer data) {
            super.bindData(holder, data);
            // Binding happens only when the layout root is a TextView; otherwise the row stays
            // blank and has no listener.
            if (holder.itemView instanceof TextView) {
                TextView textView = (TextView) holder.itemView;
                textView.setText("共" + data + "条评论 >");
                textView.setOnClickListener(v -> {
                    if (onCommentMoreClick != null) {
                        onCommentMoreClick.run();
                    }
                });
            }
        }
    }

    /**
     * Shows each preview comment as one TextView with tappable user names.
     */
    private static class CommentItemRegister extends AbsSingleRecyclerRegister<CircleOfConcernComment> {
        private Listener listener;

        CommentItemRegister(Listener listener) {
            super(R.layout.recycler_item_concern_comment);
            this.listener = listener;
        }

        @Override
        public Class<? extends CircleOfConcernComment> getDataClass() {
            return CircleOfConcernComment.class;
        }

        @Override
        public void bindData(BaseRecyclerHolder<CircleOfConcernComment> holder, final CircleOfConcernComment data) {
            super.bindData(holder, data);
            if (holder.itemView instanceof TextView) {
                TextView textView = (TextView) holder.itemView;
                // The movement method lets the name spans receive taps, while the view's own click
                // listener handles taps on the comment as a whole.
                textView.setMovementMethod(ClickableMovementMethod.getInstance());
                textView.setText(buildCommentString(holder.itemView.getContext(), data));
                textView.setOnClickListener(v -> {
                    if (listener != null && data != null) {
                        listener.onCommentItemClick(data);
                    }
                });
            }
        }

        /**
         * Empty ids are dropped, so tapping a name on a comment without a user id does nothing.
         */
        private void onClickUser(String userId) {
            if (listener != null && !TextUtils.isEmpty(userId)){
                listener.onCommentUserClick(userId);
            }
        }

        /**
         * Builds the styled comment text: each name is a ClickableSpan in the link color that
         * opens that user's page, and the body gets a separate text color.
         */
        private SpannableStringBuilder buildCommentString(@NonNull Context context, final CircleOfConcernComment data) {
            String nickName = data.getNickname();
            String replyNickName = data.getReply_to_user();
            String body = data.getMessage();
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder();

            // No reply target gives "nick: body", with the tappable span covering the name and ":
            // " (length plus 2). For example, "Ann" and "hi" give "Ann: hi", tappable over 0–5 and
            // body color over 5–7.
            if (TextUtils.isEmpty(replyNickName)) {
                stringBuilder.append(nickName)
                        .append(": ")
                        .append(body);
                stringBuilder.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        onClickUser(data.getUser_id());
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        ds.setColor(Color.parseColor("#5b90b5"));
                    }
                }, 0, nickName.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                stringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#444444")),
                        nickName.length() + 2, nickName.length() + 2 + body.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                // With a reply target, "Ann" replying to "Bo" with "hi" gives "Ann回复Bo: hi". Ann
                // is tappable over 0–3 and opens user_id. The two reply characters are plain over
                // 3–5. "Bo: " is tappable over 5–9 and opens reply_to_user_id. The body covers
                // 9–11.
                stringBuilder.append(nickName)
                        .append("回复")
                        .append(replyNickName)
                        .append(": ")
                        .append(body);
                stringBuilder.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        onClickUser(data.getUser_id());
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        ds.setColor(Color.parseColor("#5b90b5"));
                    }
                }, 0, nickName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                stringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#444444")),
                        nickName.length(), nickName.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                stringBuilder.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        onClickUser(data.getReply_to_user_id());
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        ds.setColor(Color.parseColor("#5b90b5"));
                    }
                }, nickName.length() + 2, nickName.length() + 2 + replyNickName.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                stringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#444444")),
                        nickName.length() + 2 + replyNickName.length() + 2, nickName.length() + 2 + replyNickName.length() + 2 + body.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // the second appended character is replaced by the icon, the text after it gets the link color
            int spc = stringBuilder.length();
            if (data.getTag() == 1) {
                stringBuilder.append(" ? 查看图片");
                stringBuilder.setSpan(new CenteredImageSpan(context, R.drawable.icon_chakantupian, 0), spc + 1, spc + 2,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                stringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#5b90b5")), spc + 3, spc + 7,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (data.getTag() == 2) {
                stringBuilder.append(" ? 查看作品");
                stringBuilder.setSpan(new CenteredImageSpan(context, R.drawable.icon_chakanzuopin, 0), spc + 1, spc + 2,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                stringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#5b90b5")), spc + 3, spc + 7,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (data.getTag() == 3) {
                stringBuilder.append(" ? 查看视频");
                stringBuilder.setSpan(new CenteredImageSpan(context, R.drawable.icon_video_22, 0), spc + 1, spc + 2,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                stringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#5b90b5")), spc + 3, spc + 7,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return stringBuilder;
        }

        /**
         * Implemented in onViewCreated, where both calls are forwarded to itemActionListener.
         */
        interface Listener {
            void onCommentItemClick(@NonNull CircleOfConcernComment data);

            void onCommentUserClick(@NonNull String userId);
        }
    }
}
