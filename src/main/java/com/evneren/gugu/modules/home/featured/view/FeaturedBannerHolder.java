/*
 * Binds one featured-home header item: an auto-scrolling image pager with a dot indicator on top,
 * and a one-row grid of entry tiles below it. setData passes the header's banner list to the pager
 * and its entry list to a nested RecyclerView. Each tile is drawn by the inner EntryViewHolder,
 * which reads the grid's item count to size its image and pick an image spec. Banner clicks and
 * tile clicks are first logged to analytics, then routed by navigationType and type to an in-app
 * screen, a web page or an external view intent.
 */
package com.evneren.gugu.modules.home.featured.view;

import com.evneren.lib.app.ContextProxy;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.model.BannerImageInfo;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerAdapter;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.decoration.SpaceItemDecoration;
import com.evneren.gugu.common.widget.AutoHomeScrollViewPager;
import com.evneren.gugu.common.widget.SmallDotView;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.module.movie.MoviePresenter;
import com.evneren.gugu.module.movie.home.MovieHomeActivity;
import com.evneren.gugu.module.school.home.SchoolHomeActivity;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.analytics.UMAnalyticsManager;
import com.evneren.gugu.modules.analytics.UMEventKey;
import com.evneren.gugu.modules.drama.serial.DramaSerialsActivity;
import com.evneren.gugu.modules.home.activity.SectionListActivity;
import com.evneren.gugu.modules.home.category.CategoryActivity;
import com.evneren.gugu.modules.home.featured.data.FeaturedHeader;
import com.evneren.gugu.modules.match.ComicMatchDetailActivity;
import com.evneren.gugu.modules.plays.PlaysActivity;
import com.evneren.gugu.modules.web_h5.H5ProductActivity;
import com.evneren.gugu.modules.web_h5.H5ShopActivity;
import com.evneren.gugu.modules.web_h5.WebActivity;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.common.TypeParseUtil;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.List;

/**
 * Recycler holder for a FeaturedHeader. The views and the inner adapter are created once in the
 * constructor and reused on every setData.
 */
public class FeaturedBannerHolder extends BaseRecyclerHolder<FeaturedHeader> {

    private AutoHomeScrollViewPager vnFLVPNews;
    private SmallDotView vnRLRGPointer;
    /**
     * Horizontal grid of entry tiles. Its span count is set from the entry count, so all entries
     * fit in one row.
     */
    private RecyclerView mEntryRecyclerView;
    /**
     * Shared by all EntryViewHolder instances, which read its item count and refresh it after a
     * click.
     */
    private BaseRecyclerAdapter mAdapter;

    public FeaturedBannerHolder(View itemView, int layoutRes) {
        super(itemView, layoutRes);

        vnFLVPNews = ((AutoHomeScrollViewPager) itemView.findViewById(R.id.vnFLVPNews));
        // The pager's height follows a 350:750 ratio to the screen width. For example, a
        // 1080px-wide screen gives 1080*350/750 = 504px.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ScreenUtil.getWidthPixels(), ScreenUtil.getWidthPixels() * 350 / 750);
        vnFLVPNews.setLayoutParams(params);

        vnRLRGPointer = (SmallDotView) itemView.findViewById(R.id.vnRLRGPointer);

        mEntryRecyclerView = (RecyclerView) itemView.findViewById(R.id.recycler_view);
        // setImageViewLayoutParams later subtracts 24dp (12dp per side) and 10dp per gap from the
        // screen width, the same dp figures passed here.
        mEntryRecyclerView.addItemDecoration(new SpaceItemDecoration(ScreenUtil.dpToPx(12), ScreenUtil.dpToPx(12),
                ScreenUtil.dpToPx(12), ScreenUtil.dpToPx(12),
                ScreenUtil.dpToPx(10),ScreenUtil.dpToPx(10)));
        mEntryRecyclerView.setHasFixedSize(true);
        mEntryRecyclerView.setFocusableInTouchMode(false);
        mAdapter = new BaseRecyclerAdapter();
        // Maps FeaturedHeader.Entry data to the home_add_item layout. Each holder gets the grid
        // itself so it can count the items when it binds.
        mAdapter.addRegister(new AbsSingleRecyclerRegister<FeaturedHeader.Entry>(R.layout.home_add_item) {

            @Override
            public Class getDataClass() {
                return FeaturedHeader.Entry.class;
            }

            @Override
            public EntryViewHolder onCreateHolder(View root, int layout) {
                return new EntryViewHolder(root, layout, mEntryRecyclerView);
            }
        });
        mEntryRecyclerView.setAdapter(mAdapter);
    }

    /**
     * When data is null, both views keep whatever they showed before.
     */
    @Override public void setData(FeaturedHeader data) {
        super.setData(data);
        if (data != null) {
            bindBannerData(data.banners);
            bindEntryData(data.entries);
        }
    }

    /**
     * The span count is set only when isHolderReuseData() is false. A rebind through the other
     * branch keeps the previous span count. The old data is cleared before the new entries are
     * added, so the adapter holds exactly the entries of this header.
     */
    private void bindEntryData(@Nullable List<FeaturedHeader.Entry> entries) {
        if (entries != null && entries.size() != 0) {
            mEntryRecyclerView.setVisibility(View.VISIBLE);
            if (!isHolderReuseData()) {
                mEntryRecyclerView.setLayoutManager(new GridLayoutManager(itemView.getContext(), entries.size()));
            }
            mAdapter.clearData();
            mAdapter.addDataList(entries);
            mAdapter.notifyDataSetChanged();
        } else {
            mEntryRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * When the list is null or empty, nothing here is touched, so the pager keeps its previous
     * pages and click listener.
     */
    private void bindBannerData(final List<FeaturedHeader.Banner> banners) {
        if (banners != null && banners.size() > 0) {
            vnRLRGPointer.setCount(banners.size());
            vnRLRGPointer.setIndex(0);
            vnFLVPNews.setDelayTime(3000);
            vnFLVPNews.setPageMargin(banners.size());
            // convert keeps the list order, so a page position is also an index into banners.
            vnFLVPNews.setCustomAdapterDatas(convert(banners), vnRLRGPointer);
            vnFLVPNews.startAutoScroll();
            // The listener captures this banners list, so a click resolves against the data from
            // the latest bind.
            vnFLVPNews.setOnItemClickListener(new AutoHomeScrollViewPager.OnItemClickListener() {
                @Override
                public void onItem(View view, int position) {
                    FeaturedHeader.Banner banner = banners.get(position);
                    if(banner != null) {
                        performBannerClick(view.getContext(), banner);
                    }
                }
            });
        }
    }

    /**
     * Every click is logged with the banner title before routing. navigationType 1 switches on
     * type to an in-app screen, 2 opens linkWebUrl as an external view intent, and any other value
     * only logs.
     */
    private void performBannerClick(Context context, @NonNull FeaturedHeader.Banner banner) {
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_20171116_1, UMEventKey.UM_E32, banner.title);
        if(banner.navigationType == 1) {
            switch (banner.type) {
                case 6:
                    ComicMatchDetailActivity.open(context, banner.title, TypeParseUtil.parseInt(banner.id));
                    break;
                case 7:
                    ComicSerialsActivity.read(context, String.valueOf(banner.id));
                    break;
                case 9:
                    DramaSerialsActivity.openDetail(context, String.valueOf(banner.id));
                    break;
                case 10:
                    MoviePresenter.readMovieSerials(new ContextProxy(context), String.valueOf(banner.id));
                    break;
                case 11:
                    MoviePresenter.readMovieSingle(context, String.valueOf(banner.id), true);
                    break;
                case 8:
                    H5ProductActivity.open(context, banner.linkWebUrl);
                    break;
                case 1:
                    WebActivity.open2(context, banner.title, String.valueOf(banner.id));
                    break;
                // An unrecognised type only shows the update-message toast.
                default:
                    ToastUtils.show(R.string.message_update);
                    break;
            }
        } else if(banner.navigationType == 2) {
            final Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            String url = banner.linkWebUrl;
            if(!TextUtils.isEmpty(url)) {
                // The link is set before the lookup, as a browser answers a view intent by its link.
                intent.setData(Uri.parse(url));
                // Without this lookup, startActivity would throw ActivityNotFoundException when
                // nothing can handle the link. Here the case is sent to the crash reporter
                // instead.
                if(intent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(intent);
                } else {
                    CrashReport.postCatchedException(new IllegalStateException("No available web browser."));
                }
            } else {
                // An empty or null linkWebUrl is reported, and nothing is opened.
                CrashReport.postCatchedException(new IllegalStateException("the given url is null"));
            }
        }
    }

    /**
     * Builds one image description per banner, in order. Every item shares the same LayoutParams
     * instance, sized with the same 350:750 ratio as the pager.
     */
    private List<BannerImageInfo> convert(@NonNull final List<FeaturedHeader.Banner> banners) {
        final List<BannerImageInfo> res = new ArrayList<>();
        final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ScreenUtil.getWidthPixels(), ScreenUtil.getWidthPixels() * 350 / 750);
        for (FeaturedHeader.Banner banner : banners) {
            final BannerImageInfo bii = new BannerImageInfo();
            bii.setImgUrl(banner.image);
            bii.setParams(params);
            res.add(bii);
        }

        return res;
    }

    /**
     * A non-static inner class, because its click handler refreshes the outer mAdapter.
     */
    private class EntryViewHolder extends BaseRecyclerHolder<FeaturedHeader.Entry> {
        SimpleDraweeView imageView;
        RecyclerView mOwnerView;

        EntryViewHolder(View itemView, int layoutRes, RecyclerView owner) {
            super(itemView, layoutRes);
            mOwnerView = owner;
            imageView = (SimpleDraweeView) getView(R.id.one_item);
        }

        @Override public void setData(final FeaturedHeader.Entry data) {
            super.setData(data);
            if (data != null) {
                // Because bindEntryData clears the adapter and refills it with the entries, this
                // count equals the number of entries. Both the tile height and the image spec
                // depend on it.
                int count = mOwnerView.getAdapter().getItemCount();


                setImageViewLayoutParams(count);

                // When hasNewInt is 1, the tagged image is shown. The delayed task below resets
                // the flag, so the tile then redraws with imageUrl.
                final String originImageUrl = data.hasNewInt == 1 ? data.imageUrlWithNewTag : data.imageUrl;

                final Uri uri = ensureItemViewSpec(originImageUrl, count);
                imageView.setImageURI(uri);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int navigationType = data.navigationType;
                        // For navigationType 1, types 6 and 10 have their own targets, and every
                        // other type falls through to H5ShopActivity with navWebUrl.
                        if (navigationType == 1){
                            if (data.type == 6){//冠军殿堂
                                UmengTrackUtils.track(UMActionId.UM_20171116_3);
                                PlaysActivity.open(itemView.getContext());
                            } else if (data.type == 10){//商店
                                UmengTrackUtils.track(UMActionId.UM_20171116_6);
                                H5ProductActivity.open(itemView.getContext(), data.navWebUrl);
                            }
                            else {//商店
                                UmengTrackUtils.clickWebShop();
                                H5ShopActivity.open(itemView.getContext(), data.navWebUrl);
                            }
                        } else if (navigationType == 2){
                            switch (data.type) {
                                case 1://即画漫画赛
                                    ComicMatchDetailActivity.open(v.getContext(),data.title,data.navId);
                                    break;
                                case 3://学院
                                    UmengTrackUtils.track(UMActionId.UM_20171116_4);
                                    SchoolHomeActivity.open(v.getContext());
                                    break;
                                case 4://领域
                                    UmengTrackUtils.clickSection();
                                    SectionListActivity.open(v.getContext());
                                    break;
                                case 7://分类
                                    UmengTrackUtils.track(UMActionId.UM_20171116_5);
                                    CategoryActivity.open(v.getContext());
                                    break;
                                case 13://主题影院
                                    MovieHomeActivity.start(v.getContext());
                                    break;
                                case 10://商店
                                    UmengTrackUtils.track(UMActionId.UM_20171116_6);
                                    H5ProductActivity.open(v.getContext(), data.navWebUrl);
                                    break;
                                // These three types are accepted on purpose: no screen, no toast
                                // and no report.
                                case 2://联盟
                                case 5://专题
                                case 6://原即画-排行榜
                                    //不做处理，也不弹toast
                                    break;
                                default:
                                    // Any other type shows the update toast and is reported to the
                                    // crash reporter with the offending value.
                                    Exception e = new IllegalArgumentException("Unknown type=" + data.type + "; Not support yet, contact ServerSide-dev.");
                                    ToastUtils.show(R.string.message_update);
                                    CrashReport.postCatchedException(e);
                                    break;
                            }
                        } else {
                            Exception e = new IllegalArgumentException("Current navigationType=" + navigationType + " is not defined.");
                            ToastUtils.show(R.string.message_update);
                            CrashReport.postCatchedException(e);
                        }

                        // Clears the flag 500ms after the click and refreshes the whole grid. This
                        // runs for every navigationType and type, including the ones that open
                        // nothing.
                        itemView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                data.hasNewInt = 0;
                                mAdapter.notifyDataSetChanged();
                            }
                        }, 500);
                    }
                });
            }
        }

        /**
         * Derives the tile height from the tile width and a height/width ratio that depends on the
         * tile count. The count > 0 guard prevents a division by zero. For example, with a 1080px
         * screen, dpToPx(24)=72 and dpToPx(10)=30, a count of 3 gives gridWidth 1008, itemWidth
         * (1008-60)/3 = 316, and height (55/113)*316 ≈ 153.8, truncated to 153.
         */
        private void setImageViewLayoutParams(int count){
            if (count > 0){
                int screenWidth = ScreenUtil.getWidthPixels();
                int padding = ScreenUtil.dpToPx(24);
                int gridWidth = screenWidth - padding;
                int itemWidth = (gridWidth - ((count - 1) * (ScreenUtil.dpToPx(10)))) / count;
                int itemHeight;
                // This default ratio applies only to counts above 4. Counts 1 to 4 overwrite it in
                // the switch below.
                float hwRadio = 55f / 82f;
                switch (count){
                    case 1:
                        hwRadio = (float) 44 / 356;
                        break;
                    case 2:
                        hwRadio = (float) 55 / 168;
                        break;
                    case 3:
                        hwRadio = (float) 55 / 113;
                        break;
                    case 4:
                        hwRadio = (float) 55 / 82;
                        break;
                }
                itemHeight = (int) (hwRadio * itemWidth);
                // The cast requires imageView's layout params to be RecyclerView.LayoutParams. Any
                // other type throws a ClassCastException. Only the height is changed; the width is
                // left to the grid.
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams)imageView.getLayoutParams();
                lp.height = itemHeight;
                imageView.setLayoutParams(lp);
            }
        }

        /**
         * The width/height pairs passed to TPUtil.parseImg match the ratios in
         * setImageViewLayoutParams; for example, 356x44 matches 44/356. The result is null when
         * the URL is empty, when count is 0, or when count is above 4, since no case matches.
         */
        private Uri ensureItemViewSpec(String originUrl, int count) {
            Uri uri = null;
            if (!TextUtils.isEmpty(originUrl)
                    && count != 0) {
                switch (count) {
                    case 1:
                        uri = TPUtil.parseImg(originUrl, 356, 44);
                        break;
                    case 2:
                        uri = TPUtil.parseImg(originUrl, 168, 55);
                        break;
                    case 3:
                        uri = TPUtil.parseImg(originUrl, 113, 55);
                        break;
                    case 4:
                        uri = TPUtil.parseImg(originUrl, 82, 55);
                        break;
                }
            }
            return uri;
        }
    }
}
