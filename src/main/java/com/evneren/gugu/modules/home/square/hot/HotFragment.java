/*
 * Builds the square's "hot" feed: a single header item followed by a paged list of recommended
 * posts, shown in a RecyclerView supplied by ListFragment. loadFirstPageData zips the header
 * request with page one of posts and puts the header at index 0; loadNextPageData appends later
 * pages, using the page number the server returned last. Scrolling maps the header's offset to a
 * 0–1 fraction that fades and shows the title bar, status bar and action views, which the host
 * injects through the setters. Likes update items optimistically and stay in sync through
 * RegionEvent on EventBus, and a guide for new users is shown once the header is bound and the
 * fragment is visible.
 */
package com.evneren.gugu.modules.home.square.hot;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.ApiProviders;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.api.square.SquareApi;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.widget.StatusInsertFrameLayout;
import com.evneren.gugu.common.widget.beginner.BeginnerSettings;
import com.evneren.gugu.common.widget.titlebar.BackTitleBarView;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.user.User;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.global.createguide.PencilFragment;
import com.evneren.gugu.module.school.home.SchoolHomeActivity;
import com.evneren.gugu.module.school.shortvideo.detail.SchoolShortVideoListActivity;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.home.square.AircraftBannerView;
import com.evneren.gugu.modules.home.square.ChangeThemeDialog;
import com.evneren.gugu.modules.home.square.ListFragment;
import com.evneren.gugu.modules.home.square.QueryMessageEvent;
import com.evneren.gugu.modules.home.square.SukaishitiView;
import com.evneren.gugu.modules.home.square.guide.SquareDreamIslandGuide;
import com.evneren.gugu.modules.home.square.hot.data.PostItem;
import com.evneren.gugu.modules.home.square.hot.data.PostItemWrapper;
import com.evneren.gugu.modules.home.square.hot.data.Scenarized;
import com.evneren.gugu.modules.home.square.hot.data.SquareHotHeader;
import com.evneren.gugu.modules.home.square.hot.data.SquareMessage;
import com.evneren.gugu.modules.home.square.hot.event.OpenPublishEvent;
import com.evneren.gugu.modules.home.square.hot.view.ClosePostDialog;
import com.evneren.gugu.modules.home.square.hot.view.post.AbsPostItemView;
import com.evneren.gugu.modules.home.square.region.MyRegionActivity;
import com.evneren.gugu.modules.home.square.region.Region;
import com.evneren.gugu.modules.home.square.region.RegionDialog;
import com.evneren.gugu.modules.home.square.region.all.AllRegionActivity;
import com.evneren.gugu.modules.home.square.reward.RewardActivity;
import com.evneren.gugu.modules.lottery.LotteryActivity;
import com.evneren.gugu.modules.new_offer_reward.NewOfferRewardBaseDetailActivity;
import com.evneren.gugu.modules.new_offer_reward.NewOfferRewardOfficialListActivity;
import com.evneren.gugu.modules.region.RegionDetailNormalActivity;
import com.evneren.gugu.modules.region.RegionDetailOfficialActivity;
import com.evneren.gugu.modules.region.RegionPostDetailActivity;
import com.evneren.gugu.modules.region.domain.RegionPostVal;
import com.evneren.gugu.modules.region.event.RegionEvent;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.web_h5.H5DreamActivity;
import com.evneren.gugu.modules.web_h5.H5ShopActivity;
import com.evneren.gugu.modules.weibo.controller.SquareMessageActivityController;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.core.common.ToastUtils;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.subjects.PublishSubject;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 热门模块，标题栏
 *
 */

public class HotFragment extends ListFragment {
    /**
     * Parsed SVGA animation for the header, held on the fragment rather than the holder, so a
     * rebind of the header reuses it instead of parsing the URL again.
     */
    private SVGADrawable svgaDrawable;

    /**
     * Sets up the guide trigger. The subjects are field initializers, so they exist before this
     * body runs. combineLatest emits only after showGuideSubject has fired at least once, which
     * happens after each first-page load. From then on it re-emits on every visibility change.
     * Only "visible" values pass the filter, and the subscription is disposed on DESTROY.
     */
    public HotFragment() {
        Observable.combineLatest(viewIsVisible.startWith(true), showGuideSubject, new BiFunction<Boolean, Integer, Boolean>() {
            @Override
            public Boolean apply(@NonNull Boolean aBoolean, @NonNull Integer integer) throws Exception {
                // Only the visibility flag matters; the guide subject's integer acts purely as a
                // "data is bound" signal.
                return aBoolean;
            }
        }).filter(new Predicate<Boolean>() {
            @Override
            public boolean test(@NonNull Boolean aBoolean) throws Exception {
                return aBoolean;
            }
        }).compose(this.<Boolean>bindUntilEvent(FragmentEvent.DESTROY))
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(@NonNull Boolean aBoolean) throws Exception {
                // Skips the guide while the PencilFragment overlay is on screen. Adapter position
                // 0 is the header, but its holder may be null if it has been scrolled off, in
                // which case nothing is shown.
                if (!isCreationFragmentShowing()) {
                    RecyclerView.ViewHolder vh = mRecyclerView.findViewHolderForAdapterPosition(0);
                    if (vh != null && vh instanceof HotHeaderRegister.SquareHeaderHolder) {
                        ((HotHeaderRegister.SquareHeaderHolder) vh).showSquareGuide();
                    }
                }
            }
        });
    }


    /**
     * Looks up the PencilFragment by its class name as tag in the activity's fragment manager.
     * Returns false when detached from an activity or when no such fragment is found.
     */
    private boolean isCreationFragmentShowing() {
        if (getActivity() != null) {
            String tag = PencilFragment.class.getName();
            FragmentManager fm = getActivity().getSupportFragmentManager();
            Fragment fragment = fm.findFragmentByTag(tag);
            return fragment != null && fragment.isVisible();
        }
        return false;
    }
    
    public static HotFragment newInstance() {
        return new HotFragment();
    }

    private PublishSubject<Boolean> viewIsVisible = PublishSubject.create();
    private PublishSubject<Integer> showGuideSubject = PublishSubject.create();

    private StatusInsertFrameLayout statusParentView;
    private BackTitleBarView mTitleBarView;
    private View mAvatarAreaView;
    private View mActionAreaView;
    private View zxTitleArea;
    private UserAvatar mAvatarTitle;
    private TextView mAvatarTitleUnread;
    private View zxTitleUnread;
    /**
     * The host must supply these title-area views. updateTitleBar tolerates nulls, but the header
     * holder's setData dereferences mAvatarTitle, mAvatarTitleUnread and zxTitleUnread directly,
     * so setTitleAvatarView and setTitleZxView must run before the header is bound.
     */
    public void setStatusParentView(StatusInsertFrameLayout statusParentView) {
        this.statusParentView = statusParentView;
    }

    public void setTitleBarView(BackTitleBarView titleBarView) {
        this.mTitleBarView = titleBarView;
    }

    public void setTitleAvatarView(View view) {
        this.mAvatarAreaView = view;

        // Caches the avatar and unread badge inside the title area so the header binding can
        // mirror the message state into the collapsed title bar.
        mAvatarTitle = (UserAvatar) view.findViewById(R.id.user_avatar_1);
        mAvatarTitleUnread = (TextView) view.findViewById(R.id.unread_text_1);
    }

    public void setTitleZxView(View view) {
        zxTitleArea = view;
        // The listener reads zxTitleUnread only when clicked, so assigning it after the listener
        // is registered is fine. A click hides the red dot and then goes through the same
        // login-gated path as the header's lottery entry.
        zxTitleArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zxTitleUnread.setVisibility(View.GONE);
                gotoLotteryPage(v);
            }
        });
        zxTitleUnread = view.findViewById(R.id.unread_text_0);
    }

    /**
     * Wires the floating buttons: fab publishes an OpenPublishEvent, and fab_top scrolls the list
     * back to the header after a 50 ms delay.
     */
    public void setAddButton(View view) {
        this.mActionAreaView = view;

        View mFloatActionButton = view.findViewById(R.id.fab);
        mFloatActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openButtonEvent();
            }
        });

        View mFloatActionTopButton = view.findViewById(R.id.fab_top);
        mFloatActionTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getRecyclerView().smoothScrollToPosition(0);
                    }
                }, 50);
            }
        });
    }

    /**
     * Publishing is not opened here. The event goes out on the default EventBus for whichever
     * subscriber handles it, and the header's publish button uses the same path.
     */
    private void openButtonEvent() {
        EventBus.getDefault().post(new OpenPublishEvent());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Feeds the guide pipeline built in the constructor, so a guide requested while hidden
        // appears once the fragment is shown again.
        viewIsVisible.onNext(!hidden);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // EventBus registration follows the view's lifetime, so onLikeStateChange only receives
        // events between onViewCreated and onDestroyView.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onPostCreate(@Nullable Bundle savedInstanceState) {
        // mSquareApi must be assigned before loadFirstPageData, which calls getHotHeader on it.
        // The initial 0f leaves the title bar fully transparent and hides the title, action,
        // avatar and lottery areas until the user scrolls.
        mComicLoadingWidget.setBackgroundResource(R.drawable.img_square_recommand);
        mSquareApi = ApiProviders.provideSquareApi();
        loadFirstPageData(true);
        updateTitleBar(0f);
    }

    private SquareApi mSquareApi;

    @Override
    public void setupRecyclerView(@NonNull RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Recomputes the title bar fade on every scroll delta.
                updateHeaderBars();
            }
        });
    }

    /**
     * Only adapter position 0, the header, drives the effect. Once it has been recycled off
     * screen, findViewByPosition returns null and the bar is treated as fully opaque (1f).
     */
    private void updateHeaderBars() {
        //先专门处理需求，只有第一个位置的才开始作效果
        View headerView = mRecyclerView.getLayoutManager().findViewByPosition(0);
        if (headerView == null) {
            updateTitleBar(1f);
        } else {
            int headerHeight = ScreenUtil.dpToPx(495f);
            // The fraction scrolled past the header, capped at 1, over a fixed 495 dp height. For
            // example, a header top at -247.5 dp gives 0.5: the title bar is visible at alpha 127,
            // while the action, avatar and lottery areas stay hidden.
            float percent = Math.min(1f, Math.abs(headerView.getTop()) / (headerHeight * 1f));

            updateTitleBar(percent);
        }
    }

    /**
     * Maps percent in 0..1 to alphas 0..255. The title bar appears from 0.1 upward, and the
     * action, avatar and lottery title areas only from 0.95, so they show up just as the header is
     * nearly gone. Does nothing while detached from an activity.
     */
    private void updateTitleBar(float percent) {
        if (getActivity() != null) {
            if (statusParentView != null) {
                int alpha = (int) (255 * percent);
                statusParentView.setStatueColorAlpha(alpha);
            }
            if (mTitleBarView != null) {
                mTitleBarView.setBackgroundAlpha((int) (255 * percent));
                ViewCompat.setAlpha(mTitleBarView.getTitleTextView(), percent);
                mTitleBarView.setVisibility(percent >= 0.1f?View.VISIBLE:View.GONE);
            }

            if (mActionAreaView != null) {
                mActionAreaView.setVisibility(percent >= 0.95f?View.VISIBLE:View.GONE);
            }

            if (mAvatarAreaView != null) {
                mAvatarAreaView.setVisibility(percent >= 0.95f?View.VISIBLE:View.GONE);
            }

            if (zxTitleArea != null) {
                zxTitleArea.setVisibility(percent >= 0.95f?View.VISIBLE:View.GONE);
            }
        }
    }

    @Override
    public @NonNull List<AbsRecyclerRegister> setupDataRegister() {
        // Register order pairs SquareHotHeader items with the header layout and PostItem items
        // with the post layouts, which the adapter picks by data class.
        return toList(new HotHeaderRegister(), new PostItemRegister());
    }

    @Override
    public void loadFirstPageData(final boolean force) {
        if (force) {
            showForceLoading();
        } else {
            EventBus.getDefault().post(new QueryMessageEvent());
        }

        // The page must be reset before getRecommendPost is called, because the request reads
        // mCurrentPage while it is being built.
        mCurrentPage = 1;
        // The two requests are zipped, so the list appears only when both succeed, and either
        // failure goes to the error consumer. The header is always inserted at index 0, ahead of
        // any posts.
        Observable.zip(mSquareApi.getHotHeader(), getRecommendPost(false), new BiFunction<SquareHotHeader, List<PostItem>, List<Object>>() {
            @Override
            public List<Object> apply(@io.reactivex.annotations.NonNull SquareHotHeader squareHotHeader, @io.reactivex.annotations.NonNull List<PostItem> postItems) throws Exception {
                List<Object> objs = new ArrayList<>();
                if (!postItems.isEmpty()) {
                    objs.addAll(postItems);
                }
                objs.add(0, squareHotHeader);
                return objs;
            }
        }).compose(this.<List<Object>>bindToLifecycle())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<List<Object>>() {
            @Override
            public void accept(List<Object> postItems) throws Exception {
                mSwipeRefreshLayout.finishRefreshing();
                showLoadingFinish();
                // Replaces the adapter contents with the fresh header and posts and turns
                // load-more back on.
                if (postItems.isEmpty()) {
                    showLoadingEmpty();
                    mAdapter.clearData();
                    mAdapter.setLoadMoreEnable(false);
                } else {
                    mAdapter.clearData();
                    mAdapter.addDataList(postItems);
                    mAdapter.setLoadMoreEnable(true);
                }
                // Posted to the RecyclerView so the emission happens after the new items are laid
                // out, when the header holder at position 0 can be found by the guide subscriber.
                mRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        showGuideSubject.onNext(0);
                    }
                });
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
                mSwipeRefreshLayout.finishRefreshing();
                if (force) {
                    showLoadingError();
                }
            }
        });
    }

    @Override
    public void loadNextPageData(@Nullable Object lastItemData) {
        getRecommendPost(true).compose(this.<List<PostItem>>bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<PostItem>>() {
            @Override
            public void accept(List<PostItem> postItems) throws Exception {
                mAdapter.finishLoadMore();
                if (postItems.isEmpty()) {
                    mAdapter.setLoadMoreEnable(false);
                } else {
                    mAdapter.addDataList(postItems);
                    mAdapter.setLoadMoreEnable(true);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
                mAdapter.finishLoadMore();
                mAdapter.setLoadMoreEnable(true);
            }
        });
    }

    private int mCurrentPage = 1;
    /**
     * Builds the recommended-post request with the current page and loadmode "1" for next-page
     * loads or "2" for the first page. Each response's page field is written back to mCurrentPage,
     * so the server decides which page comes next.
     */
    private Observable<List<PostItem>> getRecommendPost(boolean nextPage) {
        return Request.build("?m=Api&c=Post&a=get_user_recommend_post_list")
                .setMethod(0)
                .addUrlParams("page", String.valueOf(mCurrentPage))
                .addUrlParams("loadmode", nextPage?"1":"2")
                .rx().map(new Function<ApiResult, PostItemWrapper>() {
                    @Override
                    public PostItemWrapper apply(@io.reactivex.annotations.NonNull ApiResult result) throws Exception {
                        // getSuccess converts the ApiResult into a PostItemWrapper. Any exception
                        // it throws ends the stream in the caller's error consumer.
                        return result.getSuccess(PostItemWrapper.class);
                    }
                })
                .doOnNext(new Consumer<PostItemWrapper>() {
                    @Override
                    public void accept(PostItemWrapper postItemWrapper) throws Exception {
                        mCurrentPage = postItemWrapper.page;
                    }
                })
                .map(new Function<PostItemWrapper, List<PostItem>>() {
                    @Override
                    public List<PostItem> apply(PostItemWrapper postItemWrapper) throws Exception {
                        return postItemWrapper.postItems;
                    }
                });
    }

    /**
     * Covers every post variant. All six layouts are declared up front, and the view type for each
     * item comes from getLayoutRes.
     */
    private class PostItemRegister extends AbsRecyclerRegister<PostItem> {

        PostItemRegister() {
            super(R.layout.component_square_post_normal, R.layout.component_square_post_works, R.layout.component_square_post_reward, R.layout.component_square_post_island_letter, R.layout.component_square_post_island_fm, R.layout.component_square_post_school_video);
        }

        @Override
        public Class<? extends PostItem> getDataClass() {
            return PostItem.class;
        }

        @Override
        public int getLayoutRes(PostItem data) {
            // Chooses a layout from PostItem.type(): 1 and 6 use the reward layout, 3 the island
            // letter, 4 the island FM, 5 works and 7 school video. Any other value, including
            // unknown ones, falls back to the normal layout.
            int layout = R.layout.component_square_post_normal;
            switch (data.type()) {
                case 1:
                case 6:
                    layout = R.layout.component_square_post_reward;
                    break;
                case 3:
                    layout = R.layout.component_square_post_island_letter;
                    break;
                case 4:
                    layout = R.layout.component_square_post_island_fm;
                    break;
                case 5:
                    layout = R.layout.component_square_post_works;
                    break;
                case 7:
                    layout = R.layout.component_square_post_school_video;
                    break;
                default:
                    break;
            }
            return layout;
        }

        @Override
        public BaseRecyclerHolder<PostItem> onCreateHolder(View root, int layout) {
            return new PostItemViewHolder(root, layout);
        }

        /**
         * Each post layout's root view must be an AbsPostItemView subclass, because the
         * constructor casts itemView to it.
         */
        private class PostItemViewHolder extends BaseRecyclerHolder<PostItem> {
            AbsPostItemView postView;
            PostItemViewHolder(View itemView, int layoutRes) {
                super(itemView, layoutRes);
                postView = (AbsPostItemView) itemView;
            }

            /**
             * The listener is replaced on every bind, so its callbacks always act on the item
             * currently shown in this recycled view.
             */
            @Override
            public void setData(final PostItem data) {
                super.setData(data);
                if (data != null) {
                    postView.setUiData(data);
                    postView.setOnItemActionListener(new AbsPostItemView.OnItemActionListener() {
                        @Override
                        public void onAvatarClick(@NonNull User user) {
                            // Not logged in leads to the welcome screen. Empty ids and the id "0"
                            // are ignored, and only a real id opens that user's page.
                            if (!SettingsManagement.isLogin()) {
                                WelcomeActivity.openWelcome(itemView.getContext(), true);
                                return;
                            }
                            if (TextUtils.isEmpty(user.userId) || TextUtils.equals("0", user.userId)) {
                                return;
                            }
                            AnotherNewActivity.open(getContext(), user.userId);
                        }

                        @Override
                        public void onBodyClick(@NonNull final PostItem post) {
                            //跳转类型，前端使用字段
                            switch (post.jumpType) {
                                case 16://悬赏帖子
                                    UmengTrackUtils.track(UMActionId.UM_201710_49);//数据统计：点击悬赏帖子
                                    NewOfferRewardBaseDetailActivity.open(getContext(), post.targetId);
                                    break;
                                case 17://梦想岛
                                    UmengTrackUtils.track(UMActionId.UM_201710_50);//数据统计：进入梦想岛
                                    H5DreamActivity.open(getContext(), post.jumpUrl);
                                    break;
                                case 18://二次元
                                    H5DreamActivity.open(getContext(), post.jumpUrl);
                                    break;
                                case 19://常规帖子
                                    UmengTrackUtils.track(UMActionId.UM_201710_48);
                                    RegionPostDetailActivity.open(getContext(), post.targetId);
                                    break;
                                case 24://短视频
                                    SchoolShortVideoListActivity.open(getContext(), post.targetId, 0);
                                    break;
                                case 0:
                                    break;
                                default://其它
                                    ToastUtils.show(R.string.message_update);
                                    break;
                            }
                        }

                        @Override
                        public void onSourceClick(@NonNull final PostItem post) {
                            if (post.sourceInfo.jumpType == 0) {
                                //跳转类型，前端使用字段
                                switch (post.sourceInfo.type) {
                                    case 16://悬赏帖子
                                        RewardActivity.open(getContext());
                                        break;
                                    case 17://梦想岛
                                        H5DreamActivity.open(getContext(), post.sourceInfo.jumpUrl);
                                        break;
                                    case 18://二次元
                                        H5DreamActivity.open(getContext(), post.sourceInfo.jumpUrl);
                                        break;
                                    case 20://官方悬赏帖子
                                        NewOfferRewardOfficialListActivity.open(getContext());
                                        break;
                                    case 23:
                                        SchoolHomeActivity.openDiscuss(getContext());
                                        break;
                                    case 0:
                                    case 15:
                                        break;
                                    default://其它
                                        ToastUtils.show(R.string.message_update);
                                        break;
                                }
                            //跳转类型，前端使用字段
                            } else if(post.sourceInfo.jumpType == 1){//常规圈
                                RegionDetailNormalActivity.open(getContext(), post.sourceInfo.targetId);
                            } else if(post.sourceInfo.jumpType == 2){//官方圈
                                RegionDetailOfficialActivity.open(getContext(), post.sourceInfo.targetId);
                            } else {
                                ToastUtils.show(R.string.message_update);
                            }
                        }

                        @Override
                        public void onCloseClick(@NonNull final PostItem post) {
                            // ClosePostDialog receives the post's id and type. The item is removed
                            // from the list only when the user confirms in the dialog.
                            new ClosePostDialog(itemView.getContext(), post.targetId, post.type(), new ClosePostDialog.OnDialogClick() {
                                @Override
                                public void onConfirm() {
                                    mAdapter.removeData(post);
                                    // A full refresh is used instead of a positional notify, since
                                    // the removed item's position is not tracked here.
                                    mAdapter.notifyDataSetChanged();
                                }
                            }).show();
                        }

                        @Override
                        public void onLikeClick(@NonNull final PostItem post) {
                            if (!SettingsManagement.isLogin()) {
                                WelcomeActivity.openWelcome(itemView.getContext(), true);
                                return;
                            }
                            if (!post.isLiked()) {
                                if (mAdapter.getData() != null) {
                                    // Optimistic update: the item is marked liked and its count
                                    // bumped before the request. Adapter positions include the
                                    // header views ahead of the data list, so a post at data index
                                    // 2 with one head view is refreshed at adapter position 3.
                                    int pos = mAdapter.getData().indexOf(post);
                                    if (pos != -1) {
                                        post.isLikeInt = 1;
                                        post.likeNum += 1;
                                        mAdapter.getData().set(pos, post);
                                        mAdapter.notifyItemChanged(mAdapter.getHeadList().size() + pos);
                                    }
                                }
                                // The like request type comes from the raw post.type field. 3
                                // (island news) maps to 17, 4 (FM) to 18 and 7 (short video) to
                                // 24, and everything else uses 19.
                                int type = 19;
                                if (post.type == 3) {//小岛新闻
                                    type = 17;
                                } else if (post.type == 4) {//Fm
                                    type = 18;
                                } else if (post.type == 7) {//短视频
                                    type = 24;
                                }
                                likePost(type, post.targetId);
                            }
                        }

                        @Override
                        public void onCommentClick(@NonNull final PostItem post) {
                            // A comment tap takes the same route as a body tap.
                            onBodyClick(post);
                        }
                    });
                }
            }
        }
    }

    /**
     * Shows at most eight entries. For example, 10 regions become the first 7 plus a synthetic
     * "more" entry with id "-1", while exactly 8 are shown unchanged. Null or empty input shows
     * nothing.
     */
    private void showRegionDialog(List<Region> regions) {
        if (regions == null || regions.isEmpty()) {
            return;
        }
        List<Region> tmp = new ArrayList<>();
        if (regions.size() > 8) {
            tmp.addAll(regions.subList(0, 7));
            Region more = new Region();
            more.id = "-1";
            more.name = "更多漫区";
            tmp.add(more);
        } else {
            tmp.addAll(regions);
        }

        RegionDialog dialog = new RegionDialog(getContext(), tmp, new RegionDialog.OnItemClickListener() {
            @Override
            public void onItemClickListener(View view, Region data) {
                // Regions of type 2 open the official detail page, and every other type opens the
                // normal one.
                if(data.type == 2) {
                    RegionDetailOfficialActivity.open(getContext(), data.id);
                } else {
                    RegionDetailNormalActivity.open(getContext(), data.id);
                }
            }

            @Override
            public void onMoreItemClickListener(View view) {
                // The "more" entry opens the full region list with argument 2.
                AllRegionActivity.open(view.getContext(), 2);
            }
        });
        dialog.show();
    }

    private void showChangeThemeDialog() {
        // Its only action shows a placeholder toast and closes the dialog.
        ChangeThemeDialog dialog = new ChangeThemeDialog(getContext(), new Object(), new ChangeThemeDialog.OnChangeListener() {
            @Override
            public void onChangeClick(Dialog dialog) {
                ToastUtils.show("换装");
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Single-item register for the SquareHotHeader placed at index 0 by loadFirstPageData.
     */
    private class HotHeaderRegister extends AbsSingleRecyclerRegister<SquareHotHeader> {

        HotHeaderRegister() {
            super(R.layout.recycler_item_square_dynamic_header);
        }

        @Override
        public Class<? extends SquareHotHeader> getDataClass() {
            return SquareHotHeader.class;
        }

        @Override
        public BaseRecyclerHolder<SquareHotHeader> onCreateHolder(View root, int layout) {
            return new SquareHeaderHolder(root, layout);
        }

        /**
         * Binds the header: the animated scene, the background and its tap targets, the banner,
         * message avatars with unread badges, the lottery dot and the region entry. Most badges
         * are mirrored into the title-bar views held by the fragment.
         */
        private class SquareHeaderHolder extends BaseRecyclerHolder<SquareHotHeader> {

            private SukaishitiView mainView;
            private AircraftBannerView bannerBlockView;
            private UserAvatar mUserAvatar;
            private TextView userUnread;
            private SVGAParser svgaParser;
            private SVGAImageView svgaImageView;
            private View reginBtn;
            private SimpleDraweeView regionIcon;
            private TextView regionUnread;
            private View lotteryUnread;
            private View lotteryContainer;
            private View publishBtn;
            private ImageView regionIconEmpty;

            SquareHeaderHolder(View itemView, int layoutRes) {
                super(itemView, layoutRes);
                svgaParser = new SVGAParser(itemView.getContext());
                mainView = (SukaishitiView) getView(R.id.bg_view);
                bannerBlockView = (AircraftBannerView) getView(R.id.aircraft_banner);
                mUserAvatar = (UserAvatar) getView(R.id.user_avatar);
                userUnread = (TextView) getView(R.id.unread_text);
                svgaImageView = (SVGAImageView) getView(R.id.svg_image);
                reginBtn = getView(R.id.region_btn_area);
                regionIcon = (SimpleDraweeView) getView(R.id.region_icon);
                regionIconEmpty = (ImageView) getView(R.id.region_empty_icon);
                regionUnread = (TextView) getView(R.id.region_unread_text);
                lotteryUnread = getView(R.id.lottery_red_dot);
                lotteryContainer = getView(R.id.lottery_container);
                publishBtn = getView(R.id.publish_btn);
            }

            /**
             * Runs only while the fragment is visible, the "HL_SQUARE_2" beginner flag is still
             * set and both anchor views exist. The flag is cleared only when showGuide reports
             * success, so a guide that could not be shown is tried again on a later trigger.
             */
            private void showSquareGuide() {
                if (HotFragment.this.isVisible() && BeginnerSettings.isShouldGuide("HL_SQUARE_2")) {
                    if (mainView != null && mainView.getMeterial() != null && mainView.getDreamIsland() != null) {
                        boolean tag =  HotFragment.this.showGuide(new SquareDreamIslandGuide(mainView.getMeterial(), publishBtn, mainView.getDreamIsland()));
                        if (tag) {
                            BeginnerSettings.notShouldGuide("HL_SQUARE_2");
                        }
                    }
                }
            }

            @Override
            public void setData(final SquareHotHeader data) {
                super.setData(data);
                if (data != null) {
                    // The first bind parses the SVGA from animation_url asynchronously and starts
                    // it on completion. Later binds reuse the stored drawable and only restart it
                    // if it has stopped. A parse error, or a malformed URL that is printed, leaves
                    // the animation empty.
                    if (svgaDrawable == null) {
                        if (data.scenarized!=null && !TextUtils.isEmpty(data.scenarized.animation_url)) {
                            try {
                                svgaParser.parse(new URL(data.scenarized.animation_url), new SVGAParser.ParseCompletion() {
                                    @Override
                                    public void onComplete(SVGAVideoEntity videoItem) {
                                        svgaDrawable = new SVGADrawable(videoItem);
                                        svgaImageView.setImageDrawable(svgaDrawable);
                                        svgaImageView.startAnimation();
                                    }
                                    @Override
                                    public void onError() {
                                    }
                                });
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        if (!svgaImageView.isAnimating()) {
                            svgaImageView.setImageDrawable(svgaDrawable);
                            svgaImageView.startAnimation();
                        }
                    }


                    if (data.scenarized!=null) {
                        mainView.setImageData(data.scenarized.background_url);
                    }

                    // The listener captures this bind's data, so region and link taps use the
                    // latest header payload.
                    mainView.setOnActionListener(new SukaishitiView.OnActionListener() {
                        @Override
                        public void onRegionClick(View view) {
                            showRegionDialog(data.regions);
                        }

                        @Override
                        public void onSucaiClick(View view) {
                            // The shop entry requires login. It opens nothing unless scenarized
                            // carries a non-empty shop URL.
                            if (!SettingsManagement.isLogin()) {
                                WelcomeActivity.openWelcome(view.getContext(), false);
                                return;
                            }

                            if (data.scenarized!=null && !TextUtils.isEmpty(data.scenarized.chuman_shop_url)) {
                                H5ShopActivity.open(view.getContext(), data.scenarized.chuman_shop_url);
                            }
                        }

                        @Override
                        public void onMydClick(View view) {
                            if (data.scenarized!=null && !TextUtils.isEmpty(data.scenarized.dream_pix_island_url)) {
                                H5DreamActivity.open(view.getContext(), data.scenarized.dream_pix_island_url);
                            }
                        }

                        @Override
                        public void onXsClick(View view) {
                            RewardActivity.open(view.getContext());
                        }
                    });

                    // The banner view receives both background URLs along with the banner list,
                    // and is skipped when scenarized is null.
                    if (data.scenarized!=null) {
                        bannerBlockView.setData(data.scenarized.banner_background_url, data.scenarized.not_banner_background_url, data.banners);
                    }

                    final SquareMessage message = data.message;
                    // With no message data, both the header and title-bar avatars fall back to an
                    // empty non-VIP image, and every unread and lottery badge is hidden.
                    if (message == null) {
                        mUserAvatar.setUserAvatar(false, Uri.EMPTY);
                        userUnread.setVisibility(View.GONE);

                        mAvatarTitle.setUserAvatar(false, Uri.EMPTY);
                        mAvatarTitleUnread.setVisibility(View.GONE);

                        regionIcon.setImageURI((Uri)null);
                        regionUnread.setVisibility(View.GONE);

                        lotteryUnread.setVisibility(View.GONE);
                        zxTitleUnread.setVisibility(View.GONE);

                    } else {
                        // Avatar images are requested at 39×39 for the header and 32×32 for the
                        // title bar. isVip == 1 is the only value treated as VIP.
                        mUserAvatar.setUserAvatar(message.isVip==1, TPUtil.parseImg(message.avatar, 39, 39));
                        //消息
                        mUserAvatar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UmengTrackUtils.track(UMActionId.UM_201710_41);//数据统计：查看消息列表
                                if (!SettingsManagement.isLogin()) {
                                    WelcomeActivity.openWelcome(v.getContext(), true);
                                } else {
                                    userUnread.setVisibility(View.GONE);
                                    mAvatarTitleUnread.setVisibility(View.GONE);
                                    // Clearing totalCount on the shared message object keeps both
                                    // badges hidden when the header is rebound with the same data.
                                    message.totalCount = "";
                                    SquareMessageActivityController.open(getContext(), message);
                                }
                            }
                        });

                        userUnread.setText(message.totalCount);
                        // The badge shows totalCount as text and is hidden when that text is
                        // empty.
                        userUnread.setVisibility(!TextUtils.isEmpty(message.totalCount)? View.VISIBLE:View.GONE);

                        mAvatarTitle.setUserAvatar(message.isVip==1, TPUtil.parseImg(message.avatar, 32, 32));
                        mAvatarTitle.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UmengTrackUtils.track(UMActionId.UM_201710_41);//数据统计：查看消息列表
                                if (!SettingsManagement.isLogin()) {
                                    WelcomeActivity.openWelcome(v.getContext(), true);
                                } else {
                                    userUnread.setVisibility(View.GONE);
                                    mAvatarTitleUnread.setVisibility(View.GONE);
                                    message.totalCount = "";
                                    SquareMessageActivityController.open(getContext(), message);
                                }
                            }
                        });

                        mAvatarTitleUnread.setText(message.totalCount);
                        mAvatarTitleUnread.setVisibility(!TextUtils.isEmpty(message.totalCount)? View.VISIBLE:View.GONE);

                        // Any positive lotteryRedPoint shows the red dot in both the header and
                        // the title bar.
                        lotteryUnread.setVisibility(message.lotteryRedPoint > 0? View.VISIBLE:View.GONE);
                        zxTitleUnread.setVisibility(message.lotteryRedPoint > 0? View.VISIBLE:View.GONE);
                    }


                    // Logging out here leads to the welcome screen. Otherwise both dots are hidden
                    // and lotteryRedPoint is zeroed on the message, if there is one, so a rebind
                    // keeps them hidden, and then the lottery page opens.
                    lotteryContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!SettingsManagement.isLogin()) {
                                WelcomeActivity.openWelcome(v.getContext(), false);
                            } else {
                                lotteryUnread.setVisibility(View.GONE);
                                zxTitleUnread.setVisibility(View.GONE);
                                if (message != null) {
                                    message.lotteryRedPoint = 0;
                                }
                                gotoLotteryPage(v);
                            }
                        }
                    });

                    // With valid region info, the real icon shows only when title_image is
                    // non-empty and unread_num is not 0. For example, unread_num 3 with an image
                    // shows the icon and a "3" badge, while unread_num 0 shows the placeholder
                    // icon and no badge.
                    if (data.scenarized!=null && data.scenarized.region_action_info != null && !data.scenarized.region_action_info.isNUll()) {
                        Scenarized.RegionActionInfo info = data.scenarized.region_action_info;
                        if (TextUtils.isEmpty(info.title_image) || info.unread_num == 0) {
                            regionIconEmpty.setVisibility(View.VISIBLE);
                            regionIcon.setVisibility(View.GONE);
                        } else {
                            regionIconEmpty.setVisibility(View.GONE);
                            regionIcon.setVisibility(View.VISIBLE);
                            regionIcon.setImageURI(TPUtil.parseImg(info.title_image, 32, 32));
                        }
                        regionUnread.setText(String.valueOf(info.unread_num));
                        regionUnread.setVisibility(info.unread_num <= 0 ? View.GONE : View.VISIBLE);
                    } else {
                        regionIconEmpty.setVisibility(View.VISIBLE);
                        regionIcon.setVisibility(View.GONE);
                        regionUnread.setVisibility(View.GONE);
                    }


                    // Opening My Regions requires login. unread_num is reset to 0 on the header
                    // data so the badge stays hidden after a rebind.
                    reginBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!SettingsManagement.isLogin()) {
                                WelcomeActivity.openWelcome(v.getContext(), false);
                            } else {
                                regionUnread.setVisibility(View.GONE);
                                if (data.scenarized!=null && data.scenarized.region_action_info != null && !data.scenarized.region_action_info.isNUll()) {
                                    data.scenarized.region_action_info.unread_num = 0;
                                }
                                MyRegionActivity.open(v.getContext());
                            }
                        }
                    });

                    publishBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openButtonEvent();
                        }
                    });
                }
            }
        }
    }

    /**
     * Receives like notifications posted as RegionEvent type 2 with a RegionPostVal, including
     * those from likePost. An item already liked, such as one marked optimistically by
     * onLikeClick, is skipped, so its count is never bumped twice.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLikeStateChange(RegionEvent event) {
        if (event.type == 2 && event.data instanceof RegionPostVal) {
            RegionPostVal val = (RegionPostVal) event.data;
            int pos = findPositionById(val.post_id);
            if (pos != -1) {
                Object obj = mAdapter.getData().get(pos);
                if (obj instanceof PostItem && !((PostItem) obj).isLiked()) {
                    ((PostItem)obj).isLikeInt = 1;
                    ((PostItem)obj).likeNum += 1;
                    mAdapter.getData().set(pos, obj);
                    // Offsets by the head list size, as in onLikeClick, because findPositionById
                    // returns an index into the data list only.
                    mAdapter.notifyItemChanged(mAdapter.getHeadList().size() + pos);
                }
            }
        }
    }

    /**
     * Linear scan returning the data-list index of the first PostItem whose targetId equals id.
     * Returns -1 when the adapter or its data is missing or nothing matches.
     */
    private int findPositionById(String id) {
        if (mAdapter != null) {
            List<Object> objs = mAdapter.getData();
            if (objs != null) {
                for (int i = 0; i < objs.size(); i++) {
                    Object obj = objs.get(i);
                    if (obj instanceof PostItem && TextUtils.equals(id, ((PostItem) obj).targetId)) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Sends the like with obj_type and obj_id as body parameters. Only type 19 (regular posts)
     * broadcasts a RegionEvent on success, and errors are only printed.
     */
    private void likePost(final int type, final String id) {
        Request.build("?m=Api&c=Post&a=add_recommend_obj_like")
                .setMethod(1)
                .addBodyParams("obj_type", String.valueOf(type))
                .addBodyParams("obj_id", id)
                .rx()
                .compose(RxUtil.<ApiResult>bindToLifecycle(this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ApiResult>() {
                    @Override
                    public void accept(ApiResult apiResult) throws Exception {
                        if (type == 19) {
                            RegionPostVal val = new RegionPostVal();
                            val.post_id = id;
                            EventBus.getDefault().post(new RegionEvent(2, val));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * The login check is repeated here because the title-bar entry calls this directly. When
     * logged in, it fires the TaskGameHouse report without waiting for or using its result, then
     * opens the lottery page at once.
     */
    private void gotoLotteryPage(View v) {
        if (!SettingsManagement.isLogin()) {
            WelcomeActivity.openWelcome(v.getContext(), true);
        } else {
            //上报点击消息
            RepositoryProvider.providerContactHomePage().TaskGameHouse()
                    .observeOn(AndroidSchedulers.mainThread())
                    .ignoreElements()
                    .subscribe();
            //打开抽抽乐
            LotteryActivity.open(v.getContext());
        }
    }

}
