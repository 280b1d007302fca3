/*
 * Shows one featured block as a two-column grid of image cards, with a "more" button that opens
 * the whole block. The constructor sets up the inner RecyclerView once: item spacing, plus an
 * adapter whose single register turns each FeaturedItem.Content into a Display4ItemHolder. Each
 * setData call first runs configRecyclerView, which repairs the display spec, may install the grid
 * layout manager and returns the item cap. It then trims the item list to that cap and rebinds the
 * adapter. Bad server data is reported through CrashReport.postCatchedException and then handled
 * with defaults or skipped rather than thrown.
 */
package com.evneren.gugu.modules.home.featured.view;

import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerAdapter;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.decoration.SpaceItemDecoration;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.home.featured.data.FeaturedItem;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.List;

/**
 * vertical item holder for 精选 [块状，小漫剧]
 */
public class FeaturedDramaItemHolder extends BaseRecyclerHolder<FeaturedItem> {

    private View mBtnMore;
    private RecyclerView mRecyclerView;
    /**
     * Created once per holder and reused across setData calls; bindRecyclerView replaces its
     * contents each time.
     */
    private BaseRecyclerAdapter mAdapter;

    public FeaturedDramaItemHolder(View itemView, int layoutRes) {
        super(itemView, layoutRes);
        mBtnMore = itemView.findViewById(R.id.btn_plays_more);
        mRecyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerview_home_choiceness_item);
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(false, ScreenUtil.dpToPx(15f), ScreenUtil.dpToPx(10f)));
        mRecyclerView.setHasFixedSize(true);
        mAdapter = new BaseRecyclerAdapter();
        // Only one content class and one layout are registered, so every card in this block uses
        // the display4 layout and Display4ItemHolder.
        mAdapter.addRegister(new AbsRecyclerRegister<FeaturedItem.Content>(R.layout.recyclerview_home_choiceness_display4_img_item) {
            @Override
            public Class<? extends FeaturedItem.Content> getDataClass() {
                return FeaturedItem.Content.class;
            }

            @Override
            public int getLayoutRes(FeaturedItem.Content data) {
                return R.layout.recyclerview_home_choiceness_display4_img_item;
            }

            @Override
            public BaseRecyclerHolder<FeaturedItem.Content> onCreateHolder(View root, int layout) {
                return new Display4ItemHolder(root, layout);
            }
        });
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void setData(FeaturedItem data) {
        super.setData(data);
        if (data != null) {
            // Runs even when the list turns out empty, so the layout is configured before the
            // emptiness check.
            int maxCount = configRecyclerView(mRecyclerView, data);
            if (data.itemList != null && data.itemList.size() > 0) {
                // subList is a view of data.itemList, not a copy; e.g. 7 items with a 2×2 spec
                // show the first 4.
                bindRecyclerView(data.itemList.size() > maxCount ? data.itemList.subList(0, maxCount) : data.itemList);
                mBtnMore.setOnClickListener(new FeaturedBlockClickListener(data));
            } else {
                CrashReport.postCatchedException(new IllegalStateException("The data from server is null"));
            }
        }
    }

    /**
     * A missing spec, or one that fails isLegal(), becomes a new 2×2 spec. A legal spec with
     * another column count is forced to 2 columns in place, which also changes data.displaySpec
     * because spec is that same object. Example: a legal 3-row, 4-column spec becomes 3×2 and the
     * method returns 6.
     */
    private int configRecyclerView(RecyclerView recyclerView, FeaturedItem data) {
        FeaturedItem.Spec spec = data.displaySpec;
        if (spec == null || !spec.isLegal()) {
            CrashReport.postCatchedException(new IllegalArgumentException("The View's Config Part Lost or illegal!"));
            spec = new FeaturedItem.Spec();
            spec.column = 2;
            spec.row = 2;
        } else if (spec.column != 2) {
            CrashReport.postCatchedException(new IllegalArgumentException("Current View only support column=2"));
            spec.column = 2;
        }
        // The GridLayoutManager is only installed while isHolderReuseData() is false.
        if (!isHolderReuseData()) {
            recyclerView.setLayoutManager(new GridLayoutManager(recyclerView.getContext(), spec.column));
        }
        return spec.row * spec.column;
    }

    /**
     * Clears before adding so the adapter holds exactly the given list, then redraws every row.
     */
    private void bindRecyclerView(@NonNull List<FeaturedItem.Content> list) {
        mAdapter.clearData();
        mAdapter.addDataList(list);
        mAdapter.notifyDataSetChanged();
    }

    private class Display4ItemHolder extends BaseRecyclerHolder<FeaturedItem.Content> {

        private SimpleDraweeView img;
        private TextView textViewTitle;
        private TextView textViewDescribe;
        /**
         * Card width is half of what is left of the screen width after 29dp. h keeps w in the
         * 218:346 proportion; e.g. a 1080px screen at 3× density gives w = (1080 − 87) / 2 = 496
         * and h = 496 × 218 / 346 = 312 with integer division.
         */
        private int w = (ScreenUtil.getWidthPixels() - ScreenUtil.dpToPx(29f)) / 2;
        private int h = ((w * 218) / 346);

        private Display4ItemHolder(View itemView, int layoutRes) {
            super(itemView, layoutRes);
            // Forces each card's layout width to w, so two cards share one row.
            itemView.getLayoutParams().width = w;
            img = (SimpleDraweeView) itemView.findViewById(R.id.simpledraweeview_home_choiceness_display4_img);
            textViewTitle = (TextView) itemView.findViewById(R.id.textview_display4_title);
            // 调整Margin和padding
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textViewTitle.getLayoutParams();
            // Top margin is 10dp and bottom margin 9dp, each less a tenth of 14dp; e.g. if dpToPx
            // gives 30 and 42, the top is 30 − 4.2 = 25.8, cast to 25px.
            layoutParams.setMargins(0, (int) (ScreenUtil.dpToPx(10f) - ScreenUtil.dpToPx(14f) * 0.1f),
                    0, (int) (ScreenUtil.dpToPx(9f) - ScreenUtil.dpToPx(14f) * 0.1f));
            textViewDescribe = (TextView) itemView.findViewById(R.id.textview_display4_describe);
            // A negative top padding of a tenth of 11dp pulls the description up toward the title.
            textViewDescribe.setPadding(0, (int) (-ScreenUtil.dpToPx(11f) * 0.1f), 0, 0);
        }

        @Override
        public void setData(FeaturedItem.Content data) {
            super.setData(data);
            if (data != null) {
                // The image request uses the card's computed w × h size.
                img.setImageURI(TPUtil.parseImg(data.image, w, h));
                textViewTitle.setText(data.title);
                textViewDescribe.setText(data.getResolvedDesc());
                // Each card opens its own content and tags the click with a fixed analytics event
                // id.
                itemView.setOnClickListener(
                        new FeaturedContentClickListener(data)
                                .setUMengTrackEvent(UMActionId.UM_20171116_26));
            }
        }
    }
}
