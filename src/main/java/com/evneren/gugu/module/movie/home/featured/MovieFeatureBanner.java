/*
 * A full-width banner that inflates its own layout holding an auto-scrolling pager and a dot
 * indicator, and sizes the pager to the screen width at a 750:350 ratio. bindBannerData fills it:
 * it sets the dot count, gives the pager one BannerImageInfo per banner, scrolls every 3000 ms and
 * sends taps to performBannerClick. performBannerClick chooses a news page, a movie serial screen
 * or a web URL from the banner's jump and object types. Screen width is read from the default
 * display, with 1080 as a fallback.
 */
package com.evneren.gugu.module.movie.home.featured;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.common.model.BannerImageInfo;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.widget.AutoHomeScrollViewPager;
import com.evneren.gugu.common.widget.SmallDotView;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.model.drama.PlaysBanner;
import com.evneren.gugu.module.movie.MoviePresenter;
import com.evneren.gugu.modules.web_h5.NewsActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.common.TypeParseUtil;

import java.util.ArrayList;
import java.util.List;

public class MovieFeatureBanner extends FrameLayout {

    private SmallDotView vnRLRGPointer;
    private AutoHomeScrollViewPager vnFLVPNews;

    public MovieFeatureBanner(@NonNull Context context) {
        this(context, null);
    }

    public MovieFeatureBanner(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The layout is inflated into this view itself, so the pager and pointer can be looked up
     * right after. Height keeps 350/750 of the width: on a 1080px screen, 1080 * 350 / 750 = 504.
     * Multiplying before dividing avoids losing precision to integer division.
     */
    public MovieFeatureBanner(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.view_movie_feature_banner, this);
        int w;
        int h;
        w = getWidthPixels();
        h = w * 350 / 750;

        vnRLRGPointer = (SmallDotView) findViewById(R.id.vnRLRGPointer);
        vnFLVPNews = (AutoHomeScrollViewPager) findViewById(R.id.vnFLVPNews);
        vnFLVPNews.setLayoutParams(new FrameLayout.LayoutParams(w, h));
    }

    /**
     * A null or empty list returns at once, leaving any earlier banners and scrolling in place.
     * Otherwise the pointer is reset to the first of banners.size() dots before the pager receives
     * it.
     */
    public void bindBannerData(List<PlaysBanner> banners) {
        if (banners == null || banners.size() <= 0) {
            return;
        }

        vnRLRGPointer.setCount(banners.size());
        vnRLRGPointer.setIndex(0);
        vnFLVPNews.setDelayTime(3000);
        vnFLVPNews.setPageMargin(banners.size());

        vnFLVPNews.setCustomAdapterDatas(convert(banners), vnRLRGPointer);
        vnFLVPNews.startAutoScroll();
        // pos indexes the same list the images were built from, so each tap maps to its banner.
        // Null entries are ignored on tap.
        vnFLVPNews.setOnItemClickListener(new AutoHomeScrollViewPager.OnItemClickListener() {
            @Override
            public void onItem(View v, int pos) {
                PlaysBanner b = banners.get(pos);
                if (b != null) {
                    performBannerClick(b);
                }
            }
        });
    }

    /**
     * Jump type 1 with object type 1 logs an event and opens the news page for objId, and jump
     * type 1 with object type 10 opens the movie serials for objId. Jump type 2 opens linkWebUrl
     * and shows fail_open_web_url if that fails. Every other combination, such as jump type 1 with
     * object type 5 or jump type 0, falls through to the global_err_content_is_new_version toast.
     */
    private void performBannerClick(@NonNull PlaysBanner b) {
        if (b.objJumpType == 1) {
            if (TypeParseUtil.parseInt(b.objType) == 1) {
                AnalyticsUtil.trackEvent("sy15", "点击顶部banner", b.title);
                NewsActivity.open(new ContextProxy(getContext()), b.objId, "sy16", "sy17");
                return;
            } else if (TypeParseUtil.parseInt(b.objType) == 10) {
                MoviePresenter.readMovieSerials(new ContextProxy(getContext()), b.objId);
                return;
            }
        } else if (b.objJumpType == 2) {
            boolean open = IntentUtil.openWebUrl(new ContextProxy(getContext()), b.linkWebUrl);
            if (!open) {
                ToastUtils.show(R.string.fail_open_web_url);
            }
            return;
        }
        ToastUtils.show(R.string.global_err_content_is_new_version);
    }

    /**
     * Every BannerImageInfo shares one LayoutParams instance sized like the pager in the
     * constructor; only the image URL differs between them.
     */
    private List<BannerImageInfo> convert(@NonNull List<PlaysBanner> banners) {
        int w;
        int h;
        w = getWidthPixels();
        h = w * 350 / 750;

        List<BannerImageInfo> l = new ArrayList<>();
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(w, h);
        for (PlaysBanner b : banners) {
            BannerImageInfo info = new BannerImageInfo();
            info.setImgUrl(b.image);
            info.setParams(params);
            l.add(info);
        }
        return l;
    }

    /**
     * Reads the default display on each call, so the constructor and convert both use the current
     * width. Without a WindowManager it returns 1080.
     */
    private int getWidthPixels() {
        DisplayMetrics displaysMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(displaysMetrics);
            return displaysMetrics.widthPixels;
        } else {
            return 1080;
        }
    }
}
