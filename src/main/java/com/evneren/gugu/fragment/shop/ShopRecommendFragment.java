/*
 * Shows the shop's recommended page: a full-width auto-scrolling banner above a two-tab pager of
 * newest and hot item lists. onCreateView inflates the layout only once and keeps it in mView. On
 * that first call it also wires the views, the banner page listener and the banner API, then calls
 * lazyLoad. lazyLoad does nothing until the view is prepared and the fragment is visible; it then
 * records analytics and requests banner data, and a successful response fills the banner, the dot
 * indicator and the click handler. onInVisible pauses the analytics page and stops the banner's
 * auto-scroll.
 */
package com.evneren.gugu.fragment.shop;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.activity.shop.ShopElementDetailActivity;
import com.evneren.gugu.adapter.shop.ShopViewPagerAdapter;
import com.evneren.gugu.analytics.UMActionId;
import com.evneren.gugu.analytics.UMAnalyticsManager;
import com.evneren.gugu.analytics.UMEventKey;
import com.evneren.gugu.analytics.UMLocationKey;
import com.evneren.gugu.api.shopPackge.ShopBannerApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.fragment.BaseFragment;
import com.evneren.gugu.json2model.shop.JMShopBannerData;
import com.evneren.gugu.model.BannerImageInfo;
import com.evneren.gugu.utils.ScreenUtil;
import com.evneren.gugu.widget.AutoScrollViewPager;
import com.evneren.gugu.widget.MPagerSlidingTabStrip;
import com.evneren.gugu.widget.SmallDotView;

import java.util.ArrayList;
import java.util.List;

public class ShopRecommendFragment extends BaseFragment {
    /**
     * Set to true once the view is built; lazyLoad checks it together with isVisible so no data is
     * requested before the views exist.
     */
    private boolean isPrepared;
    private FrameLayout mFrameLayoutBanner;
    private AutoScrollViewPager mBanner;
    private SmallDotView mDotView;
    private MPagerSlidingTabStrip mTabStrip;
    private ViewPager mViewPager;
    private ShopViewPagerAdapter mAdapter;
    /**
     * Tab titles, in the same order as mFragments: index 0 is the newest list and index 1 the hot
     * list.
     */
    private String[] TITLES = {"最新", "热门"};
    private View mView;

    /**
     * Holds exactly two entries to match TITLES; filled in initView.
     */
    private Fragment[] mFragments = new Fragment[2];

    private ShopBannerApi mShopBannerApi;

    public static ShopRecommendFragment newInstance() {
        return new ShopRecommendFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the view inflated on the first call, so child fragments, listeners and the API
        // object are set up only once per fragment instance.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_shop_recommend, container, false);

            //控制懒加载开关
            isPrepared = true;
            initView();
            initListener();
            initApi();
            // Called here because the fragment may already be visible when its view first exists;
            // lazyLoad returns early unless isVisible is also true.
            lazyLoad();
        } else {
            // Detaches the cached view from its previous parent, since Android refuses to add a
            // view that already has one.
            removeParent(mView);
        }
        return mView;
    }

    private void initView() {
        mBanner = (AutoScrollViewPager) mView.findViewById(R.id.shop_banner);
        mDotView = (SmallDotView) mView.findViewById(R.id.shop_banner_dot);
        mTabStrip = (MPagerSlidingTabStrip) mView.findViewById(R.id.tabStrip);
        mViewPager = (ViewPager) mView.findViewById(R.id.viewpager);
        mFrameLayoutBanner = (FrameLayout) mView.findViewById(R.id.framelayout_shop_banner);
        setBannerSize();
        mFragments[0] = ShopNewestFragment.newInstence();
        mFragments[1] = ShopHotFragment.newInstence();
        // The child fragment manager ties the two tab fragments to this fragment's lifecycle.
        mAdapter = new ShopViewPagerAdapter(getChildFragmentManager());
        mAdapter.setTITLES(TITLES);
        mAdapter.setmFragments(mFragments);
        mViewPager.setAdapter(mAdapter);
        mTabStrip.setViewPager(mViewPager);

    }

    private void initListener() {
        mBanner.setOnViewPageChangeListener(new AutoScrollViewPager.OnViewPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Passes the banner position straight to the dot indicator, whose count
                // initBannerData sets to the number of banners.
                mDotView.setIndex(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initApi() {
        mShopBannerApi = new ShopBannerApi(getActivity());
    }

    /**
     * Sizes the banner frame to the full screen width with a 750:320 width-to-height ratio; on a
     * 1080-pixel-wide screen the height is 1080 * 320 / 750 = 460 after integer division. The cast
     * requires the frame's parent in the layout to be a LinearLayout.
     */
    private void setBannerSize() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mFrameLayoutBanner.getLayoutParams();
        params.width = ScreenUtil.getWidthPixels();
        params.height = ScreenUtil.getWidthPixels() * 320 / 750;
        mFrameLayoutBanner.setLayoutParams(params);
    }

    private void loadBannerData() {
        // Only a successful response changes the banner; on a network failure or an error
        // response, whatever banner is already shown stays as it is.
        mShopBannerApi.getData(new ShopBannerApi.IShopBannerApiCallback() {
            @Override
            public void onGetDataSuccess(JMShopBannerData data) {
                initBannerData(data.getData());
            }

            @Override
            public void onNetworkFailure() {

            }

            @Override
            public void onGetDataError() {

            }
        });
    }

    /**
     * Builds one image entry per banner item, all sharing one layout params object sized like the
     * banner frame, then hands them to the banner and starts auto-scroll at 3000 ms. A null list
     * throws at data.size(); an empty list gives zero dots.
     */
    private void initBannerData(final List<JMShopBannerData.ShopBannerData> data) {
        List<BannerImageInfo> mBannerImageInfos = new ArrayList<>();
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ScreenUtil.getWidthPixels(), ScreenUtil.getWidthPixels() * 320 / 750);
        mDotView.setCount(data.size());
        for (int i = 0; i < data.size(); i++) {
            BannerImageInfo info = new BannerImageInfo();
            String imgUrl = data.get(i).getFeatured_image();
            info.setImgUrl(imgUrl);
            info.setParams(params);
            mBannerImageInfos.add(info);
        }
        mBanner.setCustomAdapterDatas(getChildFragmentManager(), mBannerImageInfos, 1);
        mBanner.startAutoScroll(3000);
        mBanner.setOnItemClickListener(new AutoScrollViewPager.OnItemClickListener() {
            @Override
            public void onItem(View view, int position) {
                // The listener closes over data, so a page position indexes this same list; the
                // click logs the item's name and opens its detail screen by id and name.
                final JMShopBannerData.ShopBannerData shopBannerData = data.get(position);

                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A265, UMEventKey.UM_E265, shopBannerData.getName());

                ShopElementDetailActivity.open(getActivity(), shopBannerData.getId(), shopBannerData.getName());
            }
        });
    }

    @Override
    protected void lazyLoad() {
        super.lazyLoad();

        // Both flags must hold: isPrepared means the views exist, and isVisible comes from the
        // base class.
        if (!isPrepared || !isVisible) {
            return;
        }

        CreateUtils.trace(this,"lazyLoad()");
        UMAnalyticsManager.getInstance().resumeFragment(UMLocationKey.UM_L234);

        //加载各种数据
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A262);

        loadBannerData();
    }

    @Override
    protected void onInVisible() {
        super.onInVisible();
        // mBanner can still be null if the fragment turns invisible before its view has been
        // created.
        UMAnalyticsManager.getInstance().pauseFragment(UMLocationKey.UM_L234);
        if (mBanner != null) {
            mBanner.stopAutoScroll();
        }
    }

}
