/*
 * A banner carousel that inflates a layout holding an auto-scrolling pager and a dot indicator,
 * sizes the pager once from the screen width, and in setData feeds the pager one image per banner.
 * A tap on page pos looks up banners.get(pos) in the list given to setData. This works because
 * convert keeps the same order and count. performBannerClick then routes by linkType to a detail
 * screen, a web page or a toast.
 */
package com.evneren.gugu.module.school.home.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.common.model.BannerImageInfo;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.widget.AutoHomeScrollViewPager;
import com.evneren.gugu.common.widget.SmallDotView;
import com.evneren.gugu.data.model.common.Banner;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.module.movie.MoviePresenter;
import com.evneren.gugu.modules.drama.serial.DramaSerialsActivity;
import com.evneren.gugu.modules.new_offer_reward.NewOfferRewardBaseDetailActivity;
import com.evneren.gugu.modules.web_h5.GuguWebActivity;
import com.evneren.gugu.modules.web_h5.NewsActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class SchoolBannerView extends FrameLayout {
    private AutoHomeScrollViewPager vnFLVPNews;
    private SmallDotView vnRLRGPointer;

    public SchoolBannerView(@NonNull Context context) {
        this(context, null);
    }

    public SchoolBannerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SchoolBannerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.view_school_banner, this);

        vnFLVPNews = (AutoHomeScrollViewPager) findViewById(R.id.vnFLVPNews);
        vnRLRGPointer = (SmallDotView) findViewById(R.id.vnRLRGPointer);

        // Screen width minus 18dp on each side, with height at a 3.4 : 1 ratio. Example: a 1080px
        // screen at density 3 gives w = 1080 - 108 = 972 and height (int) 285.88 = 285.
        int w = ScreenUtil.getWidthPixels() - dp2Px(18) * 2;
        ViewGroup.LayoutParams layoutParams = vnFLVPNews.getLayoutParams();
        layoutParams.width = w;
        layoutParams.height = (int) (w / 3.4f);
        vnFLVPNews.setLayoutParams(layoutParams);
    }

    public void setData(@NonNull final List<Banner> banners) {
        // The indicator starts on dot 0, with one dot per banner.
        vnRLRGPointer.setCount(banners.size());
        vnRLRGPointer.setIndex(0);

        // Pages advance every 3000 ms once auto scroll starts.
        vnFLVPNews.setDelayTime(3000L);
        vnFLVPNews.setPageMargin(banners.size());
        // The dot view is handed to the pager together with the converted images.
        vnFLVPNews.setCustomAdapterDatas(convert(banners), vnRLRGPointer);
        vnFLVPNews.startAutoScroll();
        vnFLVPNews.setOnItemClickListener(new AutoHomeScrollViewPager.OnItemClickListener() {
            @Override
            public void onItem(View v, int pos) {
                // pos indexes the same list passed to setData; null entries are skipped without
                // feedback.
                final Banner banner = banners.get(pos);
                if(banner != null) {
                    SchoolBannerView.this.performBannerClick(v.getContext(), banner);
                }
            }
        });
    }

    private void performBannerClick(Context context, Banner banner) {
        // Numeric target ids are passed on as strings. Type 2 shows a toast when the URL cannot be
        // opened; types 7, 10 and 12 open the same web page activity; type 6 only shows a toast;
        // 11 and every unlisted type show the update message.
        switch (banner.linkType) {
            case 1:
                NewsActivity.open(new ContextProxy(context), String.valueOf(banner.targetId));
                break;
            case 2:
                if(!IntentUtil.openWebUrl(new ContextProxy(context), banner.webUrl)) {
                    ToastUtils.show(R.string.fail_open_web_url);
                }
                break;
            case 3:
                ComicSerialsActivity.read(context, String.valueOf(banner.targetId));
                break;
            case 4:
                DramaSerialsActivity.openDetail(new ContextProxy(context), String.valueOf(banner.targetId));
                break;
            case 5:
                NewOfferRewardBaseDetailActivity.open(context, String.valueOf(banner.targetId));
                break;
            case 6:
                ToastUtils.show(R.string.toast_match_expired);
                break;
            case 7:
                GuguWebActivity.open(new ContextProxy(context), banner.webUrl);
                break;
            case 8:
                MoviePresenter.readMovieSerials(new ContextProxy(context), String.valueOf(banner.targetId));
                break;
            case 9:
                MoviePresenter.readMovieSingle(new ContextProxy(context), String.valueOf(banner.targetId), true, true);
                break;
            case 10:
                GuguWebActivity.open(new ContextProxy(context), banner.webUrl);
                break;
            case 12:
                GuguWebActivity.open(new ContextProxy(context), banner.webUrl);
                break;
            default:
                ToastUtils.show(R.string.message_update);
                break;
        }
    }

    private List<BannerImageInfo> convert(@NonNull List<Banner> banners) {
        List<BannerImageInfo> list = new ArrayList<>();
        // Same size rule as the constructor, so every image matches the pager's size.
        int w = ScreenUtil.getWidthPixels() - dp2Px(18) * 2;
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(w, (int) (w / 3.4f));

        for(Banner banner : banners) {
            BannerImageInfo imageInfo = new BannerImageInfo();
            imageInfo.setImgUrl(banner.image);
            // One LayoutParams instance is shared by every image entry.
            imageInfo.setParams(layoutParams);
            list.add(imageInfo);
        }
        return list;
    }

    private int dp2Px(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
