/*
 * Renders a featured block as a horizontal carousel of zooming cards with a title and a more
 * button, and for most types a blurred background taken from a card. convert first calls
 * ensureItemViewSpec, which creates a fresh adapter, layout manager and height for the block's
 * type and stores the adapter in mAdapter or mPlantAdapter. bindItemData then fills the adapter
 * held in that field, so the two calls must run in this order. Type 9 uses PlanRecyclerAdapter
 * with the background hidden. Every other type uses CardRecyclerAdapter, but only type 11 receives
 * data.
 */
package com.evneren.gugu.modules.home.recommend.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.support.recycler.layoutmanager.ScrollZoomLayoutManager;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.home.recommend.FeaturedItem;
import com.evneren.gugu.modules.home.featured.view.CardRecyclerAdapter;
import com.evneren.gugu.modules.home.featured.view.FeaturedBlockClickListener;
import com.evneren.gugu.modules.home.featured.view.PlanRecyclerAdapter;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.List;

import rouchuan.customlayoutmanager.CenterScrollListener;
import rouchuan.customlayoutmanager.ViewPagerLayoutManager;

public class FeaturedGalleryItemAdapterItem extends AdapterItem<FeaturedItem> {
    /**
     * Both adapter fields are replaced on every convert. They are shared between
     * ensureItemViewSpec, bindItemData and the card page listener.
     */
    private CardRecyclerAdapter mAdapter;
    private PlanRecyclerAdapter mPlantAdapter;

    @Override
    protected void onViewCreated(@NonNull View contentView) {
        super.onViewCreated(contentView);
        RecyclerView recyclerView = contentView.findViewById(R.id.recycler_view);
        recyclerView.setFocusable(false);
        recyclerView.setFocusableInTouchMode(false);
        contentView.setBackgroundColor(ContextCompat.getColor(contentView.getContext(), R.color.color_f2f2f2));
    }

    @Override
    public void convert(@NonNull ViewHolderHelper holderHelper, @NonNull FeaturedItem data, final int positionInList) {
        SimpleDraweeView backgroundImage = holderHelper.getView(R.id.item_bg);
        TextView tvTitle = holderHelper.getView(R.id.item_title);
        View more = holderHelper.getView(R.id.more);
        RecyclerView recyclerViewHomeChoicenessItem = holderHelper.getView(R.id.recycler_view);
        ensureItemViewSpec(recyclerViewHomeChoicenessItem, backgroundImage, data);
        bindItemData(recyclerViewHomeChoicenessItem, tvTitle, backgroundImage, data);
        more.setOnClickListener(new FeaturedBlockClickListener(data));
    }

    private void bindItemData(RecyclerView recyclerView, TextView tvTitle, SimpleDraweeView backgroundImage, @NonNull FeaturedItem data) {
        tvTitle.setText(data.title);
        // A null or empty list is only reported: the fresh adapters stay empty and the background
        // stays as it was.
        if (data.itemList == null || data.itemList.size() == 0) {
            CrashReport.postCatchedException(new IllegalArgumentException("No Content List provided."));
            return;
        }
        // The type check here mirrors the one in ensureItemViewSpec, which has just put the
        // matching adapter into the field used below.
        if (data.type == 9) {
            mPlantAdapter.clearData();
            mPlantAdapter.addDataList(data.itemList);
            mPlantAdapter.notifyDataSetChanged();
            // With more than one item, the carousel opens on the second card, and the background
            // is blurred from that same card.
            if (data.itemList.size() > 1) {
                recyclerView.scrollToPosition(1);
                // For type 9, ensureItemViewSpec has already hidden the background view, yet its
                // image is still set here.
                showBlurImage(backgroundImage, data.itemList.get(1));
            }
        } else if (data.type == 11) {
            mAdapter.clearData();
            mAdapter.addDataList(data.itemList);
            mAdapter.notifyDataSetChanged();
            if (data.itemList.size() > 1) {
                recyclerView.scrollToPosition(1);
                showBlurImage(backgroundImage, data.itemList.get(1));
            }
        }
    }

    private void ensureItemViewSpec(RecyclerView recyclerViewHomeChoicenessItem, final SimpleDraweeView mBackgroundImageView, @NonNull FeaturedItem data) {
        if (data.type == 9) {
            mPlantAdapter = new PlanRecyclerAdapter();
            ViewGroup.LayoutParams layoutParams = recyclerViewHomeChoicenessItem.getLayoutParams();
            // The type 9 carousel is 225dp tall, and its ScrollZoomLayoutManager receives 10dp and
            // 1.15f. The card branch uses 265dp, 30dp and 1.12f.
            layoutParams.height = ScreenUtil.dpToPx(225);
            recyclerViewHomeChoicenessItem.setLayoutParams(layoutParams);
            recyclerViewHomeChoicenessItem.setHasFixedSize(true);
            recyclerViewHomeChoicenessItem.setLayoutManager(new ScrollZoomLayoutManager(ScreenUtil.dpToPx(10), 1.15f));
            recyclerViewHomeChoicenessItem.setAdapter(mPlantAdapter);
            // The same RecyclerView is rebound, so existing listeners are cleared first. Without
            // this, every bind would add another CenterScrollListener.
            recyclerViewHomeChoicenessItem.clearOnScrollListeners();
            recyclerViewHomeChoicenessItem.addOnScrollListener(new CenterScrollListener());
            mBackgroundImageView.setVisibility(View.GONE);
        } else {
            mAdapter = new CardRecyclerAdapter();
            ViewGroup.LayoutParams layoutParams = recyclerViewHomeChoicenessItem.getLayoutParams();
            layoutParams.height = ScreenUtil.dpToPx(265);
            recyclerViewHomeChoicenessItem.setLayoutParams(layoutParams);
            recyclerViewHomeChoicenessItem.setHasFixedSize(true);
            ScrollZoomLayoutManager scrollZoom = new ScrollZoomLayoutManager(ScreenUtil.dpToPx(30), 1.12f);
            scrollZoom.setOnPageChangeListener(new ViewPagerLayoutManager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // mAdapter is read when the page changes, not when the listener is created.
                    List<FeaturedItem.Content> list = mAdapter.getList();
                    if (list == null || list.size() == 0) {
                        return;
                    }
                    // An empty list has already returned, so the modulo never divides by zero.
                    // Example: position 7 over 5 cards picks index 2.
                    FeaturedItem.Content content = list.get(position % list.size());
                    showBlurImage(mBackgroundImageView, content);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            recyclerViewHomeChoicenessItem.setLayoutManager(scrollZoom);
            recyclerViewHomeChoicenessItem.setAdapter(mAdapter);
            recyclerViewHomeChoicenessItem.clearOnScrollListeners();
            recyclerViewHomeChoicenessItem.addOnScrollListener(new CenterScrollListener());
            mBackgroundImageView.setVisibility(View.VISIBLE);
        }
    }

    private void showBlurImage(SimpleDraweeView iv, @Nullable FeaturedItem.Content content) {
        // A null content leaves the previous background in place.
        if (content == null)
            return;
        String url = QiniuUtil.fixQiniuServerUrl(content.image);
        // The normalized URL becomes a blurred variant sized 375dp by 265dp, matching the card
        // carousel's height. The values 30 and 20 are passed through unchanged.
        url = QiniuUtil.getBlurImageUrl(url, ScreenUtil.dpToPx(375), ScreenUtil.dpToPx(265), 30, 20).toString();
        iv.setImageURI(url);
    }

    @Override
    protected int getLayoutResId(@NonNull FeaturedItem featuredItem) {
        return R.layout.component_home_featured_item_gallery;
    }
}
