/*
 * Registers a header row for ChannelSearchTopItemVal that shows a title. When type is non-zero, it
 * also shows the selected option's name with an arrow selector. When type is 0, the right side
 * shows a forward icon with no option text, and taps on the row area are ignored. For non-zero
 * types, taps on rl_works_type are passed to the listener together with the tapped view.
 */
package com.evneren.gugu.module.channel.submission_search;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.modules.channel.domain.ChannelSearchTopItemVal;

public class ChannelSearchTopItem extends AbsSingleRecyclerRegister<ChannelSearchTopItemVal> {


    private onClickSelectListener mListener;

    public ChannelSearchTopItem(onClickSelectListener mListener) {
        super(R.layout.channel_search_top_item);
        this.mListener = mListener;
    }

    @Override
    public Class<? extends ChannelSearchTopItemVal> getDataClass() {
        return ChannelSearchTopItemVal.class;
    }

    @Override
    public BaseRecyclerHolder<ChannelSearchTopItemVal> onCreateHolder(View view, int viewType) {
        return new ChannelSearchTopHolder(view, viewType);
    }

    private class ChannelSearchTopHolder extends BaseRecyclerHolder<ChannelSearchTopItemVal> {

        private TextView mTvTitle;
        private TextView mTvSelect;
        private RelativeLayout mRl;

        ChannelSearchTopHolder(View itemView, int viewType) {
            super(itemView, viewType);
            mTvTitle = (TextView) getView(R.id.tv_title);
            mTvSelect = (TextView) getView(R.id.tv_select);
            mRl = (RelativeLayout) getView(R.id.rl_works_type);
        }

        @Override
        public void setData(final ChannelSearchTopItemVal data) {
            super.setData(data);
            mTvTitle.setText(data.title);

            // Cleared first so a recycled holder does not keep an option name from an earlier
            // bind.
            mTvSelect.setText("");
            if (data.type != 0) {
                if (data.list != null && data.list.options != null && data.list.options.size() > 0) {
                    // select must be a valid index into options, or get throws. A missing or empty
                    // option list leaves the text empty.
                    mTvSelect.setText(data.list.options.get(data.select).option_name);
                }
            }

            Drawable drawable;
            // type 0 uses the forward icon and any other type uses the arrow selector. Bounds come
            // from the drawable's minimum size because setCompoundDrawables draws nothing without
            // them.
            if (data.type != 0) {
                drawable = ContextCompat.getDrawable(itemView.getContext(), R.drawable.selector_arrow_up_red_down_gray);
            } else {
                drawable = ContextCompat.getDrawable(itemView.getContext(), R.drawable.gugu_item_go);
            }
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mTvSelect.setCompoundDrawables(null, null, drawable, null);

            mRl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null listener or a type 0 row makes the tap do nothing. The type is read
                    // from the data captured for this bind.
                    if (mListener != null && data.type != 0) {
                        mListener.onClick(v);
                    }
                }
            });
        }
    }

    /**
     * Receives the rl_works_type view that was tapped.
     */
    public interface onClickSelectListener {
        void onClick(View view);
    }

}
