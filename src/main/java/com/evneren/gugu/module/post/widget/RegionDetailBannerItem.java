/*
 * Renders a banner row in a recycler list as an auto-scrolling pager with a dot indicator, with
 * pages built from the banner entries. Each page shows the entry's title image, and match-type
 * entries also show a group number and a countdown. Tapping a page routes to a screen chosen by
 * the entry's type code. The item keeps the last bound pager so the host can pause and resume
 * scrolling.
 */
package com.evneren.gugu.module.post.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.widget.AutoHomeScrollViewPager;
import com.evneren.gugu.common.widget.SmallDotView;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.module.post.detail.PostDetailActivity;
import com.evneren.gugu.module.post.domain.RegionInfoBannerVal;
import com.evneren.gugu.modules.drama.serial.DramaSerialsActivity;
import com.evneren.gugu.modules.new_offer_reward.NewOfferRewardBaseDetailActivity;
import com.evneren.gugu.modules.prestige.view.CountDownTextView;
import com.evneren.gugu.modules.web_h5.NewsActivity;
import com.evneren.gugu.modules.web_h5.WebHelper;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

import java.util.List;

public class RegionDetailBannerItem extends AdapterItem<RegionInfoBannerVal> {

    /**
     * Both views are reassigned on every convert, so they refer to the most recently bound row and
     * stay null until the first bind.
     */
    private SmallDotView vnRLRGPointer;
    private AutoHomeScrollViewPager bannerPager;

    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull RegionInfoBannerVal val, int index) {
        bannerPager = (AutoHomeScrollViewPager) helper.getView(R.id.vnFLVPNews);
        // The pager is full screen width, and its height keeps a 200:750 ratio using integer math;
        // a 1080 px width gives 1080 * 200 / 750 = 288 px.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                DisplayUtils.getWidthPixels(),
                DisplayUtils.getWidthPixels() * 200 / 750);
        bannerPager.setLayoutParams(layoutParams);
        vnRLRGPointer = (SmallDotView) helper.getView(R.id.vnRLRGPointer);
        // The indicator gets one dot per banner entry and is reset to the first dot on each bind.
        vnRLRGPointer.setCount(val.list.size());
        vnRLRGPointer.setIndex(0);
        bannerPager.setDelayTime(3000L);
        bannerPager.setPageMargin(val.list.size());
        // A new adapter is built from the entry list on every bind and linked to the indicator;
        // scrolling then restarts with a 3000 ms delay.
        bannerPager.setAdapter(new BannerAdapter(val.list), vnRLRGPointer);
        bannerPager.startAutoScroll();
    }

    /**
     * Does nothing before the first bind; otherwise it stops the pager from the latest convert
     * call.
     */
    public void stopScroll() {
        if (bannerPager != null) {
            bannerPager.stopAutoScroll();
        }
    }

    /**
     * Counterpart to stopScroll, with the same null guard.
     */
    public void startScroll() {
        if (bannerPager != null) {
            bannerPager.startAutoScroll();
        }
    }

    /**
     * Pager adapter over the banner entries; positions from the pager are mapped through
     * getRealDataItem before use.
     */
    private class BannerAdapter extends AutoHomeScrollViewPager.BasePagerAdapter<RegionInfoBannerVal.BannerVal> {

        BannerAdapter(List<RegionInfoBannerVal.BannerVal> data) {
            super(data);
        }

        @Override
        @NonNull
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View contentView = LayoutInflater.from(container.getContext())
                    .inflate(R.layout.component_square_hot_banner, container, false);

            SimpleDraweeView race_img = (SimpleDraweeView) contentView.findViewById(R.id.race_img);
            TextView group_num = (TextView) contentView.findViewById(R.id.group_num);
            View bottom_div = contentView.findViewById(R.id.bottom_div);

            final RegionInfoBannerVal.BannerVal item = getRealDataItem(position);
            // When no entry is found, the inflated page is still added with default content and no
            // click handler, so the pager always gets a view back.
            if (null != item) {
                // Type 6 pages show the group number and the countdown area; all other types hide
                // both.
                if (item.type == 6) {
                    group_num.setVisibility(View.VISIBLE);
                    bottom_div.setVisibility(View.VISIBLE);
                    if (null != item.match_info) {
                        group_num.setText(String.valueOf(item.match_info.group_num));

                        TextView time_title = (TextView) bottom_div.findViewById(R.id.time_title);
                        // Status 1 and status 2 pick different heading resources and both start a
                        // countdown from time_diff; any other status shows the fixed literal
                        // heading and hides the countdown.
                        if (item.match_info.status == 1) {
                            time_title.setText(container.getResources().getString(R.string.match_time_text));
                        } else if (item.match_info.status == 2) {
                            time_title.setText(container.getResources().getString(R.string.match_time_start));
                        } else {
                            time_title.setText("比赛已结束");
                        }

                        CountDownTextView time = (CountDownTextView) bottom_div.findViewById(R.id.time);
                        if (item.match_info.status == 1 || item.match_info.status == 2) {
                            time.setVisibility(View.VISIBLE);
                            time.setCountdown(item.match_info.time_diff);
                            time.startCountdown();
                        } else {
                            time.setVisibility(View.GONE);
                        }
                    }
                } else {
                    group_num.setVisibility(View.GONE);
                    bottom_div.setVisibility(View.GONE);
                }

                String url = item.title_image;
                race_img.setImageURI(TPUtil.parseImg(url, 375, 100));

                // The click captures this page's entry, so each page routes by its own type and
                // ids.
                contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        performBannerClick(v.getContext(), item);
                    }
                });
            }
            container.addView(contentView);
            return contentView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes the view returned by instantiateItem, which is the inflated page itself.
            container.removeView((View) object);
        }
    }

    /**
     * Chooses the destination by type code; ids are passed as strings, and the web types use
     * link_url. Types 5 and 7 open the same detail screen, type 6 only shows a toast, and codes
     * not listed do nothing.
     */
    private void performBannerClick(Context context, RegionInfoBannerVal.BannerVal item) {
        switch (item.type) {
            case 8:// 跳转到帖子
                PostDetailActivity.open(new ContextProxy(context), String.valueOf(item.target_id));
                break;
            case 1:// 公告
                NewsActivity.open(new ContextProxy(context), String.valueOf(item.target_id));
                break;
            case 10:
            case 9:
                WebHelper.openDreamIsland(new ContextProxy(context), item.link_url);
                break;
            case 4://打开动画
                DramaSerialsActivity.openDetail(new ContextProxy(context), String.valueOf(item.target_id));
                break;
            case 3://漫画
                ComicSerialsActivity.read(context, String.valueOf(item.target_id));
                break;
            case 5:
                NewOfferRewardBaseDetailActivity.open(context, String.valueOf(item.target_id));
                break;
            case 7:
                NewOfferRewardBaseDetailActivity.open(context, String.valueOf(item.target_id));
                break;
            case 2://外部链接
                // When the external link cannot be opened, a toast reports the failure instead.
                if (!IntentUtil.openWebUrl(new ContextProxy(context), item.link_url)) {
                    ToastUtils.show(R.string.fail_open_web_url);
                }
                break;
            case 6:
                ToastUtils.show(R.string.toast_match_expired);
                break;
        }
    }

    @Override
    protected int getLayoutResId(@NonNull RegionInfoBannerVal val) {
        return R.layout.region_detail_banner_item;
    }
}
