/*
 * Shows a topic discovery page with an auto-scrolling banner carousel above an embedded topic list
 * child fragment. onViewCreated reuses or adds the TopicListFragment and sets up banner clicks.
 * fetchData loads the banners, then fills the pager and the dot indicator, or hides the banner
 * area when the list is empty. The banner list is stored as the pager's tag, which lets the click
 * handler map a page position back to its Banner. Topic taps in the child list come back through
 * onClickTopic, which opens the topic detail activity by the topic's id.
 */
package com.evneren.gugu.module.square.discover.topic;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.model.BannerImageInfo;
import com.evneren.gugu.common.widget.AutoHomeScrollViewPager;
import com.evneren.gugu.common.widget.SmallDotView;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.model.home.recommend.FeaturedHeader;
import com.evneren.gugu.data.model.post.topic.TopicInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.post.RegionDetailOfficialActivity;
import com.evneren.gugu.module.square.view.SquareBannerClickProcess;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChildTopicFragment extends BaseFragment implements TopicListFragment.OnClickTopicListener {

    private ViewGroup layoutBanner;
    private AutoHomeScrollViewPager vnFLVPNews;
    private SmallDotView vnRLRGPointer;
    private TopicListFragment topicListFragment;

    public static ChildTopicFragment newInstance() {
        return new ChildTopicFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_square_discover_topic, container, false);
    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        // topicListFragment 初始化
        if (topicListFragment == null) {
            // The fragment is looked up by tag first, so when the child fragment manager restores
            // it after recreation, a second copy is not added on top of it.
            topicListFragment = (TopicListFragment) getChildFragmentManager().findFragmentByTag(TopicListFragment.class.getName());
        }
        if (topicListFragment == null) {
            // Creates the list with fromType 1 and the follow buttons visible.
            topicListFragment = TopicListFragment.newInstance(1, true);
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_container, topicListFragment, TopicListFragment.class.getName())
                    .commit();
        }

        layoutBanner = (ViewGroup) rootView.findViewById(R.id.layout_banner);
        vnFLVPNews = (AutoHomeScrollViewPager) rootView.findViewById(R.id.vnFLVPNews);
        vnRLRGPointer = (SmallDotView) rootView.findViewById(R.id.vnRLRGPointer);

        vnFLVPNews.setDelayTime(3000);
        vnFLVPNews.setOnItemClickListener((view, position) -> {
            AnalyticsUtil.trackEvent("gc358");
            //noinspection unchecked
            List<FeaturedHeader.Banner> banners = (List<FeaturedHeader.Banner>) vnFLVPNews.getTag();
            FeaturedHeader.Banner banner = banners.get(position);
            if (banner != null) {
                SquareBannerClickProcess.performBannerClick(view.getContext(), banner);
            }
        });
    }

    @Override
    protected void fetchData() {
        // getTopicBannerList turns repository errors into an empty list, so a failed request hides
        // the banner area rather than reaching the toast below.
        getTopicBannerList()
                .compose(bindLoadingAndLife(null, false, FragmentEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(banners -> {
                    if (!CollectionUtils.isEmpty(banners)) {
                        layoutBanner.setVisibility(View.VISIBLE);
                        vnRLRGPointer.setCount(banners.size());
                        vnRLRGPointer.setIndex(0);
                        vnFLVPNews.setPageMargin(banners.size());
                        // Stored here so the click listener set in onViewCreated can resolve
                        // positions to banners.
                        vnFLVPNews.setTag(banners);
                        // convertDataType keeps the banners' order one to one, so page indexes,
                        // dot indexes and tag indexes all line up.
                        vnFLVPNews.setCustomAdapterDatas(convertDataType(banners), vnRLRGPointer);
                        vnFLVPNews.startAutoScroll();
                    } else {
                        layoutBanner.setVisibility(View.GONE);
                    }
                }, e -> {
                    LogUtils.e(e);
                    ToastUtils.show(ExceptionUtils.getDescription(e));
                });
    }

    @Override
    public void onClickTopic(TopicInfo topicInfo) {
        AnalyticsUtil.trackEvent("gc360");
        RegionDetailOfficialActivity.open(getContextProxy(), topicInfo.id);
    }

    @Nullable
    @Override
    public String getPageName() {
        return "2fxht";
    }

    /**
     * Maps the banner header to its list and replaces any failure with an empty list.
     */
    private Observable<List<FeaturedHeader.Banner>> getTopicBannerList() {
        return RepositoryProvider.providerSquareRepository()
                .getBanner(7)
                .map(bannerHeader -> bannerHeader.banners)
                .onErrorReturn(throwable -> Collections.emptyList());
    }

    private List<BannerImageInfo> convertDataType(@NonNull List<FeaturedHeader.Banner> banners) {
        List<BannerImageInfo> bannerImageInfos = new ArrayList<>();
        // Every item shares this one LayoutParams, with full screen width and a 710:200 ratio in
        // integer math: for a width of 1080, the height is 1080*200/710 = 304.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(DisplayUtils.getWidthPixels(), DisplayUtils.getWidthPixels() * 200 / 710);
        for (FeaturedHeader.Banner banner : banners) {
            BannerImageInfo imageInfo = new BannerImageInfo();
            imageInfo.setImgUrl(banner.image);
            imageInfo.setParams(layoutParams);
            bannerImageInfos.add(imageInfo);
        }
        return bannerImageInfos;
    }
}
