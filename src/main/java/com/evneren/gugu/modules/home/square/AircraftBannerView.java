/*
 * Displays a square-page banner carousel, or a single placeholder image when no banners are given.
 * setData picks the mode by list emptiness and toggles the two containers accordingly. In banner
 * mode it sets the dot indicator, converts each banner to an image entry with one shared size,
 * starts auto-scrolling and wires taps back to the banner at the tapped index. performBannerClick
 * logs the tap and opens a destination chosen by the banner's link type.
 */
package com.evneren.gugu.modules.home.square;

import com.evneren.lib.app.ContextProxy;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.model.BannerImageInfo;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.common.widget.AutoHomeScrollViewPager;
import com.evneren.gugu.common.widget.SmallDotView;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.module.movie.MoviePresenter;
import com.evneren.gugu.modules.drama.serial.DramaSerialsActivity;
import com.evneren.gugu.modules.home.square.hot.data.Banner;
import com.evneren.gugu.modules.match.ComicMatchDetailActivity;
import com.evneren.gugu.modules.new_offer_reward.NewOfferRewardBaseDetailActivity;
import com.evneren.gugu.modules.web_h5.H5EventActivity;
import com.evneren.gugu.modules.web_h5.WebActivity;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.common.TypeParseUtil;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.List;

public class AircraftBannerView extends FrameLayout {
    private View bannerView;
    private AutoHomeScrollViewPager vnFLVPNews;
    private SmallDotView vnRLRGPointer;
    private SimpleDraweeView hasBannerBg, noBannerBg;

    public AircraftBannerView(@NonNull Context context) {
        this(context, null);
    }

    public AircraftBannerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AircraftBannerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_aircraft_banner, this);
        vnFLVPNews = (AutoHomeScrollViewPager) findViewById(R.id.vnFLVPNews);
        vnRLRGPointer = (SmallDotView) findViewById(R.id.vnRLRGPointer);
        bannerView = findViewById(R.id.banner_view);
        hasBannerBg = (SimpleDraweeView) findViewById(R.id.has_banner_bg);
        noBannerBg = (SimpleDraweeView) findViewById(R.id.banner_empty);
    }

    /**
     * Can be called again with new data; each call resets the dot index to zero and restarts
     * auto-scroll.
     */
    public void setData(String placeholder, String emptyPlaceholder, @Nullable final List<Banner> banners) {
        if (banners == null || banners.size() == 0) {
            noBannerBg.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(emptyPlaceholder)) {
                noBannerBg.setImageURI(TPUtil.parseImg(emptyPlaceholder, 375, 135));
            } else {
                noBannerBg.setImageURI(Uri.parse("res://" + getContext().getPackageName()
                        + "/2130840280"));
            }
            bannerView.setVisibility(View.GONE);
        } else {
            noBannerBg.setVisibility(View.GONE);
            bannerView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(placeholder)) {
                hasBannerBg.setImageURI(TPUtil.parseImg(placeholder, 375, 135));
            } else {
                hasBannerBg.setImageURI(Uri.parse("res://" + getContext().getPackageName()
                        + "/2130840279"));
            }

            // The indicator count must equal the number of pages, so it is taken from the same
            // list that convert turns into pages.
            vnRLRGPointer.setCount(banners.size());
            vnRLRGPointer.setIndex(0);

            vnFLVPNews.setDelayTime(3000);
            vnFLVPNews.setPageMargin(banners.size());
            vnFLVPNews.setCustomAdapterDatas(convert(banners), vnRLRGPointer);
            vnFLVPNews.startAutoScroll();
            vnFLVPNews.setOnItemClickListener(new AutoHomeScrollViewPager.OnItemClickListener() {
                @Override
                public void onItem(View view, int position) {
                    // The list is captured by the listener, so it must not shrink after setData or
                    // a tap on a later page throws.
                    Banner banner = banners.get(position);
                    if (banner != null) {
                        performBannerClick(view.getContext(), banner);
                    }
                }
            });
        }
    }


    /**
     * Each link type from 1 to 9 opens a different screen using targetId or webUrl; any other
     * value shows an update message.
     */
    private void performBannerClick(Context context, Banner banner) {
        UmengTrackUtils.clickSquareBanner(banner.title);
        switch (banner.linkType) {
            case 1:
                WebActivity.open2(context, banner.title, String.valueOf(banner.targetId));
                break;
            case 2:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                String url = banner.webUrl;
                if (TextUtils.isEmpty(url)) {
                    // An empty URL is reported as a caught exception and no screen opens.
                    CrashReport.postCatchedException(new IllegalStateException("the given url is null"));
                } else {
                    intent.setData(Uri.parse(url));
                    // Checking for a matching activity first avoids ActivityNotFoundException when
                    // no browser is installed.
                    if (intent.resolveActivity(context.getPackageManager()) != null) {
                        context.startActivity(intent);
                    } else {
                        ToastUtils.show("无可用系统浏览器");
                        CrashReport.postCatchedException(new IllegalStateException("No available web browser."));
                    }
                }
                break;
            case 3:
                ComicSerialsActivity.read(context, String.valueOf(banner.targetId));
                break;
            case 4:
                DramaSerialsActivity.openDetail(context, String.valueOf(banner.targetId));
                break;
            case 5:
                NewOfferRewardBaseDetailActivity.open(context, String.valueOf(banner.targetId));
                break;
            case 6:
                UmengTrackUtils.clickSquareMatch();
                // Only this case parses targetId as an int; the other cases pass it on as a
                // string.
                ComicMatchDetailActivity.open(context, banner.title, TypeParseUtil.parseInt(banner.targetId));
                break;

            case 7:
                H5EventActivity.open(context, banner.webUrl);
                break;
            case 8:
                MoviePresenter.readMovieSerials(new ContextProxy(context), String.valueOf(banner.targetId));
                break;
            case 9:
                MoviePresenter.readMovieSingle(context, String.valueOf(banner.targetId), true);
                break;
            default:
                ToastUtils.show(R.string.message_update);
                break;
        }
    }

    private List<BannerImageInfo> convert(@NonNull List<Banner> banners) {
        List<BannerImageInfo> res = new ArrayList<>();
        // All entries share one LayoutParams object, so changing it on one banner changes it on
        // every banner.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(dp2Px(214), dp2Px(83));
        for (Banner banner : banners) {
            BannerImageInfo bii = new BannerImageInfo();
            bii.setImgUrl(banner.image);
            bii.setParams(params);
            res.add(bii);
        }
        return res;
    }

    private int dp2Px(int dp) {
        // On a screen with a density of 2.0, 214 dp becomes 428 px; the cast drops any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }
}
