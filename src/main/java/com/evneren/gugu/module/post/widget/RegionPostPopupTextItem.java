/*
 * Registers a text row for H5DreamTitleVal items that shows the title and reports taps on it, with
 * the item's id and title, to a callback passed in at construction.
 */
package com.evneren.gugu.module.post.widget;

import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.modules.web_h5.domain.H5DreamTitleVal;

public class RegionPostPopupTextItem extends AbsSingleRecyclerRegister<H5DreamTitleVal> {
    /**
     * May be null; taps are then ignored.
     */
    private ICallback callback;

    public RegionPostPopupTextItem(ICallback callback) {
        super(R.layout.region_post_popup_text_item);
        this.callback = callback;
    }

    @Override
    public Class<? extends H5DreamTitleVal> getDataClass() {
        return H5DreamTitleVal.class;
    }

    @Override
    public BaseRecyclerHolder<H5DreamTitleVal> onCreateHolder(View itemView, int viewType) {
        return new H5DreamPopupTitleItemHolder(itemView, viewType);
    }

    private class H5DreamPopupTitleItemHolder extends BaseRecyclerHolder<H5DreamTitleVal> {
        private TextView mTvTitle;

        H5DreamPopupTitleItemHolder(View itemView, int viewType) {
            super(itemView, viewType);
            mTvTitle = getTextView(R.id.tv_title);
        }

        @Override
        public void setData(final H5DreamTitleVal data) {
            super.setData(data);
            mTvTitle.setText(data.title);
            // The listener is set again on each bind so it always reports the item now shown in
            // this row.
            mTvTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callback != null) {
                        callback.onClick(data.id, data.title);
                    }
                }
            });
        }
    }

    /**
     * Gets the id and title of the tapped row.
     */
    public interface ICallback {
        void onClick(int id, String title);
    }
}
