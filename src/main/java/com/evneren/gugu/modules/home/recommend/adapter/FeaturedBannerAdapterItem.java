/*
 * Builds the header row of the recommend feed: an auto-scrolling banner pager with a dot
 * indicator, above a one-row grid of entry icons. onViewCreated runs once per view. It sizes the
 * pager, wires its click handler and creates the nested RecyclerView with its own adapter. convert
 * then rebinds that view to each FeaturedHeader, storing the banner list as the pager's tag so the
 * click handler can look up the tapped banner. Entry clicks go to the listener given to the
 * constructor, and the entry's new flag is cleared half a second later.
 */
package com.evneren.gugu.modules.home.recommend.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.model.BannerImageInfo;
import com.evneren.gugu.common.widget.AutoHomeScrollViewPager;
import com.evneren.gugu.common.widget.SmallDotView;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.home.recommend.FeaturedHeader;
import com.evneren.gugu.module.square.view.SquareBannerClickProcess;
import com.evneren.gugu.modules.home.recommend.RecommendItemListener;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.ViewHolderHelper;
import com.evneren.lib.recyclerview.decoration.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class FeaturedBannerAdapterItem extends AdapterItem<FeaturedHeader> {

    /**
     * May be null; entry clicks check it before calling jump.
     */
    private RecommendItemListener listener;

    public FeaturedBannerAdapterItem(RecommendItemListener l) {
        listener = l;
    }

    @Override
    protected void onViewCreated(@NonNull View itemView) {
        super.onViewCreated(itemView);
        final AutoHomeScrollViewPager autoHomeScrollViewPager = itemView.findViewById(R.id.vnFLVPNews);
        // Keeps a 750:540 aspect at full screen width, e.g. 1080 px wide gives 1080 * 540 / 750 =
        // 777 px tall after integer division.
        autoHomeScrollViewPager.setLayoutParams(new FrameLayout.LayoutParams(DisplayUtils.getWidthPixels(), DisplayUtils.getWidthPixels() * 540 / 750));
        autoHomeScrollViewPager.setDelayTime(3000);

        autoHomeScrollViewPager.setOnItemClickListener((view, position) -> {
            // The tag is only set by convert when banners exist, and the pager position indexes it
            // directly.
            List<FeaturedHeader.Banner> dataList = (List) autoHomeScrollViewPager.getTag();
            FeaturedHeader.Banner banner = dataList.get(position);
            if (banner != null) {
                SquareBannerClickProcess.performBannerClick(view.getContext(), banner, true);
            }
        });

        int space = DisplayUtils.dp2px(20);

        RecyclerView recyclerView = itemView.findViewById(R.id.recycler_view);
        recyclerView.setFocusable(false);
        recyclerView.setFocusableInTouchMode(false);
        // The same 20dp is used by setImageViewLayoutParams as side padding and gap when it works
        // out each entry's width.
        recyclerView.addItemDecoration(new SpaceItemDecoration(space, space, space, 0, 0, space));
        recyclerView.setHasFixedSize(true);
        // One span is a starting value; convert resets the span count to the number of entries so
        // they all sit in one row.
        recyclerView.setLayoutManager(new GridLayoutManager(recyclerView.getContext(), 1));
        MultipleTypeRecyclerAdapter adapter = MultipleTypeRecyclerAdapter.create(itemView.getContext());
        // The entry item keeps the RecyclerView to read the item count when sizing images, and the
        // adapter to refresh after a click.
        adapter.register(new EntryAdapterItem(recyclerView, adapter));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void convert(@NonNull ViewHolderHelper holder, @NonNull FeaturedHeader data, int position) {
        AutoHomeScrollViewPager autoHomeScrollViewPager = holder.getView(R.id.vnFLVPNews);
        SmallDotView vnRLRGPointer = holder.getView(R.id.vnRLRGPointer);
        RecyclerView recyclerView = holder.getView(R.id.recycler_view);
        MultipleTypeRecyclerAdapter adapter = (MultipleTypeRecyclerAdapter) recyclerView.getAdapter();

        final List<FeaturedHeader.Banner> banners = data.banners;
        // With null or empty banners the pager, indicator and tag are left untouched, so they keep
        // any earlier binding.
        if (banners != null && banners.size() > 0) {
            vnRLRGPointer.setCount(banners.size());
            vnRLRGPointer.setIndex(0);
            autoHomeScrollViewPager.setPageMargin(banners.size());
            autoHomeScrollViewPager.setTag(banners);
            // convertDataType keeps the banners' order, so a pager position maps to the same index
            // in the tagged list.
            autoHomeScrollViewPager.setCustomAdapterDatas(convertDataType(banners), vnRLRGPointer);
            autoHomeScrollViewPager.startAutoScroll();
        }

        List<FeaturedHeader.Entry> entries = data.entries;
        if (entries != null && entries.size() != 0) {
            recyclerView.setVisibility(View.VISIBLE);
            ((GridLayoutManager) recyclerView.getLayoutManager()).setSpanCount(entries.size());
            // The nested adapter's contents are replaced wholesale and fully redrawn on every
            // bind.
            adapter.getContents().clear();
            adapter.getContents().addAll(entries);
            adapter.notifyDataSetChanged();
        } else {
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayoutResId(@NonNull FeaturedHeader featuredHeader) {
        return R.layout.item_home_recommend_header;
    }

    /**
     * Each banner becomes one BannerImageInfo with its image URL and one LayoutParams object
     * shared by all, sized like the pager.
     */
    private List<BannerImageInfo> convertDataType(@NonNull List<FeaturedHeader.Banner> dataList) {
        List<BannerImageInfo> adList = new ArrayList<>();
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(DisplayUtils.getWidthPixels(), DisplayUtils.getWidthPixels() * 540 / 750);
        for (FeaturedHeader.Banner banner : dataList) {
            BannerImageInfo info = new BannerImageInfo();
            info.setImgUrl(banner.image);
            info.setParams(layoutParams);
            adList.add(info);
        }
        return adList;
    }

    /**
     * An inner class, so its click handler can reach the outer listener.
     */
    private class EntryAdapterItem extends AdapterItem<FeaturedHeader.Entry> {

        RecyclerView mOwnerView;
        MultipleTypeRecyclerAdapter mAdapter;

        EntryAdapterItem(RecyclerView ownerView, MultipleTypeRecyclerAdapter adapter) {
            mOwnerView = ownerView;
            mAdapter = adapter;
        }

        @Override
        public void convert(@NonNull final ViewHolderHelper helper, @NonNull final FeaturedHeader.Entry data, int position) {
            SimpleDraweeView imageView = helper.getView(R.id.one_item);
            View vRedDot = helper.getView(R.id.red_dot);
            TextView textView = helper.getView(R.id.tv);
            // The owner adapter's count is the number of entries in this header, which decides the
            // image size.
            setImageViewLayoutParams(imageView, mOwnerView.getAdapter().getItemCount());
            // hasNewInt == 1 selects the image with the new tag; the URL is passed through
            // fixQiniuServerUrl with 120 by 120.
            imageView.setImageURI(QiniuUtil.fixQiniuServerUrl(data.hasNewInt == 1 ? data.imageUrlWithNewTag : data.imageUrl, 120, 120));
            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.jump(data);
                    }
                    // The entry object itself is changed, so after 500 ms the redraw picks the
                    // plain imageUrl and the new tag stays gone while these contents remain.
                    helper.itemView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            data.hasNewInt = 0;
                            mAdapter.notifyDataSetChanged();
                        }
                    }, 500);
                }
            });
            // The red dot and title show only for type 14 with a non-empty title; otherwise both
            // are hidden explicitly, since item views are reused.
            if (data.type == 14
                    && !TextUtils.isEmpty(data.title)) {
                vRedDot.setVisibility(View.VISIBLE);
                textView.setVisibility(View.VISIBLE);
                textView.setText(data.title);
            } else {
                vRedDot.setVisibility(View.GONE);
                textView.setVisibility(View.GONE);
            }
        }

        private void setImageViewLayoutParams(SimpleDraweeView imageView, int itemCount) {
            // Avoids dividing by zero below.
            if (itemCount <= 0) return;

            int paddingHorizontal = DisplayUtils.dp2px(2 * 20);
            int spacing = itemCount - 1;
            // Counts other than 1, 2 or 3 keep 1, giving a square image.
            float ration = 1;
            // E.g. 1080 px screen at 3x density: padding 120, two gaps of 60, so (1080 - 120 -
            // 120) / 3 = 280 px per item.
            int itemWith = (DisplayUtils.getWidthPixels() - paddingHorizontal - spacing * DisplayUtils.dp2px(20)) / itemCount;

            // height-to-width ratio of the entry image, depending on how many entries share the row
            switch (itemCount) {
                case 3:
                    ration = 0.48672566f;
                    break;
                case 2:
                    ration = 0.32738096f;
                    break;
                case 1:
                    ration = 220f / 1780;
                    break;
            }

            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            // Continuing the example, 280 * 0.48672566 = 136.28, truncated to 136 px high.
            layoutParams.height = (int) (itemWith * ration);
            imageView.setLayoutParams(layoutParams);
        }

        @Override
        protected int getLayoutResId(@NonNull FeaturedHeader.Entry entry) {
            return R.layout.home_add_item;
        }

    }

}
