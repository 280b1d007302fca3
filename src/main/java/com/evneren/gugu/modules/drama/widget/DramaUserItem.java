/*
 * Binds DramaManageListVal rows with a cover, title, mtime text and word count. A tap posts a
 * DramaAddEvent of kind 3 carrying the bound value on the default EventBus, for subscribers
 * elsewhere to act on.
 */
package com.evneren.gugu.modules.drama.widget;

import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.modules.drama.domain.DramaManageListVal;
import com.evneren.gugu.modules.drama.event.DramaAddEvent;

import org.greenrobot.eventbus.EventBus;

public class DramaUserItem extends AbsSingleRecyclerRegister<DramaManageListVal> {

    public DramaUserItem() {
        super(R.layout.drama_user_list_item);
    }

    @Override
    public Class<? extends DramaManageListVal> getDataClass() {
        return DramaManageListVal.class;
    }

    @Override
    public BaseRecyclerHolder<DramaManageListVal> onCreateHolder(View itemView, int type) {
        return new DramaUserHolder(itemView, type);
    }

    private class DramaUserHolder extends BaseRecyclerHolder<DramaManageListVal> {

        private SimpleDraweeView mSdvImg;
        private TextView mTvTitle;
        private TextView mTvTime;
        private TextView mTvNum;
        private View mItem;

        DramaUserHolder(View itemView, int type) {
            super(itemView, type);

            mItem = itemView;
            mSdvImg = getView(R.id.sdv_img);
            mTvTitle = getTextView(R.id.tv_title);
            mTvTime = getTextView(R.id.tv_time);
            mTvNum = getTextView(R.id.tv_num);
        }

        @Override
        public void setData(final DramaManageListVal data) {
            super.setData(data);

            mSdvImg.setImageURI(TPUtil.parseImg(data.title_image, 168, 106));
            mTvTitle.setText(data.title);
            // mtime is shown exactly as given, with no formatting here.
            mTvTime.setText(data.mtime);
            // Appending an empty string turns word_num into text, so setText receives a
            // CharSequence rather than an int, which TextView would treat as a string resource id.
            mTvNum.setText(data.word_num + "");

            // The listener is set on every bind so the event carries the value currently shown;
            // for example, a recycled row rebound from item A to item B posts B.
            mItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new DramaAddEvent(3, data));
                }
            });
        }
    }
}
