/*
 * Shows a refreshable feed of recommended posts with an optional banner header, plus two floating
 * buttons: one scrolls back to the top and one opens post publishing. createRequest builds each
 * page: the first page zips a banner request with a post request, and later pages fetch posts
 * only. SquarePostItemGroup picks a row renderer from each post's type, and most renderers
 * delegate to setPostItem. The follow and like buttons edit the shared list from getListData and
 * push it back through adapterSetDataHelper. A successful follow is posted as a WeiboEvent on
 * EventBus, which this fragment receives in onFollowEvent between registering in configRootLayout
 * and unregistering in onDestroy.
 */
package com.evneren.gugu.module.square.fragment;

import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.google.gson.JsonElement;
import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.RefreshListFragment2;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.widget.text.PostTitleTextView;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.home.recommend.FeaturedHeader;
import com.evneren.gugu.data.model.square.SquarePostInfo;
import com.evneren.gugu.data.model.square.SquarePostList;
import com.evneren.gugu.data.model.subscribed.ImgObj;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.post.RegionDetailNormalActivity;
import com.evneren.gugu.module.post.RegionDetailOfficialActivity;
import com.evneren.gugu.module.post.publish.PublishPostActivity;
import com.evneren.gugu.module.school.home.SchoolHomeActivity;
import com.evneren.gugu.module.square.SquarePostJumpHelper;
import com.evneren.gugu.module.square.view.SquareBannerAdapterItem;
import com.evneren.gugu.module.square.view.SquarePostInfoItem;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.home.square.hot.view.ClosePostDialog;
import com.evneren.gugu.modules.home.square.reward.RewardActivity;
import com.evneren.gugu.modules.new_offer_reward.NewOfferRewardOfficialListActivity;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.web_h5.WebHelper;
import com.evneren.gugu.modules.weibo.event.WeiboEvent;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.StringUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.AdapterItemGroup;
import com.evneren.lib.recyclerview.ViewHolderHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Feed fragment built on RefreshListFragment2; rows are either a FeaturedHeader banner, an
 * EmptyData placeholder or SquarePostInfo posts.
 */
public class SquareRecommendFragment extends RefreshListFragment2 {
    /**
     * Back-to-top button, created in configRootLayout and shown or hidden by updateBtnUp as the
     * list scrolls.
     */
    private ImageView btnUp;
    /**
     * Kept from setupRecyclerView so the back-to-top click can scroll it; it stays null until
     * then, which the click handler checks.
     */
    private RecyclerView mRecyclerView;

    @Override
    protected void configRootLayout(@NonNull FrameLayout rootLayout) {
        // Registration must happen before any follow request can complete, because onFollowEvent
        // relies on receiving the event this fragment posts itself; onDestroy undoes it.
        EventBus.getDefault().register(this);
        btnUp = new ImageView(rootLayout.getContext());
        btnUp.setImageResource(R.drawable.btn_hddb);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);

        // Puts the back-to-top button above the publish button. The publish button uses a 28dp
        // bottom margin, and the extra 10dp and 53dp raise this one clear of it.
        params.bottomMargin = DisplayUtils.dp2px(28) + DisplayUtils.dp2px(10) + DisplayUtils.dp2px(53);
        params.rightMargin = DisplayUtils.dp2px(26);
        params.gravity = Gravity.END | Gravity.BOTTOM;
        rootLayout.addView(btnUp, params);
        // throttleFirst lets only the first click in each one-second window through, and
        // bindToLifecycle ends the subscription with the fragment's lifecycle.
        RxView.clicks(btnUp).throttleFirst(1, TimeUnit.SECONDS)
                .compose(this.<Object>bindToLifecycle())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        if (mRecyclerView != null) {
                            // Smooth scrolling to position 0 also brings row 0 back on screen, so
                            // updateBtnUp then hides the button.
                            mRecyclerView.smoothScrollToPosition(0);
                        }
                    }
                });

        //添加发布按钮
        ImageView btnPublish = new ImageView(rootLayout.getContext());
        btnPublish.setImageResource(R.drawable.add_nor);
        FrameLayout.LayoutParams publishParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        publishParams.bottomMargin = DisplayUtils.dp2px(28);
        publishParams.rightMargin = DisplayUtils.dp2px(20);
        publishParams.gravity = Gravity.END | Gravity.BOTTOM;
        rootLayout.addView(btnPublish, publishParams);
        RxView.clicks(btnPublish).throttleFirst(1, TimeUnit.SECONDS)
                .compose(this.<Object>bindToLifecycle())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        //埋点
                        AnalyticsUtil.trackEvent("gc344");

                        // Logged-out users are sent to the welcome screen instead of the publish
                        // screen; the getContext check skips this when the fragment is detached.
                        if (SettingsManagement.isLogin()) {
                            PublishPostActivity.open(getContextProxy(), "gc357", "2fxtjft");
                        } else if (getContext() != null) {
                            WelcomeActivity.openWelcome(getContext(), true);
                        }
                    }
                });


    }

    @Override
    public void onDestroy() {
        // Pairs with the register call in configRootLayout; without it EventBus would keep
        // delivering follow events to a destroyed fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void setupRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        // A vertical LinearLayoutManager is required by updateBtnUp, which asks the layout manager
        // for the view at adapter position 0.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //第一项滑出屏幕时显示回到顶部按钮，否则隐藏
                updateBtnUp(recyclerView);
            }
        });
    }

    /**
     * findViewByPosition returns null when row 0 has no laid-out view, meaning it has scrolled off
     * screen, so the button is shown. While any part of row 0 is visible, the button is hidden.
     */
    private void updateBtnUp(RecyclerView recyclerView) {
        View view = recyclerView.getLayoutManager().findViewByPosition(0);
        if (view == null) {
            btnUp.setVisibility(View.VISIBLE);
        } else {
            btnUp.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on the main thread so the list and adapter are touched only there. event.data is cast
     * to String and compared with each post author's id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFollowEvent(WeiboEvent event) {
        // Every post by the followed user is swapped for the object returned by
        // SquarePostInfo.cloneTo, with hasFollow set to 1. The slot is found with indexOf, and set
        // does not change the list's size, so the for-each loop can continue.
        if (event.type.equals("USER_FOLLOW")) {
            for (Object o : getListData()) {
                if (o instanceof SquarePostInfo
                        && ((SquarePostInfo) o).userInfo != null
                        && TextUtils.equals(((SquarePostInfo) o).userInfo.id, (String) event.data)) {
                    SquarePostInfo info = (SquarePostInfo) SquarePostInfo.cloneTo(o);
                    info.userInfo.hasFollow = 1;

                    getListData().set(getListData().indexOf(o), info);
                }
            }
            // The adapter is refreshed once after the loop. Because isDataItemContentsTheSame
            // compares hasFollow, rows whose follow state changed are rebound and their follow
            // buttons hidden.
            adapterSetDataHelper(getListData());
        } else if (event.type.equals("USER_UNFOLLOW")) {
            for (Object o : getListData()) {
                if (o instanceof SquarePostInfo
                        && ((SquarePostInfo) o).userInfo != null
                        && TextUtils.equals(((SquarePostInfo) o).userInfo.id, (String) event.data)) {
                    SquarePostInfo info = (SquarePostInfo) SquarePostInfo.cloneTo(o);
                    info.userInfo.hasFollow = 0;

                    getListData().set(getListData().indexOf(o), info);
                }
            }
            adapterSetDataHelper(getListData());
        }
    }

    /**
     * Left empty on purpose; the first load starts from fetchData instead.
     */
    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
    }

    @Override
    protected void fetchData() {
        super.fetchData();
        // The true argument is passed straight to the base class's first-page load, which
        // eventually calls createRequest with a null maxIdObj.
        loadFirstPageData(true);
    }

    /**
     * The banner header is the only single-type row.
     */
    @Override
    public List<AdapterItem> setupDataRegister() {
        return toList(
                new SquareBannerAdapterItem()
        );
    }

    @Override
    public List<AdapterItemGroup> setupDataRegisterGroup() {
        return toGroupList(
                new SquarePostItemGroup()
        );
    }

    @Override
    protected Observable<List<Object>> createRequest(@Nullable Object maxIdObj, int page) {
        // A null maxIdObj marks the first page. Only this page requests banners, and zip emits
        // once both the banner and post requests have emitted.
        if (maxIdObj == null) {
            // getBannerList turns banner errors into an empty header, so only a failing post
            // request fails the whole first page.
            return Observable.zip(getBannerList(), getRecommendPost(null, page), new BiFunction<FeaturedHeader, List<SquarePostInfo>, List<Object>>() {
                @Override
                public List<Object> apply(FeaturedHeader banners, List<SquarePostInfo> squarePostInfos) throws Exception {
                    List<Object> objectList = new ArrayList<>();
                    // The header row is added only when it has at least one banner. With 3 banners
                    // and 10 posts, the list holds 11 entries, banner first.
                    if (banners != null && banners.banners != null && banners.banners.size() != 0) {
                        objectList.add(banners);
                    }
                    if (squarePostInfos != null && squarePostInfos.size() > 0) {
                        objectList.addAll(squarePostInfos);
                    } else {
                        // When the first page has no posts, a single EmptyData(2) placeholder row
                        // is added instead, so the list is never empty.
                        objectList.add(new EmptyData(2));
                    }
                    return objectList;
                }
            });


        }
        // Later pages add posts only. An empty page yields an empty list, and the existing rows
        // are left untouched.
        return getRecommendPost(maxIdObj, page).map(new Function<List<SquarePostInfo>, List<Object>>() {
            @Override
            public List<Object> apply(List<SquarePostInfo> squarePostInfoList) throws Exception {
                List<Object> objectList = new ArrayList<>();
                if (squarePostInfoList != null && squarePostInfoList.size() > 0) {
                    objectList.addAll(squarePostInfoList);
                    //客户端要播放视频，将播放的状态同步
                    SquarePostInfo videoInfo = null;
                    // Finds the first post on the new page that carries videoInfo; only that
                    // post's isShow value is used.
                    for (SquarePostInfo info : squarePostInfoList) {
                        if (info.videoInfo != null) {
                            videoInfo = info;
                            break;
                        }
                    }
                    if (videoInfo != null) {
                        // Copies that isShow value onto every video post already in the list. The
                        // objects are changed in place, not replaced, so the adapter is not told
                        // about the change.
                        for (Object o : getListData()) {
                            if (o instanceof SquarePostInfo) {
                                SquarePostInfo tmp = (SquarePostInfo) o;
                                if (tmp.videoInfo != null) {
                                    tmp.videoInfo.isShow = videoInfo.videoInfo.isShow;
                                }
                            }
                        }
                    }
                }
                return objectList;
            }
        });
    }

    @Override
    protected boolean isDataItemTheSame(Object oldItem, Object newItem) {
        if (oldItem instanceof SquarePostInfo && newItem instanceof SquarePostInfo) {
            return TextUtils.equals(((SquarePostInfo) oldItem).id, ((SquarePostInfo) newItem).id);
        }
        if (oldItem instanceof FeaturedHeader && newItem instanceof FeaturedHeader) {
            if (((FeaturedHeader) oldItem).banners != null && ((FeaturedHeader) newItem).banners != null) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean isDataItemContentsTheSame(Object oldItem, Object newItem) {
        if (oldItem instanceof SquarePostInfo && newItem instanceof SquarePostInfo) {
            final SquarePostInfo o = (SquarePostInfo) oldItem;
            final SquarePostInfo n = (SquarePostInfo) newItem;
            boolean idTheSame = TextUtils.equals(o.id, n.id);
            boolean oHasSource = o.source != null;
            boolean nHasSource = n.source != null;
            boolean oHasUser = o.userInfo != null;
            boolean nHasUser = n.userInfo != null;
            // These source checks, and the user checks below, are false when either side lacks a
            // source or user. So a post without a source or user never counts as unchanged and is
            // rebound on each refresh.
            boolean idSourceTheSame = oHasSource && nHasSource && TextUtils.equals(o.source.id, n.source.id);
            boolean iconSourceTheSame = oHasSource && nHasSource && TextUtils.equals(o.source.icon, n.source.icon);
            boolean urlSourceTheSame = oHasSource && nHasSource && TextUtils.equals(o.source.url, n.source.url);
            boolean titleTheSame = TextUtils.equals(o.title, n.title);
            boolean descTheSame = TextUtils.equals(o.content, n.content);
            boolean commentNumTheSame = o.commentNum == n.commentNum;
            boolean hasLikeTheSame = o.hasLike == n.hasLike;
            boolean likeNumTheSame = o.likeNum == n.likeNum;
            boolean userNickNameTheSame = oHasUser && nHasUser && TextUtils.equals(o.userInfo.nickname, n.userInfo.nickname);
            boolean tagTheSame = o.tag == n.tag;
            //关注
            boolean hasFollowSame = oHasUser && nHasUser && o.userInfo.hasFollow == n.userInfo.hasFollow;
            return idTheSame && idSourceTheSame && iconSourceTheSame && urlSourceTheSame && titleTheSame && descTheSame
                    && commentNumTheSame && hasLikeTheSame && likeNumTheSame && userNickNameTheSame && tagTheSame
                    && hasFollowSame;
        }
        if (oldItem instanceof FeaturedHeader && newItem instanceof FeaturedHeader) {
            final FeaturedHeader o = (FeaturedHeader) oldItem;
            final FeaturedHeader n = (FeaturedHeader) newItem;
            // A header with a null banner list is always treated as changed.
            if (o.banners == null || n.banners == null) return false;
            return equalList(o.banners, n.banners);
        }
        return false;
    }

    /**
     * The lists must be the same size, and each item of list1 must be found in list2 through
     * equals. Order is ignored, so [a, b] and [b, a] compare equal.
     */
    public boolean equalList(List list1, List list2) {
        if (list1.size() != list2.size()) {
            return false;
        }

        for (Object item : list1) {
            if (!list2.contains(item)) {
                return false;
            }
        }
        return true;
    }

    private Observable<List<SquarePostInfo>> getRecommendPost(@Nullable Object maxIdObj, int page) {
        // The paging cursor itself is not sent: maxIdObj only selects the second argument, 2 for
        // the first page and 1 for later pages, next to the page number.
        return RepositoryProvider.providerSquareRepository().getRecommendPostList(page, null == maxIdObj ? 2 : 1)
                .map(new Function<SquarePostList, List<SquarePostInfo>>() {
                    @Override
                    public List<SquarePostInfo> apply(SquarePostList squarePostList) throws Exception {
                        // Only the post list is kept from the response; any other fields of
                        // SquarePostList are dropped here.
                        return squarePostList.list;
                    }
                });
    }

    private Observable<FeaturedHeader> getBannerList() {
        return RepositoryProvider.providerSquareRepository().getBanner(6)
                .onErrorReturn(new Function<Throwable, FeaturedHeader>() {
                    @Override
                    public FeaturedHeader apply(Throwable throwable) throws Exception {
                        FeaturedHeader featuredHeader = new FeaturedHeader();
                        featuredHeader.banners = new ArrayList<>();
                        return featuredHeader;
                    }
                });
    }

    /**
     * Chooses a renderer from SquarePostInfo.type. Types 1 and 6 use the official reward card,
     * types 7 and 8 share the video renderer, and any type outside 1 to 9 falls back to
     * SquarePostUpdate.
     */
    private class SquarePostItemGroup extends AdapterItemGroup<SquarePostInfo> {

        @Override
        protected int getSubType(@NonNull SquarePostInfo data) {
            return data.type;
        }

        @NonNull
        @Override
        protected AdapterItem<SquarePostInfo> onCreateSubItem(int subType) {
            if (subType == 1) {
                return new SquarePostOfficialItem();
            } else if (subType == 2) {
                return new SquarePostNormalItem();
            } else if (subType == 3) {
                return new SquarePostIslandLetter();
            } else if (subType == 4) {
                return new SquarePostIslandFm();
            } else if (subType == 5) {
                return new SquarePostWorkItem();
            } else if (subType == 6) {
                return new SquarePostOfficialItem();
            } else if (subType == 7) {
                return new SquarePostVideo();
            } else if (subType == 8) {
                return new SquarePostVideo();
            } else if (subType == 9) {
                return new SquarePostWeb();
            } else {
                return new SquarePostUpdate();
            }
        }
    }

    /**
     * Card with its own layout showing reward details and a cover image. Unlike setPostItem, it
     * reads userInfo without a null check, so official posts are expected to carry a user.
     */
    private class SquarePostOfficialItem extends AdapterItem<SquarePostInfo> {
        @Override
        protected int getLayoutResId(@NonNull SquarePostInfo data) {
            return R.layout.item_square_official_reward;
        }

        @Override
        public void convert(@NonNull final ViewHolderHelper helper, @NonNull final SquarePostInfo data, int dataPosition) {
            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isFastClick drops rapid repeat taps before the analytics event and the jump.
                    if (TPUtil.isFastClick()) return;
                    AnalyticsUtil.trackEvent("gc319");
                    SquarePostJumpHelper.jump(helper.getContext(), data.type, data.id, data.getJumpUrl());
                }
            });

            UserAvatar userAvatar = helper.getView(R.id.user_avatar);
            userAvatar.setUserAvatar(data.userInfo.isVip == 1, QiniuUtil.fixQiniuServerUrl(data.userInfo.avatar, 30, 30));
            userAvatar.setIdentity(data.userInfo.identityLevel);
            TextView name = helper.getView(R.id.tv_name);
            name.setText(data.userInfo.nickname);
            helper.setText(R.id.tv_identity_desc, data.userInfo.identityDesc);
            helper.setVisible(R.id.tv_identity_desc, !TextUtils.isEmpty(data.userInfo.identityDesc));

            TextView commentNum = helper.getView(R.id.tv_comment);
            commentNum.setText(StringUtils.formatUnit(data.commentNum));

            TextView title = helper.getView(R.id.tv_title);
            title.setText(data.title);
            TextView content = helper.getView(R.id.tv_desc);
            content.setText(data.content);

            TextView tvLeftTimeDesc = helper.getView(R.id.left_time);
            if (TextUtils.isEmpty(data.rewardTimeString)) {
                tvLeftTimeDesc.setVisibility(View.GONE);
            } else {
                tvLeftTimeDesc.setVisibility(View.VISIBLE);
                tvLeftTimeDesc.setText(data.rewardTimeString);
            }

            TextView tvReward = helper.getView(R.id.tv_reward);
            if (tvReward != null) {
                int resId = R.drawable.icon_diamond_24;
                String color = "#ff9600";
                // Picks the reward icon and text colour. Type 1 gives the diamond icon in blue, 2
                // the coin icon in orange, and 4 the jz icon in orange. Any other type keeps the
                // diamond icon but uses blue, so the orange start value is overwritten on every
                // path.
                switch (data.rewardType) {
                    case 1:
                        resId = R.drawable.icon_diamond_24;
                        color = "#4ea5ff";
                        break;
                    case 2:
                        resId = R.drawable.icon_coin_24;
                        color = "#ff9600";
                        break;
                    case 4:
                        resId = R.drawable.icon_jz_24;
                        color = "#ff9600";
                        break;
                    default:
                        color = "#4ea5ff";
                        break;
                }
                tvReward.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
                tvReward.setTextColor(Color.parseColor(color));
                tvReward.setText(String.valueOf(data.rewardVal));

                final SimpleDraweeView cover = helper.getView(R.id.work_image);
                // The cover is set only when the layout has a reward view and the fragment is
                // attached.
                if (cover != null && getContext() != null) {
                    ViewGroup.LayoutParams params = cover.getLayoutParams();
                    if (null != data.shareObj && data.shareObj.isValid()) {
                        // Share objects of type 21 or 22 get a fixed 127 by 183 dp cover. The
                        // layout params are reset only when they differ, which avoids a needless
                        // relayout on rebinding.
                        if (data.shareObj.getObjType() == 21 || data.shareObj.getObjType() == 22) {
                            if (params.width != DisplayUtils.dp2px(127) || params.height != DisplayUtils.dp2px(183)) {
                                params.width = DisplayUtils.dp2px(127);
                                params.height = DisplayUtils.dp2px(183);
                                cover.setLayoutParams(params);
                            }
                            cover.setImageURI(QiniuUtil.fixQiniuServerUrl(data.shareObj.getObjImg(), 127, 183));
                        } else {
                            cover.setImageURI(QiniuUtil.fixQiniuServerUrl(data.shareObj.getObjImg(), 200, 126));
                        }
                    } else {
                        //有封面
                        if (null != data.imageList && data.imageList.size() > 0) {
                            final ImgObj imgObj = data.imageList.get(0);
                            // Without known image dimensions, the cover is loaded at 200 by 126
                            // and the view size is not changed.
                            if (0 == imgObj.getWidth() || 0 == imgObj.getHeight()) {
                                cover.setImageURI(TPUtil.parseImg(imgObj.getUrl(), 200, 126));
                            } else {
                                // With known dimensions, the view is first sized from the declared
                                // size against a 200dp base. After loading, the listener resizes
                                // it again from the decoded image's size against a 233dp base.
                                onSetSize(cover, DisplayUtils.dp2px(200), imgObj.getWidth(), imgObj.getHeight());
                                setControllerListener(cover, QiniuUtil.fixQiniuServerUrlAndCrop(imgObj.getUrl(), DisplayUtils.px2dp(imgObj.getWidth()), DisplayUtils.px2dp(imgObj.getHeight())), DisplayUtils.dp2px(233));
                            }
                        } else {
                            // Clears the cover so a recycled view does not keep a previous post's
                            // image.
                            cover.setImageURI(Uri.EMPTY);
                        }
                    }
                }
            }

        }

    }

    private class SquarePostNormalItem extends AdapterItem<SquarePostInfo> {
        @Override
        protected int getLayoutResId(@NonNull SquarePostInfo data) {
            return R.layout.item_square_recommend_post_component;
        }

        @Override
        public void convert(@NonNull ViewHolderHelper helper, @NonNull SquarePostInfo data, int dataPosition) {
            setPostItem(helper, data);
        }
    }

    /**
     * Renderer for type 3. It hides the title and description up front, and setPostItem applies
     * the same rule because it also hides both for type 3.
     */
    private class SquarePostIslandLetter extends AdapterItem<SquarePostInfo> {
        @Override
        protected int getLayoutResId(@NonNull SquarePostInfo data) {
            return R.layout.item_square_recommend_post_component;
        }

        @Override
        public void convert(@NonNull ViewHolderHelper helper, @NonNull SquarePostInfo data, int dataPosition) {
            TextView title = helper.getView(R.id.tv_title);
            title.setVisibility(View.GONE);

            TextView content = helper.getView(R.id.tv_desc);
            content.setVisibility(View.GONE);
            setPostItem(helper, data);
        }
    }

    /**
     * This and the following renderers share one layout and differ from SquarePostNormalItem only
     * in the class chosen by SquarePostItemGroup.
     */
    private class SquarePostIslandFm extends AdapterItem<SquarePostInfo> {
        @Override
        protected int getLayoutResId(@NonNull SquarePostInfo data) {
            return R.layout.item_square_recommend_post_component;
        }

        @Override
        public void convert(@NonNull ViewHolderHelper helper, @NonNull SquarePostInfo data, int dataPosition) {
            setPostItem(helper, data);
        }
    }

    private class SquarePostWorkItem extends AdapterItem<SquarePostInfo> {
        @Override
        protected int getLayoutResId(@NonNull SquarePostInfo data) {
            return R.layout.item_square_recommend_post_component;
        }

        @Override
        public void convert(@NonNull ViewHolderHelper helper, @NonNull SquarePostInfo data, int dataPosition) {
            setPostItem(helper, data);
        }
    }

    private class SquarePostVideo extends AdapterItem<SquarePostInfo> {
        @Override
        protected int getLayoutResId(@NonNull SquarePostInfo data) {
            return R.layout.item_square_recommend_post_component;
        }

        @Override
        public void convert(@NonNull ViewHolderHelper helper, @NonNull SquarePostInfo data, int dataPosition) {
            setPostItem(helper, data);
        }
    }

    private class SquarePostWeb extends AdapterItem<SquarePostInfo> {
        @Override
        protected int getLayoutResId(@NonNull SquarePostInfo data) {
            return R.layout.item_square_recommend_post_component;
        }

        @Override
        public void convert(@NonNull ViewHolderHelper helper, @NonNull SquarePostInfo data, int dataPosition) {
            setPostItem(helper, data);
        }
    }

    private class SquarePostUpdate extends AdapterItem<SquarePostInfo> {
        @Override
        protected int getLayoutResId(@NonNull SquarePostInfo data) {
            return R.layout.item_square_recommend_post_component;
        }

        @Override
        public void convert(@NonNull ViewHolderHelper helper, @NonNull SquarePostInfo data, int dataPosition) {
            setPostItem(helper, data);
        }
    }

    /**
     * 绑定帖子条目的通用视图和点击事件
     */
    private void setPostItem(@NonNull final ViewHolderHelper helper, @NonNull final SquarePostInfo data) {
        // Tapping anywhere on the row opens the post through SquarePostJumpHelper; the comment
        // button and the info area lead to the same jump.
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TPUtil.isFastClick()) return;
                AnalyticsUtil.trackEvent("gc319");
                SquarePostJumpHelper.jump(v.getContext(), data.type, data.id, data.getJumpUrl());
            }
        });

        TextView commentNum = helper.getView(R.id.tv_comment);
        commentNum.setText(StringUtils.formatUnit(data.commentNum));

        TextView likeNum = helper.getView(R.id.tv_like);
        likeNum.setText(StringUtils.formatUnit(data.likeNum));
        // The selected state drives the liked look of the like counter; only hasLike equal to 1
        // counts as liked.
        likeNum.setSelected(data.hasLike == 1);

        UserAvatar userAvatar = helper.getView(R.id.user_avatar);

        // All user-dependent views, including the follow button, are bound only when the post has
        // userInfo.
        if (data.userInfo != null) {
            userAvatar.setUserAvatar(data.userInfo.isVip == 1, QiniuUtil.fixQiniuServerUrl(data.userInfo.avatar, 30, 30));
            userAvatar.setIdentity(data.userInfo.identityLevel);
            userAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TPUtil.isFastClick()) return;
                    AnotherNewActivity.open(getContextProxy(), data.userInfo.id, 2);
                }
            });

            TextView name = helper.getView(R.id.tv_name);
            name.setText(data.userInfo.nickname);
            helper.setText(R.id.tv_identity_desc, data.userInfo.identityDesc);
            helper.setVisible(R.id.tv_identity_desc, !TextUtils.isEmpty(data.userInfo.identityDesc));

            View btnFollow = helper.getView(R.id.btn_follow);
            // The follow button shows only when hasFollow is 0; after a successful follow,
            // onFollowEvent sets it to 1 and the rebind hides it.
            btnFollow.setVisibility(data.userInfo.hasFollow == 0 ? View.VISIBLE : View.GONE);
            btnFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!SettingsManagement.isLogin()) {
                        WelcomeActivity.openWelcome(getContext(), false);
                        return;
                    }

                    AnalyticsUtil.trackEvent("gc449");
                    // The result is observed on the main thread because the success handler posts
                    // the event that onFollowEvent handles on the main thread, and shows a toast.
                    RepositoryProvider.providerUser().follow(data.userInfo.id)
                            .observeOn(AndroidSchedulers.mainThread())
                            .compose(SquareRecommendFragment.this.<JsonElement>bindToLifecycle())
                            .subscribe(new Consumer<JsonElement>() {
                                @Override
                                public void accept(JsonElement result) throws Exception {
                                    WeiboEvent weiboEvent = new WeiboEvent();
                                    weiboEvent.type = "USER_FOLLOW";
                                    // The followed user's id travels as event data, so every post
                                    // by that user in the list is updated, not just this row.
                                    weiboEvent.data = data.userInfo.id;
                                    EventBus.getDefault().post(weiboEvent);
                                    ToastUtils.show("关注成功");
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    // On failure, the error is logged and its description shown to
                                    // the user; the list is not changed.
                                    LogUtils.e(throwable);
                                    ToastUtils.show(ExceptionUtils.getDescription(throwable));
                                }
                            });
                }
            });

        }

        // Builds the header icons for the title. Tag 1 is official, 2 jing, 3 hot and 4 shang; any
        // other tag gives an empty list, so no icon is drawn.
        final List<Integer> flagRes = new ArrayList<>();
        if (data.tag == 2) {
            flagRes.add(R.drawable.icon_post_jing);
        } else if (data.tag == 3) {
            flagRes.add(R.drawable.icon_post_hot);
        } else if (data.tag == 1) {
            flagRes.add(R.drawable.icon_post_official);
        } else if (data.tag == 4) {
            flagRes.add(R.drawable.icon_post_shang);
        }

        PostTitleTextView title = helper.getView(R.id.tv_title);
        title.setText(data.title);
        // The title is hidden when it is empty or the post is type 3; the description below
        // follows the same rule.
        title.setVisibility(TextUtils.isEmpty(data.title) || data.type == 3 ? View.GONE : View.VISIBLE);
        title.setHeaderDrawableRes(flagRes);

        TextView content = helper.getView(R.id.tv_desc);
        content.setText(data.content);
        content.setVisibility(TextUtils.isEmpty(data.content) || data.type == 3 ? View.GONE : View.VISIBLE);

        TextView tag = helper.getView(R.id.tv_tag);

        //设置tag
        if (data.source != null) {
            tag.setVisibility(View.VISIBLE);
            // The source name is shown behind a "# " prefix; posts without a source hide the tag
            // entirely.
            tag.setText("# " + data.source.message);
        } else {
            tag.setVisibility(View.GONE);
        }

        tag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The destination depends on the source. targetType 0 switches on source.type, 1
                // opens a normal region and 2 an official region, each by source id. Any other
                // targetType shows the update message.
                if (data.source != null) {
                    AnalyticsUtil.trackEvent("gc310", "tag", data.source.message);
                    if (data.source.targetType == 0) {
                        switch (data.source.type) {
                            case 20://官方悬赏
                                NewOfferRewardOfficialListActivity.open(getContext());
                                break;
                            case 23:
                                SchoolHomeActivity.openDiscuss(getContext());
                                break;
                            case 16:
                                RewardActivity.open(getContext());
                                break;
                            case 17:
                                // Types 17 and 18 both open the source url through WebHelper, but
                                // only while the fragment still has a context.
                                if (getContext() != null) {
                                    WebHelper.openDreamIsland(new ContextProxy(getContext()), data.source.url);
                                }
                                break;
                            case 18:
                                if (getContext() != null) {
                                    WebHelper.openDreamIsland(new ContextProxy(getContext()), data.source.url);
                                }
                                break;
                            // Type 0 does nothing, while an unknown type shows the update message.
                            case 0:
                                break;
                            default:
                                ToastUtils.show(R.string.message_update);
                                break;
                        }
                    } else if (data.source.targetType == 1) {
                        RegionDetailNormalActivity.open(new ContextProxy(SquareRecommendFragment.this), data.source.id);
                    } else if (data.source.targetType == 2) {
                        RegionDetailOfficialActivity.open(getContext(), data.source.id);
                    } else {
                        ToastUtils.show(R.string.message_update);
                    }
                }
            }
        });

        SquarePostInfoItem infoLayout = helper.getView(R.id.info);

        // The info area's callback makes a tap inside it perform the same jump as a tap on the
        // row.
        infoLayout.setCallback(new SquarePostInfoItem.Callback() {
            @Override
            public void onClick() {
                SquarePostJumpHelper.jump(getContext(), data.type, data.id, data.getJumpUrl());
            }
        });

        infoLayout.setData(data);

        View close = helper.getView(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //埋点
                AnalyticsUtil.trackEvent("gc343");

                if (TPUtil.isFastClick()) return;

                // The dialog receives the post id and type. Only after the user confirms is the
                // bound post removed from the list and the adapter refreshed.
                new ClosePostDialog(helper.getContext(), data.id, data.type, new ClosePostDialog.OnDialogClick() {
                    @Override
                    public void onConfirm() {
                        getListData().remove(data);
                        adapterSetDataHelper(getListData());
                    }
                }).show();
            }
        });

        View btnComment = helper.getView(R.id.btn_comment);
        btnComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //埋点
                AnalyticsUtil.trackEvent("gc444");

                SquarePostJumpHelper.jump(v.getContext(), data.type, data.id, data.getJumpUrl());
            }
        });

        helper.getView(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //埋点
                AnalyticsUtil.trackEvent("gc311");

                SquarePostJumpHelper.share(v.getContext(), data, new SquarePostJumpHelper.ShareCallback() {
                    @Override
                    public void onShare() {
                        // The share callback logs a second event with the post's type name,
                        // separate from the tap event above.
                        AnalyticsUtil.trackEvent("gc312", "分类", data.typeName());
                    }
                });
            }
        });


        helper.getView(R.id.btn_like).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged-out users go to the welcome screen, and nothing is changed.
                if (!SettingsManagement.isLogin()) {
                    WelcomeActivity.openWelcome(v.getContext(), false);
                    return;
                }

                // Only an unliked post reacts; tapping an already liked post does nothing.
                if (data.hasLike == 0) {
                    // Updates the list before the request. Each entry with this id is replaced by
                    // a cloneTo result with one more like. For example, a post at 9 likes shows 10
                    // right away.
                    for (Object o : getListData()) {
                        if (o instanceof SquarePostInfo && TextUtils.equals(((SquarePostInfo) o).id, data.id)) {
                            SquarePostInfo info = (SquarePostInfo) SquarePostInfo.cloneTo(o);
                            info.likeNum += 1;
                            info.hasLike = 1;
                            getListData().set(getListData().indexOf(o), info);
                        }
                    }
                    adapterSetDataHelper(getListData());

                    RepositoryProvider.providerPost().likePost(data.id)
                            .compose(SquareRecommendFragment.this.<JsonElement>bindToLifecycle())
                            //埋点
                            .subscribe(new Consumer<JsonElement>() {
                                @Override
                                public void accept(JsonElement s) throws Exception {
                                    AnalyticsUtil.trackEvent("gc342");
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    // On failure the optimistic change is undone, but only for
                                    // entries still marked liked. The post from the example drops
                                    // back from 10 to 9.
                                    for (Object o : getListData()) {
                                        if (o instanceof SquarePostInfo && TextUtils.equals(((SquarePostInfo) o).id, data.id)
                                                && ((SquarePostInfo) o).hasLike == 1) {
                                            SquarePostInfo info = (SquarePostInfo) SquarePostInfo.cloneTo(o);
                                            info.likeNum -= 1;
                                            info.hasLike = 0;
                                            getListData().set(getListData().indexOf(o), info);
                                        }
                                    }
                                    adapterSetDataHelper(getListData());
                                }
                            });
                }
            }
        });

    }

    /**
     * Loads the uri through a new Fresco controller. Once the final image is set, its decoded size
     * resizes the view against the given base width.
     */
    public void setControllerListener(final SimpleDraweeView simpleDraweeView, Uri uri, final int width) {
        ControllerListener listener = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                // A null ImageInfo leaves the size chosen before loading in place.
                if (imageInfo == null) return;

                int h = imageInfo.getHeight();
                int w = imageInfo.getWidth();

                onSetSize(simpleDraweeView, width, w, h);
            }

            @Override
            public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {
                LogUtils.e("Intermediate image received");
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                throwable.printStackTrace();
            }
        };
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setControllerListener(listener)
                .setUri(uri)
                .build();
        simpleDraweeView.setController(controller);
    }

    /**
     * For images wider than or as wide as they are tall, the width is fixed to the base and the
     * height follows the aspect ratio: a 400 by 300 image at base 200 gets height 150. For taller
     * images, the height is fixed to the base instead. Callers must pass non-zero dimensions,
     * because they are used as divisors.
     */
    private void onSetSize(SimpleDraweeView simpleDraweeView, int width, int translateWidth, int translateHeight) {
        ViewGroup.LayoutParams params = simpleDraweeView.getLayoutParams();
        if (translateWidth >= translateHeight) {
            params.width = width;
            if (translateHeight / translateWidth > 1) {
                params.height = (int) (width * 1920 / 1080f);
            } else {
                params.height = (int) ((float) (width * translateHeight) / translateWidth);
            }
            simpleDraweeView.setLayoutParams(params);
        } else {
            params.height = width;
            // For tall images, an integer quotient above 1 means at least twice as tall as wide.
            // The width is then capped to a 1080 to 1920 ratio: a 300 by 600 image at base 200
            // gets width 112.
            if (translateHeight / translateWidth > 1) {
                params.width = (int) (width * 1080 / 1920f);
            } else {
                // Otherwise the width follows the aspect ratio: a 300 by 400 image at base 200
                // gets width 150.
                params.width = (int) ((float) (width * translateWidth) / translateHeight);
            }
            simpleDraweeView.setLayoutParams(params);
        }
    }

    @Nullable
    @Override
    public String getPageName() {
        // Constant name this fragment reports through getPageName.
        return "2fxtj";
    }
}
