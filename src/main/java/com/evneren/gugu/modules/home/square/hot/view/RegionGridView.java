/*
 * Displays regions as a three-column grid with a separate find button, and sends a tap on a region
 * to one of two detail screens depending on its type. The constructor inflates the layout,
 * attaches a grid layout manager and an adapter holding a single register for Region items.
 * setData later swaps the adapter contents. The inner register builds one holder per item, and the
 * holder binds the avatar, name and count text and sets the click target each time it is bound.
 */
package com.evneren.gugu.modules.home.square.hot.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.common.utils.support.recycler.AbsRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerAdapter;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.home.square.region.Region;
import com.evneren.gugu.modules.region.RegionDetailNormalActivity;
import com.evneren.gugu.modules.region.RegionDetailOfficialActivity;

import java.util.List;

@Deprecated
public class RegionGridView extends LinearLayout {

    private BaseRecyclerAdapter mAdapter;

    public RegionGridView(Context context) {
        this(context, null);
    }

    public RegionGridView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RegionGridView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.component_square_header_region_grid, this);
        RecyclerView comicRegionView = findViewById(R.id.comic_region);
        comicRegionView.setFocusable(false);
        comicRegionView.setHasFixedSize(true);
        // Three spans per row, so seven regions fill two full rows and one cell of a third.
        comicRegionView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        mAdapter = new BaseRecyclerAdapter();
        mAdapter.addRegister(new RegionItemRegister());
        comicRegionView.setAdapter(mAdapter);
        // The find button only records a tracking event; it opens no screen here.
        findViewById(R.id.find_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UmengTrackUtils.track(UMActionId.UM_201710_47);
            }
        });
    }

    public void setData(@Nullable List<Region> regions) {
        // Clearing happens before the null check, so a null or empty list leaves an empty grid
        // while the view itself stays visible.
        mAdapter.clearData();
        if (regions != null && regions.size() > 0) {
            mAdapter.addDataList(regions);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Declared as an inner class rather than a static one so the holder can reach the enclosing
     * view's context when a region is clicked.
     */
    private class RegionItemRegister extends AbsRecyclerRegister<Region> {
        RegionItemRegister() {
            super(R.layout.recycler_item_region);
        }

        @Override
        public Class<? extends Region> getDataClass() {
            return Region.class;
        }

        @Override
        public int getLayoutRes(Region data) {
            // Every region uses the same item layout, the one also passed to the constructor.
            return R.layout.recycler_item_region;
        }

        @Override
        public BaseRecyclerHolder<Region> onCreateHolder(View root, int layout) {
            return new RegionItemHolder(root, layout);
        }

        private class RegionItemHolder extends BaseRecyclerHolder<Region> {

            SimpleDraweeView avatar;
            TextView title;
            TextView num;

            RegionItemHolder(View itemView, int layoutRes) {
                super(itemView, layoutRes);
                avatar = itemView.findViewById(R.id.image);
                title = itemView.findViewById(R.id.title);
                num = itemView.findViewById(R.id.desc);
            }

            @Override
            public void setData(final Region data) {
                super.setData(data);
                if (data != null) {
                    // The avatar URL is built through TPUtil.parseImg with a 75 by 75 size
                    // request.
                    avatar.setImageURI(TPUtil.parseImg(data.avatar, 75, 75));
                    title.setText(data.name);
                    num.setText(data.contentNumStr);
                    // The listener is attached on each bind and captures this item, so a recycled
                    // holder opens the region it currently shows.
                    itemView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UmengTrackUtils.track(UMActionId.UM_201710_46);
                            // Type 2 opens the official region screen; every other type value,
                            // including zero, opens the normal one. Both receive the region id.
                            if (data.type == 2) {
                                RegionDetailOfficialActivity.open(RegionGridView.this.getContext(), data.id);
                            } else {
                                RegionDetailNormalActivity.open(RegionGridView.this.getContext(), data.id);
                            }
                        }
                    });
                }
            }
        }
    }

}
