/*
 * MVP contract for the plays screen. The presenter reacts to page selection, refresh and the
 * create button and receives banner data. The view exposes its loading states, the banner pager,
 * the dot indicator and the host activity, and lets the presenter fill the pager and show or hide
 * the banner.
 */
package com.evneren.gugu.modules.plays.contract;

import android.support.annotation.NonNull;
import android.util.Pair;

import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.widget.AutoHomeScrollViewPager;
import com.evneren.gugu.common.widget.SmallDotView;
import com.evneren.gugu.modules.plays.domain.PlaysBanner;

import java.util.List;

public interface PlaysActivityContract {
    interface Presenter {
        void onPageSelected(int position);

        void onRefresh();

        void onCreatePlaysClick();

        void bindBannerData(List<PlaysBanner> results);

    }

    interface View {
        void showLoadingView();

        void finishLoadingView();

        void showLoadingDataError(String msg);

        void setOnRefreshComplete();

        AutoHomeScrollViewPager getAutoHomeScrollViewPager();

        SmallDotView getSmallDotView();

        BaseActivity getHostActivity();

        void setBanner();

        /**
         * Takes a non-null list of string pairs for the pager.
         */
        void setViewPager(@NonNull List<Pair<String, String>> list);

        void setBannerVisibility(int visibility);

    }
}
