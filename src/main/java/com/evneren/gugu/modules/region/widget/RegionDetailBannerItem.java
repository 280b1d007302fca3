/*
 * Registers a full-width, auto-scrolling banner as one row type for the recycler adapter
 * framework. onCreateHolder builds the holder and keeps the latest one, so stopScroll and
 * startScroll can pause and resume its pager. setData hands the banner list to a BannerAdapter and
 * to the dot indicator, then starts auto scroll. Each page shows the banner image, and type 6
 * banners also show a match group count and a countdown that depends on the match status. Tapping
 * a page goes through performBannerClick, which opens a screen chosen by the banner type.
 */
package com.evneren.gugu.modules.region.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.widget.AutoHomeScrollViewPager;
import com.evneren.gugu.common.widget.SmallDotView;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.modules.drama.serial.DramaSerialsActivity;
import com.evneren.gugu.modules.match.ComicMatchDetailActivity;
import com.evneren.gugu.modules.new_offer_reward.NewOfferRewardBaseDetailActivity;
import com.evneren.gugu.modules.prestige.view.CountDownTextView;
import com.evneren.gugu.modules.region.RegionPostDetailActivity;
import com.evneren.gugu.modules.region.domain.RegionInfoBannerVal;
import com.evneren.gugu.modules.web_h5.H5DreamActivity;
import com.evneren.gugu.modules.web_h5.WebActivity;
import com.evneren.lib.core.common.TypeParseUtil;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.List;

public class RegionDetailBannerItem extends AbsSingleRecyclerRegister<RegionInfoBannerVal> {

    /**
     * Holds only the most recently created holder, so stopScroll and startScroll reach that one
     * alone.
     */
    private RegionDetailBannerHolder holder;

    public RegionDetailBannerItem() {
        super(R.layout.region_detail_banner_item);
    }

    @Override
    public Class<? extends RegionInfoBannerVal> getDataClass() {
        return RegionInfoBannerVal.class;
    }

    @Override
    public BaseRecyclerHolder<RegionInfoBannerVal> onCreateHolder(View root, int layout) {
        holder = new RegionDetailBannerHolder(root,layout);
        return holder;
    }

    /**
     * Does nothing before the first holder is created.
     */
    public void stopScroll(){
        if (holder != null) {
            holder.onStop();
        }
    }

    public void startScroll(){
        if (holder != null) {
            holder.onStart();
        }
    }

    private class RegionDetailBannerHolder extends BaseRecyclerHolder<RegionInfoBannerVal>{

        private AutoHomeScrollViewPager vnFLVPNews;
        private SmallDotView vnRLRGPointer;

        RegionDetailBannerHolder(View itemView, int layoutRes) {
            super(itemView, layoutRes);
            vnFLVPNews = (AutoHomeScrollViewPager) getView(R.id.vnFLVPNews);
            // Height is screen width times 200 / 750 in integer math; a 1080 px wide screen gives
            // 1080 * 200 / 750 = 288 px.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ScreenUtil.getWidthPixels(),ScreenUtil.getWidthPixels() * 200 / 750);
            vnFLVPNews.setLayoutParams(params);
            vnRLRGPointer = (SmallDotView) getView(R.id.vnRLRGPointer);
        }

        @Override
        public void setData(RegionInfoBannerVal data) {
            super.setData(data);
            // The dot count follows the banner count and is reset to the first dot on every bind,
            // so a recycled holder starts over from the beginning.
            vnRLRGPointer.setCount(data.list.size());
            vnRLRGPointer.setIndex(0);
            vnFLVPNews.setDelayTime(3000);
            vnFLVPNews.setPageMargin(data.list.size());
            // The dot view is passed in along with the adapter, and auto scroll is restarted after
            // every bind.
            vnFLVPNews.setAdapter(new BannerAdapter(data.list),vnRLRGPointer);
            vnFLVPNews.startAutoScroll();
        }

        public void onStop(){
            if (vnFLVPNews != null){
                vnFLVPNews.stopAutoScroll();
            }
        }

        public void onStart(){
            if (vnFLVPNews != null){
                vnFLVPNews.startAutoScroll();
            }
        }
    }

    private class BannerAdapter extends AutoHomeScrollViewPager.BasePagerAdapter<RegionInfoBannerVal.BannerVal> {

        BannerAdapter(List<RegionInfoBannerVal.BannerVal> data) {
            super(data);
        }

        /**
         * Inflates one page for the item that getRealDataItem returns. If that is null, a blank
         * page is still added, with no image and no click handler.
         */
        @Override
        public Object instantiateItem(final ViewGroup container, int position) {
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.component_square_hot_banner,container,false);
            SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.id.race_img);
            TextView groupNumText = (TextView) view.findViewById(R.id.group_num);
            View bottomView = view.findViewById(R.id.bottom_div);
            final RegionInfoBannerVal.BannerVal banner = getRealDataItem(position);
            if (banner != null) {
                // Only type 6 shows the group count and bottom bar. If match_info is null, both
                // stay visible but unfilled.
                if (banner.type == 6) {
                    groupNumText.setVisibility(View.VISIBLE);
                    bottomView.setVisibility(View.VISIBLE);
                    if (banner.match_info != null) {
                        groupNumText.setText(String.valueOf(banner.match_info.group_num));
                        TextView tv1 = (TextView) bottomView.findViewById(R.id.time_title);
                        // Status 1 and 2 take their title from string resources. Any other status
                        // shows a fixed ended text and hides the countdown.
                        if (banner.match_info.status == 1) {
                            tv1.setText(container.getResources().getString(R.string.match_time_text));
                        } else if (banner.match_info.status == 2) {
                            tv1.setText(container.getResources().getString(R.string.match_time_start));
                        } else {
                            tv1.setText("比赛已结束");
                        }
                        CountDownTextView countDownText = (CountDownTextView) bottomView.findViewById(R.id.time);
                        // The countdown runs only for status 1 or 2, starting from time_diff.
                        if (banner.match_info.status == 1 || banner.match_info.status == 2) {
                            countDownText.setVisibility(View.VISIBLE);
                            // 开始倒计时
                            countDownText.setCountdown(banner.match_info.time_diff);
                            countDownText.startCountdown();
                        } else {
                            countDownText.setVisibility(View.GONE);
                        }
                    }
                } else {
                    groupNumText.setVisibility(View.GONE);
                    bottomView.setVisibility(View.GONE);
                }
                imageView.setImageURI(TPUtil.parseImg(banner.title_image, 375, 100));
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        performBannerClick(v.getContext(), banner);
                    }
                });
            }
            // The page must be added to the container and returned. destroyItem removes this same
            // view object.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Records the click with UmengTrackUtils first, then routes on the banner type. Types 5 and 7
     * open the same reward detail screen, and types 9 and 10 both open H5DreamActivity with
     * link_url. Type 6 parses target_id to an int, while the other targeted types pass it as a
     * string. Unknown types do nothing beyond the tracking call.
     */
    private void performBannerClick(Context context, RegionInfoBannerVal.BannerVal banner) {
        UmengTrackUtils.clickSqureBanner(banner.title);
        switch (banner.type) {
            case 1: {
                WebActivity.open2(context, banner.title, String.valueOf(banner.target_id));
            }
            break;
            case 2: {
                // Type 2 opens link_url in an external viewer. An empty URL leaves the intent
                // without data.
                Intent it = new Intent(Intent.ACTION_VIEW);
                String url = banner.link_url;
                if (!TextUtils.isEmpty(url)) {
                    it.setData(Uri.parse(url));
                }
                // Starts the activity only if something can handle the intent. Otherwise it
                // reports a caught IllegalStateException through CrashReport and the tap does
                // nothing.
                if (IntentUtil.canResolveActivity(it)) {
                    context.startActivity(it);
                } else {
                    CrashReport.postCatchedException(new IllegalStateException("No available web browser or illegal url:" + url));
                }
            }
            break;
            case 3: {
                ComicSerialsActivity.read(context, String.valueOf(banner.target_id));
            }
            break;
            case 4: {
                DramaSerialsActivity.openDetail(context, String.valueOf(banner.target_id));
            }
            break;
            case 5: {
                NewOfferRewardBaseDetailActivity.open(context, String.valueOf(banner.target_id));
            }
            break;
            case 6: {
                UmengTrackUtils.clickSquareMatch();
                ComicMatchDetailActivity.open(context, banner.title, TypeParseUtil.parseInt(banner.target_id));
            }
            break;
            case 7: {
                NewOfferRewardBaseDetailActivity.open(context, String.valueOf(banner.target_id));
            }
            break;
            case 8: {
                RegionPostDetailActivity.open(context, String.valueOf(banner.target_id));
            }
            break;
            case 9: {
                H5DreamActivity.open(context, banner.link_url);
            }
            break;
            case 10: {
                H5DreamActivity.open(context, banner.link_url);
            }
            break;
            default:
            {
                // ignored
            }
        }
    }

    private interface CallBack {
        void callback();
    }

}
