/*
 * Binds a FeaturedHeader's banners into an auto-scrolling pager with a dot indicator inside a
 * recycler list. onViewCreated runs once per view and installs a click listener. convert runs per
 * bind and stores the raw banner list in the pager's tag. On a click, the listener maps the page
 * position back to a Banner through that tag, tracks the click and hands it to
 * SquareBannerClickProcess.
 */
package com.evneren.gugu.module.square.view;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.R;
import com.evneren.gugu.common.model.BannerImageInfo;
import com.evneren.gugu.common.widget.AutoHomeScrollViewPager;
import com.evneren.gugu.common.widget.SmallDotView;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.model.home.recommend.FeaturedHeader;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

import java.util.ArrayList;
import java.util.List;

public class SquareBannerAdapterItem extends AdapterItem<FeaturedHeader> {

    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull FeaturedHeader item, int position) {
        AutoHomeScrollViewPager viewPager = helper.getView(R.id.vnFLVPNews);
        SmallDotView smallDotView = helper.getView(R.id.vnRLRGPointer);
        List<FeaturedHeader.Banner> banners = item.banners;
        // A null or empty list leaves the pager and dots untouched, so a recycled view keeps its
        // earlier banners.
        if (banners != null && banners.size() > 0) {
            smallDotView.setCount(banners.size());
            smallDotView.setIndex(0);
            viewPager.setPageMargin(banners.size());
            // The tag keeps the original Banner objects because the adapter data carries only
            // image URLs and sizes.
            viewPager.setTag(banners);
            viewPager.setCustomAdapterDatas(convertDataType(banners), smallDotView);
            viewPager.startAutoScroll();
        }

    }

    @Override
    protected void onViewCreated(@NonNull View itemView) {
        super.onViewCreated(itemView);
        AutoHomeScrollViewPager viewPager = itemView.findViewById(R.id.vnFLVPNews);
        // Auto-scroll advances every 3000 ms.
        viewPager.setDelayTime(3000L);
        viewPager.setOnItemClickListener((v, pos) -> {
            FeaturedHeader.Banner o =
                    ((List<FeaturedHeader.Banner>) viewPager.getTag()).get(pos);
            if (o != null) {
                AnalyticsUtil.trackEvent("gc309", "key", o.title);
                SquareBannerClickProcess.performBannerClick(v.getContext(), o);
            }
        });
    }

    private List<BannerImageInfo> convertDataType(@NonNull List<FeaturedHeader.Banner> banners) {
        List<BannerImageInfo> list = new ArrayList<>();
        // One LayoutParams is shared by all banners: full screen width, with height at a 200:710
        // ratio. Multiplying before dividing keeps integer precision; a width of 1080 gives 216000
        // / 710 = 304 px.
        final ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                DisplayUtils.getWidthPixels(),
                DisplayUtils.getWidthPixels() * 200 / 710
        );
        for (FeaturedHeader.Banner banner : banners) {
            // Only the image URL and size go into BannerImageInfo; title and navigation data stay
            // in the tagged list.
            BannerImageInfo info = new BannerImageInfo();
            info.setImgUrl(banner.image);
            info.setParams(lp);
            list.add(info);
        }
        return list;
    }

    @Override
    protected int getLayoutResId(@NonNull FeaturedHeader data) {
        return R.layout.item_square_recommend_banner;
    }
}
