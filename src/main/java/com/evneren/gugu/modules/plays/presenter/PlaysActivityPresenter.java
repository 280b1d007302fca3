/*
 * Drives a plays screen that has a banner carousel and a tab pager. Construction triggers the
 * first refresh, which loads the banner and the tab list: two fixed tabs followed by one tab per
 * category from the server. Once categories have arrived, later refreshes post a sticky
 * PlaysTagEvent for the tab index last passed to onPageSelected instead. Banner clicks open a news
 * page, and the create action sends signed-out users to the welcome screen.
 */
package com.evneren.gugu.modules.plays.presenter;

import android.support.annotation.NonNull;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.callback.SingleListTypeCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.model.BannerImageInfo;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.widget.AutoHomeScrollViewPager;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.drama.single.AddDramaSingleActivity;
import com.evneren.gugu.modules.home.category.data.Category;
import com.evneren.gugu.modules.plays.api.PlaysApi;
import com.evneren.gugu.modules.plays.contract.PlaysActivityContract;
import com.evneren.gugu.modules.plays.domain.PlaysBanner;
import com.evneren.gugu.modules.plays.event.PlaysTagEvent;
import com.evneren.gugu.modules.web_h5.NewsActivity;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.app.ContextProxy;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

    @Deprecated
    public class PlaysActivityPresenter implements PlaysActivityContract.Presenter {
    /**
     * Last selected tab index; it starts at 0, so a refresh before any selection targets the first
     * fixed tab.
     */
    private int position;
    private List<Category> categoryList;
    /**
     * True until a tag request returns at least one category; while true, refresh reloads the tags
     * instead of posting an event.
     */
    private boolean isInit;
    private PlaysActivityContract.View view;
    private BaseActivity activity;
    private List<android.util.Pair<String, String>> tabList;

    public PlaysActivityPresenter(PlaysActivityContract.View view) {
        tabList = new ArrayList<>();
        categoryList = new ArrayList<>();
        isInit = true;
        this.view = view;
        activity = view.getHostActivity();
        // onRefresh reads view and activity, so both are set before it runs.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        requestBanner();
        if (isInit) {
            view.showLoadingView();
            requestTag();
        } else {
            // Indexes 0 and 1 are the fixed tabs, so category tabs start at 2; for example,
            // position 3 posts categoryList.get(1).id.
            if (position > 1) {
                EventBus.getDefault().postSticky(new PlaysTagEvent(categoryList.get(position - 2).id));
            } else {
                EventBus.getDefault().postSticky(new PlaysTagEvent(position == 0 ? PlaysTagEvent.TAB_CONTRIBUTE : PlaysTagEvent.TAB_UPDATE));
            }
        }

    }

    private void requestTag() {
        // The two fixed tabs are added only to an empty list, which keeps them at indexes 0 and 1.
        if (tabList.size() == 0) {
            tabList.add(0, android.util.Pair.create("0", activity.getString(R.string.cloud_category_recommend)));
            tabList.add(1, android.util.Pair.create("1", activity.getString(R.string.pf_top_update)));
        }
        PlaysApi.getTagList(new SingleListTypeCallback<List<Category>>(activity, "tag_list") {
            @Override
            public void onSuccess(List<Category> dramaList) {
                categoryList.clear();
                categoryList.addAll(dramaList);
                for (Category category : dramaList) {
                    tabList.add(Pair.create(category.id, category.name));
                }
                // A size above 2 means at least one category was appended; an empty result keeps
                // isInit true, so the next refresh requests tags again.
                if (tabList.size() > 2) {
                    isInit = false;
                }
                view.setViewPager(tabList);
            }

            @Override
            public void onFail(String message) {
                // On failure the pager still gets the fixed tabs, and isInit stays true.
                view.setViewPager(tabList);
            }
        });
    }

    private void requestBanner() {
        PlaysApi.getBanner(new RequestCallback() {
            @Override
            protected void onSuccess(ApiResult apiResult) {
                // The banner entries sit under data.banner_list, and the list is read from that
                // element with the key news_list.
                JsonObject jsonObject = apiResult.getData().getAsJsonObject();
                JsonElement element = jsonObject.get("banner_list");
                List<PlaysBanner> list = JSONHelper.getList(element, "news_list", new TypeToken<List<PlaysBanner>>() {}.getType());
                bindBannerData(list);
            }

            @Override
            protected void onFail(Exception e, String message) {
                // A failed request hides the banner through the null branch.
                bindBannerData(null);
            }
        });
    }


    @Override
    public void bindBannerData(final List<PlaysBanner> list) {
        // Null or empty input hides the banner; otherwise the dot indicator is sized to the list
        // and reset to index 0 before the pager gets the converted images.
        if (null != list && list.size() > 0) {
            view.setBannerVisibility(View.VISIBLE);
            view.getSmallDotView().setCount(list.size());
            view.getSmallDotView().setIndex(0);
            view.getAutoHomeScrollViewPager().setDelayTime(3000);
            view.getAutoHomeScrollViewPager().setPageMargin(list.size());
            view.getAutoHomeScrollViewPager().setCustomAdapterDatas(convert(list), view.getSmallDotView());
            view.getAutoHomeScrollViewPager().startAutoScroll();
            view.getAutoHomeScrollViewPager().setOnItemClickListener(new AutoHomeScrollViewPager.OnItemClickListener() {
                @Override
                public void onItem(View view, int position) {
                    // The clicked index maps straight into list because convert keeps one image
                    // per entry, in the same order.
                    PlaysBanner banner = list.get(position);
                    if(null != banner){
                        NewsActivity.open(new ContextProxy(activity), banner.getNews_id());
                    }
                }
            });
        } else {
            view.setBannerVisibility(View.GONE);
        }
    }

    @Override
    public void onCreatePlaysClick() {
        // Signed-out users get an is_login_recover flag stored as true before the welcome screen
        // opens.
        if (SettingsManagement.isLogin()) {
            AddDramaSingleActivity.openCreate(activity);
        } else {
            SettingsManagement.global().put("is_login_recover", true);
            WelcomeActivity.openWelcome(activity, true);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Only stored here; the next onRefresh uses it to choose the event payload.
        this.position = position;
    }

    private List<BannerImageInfo> convert(@NonNull List<PlaysBanner> list) {
        List<BannerImageInfo> bannerImageInfos = new ArrayList<>();
        // One shared layout object gives every image full screen width and a 350:750 height; for a
        // 1080 pixel width the height is 1080 * 350 / 750 = 504.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ScreenUtil.getWidthPixels(), ScreenUtil.getWidthPixels() * 350 / 750);
        for (PlaysBanner banner : list) {
            BannerImageInfo info = new BannerImageInfo();
            info.setImgUrl(banner.getThumb());
            info.setParams(params);
            bannerImageInfos.add(info);
        }
        return bannerImageInfos;
    }
}
