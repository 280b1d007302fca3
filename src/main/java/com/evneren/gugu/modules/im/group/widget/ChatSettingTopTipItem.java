/*
 * Registers a recycler row type for plain String items using chat_setting_top_tip_item; its holder
 * writes each string into the desc TextView.
 */
package com.evneren.gugu.modules.im.group.widget;

import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;

public class ChatSettingTopTipItem extends AbsSingleRecyclerRegister<String> {

    public ChatSettingTopTipItem() {
        super(R.layout.chat_setting_top_tip_item);
    }

    @Override
    public Class<? extends String> getDataClass() {
        return String.class;
    }

    @Override
    public BaseRecyclerHolder<String> onCreateHolder(View itemView, int type) {
        return new ChatSettingTopTipHolder(itemView, type);
    }

    public class ChatSettingTopTipHolder extends BaseRecyclerHolder<String> {
        /**
         * Looked up in the field initializer, which runs after the super constructor has received
         * itemView.
         */
        private TextView mTvDesc = getTextView(R.id.desc);

        public ChatSettingTopTipHolder(View itemView, int viewType) {
            super(itemView, viewType);
        }

        @Override
        public void setData(String data) {
            super.setData(data);
            // A null item leaves the previous text in place, which a recycled holder may still be
            // showing.
            if (data != null) {
                mTvDesc.setText(data);
            }
        }
    }
}
