/*
 * Shows an auto-scrolling banner of drama promotions with a dot indicator, and sends a tap on a
 * banner to an article, a movie series or a web page. The constructor inflates the layout and
 * sizes the pager to the screen width at a 750:350 aspect. bindBannerData then fills the pager
 * from the banner list, starts its timer and installs the click handler, which reads from that
 * same list by position. convert and getWidthPixels are helpers that build the pager's image
 * entries at the same size as the pager.
 */
package com.evneren.gugu.module.movie.home.drama;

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
import com.evneren.gugu.data.model.drama.PlaysBanner;
import com.evneren.gugu.module.movie.MoviePresenter;
import com.evneren.gugu.modules.web_h5.NewsActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.common.TypeParseUtil;

import java.util.ArrayList;
import java.util.List;

public class DramaBannerView extends FrameLayout {
    private SmallDotView pointerView;
    private AutoHomeScrollViewPager newsPager;

    public DramaBannerView(@NonNull Context context) {
        this(context, null);
    }

    public DramaBannerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DramaBannerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_movie_feature_banner, this);
        int width = getWidthPixels();
        pointerView = (SmallDotView) findViewById(R.id.vnRLRGPointer);
        newsPager = (AutoHomeScrollViewPager) findViewById(R.id.vnFLVPNews);
        // Height is width * 350 / 750 in integer math, so a 1080 px wide screen gives 378000 / 750
        // = 504 px.
        newsPager.setLayoutParams(new FrameLayout.LayoutParams(width, width * 350 / 750));
    }

    /**
     * Does nothing for a null or empty list, so the pager and dots keep whatever they showed
     * before. The listener keeps the given list and indexes it by the clicked position, so the
     * list must stay aligned with the entries passed to the adapter.
     */
    public void bindBannerData(final List<PlaysBanner> banners) {
        if (banners != null && banners.size() > 0) {
            pointerView.setCount(banners.size());
            pointerView.setIndex(0);
            // Pages advance every 3000 ms once startAutoScroll runs.
            newsPager.setDelayTime(3000L);
            newsPager.setPageMargin(banners.size());
            newsPager.setCustomAdapterDatas(convert(banners), pointerView);
            newsPager.startAutoScroll();
            newsPager.setOnItemClickListener(new AutoHomeScrollViewPager.OnItemClickListener() {
                @Override
                public void onItem(View view, int position) {
                    PlaysBanner banner = banners.get(position);
                    if (banner != null) {
                        // Jump type 1 opens in-app content chosen by objType: 1 opens an article
                        // page and 10 opens a movie series. Any other objType falls through to the
                        // newer-version toast, as does any jump type other than 1 or 2.
                        if (banner.objJumpType == 1) {
                            if (TypeParseUtil.parseInt(banner.objType) == 1) {
                                NewsActivity.open(new ContextProxy(DramaBannerView.this.getContext()), banner.objId);
                                return;
                            } else if (TypeParseUtil.parseInt(banner.objType) == 10) {
                                MoviePresenter.readMovieSerials(new ContextProxy(DramaBannerView.this.getContext()), banner.objId);
                                return;
                            }
                        } else if (banner.objJumpType == 2) {
                            // Opens linkWebUrl and shows a toast when it cannot be opened.
                            if (!IntentUtil.openWebUrl(new ContextProxy(DramaBannerView.this.getContext()), banner.linkWebUrl)) {
                                ToastUtils.show(R.string.fail_open_web_url);
                            }
                            return;
                        }
                        // Unsupported jump target: suggest a newer app version
                        ToastUtils.show(R.string.global_err_content_is_new_version);
                    }
                }
            });
        }
    }

    /**
     * Maps each banner to an image entry that carries only its image URL. All entries share one
     * LayoutParams instance, sized like the pager in the constructor.
     */
    @NonNull
    private List<BannerImageInfo> convert(@NonNull List<PlaysBanner> banners) {
        int width = getWidthPixels();
        List<BannerImageInfo> list = new ArrayList<>();
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, width * 350 / 750);
        for (PlaysBanner banner : banners) {
            BannerImageInfo info = new BannerImageInfo();
            info.setImgUrl(banner.image);
            info.setParams(params);
            list.add(info);
        }
        return list;
    }

    /**
     * Reads the default display's width in pixels. If the window service is unavailable it falls
     * back to 1080, which the constructor turns into a 504 px tall pager.
     */
    private int getWidthPixels() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(dm);
            return dm.widthPixels;
        }
        return 1080;
    }
}
