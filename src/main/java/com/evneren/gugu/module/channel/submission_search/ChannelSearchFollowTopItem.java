/*
 * Registers a recycler row type that is bound to a plain String. The holder shows the string as a
 * title next to a fixed "查看全部" (view all) label, and a tap on that label is passed to the listener
 * given at construction. The register supplies the layout and the String data class, and it
 * creates the holder that does the binding.
 */
package com.evneren.gugu.module.channel.submission_search;

import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;

public class ChannelSearchFollowTopItem extends AbsSingleRecyclerRegister<String> {


    /**
     * May be null. The click handler checks it on each tap, so rows still render when there is no
     * listener.
     */
    private onClickSelectListener mListener;

    public ChannelSearchFollowTopItem(onClickSelectListener mListener) {
        super(R.layout.channel_search_follow_top_item);
        this.mListener = mListener;
    }

    @Override
    public Class<? extends String> getDataClass() {
        return String.class;
    }

    @Override
    public BaseRecyclerHolder<String> onCreateHolder(View view, int viewType) {
        return new ChannelSearchFollowTopHolder(view, viewType);
    }

    private class ChannelSearchFollowTopHolder extends BaseRecyclerHolder<String> {

        private TextView mTvTitle;
        private TextView mTvSelect;

        ChannelSearchFollowTopHolder(View itemView, int viewType) {
            super(itemView, viewType);
            mTvTitle = (TextView) getView(R.id.tv_title);
            mTvSelect = (TextView) getView(R.id.tv_select);
        }

        @Override
        public void setData(String data) {
            super.setData(data);
            mTvTitle.setText(data);
            mTvSelect.setText("查看全部");
            // A new listener is attached on every bind. It replaces the one set for the row's
            // previous data.
            mTvSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onClickMore();
                    }
                }
            });
        }
    }

    public interface onClickSelectListener {
        void onClickMore();
    }

}
