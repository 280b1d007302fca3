/*
 * Shows recommended movie series as a vertical list that snaps to one full item at a time, loading
 * pages of ArtSerialInfo through the RefreshListFragment base. Each item shows the cover, title,
 * author, like and view counts, a subscribe button and a share button. Subscribing is optimistic:
 * doSubscribeOrUnSubscribe flips the item's flag through updateSubscribeState before the request,
 * posts a SubscribeEvent on success and flips the flag back on error. Sharing opens a ShareDialog,
 * and once a share completes, reportShareResult tells the repository. The first page loads at
 * creation only if the fragment is visible, and loads again on every fetchData call.
 */
package com.evneren.gugu.module.movie.home.recommend;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.RefreshListFragment;
import com.evneren.gugu.common.interfaces.OnShareResultListener;
import com.evneren.gugu.common.utils.ShareUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.art.ArtSerialInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.movie.MoviePresenter;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.create.views.android.dialog.publish.ShareDialog;
import com.evneren.gugu.modules.home.follower.SubscribeEvent;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.StringUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.data.response.ResponseWrapper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MovieRecommendFragment extends RefreshListFragment {

    @Override
    public void setupRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        recyclerView.setHasFixedSize(true);
        // PagerSnapHelper settles each fling on a single item, so the list behaves like a vertical
        // pager.
        new PagerSnapHelper().attachToRecyclerView(recyclerView);
    }

    /**
     * getUserVisibleHint stays true unless a host such as a pager adapter sets it false, so an
     * off-screen instance skips this load and relies on fetchData.
     */
    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        //仅在对用户可见时加载首页数据
        if (getUserVisibleHint()) loadFirstPageData(true);
    }

    @Override
    protected void fetchData() {
        // The base fetchData runs first, then the list always restarts from the first page,
        // whatever was loaded before.
        super.fetchData();
        loadFirstPageData(true);
    }

    @Override
    public List<AbsRecyclerRegister> setupDataRegister() {
        return toList(new ItemRegister());
    }

    /**
     * Pages by number alone and ignores lastItem; the list is copied into a List<Object> because
     * Java generics do not treat a List<ArtSerialInfo> as one.
     */
    @Override
    protected Observable<List<Object>> createRequest(@Nullable Object lastItem, int nextPage) {
        return RepositoryProvider.getMovieRepository()
                .getRecommendMovieSerialsList(nextPage)
                .map(new Function<List<ArtSerialInfo>, List<Object>>() {
                    @Override
                    public List<Object> apply(List<ArtSerialInfo> artSerialInfos) {
                        List<Object> dataList = new ArrayList<>();
                        dataList.addAll(artSerialInfos);
                        return dataList;
                    }
                });
    }

    @Override
    protected boolean isDataItemTheSame(Object oldItem, Object newItem) {
        // Rows match by groupId, the same key updateSubscribeState uses to find a row;
        // TextUtils.equals counts two null ids as equal.
        if (oldItem instanceof ArtSerialInfo && newItem instanceof ArtSerialInfo) {
            return TextUtils.equals(((ArtSerialInfo) oldItem).groupId, ((ArtSerialInfo) newItem).groupId);
        }
        return false;
    }

    /**
     * The cover URL, counts, and liked and subscribed flags are compared. Local subscribe state
     * changes bypass the diff and are pushed by updateSubscribeState through notifyItemChanged.
     */
    @Override
    protected boolean isDataItemContentsTheSame(Object oldItem, Object newItem) {
        // Title and author are not compared, so a reload that changes only those keeps the old
        // cell; any pair that is not two ArtSerialInfo counts as changed.
        if (oldItem instanceof ArtSerialInfo && newItem instanceof ArtSerialInfo) {
            ArtSerialInfo o = (ArtSerialInfo) oldItem;
            ArtSerialInfo n = (ArtSerialInfo) newItem;
            return TextUtils.equals(o.groupCoverUrl, n.groupCoverUrl)
                    && o.likeNum == n.likeNum && o.viewNum == n.viewNum
                    && o.isLikeInt == n.isLikeInt && o.isSubscribeInt == n.isSubscribeInt;
        }
        return false;
    }

    private class ItemRegister extends AbsSingleRecyclerRegister<ArtSerialInfo> {
        ItemRegister() {
            super(R.layout.recycler_item_movie_recommend);
        }

        @Override
        public Class<? extends ArtSerialInfo> getDataClass() {
            return ArtSerialInfo.class;
        }

        @Override
        public BaseRecyclerHolder<ArtSerialInfo> onCreateHolder(View itemView, int viewType) {
            return new ViewHolder(itemView, viewType);
        }

        /**
         * Holds the views of one page-sized item; they are looked up once here and rebound in
         * setData.
         */
        private class ViewHolder extends BaseRecyclerHolder<ArtSerialInfo> {
            SimpleDraweeView image;
            TextView title;
            View userContainer;
            UserAvatar userAvatar;
            TextView nickname;
            TextView likeBtn;
            TextView commentBtn;
            ImageView subscribeBtn;
            ImageView shareBtn;

            ViewHolder(View itemView, int viewType) {
                super(itemView, viewType);
                image = (SimpleDraweeView) itemView.findViewById(R.id.image);
                title = (TextView) itemView.findViewById(R.id.title);
                userContainer = itemView.findViewById(R.id.avatar_container);
                userAvatar = (UserAvatar) itemView.findViewById(R.id.user_avatar);
                nickname = (TextView) itemView.findViewById(R.id.nick_name);
                likeBtn = (TextView) itemView.findViewById(R.id.like_btn);
                commentBtn = (TextView) itemView.findViewById(R.id.comment_btn);
                subscribeBtn = (ImageView) itemView.findViewById(R.id.subscribe_btn);
                shareBtn = (ImageView) itemView.findViewById(R.id.share_btn);
            }

            @Override
            public void setData(final ArtSerialInfo data) {
                super.setData(data);
                // A null item returns after super.setData and leaves the views and listeners from
                // the last bind in place.
                if (data == null) return;
                // The cover is requested at the image view's current width and height in pixels,
                // while the author avatar below uses a fixed 25 by 25.
                image.setImageURI(TPUtil.parseImg(data.groupCoverUrl, image.getWidth(), image.getHeight()));
                title.setText(data.groupTitle);
                // With no author, the container becomes INVISIBLE rather than GONE so the layout
                // keeps its space. Its listener is also cleared so a recycled holder cannot open
                // the previous item's author.
                if (data.authorInfo != null) {
                    // Only an isVip of 1 is passed as true.
                    userAvatar.setUserAvatar(data.authorInfo.isVip == 1,
                            TPUtil.parseImg(data.authorInfo.avatar, 25, 25));
                    userAvatar.setIdentity(data.authorInfo.identityLevel);
                    nickname.setText(data.authorInfo.nickname);
                    userContainer.setVisibility(View.VISIBLE);
                    userContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AnotherNewActivity.open(v.getContext(), data.authorInfo.userId);
                        }
                    });
                } else {
                    userContainer.setVisibility(View.INVISIBLE);
                    userContainer.setOnClickListener(null);
                }
                // Only 1 counts as liked; any other value, including 0, shows the unliked icon,
                // which is drawn above the count text.
                boolean isLiked = data.isLikeInt == 1;
                if (isLiked) {
                    likeBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_movie_recommend_like_pre, 0, 0);
                } else {
                    likeBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_movie_recommend_like_nor, 0, 0);
                }
                likeBtn.setText(StringUtils.formatUnit(data.likeNum));
                // The comment button shows viewNum, not a comment count, formatted by
                // StringUtils.formatUnit like the like count.
                commentBtn.setText(StringUtils.formatUnit(data.viewNum));
                // Uses the same rule as the like flag, where only 1 counts; updateSubscribeState
                // writes 1 or 0 here and triggers a rebind.
                boolean isSubscribed = data.isSubscribeInt == 1;
                if (isSubscribed) {
                    subscribeBtn.setImageResource(R.drawable.icon_movie_recommend_subscribe_pre);
                } else {
                    subscribeBtn.setImageResource(R.drawable.icon_movie_recommend_subscribe_nor);
                }
                // All three click listeners are set again on every bind, each capturing the final
                // data parameter, so a recycled holder acts on the item it currently shows.
                subscribeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doSubscribeOrUnSubscribe(data);
                    }
                });
                shareBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareCurrentMovie(data);
                    }
                });
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MoviePresenter.readMovieSerials(new ContextProxy(v.getContext()), data.groupId);
                    }
                });
            }
        }
    }

    private void shareCurrentMovie(@NonNull final ArtSerialInfo info) {
        // A series with no first art, or with an empty art id, cannot be shared: the user sees a
        // toast and no dialog opens.
        if (info.firstArtInfo == null || TextUtils.isEmpty(info.firstArtInfo.id)) {
            ToastUtils.show(R.string.message_no_art_to_share);
            return;
        }
        ShareDialog shareDialog = new ShareDialog(getContext());
        // Only a completed share is reported; cancel and failure do nothing.
        shareDialog.setOnShareResultListener(new OnShareResultListener() {
            @Override
            public void onShareComplete(String platform) {
                reportShareResult(platform, info);
            }

            @Override
            public void onShareCancel() {

            }

            @Override
            public void onShareFail(String platform) {

            }
        });
        // isMine is true when the author's userId equals the logged-in user id and false whenever
        // authorInfo is null; the share model is built with this flag.
        boolean isMine = info.authorInfo != null && TextUtils.equals(info.authorInfo.userId, SettingsManagement.getUserId());
        shareDialog.setShareModel(ShareUtil.ShareModel.createMovieSerialShareModel(info, isMine));
        shareDialog.show();
    }

    private void reportShareResult(@Nullable String platform, @NonNull final ArtSerialInfo info) {
        // Sends the share request for the series, with compose(bindToLifecycle()) tying it to the
        // fragment's lifecycle. ignoreElements drops any emitted response, so only completion runs
        // the logging action.
        RepositoryProvider.getMovieRepository()
                .shareMovieSerials(info.groupId)
                .compose(bindToLifecycle())
                .subscribeOn(AndroidSchedulers.mainThread())
                .ignoreElements()
                .subscribe(new Action() {
                    @Override
                    public void run() {
                        LogUtils.d("shareSerials(分享成功)");
                    }
                });
    }

    private void doSubscribeOrUnSubscribe(@NonNull final ArtSerialInfo data) {
        // A logged-out user is sent to the welcome screen, and the subscribe state is left
        // untouched.
        if (!SettingsManagement.isLogin()) {
            WelcomeActivity.openWelcome(getContext(), false);
            return;
        }
        // The current flag picks the direction: the row is updated first for instant feedback,
        // then the request runs, and the error path restores the old value. For example, with
        // isSubscribeInt 1 the icon switches to unsubscribed at once; if unSubscribeMovie fails,
        // the flag is set back to 1 and the error message is shown.
        if (data.isSubscribeInt == 1) {
            updateSubscribeState(data, false);
            // observeOn(mainThread) runs both callbacks on the UI thread, which the toasts and
            // adapter updates need.
            RepositoryProvider.providerSubscribeRepository()
                    .unSubscribeMovie(data.groupId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(bindToLifecycle())
                    .subscribe(new Consumer<ResponseWrapper<Object>>() {
                        @Override
                        public void accept(ResponseWrapper<Object> responseWrapper) {
                            ToastUtils.show("已取消订阅");
                            // SubscribeEvent is posted only after the server accepts, carrying the
                            // new state so other EventBus subscribers can follow it.
                            EventBus.getDefault().post(new SubscribeEvent(data.groupId, false));
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            ToastUtils.show(throwable.getMessage());
                            updateSubscribeState(data, true);
                        }
                    });
        } else {
            updateSubscribeState(data, true);
            RepositoryProvider.providerSubscribeRepository()
                    .subscribeMovie(data.groupId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(bindToLifecycle())
                    .subscribe(new Consumer<ResponseWrapper<Object>>() {
                        @Override
                        public void accept(ResponseWrapper<Object> responseWrapper) {
                            ToastUtils.show("订阅成功");
                            EventBus.getDefault().post(new SubscribeEvent(data.groupId, true));
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            ToastUtils.show(throwable.getMessage());
                            updateSubscribeState(data, false);
                        }
                    });
        }
    }

    /**
     * Searches the adapter's list for the first item with the same groupId, sets its flag to 1 or
     * 0 and rebinds only that position. Matching by id rather than by reference still finds the
     * row if a refresh replaced the object. With no adapter, an empty list or no match, nothing
     * changes; with duplicate ids, only the first is updated.
     */
    private void updateSubscribeState(@NonNull ArtSerialInfo data, boolean newState) {
        if (mAdapter != null && mAdapter.getItemCount() > 0) {
            List<Object> dataList = mAdapter.getData();
            for (int i = 0; i < dataList.size(); i++) {
                Object dataItem = dataList.get(i);
                if (dataItem instanceof ArtSerialInfo && TextUtils.equals(data.groupId, ((ArtSerialInfo) dataItem).groupId)) {
                    ((ArtSerialInfo) dataItem).isSubscribeInt = newState ? 1 : 0;
                    // Rebinding runs setData, which redraws the subscribe icon from the flag just
                    // written.
                    mAdapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    }
}
