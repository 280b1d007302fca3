/*
 * Shows a featured block as a horizontally scrolling strip of cards, with a title, a "more" link
 * and a background view that shows a blurred copy of a card image. ensureItemViewSpec picks the
 * setup from the block type. Type 9 gets PlanRecyclerAdapter, a 225dp strip and a hidden
 * background. Other types get CardRecyclerAdapter, a 265dp strip and a page listener that
 * refreshes the background whenever a page is selected. bindItemData then fills the adapter
 * matching the type. It must follow ensureItemViewSpec, which is where the adapters are created.
 */
package com.evneren.gugu.modules.home.featured.view;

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
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.layoutmanager.ScrollZoomLayoutManager;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.modules.home.featured.data.FeaturedItem;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.List;

import rouchuan.customlayoutmanager.CenterScrollListener;
import rouchuan.customlayoutmanager.ViewPagerLayoutManager;

/**
 * vertical gallery item holder
 */
public class FeaturedGalleryItemHolder extends BaseRecyclerHolder<FeaturedItem> {

    /**
     * Both adapters are created only in ensureItemViewSpec: this one for types other than 9,
     * mPlantAdapter for type 9.
     */
    private CardRecyclerAdapter mAdapter;
    private PlanRecyclerAdapter mPlantAdapter;
    private SimpleDraweeView mBackgroundImageView;
    private RecyclerView mRecyclerViewContent;
    private TextView mTextViewTitle;
    private View mMoreClickView;

    public FeaturedGalleryItemHolder(View itemView, int layoutRes) {
        super(itemView, layoutRes);
        mBackgroundImageView = (SimpleDraweeView) itemView.findViewById(R.id.item_bg);
        mTextViewTitle = (TextView) itemView.findViewById(R.id.item_title);
        mMoreClickView = itemView.findViewById(R.id.more);
        mRecyclerViewContent = (RecyclerView) itemView.findViewById(R.id.recycler_view);
        //禁止RecyclerView获取焦点
        mRecyclerViewContent.setFocusableInTouchMode(false);

        itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.color_f2f2f2));
    }

    @Override
    public void setData(FeaturedItem data) {
        super.setData(data);
        if (data != null) {
            // Must run before bindItemData, because it creates the adapter that bindItemData
            // fills.
            ensureItemViewSpec(data);
            bindItemData(data);
            mMoreClickView.setOnClickListener(new FeaturedBlockClickListener(data));
        }
    }

    private void bindItemData(@NonNull FeaturedItem data) {
        // With no items, the title is left as it was and nothing is bound.
        if (null == data.itemList || data.itemList.size() == 0) {
            CrashReport.postCatchedException(new IllegalArgumentException("No Content List provided."));
            return;
        }

        mTextViewTitle.setText(data.title);

        // Only types 9 and 11 bind items; for any other type the adapter is left as it is.
        if (data.type == 9) {
            mPlantAdapter.clearData();
            mPlantAdapter.addDataList(data.itemList);
            mPlantAdapter.notifyDataSetChanged();
            // On a fresh setup with two or more items, the strip starts on index 1 and the
            // background shows that item's blurred image; a reused holder is not scrolled here.
            if (data.itemList.size() > 1 && !isHolderReuseData()) {
                mRecyclerViewContent.scrollToPosition(1);
                showBlurImage(data.itemList.get(1));
            }
        } else if (data.type == 11) {
            mAdapter.clearData();
            mAdapter.addDataList(data.itemList);
            mAdapter.notifyDataSetChanged();
            if (data.itemList.size() > 1 && !isHolderReuseData()) {
                mRecyclerViewContent.scrollToPosition(1);
                showBlurImage(data.itemList.get(1));
            }
        }
    }

    private void ensureItemViewSpec(@NonNull FeaturedItem data) {
        int type = data.type;
        // The whole setup is skipped when isHolderReuseData() is true, so the adapter, layout
        // manager and listeners from an earlier call stay in place.
        if (isHolderReuseData()) {
            return;
        }
        if (type == 9) {
            mPlantAdapter = new PlanRecyclerAdapter();
            ViewGroup.LayoutParams layoutParams = mRecyclerViewContent.getLayoutParams();
            layoutParams.height = ScreenUtil.dpToPx(225f);
            mRecyclerViewContent.setLayoutParams(layoutParams);
            mRecyclerViewContent.setHasFixedSize(true);
            mRecyclerViewContent.setLayoutManager(new ScrollZoomLayoutManager(ScreenUtil.dpToPx(10f), 1.15f));
            mRecyclerViewContent.setAdapter(mPlantAdapter);
            mRecyclerViewContent.addOnScrollListener(new CenterScrollListener());
            mBackgroundImageView.setVisibility(View.GONE);
        } else {
            mAdapter = new CardRecyclerAdapter();
            ViewGroup.LayoutParams layoutParams = mRecyclerViewContent.getLayoutParams();
            layoutParams.height = ScreenUtil.dpToPx(265f);
            mRecyclerViewContent.setLayoutParams(layoutParams);
            mRecyclerViewContent.setHasFixedSize(true);
            ScrollZoomLayoutManager scrollZoomLayoutManager = new ScrollZoomLayoutManager(ScreenUtil.dpToPx(30f), 1.12f);
            scrollZoomLayoutManager.setOnPageChangeListener(new ViewPagerLayoutManager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageSelected(int position) {
                    // The page index is wrapped by the list size before lookup; e.g. with 5 cards,
                    // position 7 selects index 2. The empty check also avoids a modulo by zero.
                    List<FeaturedItem.Content> list = mAdapter.getList();
                    if (list == null || list.size() == 0) {
                        return;
                    }
                    FeaturedItem.Content data = list.get(position % list.size());
                    showBlurImage(data);
                }
            });
            mRecyclerViewContent.setLayoutManager(scrollZoomLayoutManager);

            mRecyclerViewContent.setAdapter(mAdapter);
            mRecyclerViewContent.addOnScrollListener(new CenterScrollListener());
            mBackgroundImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Null content is ignored. Otherwise the background gets a blurred copy of content.image,
     * passed through fixQiniuServerUrl and requested at 375×265dp.
     */
    private void showBlurImage(@Nullable FeaturedItem.Content content) {
        if (content != null) {
            mBackgroundImageView.setImageURI(QiniuUtil.getBlurImageUrl(QiniuUtil.fixQiniuServerUrl(content.image),
                    ScreenUtil.dpToPx(375f), ScreenUtil.dpToPx(265f), 30, 20));
        }
    }
}
