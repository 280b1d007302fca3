/*
 * Registers a recycler item type that shows H5DreamTitleVal entries as single text rows using the
 * popup text layout. Each bound row displays the entry's title and, when tapped, posts an H5Event
 * of type 4 carrying the holder's data on the default EventBus.
 */
package com.evneren.gugu.modules.web_h5.widget;

import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.modules.web_h5.domain.H5DreamTitleVal;
import com.evneren.gugu.modules.web_h5.event.H5Event;

import org.greenrobot.eventbus.EventBus;

public class H5DreamPopupTitleItem extends AbsSingleRecyclerRegister<H5DreamTitleVal> {

    public H5DreamPopupTitleItem() {
        super(R.layout.h5_dream_popup_text_item);
    }

    @Override
    public Class<? extends H5DreamTitleVal> getDataClass() {
        return H5DreamTitleVal.class;
    }

    @Override
    public BaseRecyclerHolder<H5DreamTitleVal> onCreateHolder(View itemView, int itemType) {
        return new H5DreamPopupTitleItemHolder(itemView, itemType);
    }

    private class H5DreamPopupTitleItemHolder extends BaseRecyclerHolder<H5DreamTitleVal> {

        private TextView mTvTitle;

        H5DreamPopupTitleItemHolder(View itemView, int itemType) {
            super(itemView, itemType);
            // The title view is looked up once per holder and reused on every bind.
            mTvTitle = getTextView(R.id.tv_title);
        }

        @Override
        public void setData(final H5DreamTitleVal data) {
            super.setData(data);
            mTvTitle.setText(data.title);
            // The click posts whatever getData() returns at click time, and setting a listener on
            // each bind replaces the previous one, so a row keeps only one listener.
            mTvTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new H5Event(4, getData()));
                }
            });
        }
    }

}
