/*
 * Displays the home recommendation feed in a pull-to-refresh RecyclerView with a multi-type
 * adapter, and serves as the view for RecommendPresenter. The presenter loads pages and calls back
 * into the bind, replace, remove and notify methods, which edit the adapter's headers, contents
 * and footers. Config.isUseNewRecommend() is read once in onViewCreated and picks one of two item
 * layouts and one of two footer styles. Scrolling sets the top bar alpha through HomeTopBarEvent
 * and slides the promotion badge. EventBus events update read state, channel follow counts and the
 * badge. The onboarding guide appears only when both the activity and the parent tabs match.
 */
package com.evneren.gugu.modules.home.recommend;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.EmptyAdapterItem;
import com.evneren.gugu.common.base.adapter.LoadMoreAdapterItem;
import com.evneren.gugu.common.base.adapter.LoadMoreHolderData;
import com.evneren.gugu.common.base.mvp.MvpFragment;
import com.evneren.gugu.common.utils.support.recycler.placeholder.PlaceHolderData;
import com.evneren.gugu.common.widget.beginner.SchoolGuide;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.config.Config;
import com.evneren.gugu.data.model.home.alert.HomepageAlert;
import com.evneren.gugu.data.model.home.recommend.FeaturedHeader;
import com.evneren.gugu.data.model.home.recommend.FeaturedItem;
import com.evneren.gugu.data.model.home.recommend.RecommendContent;
import com.evneren.gugu.data.model.home.recommend.RecommendSerial;
import com.evneren.gugu.module.square.view.SquareBannerClickProcess;
import com.evneren.gugu.modules.channel_read.api.ChannelReadApi;
import com.evneren.gugu.modules.channel_read.event.ChannelReadEvent;
import com.evneren.gugu.modules.home.activity.HomeActivity;
import com.evneren.gugu.modules.home.channels.RecommendChannelActivity;
import com.evneren.gugu.modules.home.event.HomeTopBarEvent;
import com.evneren.gugu.modules.home.featured.data.BlockReadEvent;
import com.evneren.gugu.modules.home.fragment.ProductionFragment;
import com.evneren.gugu.modules.home.recommend.adapter.FeaturedBannerAdapterItem;
import com.evneren.gugu.modules.home.recommend.adapter.FeaturedFooterAdapterItem;
import com.evneren.gugu.modules.home.recommend.adapter.FeaturedItemAdapterItemGroup;
import com.evneren.gugu.modules.home.recommend.adapter.RecommendItemAdapterItemGroup;
import com.evneren.gugu.modules.home.recommend.event.PromotionEvent;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.CompletableTransformer;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RecommendFragment extends MvpFragment<RecommendPresenter> implements RecommendPresenter.View, HomeActivity.OnTabChangeListener {
    private MultipleTypeRecyclerAdapter mAdapter;

    private ImageView ivPlaceholder;
    private ChuManRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;

    /**
     * The same two footer instances are reused for the life of the view. This lets
     * enableLoadingMoreView test them with contains and remove them, so each footer appears at
     * most once.
     */
    private PlaceHolderData mRefreshFooter = new PlaceHolderData(0);
    private LoadMoreHolderData mLoadMoreFooter = new LoadMoreHolderData();

    /**
     * Cached when the view is created, so a config change takes effect only when the view is
     * rebuilt. It picks the item group, the footer style and whether load-more paging is used.
     */
    private boolean isUseNewRecommend;

    private ViewGroup layoutPromotion;
    private SimpleDraweeView sdvPromotionIcon;
    private ImageView ivPromotionClose;

    /**
     * 当前 tab
     */
    private int mCurrentTabByHomeAct = -1;

    @NonNull
    @Override
    protected RecommendPresenter createPresenter() {
        return new RecommendPresenter(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_recommend, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Balanced by unregister in onDestroyView. Each view creation registers the fragment
        // exactly once, and events arrive only while a view exists.
        EventBus.getDefault().register(this);
        ivPlaceholder = view.findViewById(R.id.iv_placeholder);
        mSwipeRefreshLayout = view.findViewById(R.id.swipe_refresh);
        mRecyclerView = view.findViewById(R.id.recycler_view);
        layoutPromotion = view.findViewById(R.id.layout_promotion);
        sdvPromotionIcon = view.findViewById(R.id.sdv_promotion_icon);
        ivPromotionClose = view.findViewById(R.id.iv_promotion_close);

        // Pull-to-refresh passes false. fetchData and the empty-state retry button pass true.
        mSwipeRefreshLayout.setRefreshListener(() -> getPresenter().loadFirstPage(false));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Scroll deltas at or below the system touch slop are ignored, so the promotion badge
            // only moves on a deliberate scroll.
            private final int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                updateHeaderBars(recyclerView);
                if (Math.abs(dy) > touchSlop) {
                    // A non-null tag means onPromotionEvent set a promotion and the badge is
                    // showing. Scrolling down (dy > 0) pushes it 35dp past the right edge, and
                    // scrolling up brings it back to a 15dp margin.
                    if (layoutPromotion.getTag() != null) {
                        if (dy > 0) {
                            ((ViewGroup.MarginLayoutParams) layoutPromotion.getLayoutParams()).rightMargin = -DisplayUtils.dp2px(35);
                        } else {
                            ((ViewGroup.MarginLayoutParams) layoutPromotion.getLayoutParams()).rightMargin = DisplayUtils.dp2px(15);
                        }
                        layoutPromotion.requestLayout();
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Once scrolling stops, the badge margin is reset to 15dp whatever the last
                // direction was.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    ((ViewGroup.MarginLayoutParams) layoutPromotion.getLayoutParams()).rightMargin = DisplayUtils.dp2px(15);
                    layoutPromotion.requestLayout();
                }
            }
        });

        isUseNewRecommend = Config.isUseNewRecommend();

        // The banner, empty/loading state and load-more item types are always registered. Only one
        // list item group is added, chosen by the recommend mode.
        mAdapter = MultipleTypeRecyclerAdapter.create(view.getContext())
                .register(new FeaturedBannerAdapterItem(getPresenter()))
                .register(new EmptyAdapterItem().onLoadingAgain(v -> getPresenter().loadFirstPage(true)))
                .register(new LoadMoreAdapterItem());
        if (isUseNewRecommend) {
            mAdapter.register(new RecommendItemAdapterItemGroup(getPresenter()));
        } else {
            mAdapter.register(new FeaturedItemAdapterItemGroup());
        }

        if (isUseNewRecommend) {
            // In the new mode paging starts disabled. enableLoadingMoreView turns it on once the
            // presenter reports more pages, and the adapter then calls loadMorePage.
            mAdapter.setEnableLoadMore(false);
            mAdapter.setOnLoadMoreListener(() -> getPresenter().loadMorePage());
        } else {
            // The old mode has no paging. Its footer offers a manual refresh and a link to the
            // channel list instead.
            mAdapter.register(new FeaturedFooterAdapterItem(new FeaturedFooterAdapterItem.Listener() {
                @Override
                public void onClickRefresh() {
                    if (mRecyclerView != null) {
                        AnalyticsUtil.trackEvent("sy171");
                        // Jumps to the top and posts alpha 0 so the top bar matches the banner at
                        // the top. Then it starts the refresh indicator.
                        mRecyclerView.scrollToPosition(0);
                        EventBus.getDefault().post(new HomeTopBarEvent(0));
                        mSwipeRefreshLayout.startRefresh();
                    }
                }

                @Override
                public void onOpenMoreChannelPage() {
                    AnalyticsUtil.trackEvent("sy172");
                    RecommendChannelActivity.open(getContext());
                }
            }));
        }
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * 顶部导航栏的显示控制
     *
     * @param recyclerView
     */
    private void updateHeaderBars(RecyclerView recyclerView) {
        // All heights are converted to dp by dividing by density. The fade starts after the first
        // 10% of the banner scrolls away and is complete 40% before the adjusted banner end.
        // Example: a 200dp banner gives mark 20, topHeightOffset 80 and an adjusted height of 180.
        // At top -60dp the offset is 40, and 40+80 < 180, so alpha = 40/(180-80) = 0.4. At top
        // -150dp the offset is 130, 210 ≥ 180, so alpha = 1. At top -10dp the offset is negative,
        // so alpha = 0.
        float density = getResources().getDisplayMetrics().density;
        double offset;
        float alpha;
        // Returns null when row 0 is scrolled out and not laid out. The bar is then fully opaque.
        View view = recyclerView.getLayoutManager().findViewByPosition(0);
        if (view != null) {
            double bannerHeight = view.getHeight() / density;
            double markHeight = bannerHeight * 0.1;
            double topHeightOffset = bannerHeight * 0.4;
            double topHeight = Math.abs(view.getTop()) / density;
            offset = topHeight - markHeight;
            bannerHeight = view.getHeight() / density - markHeight;
            if (offset > 0) {
                if (offset + topHeightOffset < bannerHeight) {
                    // The divisor equals the offset at which the else branch takes over, so alpha
                    // reaches 1 smoothly with no jump.
                    alpha = (float) (offset / (bannerHeight - topHeightOffset));
                } else {
                    alpha = 1.0f;
                }
            } else {
                alpha = 0;
            }
        } else {
            alpha = 1.0f;
        }
        EventBus.getDefault().post(new HomeTopBarEvent(alpha));
    }

    @Override
    public void replaceOfficialChannelData(int position, @NonNull List<RecommendSerial> data) {
        if (mAdapter != null) {
            // The position comes from the presenter and the list may have changed since the
            // request. The data is replaced only if that row is still a RecommendContent of type
            // 1, and only that row is redrawn.
            Object object = mAdapter.getItemData(position);
            if (object instanceof RecommendContent) {
                RecommendContent item = (RecommendContent) object;
                if (item.type == 1) {
                    item.serials = data;
                    mAdapter.notifyItemChanged(position);
                }
            }
        }
    }

    @Override
    public void replaceMultiMovieData(int position, @NonNull List<RecommendSerial> data) {
        if (mAdapter != null) {
            Object object = mAdapter.getItemData(position);
            if (object instanceof RecommendContent) {
                RecommendContent item = (RecommendContent) object;
                // Same guard as replaceOfficialChannelData, but it accepts only type 2 rows.
                if (item.type == 2) {
                    item.serials = data;
                    mAdapter.notifyItemChanged(position);
                }
            }
        }
    }

    @Override
    public void replaceRecommendChannelData(int position, @NonNull List<RecommendSerial> data) {
        if (mAdapter != null) {
            Object object = mAdapter.getItemData(position);
            if (object instanceof RecommendContent) {
                RecommendContent item = (RecommendContent) object;
                // Same guard, but it accepts only type 3 rows. changeChannelFollowData also
                // updates these rows.
                if (item.type == 3) {
                    item.serials = data;
                    mAdapter.notifyItemChanged(position);
                }
            }
        }
    }

    @Override
    public void removeRecommend(int position) {
        if (mAdapter != null) {
            Object object = mAdapter.getItemData(position);
            if (object instanceof RecommendContent) {
                // Removal is by object from the contents list, while the position counts headers
                // too. The header offset does not matter here, and a full refresh realigns all
                // positions.
                mAdapter.getContents().remove(object);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public CompletableTransformer bindLoadingAndLife() {
        // Tied to DESTROY_VIEW, so presenter work using this transformer ends with the view, not
        // with the fragment.
        return bindLoadingAndLife(null, false, FragmentEvent.DESTROY_VIEW);
    }

    @Override
    public void notifyDataSetChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyItemChanged(int position) {
        if (mAdapter != null) {
            mAdapter.notifyItemChanged(position);
        }
    }

    @Nullable
    @Override
    public RecommendContent getItemData(int position) {
        RecommendContent model = null;
        // Out-of-range positions and rows that are not RecommendContent, such as headers or
        // footers, yield null.
        if (mAdapter != null && position >= 0 && position < mAdapter.getItemCount()) {
            Object object = mAdapter.getItemData(position);
            if (object instanceof RecommendContent) {
                model = (RecommendContent) object;
            }
        }
        return model;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a HomeActivity host reports tab changes. Without one, mCurrentTabByHomeAct stays -1
        // and the guide never shows.
        if (context instanceof HomeActivity) {
            ((HomeActivity) context).addOnTabChangeListener(this);
        }
    }

    @Override
    public void onDestroyView() {
        // Unregisters before super so no event handler runs against a view that is being torn
        // down.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
        FragmentActivity activity = getActivity();
        if (activity instanceof HomeActivity) {
            ((HomeActivity) activity).removeOnTabChangeListener(this);
        }
    }

    @Override
    protected void fetchData() {
        super.fetchData();
        // Hides the static placeholder image, then forces a first-page load with the full-screen
        // loading state.
        ivPlaceholder.setVisibility(View.GONE);
        getPresenter().loadFirstPage(true);
    }

    @Override
    public void showForceLoadingView(boolean visible) {
        if (visible) {
            // EmptyAdapterItem keeps its loading and error state in the adapter. A full notify is
            // needed to redraw the empty row.
            EmptyAdapterItem.showLoading(mAdapter);
        } else {
            EmptyAdapterItem.hideLoading(mAdapter);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void showForceLoadingError(@NonNull String error) {
        EmptyAdapterItem.showError(mAdapter, error);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void showRefreshView(boolean visible) {
        mSwipeRefreshLayout.setRefreshing(visible);
    }

    @Override
    public void enableLoadingMoreView(boolean enable) {
        // Ends any load-more in progress first, so the adapter can trigger the next page.
        mAdapter.loadMoreComplete();
        if (isUseNewRecommend) {
            // In the new mode the refresh placeholder is never kept. The load-more footer and the
            // adapter's auto-load flag follow enable together.
            if (mAdapter.getFooters().contains(mRefreshFooter)) {
                mAdapter.getFooters().remove(mRefreshFooter);
            }
            if (enable) {
                if (!mAdapter.getFooters().contains(mLoadMoreFooter)) {
                    mAdapter.getFooters().add(mLoadMoreFooter);
                }
            } else {
                if (mAdapter.getFooters().contains(mLoadMoreFooter)) {
                    mAdapter.getFooters().remove(mLoadMoreFooter);
                }
            }

            mAdapter.setEnableLoadMore(enable);
        } else {
            // In the old mode the load-more footer is never kept, and enable only controls the
            // placeholder footer.
            if (mAdapter.getFooters().contains(mLoadMoreFooter)) {
                mAdapter.getFooters().remove(mLoadMoreFooter);
            }
            if (enable) {
                if (!mAdapter.getFooters().contains(mRefreshFooter)) {
                    mAdapter.getFooters().add(mRefreshFooter);
                }
            } else {
                if (mAdapter.getFooters().contains(mRefreshFooter)) {
                    mAdapter.getFooters().remove(mRefreshFooter);
                }
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void bindHeaderData(@NonNull FeaturedHeader data) {
        // At most one header is kept. Change versus insert at position 0 depends on whether one
        // existed, so RecyclerView's row bookkeeping stays consistent.
        boolean hadHeader = !mAdapter.getHeaders().isEmpty();
        mAdapter.getHeaders().clear();
        mAdapter.getHeaders().add(data);
        if (hadHeader) {
            mAdapter.notifyItemChanged(0);
        } else {
            mAdapter.notifyItemInserted(0);
        }
        // 处理 header 进入之后显示推荐搜词
        Fragment parentFragment = getParentFragment();
        // The recommended search keyword is shown only after header data has arrived.
        if (parentFragment instanceof ProductionFragment) {
            ((ProductionFragment) parentFragment).showNextSearchKeyword();
        }
    }



    @Override
    public void bindFeaturedItemData(boolean isLoadMore, @NonNull List<FeaturedItem> list) {
        // A first page replaces the contents, and a later page appends to them.
        if (!isLoadMore) {
            mAdapter.getContents().clear();
        }
        mAdapter.getContents().addAll(list);
        mAdapter.notifyDataSetChanged();

        // The 100ms delay lets the new rows lay out before doShowGuide looks for the header
        // button. bindToLifecycle stops the timer if the fragment goes away first.
        Observable
                .timer(100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(aLong -> doShowGuide());
    }

    @Override
    public void bindRecommendItemData(boolean isLoadMore, @NonNull List<RecommendContent> list) {
        if (!isLoadMore) {
            mAdapter.getContents().clear();
        }
        mAdapter.getContents().addAll(list);
        mAdapter.notifyDataSetChanged();

        // In the new mode the guide is tried only after a first page, not after each appended
        // page.
        if (!isLoadMore) {
            Observable
                    .timer(100, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(bindToLifecycle())
                    .subscribe(aLong -> doShowGuide());
        }
    }

    /**
     * 整片已读
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBlockHasRead(BlockReadEvent event) {
        if (event != null) {
            if (!mAdapter.getContents().isEmpty()) {
                int currentIndex = -1;
                // Only the first FeaturedItem whose targetId equals event.id is marked read, by
                // clearing its channelInfo. The list is redrawn only when a match was found.
                for (int i = 0; i < mAdapter.getContents().size(); i++) {
                    Object object = mAdapter.getContents().get(i);
                    if (object instanceof FeaturedItem) {
                        FeaturedItem featuredItem = (FeaturedItem) object;
                        if (featuredItem.targetId == event.id) {
                            featuredItem.channelInfo = null;
                            currentIndex = mAdapter.getContents().indexOf(object);
                            break;
                        }
                    }
                }
                if (currentIndex != -1) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * There is no thread mode, so EventBus calls this on the posting thread. Only successful
     * (action true) follow or unfollow events that carry a String id are handled.
     */
    @Subscribe
    public void onChannelFollowChanged(ChannelReadEvent event) {
        if (event.type.equals(ChannelReadApi.FOLLOW_CHANNEL)) {
            if (event.action && event.data instanceof String) {
                String channelId = (String) event.data;
                LogUtils.e("channelId: " + channelId);
                changeChannelFollowData(channelId, true);
            }
        }

        if (event.type.equals(ChannelReadApi.UNFOLLOW_CHANNEL)) {
            if (event.action && event.data instanceof String) {
                String channelId = (String) event.data;
                LogUtils.e("channelId: " + channelId);
                changeChannelFollowData(channelId, false);
            }
        }
    }

    private void changeChannelFollowData(@Nullable String channelId, boolean isFollow) {
        if (mAdapter != null) {
            // Scans every adapter row and updates any type 3 serial whose id matches. The adapter
            // is always redrawn, even when nothing matched.
            for (int i = 0; i < mAdapter.getItemCount(); i++) {
                Object object = mAdapter.getItemData(i);
                if (object instanceof RecommendContent) {
                    RecommendContent content = (RecommendContent) object;
                    if (content.type == 3) {
                        if (!CollectionUtils.isEmpty(content.serials)) {
                            for (RecommendSerial serial : content.serials) {
                                if (!TextUtils.isEmpty(serial.id) && serial.id.equals(channelId)) {
                                    // followNum changes only on a real state change, so repeated
                                    // events do not double count. Example: hasFollow 0 and
                                    // followNum 10, then a follow gives 11 and hasFollow 1. A
                                    // second follow leaves 11.
                                    if ((isFollow ? 1 : 0) != serial.hasFollow) {
                                        if (isFollow) {
                                            serial.followNum += 1;
                                        } else {
                                            serial.followNum -= 1;
                                        }
                                    }
                                    serial.hasFollow = isFollow ? 1 : 0;
                                }
                            }
                        }
                    }
                }
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onPromotionEvent(PromotionEvent event) {
        if (event != null) {
            if (layoutPromotion != null) {
                // The badge is hidden when the list is empty, its first entry is null, or user
                // settings say not to show promotions. Only the first entry is ever used.
                if (CollectionUtils.isEmpty(event.promotion) || event.promotion.get(0) == null || !SettingsManagement.user().shouldShowPromotion()) {
                    layoutPromotion.setVisibility(View.GONE);
                    layoutPromotion.setTag(null);
                } else {
                    layoutPromotion.setVisibility(View.VISIBLE);
                    HomepageAlert promotionItem = event.promotion.get(0);
                    // The tag holds the shown item, which signals the scroll listener that the
                    // badge is active.
                    layoutPromotion.setTag(promotionItem);
                    // The icon is requested at 70 by 70 through QiniuUtil.
                    sdvPromotionIcon.setImageURI(QiniuUtil.fixQiniuServerUrl(promotionItem.objImgUrl, 70, 70));
                    sdvPromotionIcon.setOnClickListener(v -> {
                        AnalyticsUtil.trackEvent("sy322");
                        SquareBannerClickProcess.performHomepageAlertClick(getContextProxy(), promotionItem);
                    });
                    ivPromotionClose.setOnClickListener(v -> {
                        AnalyticsUtil.trackEvent("sy323");
                        // 记录关闭的时间
                        SettingsManagement.user().setLastTimeByClosePromotion(System.currentTimeMillis());
                        layoutPromotion.setVisibility(View.GONE);
                        layoutPromotion.setTag(null);
                    });
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume, becoming visible, and switching to tab 0 all try the guide. doShowGuide checks
        // the conditions itself.
        doShowGuide();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            doShowGuide();
        }
    }

    @Override
    public void onTabChanged(int tab) {
        this.mCurrentTabByHomeAct = tab;
        if (mCurrentTabByHomeAct == 0) {
            doShowGuide();
        }
    }

    private void doShowGuide() {
        // 不在第一个 tab 时不显示引导
        if (mCurrentTabByHomeAct != 0) {
            return;
        }
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof ProductionFragment) {
            // The guide also needs the parent ProductionFragment's current tab to be 1, and
            // SchoolGuide must agree that it should show.
            if (((ProductionFragment) parentFragment).getCurrentTab() == 1) {
                if (SchoolGuide.isShouldShow()) {
                    SchoolGuide.show(getSchoolView());
                }
            }
        }
    }

    /**
     * 获取 SchoolGuide 指向的头部按钮
     *
     * @return 头部按钮，不可见时为 null
     */
    private View getSchoolView() {
        // Header entry type 3 is the button the school guide points at.
        return getHeadButtonView(3);
    }

    @Nullable
    public View getHeadButtonView(int type) {
        View targetView = null;
        // The lookup runs only while the fragment is added, its view exists and a header is bound.
        if (isAdded() && getView() != null && mAdapter != null && mAdapter.getHeaders().size() > 0 && mRecyclerView != null) {
            try {
                // Finds a FeaturedHeader row and the index of the entry with the requested type.
                // It then reaches through that row's holder to the nested recycler_view and the
                // entry's one_item view. If the row or entry holder is not laid out, the result
                // stays null.
                for (int viewPosition = 0; viewPosition < mAdapter.getItemCount(); viewPosition++) {
                    Object itemData = mAdapter.getItemData(viewPosition);
                    if (itemData instanceof FeaturedHeader) {
                        List<FeaturedHeader.Entry> entries = ((FeaturedHeader) itemData).entries;
                        if (entries != null && !entries.isEmpty()) {
                            for (int entryViewPosition = 0; entryViewPosition < entries.size(); entryViewPosition++) {
                                if (entries.get(entryViewPosition).type == type) {
                                    RecyclerView.ViewHolder viewHolder = mRecyclerView.findViewHolderForLayoutPosition(viewPosition);
                                    if (viewHolder != null) {
                                        RecyclerView recyclerView = viewHolder.itemView.findViewById(R.id.recycler_view);
                                        RecyclerView.ViewHolder headHolder = recyclerView.findViewHolderForLayoutPosition(entryViewPosition);
                                        if (headHolder != null) {
                                            targetView = headHolder.itemView.findViewById(R.id.one_item);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception ignore) {
            }
        }
        if (targetView != null) {
            // 控件当前不可见时返回 null
            Rect rect = new Rect();
            // A target that is fully clipped or off screen is treated as absent, so the guide
            // never points at a hidden button.
            if (!targetView.getGlobalVisibleRect(rect)) {
                targetView = null;
            }
        }
        return targetView;
    }

    @Nullable
    @Override
    public String getPageName() {
        return "1tj";
    }

}
