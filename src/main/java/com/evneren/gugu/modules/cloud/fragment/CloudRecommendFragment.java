/*
 * Shows the cloud shop's recommend page: a banner header above a list of featured rows, both
 * filled from one RecommendData reply. initData requests the data for the block size in the
 * arguments, and setBanner and setList fill the two parts. A banner tap posts a
 * CloudPackageDetailEvent on the default EventBus. The banner field links these steps, because
 * onBannerItem looks up tapped positions in the list that setBanner filtered. Loading is gated by
 * isPrepare and the inherited isVisible flag, as in the other cloud fragments.
 */
package com.evneren.gugu.modules.cloud.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.callback.SingleTypeCallback;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.model.BannerImageInfo;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.widget.BannerView;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.modules.cloud.adapter.RecommendSearchAdapter;
import com.evneren.gugu.modules.cloud.api.CloudShopApi;
import com.evneren.gugu.modules.cloud.domain.MainListData;
import com.evneren.gugu.modules.cloud.domain.RecommendData;
import com.evneren.gugu.modules.cloud.event.CloudPackageDetailEvent;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.lib.core.common.TypeParseUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CloudRecommendFragment extends BaseFragment
        implements BannerView.OnItemClickListener, OnLoadingAgainListener {

    private View vRoot;
    private ListView lvContent;
    private RecommendSearchAdapter adapter;
    private ComicLoadingWidget clwLoading;
    private boolean isPrepare;
    /**
     * The filtered banner list from the last successful load. BannerView positions index into it,
     * so it must stay in the same order as the images handed to the view.
     */
    private List<RecommendData.Banner> banner;
    private BannerView bvBanner;

    public static CloudRecommendFragment getInstance() {
        return getInstance("1");
    }

    public static CloudRecommendFragment getInstance(String block_size) {
        CloudRecommendFragment fragment = new CloudRecommendFragment();
        Bundle bundle = new Bundle();
        bundle.putString("extra_block_size", block_size);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vRoot = inflater.inflate(R.layout.fragment_cloud_shop_recommend, container, false);
        // initView runs before isPrepare and lazyLoad so the banner header and loader exist before
        // any callback touches them.
        initView();
        isPrepare = true;
        lazyLoad();
        return vRoot;
    }

    private void initView() {
        lvContent = (ListView) vRoot.findViewById(R.id.list);
        bvBanner = new BannerView(getActivity());
        bvBanner.setParams(2, 1);
        // The banner is a list header, so it scrolls with the featured rows. It is added here,
        // before setList first calls setAdapter.
        lvContent.addHeaderView(bvBanner);
        clwLoading = (ComicLoadingWidget) vRoot.findViewById(R.id.clw_loading);
        clwLoading.setOnLoadingAgainClickListener(this);
    }

    //懒加载
    @Override
    protected void lazyLoad() {
        //首先isPrepare为true的情况下，判断是否可见
        if (isPrepare && isVisible) {
            // Clearing isPrepare after the request makes repeat calls no-ops until setRefresh or a
            // new view re-arms it.
            initData();
            //赋值数据完成，重置为false
            isPrepare = false;
        }
    }

    private void initData() {
        CreateUtils.trace(this, "initData()");
        String block_size = getArguments().getString("extra_block_size");
        if (TextUtils.isEmpty(block_size)) {
            block_size = "1";
        }
        CloudShopApi.getCloudShopRecommendData(block_size, new SingleTypeCallback<RecommendData>(getActivity()) {
            @Override
            protected void onStart() {
                clwLoading.setComicLoading(0, 0, 0);
                clwLoading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(RecommendData model) {
                CreateUtils.trace(CloudRecommendFragment.this, "data = " + model);
                // A null reply switches the loader to state 2. Otherwise both the banner and the
                // list are rebuilt before the loader is hidden.
                if (model != null) {
                    setBanner(model);
                    setList(model);
                    clwLoading.setVisibility(View.GONE);
                } else clwLoading.setComicLoading(2, 0, 0);
            }

            @Override
            public void onFail(String msg) {
                clwLoading.setComicLoading(1, 0, 0);
            }
        });
    }

    //加载失败-重新加载监听
    @Override
    public void onLoadingAgain(View v) {
        initData();
    }

    /**
     * Removes entries whose category id parses to 6 from the model's list in place. After each
     * removal i steps back, so the entry shifted into slot i is checked too: for categories [6, 6,
     * 3] both 6s go and [3] remains. Each remaining banner then becomes a BannerImageInfo, in the
     * same order, with its URL passed through QiniuUtil.fixQiniuPublicUrl.
     */
    private void setBanner(RecommendData model) {
        banner = model.getBanner();
        for (int i = 0; i < banner.size(); i++) {
            if (TypeParseUtil.parseInt(banner.get(i).getCategory_id()) == 6) {
                banner.remove(i);
                i--;
            }
        }
        List<BannerImageInfo> bannerData = new ArrayList<>();
        for (int i = 0; i < banner.size(); i++) {
            BannerImageInfo bannerImageInfo = new BannerImageInfo();
            String banner_image_url = QiniuUtil.fixQiniuPublicUrl(banner.get(i).getBanner_image());
            CreateUtils.trace(this, "setBanner() imgUrl = " + banner_image_url);
            bannerImageInfo.setImgUrl(banner_image_url);
            bannerData.add(bannerImageInfo);
        }
        bvBanner.setBannerData(getChildFragmentManager(), bannerData);
        bvBanner.setmSmallDotView(R.drawable.gugu_dot_checked, R.drawable.gugu_dot_unchecked, 8);
        // The listener is set again on every load, and taps arrive at onBannerItem.
        bvBanner.setOnItemListener(this);
    }

    private void setList(RecommendData model) {
        // TPUtil.sortData turns the featured data into the MainListData rows the adapter shows.
        List<MainListData> topList = TPUtil.sortData(model.getFeatured());

        // The first load creates and attaches the adapter. Later loads refill that same adapter.
        if (adapter == null) {
            adapter = new RecommendSearchAdapter(getActivity(), topList);
            lvContent.setAdapter(adapter);
        } else {
            //keep the listView's position
            adapter.clear();
            adapter.addAll(topList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 广播图item监听
     *
     * @param v        view
     * @param position position
     */
    @Override
    public void onBannerItem(View v, int position) {
        // position indexes the filtered banner field, which has the same order setBanner used for
        // the images.
        String packageId = banner.get(position).getCloud_package_id();
        String category_id = banner.get(position).getCategory_id();
        CreateUtils.trace(this, "onItem() package_id = " + packageId);
        goToDetail(packageId, category_id);
    }

    /**
     * Reloads only for a non-empty block size that differs from the stored one.
     */
    public void setBockSize(String block_size) {
        if (!TextUtils.isEmpty(block_size) && !block_size.equals(getArguments().getString("extra_block_size"))) {
            getArguments().putString("extra_block_size", block_size);
            setRefresh();
        }
    }

    /**
     * Re-arms the lazy-load gate. A hidden fragment reloads on its next lazyLoad call.
     */
    public void setRefresh() {
        isPrepare = true;
        if (isVisible)
            lazyLoad();
    }

    /**
     * An empty package id is ignored. Otherwise the id is parsed to an int and posted to the
     * default EventBus.
     */
    private void goToDetail(String packageId, String categoryId) {
        if (TPUtil.isStrEmpty(packageId)) {
            return;
        }
        EventBus.getDefault().post(new CloudPackageDetailEvent(TypeParseUtil.parseInt(packageId)));
    }
}
