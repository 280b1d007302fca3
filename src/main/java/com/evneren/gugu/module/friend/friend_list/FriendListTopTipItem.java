/*
 * Adapter register for plain String rows, each shown as one line of text in a tip layout. The
 * holder's constructor sets the text size to 14sp and the text colour to a dark colour once per
 * inflated view, so binding only sets the text.
 */
package com.evneren.gugu.module.friend.friend_list;

import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;

public class FriendListTopTipItem extends AbsSingleRecyclerRegister<String> {

    public FriendListTopTipItem() {
        super(R.layout.chat_setting_top_tip_item);
    }

    /**
     * The adapter uses this class to send String items to this register and HomeFriendInfoModel
     * items to FriendListItem.
     */
    @Override
    public Class<? extends String> getDataClass() {
        return String.class;
    }

    @Override
    public BaseRecyclerHolder<String> onCreateHolder(View itemView, int viewType) {
        return new ChatSettingTopTipHolder(itemView, viewType);
    }

    private class ChatSettingTopTipHolder extends BaseRecyclerHolder<String> {

        private TextView mTvDesc;

        ChatSettingTopTipHolder(View itemView, int viewType) {
            super(itemView, viewType);
            mTvDesc = getTextView(R.id.desc);
            // Sets the style here, not in setData, because the style is the same for every row and
            // only needs setting once per view.
            mTvDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
            mTvDesc.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.color_222222));
        }

        @Override
        public void setData(String data) {
            super.setData(data);
            // A null item leaves whatever text the recycled view last showed.
            if (data != null) {
                mTvDesc.setText(data);
            }
        }
    }
}
