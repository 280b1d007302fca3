/*
 * Shows one post title in the region header's vertical post list and opens the post's detail
 * screen when the row is clicked.
 */
package com.evneren.gugu.modules.region.widget;

import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.modules.region.RegionPostDetailActivity;
import com.evneren.gugu.modules.region.domain.RegionInfoVal;

/**
 * Registered by RegionDetailHeaderItem in its post adapter to render RegionInfoVal.PostVal
 * entries.
 */
public class RegionDetailPostTitleItem extends AbsSingleRecyclerRegister<RegionInfoVal.PostVal> {

    public RegionDetailPostTitleItem() {
        super(R.layout.region_detail_post_item);
    }

    @Override
    public Class<? extends RegionInfoVal.PostVal> getDataClass() {
        return RegionInfoVal.PostVal.class;
    }

    @Override
    public BaseRecyclerHolder<RegionInfoVal.PostVal> onCreateHolder(View itemView, int layoutRes) {
        return new RegionDetailPostTitleHolder(itemView, layoutRes);
    }

    private class RegionDetailPostTitleHolder extends BaseRecyclerHolder<RegionInfoVal.PostVal> {

        private TextView mTvTitle;

        RegionDetailPostTitleHolder(View itemView, int layoutRes) {
            super(itemView, layoutRes);
            mTvTitle = getView(R.id.title);
        }

        @Override
        public void setData(final RegionInfoVal.PostVal data) {
            super.setData(data);
            mTvTitle.setText(data.title);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is replaced on each bind, so a recycled row always opens the
                    // post it currently shows.
                    RegionPostDetailActivity.open(v.getContext(), data.post_id);
                }
            });
        }
    }
}
