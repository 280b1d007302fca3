/*
 * Shows the home screen's featured feed in a RecyclerView, with an optional header of entry
 * buttons, a list of featured items, and a footer with refresh and more-channel buttons. A
 * presenter loads pages and calls back through the view interface to toggle loading, error and
 * refresh states and to bind header and item data. Three registers on the adapter map each data
 * class to a layout and holder. After data binds, and when the fragment resumes, becomes visible
 * or its tab is selected, it may run a chain of first-use guides that point at on-screen views.
 * EventBus carries scroll-direction hints out and read-block notices in.
 */
package com.evneren.gugu.modules.home.featured;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.ApiProviders;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.common.utils.support.recycler.AbsRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.loadmore.LoadMoreRecyclerAdapter;
import com.evneren.gugu.common.utils.support.recycler.placeholder.PlaceHolderData;
import com.evneren.gugu.common.widget.beginner.BeginnerSettings;
import com.evneren.gugu.common.widget.beginner.ChannelGuidePage;
import com.evneren.gugu.common.widget.beginner.HomeChumanCollegeGuidePage;
import com.evneren.gugu.common.widget.beginner.HomeDramaGuidePage;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.home.activity.HomeActivity;
import com.evneren.gugu.modules.home.channels.RecommendChannelActivity;
import com.evneren.gugu.modules.home.event.HomeTopBarEvent;
import com.evneren.gugu.modules.home.featured.data.BlockReadEvent;
import com.evneren.gugu.modules.home.featured.data.FeaturedHeader;
import com.evneren.gugu.modules.home.featured.data.FeaturedItem;
import com.evneren.gugu.modules.home.featured.view.FeaturedBannerHolder;
import com.evneren.gugu.modules.home.featured.view.FeaturedChannelItemHolder;
import com.evneren.gugu.modules.home.featured.view.FeaturedDramaItemHolder;
import com.evneren.gugu.modules.home.featured.view.FeaturedGalleryItemHolder;
import com.evneren.gugu.modules.home.featured.view.FeaturedGridItemHolder;
import com.evneren.gugu.modules.home.featured.view.FeaturedMovieItemHolder;
import com.evneren.gugu.modules.home.featured.view.FeaturedTopicItemHolder;
import com.evneren.gugu.modules.home.fragment.ProductionFragment;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FeaturedFragment extends BaseFragment implements FeaturedContract.View, HomeActivity.OnTabChangeListener {

    /**
     * Holds the header, items and footer; created in onViewCreated, so the view callbacks assume
     * the view has been created.
     */
    private LoadMoreRecyclerAdapter mAdapter;

    private FeaturedContract.Presenter mPresenter;

    private TextView           mRefreshNewNotifyView;
    private ChuManRefreshLayout mSwipeRefreshLayout;
    private RecyclerView       mRecyclerView;
    /**
     * Built lazily on the first notify and dropped in onDestroyView, because its animators target
     * the notify TextView of the view that was current when it was built.
     */
    private AnimatorSet mNotifyShowAnimation;

    // count shown by the notify animation, updated on every call
    private int mNewFeaturedNum;

    /**
     * One footer instance is added and removed, so the contains checks in enableLoadingMoreView
     * always test the same object.
     */
    private PlaceHolderData mRefreshFooter = new PlaceHolderData(R.layout.component_home_featured_refresh_more);

    /**
     * Stays -1 until HomeActivity reports a tab change, so no guide can show before then; only tab
     * 0 allows guides.
     */
    private int mCurrentTabByHomeAct = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_featured_content, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paired with the unregister in onDestroyView, so read-block events only reach a fragment
        // that has a live view.
        EventBus.getDefault().register(this);
        mPresenter = new FeaturedPresenter(this, ApiProviders.provideFeaturedApi(getActivity()));
        mRefreshNewNotifyView = (TextView)view.findViewById(R.id.new_feature_notify);
        mSwipeRefreshLayout = (ChuManRefreshLayout) view.findViewById(R.id.swipe_refresh);
        // A pull-to-refresh waits 500 ms and then reloads the first page with false, unlike the
        // initial fetch and the retry, which pass true.
        mSwipeRefreshLayout.setRefreshListener(new ChuManRefreshLayout.IRefreshListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPresenter.loadFirstPage(false);
                    }
                },500);
            }
        });

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(true);
        // Adds a 5 dp bottom gap under the header and under items whose display spec has hasBorder
        // == 1; every other row, and any position outside the data list, such as -1 for a view
        // being removed, gets no gap.
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                if (parent.getAdapter() != null && parent.getAdapter() instanceof LoadMoreRecyclerAdapter) {
                    LoadMoreRecyclerAdapter adapter = (LoadMoreRecyclerAdapter) parent.getAdapter();
                    List<Object> objectList = adapter.getData();
                    if (objectList != null
                            && position >= 0
                            && position < objectList.size()) {
                        final Object item = objectList.get(position);
                        if (item instanceof FeaturedHeader) {
                            outRect.set(0, 0, 0, ScreenUtil.dpToPx(5));
                            return;
                        } else if (item instanceof FeaturedItem) {
                            FeaturedItem featuredItem = (FeaturedItem)item;
                            if (featuredItem.displaySpec != null) {
                                if (featuredItem.displaySpec.hasBorder == 1) {
                                    outRect.set(0, 0, 0, ScreenUtil.dpToPx(5));
                                    return;
                                }
                            }
                        }
                    }
                }
                outRect.set(0, 0, 0, 0);
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        // Keeps only the dy of the most recent scroll callback. When scrolling settles it posts
        // true if that last step was upward or zero, and false if it was downward. For example, a
        // fling that ends with dy = 7 posts false.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            int dy;
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                this.dy = dy;
            }
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    EventBus.getDefault().post(new HomeTopBarEvent(dy <= 0));
                }
            }
        });
        mAdapter = new LoadMoreRecyclerAdapter(mRecyclerView);
        // The footer, header and item registers let the adapter pick a layout and holder for each
        // data class.
        mAdapter.addRegister(new RefreshFooterRegister());
        mAdapter.addRegister(new FeaturedHeaderRegister());
        mAdapter.addRegister(new FeaturedItemRegister());
        // The retry button on the error state reloads the first page in the same forced mode as
        // fetchData.
        mAdapter.setOnLoadingAgainListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View view) {
                mPresenter.loadFirstPage(true);
            }
        });
        mAdapter.setEmptyBackground(R.drawable.img_homepag_jingxuan);
        mRecyclerView.setAdapter(mAdapter);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Listens for HomeActivity tab changes so guides only run while tab 0 is selected; the
        // listener is removed in onDetach.
        if (context != null && context instanceof HomeActivity) {
            ((HomeActivity) context).addOnTabChangeListener(this);
        }
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
        // Clearing the set makes the next notify build animators against the new view's TextView.
        mNotifyShowAnimation = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Activity activity = getActivity();
        if (activity != null && activity instanceof HomeActivity) {
            ((HomeActivity) activity).removeOnTabChangeListener(this);
        }
    }

    @Override
    protected void fetchData() {
        super.fetchData();
        // The presenter exists only after onViewCreated, so an earlier fetch does nothing.
        if (mPresenter != null) {
            mPresenter.loadFirstPage(true);
        }
    }

    @Override
    public void showForceLoadingView(boolean show) {
        if (show) {
            mAdapter.setEmpty(0, 0, 0);
        } else {
            mAdapter.cancelEmpty();
        }
    }

    @Override
    public void showForceLoadingError(@NonNull String message) {
        // Head and foot are cleared so only the error message remains in the list.
        mAdapter.clearHead();
        mAdapter.clearFoot();
        mAdapter.setEmpty(1, 0, message);
    }

    @Override
    public void showRefreshView(boolean show) {
        mSwipeRefreshLayout.setRefreshing(show);
    }

    @Override
    public void showNewFeaturedItemNotify(final int num) {
        // A notify that arrives while the banner is still showing is ignored, and its count is
        // dropped, because mNewFeaturedNum only changes while the view is GONE.
        if (mRefreshNewNotifyView.getVisibility() == View.GONE) {
            mNewFeaturedNum = num;
            if (mNotifyShowAnimation == null) {
                ObjectAnimator show = ObjectAnimator.ofFloat(mRefreshNewNotifyView, "translationY", 0.0f, ScreenUtil.dpToPx(12));
                show.setDuration(300).setInterpolator(new DecelerateInterpolator());

                // This animator animates nothing and only holds the banner for 800 ms. With the
                // 300 ms slide and the 400 ms fade, the whole sequence lasts 1500 ms.
                ValueAnimator stay = ValueAnimator.ofInt(0, 1).setDuration(800);

                ObjectAnimator fadeOut = ObjectAnimator.ofFloat(mRefreshNewNotifyView, "alpha", 1.0f, 0.0f);
                fadeOut.setDuration(400).setInterpolator(new LinearInterpolator());

                mNotifyShowAnimation = new AnimatorSet();
                mNotifyShowAnimation.playSequentially(show, stay, fadeOut);
                mNotifyShowAnimation.addListener(new AnimatorListenerAdapter() {
                    // The previous run ended at alpha 0 and a 12 dp offset, so each start resets
                    // both before making the view visible and setting the text. A count of 0 or
                    // less shows the no-recommendation text.
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        mRefreshNewNotifyView.setAlpha(1.0f);
                        mRefreshNewNotifyView.setTranslationY(0.0f);
                        mRefreshNewNotifyView.setVisibility(View.VISIBLE);
                        if (mNewFeaturedNum > 0) {
                            mRefreshNewNotifyView.setText(getString(R.string.featured_has_some_recommend, mNewFeaturedNum));
                        } else {
                            mRefreshNewNotifyView.setText(R.string.featured_has_no_recommend);
                        }
                    }
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Going back to GONE is what lets the next showNewFeaturedItemNotify call
                        // run.
                        mRefreshNewNotifyView.setVisibility(View.GONE);
                    }
                });
            }
            if (!mNotifyShowAnimation.isRunning()) {
                mNotifyShowAnimation.start();
            }
        }
    }

    @Override
    public void enableLoadingMoreView(boolean enable) {
        if (enable) {
            // Both branches check for the footer first, so repeated calls neither duplicate it nor
            // remove it when it is absent.
            if (!mAdapter.isContainsFoot(mRefreshFooter)) {
                mAdapter.addFoot(mRefreshFooter);
            }
        } else {
            if (mAdapter.isContainsFoot(mRefreshFooter)) {
                mAdapter.removeFoot(mRefreshFooter);
            }
        }
    }

    @Override
    public void bindHeaderData(@NonNull FeaturedHeader headerData) {
        // Clearing the head first keeps at most one header; only position 0 is then refreshed.
        mAdapter.clearHead();
        mAdapter.addHead(headerData);
        mAdapter.notifyItemChanged(0);
    }

    @Override
    public void bindFeaturedItemData(boolean append, @NonNull List<FeaturedItem> itemDataList) {
        // Appending keeps existing rows; otherwise the list is replaced. Either way the whole
        // adapter is refreshed.
        if (append) {
            mAdapter.addDataList(itemDataList);
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter.clearData();
            mAdapter.addDataList(itemDataList);
            mAdapter.notifyDataSetChanged();

        }

        // Waits 100 ms on the main thread before trying guides, so the new rows can be laid out
        // and their holders found. The timer is tied to the fragment lifecycle through
        // bindToLifecycle.
        Observable.timer(100, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .compose(this.<Long>bindToLifecycle())
            .subscribe(new Consumer<Long>() {
                @Override
                public void accept(Long aLong) throws Exception {
                    doShowGuide();
                }
            });
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume, setUserVisibleHint, onTabChanged and data binding all funnel into doShowGuide,
        // which makes its own checks, so calling it several times is harmless apart from
        // showGuide's own result.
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
    public void onTabChanged(int tabIndex) {
        mCurrentTabByHomeAct = tabIndex;
        if (mCurrentTabByHomeAct == 0) {
            doShowGuide();
        }
    }

    private void doShowGuide() {
        // 只在首页进行引导
        if (mCurrentTabByHomeAct != 0) {
            return;
        }
        // Only one chain starts: the channel guide, which leads to the drama guide and then the
        // parent's follow guide, or else the college guide.
        if (BeginnerSettings.isShowHomeChannel()) {
            showChannelGuide();
        } else {
            showCollegeGuide();
        }
    }

    /**
     * Scrolls to the top and waits 200 ms so the channel row can be laid out. The guide shows only
     * if the channel title area is actually on screen. It is marked done only when showGuide
     * reports that it was shown.
     */
    private void showChannelGuide() {
        if (BeginnerSettings.isShowHomeChannel() && mRecyclerView != null) {
            mRecyclerView.scrollToPosition(0);
            Observable.timer(200 , TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(this.<Long>bindToLifecycle())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            View view = getChannelView();
                            if (view != null) {
                                Rect outRect =  new Rect();
                                if (view.getGlobalVisibleRect(outRect)) {
                                    boolean isShow = showGuide(new ChannelGuidePage(view, new ChannelGuidePage.Listener() {
                                        @Override
                                        public void onClickNext() {
                                            // The channel guide's next button moves on to the
                                            // drama guide.
                                            showDramaGuide();
                                        }
                                    }));
                                    if (isShow) {
                                        BeginnerSettings.notShouldGuide("HL_52");
                                    }

                                }
                            }
                        }
                    });
        }
    }

    private void showDramaGuide() {
        if (BeginnerSettings.isShowHomeDrama()) {
            View view = getDramaView();
            if (view != null) {
                boolean isShow = showGuide(new HomeDramaGuidePage(view, new HomeDramaGuidePage.Listener() {
                    @Override
                    public void onClickNext() {
                        // The last step hands off to the parent's follow guide, but only when the
                        // parent is a ProductionFragment.
                        Fragment fragment = getParentFragment();
                        if (fragment != null && fragment instanceof ProductionFragment) {
                            ((ProductionFragment) fragment).showFollowGuide();
                        }
                    }
                }));
                if (isShow) {
                    BeginnerSettings.notShouldGuide("HL_53");
                }
            }
        }
    }

    private void showCollegeGuide() {
        // Runs only for fresh users whose college guide flag is still set, and is never marked
        // done here.
        if (BeginnerSettings.isFreshUser() && BeginnerSettings.isShowHomeChumanCollege()) {
            View view = getCollegeView();
            if (view != null) {
                showGuide(new HomeChumanCollegeGuidePage(view));
            }
        }
    }

    /**
     * Returns the title area of the first item of type 13 or 16 whose holder is a laid-out
     * FeaturedChannelItemHolder, or null. A header must already be present. The adapter position
     * is used directly as a layout position, and holders that are off screen or not yet laid out
     * come back null.
     */
    public View getChannelView() {
        View view = null;

        if (isAdded() && getView() != null
                && mAdapter != null && mAdapter.getHeadList().size() > 0
                && mRecyclerView != null) {
            try {
                for (int i = 0; i < mAdapter.getItemCount(); i++) {
                    Object object = mAdapter.getDataByPosition(i);
                    if (object instanceof FeaturedItem) {
                        FeaturedItem featuredItem = (FeaturedItem) object;
                        int type = featuredItem.type;
                        // Types 13 and 16 are exactly the ones FeaturedItemRegister maps to the
                        // channel layout, so only those rows can hold a FeaturedChannelItemHolder.
                        if (type == 13 || type == 16) {
                            RecyclerView.ViewHolder headerHolder = mRecyclerView.findViewHolderForLayoutPosition(i);
                            if (headerHolder instanceof FeaturedChannelItemHolder) {
                                FeaturedChannelItemHolder holder = (FeaturedChannelItemHolder) headerHolder;
                                view = holder.getView(R.id.title_area);
                                break;
                            }
                        }
                    }
                }
            } catch (Exception ex) {

            }
        }
        return view;
    }

    @Nullable
    public View getDramaView() {
        // Passes header entry type 6.
        return getHeadButtonView(6);
    }

    @Nullable
    public View getCollegeView() {
        // Passes header entry type 3.
        return getHeadButtonView(3);
    }

    /**
     * Finds the header row, then the index j of an entry whose type matches, then the holder at
     * position j in the header's inner RecyclerView, and returns its one_item view. For example,
     * if entry 2 of the header has type 6, it looks up inner position 2. The result is null unless
     * that view is partly visible on screen.
     */
    @Nullable
    public View getHeadButtonView(int type) {
        View view = null;

        if (isAdded() && getView() != null
                && mAdapter != null && mAdapter.getHeadList().size() > 0
                && mRecyclerView != null) {
            try {
                for (int i = 0; i < mAdapter.getItemCount(); i++) {
                    Object object = mAdapter.getDataByPosition(i);
                    if (object instanceof FeaturedHeader) {
                        List<FeaturedHeader.Entry> buttonList = ((FeaturedHeader) object).entries;
                        if (buttonList != null && !buttonList.isEmpty()) {
                            for (int j = 0; j < buttonList.size(); j++) {
                                FeaturedHeader.Entry button = buttonList.get(j);
                                if (button.type == type) {
                                    RecyclerView.ViewHolder headerHolder = mRecyclerView.findViewHolderForLayoutPosition(i);
                                    if (headerHolder instanceof FeaturedBannerHolder) {
                                        BaseRecyclerHolder itemHolder = (BaseRecyclerHolder) headerHolder;
                                        RecyclerView recyclerView = (RecyclerView) itemHolder.getView(R.id.recycler_view);
                                        RecyclerView.ViewHolder itemView = recyclerView.findViewHolderForLayoutPosition(j);
                                        if (itemView instanceof BaseRecyclerHolder) {
                                            view = ((BaseRecyclerHolder) itemView).getView(R.id.one_item);
                                            // This break only stops the scan of this header's
                                            // entries.
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception ex) {

            }
        }
        if (view != null) {
            Rect outRect =  new Rect();
            // getGlobalVisibleRect is false when the view is fully clipped or off screen, and
            // callers then get null.
            boolean isVisible = view.getGlobalVisibleRect(outRect);
            if (!isVisible) {
                view = null;
            }
        }
        return view;
    }

    @Override
    public void showMoreChannelPage() {
        RecommendChannelActivity.open(getContext());
    }

    /**
     * Runs on the main thread because it changes adapter data and refreshes the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBlockHasRead(BlockReadEvent blockReadEvent) {
        if (blockReadEvent == null) {
            return;
        }
        List<Object> objectList = mAdapter.getData();
        int pos = -1;
        if (objectList != null && objectList.size() > 0) {
            for (Object object : objectList) {
                if (object instanceof FeaturedItem) {
                    FeaturedItem featuredItem = (FeaturedItem)object;
                    // Only the first item whose targetId equals the event id has its channelInfo
                    // cleared; pos only records that a match was found.
                    if (featuredItem.targetId == blockReadEvent.id) {
                        featuredItem.channelInfo = null;
                        pos = objectList.indexOf(object);
                        break;
                    }
                }
            }
            // The list is refreshed only when something changed.
            if (pos != -1) {
                mAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Maps FeaturedItem.type to one of six layouts and each layout to a holder class. The layouts
     * passed to super cover every value getLayoutRes can return.
     */
    private static class FeaturedItemRegister extends AbsRecyclerRegister<FeaturedItem> {
        FeaturedItemRegister() {
            super(R.layout.item_home_choiceness_comic_plays,
                    R.layout.item_home_recommand_movie,
                    R.layout.component_home_featured_item_gallery,
                    R.layout.component_home_featured_item_grid,
                    R.layout.component_home_featured_channel,
                    R.layout.recyclerview_home_choiceness_img_item);
        }
        @Override
        public Class<? extends FeaturedItem> getDataClass() {
            return FeaturedItem.class;
        }
        @Override
        public int getLayoutRes(FeaturedItem data) {
            int layoutRes;
            // Types 6, 7, 8 and any unlisted type fall back to the grid layout. For example, type
            // 17 gets the movie layout and type 99 gets the grid layout.
            switch (data.type) {
                case 9:
                case 11: {
                    layoutRes = R.layout.component_home_featured_item_gallery;
                    break;
                }
                case 10:
                case 15: {
                    layoutRes = R.layout.recyclerview_home_choiceness_img_item;
                    break;
                }
                case 12:
                case 14: {
                    layoutRes = R.layout.item_home_choiceness_comic_plays;
                    break;
                }
                case 13:
                case 16: {
                    layoutRes = R.layout.component_home_featured_channel;
                    break;
                }
                case 17: {
                    layoutRes = R.layout.item_home_recommand_movie;
                    break;
                }
                case 6:
                case 7:
                case 8:
                default : {
                    layoutRes = R.layout.component_home_featured_item_grid;
                    break;
                }
            }
            return layoutRes;
        }
        @Override
        public BaseRecyclerHolder<FeaturedItem> onCreateHolder(View root, int layout) {
            BaseRecyclerHolder<FeaturedItem> holder;
            // Each layout id from getLayoutRes has its own holder, and any other id falls back to
            // the grid holder.
            switch (layout) {
                case R.layout.item_home_choiceness_comic_plays: {
                    holder = new FeaturedDramaItemHolder(root, layout);
                    break;
                }
                case R.layout.item_home_recommand_movie: {
                    holder = new FeaturedMovieItemHolder(root, layout);
                    break;
                }
                case R.layout.component_home_featured_item_gallery: {
                    holder = new FeaturedGalleryItemHolder(root, layout);
                    break;
                }
                case R.layout.component_home_featured_item_grid: {
                    holder = new FeaturedGridItemHolder(root, layout);
                    break;
                }
                case R.layout.component_home_featured_channel: {
                    holder = new FeaturedChannelItemHolder(root, layout);
                    break;
                }
                case R.layout.recyclerview_home_choiceness_img_item: {
                    holder = new FeaturedTopicItemHolder(root, layout);
                    break;
                }
                default: {
                    holder = new FeaturedGridItemHolder(root, layout);
                    break;
                }
            }
            return holder;
        }
    }

    /**
     * Every FeaturedHeader uses the one header layout with a FeaturedBannerHolder, which is the
     * holder type getHeadButtonView looks for.
     */
    private static class FeaturedHeaderRegister extends AbsSingleRecyclerRegister<FeaturedHeader> {
        FeaturedHeaderRegister() {
            super(R.layout.component_home_featured_header);
        }
        @Override
        public Class<? extends FeaturedHeader> getDataClass() {
            return FeaturedHeader.class;
        }
        @Override
        public BaseRecyclerHolder<FeaturedHeader> onCreateHolder(View root, int layout) {
            return new FeaturedBannerHolder(root, layout);
        }
    }

    /**
     * Not static because its click handlers use the fragment's presenter, list and refresh layout.
     */
    private class RefreshFooterRegister extends AbsSingleRecyclerRegister<PlaceHolderData> {
        RefreshFooterRegister() {
            super(R.layout.component_home_featured_refresh_more);
        }
        @Override
        public Class<? extends PlaceHolderData> getDataClass() {
            return PlaceHolderData.class;
        }
        @Override
        public BaseRecyclerHolder<PlaceHolderData> onCreateHolder(View root, int layout) {
            // A refresh tap scrolls to the top, posts true so the top bar shows, and starts the
            // refresh layout. That in turn runs the refresh listener set in onViewCreated, which
            // reloads the first page after 500 ms.
            root.findViewById(R.id.hot_refresh).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPresenter != null && mRecyclerView != null) {
                        UmengTrackUtils.track(UMActionId.UM_20171116_30);
                        mRecyclerView.scrollToPosition(0);
                        EventBus.getDefault().post(new HomeTopBarEvent(true));
                        mSwipeRefreshLayout.startRefresh();
                    }
                }
            });
            // Leaves opening more channels to the presenter, and fires only once the presenter
            // exists.
            root.findViewById(R.id.more_channel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPresenter != null) {
                        UmengTrackUtils.track(UMActionId.UM_20171116_31);
                        mPresenter.openMoreChannelPage();
                    }
                }
            });
            // The click listeners are attached before the default holder is built around the same
            // root view.
            return super.onCreateHolder(root, layout);
        }
    }



}
