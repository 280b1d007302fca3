/*
 * Renders the header row above a post's comments, with the comment count and the current sort
 * label. Tapping the sort label posts RegionEvent(1, data) on the default EventBus; the subscriber
 * that receives it performs any re-sorting.
 */
package com.evneren.gugu.modules.region.widget;

import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.modules.region.domain.RegionPostLineTextVal;
import com.evneren.gugu.modules.region.event.RegionEvent;

import org.greenrobot.eventbus.EventBus;

public class RegionPostLineTextItem extends AbsSingleRecyclerRegister<RegionPostLineTextVal> {

    public RegionPostLineTextItem() {
        super(R.layout.region_post_line_text_item);
    }

    @Override
    public Class<? extends RegionPostLineTextVal> getDataClass() {
        return RegionPostLineTextVal.class;
    }

    @Override
    public BaseRecyclerHolder<RegionPostLineTextVal> onCreateHolder(View itemView, int viewType) {
        return new RegionPostLineTextHolder(itemView, viewType);
    }

    private class RegionPostLineTextHolder extends BaseRecyclerHolder<RegionPostLineTextVal> {

        private TextView mTvCommentNum;
        private TextView mTvSort;

        RegionPostLineTextHolder(View itemView, int viewType) {
            super(itemView, viewType);
            mTvCommentNum = (TextView) getView(R.id.tv_comment_num);
            mTvSort = (TextView) getView(R.id.btn_sort);
        }

        @Override
        public void setData(final RegionPostLineTextVal data) {
            super.setData(data);

            // For example comment_num 12 shows "评论 (12)".
            mTvCommentNum.setText("评论 (" + data.comment_num + ")");
            // Only sort equal to 1 shows the hot-order label; any other value shows the
            // latest-order label.
            mTvSort.setText(data.sort == 1 ? "热门排序" : "最新排序");
            mTvSort.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Type 1 carries the whole bound value, so the receiver can read its current
                    // sort.
                    EventBus.getDefault().post(new RegionEvent(1, data));
                }
            });
        }

    }

}
